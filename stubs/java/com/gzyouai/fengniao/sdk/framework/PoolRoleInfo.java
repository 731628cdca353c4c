// Stands in for the channel SDK (sign-in and billing), which can't be had.
package com.gzyouai.fengniao.sdk.framework;

/**
 * Role report built by setters; only call type, role ID, server ID and custom have getters, which
 * PoolSdkHelper.submitRoleData logs; custom is handed back to the listener.
 */
public class PoolRoleInfo {
	private String callType, roleID, roleLevel, roleSex, roleName, serverID, serverName, custom;
	private String partyName, roleType, vipLevel, diamond, moneyType;
	private long roleCTime, roleChangeTime;

	public void setCallType(String callType) { this.callType = callType; }
	public void setRoleID(String roleID) { this.roleID = roleID; }
	public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
	public void setRoleSex(String roleSex) { this.roleSex = roleSex; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public void setServerID(String serverID) { this.serverID = serverID; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public void setCustom(String custom) { this.custom = custom; }
	public void setRoleCTime(long roleCTime) { this.roleCTime = roleCTime; }
	public void setPartyName(String partyName) { this.partyName = partyName; }
	public void setRoleType(String roleType) { this.roleType = roleType; }
	public void setRoleChangeTime(long roleChangeTime) { this.roleChangeTime = roleChangeTime; }
	public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
	public void setDiamond(String diamond) { this.diamond = diamond; }
	public void setMoneyType(String moneyType) { this.moneyType = moneyType; }

	public String getCallType() { return callType; }
	public String getRoleID() { return roleID; }
	public String getServerID() { return serverID; }
	public String getCustom() { return custom; }
}
