package com.caldelor.read.market.model;

/**
 * A feedback message and the user who sends it.
 */
public class Feedback {
	private String useName;

	private String content;

	public Feedback(String useName, String content) {
		this.useName = useName;
		this.content = content;
	}

	public String getUseName() {
		return useName;
	}

	public String getContent() {
		return content;
	}
}
