/*
 * Drives the SDK's login screen under Robolectric the way a host game and a player would, against
 * a PlatformServer that the tests also call over HTTPS to set up accounts beforehand. Each flow
 * builds a host Activity and calls XiPuSDK.getInstance().login. It then starts LoginActivity from
 * the intent that call left on the host. From there it types into fields, clicks views by resource
 * id and waits with Host.idleUntil until a panel shows or the host callback holds login extras.
 * The helpers share the fields form, server and callback, so open must run before any type, click
 * or text call. Tests that replace the saved account list or the server's announcement put the old
 * value back in a finally block.
 */
package com.valtavo.msdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.image.SdkManager;

import com.valtavo.msdk.custom.view.MarqueeView;
import com.valtavo.msdk.entity.UserEntity;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.ImageNotifyActivity;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.ui.WebNotifyActivity;
import com.veltevio.R;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import testutil.Host;

/** The account flows of the SDK's login screen, from a host game's XiPuSDK.getInstance().login(activity). */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {

	/**
	 * Password given to every account that account() registers, so the login helpers can sign in
	 * with it.
	 */
	private static final String PW = "pw123456";
	/**
	 * Counter added to nanoTime in name, randomName and phone, so two values made within one clock
	 * tick still differ; it is static, so it keeps counting across test instances.
	 */
	private static int seq;
	/**
	 * Set before each test; its baseUrl is the prefix of every API call and of every expected
	 * link.
	 */
	private PlatformServer server;
	/**
	 * Its loginExtras holds the map the SDK reports on login success; open clears it so each wait
	 * sees only the current login.
	 */
	private Host.Callback callback;
	/**
	 * LoginActivity built by the most recent open; every view helper looks ids up in it.
	 */
	private LoginActivity form;

	@After
	public void finishX5() {
		Host.finishX5();
	}

	@Before
	public void setUp() {
		server = Host.server();
		callback = Host.sdk();
	}

	@Test
	public void loginThroughTheFormReportsTheSignedUser() throws Exception {
		// The name is fresh on every run, so registering it on the server cannot clash with an
		// earlier test.
		String name = name("u");
		String openid = account(name, true, true);
		HashMap<String, String> extras = login(name, PW);
		assertEquals(openid, extras.get("openid"));
		// The sign is checked only for shape, 32 lowercase hex characters, and the timestamp only
		// for digits, since their values depend on the server and the clock.
		assertTrue(extras.get("sign").matches("[0-9a-f]{32}"));
		assertTrue(extras.get("timestamp").matches("\\d+"));
		// A successful login closes the form and leaves this user as SdkManager's current user.
		assertTrue(form.isFinishing());
		assertEquals(name, SdkManager.getCurrentUser().getUsername());
	}

	@Test
	public void loginFormRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		String name = name("u");
		account(name, true, true);
		open();
		// With both fields empty the username check is the one that fires, so the toast names the
		// empty username.
		type(R.id.xp_et_login_username, "");
		type(R.id.xp_et_login_password, "");
		click(R.id.xp_tv_login_now_login);
		assertEquals(form.getString(R.string.xp_tip_username_empty), ShadowToast.getTextOfLatestToast());
		// Only the name is filled next, so the password check is reached.
		type(R.id.xp_et_login_username, name);
		click(R.id.xp_tv_login_now_login);
		assertEquals(form.getString(R.string.xp_tip_password_empty), ShadowToast.getTextOfLatestToast());
		// A non-empty wrong password passes the local checks and goes to the server; its error
		// text arrives later as a toast, hence the wait.
		type(R.id.xp_et_login_password, "wrong");
		click(R.id.xp_tv_login_now_login);
		assertTrue(Host.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A failed login reports nothing to the host and keeps the form open.
		assertNull(callback.loginExtras);
		assertFalse(form.isFinishing());
	}

	@Test
	public void oneKeyRegisterThenVerifyIdentity() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The saved list is emptied so the register panel offers a generated name instead of a
		// saved account; the old list is put back in finally.
		List<UserEntity> saved = SdkManager.getUserList();
		SdkManager.setUserList(context, new ArrayList<>());
		try {
			open();
			click(R.id.xp_tv_login_onekey_register);
			assertShown(R.id.xp_layout_login_register_account);
			// with no saved account the panel offers a random name with the configured prefix
			String name = text(R.id.xp_et_register_account), password = text(R.id.xp_et_register_password);
			// The name itself is the failure message, so a mismatch shows what the panel offered.
			assertTrue(name, name.matches(PlatformServer.RANDNAME_PREFIX + "[a-z0-9]{8}"));
			click(R.id.xp_tv_register_account_register);
			// This account needs an identity, so registering leads to the identity panel rather
			// than straight to login success.
			awaitShown(R.id.xp_layout_login_bind_identity);
			type(R.id.xp_et_bind_identity_name, "张三");
			type(R.id.xp_et_bind_identity_card, "110101199001011234");
			click(R.id.xp_tv_bind_identity_confirm);
			awaitLogin();
			// The new account is saved at the head of the list.
			assertEquals(name, SdkManager.getUserList().get(0).getUsername());
			// the server now knows the identity: the next login asks for the phone
			login(name, password, R.id.xp_layout_login_bind_phone);
		} finally {
			SdkManager.setUserList(context, saved);
		}
	}

	@Test
	public void registerByPhoneAfterSendingACodeThenCancelIdentity() throws Exception {
		String phone = phone();
		open();
		click(R.id.xp_tv_login_onekey_register);
		click(R.id.xp_tv_register_account_phone_register);
		assertShown(R.id.xp_layout_login_register_phone);
		type(R.id.xp_et_register_phone, phone);
		// sendCode returns only after the server has replied, so sentCode can then give the code
		// it stored for this number.
		sendCode(R.id.xp_tv_register_sendcode, phone);
		type(R.id.xp_et_register_code, server.sentCode(phone));
		click(R.id.xp_tv_register_phone_register);
		awaitShown(R.id.xp_layout_login_bind_identity);
		// Cancelling the identity panel still completes the login, and the phone number becomes
		// the user name.
		click(R.id.xp_tv_bind_identity_cancel);
		awaitLogin();
		assertEquals(phone, SdkManager.getCurrentUser().getUsername());
	}

	@Test
	public void bindAPhoneAfterLogin() throws Exception {
		String name = name("b"), phone = phone();
		// The account has an identity but no phone, so login stops at the bind-phone panel.
		account(name, true, false);
		login(name, PW, R.id.xp_layout_login_bind_phone);
		type(R.id.xp_et_bind_phone, phone);
		sendCode(R.id.xp_tv_bind_sendcode, phone);
		type(R.id.xp_et_bind_code, server.sentCode(phone));
		click(R.id.xp_tv_bind_phone_confirm);
		awaitLogin();
		// The bound number is now on the current user.
		assertEquals(phone, SdkManager.getCurrentUser().getPhone());
	}

	@Test
	public void changeARandomUserNameAfterLogin() throws Exception {
		// randomName has the server's random-name form, which makes the server ask for a rename;
		// identity and phone are both set so no other panel comes first.
		String name = randomName(), newName = name("c");
		account(name, true, true);
		login(name, PW, R.id.xp_layout_login_change_username);
		type(R.id.xp_et_change_username, newName);
		click(R.id.xp_tv_change_username_confirm);
		awaitLogin();
		assertEquals(newName, SdkManager.getCurrentUser().getUsername());
		// Logging in under the new name shows the rename reached the server.
		login(newName, PW);
	}

	@Test
	public void skippingWithDontRemindStoresTheTimeAndSkipsThePanelNextLogin() throws Exception {
		String name = randomName();
		account(name, true, false);
		// Taken before the login, so the stored remind time, in milliseconds, must be at or after
		// it.
		long before = System.currentTimeMillis();
		login(name, PW, R.id.xp_layout_login_bind_phone);
		// Ticking don't-remind before skipping makes the skip store the current time for this
		// name.
		click(R.id.xp_tv_bind_phone_remind);
		click(R.id.xp_tv_bind_phone_jump);
		awaitLogin();
		assertTrue(SdkManager.getBindPhoneRemindTime(form, name) >= before);
		// bind phone is not asked again within 7 days; the user name change comes next
		login(name, PW, R.id.xp_layout_login_change_username);
		click(R.id.xp_tv_change_username_remind);
		click(R.id.xp_tv_change_username_jump);
		awaitLogin();
		assertTrue(SdkManager.getChangeUsernameRemindTime(form, name) >= before);
		login(name, PW);
	}

	@Test
	public void textAnnouncementFollowsLogin() throws Exception {
		String name = name("a");
		account(name, true, true);
		try {
			// Asks the server to attach a text announcement to the login reply.
			server.setAnnouncement("txt");
			login(name, PW, R.id.xp_layout_login_main);
			assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
			Dialog txt = ShadowDialog.getLatestDialog();
			assertEquals("新版本已上线，祝您游戏愉快。", ((TextView) txt.findViewById(R.id.xp_tv_dialog_content)).getText().toString());
			// The announcement dialog cannot be dismissed by back or outside touches.
			assertFalse(shadowOf(txt).isCancelable());
			// Login success is held back until the announcement is confirmed.
			assertNull(callback.loginExtras);
			txt.findViewById(R.id.xp_btn_dialog_confirm).performClick();
			assertTrue(callback.loginExtras != null);
			assertFalse(txt.isShowing());
		} finally {
			server.setAnnouncement(null);
		}
	}

	@Test
	public void pickAndDeleteASavedAccount() {
		Context context = RuntimeEnvironment.getApplication();
		List<UserEntity> saved = SdkManager.getUserList();
		// Two saved accounts; the form prefills the last one in the list, so picking row 0 must
		// switch to the first.
		UserEntity first = user(name("p"), "pw1"), last = user(name("p"), "pw2");
		SdkManager.setUserList(context, new ArrayList<>(List.of(first, last)));
		try {
			open();
			assertEquals(last.getUsername(), text(R.id.xp_et_login_username));
			click(R.id.xp_ib_login_userlist);
			ListView list = form.findViewById(R.id.xp_lv_login_userlist);
			assertEquals(View.VISIBLE, list.getVisibility());
			// Lays out the list's rows so getChildAt returns row views.
			shadowOf(list).populateItems();
			list.performItemClick(list.getChildAt(0), 0, 0);
			assertEquals(first.getUsername(), text(R.id.xp_et_login_username));
			assertEquals("pw1", text(R.id.xp_et_login_password));
			// Picking a row fills both fields from the saved entry and hides the list.
			assertEquals(View.GONE, list.getVisibility());

			// Deleting row 0 asks for confirmation; confirming removes that account from the saved
			// list and clears both fields.
			list.getChildAt(0).findViewById(R.id.xp_ib_userlist_del).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.xp_btn_dialog_confirm).performClick();
			assertEquals(List.of(last), SdkManager.getUserList());
			assertEquals("", text(R.id.xp_et_login_username));
			assertEquals("", text(R.id.xp_et_login_password));
		} finally {
			SdkManager.setUserList(context, saved);
		}
	}

	@Test
	public void configLinksOpenTheBrowserAndNoticesRunInTheMarquee() {
		// without notices and the find-password link saved, the login screen fetches the config itself
		RuntimeEnvironment.getApplication().getSharedPreferences("kwd_info", Context.MODE_PRIVATE).edit().remove("xp_notices").remove("xp_findpasswordurl").commit();
		open();
		// Each link must start BrowserActivity with the server's base URL plus the page name in
		// its url extra.
		assertBrowser(R.id.xp_ib_login_title_help, "help");
		assertBrowser(R.id.xp_ib_login_title_newgame, "suggest");
		assertBrowser(R.id.xp_tv_login_find_password, "password");
		assertBrowser(R.id.xp_tv_register_account_agree_protocol2, "agreement");
		assertBrowser(R.id.xp_tv_register_phone_agree_protocol2, "agreement");

		assertShown(R.id.xp_iv_login_horn);
		ViewGroup notices = form.findViewById(R.id.xp_layout_login_notice);
		// The marquee is the notice layout's last child; its items appear once the config fetch
		// returns the server's two notices.
		MarqueeView marquee = (MarqueeView) notices.getChildAt(notices.getChildCount() - 1);
		assertTrue(Host.idleUntil(() -> marquee.getItems().size() == 2, 10000));
		assertEquals("欢迎来到游戏平台", ((TextView) marquee.getChildAt(0)).getText().toString());
		// The second notice opens its link with ACTION_VIEW, outside BrowserActivity.
		marquee.getChildAt(1).performClick();
		Intent notice = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, notice.getAction());
		assertEquals(server.baseUrl() + "notice", notice.getDataString());
	}

	@Test
	public void aConfigThatCannotBeFetchedEndsTheLoadingOnce() {
		// Removing the saved link forces a config fetch; with the server stopped it fails, and the
		// loading dialog must still close within ten seconds.
		RuntimeEnvironment.getApplication().getSharedPreferences("kwd_info", Context.MODE_PRIVATE).edit().remove("xp_findpasswordurl").commit();
		server.stop();
		try {
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();
			XiPuSDK.getInstance().login(game);
			form = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
			assertTrue(Host.idleUntil(() -> !SdkManager.loadingDialog.isShowing(), 10000));
		} finally {
			// start is static and brings the server back for later tests.
			PlatformServer.start();
		}
	}

	// ---- the host's and the user's part ----

	/** Opens the SDK's login as a host game does and waits until the screen has its config. */
	private void open() {
		// Cleared first so extras from an earlier login cannot satisfy awaitLogin.
		callback.loginExtras = null;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		XiPuSDK.getInstance().login(game);
		// Robolectric does not start activities itself, so LoginActivity is built from the intent
		// login left on the game's shadow.
		form = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The help button becoming visible is the sign the screen has its config.
		awaitShown(R.id.xp_ib_login_title_help);
	}

	/** Logs in through the form and waits until the SDK reports success. */
	private HashMap<String, String> login(String name, String password) {
		// Passing the main panel means no follow-up panel is expected, so the wait goes on to the
		// host callback.
		login(name, password, R.id.xp_layout_login_main);
		return awaitLogin();
	}

	/** Logs in through the form and waits until the given panel shows. */
	private void login(String name, String password, int panel) {
		open();
		type(R.id.xp_et_login_username, name);
		type(R.id.xp_et_login_password, password);
		click(R.id.xp_tv_login_now_login);
		// A follow-up panel is waited for directly, since login success is reported only after
		// that panel is dealt with.
		if (panel != R.id.xp_layout_login_main)
			awaitShown(panel);
		else
			Host.idleUntil(() -> SdkManager.getCurrentUser() != null, 10000);
	}

	private HashMap<String, String> awaitLogin() {
		// The message names the missing loginSuccess if ten seconds pass without extras.
		assertTrue("no loginSuccess", Host.idleUntil(() -> callback.loginExtras != null, 10000));
		return callback.loginExtras;
	}

	private void sendCode(int button, String phone) {
		click(button);
		// The send button turns disabled once the server has answered; only then is the sent-code
		// toast checked.
		assertTrue(Host.idleUntil(() -> !form.findViewById(button).isEnabled(), 10000));
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
	}

	private void assertBrowser(int link, String page) {
		click(link);
		Intent intent = shadowOf(form).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		// For example a help link must carry baseUrl followed by help.
		assertEquals(server.baseUrl() + page, intent.getStringExtra("url"));
	}

	private void awaitShown(int id) {
		// The failure message gives the resource entry name rather than the numeric id.
		assertTrue("not shown: " + form.getResources().getResourceEntryName(id),
				Host.idleUntil(() -> form.findViewById(id).getVisibility() == View.VISIBLE, 10000));
	}

	private void assertShown(int id) {
		assertEquals(View.VISIBLE, form.findViewById(id).getVisibility());
	}

	private void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private void click(int id) {
		// performClick returns false when the view has no click listener, so clicking an unwired
		// view fails the test.
		assertTrue(form.findViewById(id).performClick());
	}

	private String text(int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	// ---- accounts made on the stand-in server beforehand ----

	private static String name(String kind) {
		// For example name("u") gives t4au followed by the nanoTime and the counter, unique within
		// one run.
		return "t4a" + kind + System.nanoTime() + seq++;
	}

	/** A name in the server's random-name form, which it asks to change. */
	private static String randomName() {
		// Base 36 gives lowercase letters and digits; the last eight characters are kept to match
		// the [a-z0-9]{8} tail the register test checks.
		String t = Long.toString(System.nanoTime() + seq++, 36);
		return PlatformServer.RANDNAME_PREFIX + t.substring(t.length() - 8);
	}

	private static String phone() {
		// For example nanoTime/1000 = 5123456789012 leaves 456789012 after the modulo, giving
		// 13456789012; %09d pads smaller remainders so the number always has 11 digits.
		return String.format("13%09d", (System.nanoTime() / 1000 + seq++) % 1000000000L);
	}

	private static UserEntity user(String name, String password) {
		UserEntity user = new UserEntity();
		user.setUsername(name);
		user.setPassword(password);
		// Reusing the name as openid gives each saved entry a distinct openid without a server
		// call.
		user.setOpenid(name);
		return user;
	}

	/** Registers an account with password PW, identified and with a phone as asked; returns its openid. */
	private String account(String name, boolean identified, boolean phone) throws Exception {
		// Registration returns userentity, whose access token the identity and phone calls need.
		JSONObject user = api("user/register", "username", name, "password", PW).getJSONObject("userentity");
		String token = user.getString("accesstoken");
		if (identified)
			api("user/identity", "accesstoken", token, "real_name", "张三", "identity_no", "110101199001011234");
		if (phone) {
			String number = phone();
			// The code is requested first so sentCode has one for this number.
			api("user/send_verifycode", "phone", number);
			api("user/bind_phone", "accesstoken", token, "phone", number, "verify_code", server.sentCode(number));
		}
		return user.getString("openid");
	}

	private JSONObject api(String path, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		// params come as name, value pairs; values are URL-encoded and pairs joined by &, e.g.
		// ("phone", "13456789012") gives phone=13456789012.
		for (int i = 0; i < params.length; i += 2)
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpsURLConnection connection = (HttpsURLConnection) new URL(server.baseUrl() + path).openConnection();
		// setDoOutput turns the request into a POST carrying the form body.
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes(UTF_8));
		JSONObject reply = new JSONObject(new String(connection.getInputStream().readAllBytes(), UTF_8));
		// Any nonzero code fails the test with the server's msg as the message.
		assertEquals(reply.optString("msg"), 0, reply.getInt("code"));
		// Returns null when the reply has no data object.
		return reply.optJSONObject("data");
	}
}
