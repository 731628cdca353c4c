// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class SOToastUtil {

	public static void toastShow(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void toastShowLong(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	// A toast needs a looper thread, so calls from worker threads go to the main thread.
	private static void show(final Context context, final String msg, final int duration) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
