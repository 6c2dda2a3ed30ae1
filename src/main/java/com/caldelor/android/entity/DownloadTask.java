/*
 * Tracks one download tied to a book: the source url, the local downloadPath, contentLength and
 * downloadSize, plus word and chapter positions. The fields follow the download table, with the
 * Book object in place of book_id. wordOffset has no column there, and the table's
 * isChapterDownload column has no field here.
 */
package com.caldelor.android.entity;

import java.io.Serializable;

public class DownloadTask implements Serializable{

	private Integer id;
	
	private String url;
	
	private String downloadPath;
	
	private Long contentLength;
	
	/**
	 * Starts at 0L, but both constructors overwrite it with whatever they are passed, null
	 * included.
	 */
	private Long downloadSize = 0L;
	
	private int startWord;
	
	private int lastChapterNum;
	
	private Long wordOffset = 0L;
	
	private Book book;
	
	public Long getWordOffset() {
		return wordOffset;
	}

	public void setWordOffset(Long wordOffset) {
		this.wordOffset = wordOffset;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public Long getContentLength() {
		return contentLength;
	}

	public Long getDownloadSize() {
		return downloadSize;
	}

	public DownloadTask() {
		super();
	}

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public Integer getId() {
		return id;
	}

	public int getStartWord() {
		return startWord;
	}

	public void setStartWord(int startWord) {
		this.startWord = startWord;
	}
	
	public int getLastChapterNum() {
		return lastChapterNum;
	}

	public void setLastChapterNum(int lastChapterNum) {
		this.lastChapterNum = lastChapterNum;
	}

	public DownloadTask(Integer id, String url,
			Long contentLength, Long downloadSize, String downloadPath, Book book) {
		super();
		this.id = id;
		this.url = url;
		this.contentLength = contentLength;
		this.downloadSize = downloadSize;
		this.downloadPath = downloadPath;
		this.book = book;
	}
	
	/**
	 * Leaves id null, for a task that has no stored row yet.
	 */
	public DownloadTask(String url, Long contentLength, Long downloadSize, String downloadPath, Book book)
	{
		super();
		this.url = url;
		this.contentLength = contentLength;
		this.downloadSize = downloadSize;
		this.downloadPath = downloadPath;
		this.book = book;
	}

	@Override
	public String toString() {
		// Embeds book.toString(), so the output also carries the book's chapter cache and comment
		// map.
		return "Download [_id=" + id + ", url=" + url + ", contentLength=" + contentLength
				+ ", downloadSize=" + downloadSize + ", book=" + book
				+ ", downloadPath=" + downloadPath + "]";
	}
	
}
