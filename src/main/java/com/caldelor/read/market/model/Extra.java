/*
 * Holds the answer of the version check. Every field keeps the string or number the parser gave,
 * with no conversion here.
 */
package com.caldelor.read.market.model;

/**
 * The version answer (AppUpdateParser): id = softver, summary = url, cover = content,
 * name = softsize, tags/updateTime/source = the cmcc/unicom/telec SMS numbers.
 */
public class Extra {
	private int id;

	private String name;

	private String cover;

	private String summary;

	private String tags;

	private String source;

	private String updateTime;

	/**
	 * The version is an int, so versions compare numerically. For example, 12 is newer than 9,
	 * which a string comparison would get wrong.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The size is kept as text, exactly as sent.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Holds an SMS number, not a time, so it must not be parsed as a date.
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
