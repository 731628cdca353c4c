/*
 * Singleton role-data listener whose only behaviour is to log successful role-data submissions;
 * nothing is forwarded to native code.
 */
package com.veltevio.jni.usersystem.implement;

import android.app.Activity;

import com.veltevio.jni.usersystem.UserSystemConfig;
import com.gzyouai.fengniao.sdk.framework.PoolRoleListener;

public class RoleDataListener implements UserSystemConfig, PoolRoleListener
{
    private static RoleDataListener sInstance = null;
    
	public static RoleDataListener getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new RoleDataListener();
        }
        return sInstance;
    }

	public void setCurrentActivity(Activity mActivity)
    {
        this.mActivity = mActivity;
    }

    private Activity mActivity;
    
    @Override
    public void onRoleDataSuccess(String custom)
    {
        // Only logs the custom value returned by the SDK.
        UserSystem.LogE(" usersystem 提交角色数据成功  = " + custom);
    }
}
