// Stand-in for the ShareSDK platform (not available here): share() sends nothing and
// reports an error to the listener.
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new Throwable("sharing unavailable: " + name));
        }
    }

    public static class ShareParams {
        public String text, imagePath, imageUrl, title, titleUrl, comment, site, siteUrl;
        public int shareType;
    }
}
