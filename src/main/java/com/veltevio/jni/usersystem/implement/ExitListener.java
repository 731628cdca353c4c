/*
 * Singleton exit listener that passes the activity set through setCurrentActivity to
 * UserSystemBase.fuckExit as soon as the SDK reports a game exit.
 */
package com.veltevio.jni.usersystem.implement;

import android.app.Activity;

import com.veltevio.jni.usersystem.UserSystemBase;
import com.veltevio.jni.usersystem.UserSystemConfig;
import com.gzyouai.fengniao.sdk.framework.PoolExitListener;

public class ExitListener implements UserSystemConfig, PoolExitListener
{
    private static ExitListener sInstance = null;
	private Activity mActivity;

    public static ExitListener getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ExitListener();
        }
        return sInstance;
    }

	public void setCurrentActivity(Activity mActivity)
    {
        this.mActivity = mActivity;
    }
    
    @Override 
    public void onExitGame() 
    {
		UserSystem.LogE("usersystem onExitGame");
		// mActivity stays null unless setCurrentActivity ran before this callback.
		UserSystemBase.fuckExit(mActivity);
    }
}
