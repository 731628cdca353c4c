// Stands in for the channel SDK (sign-in and billing), which can't be had.
package com.gzyouai.fengniao.sdk.framework;

public interface PoolPayListener {
	void onPaySuccess(String custom);
	void onPayFailed(String custom, String errorMsg);
}
