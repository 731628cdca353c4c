// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.common;

import android.content.Context;

/**
 * Looks up resources by name in the context's package via getIdentifier, which returns 0 when none
 * is found; styleables are read by reflection from its R$styleable class.
 */
public class SOCommonUtil {

	public static boolean hasContext(Context context) {
		return context != null;
	}

	public static String S(Context context, String name) {
		return context.getString(getRes4Str(context, name));
	}

	public static int getRes4Id(Context context, String name) {
		return getRes(context, name, "id");
	}

	public static int getRes4Lay(Context context, String name) {
		return getRes(context, name, "layout");
	}

	public static int getRes4Dra(Context context, String name) {
		return getRes(context, name, "drawable");
	}

	public static int getRes4Str(Context context, String name) {
		return getRes(context, name, "string");
	}

	public static int getRes4Sty(Context context, String name) {
		return getRes(context, name, "style");
	}

	public static int getRes4Anim(Context context, String name) {
		return getRes(context, name, "anim");
	}

	/** The colour value itself (not its id). */
	public static int getRes4Col(Context context, String name) {
		return context.getColor(getRes(context, name, "color"));
	}

	public static int[] getRes4StyleableArray(Context context, String name) {
		return (int[]) styleableField(context, name);
	}

	public static int getRes4StyleableArrayIndex(Context context, String name) {
		return (Integer) styleableField(context, name);
	}

	private static int getRes(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private static Object styleableField(Context context, String name) {
		try {
			return Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
		} catch (Exception e) {
			throw new IllegalArgumentException("no styleable " + name + " in " + context.getPackageName(), e);
		}
	}
}
