/*
 * Reuses the five-discount list screen, changing only the discount code it requests and the text
 * of its two title views.
 */
package com.caldelor.read.market.activity;

import android.widget.TextView;

import com.caldelor.android.activity.R;

/**
 * Paged list of special-price books, the five-discount list with its own discount code and title.
 * The code sent as "discount" is not fixed by the other lists (0 = day-free, 5 = five-discount):
 * 1 is chosen here, and the server stand-in answers the special-price (onsale) books for it.
 */
public class SpecialPriceActivity extends FiveDiacountActivity {

	public SpecialPriceActivity() {
		// The constructor runs before onCreate, so the code is already set when any lifecycle step
		// reads it.
		discountType = 1;
	}

	@Override
	protected void initViews() {
		// Both setText calls come after super.initViews, so these are the last texts written to
		// the two title views.
		super.initViews();
		((TextView) findViewById(R.id.tv_head_title)).setText(R.string.tv_special_price);
		((TextView) findViewById(R.id.tv_head)).setText(R.string.tv_special_price);
	}
}
