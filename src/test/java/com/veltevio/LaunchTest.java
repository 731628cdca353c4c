/*
 * Builds BaseActivity directly rather than through Host.launchGame, then polls for up to 10 s of
 * real time, idling the main looper and sleeping 20 ms each round, until BaseActivity.sHandler is
 * set. Last it checks that the user system's InitListener reports it is initialised.
 */
package com.veltevio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.veltevio.jni.usersystem.implement.InitListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void finishX5() {
		Host.finishX5();
	}

	@Test
	public void launchLoadsNativeLibrariesAndTheUserSystem() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		while (BaseActivity.sHandler == null && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull(BaseActivity.sHandler);
		assertTrue(InitListener.getInstance().isInit());
	}
}
