/*
 * Branches the reader on a single purchase-check result; a null result ends the check with no
 * further step.
 */
package com.caldelor.android.activity;

import com.caldelor.read.market.model.CheckOrder;

/**
 * Answer of the purchase check for the next paid chapter: state 1 means already bought, so the
 * chapter is fetched; otherwise the order screens open.
 */
class ChapterOrderSuccessCallback implements MyBaseActivity.ResultCallback {
    final ReadActivity activity;

    ChapterOrderSuccessCallback(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        CheckOrder checkOrder = (CheckOrder) result;
        if (checkOrder == null) {
            return;
        }
        // Every state other than 1, not just 0, goes to checkPaidChapter.
        if (checkOrder.getState() == 1) {
            activity.orderChapter();
        } else {
            activity.checkPaidChapter();
        }
    }
}
