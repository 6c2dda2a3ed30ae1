/*
 * Handles a purchase reply read as a BookOrder whose discount field is the status. A null reply or
 * a status of 0 shows a toast. A status of 1 stores the order on the activity and then either
 * starts a chapter download or places the order. Any other value does nothing.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.entity.Chapter;
import com.caldelor.read.market.model.BookOrder;

class OrderChapterBuyCallback implements MyBaseActivity.ResultCallback {
	final OrderChapterActivity activity;
	
	OrderChapterBuyCallback(OrderChapterActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResult(Object resultData) {
		handleBuy((BookOrder) resultData);
	}
	
	public void handleBuy(BookOrder resultOrder){
		if (resultOrder == null) {
			activity.showToast("");
		} else {
			switch (resultOrder.getDiscount()) {
			case 0:
				activity.showToast("");
				break;
			case 1:
				activity.order = resultOrder;
				activity.order.getPrice();
				// When chapterIndex is 1, the download gets the book's latest chapter and the
				// chapter at selectedCount - 1. selectedCount is raised to 1 first, so that lookup
				// never asks for index -1.
				if (activity.order.getChapterIndex() == 1) {
					Chapter nextChapter = activity.bookStore.getLatestChapter(activity.book);
					if (activity.selectedCount - 1 < 0) {
						activity.selectedCount = 1;
					}
					activity.startChapterDownload(activity.book, nextChapter, (Chapter)activity.chapters.get(activity.selectedCount - 1));
				} else {
					activity.placeOrder();
				}

				break;
			default:
				break;
			}
		}
	}
	
}
