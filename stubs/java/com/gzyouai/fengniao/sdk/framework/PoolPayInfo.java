// Stands in for the channel SDK (sign-in and billing), which can't be had.
package com.gzyouai.fengniao.sdk.framework;

/**
 * Pay request built by setters; only amount, product ID, role ID and custom have getters, which
 * PoolSdkHelper.pay logs and answers with.
 */
public class PoolPayInfo {
	private String amount, serverID, serverName, roleID, roleName, roleLevel;
	private String productID, productName, productDesc, exchange, custom;

	public void setAmount(String amount) { this.amount = amount; }
	public void setServerID(String serverID) { this.serverID = serverID; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public void setRoleID(String roleID) { this.roleID = roleID; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
	public void setProductID(String productID) { this.productID = productID; }
	public void setProductName(String productName) { this.productName = productName; }
	public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
	public void setExchange(String exchange) { this.exchange = exchange; }
	public void setCustom(String custom) { this.custom = custom; }

	public String getAmount() { return amount; }
	public String getProductID() { return productID; }
	public String getRoleID() { return roleID; }
	public String getCustom() { return custom; }
}
