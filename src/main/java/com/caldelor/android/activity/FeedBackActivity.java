/*
 * Sends the text the user types to the server as feedback, in a POST that carries the signed-in
 * account's username. A submit with blank text or no network is stopped with a toast. With no
 * signed-in user, it opens the quick-registration screen instead. Otherwise a request built from a
 * Feedback of name and text goes through fetchData to feedbackCallback, which initData builds.
 */
package com.caldelor.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.activity.FastRegisActivity;
import com.caldelor.read.market.model.Feedback;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.StatusCodeParser;

public class FeedBackActivity extends MyBaseActivity {
    private Button backButton;
    private FrameLayout submitButton;
    EditText feedbackInput;
    private BookDao accountManager;
    private String feedbackContent;
    private String userName;
    private MarketRequest requestTask;
    private Feedback feedbackRequest;
    private ResultCallback feedbackCallback;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_feedback_back:
            finish();
            break;
        case R.id.btn_submit:
            feedbackContent = feedbackInput.getText().toString();
            // Text made only of whitespace counts as empty. trim is used only for this test, and
            // the untrimmed text is what gets sent.
            if ("".equals(feedbackContent.trim())) {
                showToast("内容不可以为空哦");
                break;
            }
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (accountManager.isLoggedIn()) {
                    userName = accountManager.getUser().getTitle();
                    feedbackRequest = new Feedback(userName, feedbackContent);
                    requestTask = new MarketRequest(getApplicationContext(),
                            ParamsMapUtil.getMessageParams(feedbackRequest, ""),
                            new StatusCodeParser());
                    // The action is added to the query string after the parameters are built, and
                    // the request is switched to POST before it is sent.
                    requestTask.url += "&a=insertfeedback";
                    requestTask.setMethod("post");
                    try {
                        fetchData(requestTask, feedbackCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Failures in sending are rethrown unchecked.
                        throw new RuntimeException(e.getMessage());
                    }
                } else {
                    // Without a signed-in user nothing is sent and the typed text stays in the
                    // box.
                    ActivityUtils.start(this, FastRegisActivity.class);
                }
            } else {
                showToast("网络未连接");
            }
            break;
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_feedback);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    @Override
    protected void initViews() {
        backButton = (Button) findViewById(R.id.btn_feedback_back);
        submitButton = (FrameLayout) findViewById(R.id.btn_submit);
        feedbackInput = (EditText) findViewById(R.id.et_feedback);
        // The DAO is opened here and used at each submit to check the login and read the username.
        accountManager = new BookDao(this);
    }

    @Override
    protected void initData() {
        feedbackCallback = new FeedbackSubmitCallback(this);

    }

    @Override
    protected void initExtras() {

    }
}
