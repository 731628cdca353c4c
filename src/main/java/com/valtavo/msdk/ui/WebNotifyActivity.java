/*
 * Shows a web page in a WebView whose size comes from intent extras, optionally with a close
 * button. initData copies the string extras into fields. initView then adds device parameters, the
 * app ID and the access token to the url, configures the WebView and loads the page. The
 * WebViewClient handles every navigation itself: it blocks file URLs outside the app assets,
 * reloads the page on a refresh scheme and hands .apk links to the system. On a load error it
 * shows a bundled error page and keeps the failing url so that a refresh retries it. Back does
 * nothing while the page is not closable.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.image.SdkManager;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SORequestParams;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valtavo.msdk.config.XiPuConfigInfo;

import java.util.HashMap;

@SuppressLint("NewApi")
public class WebNotifyActivity extends BaseActivity {

	private ImageButton closeButton;
	private WebView webView;
	private String title;
	private String url;
	private String width;
	private String height;
	private String canClose;
	private boolean closable;

	@Override
	public void beforeInit() {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		this.title = bundle.getString("title");
		this.url = bundle.getString("url");
		this.width = bundle.getString("width");
		this.height = bundle.getString("height");
		this.canClose = bundle.getString("can_close");

	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_notify_web"));
		this.closeButton = (ImageButton) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_ib_close"));
		this.webView = (WebView) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_wv_content"));
		
		// Width and height must be numeric dp strings; a missing or non-numeric value makes
		// Integer.parseInt throw. For example, "300" becomes 300 dp converted to pixels.
		int widthPx = SODensityUtil.dip2px(this, Integer.parseInt(width));
		int heightPx = SODensityUtil.dip2px(this, Integer.parseInt(height));
		ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
		layoutParams.width = widthPx;
		layoutParams.height = heightPx;
		
		// Examples: a can_close that is absent, empty or "1" shows the close button and allows
		// Back; "0" hides the button and ignores Back.
		closable = TextUtils.isEmpty(canClose) || "1".equals(canClose);
		if (closable) {
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					finish();
				}
			});
		}
		
		HashMap<String, String> initParams = SdkManager.buildDeviceParams(this);
		initParams.put("app_id", SdkManager.getAppId());
		initParams.put("accesstoken", SdkManager.getAccessToken());
		SORequestParams requestParams = new SORequestParams(this.url, initParams);
		// Rebuilds the url as the base url, then "?", then the encoded parameters; this full url
		// is what a refresh reloads.
		this.url = requestParams.getUrl()+"?"+requestParams.getParamsStr();
		
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(false);
		webView.getSettings().setBuiltInZoomControls(false);
		String userAgent = webView.getSettings().getUserAgentString();
		userAgent += "; KuaiGames-" + XiPuConfigInfo.SDK_VERSION;
		webView.getSettings().setUserAgentString(userAgent);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String path = uri.getPath();
				// A file URL is dropped unless it points into android_asset, where the error page
				// lives.
				if("file".equalsIgnoreCase(uri.getScheme()) && !url.startsWith("file:///android_asset/")){
					return true;
				}
				// this.url holds either the url built in initView or the last failing url stored
				// by onReceivedError.
				if(url.equals(XiPuConfigInfo.AGREEMENT_SCHEME + "://" + XiPuConfigInfo.AGREEMENT_REFRESH_WINDOW)){
					/*获取上一次请求的参数url*/
					view.loadUrl(WebNotifyActivity.this.url);
				}else if(path != null && path.endsWith(".apk")){
					// The .apk link goes to whatever app handles ACTION_VIEW, so the WebView does
					// not load it.
					Intent intent = new Intent();  
				    intent.setAction(Intent.ACTION_VIEW);  
				    intent.setData(Uri.parse(url));  
				    startActivity(intent);
				}else {
					view.loadUrl(url);
				}
				// Returning true in every case means the WebView never navigates on its own; each
				// page load goes through an explicit loadUrl call above.
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Keeps the failing url so that the refresh scheme from the error page retries
				// that address.
				WebNotifyActivity.this.url =failingUrl;
				view.loadUrl("file:///android_asset/xp_error.html");
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);
	}

	@Override
	public void afterInit() {
	}

	@Override
	public void onClick(View paramView) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// When the page is not closable, Back is swallowed and the activity stays open.
		if (closable) {
			super.onBackPressed();
		}
	}
	
}
