/*
 * Copies the version reply into the About screen's fields and into the shared ReaderApp, then lets
 * checkUpdate decide what happens. A null reply only closes the progress.
 */
package com.caldelor.android.activity;

import com.caldelor.read.market.model.Extra;

/**
 * Result of the About screen's a=ver request. The update dialog reads updateInfo, updateVersion and
 * updateSize from ReaderApp.
 */
class UpdateCheckCallback implements MyBaseActivity.ResultCallback {
    final AboutActivity activity;

    UpdateCheckCallback(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        // The request ran with its own progress off, behind showProgressMessage.
        activity.hideProgress();
        Extra extra = (Extra) result;
        if (extra == null) {
            return;
        }
        // The Extra model's generic fields carry the update data: id is the version code, summary
        // the address, cover the info text and name the size.
        activity.serverVersionCode = extra.getId();
        activity.updateUrl = extra.getSummary();
        activity.updateInfo = extra.getCover();
        activity.updateSize = extra.getName();
        ReaderApp.instance.updateInfo = activity.updateInfo;
        // The version code is stored on ReaderApp as a string.
        ReaderApp.instance.updateVersion = String.valueOf(activity.serverVersionCode);
        ReaderApp.instance.updateSize = activity.updateSize;
        activity.checkUpdate();
    }
}
