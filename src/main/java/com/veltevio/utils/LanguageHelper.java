package com.veltevio.utils;

import android.content.Context;

/**
 * Gives the game's localised strings by resource id, from the context set at start-up.
 */
public class LanguageHelper {
	/**
	 * Null until initFromJava runs; getString returns "" until then.
	 */
	private static Context sContext = null;

	public static void initFromJava(Context context) {
		sContext = context;
	}

	/**
	 * Returns "" when no context has been set or the id is 0 (a name that getIdentifier did not
	 * find).
	 */
	public static String getString(int id) {
		if (sContext == null || id == 0) {
			return "";
		}
		return sContext.getString(id);
	}
}
