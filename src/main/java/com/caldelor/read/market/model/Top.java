/*
 * Holds one rank type from TopListParser. The type number is what TopShowActivity sends as "topId"
 * for that ranking.
 */
package com.caldelor.read.market.model;

/**
 * A rank type (TopListParser).
 */
public class Top {
	private int topType;

	private String topName;

	private String thumb;

	private String booklist;

	private int count;

	public int getTopType() {
		return topType;
	}

	public void setTopType(int topType) {
		this.topType = topType;
	}

	public String getTopName() {
		return topName;
	}

	public void setTopName(String topName) {
		this.topName = topName;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * booklist stays the string as given; nothing here splits it.
	 */
	public String getBooklist() {
		return booklist;
	}

	public void setBooklist(String booklist) {
		this.booklist = booklist;
	}

	public int getCount() {
		return count;
	}
}
