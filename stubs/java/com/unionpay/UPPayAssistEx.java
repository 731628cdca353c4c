// Stands in for UnionPay's billing SDK (UPPayAssistEx); it answers unpaid: the plugin is not installed
// unless a test sets it with setInstalled.
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {
	private static volatile boolean sInstalled;

	public static void setInstalled(boolean installed) {
		sInstalled = installed;
	}

	public static boolean checkInstalled(Context context) {
		System.out.println("unionpay-standin: checkInstalled() -> " + sInstalled);
		return sInstalled;
	}

	public static void installUPPayPlugin(Context context) {
		System.out.println("unionpay-standin: installUPPayPlugin()");
	}

	/** -1 when the plugin is not installed; 0 once a test has set it installed. */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		int ret = sInstalled ? 0 : -1;
		System.out.println("unionpay-standin: startPay(" + tn + ", " + mode + ") -> " + ret);
		return ret;
	}
}
