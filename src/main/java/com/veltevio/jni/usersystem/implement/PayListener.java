/*
 * Singleton pay listener that forwards SDK payment results to native code as purchase callbacks.
 * Success and failure are told apart only by the status code, and the payload is empty in both
 * cases.
 */
package com.veltevio.jni.usersystem.implement;

import android.app.Activity;

import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;
import com.gzyouai.fengniao.sdk.framework.PoolPayListener;

public class PayListener implements UserSystemConfig, PoolPayListener
{
    private static PayListener sInstance = null;
    
	public static PayListener getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new PayListener();
        }
        return sInstance;
    }

	public void setCurrentActivity(Activity mActivity)
    {
        this.mActivity = mActivity;
    }
    
    private Activity mActivity;  

    @Override
    public void onPaySuccess(String custom)
    {
        UserSystem.LogE(" usersystem 支付成功  = " + custom);
        // The payload is empty, so custom is written only to the log.
        UserSystemCallback.getInstance().nativeCallback(USAction.kActionPurchase, USStatusCode.kStatusSuccess, "");
    }

    @Override
    public void onPayFailed(String custom, String errorMsg)
    {
        UserSystem.LogE(" usersystem 支付失败  = " + custom + "; errorMsg = " + errorMsg);
        // Neither custom nor errorMsg reaches native code; both appear only in the log.
        UserSystemCallback.getInstance().nativeCallback(USAction.kActionPurchase, USStatusCode.kStatusFail, "");
    }
}
