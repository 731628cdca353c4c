// Stands in for the channel SDK (sign-in and billing), which can't be had.
package com.gzyouai.fengniao.sdk.framework;

public interface PoolLoginListener {
	void onLoginSuccess(PoolLoginInfo info);
	void onLoginFailed(String errorMsg);
}
