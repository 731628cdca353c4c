package com.veltevio.utils;

import android.content.Context;

/**
 * Looks resources up by name, so code does not depend on the generated R class.
 */
public class ResourceUtils {

	/**
	 * Returns 0 when the app has no string of that name.
	 */
	public static int getStringId(Context context, String name) {
		// Lookup by name is slower than reading an R field, so callers that use an id often should
		// keep it.
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
