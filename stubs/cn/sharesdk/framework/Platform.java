// Stand-in for the ShareSDK platform (not available here): share() takes the share as the
// platform would, keeps it in Platform.shared for a test to read, and reports it complete.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {
    public static final int ACTION_SHARE = 9;

    /** Every share taken, oldest first. */
    public static final List<Platform> shared = new ArrayList<Platform>();

    private final String name;
    private PlatformActionListener listener;
    private ShareParams params;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ShareParams getParams() {
        return params;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs on the caller's thread before share returns and never gets an error or
     * cancel, unlike ShareSDK, which shares in the background.
     */
    public void share(ShareParams params) {
        this.params = params;
        shared.add(this);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        public String text, imagePath, imageUrl, title, titleUrl, comment, site, siteUrl;
        public int shareType;
    }
}
