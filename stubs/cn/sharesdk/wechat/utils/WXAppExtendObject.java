// Stand-in for the ShareSDK WeChat app-extension payload (not available here).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
