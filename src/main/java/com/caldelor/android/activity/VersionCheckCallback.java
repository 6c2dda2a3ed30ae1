package com.caldelor.android.activity;

import com.caldelor.read.market.model.Extra;

/**
 * Result of a=ver (AppUpdateParser). logVersionAndPrepareUpdate hands serverVersionName on as
 * the APK address (lastOpenPath), updateUrl as the info text and updateTitle as the size.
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
        activity.serverVersionCode = extra.getId();
        activity.serverVersionName = extra.getSummary();
        activity.updateUrl = extra.getCover();
        activity.updateTitle = extra.getName();
        // Operator SMS numbers, read by FastRegisActivity.getSmsNumber.
        activity.putStringPref("cmcc", extra.getTags());
        activity.putStringPref("unicom", extra.getUpdateTime());
        activity.putStringPref("telec", extra.getSource());
        activity.logVersionAndPrepareUpdate();
    }
}
