/*
 * A serializable bean pairing a notice's title with its url, both plain strings that stay null
 * until set, with no validation.
 */
package com.valtavo.msdk.entity;

import java.io.Serializable;

/** A scrolling notice on the login screen. */
public class NoticeEntity implements Serializable {

	private static final long serialVersionUID = 6620384519027764312L;
	
	private String title;
	private String url;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
