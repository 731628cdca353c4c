/*
 * Singleton logout listener. When the SDK reports a successful logout, it clears the need-logout
 * flag. It then reports the event to native code as a successful account switch, with a JSON
 * payload that carries us_type.
 */
package com.veltevio.jni.usersystem.implement;

import android.app.Activity;

import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;
import com.gzyouai.fengniao.sdk.framework.PoolLogoutListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountListener implements UserSystemConfig, PoolLogoutListener
{
    private static AccountListener sInstance = null;
    private Activity mActivity;
    /**
     * Starts true; onLogoutSuccess sets it to false, and setNeedLogout lets other code set it
     * again.
     */
    private Boolean mNeedLogout = true;
	
	public static AccountListener getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new AccountListener();
        }
        return sInstance;
    }

	public void setCurrentActivity(Activity mActivity)
    {
        this.mActivity = mActivity;
    }

	public Boolean getNeedLogout() {
		return mNeedLogout;
	}

	public void setNeedLogout(Boolean needLogout) {
		mNeedLogout = needLogout;
	}

	@Override
	public void onLogoutSuccess()
	{
		UserSystem.LogE("usersystem onAccountLogout");
		mNeedLogout = false;
		JSONObject json = new JSONObject();
		try {
			json.put("us_type", "shya");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent under kActionSwitchAccount, not logout, so native code treats an SDK logout as an
		// account switch.
		UserSystemCallback.getInstance().nativeCallback(USAction.kActionSwitchAccount, USStatusCode.kStatusSuccess, json.toString());
		UserSystem.LogE("usersystem SwitchAccount success");
	}
}
