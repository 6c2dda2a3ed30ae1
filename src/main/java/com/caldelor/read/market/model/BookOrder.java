/*
 * Carries one order between screens. Because it is Serializable, the whole object can go into an
 * Intent extra. The five-argument constructor fills the fields the order screen shows, and setters
 * add price, purchase state and permission afterwards.
 */
package com.caldelor.read.market.model;

import java.io.Serializable;

/**
 * An order handed to OrderActivity. As the order screens read it: bookName = user name,
 * bookId = coin balance, coverUrl = book name, chapterIndexVolume = voucher balance,
 * purchaseType = price, price = end chapter index, chapterIndex 1 = already bought,
 * discount 1 = order allowed.
 */
public class BookOrder implements Serializable {
	private String bookName;

	private int bookId;

	private String coverUrl;

	private int chapterIndexVolume;

	private int purchaseType;

	private int price;

	private int chapterIndex;

	private int discount;

	private int buyType;

	private boolean paid;

	public BookOrder() {
	}

	/**
	 * Leaves price, chapterIndex, discount and buyType at 0 and paid false. chapterIndexVolume and
	 * purchaseType have no setters, so this constructor is the only way to set them.
	 */
	public BookOrder(String bookName, int bookId, String coverUrl, int chapterIndexVolume, int purchaseType) {
		this.bookName = bookName;
		this.bookId = bookId;
		this.coverUrl = coverUrl;
		this.chapterIndexVolume = chapterIndexVolume;
		this.purchaseType = purchaseType;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getChapterIndexVolume() {
		return chapterIndexVolume;
	}

	public int getPurchaseType() {
		return purchaseType;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public void setBuyType(int buyType) {
		this.buyType = buyType;
	}

	/** The label of the order type: 1 = by chapters, else the whole book. */
	public String getOrderType() {
		// buyType starts at 0, so an order whose type was never set reads as a whole-book
		// purchase. Only exactly 1 gives the chapter label.
		return buyType == 1 ? "按章节购买" : "全本购买";
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}
}
