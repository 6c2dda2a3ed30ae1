/*
 * Holds either a market book or an account result. Two getter pairs read the same fields, and User
 * extends this class to add more aliases.
 */
package com.caldelor.read.market.model;

/**
 * A market book record, also used as the carrier of account results: title = account,
 * author = password, pageCount = coins, status = vouchers, rating = result code (0 = ok).
 */
public class Book {
	private String title;

	private String author;

	private String publisher;

	private String cover;

	private String description;

	private int pageCount;

	private int readCount;

	private int status;

	private int rating;

	/**
	 * Leaves every String null and every int 0.
	 */
	public Book() {
	}

	/**
	 * Leaves rating at 0 until a parser sets it. VerifyCodeCallback reads 0 as success.
	 */
	public Book(String account, String password) {
		this.title = account;
		this.author = password;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * Reads title, so setTitle also changes the account. RegisterParser writes the user name
	 * through setTitle.
	 */
	public String getAccount() {
		return title;
	}

	/**
	 * Reads author, where RegisterParser stores the returned password with setAuthor.
	 */
	public String getPassword() {
		return author;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}
}
