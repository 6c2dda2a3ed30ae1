/*
 * Shows one ranking as a paged book list. The name from the starting Intent titles the screen, and
 * the id selects the ranking in every page request that newRequest builds.
 */
package com.caldelor.read.market.activity;

import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.BookListParser;

/**
 * Paged book list of one ranking: extras "topName" and "topId" (2 hot, 1 sales, 3 week, or the
 * type of a ranking of the rank page).
 */
public class TopShowActivity extends AdviseActivity {

	private String topName;
	private int topId;

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_topshow);
	}

	@Override
	protected void initExtras() {
		topName = getIntent().getStringExtra("topName");
		// If the Intent has no "topId", the value is 0, which is none of the listed ranking ids.
		topId = getIntent().getIntExtra("topId", 0);
	}

	@Override
	protected void initViews() {
		bindViews(R.id.btn_topshow_back, R.id.lv_topshow, R.id.rl_retry);
		((TextView) findViewById(R.id.tv_topshowname)).setText(topName);
		((TextView) findViewById(R.id.tv_topshowname2)).setText(topName);
	}

	@Override
	MarketRequest newRequest() {
		// page and pageSize are inherited from AdviseActivity and read when the call is made, so
		// each request asks for the current page. BookListParser turns the answer into list rows.
		return new MarketRequest(this, ParamsMapUtil.getRankingParams(page, pageSize, topId, ""), new BookListParser());
	}
}
