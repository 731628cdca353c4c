/*
 * A serializable bean of seven account strings, exposed through getters and setters so a JSON
 * mapper can fill it by property name; nothing here validates, derives or hides any field, so
 * unset ones stay null.
 */
package com.valtavo.msdk.entity;

import java.io.Serializable;

/** A signed-in account, filled by fastjson from the server and kept in the account file. */
public class UserEntity implements Serializable {

	/**
	 * Fixes the serialized form's version; changing it makes instances serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 2958173046628419187L;
	
	private String username;
	private String password;
	private String openid;
	private String accesstoken;
	private String sign;
	/**
	 * Held as a string as delivered, not parsed into a number or date.
	 */
	private String timestamp;
	private String phone;
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getAccesstoken() {
		return accesstoken;
	}
	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

}
