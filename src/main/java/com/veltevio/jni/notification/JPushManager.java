/*
 * Push notification entry points with empty bodies; each call returns without doing anything.
 */
package com.veltevio.jni.notification;

import android.content.Context;

public class JPushManager {

	public static void setJPushContext(Context context) {
	}

	public static void setTagAndAlias(String tag, String alias) {
	}

	public static void initJPush() {
		return;
	}
}
