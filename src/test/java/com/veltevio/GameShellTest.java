/*
 * Calls UserSystemManager, PoolSdkHelper and the init and login listeners the way the game's
 * native layer does. It checks the lines Host.Output captures from the game side, prefixed
 * "game:", and from the channel SDK, prefixed "channel-sdk:". Most tests wait for one line with
 * out.await, then search the whole text for others. PoolSdkHelper's static switches,
 * setPaySucceeds and setHasExitDialog, are reset in finally so a failed assertion does not carry
 * them into other tests. Update and download tests set external storage to mounted and fetch files
 * from the server given by Host.
 */
package com.veltevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gzyouai.fengniao.sdk.framework.PoolSdkHelper;
import com.veltevio.jni.usersystem.UserSystemManager;
import com.veltevio.jni.usersystem.implement.InitListener;
import com.veltevio.jni.usersystem.implement.LoginListener;
import com.veltevio.utils.download.DownloadTask;
import com.veltevio.utils.download.DownloadThread;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PlatformServer;
import testutil.Host;

/** The user system's static entry points, called as the game's native layer calls them. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
	/**
	 * The account-switch callback with code 0 and us_type "shya"; the failed-login paths and
	 * logout each end in this line instead of a login callback.
	 */
	private static final String SWITCHED = "game: nativeSwitchAccountCallback(0, {\"us_type\":\"shya\"})";
	private BaseActivity game;
	private Host.Output out;

	@Before
	public void launch() {
		game = Host.launchGame();
		out = new Host.Output();
	}

	@After
	public void close() {
		Host.finishX5();
		out.close();
	}

	@Test
	public void channelLoginReachesTheGameAsLogin() {
		// The await matches only the start of the JSON; its fields are then searched in the whole
		// captured text.
		UserSystemManager.login();
		assertTrue(out.await("game: nativeLoginCallback(0, {"));
		assertTrue(out.text().contains("\"open_id\":\"local-"));
		assertTrue(out.text().contains("\"game_channel_id\":\"100001\""));
	}

	/**
	 * A guest login, a login with a null type and an explicit failure must give three SWITCHED
	 * lines and no login callback. Then a failed init, reported with code -11, makes the next
	 * login call init again instead of signing in.
	 */
	@Test
	public void otherFailedAndUninitialisedLoginsAreNoLogin() {
		PoolSdkHelper.login("GuestLogin", LoginListener.getInstance());
		PoolSdkHelper.login(null, LoginListener.getInstance());
		LoginListener.getInstance().onLoginFailed("network down");
		assertTrue(Host.idleUntil(() -> count(out.text(), SWITCHED) == 3, 10000));
		assertFalse(out.text().contains("nativeLoginCallback"));
		// The channel SDK reports a failed init: login inits again and does not sign in.
		InitListener.getInstance().poolSdkCallBack(-11, "init failed");
		UserSystemManager.login();
		// Waits for the init line; only after it is the absence of a NormalLogin call checked.
		assertTrue(out.await("channel-sdk: init() -> 11"));
		assertFalse(out.text().contains("login(NormalLogin)"));
	}

	/**
	 * The first logout after login goes through the SDK's switchAccount and reports SWITCHED. mark
	 * is the text length at that point, so the count only covers what the next two logouts print:
	 * exactly one hasSwitchAccount( line, and the channel center opened by the second.
	 */
	@Test
	public void logoutSignsOutThroughTheSdkThenOnlyReArms() {
		UserSystemManager.login();
		assertTrue(out.await("game: nativeLoginCallback(0,"));
		UserSystemManager.logout();
		assertTrue(out.await(SWITCHED));
		assertTrue(out.text().contains("channel-sdk: switchAccount() -> signed out"));
		int mark = out.text().length();
		UserSystemManager.logout(); // the SDK has just logged out: this one only re-arms
		UserSystemManager.logout(); // goes to the SDK again, signed out now: its channel center
		assertTrue(out.await("channel-sdk: openChannelCenter()"));
		assertEquals(1, count(out.text().substring(mark), "hasSwitchAccount("));
	}

	/**
	 * Without a login first, hasUserCenter is true and all eight pay-type slots are -1.
	 * switchAccount, changeAccount and openUserCenter must end at the channel center, with no
	 * switchAccount() or logout() line printed.
	 */
	@Test
	public void userCenterPayTypesAndAccountCalls() {
		assertTrue(UserSystemManager.hasUserCenter());
		int[] none = new int[8];
		Arrays.fill(none, -1);
		assertArrayEquals(none, UserSystemManager.getSupportPayType());
		UserSystemManager.switchAccount();
		UserSystemManager.changeAccount();
		UserSystemManager.openUserCenter();
		assertTrue(out.await("channel-sdk: openChannelCenter()"));
		assertFalse(out.text().contains("switchAccount()") || out.text().contains("logout()"));
	}

	@Test
	public void purchaseGoesToTheChannelPay() {
		// By default the channel pay stays unpaid: the pay line shows product gem60, amount 6 and
		// custom order-1 taken from the JSON, and the game gets code 1 with empty data.
		UserSystemManager.purchase(product("order-1"), 0);
		assertTrue(out.await("game: nativePurchaseCallback(1, )"));
		assertTrue(out.text().contains("channel-sdk: pay(product gem60, amount 6, custom order-1) -> unpaid"));
		// With paying switched to succeed, the next purchase reports code 0.
		PoolSdkHelper.setPaySucceeds(true);
		try {
			UserSystemManager.purchase(product("order-2"), 5);
			assertTrue(out.await("game: nativePurchaseCallback(0, )"));
		} finally {
			PoolSdkHelper.setPaySucceeds(false);
		}
	}

	@Test
	public void badProductJsonReportsAFailedPurchase() {
		// An iteminfo with no fields is reported to the game as code 1 with an error JSON, before
		// any pay call is made.
		UserSystemManager.purchase("{\"iteminfo\":{}}", 0);
		assertTrue(out.await("game: nativePurchaseCallback(1, {\"error\":\"Product JSON Error!\"})"));
		assertFalse(out.text().contains("channel-sdk: pay("));
	}

	@Test
	public void roleDataFlagsMapToTheSdkCallTypes() {
		// Flags map to call types: 100002 gives 1, 100001 gives 2 and 100003 gives 3, while 100004
		// submits nothing. The server shown is the role's zoneid 7.
		UserSystemManager.extraAPI(100004, role("r0"));
		UserSystemManager.extraAPI(100002, role("r1"));
		UserSystemManager.extraAPI(100001, role("r2"));
		UserSystemManager.extraAPI(100003, role("r3"));
		// Waits for r3, the last one submitted, then checks the other two in the text already
		// captured.
		assertTrue(out.await("submitRoleData(callType 3, role r3, server 7) -> ok"));
		assertTrue(out.text().contains("submitRoleData(callType 1, role r1, server 7) -> ok"));
		assertTrue(out.text().contains("submitRoleData(callType 2, role r2, server 7) -> ok"));
		assertFalse(out.text().contains("role r0"));
	}

	/**
	 * Flag 100009 with no SDK exit dialog shows the game's own AlertDialog. Its positive button
	 * keeps the game running; its negative button calls the channel's exitGame and finishes the
	 * activity.
	 */
	@Test
	public void exitWithoutSdkDialogAsksThenFinishes() {
		UserSystemManager.extraAPI(100009, "");
		AlertDialog ask = awaitDialog(null);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 继续游戏
		assertTrue(Host.idleUntil(() -> !ask.isShowing(), 5000));
		assertFalse(game.isFinishing());
		UserSystemManager.extraAPI(100009, "");
		// Passing the first dialog keeps the wait from accepting it again while it is still the
		// latest alert.
		AlertDialog again = awaitDialog(ask);
		assertEquals("退出游戏", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.idleUntil(game::isFinishing, 5000));
		assertTrue(out.text().contains("channel-sdk: exitGame()"));
	}

	@Test
	public void exitThroughTheSdkDialogFinishes() {
		// With the SDK's own exit dialog switched on, 100009 finishes the game through it, and no
		// AlertDialog is shown at all.
		PoolSdkHelper.setHasExitDialog(true);
		try {
			UserSystemManager.extraAPI(100009, "");
			assertTrue(Host.idleUntil(game::isFinishing, 5000));
			assertTrue(out.text().contains("channel-sdk: showExitDialog()"));
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			PoolSdkHelper.setHasExitDialog(false);
		}
	}

	/**
	 * update downloads into getExternalFilesDir(null) behind a progress dialog, then asks to
	 * install. The file must equal the server's bytes, the last ProgressDialog shown must stand at
	 * 100 and be closed, and the positive button must start an intent with the APK MIME type for
	 * that file.
	 */
	@Test
	public void updateDownloadsTheFileUpToTheInstallPrompt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformServer server = Host.server();
		UserSystemManager.update(server.fileUrl("update.apk"));
		AlertDialog install = awaitDialog(null);
		assertTrue(shadowOf(install).getMessage().toString().contains("Install it now?"));
		File file = new File(game.getExternalFilesDir(null), "update.apk");
		assertArrayEquals(server.fileBytes("update.apk"), Files.readAllBytes(file.toPath()));
		ProgressDialog progress = null;
		// Keeps the last ProgressDialog among all dialogs shown; if none was shown, progress stays
		// null and the next assertion throws.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
		}
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 5000));
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(file.getPath(), intent.getData().getPath());
	}

	@Test
	public void downloadTaskStopsReportingOnceTheFileIsWhole() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<Integer> progress = new ArrayList<Integer>();
		// Each message the task posts carries a JSON object whose "progress" value is collected in
		// order.
		DownloadTask task = new DownloadTask(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				progress.add(((JSONObject) msg.obj).optInt("progress"));
			}
		});
		task.download(Host.server().fileUrl("update.apk"), new File(game.getCacheDir(), "task.apk").getPath());
		// Waits up to 20 s for a progress report of 100.
		assertTrue(Host.idleUntil(() -> progress.contains(100), 20000));
		// A condition that is never true turns idleUntil into a 1000 ms wait; its false result is
		// ignored.
		Host.idleUntil(() -> false, 1000);
		int reports = progress.size();
		Host.idleUntil(() -> false, 1000);
		// Another second must add no reports once 100 has been reached.
		assertEquals(reports, progress.size());
	}

	@Test
	public void downloadThatCannotBeSizedOrWrittenFails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformServer server = Host.server();
		String url = server.fileUrl("update.apk");
		// a full disk: every write to /dev/full fails
		DownloadThread full = new DownloadThread(0, url, "/dev/full", 0, server.fileBytes("update.apk").length - 1);
		full.run();
		assertEquals(DownloadThread.DTStatus.DT_FAILED, full.getDownloadStatus());
		// an address whose size can't be asked for: a mistyped scheme
		String mistyped = url.replace("http:", "htp:");
		assertThrows(IOException.class, () -> new DownloadTask(null).download(mistyped, new File(game.getCacheDir(), "none.apk").getPath()));
	}

	@Test
	public void failedUpdateDownloadReportsItsError() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An unknown file on the server must end in the error alert, compared here literally.
		UserSystemManager.update(Host.server().fileUrl("missing.apk"));
		AlertDialog error = awaitDialog(null);
		assertEquals("下载新版本出错!", shadowOf(error).getMessage().toString());
	}

	/** Waits for a shown alert dialog other than the given one (a progress dialog is no alert here). */
	private static AlertDialog awaitDialog(AlertDialog other) {
		assertTrue(Host.idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != other && !(d instanceof ProgressDialog) && d.isShowing();
		}, 20000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int count(String text, String part) {
		// Counts occurrences of part in text. Pattern.quote makes brackets and braces in part
		// literal, and limit -1 keeps trailing empty pieces, so a match at the very end is
		// counted: "a,b," split on "," gives 3 pieces, so 2 matches.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/**
	 * A role with all sixteen fields; zoneid 7 is the value that shows as "server 7" in the
	 * submitRoleData lines.
	 */
	private static String role(String id) {
		return "{\"userid\":\"u1\",\"roleid\":\"" + id + "\",\"rolename\":\"Ann\",\"rolelevel\":12,\"serverid\":\"s1\","
				+ "\"zonename\":\"Zone 7\",\"zoneid\":7,\"unitserverid\":\"us1\",\"tokenkey\":\"t\",\"createtime\":\"1700000000\","
				+ "\"balance\":30,\"partyname\":\"p\",\"viplevel\":2,\"sex\":1,\"camp\":0,\"career\":3}";
	}

	/**
	 * A product whose roleinfo is role r9. productid gem60, amount 6 and the order id appear in
	 * the pay line, and the order id is also sent as notifyparams.
	 */
	private static String product(String order) {
		return "{\"roleinfo\":" + role("r9") + ",\"iteminfo\":{\"productid\":\"gem60\",\"productname\":\"60 gems\","
				+ "\"description\":\"60 gems\",\"orderid\":\"" + order + "\",\"amount\":6,\"gold\":60,"
				+ "\"notifyurl\":\"http://127.0.0.1/notify\",\"notifyparams\":\"" + order + "\",\"moneyname\":\"CNY\"}}";
	}
}
