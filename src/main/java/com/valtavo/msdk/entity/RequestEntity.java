package com.valtavo.msdk.entity;

import java.util.HashMap;

/** A queued report request: its url and parameters, a tag naming the event, when it was made and how often it was sent. */
public class RequestEntity {

	private String url;
	/**
	 * The caller's map is stored, not copied, so later changes to it show here.
	 */
	private HashMap<String, String> params;
	private String tag;
	private long timestamp;
	/**
	 * The number of sends so far; it is the only field that can change after construction.
	 */
	private int count;
	
	public RequestEntity(String url, HashMap<String, String> params, String tag, long timestamp, int count) {
		this.url = url;
		this.params = params;
		this.tag = tag;
		this.timestamp = timestamp;
		this.count = count;
	}
	
	public String getUrl() {
		return url;
	}
	public HashMap<String, String> getParams() {
		return params;
	}
	public String getTag() {
		return tag;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

}
