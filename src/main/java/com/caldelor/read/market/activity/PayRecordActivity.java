/*
 * Shows the user's recharge records. The "data" string from the Intent is passed to the order-list
 * request that initExtras builds. initViews sends that request once the views are found, and
 * PayRecordCallback receives the parsed item list. initData and initExtras must have run before
 * initViews, or the request and callback are still null.
 */
package com.caldelor.read.market.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.parser.ItemListParser;
import com.caldelor.read.market.params.ParamsMapUtil;

/* 充值记录 */
public class PayRecordActivity extends MyBaseActivity {
    /**
     * Replaced by the "data" extra in initLayout, which may set it to null when the extra is
     * absent.
     */
    private String data = "";
    private Button backButton;
    ListView recordList;
    ImageView noPayImage;
    private ResultCallback callback;
    private MarketRequest loadTask;

    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_pay_record);
        this.data = getIntent().getStringExtra("data");
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.btn_reback_register:
                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.btn_reback_register);
        recordList = findViewById(R.id.lv_record);
        noPayImage = findViewById(R.id.iv_no_pay);
        fetchData(loadTask, callback);
    }

    @Override
    protected void initData() {
        callback = new PayRecordCallback(this);
    }

    @Override
    protected void initExtras() {
        loadTask =
                new MarketRequest(this, ParamsMapUtil.getOrderParams(data, ""),
                        new ItemListParser());
        // Loads without the progress indicator; the list and the no-record image are left to the
        // callback.
        loadTask.setShowProgress(false);
    }

}
