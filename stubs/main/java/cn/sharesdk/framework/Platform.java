// Stand-in for ShareSDK's Platform. No network and no client apps: authorize() takes the account from
// system properties "sharesdk.<NAME>.userId", ".token", ".userName", ".userIcon" and ".unionid"
// (e.g. sharesdk.Wechat.userId) and reports onComplete, or onError when userId is not set;
// share() keeps the params in lastShared and reports onComplete. Listeners are called on the caller's thread.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private static final String[] ACCOUNT_KEYS = {"userId", "token", "userName", "userIcon", "unionid"};

    protected final Context context;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    /** Returns the subclass's NAME constant itself. */
    public abstract String getName();

    public abstract int getId();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public boolean isValid() {
        return db.getUserId() != null;
    }

    public void removeAccount() {
        db.values.clear();
    }

    public void authorize() {
        authorize(null);
    }

    public void authorize(String[] permissions) {
        String prefix = "sharesdk." + getName() + ".";
        if (System.getProperty(prefix + "userId") == null) {
            if (listener != null) {
                listener.onError(this, ACTION_AUTHORIZING, new Throwable("no account set in " + prefix + "userId"));
            }
            return;
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        for (String key : ACCOUNT_KEYS) {
            String value = System.getProperty(prefix + key);
            if (value != null) {
                db.values.put(key, value);
                res.put(key, value);
            }
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, res);
        }
    }

    /** What was shared last, through any platform: what the friend it went to receives. */
    public static ShareParams lastShared;

    public void share(ShareParams params) {
        lastShared = params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        public int shareType;
        public String title;
        public String text;
        public String imageUrl;
        public String imagePath;
        public String url;
        public String titleUrl;
        public String musicUrl;
        public String extInfo;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setMusicUrl(String musicUrl) {
            this.musicUrl = musicUrl;
        }

        public void setExtInfo(String extInfo) {
            this.extInfo = extInfo;
        }
    }
}
