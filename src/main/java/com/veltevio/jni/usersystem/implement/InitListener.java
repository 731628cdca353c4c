/*
 * Singleton init listener that records whether SDK initialisation succeeded, based on the code it
 * receives, and exposes the result through isInit.
 */
package com.veltevio.jni.usersystem.implement;

import android.app.Activity;

import com.veltevio.jni.usersystem.UserSystemConfig;
import com.gzyouai.fengniao.sdk.framework.PoolSDKCallBackListener;

public class InitListener implements UserSystemConfig, PoolSDKCallBackListener
{
    private static InitListener sInstance = null;
    private Activity mActivity;
    /**
     * Starts false and changes only on codes 11 and -11; other codes leave the last value in
     * place.
     */
    private boolean mInit = false;
    
	public static InitListener getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new InitListener();
        }
        return sInstance;
    }

	public void setCurrentActivity(Activity mActivity)
    {
        this.mActivity = mActivity;
    }

	public boolean isInit()
    {
        return mInit;
    }

    @Override
    public void poolSdkCallBack(int code, String result)
    {
		 UserSystem.LogE(" usersystem callback: code:" + code + "msg:" + result) ;
	    switch (code) {
	    // Code -11 clears the flag and code 11 sets it; any other code is only logged.
	    case -11: // init failed
	      mInit = false;
	      break; 
	    case 11: // init succeeded
	      mInit = true;
	      break;
	    default:
	      break;
	    }
    }
}
