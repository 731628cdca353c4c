/*
 * Shows the welcome layout and finishes itself after a three-second delay posted through a Handler
 * created on the main thread.
 */
package com.valtavo.msdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.startobj.util.common.SOCommonUtil;

public class WelcomeActivity extends BaseActivity {

	@Override
	public void beforeInit() {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_welcome"));
		//欢迎界面3秒后退出
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 3*1000);
	}

	@Override
	public void afterInit() {
		
	}

	@Override
	public void onClick(View paramView) {
		
	}

}
