/*
 * Puts the values of a user record returned by a request straight into the account screen's three
 * text views.
 */
package com.caldelor.android.activity;

import com.caldelor.read.market.model.Book;

/**
 * Refreshed account figures (a=userinfo): name, coins and free coins.
 */
class AccountRequestCallback implements MyBaseActivity.ResultCallback {
    final AccountCenterActivity activity;

    AccountRequestCallback(AccountCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        Book user = (Book) result;
        // A null result, or any rating other than 0, leaves the views showing their earlier
        // values.
        if (user != null && user.getRating() == 0) {
            activity.accountNumView.setText(user.getTitle());
            activity.moneyView.setText(String.valueOf(user.getPageCount()));
            activity.exchangeMoneyView.setText(String.valueOf(user.getStatus()));
        }
    }
}
