/*
 * Static hooks for native crash handling: one stores a context, one returns the current process
 * ID, and the install and remove hooks only log. On a native crash, it logs the signal number and
 * prints a Java stack trace.
 */
package com.veltevio.jni.exceptionhandler;

import android.content.Context;
import android.util.Log;

public class NativeCrashHandler {
	static Context sContext = null;

	public static void initFromJava(Context context) {
		sContext = context;
		return;
	}
	
	/**
	 * 获取进程Id
	 */
	public static int getPID() {
		return android.os.Process.myPid();
	}

	public static void initExceptionHandler() {
		Log.e("cocos2d-x debug", "[java] initSignalHandler");
		return;
	}

	public static void removeExceptionHandler() {
		Log.e("cocos2d-x debug", "[java] removeExceptionHandler");
		return;
	}

	public static void onNativeCrashed(int signal) {
		Log.e("cocos2d-x debug", "[java] onNativeCrashed on signal " + signal);
		new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
	}
}
