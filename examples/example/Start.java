package example;

import android.content.Intent;
import android.os.Looper;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.veltevio.BaseActivity;
import com.veltevio.jni.usersystem.UserSystemManager;
import com.veltevio.jni.usersystem.implement.InitListener;

import java.io.File;
import java.util.HashMap;

import joy.audio.JoyAudioLibJNIWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.PlatformServer;

/**
 * The start: Robolectric plays Android and the host. It launches the game as Android would, inits the SDK and
 * opens its login as a host game would, and makes one call into the user system and one into voice chat as the
 * game's native layer would, printing what came back. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		PlatformServer server = PlatformServer.start();
		PlatformServer.trustThisJvm();
		System.out.println("start: stand-in server at " + server.baseUrl());

		BaseActivity game = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// A non-null handler is taken as the sign that realInit has run; the wait gives up after
		// 10 seconds.
		run(() -> BaseActivity.sHandler != null);
		System.out.println("start: game launched, realInit reached; channel SDK initialised: " + InitListener.getInstance().isInit());

		// A one-element array lets the anonymous callback write the result; each callback
		// overwrites the previous report.
		final String[] reported = {null};
		XiPuSDK.getInstance().init(game, new XiPuSDKCallback() {
			public void loginSuccess(HashMap<String, String> extras) { reported[0] = "loginSuccess " + extras; }
			public void loginCancel() { reported[0] = "loginCancel"; }
			public void loginFailure() { reported[0] = "loginFailure"; }
			public void payConfirm() { reported[0] = "payConfirm"; }
			public void paySuccess() { reported[0] = "paySuccess"; }
			public void payCancel() { reported[0] = "payCancel"; }
			public void exit() { reported[0] = "exit"; }
			public void changeAccount() { reported[0] = "changeAccount"; }
			public void payFailure() { reported[0] = "payFailure"; }
		}, XiPuSDK.SENSOR_LANDSCAPE);
		// SDK init finishes later on the main loop; a non-empty pay page is taken as its end.
		run(() -> !app.image.SdkManager.getPayUrl(game).isEmpty());
		System.out.println("start: SDK init done; pay page " + app.image.SdkManager.getPayUrl(game));

		XiPuSDK.getInstance().login(game);
		// Robolectric only records the intent that login started, so it is read back here.
		Intent next = Shadows.shadowOf(game).getNextStartedActivity();
		System.out.println("start: SDK login opened " + next.getComponent().getClassName());

		UserSystemManager.login();
		// The condition never holds, so this pumps the main loop for the full second and lets
		// replies to the login arrive.
		run(() -> false, 1000);

		File voice = new File(game.getCacheDir(), "start.voice");
		JoyAudioLibJNIWrapper.initFromNative(server.voiceUploadUrl(), server.voiceDownloadUrl(), "1.0", "100001");
		JoyAudioLibJNIWrapper.startRecord(voice.getPath());
		// Waits until the recorder has written at least one byte, for up to 10 seconds.
		run(() -> voice.length() > 0);
		JoyAudioLibJNIWrapper.stopRecord();
		// Pumps for 1.5 seconds so work posted after stopping can finish before the size is read.
		run(() -> false, 1500);
		System.out.println("start: voice recorded to " + voice + " (" + voice.length() + " bytes)");
	}

	private static void run(java.util.function.BooleanSupplier until) throws InterruptedException {
		run(until, 10000);
	}

	/** Runs Android's main loop until the condition holds or the time is up. */
	private static void run(java.util.function.BooleanSupplier until, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before each pass, so one that already holds returns without
		// idling. The deadline can be overrun by one idle plus 20 ms.
		while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
			// Runs the tasks due on the main looper; the sleep gives worker threads time to post
			// more.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
