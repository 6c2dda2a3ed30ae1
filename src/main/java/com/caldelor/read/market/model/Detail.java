/*
 * Holds one home-page book entry. Most fields hold values other than their names suggest, so
 * callers must follow the mapping in the class note rather than the getter names, and no field is
 * converted here.
 */
package com.caldelor.read.market.model;

/**
 * A home-page book entry (HomePageParser): author = thumb URL, description = author,
 * cover = intro, publisher = category name, pages = category id, rank = finished,
 * year = fee, downloads = buytype, score = isyuedubipay.
 */
public class Detail {
	private int id;

	private String name;

	private String author;

	private String description;

	private String publisher;

	private String cover;

	private int pages;

	private int rank;

	private int year;

	private int downloads;

	private int score;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the category name; the matching category id comes from getPages.
	 */
	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * Returns the intro text, not an image location. The thumb URL is read with getAuthor.
	 */
	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * pages is an int, so the category id it carries is numeric, and an unset value reads as 0.
	 */
	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setDownloads(int downloads) {
		this.downloads = downloads;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
