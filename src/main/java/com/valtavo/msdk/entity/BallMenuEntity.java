/*
 * Serializable data holder for one menu entry: a name, an int show flag, a base URL and an icon
 * string, each with a plain getter and setter and no checks or defaults beyond Java's null and
 * zero.
 */
package com.valtavo.msdk.entity;

import java.io.Serializable;

public class BallMenuEntity implements Serializable {

	private static final long serialVersionUID = 8103668274313137591L;
	
	private String menu_name;
	private int is_show;
	private String base_url;
	private String icon;
	
	public String getMenu_name() {
		return menu_name;
	}
	public void setMenu_name(String menu_name) {
		this.menu_name = menu_name;
	}
	public int getIs_show() {
		return is_show;
	}
	public void setIs_show(int is_show) {
		this.is_show = is_show;
	}
	public String getBase_url() {
		return base_url;
	}
	public void setBase_url(String base_url) {
		this.base_url = base_url;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}

}
