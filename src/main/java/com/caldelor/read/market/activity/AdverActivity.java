/*
 * Opens a WebView on the url given in the intent once the views are set up; the activity has no
 * listeners and no data of its own.
 */
package com.caldelor.read.market.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;

/**
 * Shows the web page of an advert banner, given as the extra "adverUrl".
 */
public class AdverActivity extends MyBaseActivity {

	private String adverUrl;

	private WebView webView;

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_adver);
	}

	@Override
	protected void initExtras() {
		adverUrl = getIntent().getStringExtra("adverUrl");
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.wv_gg);
		// Links of the page open here rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// Relies on initExtras having read adverUrl before this runs.
		webView.loadUrl(adverUrl);
	}

	@Override
	protected void initListeners() {
	}
}
