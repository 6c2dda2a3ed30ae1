/*
 * Stores the splash's version reply in the activity fields and in preferences, then goes on to
 * logVersionAndPrepareUpdate. A null reply stops here, and nothing is changed.
 */
package com.caldelor.android.activity;

import com.caldelor.read.market.model.Extra;

/**
 * Result of a=ver (AppUpdateParser): the APK address, info text and size that
 * logVersionAndPrepareUpdate hands on.
 */
class VersionCheckCallback implements MyBaseActivity.ResultCallback {
    final SplashActivity activity;

    VersionCheckCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        Extra extra = (Extra) result;
        if (extra == null) {
            return;
        }
        // The field mapping is the same as on the About screen: id, summary, cover and name hold
        // the version code, address, info text and size.
        activity.serverVersionCode = extra.getId();
        activity.updateUrl = extra.getSummary();
        activity.updateInfo = extra.getCover();
        activity.updateSize = extra.getName();
        // Operator SMS numbers, read by FastRegisActivity.getSmsNumber.
        activity.putStringPref("cmcc", extra.getTags());
        activity.putStringPref("unicom", extra.getUpdateTime());
        activity.putStringPref("telec", extra.getSource());
        activity.logVersionAndPrepareUpdate();
    }
}
