/*
 * Static holder for a shared context, with a check that it was set and a launch test that is false
 * only for channel ID "990001".
 */
package com.veltevio.jni.analyze;

import android.content.Context;

import com.veltevio.utils.UtilsHelper;

public class BaseJNIWrapper {
	protected static Context mContext = null;

	public static void initFromJava(Context context) {
		mContext = context;
	}

	public static boolean checkContext() {
		return mContext != null;
	}

	protected static boolean shouldLaunch() {
	  return !UtilsHelper.getChannelID().equals("990001");
	}
}
