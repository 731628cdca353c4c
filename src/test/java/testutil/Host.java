package testutil;

import android.os.Looper;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.veltevio.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import standin.PlatformServer;

/** Plays the host's part for tests: Android launching the game, the game's native layer, a host game. */
public final class Host {

	private static BaseActivity game;
	private static Callback callback;

	private Host() {
	}

	/** Runs the main looper (and lets worker threads go on) until the condition holds; false on time-out. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Launches the game's activity as Android would and waits until the engine has called realInit. */
	public static BaseActivity launchGame() {
		BaseActivity.sHandler = null;
		game = Robolectric.buildActivity(BaseActivity.class).setup().get();
		if (!idleUntil(() -> BaseActivity.sHandler != null, 10000)) {
			throw new AssertionError("realInit was not reached");
		}
		return game;
	}

	/** The stand-in server, started on this machine and trusted by this JVM. */
	public static PlatformServer server() {
		PlatformServer server = PlatformServer.start();
		PlatformServer.trustThisJvm();
		return server;
	}

	/**
	 * Inits the SDK once per JVM, as a host game does at start: init starts the SDK's request worker, which
	 * must run once per process. Returns the callback that records what the SDK reports.
	 */
	public static Callback sdk() {
		server();
		if (callback == null) {
			callback = new Callback();
			BaseActivity host = game != null ? game : launchGame();
			XiPuSDK.getInstance().init(host, callback, XiPuSDK.SENSOR_LANDSCAPE);
			if (!idleUntil(() -> !app.image.SdkManager.getPayUrl(host).isEmpty(), 10000)) {
				throw new AssertionError("the SDK's init did not load the config");
			}
		}
		return callback;
	}

	/** Records each call a host game's XiPuSDKCallback gets, by name. */
	public static class Callback implements XiPuSDKCallback {
		public final List<String> calls = new ArrayList<String>();
		public HashMap<String, String> loginExtras;

		public synchronized boolean has(String call) {
			return calls.contains(call);
		}

		private synchronized void add(String call) {
			calls.add(call);
		}

		public void loginSuccess(HashMap<String, String> extras) {
			loginExtras = extras;
			add("loginSuccess");
		}

		public void loginCancel() { add("loginCancel"); }
		public void loginFailure() { add("loginFailure"); }
		public void payConfirm() { add("payConfirm"); }
		public void paySuccess() { add("paySuccess"); }
		public void payCancel() { add("payCancel"); }
		public void exit() { add("exit"); }
		public void changeAccount() { add("changeAccount"); }
		public void payFailure() { add("payFailure"); }
	}

	/** Captures what is printed to System.out (where the native-layer stand-in prints) while still printing it. */
	public static class Output implements AutoCloseable {
		private final PrintStream original = System.out;
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		public Output() {
			System.setOut(new PrintStream(new java.io.OutputStream() {
				@Override
				public void write(int b) {
					synchronized (buffer) {
						buffer.write(b);
					}
					original.write(b);
				}
			}, true));
		}

		public String text() {
			synchronized (buffer) {
				return buffer.toString();
			}
		}

		/** Waits (running the main looper) until the printed text contains the given line part. */
		public boolean await(String part) {
			return idleUntil(() -> text().contains(part), 10000);
		}

		@Override
		public void close() {
			System.setOut(original);
		}
	}
}
