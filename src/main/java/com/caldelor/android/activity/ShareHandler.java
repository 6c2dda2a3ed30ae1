/*
 * Turns share outcome codes into UI steps; each known code hides the progress and shows a toast.
 */
package com.caldelor.android.activity;

import android.os.Handler;
import android.os.Message;

import com.caldelor.android.utils.LogUtil;

/**
 * Share results from ShareHelper.ShareCallback: 30 cancelled, 31 done, 32 failed.
 */
class ShareHandler extends Handler {
    final ShareActivity activity;

    ShareHandler(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A code that matches no case is ignored.
        switch (msg.what) {
            case 30:
                activity.hideProgress();
                LogUtil.showToast(activity, "分享已取消");
                break;
            case 31:
                activity.hideProgress();
                LogUtil.showToast(activity, "分享成功");
                // Only a successful share closes the screen; after a cancel or a failure the
                // screen stays open.
                activity.finish();
                break;
            case 32:
                activity.hideProgress();
                LogUtil.showToast(activity, "分享失败");
                break;
        }
    }
}
