/*
 * Groups one book's chapter list with its explain flag and book id. The List is raw, so callers
 * must cast its elements themselves.
 */
package com.caldelor.read.market.model;

import java.util.List;

/**
 * A book's chapter list (ChapterListParser).
 */
public class Chapters {
	private int explain;

	private int bookId;

	private List chapters;

	public int getExplain() {
		return explain;
	}

	public void setExplain(int explain) {
		this.explain = explain;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public List getChapters() {
		return chapters;
	}

	public void setChapters(List chapters) {
		this.chapters = chapters;
	}
}
