// Stand-in for the ShareSDK WeChat callback activity (not available here). WeChat's message
// comes in the starting intent: EXTRA_EXT_INFO, a WXAppExtendObject's extInfo, and
// EXTRA_REQUEST, "get" for a get-message request and anything else for a show-message one. It
// is handed to the matching method, then the activity closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "wx_request";
    public static final String EXTRA_EXT_INFO = "wx_ext_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_EXT_INFO)) {
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = object;
            if ("get".equals(intent.getStringExtra(EXTRA_REQUEST))) {
                onGetMessageFromWXReq(msg);
            } else {
                onShowMessageFromWXReq(msg);
            }
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
