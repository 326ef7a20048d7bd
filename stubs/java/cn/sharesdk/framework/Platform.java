/*
 * Unlike ShareSDK, share() ignores its ShareParams and neither share() nor authorize() reaches any
 * service; both call only the listener's onError, and with no listener set they do nothing.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform: the sharing and sign-in services are not available here, so
 * share() and authorize() report failure to the listener, and no account is ever bound.
 */
public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return false;
    }

    public void removeAccount() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        fail(ACTION_AUTHORIZING, "sign-in");
    }

    public void share(ShareParams params) {
        fail(ACTION_SHARE, "sharing");
    }

    private void fail(int action, String what) {
        if (listener != null) {
            listener.onError(this, action, new Throwable(name + " " + what + " is not available"));
        }
    }

    /** What to share; kept by key, as ShareSDK does. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setAddress(String address) {
            params.put("address", address);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setMusicUrl(String musicUrl) {
            params.put("musicUrl", musicUrl);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }
    }
}
