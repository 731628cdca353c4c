/*
 * Base class for channel user systems: it stores the activity and a static debug flag, offers
 * shared helpers, and leaves SDK-specific setup, account and payment actions abstract. login only
 * shows a toast when there is no network and returns nothing either way. update hands the address
 * to the update manager. fuckExit notifies the push and app delegates when they are present, then
 * finishes the given activity.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.veltevio.download.UpdateManager;
import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.ResourceUtils;
import com.veltevio.utils.UtilsHelper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	接口类，所有自定义处理的sdk类需要继承该类，并实现相应的接口，公共方法直接调用
 */
public abstract class UserSystemBase implements UserSystemConfig, UserSystemInterface {

	/**
	 * Static, so setDebugMode on any instance turns LogD output on or off for every caller.
	 */
	protected static boolean isDebugMode = false;
	protected Activity mActivity = null;

	@Override
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public void setDebugMode(boolean debug) {
		isDebugMode = debug;
	}

	@Override
	public void login() {
		if (!UtilsHelper.isNetworkAvailable()) {
			// Uses mActivity, so setActivity must be called before login.
			Toast.makeText(mActivity, LanguageHelper.getString(ResourceUtils.getStringId(mActivity.getApplicationContext(), "login_no_network")), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void extraAPI(int flag, String msg){}

	public abstract void initSDK();

	public abstract void logout();

	public abstract void changeAccount();

	public abstract boolean hasUserCenter();

	public abstract void openUserCenter();

	public abstract USPayType[] getSupportPayType();

	public abstract void purchase(ProductInfo productInfo, USPayType payType);

	@Override
	public abstract void switchAccount();

	@Override
	public void update(String address) {
		UpdateManager.getInstance(mActivity).startUpdate(address);
	}

	/**
	 * 打印基本log
	 */
	public static void LogD(String msg) {
		if (isDebugMode) {
			Log.w(LOGD_TAG, msg);
		}
	}

	public static void LogE(String msg) {
		Log.e(LOGE_TAG, msg);
	}

	/**
	 * Starts a result object with the success code 0 under the key "result".
	 */
	public static JSONObject getDefaultPayJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(KEY_PURCHASE_RESULT, USPayResult.SUCCESS);
		return json;
	}

	public static void fuckExit(Activity activity) {
		if (Cocos2dxHelper.getPushDelegate() != null) {
			Cocos2dxHelper.getPushDelegate().switchToBackstage();
		}
		if (Cocos2dxHelper.getAppDelegate() != null) {
			Cocos2dxHelper.getAppDelegate().beforeDestroy();
		}
		activity.finish();
	}
}
