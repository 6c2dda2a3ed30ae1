/*
 * Holds one category row. The id and name identify it, thumb and bookList stay as the strings
 * given, and count is a plain number; there is no logic beyond getters and setters.
 */
package com.caldelor.read.market.model;

/**
 * A book category (CategoryListParser).
 */
public class Category {
	private int categoryId;

	private String categoryName;

	private String thumb;

	private String bookList;

	private int count;

	/**
	 * categoryId stays 0 until set, so an unset category cannot be told apart from one whose id is
	 * 0.
	 */
	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getBookList() {
		return bookList;
	}

	public void setBookList(String bookList) {
		this.bookList = bookList;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
