// Stands in for the channel SDK (sign-in and billing), which can't be had: a local account that
// signs in and out in this process, and billing that answers unpaid unless a test says otherwise.
package com.gzyouai.fengniao.sdk.framework;

import android.app.Activity;

import com.startobj.util.string.SOStringUtil;

import java.util.UUID;

/**
 * Keeps process-wide static state. Login fails until init has run, and signing out calls the
 * registered logout listener. Each call prints a "channel-sdk:" line to System.out and calls its
 * listener at once, on the caller's thread.
 */
public class PoolSdkHelper {

	private static final String CHANNEL_ID = "100001";
	/**
	 * Made once per class load, so every login in one JVM gets the same open ID.
	 */
	private static final String OPEN_ID = "local-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);

	private static volatile boolean sInit = false;
	private static volatile boolean sSignedIn = false;
	private static volatile PoolLogoutListener sLogoutListener;
	private static volatile boolean sPaySucceeds = false;
	private static volatile boolean sHasExitDialog = false;

	/** For tests: whether pay answers paid (default false: unpaid). */
	public static void setPaySucceeds(boolean succeeds) {
		sPaySucceeds = succeeds;
	}

	/** For tests: whether the channel offers its own exit dialog (default false). */
	public static void setHasExitDialog(boolean has) {
		sHasExitDialog = has;
	}

	private static void log(String line) {
		System.out.println("channel-sdk: " + line);
	}

	public static void init(Activity activity, PoolSDKCallBackListener listener) {
		sInit = true;
		log("init() -> 11 init success");
		listener.poolSdkCallBack(11, "init success");
	}

	public static void setLogoutCallback(PoolLogoutListener listener) {
		sLogoutListener = listener;
		log("setLogoutCallback()");
	}

	public static void login(String custom, PoolLoginListener listener) {
		if (!sInit) {
			log("login(" + custom + ") -> failed: not initialised");
			listener.onLoginFailed("not initialised");
			return;
		}
		String timestamp = String.valueOf(System.currentTimeMillis());
		String sign = SOStringUtil.Md5(OPEN_ID + timestamp);
		sSignedIn = true;
		log("login(" + custom + ") -> signed in " + OPEN_ID);
		listener.onLoginSuccess(new PoolLoginInfo("local", timestamp, sign, OPEN_ID, custom, ""));
	}

	public static String getGameChannelId() {
		log("getGameChannelId() -> " + CHANNEL_ID);
		return CHANNEL_ID;
	}

	public static String getChannelParameter1() {
		log("getChannelParameter1() -> ");
		return "";
	}

	public static String getChannelParameter2() {
		log("getChannelParameter2() -> ");
		return "";
	}

	public static boolean hasSwitchAccount() {
		log("hasSwitchAccount() -> " + sSignedIn);
		return sSignedIn;
	}

	public static boolean hasLogout() {
		log("hasLogout() -> " + sSignedIn);
		return sSignedIn;
	}

	public static boolean hasChannelCenter() {
		log("hasChannelCenter() -> true");
		return true;
	}

	public static boolean hasExitDialog() {
		log("hasExitDialog() -> " + sHasExitDialog);
		return sHasExitDialog;
	}

	public static void switchAccount(Activity activity) {
		signOut("switchAccount");
	}

	public static void logout(Activity activity) {
		signOut("logout");
	}

	private static void signOut(String call) {
		sSignedIn = false;
		log(call + "() -> signed out");
		if (sLogoutListener != null) {
			sLogoutListener.onLogoutSuccess();
		}
	}

	public static void openChannelCenter() {
		log("openChannelCenter()");
	}

	public static void pay(PoolPayInfo info, PoolPayListener listener) {
		// Unlike PayTask's one-shot result, this flag stays set until a test changes it.
		boolean paid = sPaySucceeds;
		log("pay(product " + info.getProductID() + ", amount " + info.getAmount() + ", custom " + info.getCustom() + ") -> " + (paid ? "paid" : "unpaid"));
		if (paid) {
			listener.onPaySuccess(info.getCustom());
		} else {
			listener.onPayFailed(info.getCustom(), "unpaid");
		}
	}

	public static void submitRoleData(PoolRoleInfo info, PoolRoleListener listener) {
		log("submitRoleData(callType " + info.getCallType() + ", role " + info.getRoleID() + ", server " + info.getServerID() + ") -> ok");
		listener.onRoleDataSuccess(info.getCustom());
	}

	public static void exitGame(PoolExitListener listener) {
		log("exitGame()");
		listener.onExitGame();
	}

	public static void showExitDialog(PoolExitDialogListener listener) {
		log("showExitDialog() -> 1 (exit confirmed)");
		listener.onDialogResult(1, "");
	}
}
