/*
 * Singleton login listener for SDK login results. A normal login sends native code a JSON request
 * built from the login info and channel data. Any other login, and any login failure, is reported
 * as a successful account switch.
 */
package com.veltevio.jni.usersystem.implement;

import android.app.Activity;

import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;
import com.gzyouai.fengniao.sdk.framework.PoolLoginInfo;
import com.gzyouai.fengniao.sdk.framework.PoolLoginListener;
import com.gzyouai.fengniao.sdk.framework.PoolSdkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginListener implements UserSystemConfig, PoolLoginListener
{
    private static LoginListener sInstance = null;

    private Activity mActivity;
    
	public static LoginListener getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new LoginListener();
        }
        return sInstance;
    }

	public void setCurrentActivity(Activity mActivity)
    {
        this.mActivity = mActivity;
    }
	
	/**
	 * Sends the same account-switch success payload as a logout, carrying only us_type.
	 */
	private void toLogout(){
		UserSystem.LogE("usersystem toLogout");
		JSONObject json = new JSONObject();
		try {
			json.put("us_type", "shya");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UserSystemCallback.getInstance().nativeCallback(USAction.kActionSwitchAccount, USStatusCode.kStatusSuccess, json.toString());
		UserSystem.LogE("usersystem toLogout success");
	}

	@Override
	public void onLoginSuccess(PoolLoginInfo poolLoginInfo) 
	{
		String userType = poolLoginInfo.getUserType();
		String timestamp = poolLoginInfo.getTimestamp();
		String serverSign = poolLoginInfo.getServerSign();
		String openId = poolLoginInfo.getOpenID();
		String custom = poolLoginInfo.getCustom();
		String other = poolLoginInfo.getOther();
		UserSystem.LogE(" usersystem 登录成功  userType = " + userType + "; timestamp = " + timestamp + "; openId = " + openId + "; custom = " + custom + "; other = " + other);
		// A null or empty custom value is replaced with a placeholder, so the equals check below
		// never sees null and takes the switch path.
		if(custom == null || custom.isEmpty())
			custom="abc";
		// only a normal login is reported; anything else is treated as an account switch
		if (!custom.equals("NormalLogin")) {
			toLogout();
		} else
			try {
				JSONObject req = new JSONObject();
				req.put("user_type", userType);
				// An empty or missing timestamp is sent as "1", so the time_stamp field always has
				// a value.
				if (timestamp == null || timestamp.isEmpty()){
					timestamp = "1";
				}
				req.put("time_stamp", timestamp);
				req.put("server_sign", serverSign);
				req.put("open_id", openId);
				req.put("other", other);
				String gcid = PoolSdkHelper.getGameChannelId();
				// An empty or missing game channel id likewise falls back to "1".
				if(gcid == null || gcid.isEmpty()){
					gcid = "1";
				}
				req.put("game_channel_id", gcid);
				req.put("game_channel_params1", PoolSdkHelper.getChannelParameter1());
				req.put("game_channel_params2", PoolSdkHelper.getChannelParameter2());
				req.put("us_type", "shya");
				UserSystem.LogE("on login success");
				// Login success carries the full request JSON; if a put throws, the exception is
				// printed and no callback is sent.
				UserSystemCallback.getInstance().nativeCallback(USAction.kActionLogin, USStatusCode.kStatusSuccess, req.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onLoginFailed(String errorMsg) 
	{
		UserSystem.LogE(" usersystem 登录失败  = " + errorMsg);
		JSONObject json = new JSONObject();
		try {
			json.put("us_type", "shya");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A failed login is reported as a successful account switch, not as a login failure, so
		// native code receives no error message.
		UserSystemCallback.getInstance().nativeCallback(USAction.kActionSwitchAccount, USStatusCode.kStatusSuccess, json.toString());
		UserSystem.LogE(" usersystem on SwitchAccount success");
	}

}
