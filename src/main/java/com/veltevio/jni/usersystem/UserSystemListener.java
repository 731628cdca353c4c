/*
 * Lazily created singleton with one protected USAction field, built on the first getInstance call.
 */
package com.veltevio.jni.usersystem;

public class UserSystemListener {
	private static UserSystemListener sListener = null;
	protected UserSystemConfig.USAction mInterface;

	public static UserSystemListener getInstance() {
		if (sListener == null) {
			sListener = new UserSystemListener();
		}
		return sListener;
	}


}
