/*
 * Holds one promoted app. Because it is Serializable, it can be passed whole in an Intent extra;
 * every field is a plain value with no logic.
 */
package com.caldelor.read.market.model;

import java.io.Serializable;

/**
 * A promoted app (HomeParser); category holds its download URL on this server.
 */
public class PopSoft implements Serializable {
	private int id;

	private String name;

	private String iconUrl;

	private String downloadUrl;

	private String size;

	private String info;

	private String price;

	private int versionCode;

	private String tag;

	private String category;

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

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * Price and size are text, shown as given rather than computed.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Per the class note, the download URL is stored here, so code that starts a download reads
	 * getCategory. downloadUrl holds whatever setDownloadUrl was given.
	 */
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
