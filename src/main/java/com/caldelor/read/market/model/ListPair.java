/*
 * Pairs the software page's banner list with its list of soft items. The getters return the stored
 * lists, which are null until set.
 */
package com.caldelor.read.market.model;

import java.util.List;

/**
 * The two lists of the software page (HomeParser): banners and soft items.
 */
public class ListPair {
	private List firstList;

	private List secondList;

	public List getFirstList() {
		return firstList;
	}

	public void setFirstList(List firstList) {
		this.firstList = firstList;
	}

	public List getSecondList() {
		return secondList;
	}

	public void setSecondList(List secondList) {
		this.secondList = secondList;
	}
}
