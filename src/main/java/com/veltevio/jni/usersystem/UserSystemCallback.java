/*
 * Singleton bridge that sends user system results to native code. nativeCallback queues the work
 * on the GL view's event queue, so the native callbacks run on its thread, and it passes the
 * status as its enum ordinal. Actions without a case, such as update or the pay-type query, are
 * dropped.
 */
package com.veltevio.jni.usersystem;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UserSystemCallback {
	private static UserSystemCallback sInstance = null;

	public static UserSystemCallback getInstance() {
		if (sInstance == null) {
			sInstance = new UserSystemCallback();
		}
		return sInstance;
	}

	private native void nativeInitCallback(int statusCode, String message);

	private native void nativeLoginCallback(int statusCode, String message);

	private native void nativeLogoutCallback(int statusCode, String message);

	private native void nativeOpenUserCenterCallback(int statusCode, String message);

	private native void nativePurchaseCallback(int statusCode, String message);

	private native void nativeChangeAccountCallback(int statusCode, String message);

	private native void nativeSwitchAccountCallback(int statusCode, String message);

	private native void nativeExtraCallback(int statusCode, String message);

	/**
	 * interfaceType 为接口类型，参见UserSystemConfig里面的USAction
	 * statusCode 表示状态码，参见UserSystemConfig里面的USStatusCode
	 * message  回调给原生层的信息
	 */
	public void nativeCallback(final UserSystemConfig.USAction interfaceType, final UserSystemConfig.USStatusCode statusCode, final String message) {
		Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					// The ordinal follows USStatusCode declaration order (success 0, fail 1,
					// cancel 2, not init 3), so reordering that enum changes what native code
					// receives.
					int code = statusCode.ordinal();
					// kActionHasUserCenter, kActionUpdate, kActionGetPayType and kActionExtraApi
					// reach the default case and send nothing.
					switch (interfaceType) {
					case kActionLogin:
						UserSystemCallback.getInstance().nativeLoginCallback(code, message);
						break;
					case kActionLogout:
						UserSystemCallback.getInstance().nativeLogoutCallback(code, message);
						break;
					case kActionOpenUserCenter:
						UserSystemCallback.getInstance().nativeOpenUserCenterCallback(code, message);
						break;
					case kActionPurchase:
						UserSystemCallback.getInstance().nativePurchaseCallback(code, message);
						break;
					case kActionSwitchAccount:
						UserSystemCallback.getInstance().nativeSwitchAccountCallback(code, message);
						break;
					case kActionChangeAccount:
						UserSystemCallback.getInstance().nativeChangeAccountCallback(code, message);
						break;
					default:
						break;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
