/*
 * Drives the SDK's screens from the calls that open them: each test starts from a launched host
 * game and calls a XiPuSDK entry point, clicks through LoginActivity or taps the menu ball. The
 * test turns the intent that activity started into a real activity with launch, then asserts on
 * views. The view, text, click, id and string helpers resolve resource names through
 * getIdentifier, so the tests depend on those names and not on generated R fields. Steps that need
 * the server, such as login, registration and announcements, are waited on with Host.idleUntil for
 * up to ten seconds. Tests that set an announcement reset it to null in a finally block, so a
 * failed assertion does not leave it set for later tests.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.image.SdkManager;

import com.tencent.smtt.sdk.WebView;
import com.valtavo.msdk.custom.view.ConfirmDialog;
import com.valtavo.msdk.custom.view.LoadingDialog;
import com.valtavo.msdk.custom.view.MarqueeView;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.entity.RoleEntity;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.ImageNotifyActivity;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.ui.WebNotifyActivity;
import com.valtavo.msdk.ui.WelcomeActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import testutil.Host;

/** The SDK's screens, each opened from its real caller: a host game's XiPuSDK calls, LoginActivity, the menu ball. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Records host callbacks by name in its calls list; the exit test counts the "exit" entries in
	 * it.
	 */
	private Host.Callback callback;
	private PlatformServer server;
	/**
	 * The game activity that XiPuSDK is called with; every screen here is started from it or from
	 * LoginActivity.
	 */
	private Activity host;

	/**
	 * Runs after every test, even a failing one, so Host.finishX5 is never skipped.
	 */
	@After
	public void finishX5() {
		Host.finishX5();
	}

	/**
	 * Each test gets the callback recorder, the server and a launched host activity from Host
	 * before it runs.
	 */
	@Before
	public void setUp() {
		callback = Host.sdk();
		server = Host.server();
		host = Host.launchGame();
	}

	/**
	 * Walks the three login panels through their link texts: main to account registration, on to
	 * phone registration, back to main through the phone panel's have-account link, then out again
	 * and back through the account panel's link. After each step assertPanel checks which panel is
	 * visible and that the title matches.
	 */
	@Test
	public void loginPanelsSwitchByClicks() {
		LoginActivity login = openLogin();
		assertPanel(login, "main", "xp_title_login");
		click(login, "xp_tv_login_onekey_register");
		assertPanel(login, "register_account", "xp_title_register_account");
		click(login, "xp_tv_register_account_phone_register");
		assertPanel(login, "register_phone", "xp_title_register_phone");
		click(login, "xp_tv_register_phone_have_account");
		assertPanel(login, "main", "xp_title_login");
		click(login, "xp_tv_login_onekey_register");
		click(login, "xp_tv_register_account_have_account");
		assertPanel(login, "main", "xp_title_login");
	}

	@Test
	public void loadingDialogShowsWhileLoginRequestRuns() {
		LoginActivity login = openLogin();
		// The nanoTime suffix gives a name that no earlier registration used, so the login request
		// is bound to fail.
		text(login, "xp_et_login_username").setText("nobody" + System.nanoTime());
		text(login, "xp_et_login_password").setText("pw");
		click(login, "xp_tv_login_now_login");
		// Read at once after the click, before any idling, so the dialog is caught while the
		// request is still running.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog);
		assertTrue(loading.isShowing());
		// Waits up to 10000 ms; the dialog closing is taken as the end of the login request.
		assertTrue(Host.idleUntil(() -> !loading.isShowing(), 10000));
		// The toast is compared literally, so this message must match the failure text character
		// for character.
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Checks both sides of the welcome timer: after 2900 ms of looper time the screen is still
	 * open, and after 3100 ms in all it is finishing, so the close falls between the two.
	 */
	@Test
	public void welcomeClosesAfterThreeSeconds() {
		XiPuSDK.getInstance().welcome(host);
		WelcomeActivity welcome = launch(host, WelcomeActivity.class);
		// idleFor runs the main looper's tasks that fall due within 2900 ms of simulated time,
		// with no real sleeping.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(welcome.isFinishing());
		// 200 ms more brings the total to 3100 ms, past the three seconds.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void exitDialogCancelsOrReachesHostExit() {
		// Takes the count of "exit" calls already in the list, so the later assertions only look
		// at what this test adds: zero after cancel and one after confirm.
		int exits = Collections.frequency(callback.calls, "exit");
		XiPuSDK.getInstance().exitShow(host);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfirmDialog);
		// The dialog text must equal the xp_is_exit string resource of the host.
		assertEquals(string(host, "xp_is_exit"), ((TextView) view(dialog, "xp_tv_dialog_content")).getText().toString());
		view(dialog, "xp_btn_dialog_cancel").performClick();
		assertFalse(dialog.isShowing());
		assertEquals(exits, Collections.frequency(callback.calls, "exit"));

		// A second exitShow opens a new dialog, which is now the latest one and is confirmed.
		XiPuSDK.getInstance().exitShow(host);
		view(ShadowDialog.getLatestDialog(), "xp_btn_dialog_confirm").performClick();
		assertEquals(exits + 1, Collections.frequency(callback.calls, "exit"));
	}

	/**
	 * With the server set to an image announcement, a finished login starts ImageNotifyActivity
	 * from LoginActivity. The test waits for the picture to load, checks its width and the close
	 * button, and checks that tapping the picture opens the notice URL and finishes the notice
	 * screen.
	 */
	@Test
	public void imageAnnouncementOpensAfterLogin() {
		server.setAnnouncement("img");
		try {
			LoginActivity login = finishedLogin();
			ImageNotifyActivity notify = launch(login, ImageNotifyActivity.class);
			ImageView image = (ImageView) view(notify, "xp_notify_iv_content");
			// The image loads after the activity is set up, so the test polls for a BitmapDrawable
			// with a non-null bitmap for up to 10 s.
			assertTrue(Host.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null, 10000));
			assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // the server's notice.png
			assertEquals(View.VISIBLE, view(notify, "xp_notify_ib_close").getVisibility());
			image.performClick();
			// The tapped image starts an intent whose data string is the server's base URL
			// followed by "notice".
			assertEquals(server.baseUrl() + "notice", Shadows.shadowOf(notify).getNextStartedActivity().getDataString());
			assertTrue(notify.isFinishing());
		} finally {
			server.setAnnouncement(null);
		}
	}

	/**
	 * The HTML variant: the WebView must load a notice URL on the server whose query carries the
	 * access token that SdkManager holds after the login.
	 */
	@Test
	public void webAnnouncementOpensAfterLogin() {
		server.setAnnouncement("html");
		try {
			LoginActivity login = finishedLogin();
			WebNotifyActivity notify = launch(login, WebNotifyActivity.class);
			String url = ((WebView) view(notify, "xp_notify_wv_content")).getUrl();
			// The URL is the assertion message, so a failure prints what was actually loaded.
			assertTrue(url, url.startsWith(server.baseUrl() + "notice?"));
			assertTrue(url, url.contains("accesstoken=" + SdkManager.getAccessToken()));
			view(notify, "xp_notify_ib_close").performClick();
			assertTrue(notify.isFinishing());
		} finally {
			server.setAnnouncement(null);
		}
	}

	/**
	 * Logs in through Host, shows the ball at LEFT_TOP and taps it. The popup must list two items
	 * with the texts asserted below, and clicking the second one starts BrowserActivity on the
	 * server's help page.
	 */
	@Test
	public void ballMenuItemsOpenTheirPages() {
		Host.login(host);
		XiPuSDK.getInstance().showBallMenu(host, XiPuSDK.LEFT_TOP);
		// Runs the pending main-looper tasks before the view tree is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = host.findViewById(android.R.id.content);
		// The ball is taken as the first child of the last view in the activity's content frame,
		// so the cast fails if any view is added after the ball's container.
		MenuBallImageView ball = (MenuBallImageView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		try {
			// MotionEvent.obtain takes the down time, event time, action, x, y and meta state:
			// here a down at (5, 5) at time 0, then an up at the same point at time 10.
			ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
			assertNotNull(ball.popupWindow);
			assertTrue(ball.popupWindow.isShowing());
			ViewGroup items = (ViewGroup) ball.popupWindow.getContentView();
			assertEquals(2, items.getChildCount()); // the reply's "center" shows two of its three items
			assertEquals("账号", ((TextView) items.getChildAt(0)).getText().toString());
			assertEquals("客服", ((TextView) items.getChildAt(1)).getText().toString());
			// The second item is the one labelled "客服" in the check above.
			items.getChildAt(1).performClick();
			BrowserActivity browser = launch(host, BrowserActivity.class);
			String url = ((WebView) view(browser, "xp_wv_browser")).getUrl();
			assertTrue(url, url.startsWith(server.baseUrl() + "help?"));
		} finally {
			// Hidden in finally so the ball does not stay on the host activity when an assertion
			// fails.
			XiPuSDK.getInstance().hideBallMenu();
		}
	}

	/** A host game opens the SDK's login; waits until its config is applied and its loading dialog gone. */
	private LoginActivity openLogin() {
		XiPuSDK.getInstance().login(host);
		LoginActivity login = launch(host, LoginActivity.class);
		// A non-empty pay URL is the sign that the config was applied. A null loadingDialog, when
		// none was ever created, also passes.
		assertTrue(Host.idleUntil(() -> !SdkManager.getPayUrl(login).isEmpty()
				&& (SdkManager.loadingDialog == null || !SdkManager.loadingDialog.isShowing()), 10000));
		return login;
	}

	/** Registers a new account and skips the identity panel, so the login finishes with the announcement. */
	private LoginActivity finishedLogin() {
		LoginActivity login = openLogin();
		// The name and password both come from nanoTime, so each run registers an account that did
		// not exist before.
		String name = "scr" + System.nanoTime();
		click(login, "xp_tv_login_onekey_register");
		text(login, "xp_et_register_account").setText(name);
		text(login, "xp_et_register_password").setText("pw" + name);
		click(login, "xp_tv_register_account_register");
		// Registration ends on the identity-binding panel; the panel becoming visible shows that
		// the register request succeeded.
		assertTrue(Host.idleUntil(() -> view(login, "xp_layout_login_bind_identity").getVisibility() == View.VISIBLE, 10000));
		click(login, "xp_tv_bind_identity_cancel");
		// Cancelling the identity step finishes LoginActivity. Callers then take the announcement
		// activity from the intents LoginActivity started.
		assertTrue(login.isFinishing());
		return login;
	}

	/**
	 * Checks all three layouts, named "xp_layout_login_" plus the panel key, so the shown one must
	 * be VISIBLE and the other two GONE; INVISIBLE fails too. The panel key is the assertion
	 * message, so a failure names the wrong panel.
	 */
	private static void assertPanel(LoginActivity login, String shown, String title) {
		for (String panel : new String[] { "main", "register_account", "register_phone" })
			assertEquals(panel, panel.equals(shown) ? View.VISIBLE : View.GONE, view(login, "xp_layout_login_" + panel).getVisibility());
		assertEquals(string(login, title), ((TextView) view(login, "xp_tv_login_title_name")).getText().toString());
	}

	/** Android launching the intent that the given activity started last. */
	private static <T extends Activity> T launch(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity can be launched only once. If nothing was started the intent is null and the
		// next line throws.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup drives the activity through create, start, post-create, resume and visible with
		// the started intent.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void click(Activity activity, String name) {
		// performClick returns true only when a click listener ran, so a view with no listener
		// fails here, with its resource name as the message.
		assertTrue(name, view(activity, name).performClick());
	}

	private static EditText text(Activity activity, String name) {
		return (EditText) view(activity, name);
	}

	private static View view(Activity activity, String name) {
		return activity.findViewById(id(activity, name));
	}

	private static View view(Dialog dialog, String name) {
		// Resolves the id through the dialog's own context, because a Dialog is not an Activity.
		return dialog.findViewById(id(dialog.getContext(), name));
	}

	private static View view(View parent, Activity activity, String name) {
		return parent.findViewById(id(activity, name));
	}

	private static int id(android.content.Context context, String name) {
		// getIdentifier returns 0 when the package has no resource of that name and type.
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	private static String string(Activity activity, String name) {
		// A name with no string resource gives id 0, and getString then throws
		// Resources.NotFoundException.
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}
}
