/*
 * Click handler for the qqzone row of the share dialog. It opens ShareActivity from ReaderApp's
 * current Activity with the int extra "data" set to 3, then dismisses the dialog passed to its
 * constructor.
 */
package com.caldelor.android.utils;

import android.app.AlertDialog;
import android.view.View;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.activity.ShareActivity;

class ShareQzoneClickListener implements View.OnClickListener {
    final ShareHelper	owner;

    ShareQzoneClickListener( ShareHelper shareHelper,AlertDialog dialog) {
        owner = shareHelper;
        this.dialog =dialog;
    }
    @Override
    public void onClick( View v ) {
        ActivityUtils.startWithIntExtra(
                ReaderApp.instance.currentActivity,
                ShareActivity.class, 3 );
        dialog.dismiss();
    }

    private final AlertDialog dialog;


}
