// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.check;

public class SOCheckUtil {

	/** An 11-digit mainland China mobile number: 1, then 3-9, then nine digits. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
