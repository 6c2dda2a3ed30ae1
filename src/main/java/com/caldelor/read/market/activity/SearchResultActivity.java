/*
 * Supplies AdviseActivity's hooks for the search-result screen: the layout, the intent extras, the
 * bound views with the searched word as title, and a request factory. The page and pageSize read
 * by newRequest are inherited and never changed here. This class only chooses between tag search
 * and text search by byTag.
 */
package com.caldelor.read.market.activity;

import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.BookListParser;

/**
 * Paged search results: extra "from" is "key" for a typed search (word in "key") or "tag" for a
 * tapped keyword (word in "tag").
 */
public class SearchResultActivity extends AdviseActivity {

	private boolean byTag;
	private String word;

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_searchresult);
	}

	@Override
	protected void initExtras() {
		// Any "from" value other than "tag", including a missing one, is treated as a typed
		// search.
		byTag = "tag".equals(getIntent().getStringExtra("from"));
		word = getIntent().getStringExtra(byTag ? "tag" : "key");
	}

	@Override
	protected void initViews() {
		bindViews(R.id.btn_searchresult_back, R.id.lv_search_tag, R.id.rl_retry);
		((TextView) findViewById(R.id.tv_searchresult)).setText(word);
	}

	@Override
	MarketRequest newRequest() {
		// Builds a new request on each call, with the current page, so every page gets its own
		// request.
		return new MarketRequest(this, byTag ? ParamsMapUtil.getTagBooksParams(page, pageSize, word, "")
				: ParamsMapUtil.getSearchParams(page, pageSize, word, ""), new BookListParser());
	}
}
