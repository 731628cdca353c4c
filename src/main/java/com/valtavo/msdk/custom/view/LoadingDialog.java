/*
 * Shows a centred, non-interactive progress dialog whose theme and content layout are looked up by
 * resource name through SOCommonUtil when it is constructed.
 */
package com.valtavo.msdk.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.startobj.util.common.SOCommonUtil;

public class LoadingDialog extends Dialog{
	
	public LoadingDialog(Context context) {
		// Only this constructor is public, so every instance uses the same dialog style.
		this(context, SOCommonUtil.getRes4Sty(context, "XpProgressDialog"));
	}
	
	private LoadingDialog(Context context, int defStyle) {
		super(context, defStyle);
	
	    this.setContentView(SOCommonUtil.getRes4Lay(context, "xp_loadingprogress"));
	    
	    WindowManager.LayoutParams params=getWindow().getAttributes();
	    
	    // Centres the window. The layout is set before this in the constructor, so showing the
	    // dialog needs no further setup.
	    params.gravity=Gravity.CENTER;
	}
}
