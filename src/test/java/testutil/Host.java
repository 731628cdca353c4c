package testutil;

import android.os.Looper;

import app.image.SdkManager;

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
	private static BaseActivity sdkHost;

	private Host() {
	}

	/** Runs the main looper (and lets worker threads go on) until the condition holds; false on time-out. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		// The condition is checked at least once, after one idle of the main looper, even with a
		// time-out of 0. login relies on that to drain the looper one more time.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The deadline is checked only after the condition, so a condition that holds at the
			// deadline still counts as met.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The short sleep lets worker threads post their results to the main looper before
				// the next idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with an unchecked exception rather than with a false
				// time-out.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Lets X5's own thread (kept for the whole JVM) finish the work the app's start gave it, so that no write of it
	 * is dropped when Robolectric resets the loopers after a test; called from each Robolectric test's @After.
	 */
	public static void finishX5() {
		android.os.HandlerThread thread = com.tencent.smtt.sdk.TbsDownloader.getsTbsHandlerThread();
		if (thread != null) {
			Shadows.shadowOf(thread.getLooper()).idle();
		}
	}

	/** Launches the game's activity as Android would and waits until the engine has called realInit. */
	public static BaseActivity launchGame() {
		// Cleared first so that the wait below sees the handler set by this launch, not one left
		// over from an earlier test.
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
		// Called on every sdk() call, before the once-per-JVM check, not only on the first.
		server();
		if (callback == null) {
			callback = new Callback();
			// Reuses the launched game unless it is finishing; otherwise a new one is launched.
			BaseActivity host = game != null && !game.isFinishing() ? game : launchGame();
			sdkHost = host;
			XiPuSDK.getInstance().init(host, callback, XiPuSDK.SENSOR_LANDSCAPE);
			// The pay URL stays empty until init has saved the config, which happens
			// asynchronously.
			if (!idleUntil(() -> !app.image.SdkManager.getPayUrl(host).isEmpty(), 10000)) {
				throw new AssertionError("the SDK's init did not load the config");
			}
		}
		return callback;
	}

	/**
	 * Logs a new account in as a user would: the host's XiPuSDK login opens LoginActivity, whose register form is
	 * filled and sent; waits until the SDK holds that user. Returns the user name.
	 */
	public static String login(android.app.Activity host) {
		// login only starts LoginActivity. Robolectric does not create it, so it is built from the
		// next started intent below.
		XiPuSDK.getInstance().login(host);
		android.app.Activity form = Robolectric.buildActivity(com.valtavo.msdk.ui.LoginActivity.class,
				Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
		// As a user waits for the loading dialog: the form fetches the app config when it has none.
		if (!idleUntil(() -> !SdkManager.getPayUrl(form).isEmpty(), 10000)) {
			throw new AssertionError("the login form did not load the app config");
		}
		// A zero time-out idles the main looper exactly once more, for work posted while the
		// config was loading.
		idleUntil(() -> true, 0);
		// nanoTime gives each run a new name, so the register request never reuses an account
		// within one JVM.
		String name = "user" + System.nanoTime();
		// This opens the register form first; the fields filled below belong to that form.
		form.findViewById(id(form, "xp_tv_login_onekey_register")).performClick();
		((android.widget.EditText) form.findViewById(id(form, "xp_et_register_account"))).setText(name);
		((android.widget.EditText) form.findViewById(id(form, "xp_et_register_password"))).setText("pw" + name);
		form.findViewById(id(form, "xp_tv_register_account_register")).performClick();
		if (!idleUntil(() -> SdkManager.getCurrentUser() != null && name.equals(SdkManager.getCurrentUser().getUsername()), 10000)) {
			throw new AssertionError("the login did not complete");
		}
		return name;
	}

	public static int id(android.content.Context context, String name) {
		return com.startobj.util.common.SOCommonUtil.getRes4Id(context, name);
	}

	/** The activity the SDK was inited with by sdk(): what init saved (config, activation) is in its preferences. */
	public static BaseActivity sdkHost() {
		// sdk() runs first so that sdkHost is set, launching the game if none is running.
		sdk();
		return sdkHost;
	}

	/** Records each call a host game's XiPuSDKCallback gets, by name. */
	public static class Callback implements XiPuSDKCallback {
		/**
		 * The list itself is not locked; use has() while the SDK may still be calling back.
		 */
		public final List<String> calls = new ArrayList<String>();
		public HashMap<String, String> loginExtras;

		public synchronized boolean has(String call) {
			return calls.contains(call);
		}

		private synchronized void add(String call) {
			calls.add(call);
		}

		public void loginSuccess(HashMap<String, String> extras) {
			// Set before add, so a test that sees loginSuccess through has() also sees these
			// extras.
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
		/**
		 * Taken at construction, so close() restores whatever stream was current then, even an
		 * enclosing Output.
		 */
		private final PrintStream original = System.out;
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		public Output() {
			// Autoflush passes each println on at once, so await sees a line as soon as it is
			// printed.
			System.setOut(new PrintStream(new java.io.OutputStream() {
				@Override
				public void write(int b) {
					synchronized (buffer) {
						buffer.write(b);
					}
					original.write(b);
				}

				// A line printed from another thread arrives whole, so that await never sees half of it.
				@Override
				public void write(byte[] b, int off, int len) {
					synchronized (buffer) {
						buffer.write(b, off, len);
					}
					original.write(b, off, len);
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
