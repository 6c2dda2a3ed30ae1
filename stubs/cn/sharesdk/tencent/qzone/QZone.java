// Stand-in for the ShareSDK QZone platform (not available here): only its share parameters.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {
    public static class ShareParams extends Platform.ShareParams {
    }
}
