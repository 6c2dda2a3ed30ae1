/*
 * Holds a title, url and summary for one item behind plain accessors, and can be Java-serialized
 * as a whole.
 */
package com.caldelor.android.entity;

import java.io.Serializable;

public class ItemInfo implements Serializable{
	private String title;
	
	private String url;
	
	private String summary;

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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
