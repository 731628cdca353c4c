/*
 * A serializable bean of seven strings describing a game role and the server it is on; each
 * accessor only stores or returns its field, with no checks, so any field the game leaves unset
 * stays null.
 */
package com.valtavo.msdk.entity;

import java.io.Serializable;

/** The role a game reports (create, login, upgrade) and pays with; the game sets every field. */
public class RoleEntity implements Serializable {

	/**
	 * Fixes the serialized form's version; changing it makes instances serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 4376120598713245601L;
	
	private String serverid;
	private String servername;
	private String roleid;
	private String rolename;
	/**
	 * The levels and the remainder are strings rather than numbers, so any formatting or parsing
	 * is left to the code that sets and reads them.
	 */
	private String rolelevel;
	private String viplevel;
	private String remainder;
	
	public String getServerid() {
		return serverid;
	}
	public void setServerid(String serverid) {
		this.serverid = serverid;
	}
	public String getServername() {
		return servername;
	}
	public void setServername(String servername) {
		this.servername = servername;
	}
	public String getRoleid() {
		return roleid;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	public String getRolename() {
		return rolename;
	}
	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
	public String getRolelevel() {
		return rolelevel;
	}
	public void setRolelevel(String rolelevel) {
		this.rolelevel = rolelevel;
	}
	public String getViplevel() {
		return viplevel;
	}
	public void setViplevel(String viplevel) {
		this.viplevel = viplevel;
	}
	public String getRemainder() {
		return remainder;
	}
	public void setRemainder(String remainder) {
		this.remainder = remainder;
	}

}
