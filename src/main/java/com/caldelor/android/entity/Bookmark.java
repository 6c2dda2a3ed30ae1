/*
 * Holds one saved reading position: an excerpt, a progress string and a time, tied to the Book it
 * belongs to. It is Java-serialized together with that book.
 */
package com.caldelor.android.entity;

import java.io.Serializable;

public class Bookmark implements Serializable{

	private Integer id;
	private String content;
	private String progress;
	private Long time;
	private Book book;
	
	public Bookmark()
	{
		super();
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getProgress() {
		return progress;
	}
	
	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}
	
	/**
	 * Leaves id null, for a bookmark that has no stored row yet; the other constructor also takes
	 * the row id.
	 */
	public Bookmark(String content, String progress, Long time, Book book) {
		super();
		this.content = content;
		this.progress = progress;
		this.time = time;
		this.book = book;
	}
	
	public Bookmark(Integer id,String content, String progress, Long time, Book book) {
		super();
		this.id = id;
		this.content = content;
		this.progress = progress;
		this.time = time;
		this.book = book;
	}
}
