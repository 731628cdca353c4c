/*
 * Lists the four setup hooks that BaseActivity.onCreate calls in this order.
 */
package com.valtavo.msdk.ui;

import android.os.Bundle;

interface ActivityStages {
	
	public abstract void beforeInit();
	
	public abstract void initData(Bundle savedInstanceState);
	
	public abstract void initView();
	
	public abstract void afterInit();
	
}
