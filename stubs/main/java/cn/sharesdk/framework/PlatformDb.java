// Stand-in for ShareSDK's PlatformDb: the account a Platform holds after authorize() (see Platform).
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    final HashMap<String, String> values = new HashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return values.get("userId");
    }

    public String getUserName() {
        return values.get("userName");
    }

    public String getToken() {
        return values.get("token");
    }

    public String getUserIcon() {
        return values.get("userIcon");
    }
}
