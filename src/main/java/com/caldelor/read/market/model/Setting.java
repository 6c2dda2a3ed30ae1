/*
 * Holds one recharge-record row from RechargeRecordParser, with plain getters and setters.
 */
package com.caldelor.read.market.model;

/**
 * A recharge record (RechargeRecordParser): title = source, url = currency,
 * subtitle = time.
 */
public class Setting {
	private int id;

	private String title;

	private String url;

	private String subtitle;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The amount is kept as text, so summing records requires parsing first.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
