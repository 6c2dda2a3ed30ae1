/*
 * Adds user-named aliases over Book's fields, plus one field of its own for the login flag.
 */
package com.caldelor.read.market.model;

/**
 * The stored user (BookDao.getUser): user name in title, password in author, IMSI in
 * description, icon path in cover, money in pageCount; the login flag "1"/"0" in language.
 */
public class User extends Book {
	private String language;

	public String getUserName() {
		return getTitle();
	}

	public void setUserName(String userName) {
		setTitle(userName);
	}

	/**
	 * Same as getUserName: both read title.
	 */
	public String getUserId() {
		return getTitle();
	}

	public void setPassword(String password) {
		setAuthor(password);
	}

	public void setImsi(String imsi) {
		setDescription(imsi);
	}

	public void setIconPath(String iconPath) {
		setCover(iconPath);
	}

	public void setMoney(int money) {
		setPageCount(money);
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Overloads Book.setStatus(int). A String goes to language, while an int still sets the
	 * inherited status, so setStatus("1") and setStatus(1) change different fields.
	 */
	public void setStatus(String status) {
		this.language = status;
	}
}
