/*
 * A plain serializable bean holding one announcement's eight fields as strings, each with a getter
 * and setter that only store and return the value, so every field stays null until set and nothing
 * is checked or converted.
 */
package com.valtavo.msdk.entity;

import java.io.Serializable;

/** The announcement shown after login: type is txt, img or html. */
public class AnnouncementEntity implements Serializable {

	/**
	 * Fixes the serialized form's version, so changing it makes instances serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 1873920465518234076L;
	
	private String type;
	private String title;
	private String content;
	private String image;
	private String width;
	private String height;
	/**
	 * Kept as a string like width and height; nothing here parses it, so readers decide what its
	 * value means.
	 */
	private String can_close;
	private String url;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getCan_close() {
		return can_close;
	}
	public void setCan_close(String can_close) {
		this.can_close = can_close;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
