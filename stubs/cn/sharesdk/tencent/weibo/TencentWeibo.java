// Stand-in for the ShareSDK TencentWeibo platform (not available here): only its share parameters.
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo {
    public static class ShareParams extends Platform.ShareParams {
    }
}
