/*
 * Describes one chapter of a book: its chapter id, title, the word range it covers, update time,
 * VIP and purchase flags, and optionally its loaded text. Most fields line up with the chapter
 * table's columns. chapterContent, explain and isMoneyEnough have no column there and exist only
 * in memory. The full constructor mirrors a chapter row, with the owning Book object in place of
 * book_id.
 */
package com.caldelor.android.entity;

import java.io.Serializable;

public class Chapter implements Serializable{

	private Integer id;
	
	private Integer chapterId;
	
	private String chapterName;
	
	/**
	 * These are boxed Longs, so they stay null until set, and unboxing them before then throws
	 * NullPointerException.
	 */
	private Long wordStart;
	
	private Long wordEnd;
	
	private Long updateTime;
	
	private String chapterContent;
	
	private int vip;

	private int explain;

	private int exist;
	
	/**
	 * Starts at 1 rather than 0 for chapters built with the no-arg constructor.
	 */
	private int serialNumber = 1;
	
	private int isUpdate = 0;
	
	private int isBuy;
	
	private Book book;
	
	/**
	 * Can be set, but outside toString no getter reads it back.
	 */
	private int isMoneyEnough;
	
	public Chapter() {
		super();
	}
	
	public void setIsMoneyEnough(int isMoneyEnough) {
		this.isMoneyEnough = isMoneyEnough;
	}

	public int getExplain() {
		return explain;
	}

	public void setExplain(int explain) {
		this.explain = explain;
	}

	/**
	 * Takes serialNumber before isUpdate and isBuy, in the chapter table's column order, with the
	 * Book last where book_id sits.
	 */
	public Chapter(Integer id,Integer chapterId, String chapterName, Long wordStart,
			Long wordEnd, Long updateTime, int vip, int exist, int serialNumber,
			int isUpdate, int isBuy, Book book) {
		super();
		this.id=id;
		this.chapterId = chapterId;
		this.chapterName = chapterName;
		this.wordStart = wordStart;
		this.wordEnd = wordEnd;
		this.updateTime = updateTime;
		this.vip = vip;
		this.exist = exist;
		this.serialNumber = serialNumber;
		this.book = book;
		this.isUpdate = isUpdate;
		this.isBuy = isBuy;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public Integer getChapterId() {
		return chapterId;
	}

	public int getExist() {
		return exist;
	}

	public void setExist(int exist) {
		this.exist = exist;
	}

	public void setChapterId(Integer chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public Long getWordStart() {
		return wordStart;
	}

	public void setWordStart(Long wordStart) {
		this.wordStart = wordStart;
	}

	public Long getWordEnd() {
		return wordEnd;
	}

	public void setWordEnd(Long wordEnd) {
		this.wordEnd = wordEnd;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public String getChapterContent() {
		return chapterContent;
	}

	public void setChapterContent(String chapterContent) {
		this.chapterContent = chapterContent;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public int getIsBuy() {
		return isBuy;
	}

	@Override
	public String toString() {
		// Includes the full chapterContent text, which can make the string long, and leaves out
		// the owning book.
		return "Chapter [_id=" + id + ", chapterId=" + chapterId + ", chapterName="
				+ chapterName + ", wordStart=" + wordStart + ", wordEnd="
				+ wordEnd + ", updateTime=" + updateTime + ", chapterContent="
				+ chapterContent + ", vip=" + vip + ", exist=" + exist + ", serialNumber="
				+ serialNumber  + ", isUpdate=" + isUpdate + ", isBuy=" + isBuy + ", isMoneyEnough=" + isMoneyEnough + ", explain=" + explain + "]";
	}
	
}
