/*
 * Holds one pay-record row filled by ItemListParser. The fields keep the parser's values under
 * unrelated names, with no conversion.
 */
package com.caldelor.read.market.model;

/**
 * A pay record (ItemListParser): author = book name, title = download time,
 * pageCount = currency, chapterCount = isyuedubipay, wordCount = mianfeicurrency.
 */
public class Record {
	private int id;

	private String title;

	private String author;

	private int pageCount;

	private int chapterCount;

	private int wordCount;

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The download time is text, not a number, so sorting on it orders by characters.
	 */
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

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	/**
	 * mianfeicurrency is the same value that CheckOrder.getCode and the Book status carry in the
	 * other answers.
	 */
	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
}
