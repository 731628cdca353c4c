// Stands in for the cocos2d-x engine's Cocos2dxActivity (the engine can't be had): it loads the
// native libraries off the main thread, then posts NATIVE_LOADER_FINISH on the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.veltevio.jni.loader.LoaderManager;

public class Cocos2dxActivity extends Activity {

	private static Cocos2dxGLSurfaceView sGLView;

	public static synchronized Cocos2dxGLSurfaceView getGLView() {
		if (sGLView == null) {
			sGLView = new Cocos2dxGLSurfaceView();
		}
		return sGLView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Handler main = new Handler(Looper.getMainLooper());
		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LoaderManager.loadSoFiles(Cocos2dxActivity.this);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						System.out.println("engine: NATIVE_LOADER_FINISH");
						Cocos2dxNotificationCenter.getInstance().postNotification("NATIVE_LOADER_FINISH");
					}
				});
			}
		}, "native-loader");
		loader.setDaemon(true);
		loader.start();
	}

	public void realInit() {
		getGLView();
		System.out.println("engine: realInit");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Cocos2dxNotificationCenter.getInstance().removeAllObservers(this);
	}
}
