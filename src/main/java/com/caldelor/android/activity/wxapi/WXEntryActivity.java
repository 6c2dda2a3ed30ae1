/*
 * Handles callbacks from the WeChat client through the ShareSDK handler base class. Incoming
 * requests are ignored, and an app-extend message shown from WeChat has its extInfo text displayed
 * as a short toast.
 */
package com.caldelor.android.activity.wxapi;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/** 微信客户端回调activity示例 */
public class WXEntryActivity extends WechatHandlerActivity {
    /** 微信发来的请求不做处理 */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /**
     * 调用
     * {@link cn.sharesdk.wechat.utils.WXAppExtendObject}
     * 发消息至微信时，接收消息的应用会受到这个消息，并在这里处理
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only a non-null message whose media object is a WXAppExtendObject reaches the toast; any
        // other message type is silently dropped.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

}
