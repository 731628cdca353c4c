/*
 * Hosts a payment web page in a com.tencent.smtt WebView and turns the page's navigations into SDK
 * callbacks and native payment launches. Extras from the starting intent supply role, server and
 * amount data, which initView signs with an MD5 over the access token, amount, app id, timestamp
 * and app secret, then appends to the page URL as a query. The WebView client catches URLs with
 * the agreement scheme and does one of three things: it reports a result through getCallback() and
 * finishes, it reloads, or it posts the page's parameters to one of three handlers that start
 * Alipay, WeChat or UnionPay payment. Results that arrive later, from the Alipay worker thread or
 * from onActivityResult, map status codes onto the same paySuccess, payConfirm, payFailure and
 * payCancel callbacks. A cancel reported by a payment app keeps the page open.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.string.SOStringUtil;
import com.startobj.util.toast.SOToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.unionpay.UPPayAssistEx;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.view.ConfirmDialog;
import com.valtavo.msdk.entity.PayResult;

import app.image.SdkManager;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BrowserActivity extends BaseActivity {

	private static final String TAG = BrowserActivity.class.getName();

	/**
	 * Starts as the pay page address from the extras or SdkManager and becomes the full signed URL
	 * in initView. A load error overwrites it with the current page, so the refresh host reloads
	 * that page.
	 */
	private String url;
	private String serverId, serverName;
	private String roleId, roleName, roleLevel;
	private String vipLevel, remainder;
	private String amount, cpCallback;

	private WebView webView;
	private int webViewId;

	/**
	 * The WebView client posts Alipay, WeChat and UnionPay work to these handlers.
	 * payResultHandler receives the Alipay result from the worker thread.
	 */
	private Handler payResultHandler, alipayHandler, wxPayHandler, unionPayHandler;
	/**
	 * Pending upload callback from openFileChooser, answered and cleared in onActivityResult under
	 * request code 0.
	 */
	private ValueCallback<Uri> filePathCallback;

	/**
	 * new Handler() binds to the calling thread's Looper, so the handlers must be built here on a
	 * thread that has one, before any page can post to them.
	 */
	@Override
	public void beforeInit() {
		createPayHandlers();
		createWxPayHandler();
		createUnionPayHandler();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// getExtras() must be non-null; any missing key leaves its field null.
		Bundle data = getIntent().getExtras();
		serverId = data.getString("server_id");
		serverName = data.getString("server_name");
		roleId = data.getString("role_id");
		roleName = data.getString("role_name");
		roleLevel = data.getString("role_level");
		vipLevel = data.getString("vip_level");
		remainder = data.getString("remainder");
		amount = data.getString("amount");
		cpCallback = data.getString("cp_callback");

		// An empty or absent url extra falls back to SdkManager.getPayUrl.
		if (TextUtils.isEmpty(data.getString("url"))) {
			url = SdkManager.getPayUrl(this);
		} else {
			url = data.getString("url");
		}
	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_browser"));

		webViewId = SOCommonUtil.getRes4Id(this, "xp_wv_browser");
		webView = (WebView) findViewById(webViewId);

		// Seconds since the epoch, cast to int and made a string. The same value goes into both
		// the query and the signed text.
		String timestamp = (int) (System.currentTimeMillis() / 1000) + "";
		HashMap<String, String> paramsMap = SdkManager.buildDeviceParams(this);
		paramsMap.put("app_id", SdkManager.getAppId());
		paramsMap.put("accesstoken", SdkManager.getAccessToken());
		// Concatenating with "" turns a null extra into the text "null" instead of leaving the key
		// out.
		paramsMap.put("amount", amount + "");
		paramsMap.put("callback", cpCallback);
		paramsMap.put("server_id", serverId + "");
		paramsMap.put("server_name", serverName);
		paramsMap.put("role_id", roleId + "");
		paramsMap.put("role_name", roleName);
		paramsMap.put("role_level", roleLevel + "");
		paramsMap.put("vip_level", vipLevel + "");
		paramsMap.put("remainder", remainder + "");
		paramsMap.put("timestamp", timestamp);
		// The signed text lists four fields in a fixed order, e.g.
		// accesstoken=T&amount=6&app_id=A&timestamp=1700000000. Then "|||appsecret=" and the
		// secret are added and the whole string is hashed. The remaining parameters are sent but
		// not signed.
		String basic = "accesstoken=" + SdkManager.getAccessToken() + "&amount=" + amount + "&app_id=" + SdkManager.getAppId() + "&timestamp=" + timestamp;
		paramsMap.put("sign", SOStringUtil.Md5(basic + "|||appsecret=" + SdkManager.getAppSecret()));

		SORequestParams params = new SORequestParams(url, paramsMap);
		url = url + (url.contains("?") ? "&" : "?") + params.getParamsStr();

		// No cache mode, so each load goes to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		String ua = webView.getSettings().getUserAgentString();
		ua = ua + "; KuaiGames-" + XiPuConfigInfo.SDK_VERSION;
		webView.getSettings().setUserAgentString(ua);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Universal access from file URLs is turned off only where the setting exists, API 16 and
		// up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView does not load the URL itself. Only plain http
				// or https pages that are not .apk links fall through to the default handling.
				boolean flag = true;
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				String path = uri.getPath();
				String host = uri.getHost();
				String params = uri.getQuery();

				if (scheme.equals("http") || scheme.equals("https")) {
					// APK links go to an external ACTION_VIEW handler, and the current page stays
					// loaded.
					if (path.endsWith(".apk")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} else {
						flag = super.shouldOverrideUrlLoading(view, url);
					}

				} else if (scheme.equals(XiPuConfigInfo.AGREEMENT_SCHEME)) {
					// For the agreement scheme the host names the action. Every result host
					// reports through getCallback() and closes the activity.
					if (host.equals(XiPuConfigInfo.AGREEMENT_CLOSE_WINDOW)) {
						finish();
					} else if (host.equals(XiPuConfigInfo.AGREEMENT_SWITCH_ACCOUNT)) {
						// Tells the game about the account switch before clearing the current user
						// and closing.
						getCallback().changeAccount();
						SdkManager.setCurrentUser(null);
						finish();
					} else if (host.equals(XiPuConfigInfo.AGREEMENT_REFRESH_WINDOW)) {
						// BrowserActivity.this.url is needed because the parameter named url
						// shadows the field. It reloads the signed URL, or the page recorded by
						// onReceivedError, not the URL just intercepted.
						view.loadUrl(BrowserActivity.this.url);
					} else if (host.equals(XiPuConfigInfo.AGREEMENT_PAY_SUCCESS)) {
						getCallback().paySuccess();
						finish();
					} else if (host.equals(XiPuConfigInfo.AGREEMENT_PAY_FAILED)) {
						getCallback().payFailure();
						finish();
					} else if (host.equals(XiPuConfigInfo.AGREEMENT_PAY_CONFIRM)) {
						getCallback().payConfirm();
						finish();
					} else if (host.equals(XiPuConfigInfo.AGREEMENT_PAY_CANCEL)) {
						getCallback().payCancel();
						finish();
					} else if (host.equals(XiPuConfigInfo.AGREEMENT_PAY_WAY_ALIPAY)) {
						Message msg = alipayHandler.obtainMessage();
						// The query part is Base64 text; its decoded form is the order string
						// handed to PayTask on a worker thread.
						msg.obj = new String(Base64.decode(params, Base64.DEFAULT));
						alipayHandler.sendMessage(msg);
					} else if (host.equals(XiPuConfigInfo.AGREEMENT_PAY_WAY_WECHAT)) {
						boolean isPaySupported = false;
						// A WeChat API instance is created and registered on each such request,
						// using the WeChat app id from SdkManager.
						IWXAPI msgApi = WXAPIFactory.createWXAPI(BrowserActivity.this, SdkManager.getWxAppId());
						msgApi.registerApp(SdkManager.getWxAppId());
						int wxSdkVersion = msgApi.getWXAppSupportAPI();
						// lowest WeChat API level that supports payment
						if (wxSdkVersion >= 570425345) {
							isPaySupported = true;
						}
						// When the installed WeChat is too old or missing, the code shows only a
						// toast and the page stays.
						if (isPaySupported) {
							Message msg = wxPayHandler.obtainMessage();
							msg.obj = new String(Base64.decode(params, Base64.DEFAULT));
							wxPayHandler.sendMessage(msg);
						} else {
							SOToastUtil.toastShow(BrowserActivity.this, SOCommonUtil.S(BrowserActivity.this, "xp_ask_wechat_install"));
						}
					} else if (host.equals(XiPuConfigInfo.AGREEMENT_PAY_WAY_UNPAY_HAS_PLUGIN)) {
						// The plugin dialog does not block, so the pay request below is posted
						// right away either way. Unlike the other ways, the query is passed as is,
						// without Base64 decoding.
						checkUnionPayPlugin(1);
						Message msg = unionPayHandler.obtainMessage();
						msg.obj = params;
						unionPayHandler.sendMessage(msg);
					} else if (host.equals(XiPuConfigInfo.AGREEMENT_PAY_WAY_UNPAY_NO_PLUGIN)) {
						// payType 2 makes checkUnionPayPlugin do nothing, so the pay request goes
						// straight out.
						checkUnionPayPlugin(2);
						Message msg = unionPayHandler.obtainMessage();
						msg.obj = params;
						unionPayHandler.sendMessage(msg);
					}
				} else {
					try {
						// Any other scheme is treated as an intent URI. The BROWSABLE category
						// plus the cleared component and selector limit it to activities that
						// accept browsable links. The activity finishes unless the start throws.
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivityIfNeeded(intent, -1);
						finish();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						if (url.startsWith("alipay")) {
							SOToastUtil.toastShow(BrowserActivity.this, SOCommonUtil.S(BrowserActivity.this, "xp_ask_alipay_install"));
						} else if (url.startsWith("weixin")) {
							SOToastUtil.toastShow(BrowserActivity.this, SOCommonUtil.S(BrowserActivity.this, "xp_ask_wechat_install"));
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
				return flag;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Here url is the activity field, since this method's parameter is failingUrl.
				// Saving the view's current address lets a later refresh host reload it instead of
				// the signed start URL.
				url = view.getUrl();
				view.loadUrl("file:///android_asset/xp_error.html");
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// The newer callback forwards to the older one, so both error paths share one
				// handling.
				this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start shows SdkManager's loading indicator, and onPageFinished hides
				// it.
				SdkManager.showLoading(BrowserActivity.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				SdkManager.dismissLoading();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Pages with certificate errors are not loaded; cancel stops the request instead
				// of proceeding.
				handler.cancel();
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				// Kept until the chooser returns. The chooser uses request code 0, which
				// onActivityResult treats as the file upload.
				filePathCallback = uploadFile;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "test"), 0);
			}
		});

		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (path.endsWith("apk")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
			finish();
		} else {
			webView.loadUrl(url);
		}

	}

	@Override
	public void afterInit() {
	}

	@Override
	public void onClick(View v) {
	}

	@SuppressLint("HandlerLeak")
	private void createPayHandlers() {
		// Receives the raw Alipay result string that payRunnable posts with SDK_PAY_FLAG, on the
		// thread this handler was created on.
		payResultHandler = new Handler() {
			@SuppressWarnings("unused")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case XiPuConfigInfo.SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// resultStatus 为“9000”代表支付成功
					SOLogUtil.d(TAG, "alipay, resultStatus = " + resultStatus, true);
					// 9000 success and 8000 payConfirm both close the page. 6001 reports payCancel
					// but keeps the page open for another try. Any other code, including a null
					// status, reports failure and closes.
					if (TextUtils.equals(resultStatus, "9000")) {
						getCallback().paySuccess();
						finish();
					} else {
						if (TextUtils.equals(resultStatus, "8000")) {
							getCallback().payConfirm();
							finish();
						} else {
							if (TextUtils.equals(resultStatus, "6001")) {
								getCallback().payCancel();
							} else {
								getCallback().payFailure();
								finish();
							}
						}
					}
					break;
				}
				default:
					break;
				}
			}
		};

		// Runs PayTask.pay on a new thread, since pay returns its result only when payment ends.
		// The result is sent back through payResultHandler, so the callbacks run on the handler's
		// thread.
		alipayHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				final String payInfo = (String) msg.obj;
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(BrowserActivity.this);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo, true);
						Message msg = new Message();
						msg.what = XiPuConfigInfo.SDK_PAY_FLAG;
						msg.obj = result;
						payResultHandler.sendMessage(msg);
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		};
	}

	@SuppressLint("HandlerLeak")
	private void createWxPayHandler() {
		wxPayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String content = (String) msg.obj;
				SOLogUtil.d(TAG, "get server pay params:" + content, true);
				try {
					JSONObject json = new JSONObject(content);
					// A retcode key marks a server error: a toast is shown and retmsg is logged,
					// and nothing is launched.
					if (null == json || json.has("retcode")) {
						SOToastUtil.toastShow(BrowserActivity.this, "返回错误");
						SOLogUtil.d(TAG, "返回错误" + json.getString("retmsg"), true);
					} else {
						// The JSON goes to the host app's WXPayEntryActivity, loaded by name under
						// the app's package. Its result comes back through onActivityResult.
						String packageName = getPackageName();
						String className = packageName + ".wxapi.WXPayEntryActivity";
						Intent intent = new Intent(BrowserActivity.this, BrowserActivity.this.getClassLoader().loadClass(className));
						intent.putExtra("content", content);
						startActivityForResult(intent, XiPuConfigInfo.WX_PAY);
					}
				} catch (Exception e) {
					// JSON parse errors and a missing WXPayEntryActivity class are only logged;
					// the page stays open.
					SOLogUtil.d(TAG, "异常：" + e.getMessage(), true);
				}
			}
		};
	}

	@SuppressLint("HandlerLeak")
	private void createUnionPayHandler() {
		unionPayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String content = (String) msg.obj;
				// The page's query string goes to the UnionPay plugin as the order argument, with
				// YLMODE as the mode. The outcome returns to onActivityResult as pay_result.
				UPPayAssistEx.startPay(BrowserActivity.this, null, null, content, XiPuConfigInfo.YLMODE);
			}
		};
	}

	protected void checkUnionPayPlugin(final int payType) {
		// Only payType 1 checks. When the plugin is missing, the user may install it, and either
		// choice just closes the dialog.
		if (payType == 1) {
			if (!UPPayAssistEx.checkInstalled(this)) {
				ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this).setMessage(SOCommonUtil.S(this, "xp_ask_unpay_install")).setConfirmText(SOCommonUtil.S(this, "xp_yes")).setCancelText(SOCommonUtil.S(this, "xp_no"));
				builder.setConfirmListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UPPayAssistEx.installUPPayPlugin(BrowserActivity.this);
						dialog.dismiss();
					}
				});
				builder.setCancelListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch keys on the result code, so WXPayEntryActivity must finish with result code
		// WX_PAY and put errCode in the data. 0 means success and -1 failure; -2 or a missing
		// extra means cancel without closing; other codes do nothing.
		if (resultCode == XiPuConfigInfo.WX_PAY) {
			int errCode = data.getIntExtra("errCode", -2);
			if (errCode == 0) {
				getCallback().paySuccess();
				finish();
			} else if (errCode == -1) {
				getCallback().payFailure();
				finish();
			} else if (errCode == -2) {
				getCallback().payCancel();
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// Request code 0 is the file chooser. The chosen Uri is passed once and the callback
			// is cleared, so a later pick gets a fresh one.
			if (requestCode == 0) {
				if (filePathCallback != null) {

					Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
					filePathCallback.onReceiveValue(result);
					filePathCallback = null;
				}
			} else if (requestCode == 0) {
				String filePath = data.getData().getPath();
			} else if (data != null) {
				// Any other OK result with data is read as the UnionPay outcome: success and fail
				// close the page, cancel keeps it open, and other text is only logged.
				String payResult = data.getExtras().getString("pay_result");
				SOLogUtil.d(TAG, "ylpay, pay_result = " + payResult, true);
				if (payResult.equalsIgnoreCase("success")) {
					getCallback().paySuccess();
					finish();
				} else if (payResult.equalsIgnoreCase("fail")) {
					getCallback().payFailure();
					finish();
				} else if (payResult.equalsIgnoreCase("cancel")) {
					getCallback().payCancel();
				}
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (filePathCallback != null) {
				// A cancelled chooser passes null to the page, and the callback is cleared.
				filePathCallback.onReceiveValue(null);
				filePathCallback = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Destroys the WebView before the activity's own teardown.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

}
