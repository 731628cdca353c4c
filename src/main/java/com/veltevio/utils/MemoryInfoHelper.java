package com.veltevio.utils;

import android.content.Context;

/**
 * Holds the context that memory queries use.
 */
public class MemoryInfoHelper {
	/**
	 * A static reference keeps the given context reachable for the life of the process.
	 */
	private static Context sContext = null;

	public static void initFromJava(Context context) {
		sContext = context;
	}
}
