/*
 * Handles the outcome of a feedback submission. A null result is ignored, and an Integer code
 * picks the toast. Code 0 also empties the feedback input; code 1 and any other code only show a
 * toast.
 */
package com.caldelor.android.activity;

import com.caldelor.android.utils.LogUtil;

class FeedbackSubmitCallback implements MyBaseActivity.ResultCallback {
    final FeedBackActivity activity;

    FeedbackSubmitCallback(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        // The result is cast to Integer, so any other type throws ClassCastException here.
        showSubmitResult((Integer) result);
    }

    public void showSubmitResult(Integer resultCode) {
        switch (resultCode) {
            case 0:
                activity.feedbackInput.setText("");
                LogUtil.showToast(activity, "反馈提交成功");
                break;
            case 1:
                LogUtil.showToast(activity, "");
                break;
            default:
                LogUtil.showToast(activity, "");
                break;
        }
    }
}
