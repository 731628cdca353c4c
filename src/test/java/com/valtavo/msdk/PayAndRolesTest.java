package com.valtavo.msdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.widget.TextView;

import app.image.SdkManager;

import com.alipay.sdk.app.PayTask;
import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.entity.RoleEntity;
import com.valtavo.msdk.ui.BrowserActivity;
import com.veltevio.wxapi.WXPayEntryActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/** A host game's pay, role reports and user center through XiPuSDK.getInstance(). */
@RunWith(RobolectricTestRunner.class)
public class PayAndRolesTest {
	private Host.Callback callback;
	private PlatformServer server;
	private Activity host;
	/**
	 * Replaced by each open; the link tests check whether this activity finishes.
	 */
	private BrowserActivity browser;

	@After
	public void finishX5() {
		Host.finishX5();
	}

	@Before
	public void setUp() {
		callback = Host.sdk();
		server = Host.server();
		// A plain Activity plays the host game; pay and user-center intents are read from its
		// shadow.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void payOpensTheSignedPayPageAndItsSuccessLinkReachesTheHost() throws Exception {
		// Pay needs a logged-in user, which Host.login provides on this host.
		Host.login(host);
		RoleEntity role = role("r" + System.nanoTime(), "3");
		XiPuSDK.getInstance().pay(host, role, 600, "order-1");
		Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());

		android.webkit.WebView web = open(intent);
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		// The page URL is the saved pay URL with a query, and its accesstoken parameter must be
		// the current user's token.
		assertTrue(url, url.startsWith(SdkManager.getPayUrl(host) + "?"));
		Uri uri = Uri.parse(url);
		assertEquals(SdkManager.getAccessToken(), uri.getQueryParameter("accesstoken"));
		// Counted before the fetch, so the one report this fetch adds can be found.
		int before = server.reports("pay").size();
		String page = fetch(url, 200);
		List<Map<String, String>> pays = server.reports("pay");
		assertEquals(before + 1, pays.size());
		Map<String, String> pay = pays.get(pays.size() - 1);
		assertEquals("600", pay.get("amount"));
		assertEquals("order-1", pay.get("callback"));
		assertEquals(role.getRoleid(), pay.get("role_id"));
		// Replacing only the sign value with 32 zeros must make the server answer 403, so the page
		// is bound to its signature.
		fetch(url.replaceFirst("([?&]sign=)[^&]*", "$1" + "0".repeat(32)), 403);

