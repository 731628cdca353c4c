/*
 * Contract a channel user system must meet: SDK setup, activity access, debug mode, login, logout,
 * switching and changing account, the user center, pay types, purchase, extra calls and update.
 * UserSystemBase gives bodies for some of these and leaves the rest abstract.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;

/**
 * 	接口类，规范sdk中必须的函数接口
 */
public interface UserSystemInterface {
	/**
	 * 初始化基本sdk信息
	 */
	public abstract void initSDK();

	/** 设置activity，用做一些参数传递 */
	public void setActivity(Activity activity);

	/** 获取activity，用做一些参数传递 */
	public Activity getActivity();

	/** 设置是否为测试模式，如果是，则内部会输出本系统的调试信息，反之则不输出 */
	public void setDebugMode(boolean debug);

	/**
	 * SDK的登陆接口
	 */
	public void login();

	/** SDK的登出接口 */
	public abstract void logout();

	/**
	 * Left abstract in UserSystemBase, like logout and changeAccount.
	 */
	public void switchAccount();

	/** SDK的更换账号接口 */
	public abstract void changeAccount();

	/**
	 * 是否有SDK的用户中心
	 */
	public abstract boolean hasUserCenter();

	/**
	 * 打开SDK的用户中心
	 */
	public abstract void openUserCenter();

	/** 获取用户系统对应渠道支持的支付类型列表 **/
	public abstract UserSystemConfig.USPayType[] getSupportPayType();

	/**
	 * 支付接口
	 *
	 * @param order 支付订单信息
	 * @param payType 支付类型
	 */
	public abstract void purchase(ProductInfo order, UserSystemConfig.USPayType payType);

	/** 额外的sdk接口 */
	public void extraAPI(int flag, String msg);

	/**
	 * 更新
	 */
	public abstract void update(String jsonStr);

}
