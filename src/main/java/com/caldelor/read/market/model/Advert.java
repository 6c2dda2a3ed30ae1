/*
 * Plain holder for one banner or notice. A parser fills it through setters and views read it back;
 * two getters return existing fields under other names.
 */
package com.caldelor.read.market.model;

/**
 * A banner or notice item: name is its text (also read as the title), info its target
 * (a book id for banner_4, "id|name" otherwise, also read as the url).
 */
public class Advert {
	private String name;

	private String type;

	private String info;

	private String thumb;

	private long caseTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reads the same field as getName, so setName also changes the title.
	 */
	public String getTitle() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * There is no getInfo, so this is the only way to read info back.
	 */
	public String getUrl() {
		return info;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public long getCaseTime() {
		return caseTime;
	}

	public void setCaseTime(long caseTime) {
		this.caseTime = caseTime;
	}
}
