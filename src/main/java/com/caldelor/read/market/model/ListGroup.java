/*
 * Groups six home-page lists, one per section, filled by HomePageParser. Each getter returns the
 * stored list itself, which is null until its setter runs.
 */
package com.caldelor.read.market.model;

import java.util.List;

/**
 * The six lists of the home page (HomePageParser).
 */
public class ListGroup {
	/**
	 * These are raw Lists and nothing here checks element types, so a reader must cast each item
	 * to the type the parser stored.
	 */
	private List firstList;

	private List secondList;

	private List thirdList;

	private List fourthList;

	private List fifthList;

	private List sixthList;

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

	public List getThirdList() {
		return thirdList;
	}

	public void setThirdList(List thirdList) {
		this.thirdList = thirdList;
	}

	public List getFourthList() {
		return fourthList;
	}

	public void setFourthList(List fourthList) {
		this.fourthList = fourthList;
	}

	public List getFifthList() {
		return fifthList;
	}

	public void setFifthList(List fifthList) {
		this.fifthList = fifthList;
	}

	public List getSixthList() {
		return sixthList;
	}

	public void setSixthList(List sixthList) {
		this.sixthList = sixthList;
	}
}
