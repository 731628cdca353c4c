// Stands in for the channel SDK (sign-in and billing), which can't be had.
package com.gzyouai.fengniao.sdk.framework;

/**
 * Read-only sign-in result; its package-private constructor is called by PoolSdkHelper.login.
 */
public class PoolLoginInfo {
	private final String userType, timestamp, serverSign, openID, custom, other;

	PoolLoginInfo(String userType, String timestamp, String serverSign, String openID, String custom, String other) {
		this.userType = userType;
		this.timestamp = timestamp;
		this.serverSign = serverSign;
		this.openID = openID;
		this.custom = custom;
		this.other = other;
	}

	public String getUserType() { return userType; }
	public String getTimestamp() { return timestamp; }
	public String getServerSign() { return serverSign; }
	public String getOpenID() { return openID; }
	public String getCustom() { return custom; }
	public String getOther() { return other; }
}
