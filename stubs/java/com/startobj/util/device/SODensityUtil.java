// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.device;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Converts between dp, px and sp using the context's display metrics, adding 0.5 before
 * truncating, so 7 dp at density 1.5 (10.5 px) gives 11.
 */
public class SODensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static boolean isScreenLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Height in pixels of the navigation bar: the real display size minus the usable size. */
	public static int getVirtualBarHeigh(Context context) {
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics usable = new DisplayMetrics();
			DisplayMetrics real = new DisplayMetrics();
			display.getMetrics(usable);
			display.getRealMetrics(real);
			return Math.max(real.heightPixels - usable.heightPixels, real.widthPixels - usable.widthPixels);
		} catch (Exception e) {
			return 0;
		}
	}
}
