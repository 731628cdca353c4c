/*
 * Base for the SDK screens. onCreate fetches the SDK callback and fixes the screen orientation,
 * then runs the four ActivityStages hooks in a fixed order. getResources resets the configuration
 * to defaults each time it is called, so user settings such as font scale do not change the SDK
 * layouts. findViewByResName looks up a view ID by its resource name at runtime.
 */
package com.valtavo.msdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import app.image.SdkManager;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuSDKCallback;

abstract class BaseActivity extends Activity implements View.OnClickListener,ActivityStages{
	private String tag = BaseActivity.class.getSimpleName();
	private XiPuSDKCallback callback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callback = XiPuSDK.getInstance().getCallback();
		
		//设置横屏
		int orientation = SdkManager.getMode();
		// SdkManager.getMode is used only when it returns sensor portrait; any other value, plain
		// portrait included, falls back to sensor landscape.
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
			this.setRequestedOrientation(orientation);
		}else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// Order matters: initData stores intent extras in fields that initView reads, for example
		// the width and height that WebNotifyActivity parses.
		beforeInit();
		initData(savedInstanceState);
		initView();
		afterInit();
	}
	
	@Override
    public Resources getResources() {
           Resources resources = super.getResources();
           Configuration configuration = new Configuration();
           configuration.setToDefaults();
           // This updates the Resources object returned by super in place, and does so on every
           // call.
           resources.updateConfiguration(configuration,
                          resources.getDisplayMetrics());
           return resources;
    }
	
	/**
	 * Null until onCreate has run.
	 */
	public XiPuSDKCallback getCallback(){
		return callback;
	}
	
	/**通过资源名称获取控件*/
	protected View findViewByResName(String resName){
		return findViewById(SOCommonUtil.getRes4Id(this, resName));
	}
	
}