		// Index taken before the click so since returns only the calls it causes.
		int n = callback.calls.size();
		assertTrue(click(web, links(page).get("close_window_pay_success")));
		assertEquals(List.of("paySuccess"), since(n));
		assertTrue(browser.isFinishing());
	}

	@Test
	public void eachPayResultLinkReachesItsHostCallback() throws Exception {
		Host.login(host);
		XiPuSDK.getInstance().pay(host, role("r" + System.nanoTime(), "1"), 6, "x");
		Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
		// Each link host with the callback it must cause; plain close_window reports nothing but
		// still closes the browser.
		String[][] cases = { { "close_window_pay_failed", "payFailure" }, { "close_window_pay_confirm", "payConfirm" },
				{ "close_window_pay_cancel", "payCancel" }, { "close_window", null } };
		for (String[] c : cases) {
			// A fresh BrowserActivity for each case, since every link finishes the one before.
			android.webkit.WebView web = open(intent);
			int n = callback.calls.size();
			click(web, "kwsdk://" + c[0]);
			assertEquals(c[0], c[1] == null ? List.of() : List.of(c[1]), since(n));
			assertTrue(c[0], browser.isFinishing());
		}
	}

	@Test
	public void alipayWechatAndUnionpayAnswerUnpaidWhenNotThere() throws Exception {
		Host.login(host);
		XiPuSDK.getInstance().pay(host, role("r" + System.nanoTime(), "1"), 30, "x");
		Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
		android.webkit.WebView web = open(intent);
		Map<String, String> links = links(fetch(Shadows.shadowOf(web).getLastLoadedUrl(), 200));
		int n = callback.calls.size();

		// With a null next result the Alipay path gets nothing back, which reaches the host as
		// payFailure after the background call.
		PayTask.setNextResult(null);
		click(web, links.get("alipay"));
		assertTrue(Host.idleUntil(() -> callback.calls.size() > n, 10000));
		assertEquals(List.of("payFailure"), since(n));
		assertTrue(browser.isFinishing());

		web = open(intent);
		click(web, links.get("wxpay"));
		// Without WeChat installed the wxpay link only shows a toast and adds no callback.
		assertEquals(SOCommonUtil.S(host, "xp_ask_wechat_install"), ShadowToast.getTextOfLatestToast());

		web = open(intent);
		// The link is moved to the unpay_plugin host with its query kept; without the UnionPay
		// plugin it asks in a dialog whether to install.
		click(web, links.get("unpay").replace("kwsdk://unpay?", "kwsdk://unpay_plugin?"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(SOCommonUtil.S(host, "xp_ask_unpay_install"),
				((TextView) dialog.findViewById(Host.id(host, "xp_tv_dialog_content"))).getText().toString());
		// Runs queued tasks once, so any late callback from these links is recorded before the
		// next check.
		Host.idleUntil(() -> true, 0);
		// Only the Alipay failure is recorded, and this browser stays open while the install
		// dialog shows.
		assertEquals(List.of("payFailure"), since(n));
		assertFalse(browser.isFinishing());
	}

	@Test
	public void wechatPayOpensItsResultActivityWhoseFailureReachesTheHost() throws Exception {
		Host.login(host);
		XiPuSDK.getInstance().pay(host, role("r" + System.nanoTime(), "1"), 30, "x");
		android.webkit.WebView web = open(Shadows.shadowOf(host).getNextStartedActivity());
		// The wxpay link's query is the order in Base64, decoded here into the string the handler
		// takes.
		String order = new String(Base64.decode(Uri.parse(links(fetch(Shadows.shadowOf(web).getLastLoadedUrl(), 200))
				.get("wxpay")).getQuery(), Base64.DEFAULT));
		// What the wxpay link hands on once WeChat supports pay (it is not installed here).
		java.lang.reflect.Field field = BrowserActivity.class.getDeclaredField("wxPayHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(browser);
		// Message code 0 with the order as obj; the handler then starts WXPayEntryActivity for a
		// result.
		handler.sendMessage(handler.obtainMessage(0, order));
		Host.idleUntil(() -> true, 0);
		Intent intent = Shadows.shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());

		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		// WXPayEntryActivity finishes during setup with result code WX_PAY and errCode -1 in its
		// result intent.
		assertTrue(wx.isFinishing());
		assertEquals(XiPuConfigInfo.WX_PAY, Shadows.shadowOf(wx).getResultCode());
		Intent result = Shadows.shadowOf(wx).getResultIntent();
		assertEquals(-1, result.getIntExtra("errCode", 0));
		int n = callback.calls.size();
		// Feeding that result back to the browser reports payFailure and closes it.
		Shadows.shadowOf(browser).receiveResult(intent, XiPuConfigInfo.WX_PAY, result);
		assertEquals(List.of("payFailure"), since(n));
		assertTrue(browser.isFinishing());
	}

	@Test
	public void unionpayInstallQuestionInstallsOnYesOnly() {
		Host.login(host);
		XiPuSDK.getInstance().pay(host, role("r" + System.nanoTime(), "1"), 30, "x");
		Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
		// out.text() is the output captured while out is open; installUPPayPlugin must appear only
		// after the confirm button.
		try (Host.Output out = new Host.Output()) {
			click(open(intent), "kwsdk://unpay_plugin?T1");
			ShadowDialog.getLatestDialog().findViewById(Host.id(host, "xp_btn_dialog_cancel")).performClick();
			assertFalse(out.text(), out.text().contains("installUPPayPlugin"));
			click(open(intent), "kwsdk://unpay_plugin?T1");
			ShadowDialog.getLatestDialog().findViewById(Host.id(host, "xp_btn_dialog_confirm")).performClick();
			assertTrue(out.text(), out.text().contains("installUPPayPlugin"));
		}
	}

	@Test
	public void errorPageRetryLinkLoadsTheFailedPage() {
		Host.login(host);
		XiPuSDK.getInstance().pay(host, role("r" + System.nanoTime(), "1"), 30, "x");
		android.webkit.WebView web = open(Shadows.shadowOf(host).getNextStartedActivity());
		String failed = Shadows.shadowOf(web).getLastLoadedUrl();
		// Reporting a load error for the page makes the client show the bundled error page.
		Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", failed);
		assertEquals("file:///android_asset/xp_error.html", Shadows.shadowOf(web).getLastLoadedUrl());
		// The error page's refresh link reloads the URL that failed, not the error page.
		click(web, "kwsdk://refresh_window");
		assertEquals(failed, Shadows.shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void payWithoutLoginOrWithAnIncompleteRoleOpensNothing() {
		Host.login(host);
		RoleEntity incomplete = role("r" + System.nanoTime(), "1");
		// An empty remainder makes the role incomplete; neither it nor an amount of 0 may open a
		// pay page.
		incomplete.setRemainder("");
		XiPuSDK.getInstance().pay(host, incomplete, 6, "x");
		XiPuSDK.getInstance().pay(host, role("r1", "1"), 0, "x");
		assertNull(Shadows.shadowOf(host).getNextStartedActivity());

		XiPuSDK.getInstance().login(host);
		// The login screen's intent is taken off the queue so the null check below sees only what
		// pay starts.
		Shadows.shadowOf(host).getNextStartedActivity();
		XiPuSDK.getInstance().pay(host, role("r1", "1"), 6, "x");
		assertNull(Shadows.shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void roleReportsReachTheServer() {
		Host.login(host);
		RoleEntity role = role("r" + System.nanoTime(), "1");
		XiPuSDK.getInstance().createRole(host, role);
		XiPuSDK.getInstance().loginRole(host, role);
		XiPuSDK.getInstance().upgradeRole(host, role);
		for (String kind : new String[] { "create_role", "role_login", "role_upgrade" }) {
			// Reports go through the SDK's request worker, so the wait is for exactly one report
			// of each kind for this role at level 1.
			assertTrue(kind, Host.idleUntil(() -> count(kind, role.getRoleid(), "1") == 1, 10000));
			Map<String, String> report = server.reports(kind).stream()
					.filter(r -> role.getRoleid().equals(r.get("role_id"))).findFirst().get();
			assertEquals(SdkManager.getAccessToken(), report.get("accesstoken"));
			assertEquals("role-name", report.get("role_name"));
		}
	}

	@Test
	public void createAndUpgradeReportOncePerLevelLoginEachTimeAndNothingWithoutLogin() {
		RoleEntity role = role("r" + System.nanoTime(), "1");
		XiPuSDK.getInstance().login(host);
		// Before any login, createRole shows the not-logged-in toast, and none of these three
		// calls may report, or the counts below would exceed one.
		XiPuSDK.getInstance().createRole(host, role);
		assertEquals(SOCommonUtil.S(host, "xp_tip_user_not_login"), ShadowToast.getTextOfLatestToast());
		XiPuSDK.getInstance().loginRole(host, role);
		XiPuSDK.getInstance().upgradeRole(host, role);

		Host.login(host);
		// Create and upgrade called twice at the same level must still report once each.
		for (int i = 0; i < 2; i++) {
			XiPuSDK.getInstance().createRole(host, role);
			XiPuSDK.getInstance().upgradeRole(host, role);
		}
		XiPuSDK.getInstance().loginRole(host, role);
		// Level 2 lets create and upgrade report again, while loginRole reports on every call.
		role.setRolelevel("2");
		XiPuSDK.getInstance().createRole(host, role);
		XiPuSDK.getInstance().upgradeRole(host, role);
		XiPuSDK.getInstance().loginRole(host, role);
		// The worker sends in queue order, so once the last report is in, every earlier one is too.
		assertTrue(Host.idleUntil(() -> count("role_login", role.getRoleid(), "2") == 1, 15000));
		assertEquals(1, count("role_login", role.getRoleid(), "1"));
		assertEquals(1, count("create_role", role.getRoleid(), "1"));
		assertEquals(1, count("create_role", role.getRoleid(), "2"));
		assertEquals(1, count("role_upgrade", role.getRoleid(), "1"));
		assertEquals(1, count("role_upgrade", role.getRoleid(), "2"));
	}

	@Test
	public void userCenterOpensTheStartPageAndItsSwitchAccountLinkChangesAccount() throws Exception {
		String name = Host.login(host);
		XiPuSDK.getInstance().showUserCenter(host);
		android.webkit.WebView web = open(Shadows.shadowOf(host).getNextStartedActivity());
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		// The user center URL is the fixed USERCENTER address with a query, and the page served
		// for it contains the logged-in user's name.
		assertTrue(url, url.startsWith(XiPuConfigInfo.USERCENTER + "?"));
		String page = fetch(url, 200);
		assertTrue(page, page.contains(name));

		int n = callback.calls.size();
		click(web, links(page).get("switch_account"));
		// switch_account reports changeAccount, clears the current user and closes the browser.
		assertEquals(List.of("changeAccount"), since(n));
		assertNull(SdkManager.getCurrentUser());
		assertTrue(browser.isFinishing());
	}

	private static RoleEntity role(String roleId, String level) {
		RoleEntity role = new RoleEntity();
		role.setServerid("s1");
		role.setServername("server-1");
		role.setRoleid(roleId);
		role.setRolename("role-name");
		role.setRolelevel(level);
		role.setViplevel("0");
		role.setRemainder("10");
		return role;
	}

	/**
	 * Counts server reports of one kind that match both role id and level, compared as strings.
	 */
	private int count(String kind, String roleId, String level) {
		return (int) server.reports(kind).stream()
				.filter(r -> roleId.equals(r.get("role_id")) && level.equals(r.get("role_level"))).count();
	}

	private List<String> since(int n) {
		// Copies under the callback's lock, so calls added later stay out of the returned list.
		synchronized (callback) {
			return new ArrayList<String>(callback.calls.subList(n, callback.calls.size()));
		}
	}

	/** Android starting BrowserActivity with the intent (kept in browser); returns the system WebView inside its TBS WebView. */
	private android.webkit.WebView open(Intent intent) {
		browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		com.tencent.smtt.sdk.WebView tbs = browser.findViewById(Host.id(browser, "xp_wv_browser"));
		return (android.webkit.WebView) tbs.getView();
	}

	/** The page following a link: the web view client is asked first, as the WebView does. */
	private static boolean click(android.webkit.WebView web, String url) {
		// Returns true when the client handles the URL itself, which the pay-success test requires
		// for its link.
		return Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** The page's kwsdk:// links by host. */
	private static Map<String, String> links(String page) {
		Map<String, String> links = new HashMap<String, String>();
		Matcher m = Pattern.compile("href=\"(kwsdk://([a-z_]+)[^\"]*)\"").matcher(page);
		while (m.find()) {
			links.put(m.group(2), m.group(1));
		}
		return links;
	}

	private static String fetch(String url, int status) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, status, c.getResponseCode());
		// Statuses of 400 and up are read from the error stream, since getInputStream throws for
		// them.
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}
}
