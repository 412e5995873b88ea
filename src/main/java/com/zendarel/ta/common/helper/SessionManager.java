/*
 * Keeps the signed-in session in the application's ExpiringCache under six string keys and mirrors
 * it in one static Session object. getSession rebuilds that object from the cache on every call.
 * saveSession, the setters and clearSession write the cache and the object together.
 * isSessionValid builds on getSession, and a separate synchronized flag records readiness.
 */
package com.zendarel.ta.common.helper;

import android.text.TextUtils;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.common.cache.ExpiringCache;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.net.model.Session;

public class SessionManager {
    private static SessionManager instance;
    /**
     * Static and reused: getSession overwrites its fields in place, so callers holding the
     * returned object see later refreshes.
     */
    private static Session session;
    private boolean ready;

    private SessionManager() {

    }

    /**
     * Synchronized on the class so concurrent first calls create a single instance.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public boolean isSessionValid() {
        Session session = getSession();
        // Valid means a non-blank session id and a positive uid; a missing uid reads as -1 and
        // fails the check.
        return (!FileUtils.isBlank(session.sessionId) && session.uid > 0);
    }

    public Session getSession() {
        ExpiringCache cache = MyApplication.getInstance().getImageCache();
        String session_id = cache.getValue("cache_session_id");
        String account_id = cache.getValue("cache_account_id");
        String suid = cache.getValue("cache_uid");
        String uname = cache.getValue("cache_uname");
        String avatar_url = cache.getValue("cache_uavatar_url");
        String user_type = cache.getValue("cache_user_type");
        // Created on first use or after clearSession; every field is then overwritten from the
        // cache, so cached values replace anything set earlier on the object.
        if (session == null)
            session = new Session(null, null, -1, null, null, 0);
        session.sessionId = session_id;
        session.accountId = account_id;
        // A missing uid becomes -1 and a missing user type becomes 0; non-numeric text makes
        // parseLong or parseInt throw NumberFormatException.
        session.uid = (!TextUtils.isEmpty(suid)) ? Long.parseLong(suid) : -1;
        session.avatarUrl = avatar_url;
        session.uname = uname;
        session.userType = TextUtils.isEmpty(user_type) ? 0 : Integer.parseInt(user_type);
        Logger.debug("AccountId: %s, Uid: %d", session.accountId, session.uid);
        return session;
    }

    public void saveSession(Session s, int ttl) {
        ExpiringCache cache = MyApplication.getInstance().getImageCache();
        cache.put("cache_session_id", s.sessionId, ttl);
        cache.put("cache_account_id", s.accountId, ttl);
        cache.put("cache_uid", String.valueOf(s.uid), ttl);
        cache.put("cache_uname", s.uname, ttl);
        cache.put("cache_uavatar_url", s.avatarUrl, ttl);
        cache.put("cache_user_type", String.valueOf(s.userType), ttl);
        SessionManager.session = s;
    }

    public void saveSession(Session s) {
        // The default ttl, 2592000, is the same value the single-field setters use.
        saveSession(s, 2592000);
    }

    public void clearSession() {
        // Keys are removed only while a Session object is held; with none held, the cached values
        // stay.
        if (session != null) {
            ExpiringCache cache = MyApplication.getInstance().getImageCache();
            cache.remove("cache_session_id");
            cache.remove("cache_account_id");
            cache.remove("cache_uid");
            cache.remove("cache_uavatar_url");
            cache.remove("cache_uname");
            cache.remove("cache_user_type");
            session = null;
        }
    }

    /**
     * Setters write the cache and then the held Session, so session must be non-null, meaning
     * getSession or saveSession has run first. A uid of 0 or below, or a null string, is ignored.
     */
    public void setUid(long uid) {
        if (uid > 0) {
            MyApplication.getInstance().getImageCache().put("cache_uid", String.valueOf(uid), 2592000);
            session.uid = uid;
        }
    }

    public void setUname(String uname) {
        if (uname != null) {
            MyApplication.getInstance().getImageCache().put("cache_uname", uname, 2592000);
            session.uname = uname;
        }
    }

    public void setUavatarUrl(String url) {
        if (url != null) {
            MyApplication.getInstance().getImageCache().put("cache_uavatar_url", url, 2592000);
            session.avatarUrl = url;
        }
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }
}
