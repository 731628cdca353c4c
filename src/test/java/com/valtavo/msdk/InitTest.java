/*
 * Checks XiPuSDK.init as a host game calls it under Robolectric. One case starts normally, saves
 * the server's config and activates the device; one has an update offered that blocks with a
 * dialog; one has a stopped server that offers a retry. Two more cases check that an older
 * activation flag and accounts saved in an older format are still accepted. Host.sdk and
 * Host.sdkHost supply the callback and an initialised host, and tests that change the server's
 * upgrade offer or running state undo it in finally. awaitDialog polls until the latest dialog
 * shows a given message, and it is package-visible.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.image.SdkManager;

import com.alibaba.fastjson.JSON;
import com.startobj.util.device.SODeviceUtils;
import com.startobj.util.file.SOFileUtil;
import com.valtavo.msdk.entity.UserEntity;
import com.veltevio.R;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import testutil.Host;

import static org.robolectric.Shadows.shadowOf;

/** XiPuSDK.init as a host game calls it: no update, update offered, server down; and the rules init rests on. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

	@After
	public void finishX5() {
		Host.finishX5();
	}

	@Test
	public void initWithoutUpdateSavesConfigAndActivates() {
		PlatformServer server = Host.server();
		Host.Callback callback = Host.sdk();
		// The host Activity against which the saved config and activation are read.
		Activity host = Host.sdkHost();
		assertEquals(callback, XiPuSDK.getInstance().getCallback());
		assertEquals(PlatformServer.APP_ID, SdkManager.getAppId());
		// Each saved URL is the server's base URL plus a page name.
		assertEquals(server.baseUrl() + "pay", SdkManager.getPayUrl(host));
		assertEquals(server.baseUrl() + "help", SdkManager.getHelpUrl(host));
		assertEquals(server.baseUrl() + "suggest", SdkManager.getNewGameUrl(host));
		assertEquals(server.baseUrl() + "agreement", SdkManager.getAgreementUrl(host));
		assertEquals(2, SdkManager.getNotices(host).size());
		assertTrue(SdkManager.isUseRandName(host));
		// the request worker sends the activation and marks the device with the channel the server gave
		assertTrue(Host.idleUntil(() -> SdkManager.checkActivated(host) && "100001".equals(SdkManager.getChannelFromPrefs(host)), 10000));
		// The server records activations by Android ID, so this device's ID must be among them.
		assertTrue(server.activated(SODeviceUtils.acquireDeviceInfo(host).getAndroidID()));
	}

	@Test
	public void updateOfferedShowsBlockingDialogWhoseButtonOpensTheDownload() {
		PlatformServer server = Host.server();
		Host.Callback callback = Host.sdk();
		String url = server.fileUrl("update.apk");
		// nanoTime makes the message unique, so awaitDialog cannot match a dialog left by another
		// test.
		String update = "请更新" + System.nanoTime();
		server.setUpgrade("新版本", update, url);
		try {
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();
			XiPuSDK.getInstance().init(game, callback, XiPuSDK.SENSOR_LANDSCAPE);
			Dialog dialog = awaitDialog(update);
			// The update dialog cannot be dismissed; its cancel-id button starts a VIEW intent for
			// the download URL while the dialog stays up.
			assertFalse(shadowOf(dialog).isCancelable());
			dialog.findViewById(R.id.xp_btn_dialog_cancel).performClick();
			Intent view = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
			assertTrue(dialog.isShowing());
		} finally {
			server.setUpgrade(null, null, null);
		}
	}

	@Test
	public void serverDownShowsRetryDialogWhoseButtonChecksAgain() {
		PlatformServer server = Host.server();
		Host.Callback callback = Host.sdk();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog retry;
		// Stopping the server before init makes the upgrade check fail.
		server.stop();
		try {
			XiPuSDK.getInstance().init(game, callback, XiPuSDK.SENSOR_LANDSCAPE);
			retry = awaitDialog(game.getString(R.string.xp_checkupgrade_failed));
		} finally {
			// Restarted before the retry so the second check can reach the server.
			PlatformServer.start();
		}
		assertFalse(shadowOf(retry).isCancelable());
		// an update offered now ends the second check at its dialog, before init would start a second worker
		String update = "重试后" + System.nanoTime();
		server.setUpgrade("新版本", update, server.fileUrl("update.apk"));
		try {
			// Retry runs the check again; with an update now offered it ends at the update dialog
			// and closes the retry dialog.
			retry.findViewById(R.id.xp_btn_dialog_cancel).performClick();
			awaitDialog(update);
			assertFalse(retry.isShowing());
		} finally {
			server.setUpgrade(null, null, null);
		}
	}

	@Test
	public void activationUnderTheOldKeyCountsAsActivated() {
		Context context = RuntimeEnvironment.getApplication();
		// A fresh device starts unactivated; the boolean kw_activate under kwd_info alone is
		// enough to count as activated.
		assertFalse(SdkManager.checkActivated(context));
		context.getSharedPreferences("kwd_info", Context.MODE_PRIVATE).edit().putBoolean("kw_activate", true).commit();
		assertTrue(SdkManager.checkActivated(context));
	}

	@Test
	public void accountsSavedInTheOldUnversionedFormatAreLoaded() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<UserEntity> saved = SdkManager.getUserList();
		UserEntity user = new UserEntity();
		user.setUsername("old" + System.nanoTime());
		user.setOpenid("42");
		// The list is written as log_msg: followed by the encrypted JSON, with no version marker,
		// under sysgem/qq_acc.info.
		SOFileUtil.writeFileSdcardFile(SOFileUtil.obtainFilePath(context, "sysgem", "qq_acc.info"),
				"log_msg:" + SOFileUtil.encrypt(JSON.toJSONString(List.of(user))), false);
		try {
			SdkManager.loadAccounts(context);
			assertEquals(user.getUsername(), SdkManager.getUserList().get(0).getUsername());
			// Loading also leaves qq_acc.info in the app's files directory.
			assertTrue(new File(context.getFilesDir(), "qq_acc.info").isFile());
		} finally {
			SdkManager.setUserList(context, saved);
		}
	}

	/** Waits for the latest dialog to show the given message. */
	static Dialog awaitDialog(String message) {
		// Polls for up to ten seconds; no dialog, or one without the content view, counts as not
		// yet shown.
		assertTrue("no dialog saying " + message, Host.idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView content = d == null ? null : (TextView) d.findViewById(R.id.xp_tv_dialog_content);
			return content != null && d.isShowing() && message.equals(content.getText().toString());
		}, 10000));
		return ShadowDialog.getLatestDialog();
	}
}
