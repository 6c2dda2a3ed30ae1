// Stand-in for the ShareSDK WechatMoments platform (not available here): only its share parameters.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
    public static class ShareParams extends Platform.ShareParams {
    }
}
