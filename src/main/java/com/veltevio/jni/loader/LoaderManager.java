/*
 * Loads two native libraries by name through NativeLoader, the voice chat library first and then
 * game.
 */
package com.veltevio.jni.loader;

import android.content.Context;

public class LoaderManager {
	public static void loadSoFiles(Context context) {
		//语音聊天库
		NativeLoader.load(context, "GCloudVoice");
	    NativeLoader.load(context, "game");
		return;
	}
}
