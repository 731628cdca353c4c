// Stands in for Alipay's billing SDK (PayTask); it answers unpaid (resultStatus 4000, not installed)
// unless a test sets another result with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String sNextStatus;

	public PayTask(Activity activity) {
	}

	/** The next pay() call answers with this resultStatus (e.g. "9000"), once; null restores unpaid. */
	public static synchronized void setNextResult(String resultStatus) {
		sNextStatus = resultStatus;
	}

	/**
	 * This stub ignores showLoading and shows nothing; Alipay's PayTask opens its own pay screens.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		String status;
		synchronized (PayTask.class) {
			status = sNextStatus;
			sNextStatus = null;
		}
		String result = status == null ? "resultStatus={4000};memo={not installed};result={}"
				: "resultStatus={" + status + "};memo={set by test};result={" + orderInfo + "}";
		System.out.println("alipay-standin: pay(" + orderInfo + ", " + showLoading + ") -> " + result);
		return result;
	}
}
