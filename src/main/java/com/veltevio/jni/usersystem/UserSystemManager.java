/*
 * Routes user-system requests onto the thread of this Handler. Each public static entry point
 * packs its arguments into a Bundle and posts a Message whose what field is the ordinal of a
 * USAction. handleMessage turns that ordinal back into the action and forwards it to the
 * UserSystemBase built in load. load must run first, because it creates mUserSystem and hands it
 * the activity. Purchase data travels through static fields rather than the Bundle: purchase
 * stores the product and pay type, and the purchase case reads them when the message is handled.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltevio.utils.UtilsHelper;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import org.json.JSONException;

public class UserSystemManager extends Handler implements UserSystemConfig
{
	/**
	 * Created lazily on the first sharedInstance call; the no-argument Handler constructor binds
	 * it to the Looper of whichever thread makes that first call.
	 */
	private static UserSystemManager sManager = null;

	protected static String mChannelID = "";					// channelID

	protected static Activity mActivity = null;					// activity

	protected static ProductInfo mProductInfo = null;			// product info

	protected static UserSystemBase mUserSystem = null;			// user system

	/**
	 * Holds kPayTypeDefault until purchase overwrites it with the caller's pay type.
	 */
	protected static USPayType mUSPayType = USPayType.kPayTypeDefault;

	public static UserSystemManager sharedInstance()
	{
		if (sManager == null)
		{
			sManager = new UserSystemManager();
		}
		return sManager;
	}

	public UserSystemBase getUserSystem()
	{
		return mUserSystem;
	}

	/**
	 * 加载用户系统SDK
     */
	public void load (Activity activity) throws Exception
	{
		mActivity = activity;

		mChannelID = UtilsHelper.getChannelID();

		boolean isDebugMode = false;

		// The factory picks the concrete user system, and setActivity has to come before initSDK
		// so the SDK has an activity to work with.
		mUserSystem = UserSystemFactory.create();

		mUserSystem.setActivity(mActivity);				// must set
		mUserSystem.setDebugMode(isDebugMode);
		mUserSystem.initSDK();

		// The voice engine is started after the SDK, using both the application context and the
		// activity.
		GCloudVoiceEngine.getInstance().init(activity.getApplicationContext(), activity);
	}

	protected static void invokeMainThreadMethod(USAction interfaceID, Bundle params)
	{
		Message msg = sharedInstance().obtainMessage();

		// The ordinal is sent instead of the enum, so handleMessage can recover the action only by
		// indexing USAction.values() with it.
		msg.what = interfaceID.ordinal();
		msg.obj = params;

		sharedInstance().sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg)
	{
		USAction methodID = USAction.values()[msg.what];
		// This is null for actions posted without parameters; only the update and extra-API cases
		// read it, while purchase posts an empty Bundle.
		Bundle content = (Bundle)msg.obj;

		try
		{
			switch (methodID)
			{
				case kActionLogin:
					mUserSystem.login();
				break;

				case kActionLogout:
					mUserSystem.logout();
				break;

				case kActionOpenUserCenter:
					mUserSystem.openUserCenter();
				break;

				case kActionUpdate:
				{
					String address = content.getString(KEY_UPDATE_ADDRESS);
					mUserSystem.update(address);
				}
				break;

				case kActionPurchase:
					// Reads the static product and pay type at handling time, so a second purchase
					// call made before this message runs replaces the first call's values.
					mUserSystem.purchase(mProductInfo, mUSPayType);
				break;

				case kActionExtraApi:
				{
					int flag = content.getInt(KEY_EXTRAL_FLAG);
					String mes = content.getString(KEY_EXTRAL_MSG);
					mUserSystem.extraAPI(flag, mes);
				}
				break;

				case kActionSwitchAccount:
					mUserSystem.switchAccount();
				break;

				case kActionChangeAccount:
					mUserSystem.changeAccount();
				break;

				default:
				{
					Log.e(LOGE_TAG, "unsupported method: " + methodID.name());
				}
			}
		}
		catch (Exception e)
		{
			// Any exception from the user system is printed and dropped here, and no failure
			// callback reaches native code.
			e.printStackTrace();
		}
	}

	/**
	 * 用户登录界面
     */
	public static void login()
	{
		invokeMainThreadMethod(USAction.kActionLogin, null);
	}

	/**
	 * 用户注销
     */
	public static void logout()
	{
		invokeMainThreadMethod(USAction.kActionLogout, null);
	}

	/**
	 * 是否有用户中心
	 */
	public static boolean hasUserCenter()
	{
		// Returns false before load has created the user system.
		return ((mUserSystem != null) && mUserSystem.hasUserCenter());
	}

	/**
	 * 打开用户中心界面
     */
	public static void openUserCenter()
	{
		invokeMainThreadMethod(USAction.kActionOpenUserCenter, null);
	}

	public static void update(String updateAddress)
	{
		Bundle bundle = new Bundle();
		bundle.putString(KEY_UPDATE_ADDRESS, updateAddress);
		invokeMainThreadMethod(USAction.kActionUpdate, bundle);
	}

	/**
	 * 获得支持的支付方式
	 * @return 返回支持的支付方式
     */
	public static int[] getSupportPayType()
	{
		USPayType[] types = mUserSystem.getSupportPayType();
		// Always returns kPayTypeMaxCount.ordinal() slots: the supported types' ordinals first,
		// then -1 padding. For example, with a max ordinal of 4 and two supported types the result
		// is [t0, t1, -1, -1], and a null list gives all -1.
		int[] intTypes = new int[USPayType.kPayTypeMaxCount.ordinal()];
		for (int i=0; i<USPayType.kPayTypeMaxCount.ordinal(); i++)
		{
			if (types == null || i >= types.length) {
				intTypes[i] = -1;
			} else {
				intTypes[i] = types[i].ordinal();
			}
		}
		return intTypes;
	}
	

	/**
	 * 商品购买，注意参数
	 * @param productJson 商品信息 json串
	 * @param payType 支付方式, USPayType
     */
	public static void purchase(String productJson, int payType)
	{
		try {
			mProductInfo = ProductInfo.parse(productJson);
			// payType indexes USPayType.values() directly, and only JSONException is caught below.
			mUSPayType = USPayType.values()[payType];

			invokeMainThreadMethod(USAction.kActionPurchase, new Bundle());
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed product is reported straight back as a failed purchase, and nothing is
			// posted to the handler.
			UserSystemCallback.getInstance().nativeCallback(USAction.kActionPurchase, USStatusCode.kStatusFail, "{\"error\":\"Product JSON Error!\"}");
		}
	}
	
	/**
	 * 扩展接口
	 * @param flag ，扩展命令字
	 * @param mes ，json串
     */
	public static void extraAPI(int flag, String mes)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_EXTRAL_FLAG, flag);
		bundle.putString(KEY_EXTRAL_MSG, mes);
		invokeMainThreadMethod(USAction.kActionExtraApi, bundle);
	}

	/**
	 * 切换账号
	 */
	public static void switchAccount() {
		invokeMainThreadMethod(USAction.kActionSwitchAccount, null);
	}

	/**
	 * 更换账号
	 */
	public static void changeAccount() {
		invokeMainThreadMethod(USAction.kActionChangeAccount, null);
	}
}
