/*
 * Does nothing for a null result. Otherwise it takes three book lists from the result map under
 * fixed keys and builds one BookAdapter per list, all sharing the activity's image listener. It
 * sets them on the header's day-free list, the footer's special list and the main list. Header and
 * footer views are attached to the main list before that list gets its adapter.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.read.market.adapter.BookAdapter;

import java.util.List;
import java.util.Map;

/**
 * Fills the discount overview (SaleBookListParser): day-free books in the header, five-discount
 * books in the body and special-price books in the footer.
 */
class DiscountListCallback implements MyBaseActivity.ResultCallback {

	final DiscountActivity activity;

	DiscountListCallback(DiscountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object obj) {
		Map result = (Map) obj;
		if (result == null) {
			return;
		}
		// The lists are kept on the activity, and the adapters built next are given these same
		// instances.
		activity.dayFreeBooks = (List) result.get("freebooklist");
		activity.fiveBooks = (List) result.get("discountbooklist");
		activity.specialBooks = (List) result.get("onsalebooklist");
		activity.dayFreeAdapter = new BookAdapter(activity, activity.dayFreeBooks, activity.listener);
		activity.fiveAdapter = new BookAdapter(activity, activity.fiveBooks, activity.listener);
		activity.specialAdapter = new BookAdapter(activity, activity.specialBooks, activity.listener);
		activity.dayFreeList.setAdapter(activity.dayFreeAdapter);
		activity.specialList.setAdapter(activity.specialAdapter);
		// Header and footer are not selectable, so a tap on them never indexes into the body.
		activity.mainList.addHeaderView(activity.headView, null, false);
		activity.mainList.addFooterView(activity.footView, null, false);
		activity.mainList.setAdapter(activity.fiveAdapter);
	}
}
