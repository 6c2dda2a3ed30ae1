/*
 * Holds one comment. The three-argument constructor sets user, text and book; setters add the time
 * and rating.
 */
package com.caldelor.read.market.model;

/**
 * A book comment: the (masked) user name, the text, the time in ms and the book id.
 */
public class Comment {
	private String userName;

	private String content;

	private long time;

	private int rating;

	private int bookId;

	public Comment() {
	}

	/**
	 * Leaves time and rating at 0. bookId has no setter, so this constructor is the only way to
	 * set it.
	 */
	public Comment(String userName, String content, int bookId) {
		this.userName = userName;
		this.content = content;
		this.bookId = bookId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getBookId() {
		return bookId;
	}
}
