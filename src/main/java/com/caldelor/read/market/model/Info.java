/*
 * Holds one home-page rank row, with plain getters and setters.
 */
package com.caldelor.read.market.model;

/**
 * A rank row of the home page: id = category id, size = book id, url = book name,
 * title = category name.
 */
public class Info {
	private int id;

	private int size;

	private String url;

	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * This, not getId, is the book's id; getId returns the category, and getUrl returns only the
	 * book's name.
	 */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
