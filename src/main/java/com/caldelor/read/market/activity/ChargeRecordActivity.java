/*
 * Shows the user's recharge records. The "data" extra read in initLayout is passed to
 * getUserPayListParams in initExtras. initData creates the callback, and initViews sends the
 * request, whose parsed result goes to ChargeRecordCallback.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.RechargeRecordParser;

public class ChargeRecordActivity extends MyBaseActivity {

	/**
	 * 充值记录
	 */
	ListView recordList;
	

	ImageView emptyImage;

	Button chargeButton;
	
	/**
	 * 返回键
	 */
	private Button backButton;
	
	private MarketRequest recordLoader;
	private ResultCallback recordCallback;
	
	/**
	 * Starts empty but is replaced by the "data" extra in initLayout, which is null when that
	 * extra is missing.
	 */
	String recordData="";
	
	@Override
	protected void initLayout() {
		this.setContentView(R.layout.layout_charge_record);
		this.recordData = getIntent().getStringExtra("data");
		
	}

	@Override
	protected void initListeners() {
		this.backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_reback_register:
			this.finish();
			break;
		}
	}

	@Override
	protected void initViews() {
		this.recordList = (ListView)findViewById(R.id.lv_record);
		this.emptyImage = (ImageView)findViewById(R.id.iv_no_charge);
		this.chargeButton = (Button)findViewById(R.id.btn_charge);
		this.backButton = (Button)findViewById(R.id.btn_reback_register);
		// Sends the request built in initExtras with the callback made in initData, so both must
		// have run before this point.
		this.fetchData(this.recordLoader, this.recordCallback);
	}

	@Override
	protected void initData() {

		this.recordCallback = new ChargeRecordCallback(this);
	}

	@Override
	protected void initExtras() {
		this.recordLoader = new MarketRequest(this,ParamsMapUtil.getUserPayListParams(this.recordData, ""), new RechargeRecordParser());
		this.recordLoader.setShowProgress(true);
	}

}
