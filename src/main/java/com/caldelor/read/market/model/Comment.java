package com.caldelor.read.market.model;

/**
 * A book comment: the (masked) user name, the text, the time in ms and the book id.
 */
public class Comment {
	private String useName;

	private String content;

	private long time;

	private int rating;

	private int bookId;

	public Comment() {
	}

	public Comment(String useName, String content, int bookId) {
		this.useName = useName;
		this.content = content;
		this.bookId = bookId;
	}

	public String getUseName() {
		return useName;
	}

	public void setUseName(String useName) {
		this.useName = useName;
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
