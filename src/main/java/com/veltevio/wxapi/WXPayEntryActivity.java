/*
 * The activity is started either with a pay order or with WeChat's callback intent. onCreate tries
 * the callback first and otherwise sends the order; a failed send finishes at once with ERR_COMM.
 * When WeChat answers, onResp receives the pay response, through handleIntent in onCreate or
 * onNewIntent, and finishing with its errCode returns the result to the caller.
 */
package com.veltevio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valtavo.msdk.config.XiPuConfigInfo;

import app.image.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat pay's result activity: BrowserActivity starts it with the pay page's order JSON in the
 * extra "content"; it sends the order to WeChat and hands WeChat's errCode back as result WX_PAY.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, SdkManager.getWxAppId());
		// handleIntent returns true only for WeChat's callback intent, so the order is sent just
		// on a fresh start; a failed send finishes immediately.
		if (!api.handleIntent(getIntent(), this) && !sendPayReq(getIntent().getStringExtra("content"))) {
			finishWithErrCode(BaseResp.ErrCode.ERR_COMM);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent pointing at the newest intent rather than the one that created the
		// activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Returns what sendReq returns; malformed JSON or any of the seven keys missing returns false.
	 */
	private boolean sendPayReq(String content) {
		try {
			JSONObject json = new JSONObject(content);
			PayReq req = new PayReq();
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.packageValue = json.getString("package");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.sign = json.getString("sign");
			return api.sendReq(req);
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of other types are ignored and the activity stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			finishWithErrCode(resp.errCode);
		}
	}

	private void finishWithErrCode(int errCode) {
		// The caller reads errCode from the extra, such as ERR_OK on success, ERR_USER_CANCEL on
		// cancel or ERR_COMM from onCreate.
		setResult(XiPuConfigInfo.WX_PAY, new Intent().putExtra("errCode", errCode));
		finish();
	}
}
