/*
 * Routes the shelf after a user info request. A rating of 0 opens the account centre with the
 * values as extras, any other rating goes to logoutAndRegister, and a null result does nothing.
 */
package com.caldelor.android.activity;

import android.content.Intent;

import com.caldelor.read.market.model.Book;

/**
 * User info (a=userinfo) for the account centre. A refused user is logged out and sent to
 * registration.
 */
class LoginCallback implements MyBaseActivity.ResultCallback {
    final BookShelfActivity activity;

    LoginCallback(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        Book user = (Book) result;
        if (user == null) {
            return;
        }
        if (user.getRating() == 0) {
            Intent intent = new Intent(activity, AccountCenterActivity.class);
            intent.putExtra("account_name", user.getTitle());
            // The numbers are converted with String.valueOf, so the receiving screen has to read
            // these extras as strings, not as ints.
            intent.putExtra("money", String.valueOf(user.getPageCount()));
            intent.putExtra("mianfeicurrency", String.valueOf(user.getStatus()));
            activity.startActivity(intent);
        } else {
            activity.logoutAndRegister();
        }
    }
}
