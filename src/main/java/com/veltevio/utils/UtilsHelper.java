package com.veltevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.veltevio.jni.analyze.BaseJNIWrapper;
import com.veltevio.jni.exceptionhandler.NativeCrashHandler;
import com.veltevio.jni.usersystem.UserSystemManager;

/**
 * Helpers for the game shell: starts the native-facing helpers once the native libraries are
 * loaded, and answers toast, channel and network questions from the stored activity.
 */
public class UtilsHelper {
	/**
	 * Static but set by the constructor, so the activity of the latest UtilsHelper serves every
	 * static helper.
	 */
	private static Activity sActivity = null;

	public UtilsHelper(Activity activity) {
		sActivity = activity;
	}

	/**
	 * Called from realInit, on the main thread, so the user system's handler binds to the main
	 * looper.
	 */
	public void initNative() {
		// The JNI wrappers start before the user system loads. A failed load is only printed, and
		// startup continues.
		BaseJNIWrapper.initFromJava(sActivity);
		NativeCrashHandler.initFromJava(sActivity);
		try {
			UserSystemManager.sharedInstance().load(sActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Safe from any thread; the toast is shown on the main thread.
	 */
	public static void makeToast(final String text, final int duration) {
		// Read once, so a later change of sActivity does not affect a toast that is already
		// posted.
		final Activity activity = sActivity;
		if (activity == null) {
			return;
		}
		// Posting to the main looper makes this usable from any thread, including the GL thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, duration).show();
			}
		});
	}

	/**
	 * The application meta-data kw_channel, as a string (aapt may store it as a number); "" when
	 * there is no activity or no such meta-data.
	 */
	public static String getChannelID() {
		if (sActivity == null) {
			return "";
		}
		try {
			ApplicationInfo info = sActivity.getPackageManager().getApplicationInfo(sActivity.getPackageName(), PackageManager.GET_META_DATA);
			Object channel = info.metaData == null ? null : info.metaData.get("kw_channel");
			// String.valueOf keeps a numeric value as its digits, so an integer 1001 gives "1001".
			return channel == null ? "" : String.valueOf(channel);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isNetworkAvailable() {
		if (sActivity == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// Null when there is no active network, which counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
