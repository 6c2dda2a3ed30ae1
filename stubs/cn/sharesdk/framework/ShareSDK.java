// Stand-in for the ShareSDK social-sharing library (not available here): each platform takes
// its share and reports it complete through its listener (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Does nothing here, whereas ShareSDK's initSDK sets the library up before any platform is
     * used.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
