// Stand-in for the ShareSDK social-sharing library (not available here): no platform is
// reachable, so every share reports an error through its listener.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
