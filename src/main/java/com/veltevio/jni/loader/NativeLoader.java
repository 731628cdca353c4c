package com.veltevio.jni.loader;

import android.content.Context;
import android.util.Log;

/**
 * Loads one native library: first from the library path, then from the app's own native library
 * directory; a library found in neither is only logged.
 */
public class NativeLoader {
	public static void load(Context context, String name) {
		try {
			// Takes the short name, so "foo" looks for libfoo.so on the library path.
			System.loadLibrary(name);
			return;
		} catch (UnsatisfiedLinkError e) {
			Log.w("NativeLoader", "loadLibrary(" + name + ") failed: " + e.getMessage());
		}
		// Fallback full path, nativeLibraryDir + "/libfoo.so" for "foo".
		String path = context.getApplicationInfo().nativeLibraryDir + "/lib" + name + ".so";
		try {
			System.load(path);
		} catch (UnsatisfiedLinkError e) {
			// Not rethrown, so startup continues. Native methods of that library then throw
			// UnsatisfiedLinkError when called.
			Log.e("NativeLoader", "could not load " + name + " (also tried " + path + "): " + e.getMessage());
		}
	}
}
