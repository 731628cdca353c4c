// Stands in for the cocos2d-x engine's GL view: queued events run in order on one "GL" thread.
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike cocos2d-x, where this view is a GLSurfaceView that runs queued events on its render
 * thread, this stub uses a plain thread, and an event that throws is printed and skipped.
 */
public class Cocos2dxGLSurfaceView {

	private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GL");
		t.setDaemon(true);
		return t;
	});

	public void queueEvent(final Runnable event) {
		mGLThread.execute(() -> {
			try {
				event.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		});
	}
}
