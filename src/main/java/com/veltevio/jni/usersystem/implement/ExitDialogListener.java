/*
 * Singleton exit-dialog listener that ends the game through UserSystemBase.fuckExit when the
 * dialog result confirms the exit, using the activity set beforehand.
 */
package com.veltevio.jni.usersystem.implement;

import android.app.Activity;

import com.veltevio.jni.usersystem.UserSystemBase;
import com.veltevio.jni.usersystem.UserSystemConfig;
import com.gzyouai.fengniao.sdk.framework.PoolExitDialogListener;

public class ExitDialogListener implements UserSystemConfig, PoolExitDialogListener
{
    private static ExitDialogListener sInstance = null;
    private Activity mActivity;

    public static ExitDialogListener getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ExitDialogListener();
        }
        return sInstance;
    }

	public void setCurrentActivity(Activity mActivity)
    {
        this.mActivity = mActivity;
    }

    @Override
    public void onDialogResult(int result, String custom)
    {
    	UserSystem.LogE("usersystem onDialogResult");
		switch (result) {
		// Only result 1 exits; every other result does nothing. setCurrentActivity must have been
		// called first, or a null activity is passed.
		case 1: // exit confirmed
			UserSystemBase.fuckExit(mActivity);
			break;
		default:
			break;
		}
    }
}
