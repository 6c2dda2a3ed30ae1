/*
 * Holds one feedback message and its sender. Both fields are set once in the constructor and have
 * no setters.
 */
package com.caldelor.read.market.model;

/**
 * A feedback message and the user who sends it.
 */
public class Feedback {
	private String userName;

	private String content;

	public Feedback(String userName, String content) {
		this.userName = userName;
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}
}
