/*
 * Builds the Request objects the client sends to its HTTP API, one static factory per endpoint.
 * Each factory creates a Request with a numeric constructor argument, sets the endpoint path with
 * setApiName, and adds named parameters with put, then returns the request without sending it.
 * Most factories carry the session under "session_id" and the caller's id under "uid", so
 * parameter names in the signatures often differ from the wire keys. Some factories also turn on
 * response caching with setCacheEnabled, setCacheStoredInDb and an expiry of 600 seconds (ten
 * minutes) or 31536000 seconds (365 days). That caching is switched on by offset 0, a non-positive
 * target uid, or RelatedEntityProvider already holding the entity. Several entity read factories
 * also call RequestHub.removeCacheEntries while NetworkStateMonitor reports a network, so building
 * them touches shared singletons.
 */
package com.zendarel.ta.net.api;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.net.entity.LabelsLoader;
import com.zendarel.ta.net.entity.action.HiddenProfilesLoader;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.lbs.Location;

/**
 * Holds no fields and no state, only static factories, so builders can be called in any order and
 * from any caller without setup; each call returns a fresh Request that the caller owns.
 */
public final class ApiRequests
{
    /**
     * Carries no session_id, unlike most builders here. Mobile and password go out exactly as
     * passed, with no trimming, format check or null check in this method.
     */
    public static Request loginByMobile(String mobile, String password)
    {
        final Request req = new Request(10001);
        req.setApiName("/login/login_by_mobile");
        req.put("mobile", mobile);
        req.put("password", password);
        return req;
    }

    /**
     * Same shape as loginByMobile but keyed by provider: uId goes under weibo_uid and accessToken
     * under weibo_access_token. The Weibo, QQ and Douban login builders differ only in path, key
     * prefix and constructor number.
     */
    public static Request loginByWeibo(String uId, String accessToken)
    {
        final Request req = new Request(10015);
        req.setApiName("/login/login_by_weibo");
        req.put("weibo_uid", uId);
        req.put("weibo_access_token", accessToken);
        return req;
    }

    /**
     * QQ variant of the third-party login; both values use qq_ prefixed keys and no session is
     * sent.
     */
    public static Request loginByQq(String uId, String accessToken)
    {
        final Request req = new Request(10016);
        req.setApiName("/login/login_by_qq");
        req.put("qq_uid", uId);
        req.put("qq_access_token", accessToken);
        return req;
    }

    /**
     * Douban variant of the third-party login; both values use douban_ prefixed keys and no
     * session is sent.
     */
    public static Request loginByDouban(String uId, String accessToken)
    {
        final Request req = new Request(10017);
        req.setApiName("/login/login_by_douban");
        req.put("douban_uid", uId);
        req.put("douban_access_token", accessToken);
        return req;
    }

    /**
     * Sends both the session and the numeric user id; uId is a long and goes under uid, the same
     * key the other account builders use for the caller.
     */
    public static Request logout(String sid, long uId)
    {
        final Request req = new Request(10002);
        req.setApiName("/login/logout");
        req.put("session_id", sid);
        req.put("uid", uId);
        return req;
    }

    /**
     * Takes only the mobile number and no session, while the captcha builders that follow it all
     * send a session_id.
     */
    public static Request registerByMobile(String mobile)
    {
        final Request req = new Request(10003);
        req.setApiName("/login/register_by_mobile");
        req.put("mobile", mobile);
        return req;
    }

    /**
     * Pairs with validateRegisterCaptcha, which repeats the same session_id and mobile keys and
     * adds the captcha text.
     */
    public static Request sendRegisterCaptcha(String sid, String mobile)
    {
        final Request req = new Request(10004);
        req.setApiName("/login/send_register_captcha_by_mobile");
        req.put("session_id", sid);
        req.put("mobile", mobile);
        return req;
    }

    /**
     * Sends the session, mobile and captcha together; the captcha string is passed through as
     * typed, with no length or digit check here.
     */
    public static Request validateRegisterCaptcha(String sid, String mobile,
            String captcha)
    {
        final Request req = new Request(10005);
        req.setApiName("/login/validate_register_captcha_by_mobile");
        req.put("session_id", sid);
        req.put("mobile", mobile);
        req.put("captcha", captcha);
        return req;
    }

    /**
     * Lives under the /user/ path although its neighbours are /login/ endpoints; it only sends the
     * session and the proposed nickname.
     */
    public static Request prepareUserNickname(String sid, String nickname)
    {
        final Request req = new Request(10006);
        req.setApiName("/user/prepare_user_nickname");
        req.put("session_id", sid);
        req.put("nickname", nickname);
        return req;
    }

    /**
     * Gender is an int sent unchanged and uavatar is an Attachment sent under "uavatar"; neither
     * is checked here, so a null avatar is handed to Request.put as is.
     */
    public static Request createUserByMobile(String sid, String mobile,
            String password, String nickname, int gender, Attachment uavatar)
    {
        final Request req = new Request(10007);
        req.setApiName("/login/create_user_by_mobile");
        req.put("session_id", sid);
        req.put("mobile", mobile);
        req.put("password", password);
        req.put("nickname", nickname);
        req.put("gender", gender);
        req.put("uavatar", uavatar);
        return req;
    }

    /**
     * Same fields as createUserByMobile except that mobile and password are replaced by the Weibo
     * uid and access token under weibo_ keys.
     */
    public static Request createUserByWeibo(String sid, String uId,
            String accessToken, String nickname, int gender, Attachment uavatar)
    {
        final Request req = new Request(100018);
        req.setApiName("/login/create_user_by_weibo");
        req.put("session_id", sid);
        req.put("weibo_uid", uId);
        req.put("weibo_access_token", accessToken);
        req.put("nickname", nickname);
        req.put("gender", gender);
        req.put("uavatar", uavatar);
        return req;
    }

    /**
     * Same fields as createUserByWeibo with qq_ prefixed keys for the provider id and token.
     */
    public static Request createUserByQq(String sid, String uId,
            String accessToken, String nickname, int gender, Attachment uavatar)
    {
        final Request req = new Request(100019);
        req.setApiName("/login/create_user_by_qq");
        req.put("session_id", sid);
        req.put("qq_uid", uId);
        req.put("qq_access_token", accessToken);
        req.put("nickname", nickname);
        req.put("gender", gender);
        req.put("uavatar", uavatar);
        return req;
    }

    /**
     * Same fields as createUserByWeibo with douban_ prefixed keys for the provider id and token.
     */
    public static Request createUserByDouban(String sid, String uId,
            String accessToken, String nickname, int gender, Attachment uavatar)
    {
        final Request req = new Request(100020);
        req.setApiName("/login/create_user_by_douban");
        req.put("session_id", sid);
        req.put("douban_uid", uId);
        req.put("douban_access_token", accessToken);
        req.put("nickname", nickname);
        req.put("gender", gender);
        req.put("uavatar", uavatar);
        return req;
    }

    /**
     * Starts the password reset flow from just a mobile number; no session is sent.
     */
    public static Request findPwdByMobile(String mobile)
    {
        final Request req = new Request(10008);
        req.setApiName("/login/find_pwd_by_mobile");
        req.put("mobile", mobile);
        return req;
    }

    /**
     * Sends the session with the mobile; resetPwdByMobile later repeats both keys together with
     * the new password and captcha.
     */
    public static Request sendFindPwdCaptcha(String sid, String mobile)
    {
        final Request req = new Request(10009);
        req.setApiName("/login/send_find_pwd_captcha_by_mobile");
        req.put("session_id", sid);
        req.put("mobile", mobile);
        return req;
    }

    /**
     * The new password travels under "password", the same key the login and create-user builders
     * use.
     */
    public static Request resetPwdByMobile(String sid, String mobile,
            String pwd, String captcha)
    {
        final Request req = new Request(10010);
        req.setApiName("/login/reset_pwd_by_mobile");
        req.put("session_id", sid);
        req.put("mobile", mobile);
        req.put("password", pwd);
        req.put("captcha", captcha);
        return req;
    }

    /**
     * Sends only the session and uid, with no password or captcha; those go with
     * validateSendSettingPwdCaptcha.
     */
    public static Request setPwdByMobile(String sid, long uId)
    {
        final Request req = new Request(10011);
        req.setApiName("/login/set_pwd_by_mobile");
        req.put("session_id", sid);
        req.put("uid", uId);
        return req;
    }

    /**
     * Keyed by uid rather than by mobile, unlike the registration and reset captcha builders.
     */
    public static Request sendSettingPwdCaptcha(String sid, long uId)
    {
        final Request req = new Request(10012);
        req.setApiName("/login/send_setting_pwd_captcha_by_mobile");
        req.put("session_id", sid);
        req.put("uid", uId);
        return req;
    }

    /**
     * Completes the set-password flow: password and captcha are sent together with the session and
     * uid.
     */
    public static Request validateSendSettingPwdCaptcha(String sid, long uId,
            String pwd, String captcha)
    {
        final Request req = new Request(
                10013);
        req.setApiName("/login/validate_send_setting_pwd_captcha_by_mobile");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("password", pwd);
        req.put("captcha", captcha);
        return req;
    }

    /**
     * Read-only account query with session and uid; no caching flags are set, so it does not use
     * the cache setup seen in later builders.
     */
    public static Request getLoginAccounts(String sid, long uId)
    {
        final Request req = new Request(10014);
        req.setApiName("/login/get_login_accounts");
        req.put("session_id", sid);
        req.put("uid", uId);
        return req;
    }

    /**
     * Sends the mobile together with the caller's session and uid.
     */
    public static Request bindMobile(String sid, long uId, String mobile)
    {
        final Request req = new Request(100021);
        req.setApiName("/login/bind_mobile");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("mobile", mobile);
        return req;
    }

    /**
     * Mobile is sent alongside uid, so the captcha request names both the account and the number
     * to bind.
     */
    public static Request sendBindingMobileCaptcha(String sid, long uId,
            String mobile)
    {
        final Request req = new Request(100022);
        req.setApiName("/login/send_binding_mobile_captcha");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("mobile", mobile);
        return req;
    }

    /**
     * The password travels with the captcha, so binding a mobile needs the account password as
     * well as the code.
     */
    public static Request validateBindingMobileCaptcha(String sid, long uId,
            String mobile, String pwd, String captcha)
    {
        final Request req = new Request(100023);
        req.setApiName("/login/validate_binding_mobile_captcha");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("mobile", mobile);
        req.put("password", pwd);
        req.put("captcha", captcha);
        return req;
    }

    /**
     * Binding a provider account sends the account password plus the provider uid and token; the
     * path carries the _2 suffix.
     */
    public static Request bindWeibo(String sid, long uId, String pwd,
            String weiboUid, String weiboAccessToken)
    {
        final Request req = new Request(100024);
        req.setApiName("/login/bind_weibo_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("password", pwd);
        req.put("weibo_uid", weiboUid);
        req.put("weibo_access_token", weiboAccessToken);
        return req;
    }

    /**
     * Same fields as bindWeibo with qq_ prefixed provider keys.
     */
    public static Request bindQq(String sid, long uId, String pwd,
            String qqUid, String qqAccessToken)
    {
        final Request req = new Request(100025);
        req.setApiName("/login/bind_qq_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("password", pwd);
        req.put("qq_uid", qqUid);
        req.put("qq_access_token", qqAccessToken);
        return req;
    }

    /**
     * Same fields as bindWeibo with douban_ prefixed provider keys.
     */
    public static Request bindDouban(String sid, long uId, String pwd,
            String doubanUid, String doubanAccessToken)
    {
        final Request req = new Request(100026);
        req.setApiName("/login/bind_douban_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("password", pwd);
        req.put("douban_uid", doubanUid);
        req.put("douban_access_token", doubanAccessToken);
        return req;
    }

    /**
     * Unbinding sends only session, uid and password; no provider uid or token is needed.
     */
    public static Request unbindWeibo(String sid, long uId, String pwd)
    {
        final Request req = new Request(100028);
        req.setApiName("/login/unbind_weibo_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("password", pwd);
        return req;
    }

    /**
     * Same fields as unbindWeibo, on the QQ path.
     */
    public static Request unbindQq(String sid, long uId, String pwd)
    {
        final Request req = new Request(100029);
        req.setApiName("/login/unbind_qq_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("password", pwd);
        return req;
    }

    /**
     * Same fields as unbindWeibo, on the Douban path.
     */
    public static Request unbindDouban(String sid, long uId, String pwd)
    {
        final Request req = new Request(100030);
        req.setApiName("/login/unbind_douban_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("password", pwd);
        return req;
    }

    /**
     * Weixin login sends only uid and token, without the open id that createUserByWeixin and
     * bindWeixin add.
     */
    public static Request loginByWeixin(String weixinUid,
            String weixinAccessToken)
    {
        final Request req = new Request(10031);
        req.setApiName("/login/login_by_weixin");
        req.put("weixin_uid", weixinUid);
        req.put("weixin_access_token", weixinAccessToken);
        return req;
    }

    /**
     * Unlike the other create-user builders this one sends three provider values: uid, open id and
     * access token.
     */
    public static Request createUserByWeixin(String sid, String weixinUid,
            String weixinOpenId, String weixinAccessToken, String nickname,
            int gender, Attachment uavatar)
    {
        final Request req = new Request(100032);
        req.setApiName("/login/create_user_by_weixin");
        req.put("session_id", sid);
        req.put("weixin_uid", weixinUid);
        req.put("weixin_open_id", weixinOpenId);
        req.put("weixin_access_token", weixinAccessToken);
        req.put("nickname", nickname);
        req.put("gender", gender);
        req.put("uavatar", uavatar);
        return req;
    }

    /**
     * Adds weixin_open_id to the fields bindWeibo sends.
     */
    public static Request bindWeixin(String sid, long uId, String pwd,
            String weixinUid, String weixinOpenId, String weixinAccessToken)
    {
        final Request req = new Request(100033);
        req.setApiName("/login/bind_weixin_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("password", pwd);
        req.put("weixin_uid", weixinUid);
        req.put("weixin_open_id", weixinOpenId);
        req.put("weixin_access_token", weixinAccessToken);
        return req;
    }

    /**
     * Same fields as the other unbind builders, on the Weixin path.
     */
    public static Request unbindWeixin(String sid, long uId, String pwd)
    {
        final Request req = new Request(100034);
        req.setApiName("/login/unbind_weixin_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("password", pwd);
        return req;
    }

    /**
     * The target number goes under new_mobile, not mobile, so it is not mixed up with the
     * account's current number.
     */
    public static Request sendChangingMobileCaptcha(String sid, long uId,
            String newMobile)
    {
        final Request req = new Request(100035);
        req.setApiName("/login/send_changing_mobile_captcha");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("new_mobile", newMobile);
        return req;
    }

    /**
     * Repeats new_mobile from sendChangingMobileCaptcha and adds the password and captcha.
     */
    public static Request validateChangingMobileCaptcha(String sid, long uId,
            String newMobile, String pwd, String captcha)
    {
        final Request req = new Request(
                100036);
        req.setApiName("/login/validate_changing_mobile_captcha");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("new_mobile", newMobile);
        req.put("password", pwd);
        req.put("captcha", captcha);
        return req;
    }

    /**
     * Sends the password alone for checking against the account identified by session and uid.
     */
    public static Request validatePwdByMobile(String sid, long uId,
            String password)
    {
        final Request req = new Request(100037);
        req.setApiName("/login/validate_pwd_by_mobile");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("password", password);
        return req;
    }

    // 用户

    public static Request getBasicInfo(String sid, long uId, long targetUId)
    {
        // The caller's own id goes under cuid and the profile being read goes under uid, the
        // reverse of most builders where uid is the caller.
        final Request req = new Request(11001);
        req.setApiName("/user/get_basic_info");
        // Caching is chosen by targetUId alone: 0 or any negative value gives a cached request for
        // 600 seconds, stored through setCacheStoredInDb; a positive id such as 42 gives a request
        // with no cache flags.
        if (targetUId <= 0) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(600);
        }
        req.put("session_id", sid);
        req.put("cuid", uId);
        req.put("uid", targetUId);
        return req;
    }

    public static Request getUserRelatedEntities(String sid, long uId,
            long targetUId, long latestTime)
    {
        // Same cuid/uid split as getBasicInfo; latestTime goes under latest_time.
        final Request req = new Request(11002);
        req.setApiName("/user/get_user_related_entities_3");
        // When targetUId is 0 or negative the result is cached for 31536000 seconds (365 days),
        // far longer than the 600 seconds getBasicInfo uses for the same condition.
        if (targetUId <= 0) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(31536000);
        }
        req.put("session_id", sid);
        req.put("cuid", uId);
        req.put("uid", targetUId);
        req.put("latest_time", latestTime);
        return req;
    }

    public static Request getAllUpdatedMessages(String sid, long uId,
            int entityType, boolean isPlanter, int offset, int count)
    {
        // entityType goes under etype, isPlanter as a boolean under is_planter, and count under
        // len, the page size key every paged builder here uses.
        final Request req = new Request(11003);
        req.setApiName("/emsg/get_all_updated");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("etype", entityType);
        req.put("is_planter", isPlanter);
        req.put("offset", offset);
        req.put("len", count);
        return req;
    }

    public static Request updateEntitiesSeqNum(String sid, long uId,
            long[] eids, long[] seqNums)
    {
        // eids and seq_nums go out as two separate arrays; their lengths are not compared here.
        final Request req = new Request(11004);
        req.setApiName("/user/update_entities_seq_num");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eids", eids);
        req.put("seq_nums", seqNums);
        return req;
    }

    public static Request updateMood(String sid, long uId, String mood)
    {
        // Sends the mood text as given; an empty or null string is not filtered out here.
        final Request req = new Request(11005);
        req.setApiName("/user/update_mood");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("mood", mood);
        return req;
    }

    public static Request updateAvatar(String sid, long uId,
            Attachment uavatarFile)
    {
        // The file goes under "uavatar", the same key the create-user builders use for the initial
        // avatar.
        final Request req = new Request(11006);
        req.setApiName("/user/update_avatar");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("uavatar", uavatarFile);
        return req;
    }

    public static Request updateBg(String sid, long uId, Attachment bgFile)
    {
        // The background file goes under "bg"; the path has the _2 suffix.
        final Request req = new Request(11007);
        req.setApiName("/user/update_bg_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("bg", bgFile);
        return req;
    }

    public static Request updateNickname(String sid, long uId, String nickname)
    {
        // Sends the nickname only; the separate prepareUserNickname builder is not called from
        // here.
        final Request req = new Request(11008);
        req.setApiName("/user/update_nickname");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("nickname", nickname);
        return req;
    }

    public static Request updateGender(String sid, long uId, int gender)
    {
        // Gender is an int sent unchanged; no range is checked here.
        final Request req = new Request(11009);
        req.setApiName("/user/update_gender");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("gender", gender);
        return req;
    }

    public static Request updateBirthAge(String sid, long uId, int age)
    {
        // The value goes under "age" on the update_birth_age path; it is an int with no range
        // check here.
        final Request req = new Request(11010);
        req.setApiName("/user/update_birth_age");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("age", age);
        return req;
    }

    public static Request getBlacklist(String sid, long uId, int offset, int len)
    {
        // Plain offset/len paging with no caching, so every page goes out uncached.
        final Request req = new Request(11011);
        req.setApiName("/user/get_blacklist");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request addUserToBlacklist(String sid, long uId,
            long addedUid)
    {
        // The user being blocked goes under "badass_uid"; delUserFromBlacklist uses the same key
        // for the user being released.
        final Request req = new Request(11012);
        req.setApiName("/user/add_user_to_blacklist");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("badass_uid", addedUid);
        return req;
    }

    public static Request delUserFromBlacklist(String sid, long uId,
            long deledUid)
    {
        // Mirror of addUserToBlacklist on the delete path, with the same key for the other user.
        final Request req = new Request(11013);
        req.setApiName("/user/del_user_from_blacklist");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("badass_uid", deledUid);
        return req;
    }

    public static Request getNewFriendCount(String sid, long uId,
            String deviceOs, String deviceId)
    {
        // Device OS and device id are sent as strings alongside the session; the path carries the
        // _2 suffix.
        final Request req = new Request(11014);
        req.setApiName("/user/get_new_friend_count_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("device_os", deviceOs);
        req.put("device_id", deviceId);
        return req;
    }

    public static Request getFriends(String sid, long uId, long latestModified,
            int offset, int len)
    {
        // latestModified goes under latest_time, and paging uses offset and len.
        final Request req = new Request(11015);
        req.setApiName("/user/get_friends");
        // Only the first page is cached, for 365 days; a request with offset 20 has no cache
        // flags, so later pages always go to the network.
        if (offset == 0) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(31536000);
        }
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("latest_time", latestModified);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request getNewFriends(String sid, long uId, int offset,
            int len)
    {
        // Paged like getFriends but never sets cache flags, whatever the offset.
        final Request req = new Request(11035);
        req.setApiName("/user/get_new_friends");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request getRecommendZones(String sid, long uId,
            Location location, int entityNumOfZone, int offset, int len)
    {
        // entityNumOfZone goes under entity_top_num; the Location object is put as given,
        // including null.
        final Request req = new Request(11017);
        req.setApiName("/user/get_recommend_zones");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("location", location);
        req.put("entity_top_num", entityNumOfZone);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request updateMemoName(String sid, long uId, long friendUId,
            String memoName)
    {
        // The friend's id goes under friend_uid and the new name under friend_memo_name.
        final Request req = new Request(11018);
        req.setApiName("/user/update_memo_name");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("friend_uid", friendUId);
        req.put("friend_memo_name", memoName);
        return req;
    }

    public static Request delFriend(String sid, long uId, long friendUId)
    {
        // Identifies the friend by friend_uid, the same key getFriendship and updateMemoName use.
        final Request req = new Request(11019);
        req.setApiName("/user/del_friend");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("friend_uid", friendUId);
        return req;
    }

    public static Request getInvitations(String sid, long uId,
            String mfsDeviceOs, String mfsDeviceId, int offset, int len)
    {
        // The mfs device arguments go under the plain device_os and device_id keys, then offset
        // and len.
        final Request req = new Request(11020);
        req.setApiName("/user/get_invitations");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("device_os", mfsDeviceOs);
        req.put("device_id", mfsDeviceId);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request inviteFriend(String sid, long uId,
            long inviteeFriendUId, int inviteType, String message)
    {
        // Three keys differ from the names: inviteeFriendUId becomes invited_uid, inviteType
        // invited_type and message verify_msg.
        final Request req = new Request(11021);
        req.setApiName("/user/invite_friend");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("invited_uid", inviteeFriendUId);
        req.put("invited_type", inviteType);
        req.put("verify_msg", message);
        return req;
    }

    public static Request acceptFriend(String sid, long uId, long fromUId)
    {
        // The inviting user's id goes under from_uid.
        final Request req = new Request(11022);
        req.setApiName("/user/accept_friend");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("from_uid", fromUId);
        return req;
    }

    public static Request getUnfriendUsers(String sid, long uId,
            String mfsDeviceOs, String mfsDeviceId, int offset, int len)
    {
        // getUnfriendUsers, getUnfriendUsersByMfs and getNotUsersByMfs send identical keys and
        // differ only in path and constructor number.
        final Request req = new Request(11025);
        req.setApiName("/user/get_unfriend_users");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("device_os", mfsDeviceOs);
        req.put("device_id", mfsDeviceId);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request getUnfriendUsersByMfs(String sid, long uId,
            String mfsDeviceOs, String mfsDeviceId, int offset, int len)
    {
        // Same parameters as getUnfriendUsers, on the _by_mfs path.
        final Request req = new Request(11026);
        req.setApiName("/user/get_unfriend_users_by_mfs");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("device_os", mfsDeviceOs);
        req.put("device_id", mfsDeviceId);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request getNotUsersByMfs(String sid, long uId,
            String mfsDeviceOs, String mfsDeviceId, int offset, int len)
    {
        // Same parameters as getUnfriendUsers, on the get_not_users_by_mfs path.
        final Request req = new Request(11027);
        req.setApiName("/user/get_not_users_by_mfs");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("device_os", mfsDeviceOs);
        req.put("device_id", mfsDeviceId);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request updateMobileFriendships(String sid, long uId,
            String deviceOs, String deviceId, Attachment mfsDataFile)
    {
        // The Attachment goes under mobile_friendships; device OS and id are sent with it.
        final Request req = new Request(11028);
        req.setApiName("/user/update_mobile_friendships");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("device_os", deviceOs);
        req.put("device_id", deviceId);
        req.put("mobile_friendships", mfsDataFile);
        return req;
    }

    public static Request getFriendship(String sid, long uId, long friendUId)
    {
        // Queries one relation by friend_uid; no caching is set.
        final Request req = new Request(11030);
        req.setApiName("/user/get_friendship");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("friend_uid", friendUId);
        return req;
    }

    public static Request pickEntity(String sid, long uId, long eid,
            int ebranch, boolean isLocationShown)
    {
        // isLocationShown goes out under is_visible, the same key updateCloseStatus uses for its
        // location flag.
        final Request req = new Request(11032);
        req.setApiName("/user/pick_entity");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("is_visible", isLocationShown);
        req.put("ebranch", ebranch);
        return req;
    }

    public static Request unpickEntity(String sid, long uId, long eid,
            boolean isFollow)
    {
        // isFollow is sent as a boolean under is_follow together with the entity id.
        final Request req = new Request(11033);
        req.setApiName("/user/unpick_entity");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("is_follow", isFollow);
        return req;
    }

    public static Request report(String sid, long uId, int reportType,
            int contentType, long eid, long sid2, long attrId,
            long profileSpid, String content)
    {
        // sid is the session and goes under session_id, while sid2 fills the separate "sid" key;
        // profileSpid goes under spid and content under report_content.
        final Request req = new Request(11034);
        req.setApiName("/user/report");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("report_type", reportType);
        req.put("content_type", contentType);
        req.put("eid", eid);
        req.put("sid", sid2);
        req.put("attr_id", attrId);
        req.put("spid", profileSpid);
        req.put("report_content", content);
        return req;
    }

    public static Request getGroupsWithMembers(String sid, long uId,
            int topNum, int offset, int len)
    {
        // topNum goes under top_num; as with getFriends, only offset 0 gets the 365-day cache
        // flags.
        final Request req = new Request(11037);
        req.setApiName("/user/get_groups_with_members");
        if (offset == 0) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(31536000);
        }
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("top_num", topNum);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request addGroup(String sid, long uId, String gname,
            long[] guids, Attachment gavatar)
    {
        // Member ids go as a long array under guids and the avatar Attachment under gavatar; none
        // of them is checked for null here.
        final Request req = new Request(11038);
        req.setApiName("/user/add_group");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("gname", gname);
        req.put("guids", guids);
        req.put("gavatar", gavatar);
        return req;
    }

    public static Request updateGroupAvatar(String sid, long uId, long gid,
            Attachment gavatar)
    {
        // Same gavatar key as addGroup, scoped by gid.
        final Request req = new Request(11039);
        req.setApiName("/user/update_gavatar");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("gid", gid);
        req.put("gavatar", gavatar);
        return req;
    }

    public static Request updateGroupName(String sid, long uId, long gid,
            String gname)
    {
        // Renames the group identified by gid; the new name goes under gname, as in addGroup.
        final Request req = new Request(11040);
        req.setApiName("/user/update_group_name");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("gid", gid);
        req.put("gname", gname);
        return req;
    }

    public static Request delGroup(String sid, long uId, long gid)
    {
        // Identifies the group by gid only; its members are not sent.
        final Request req = new Request(11041);
        req.setApiName("/user/del_group");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("gid", gid);
        return req;
    }

    public static Request getGroupMembers(String sid, long uId, long gid,
            int offset, int len)
    {
        // Paged by offset and len with no caching.
        final Request req = new Request(11042);
        req.setApiName("/user/get_members");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("gid", gid);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request addGroupMembers(String sid, long uId, long gid,
            long[] addedUids)
    {
        // Added ids reuse the guids key from addGroup.
        final Request req = new Request(11043);
        req.setApiName("/user/add_group_members");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("gid", gid);
        req.put("guids", addedUids);
        return req;
    }

    public static Request delGroupMembers(String sid, long uId, long gid,
            long[] deledUids)
    {
        // Removed ids also go under guids; only the path tells the server to remove them.
        final Request req = new Request(11045);
        req.setApiName("/user/del_group_members");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("gid", gid);
        req.put("guids", deledUids);
        return req;
    }

    public static Request getPrivateSetting(String sid, long uId)
    {
        // Reads settings for the caller only; no other user id is sent.
        final Request req = new Request(11047);
        req.setApiName("/user/get_private_setting");
        req.put("session_id", sid);
        req.put("uid", uId);
        return req;
    }

    public static Request setFriendVerifiable(String sid, long uId,
            boolean friendVerifiable)
    {
        // The boolean goes under "verifiable".
        final Request req = new Request(11048);
        req.setApiName("/user/set_friend_verifiable");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("verifiable", friendVerifiable);
        return req;
    }

    public static Request setWorldVisible(String sid, long uId,
            boolean worldVisible)
    {
        // The boolean goes under world_visible.
        final Request req = new Request(11050);
        req.setApiName("/user/set_world_visible");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("world_visible", worldVisible);
        return req;
    }

    public static Request setUnfriendMsgBlocked(String sid, long uId,
            boolean isBlocked)
    {
        // The boolean goes under unfriend_msg_blocked.
        final Request req = new Request(11051);
        req.setApiName("/user/set_unfriend_msg_blocked");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("unfriend_msg_blocked", isBlocked);
        return req;
    }

    public static Request setEntityFollowed(String sid, long uId,
            boolean followed)
    {
        // The boolean goes under entity_followed.
        final Request req = new Request(11052);
        req.setApiName("/user/set_entity_followed");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("entity_followed", followed);
        return req;
    }

    public static Request setEntityNotifiable(String sid, long uId,
            boolean notifiable)
    {
        // The boolean goes under "notifiable".
        final Request req = new Request(11049);
        req.setApiName("/user/set_entity_notifiable");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("notifiable", notifiable);
        return req;
    }

    // 消息后台

    public static Request getAllUnreadMessages(String sid, long uId)
    {
        // Takes only session and uid; the path is used as written.
        final Request req = new Request(13001);
        req.setApiName("/emsg/get_all_unreadn");
        req.put("session_id", sid);
        req.put("uid", uId);
        return req;
    }

    public static Request clearEntityUnread(String sid, long uId, long eid)
    {
        // Targets one entity by eid; clearEntityUpdated sends the same three keys on a different
        // path.
        final Request req = new Request(13004);
        req.setApiName("/emsg/clear_entity_unread");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        return req;
    }

    public static Request getP2pActiveList(String sid, long uId,
            long latestTime, int offset, int len)
    {
        // Paged with latest_time, offset and len, but unlike getSysBcActiveList it never sets
        // cache flags.
        final Request req = new Request(13005);
        req.setApiName("/emsg/get_p2p_active_list");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("latest_time", latestTime);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request getSysBcActiveList(String sid, long uId,
            long latestTime, int offset, int len)
    {
        // Same keys as getP2pActiveList.
        final Request req = new Request(13006);
        req.setApiName("/emsg/get_sys_bc_active_list");
        // Only offset 0 is cached, and for 600 seconds rather than the 365 days used by the other
        // first-page caches.
        if (offset == 0) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(600);
        }
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("latest_time", latestTime);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request removeEntity(String sid, long selfUId, long selectedEid)
    {
        // selfUId and selectedEid map to the usual uid and eid keys.
        final Request req = new Request(13007);
        req.setApiName("/emsg/remove_entity");
        req.put("session_id", sid);
        req.put("uid", selfUId);
        req.put("eid", selectedEid);
        return req;
    }

    public static Request getEntityMsgs(String sid, long uId, long eid,
            int offset, int len)
    {
        // Paged by offset and len for one eid, with no caching.
        final Request req = new Request(13008);
        req.setApiName("/emsg/get_entity_msgs");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request clearEntityUpdated(String sid, long uId, long eid)
    {
        // Same three keys as clearEntityUnread on the clear_entity_updated path.
        final Request req = new Request(13011);
        req.setApiName("/emsg/clear_entity_updated");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        return req;
    }

    public static Request getEntityMsgBlocks(String sid, long uId, long eid)
    {
        // Reads block settings for one entity; setEntityMsgBlock and clearEntityMsgBlock change
        // them.
        final Request req = new Request(13012);
        req.setApiName("/emsg/get_entity_msg_blocks");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        return req;
    }

    public static Request setEntityMsgBlock(String sid, long uId, long eid,
            int mtype)
    {
        // mtype goes under block_type.
        final Request req = new Request(13013);
        req.setApiName("/emsg/set_entity_msg_block");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("block_type", mtype);
        return req;
    }

    public static Request clearEntityMsgBlock(String sid, long uId, long eid,
            int mtype)
    {
        // Same keys as setEntityMsgBlock, so the same mtype value names the block to clear.
        final Request req = new Request(13014);
        req.setApiName("/emsg/clear_entity_msg_block");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("block_type", mtype);
        return req;
    }

    // 实体

    public static Request getEntityIdentity(String sid, long uId, long eid)
    {
        // Parameters are put before the cache decision, and the cache flags are set only for
        // entities RelatedEntityProvider already holds.
        final Request req = new Request(14001);
        req.setApiName("/entity/get_identity");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        // For an eid the provider holds, the request is cached for 365 days; for any other eid it
        // has no cache flags. The cache-entry removal below runs either way.
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(31536000);
        }
        if (NetworkStateMonitor.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            // Runs only while a network is available, so offline nothing is removed. It
            // comes after every parameter and after the eid check, so req.hashCode() and req.getRequestType()
            // are read from the finished request. New parameters belong above this call, not below
            // it.
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.getRequestType());
        }
        return req;
    }

    public static Request getEntityBasicInfo(String sid, long uId, long eid)
    {
        // Uses the same related-entity cache rule as getEntityIdentity but does no cache-entry
        // removal, so a cached entry is not cleared when this request is built.
        final Request req = new Request(14002);
        req.setApiName("/entity/get_basic_info");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(31536000);
        }
        return req;
    }

    public static Request getSegRelatableEntities(String sid, long uId,
            long eid, int offset, int len)
    {
        // Cached for 600 seconds on offset 0, independent of whether the entity is related.
        final Request req = new Request(14052);
        req.setApiName("/entity/get_seg_relatable_entities");
        if (offset == 0) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(600);
        }
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request getEntityCloseStatus(String sid, long uId, long eid)
    {
        // Same build order as getEntityIdentity: parameters first, related-entity caching, then
        // cache-entry removal while online.
        final Request req = new Request(14053);
        req.setApiName("/entity/get_close_status");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(31536000);
        }
        // Uses the same online-only removal as getEntityIdentity, after the last put and the cache
        // flags.
        if (NetworkStateMonitor.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.getRequestType());
        }
        return req;
    }

    public static Request updateCloseStatus(String sid, long uId, long eid,
            int closeStatus, int ebranch, boolean isLocationShown)
    {
        // close_status is always sent; the branch and the location flag are optional.
        final Request req = new Request(14054);
        req.setApiName("/entity/update_close_status");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("close_status", closeStatus);
        // Both extra keys hang on ebranch alone: with ebranch 0 or negative neither ebranch nor
        // is_visible is sent and isLocationShown is ignored.
        if (ebranch > 0) {
            req.put("ebranch", ebranch);
            req.put("is_visible", isLocationShown);
        }
        return req;
    }

    public static Request getNearbyEntities(String sid, long uId, int type,
            Location location, int offset, int len)
    {
        // offset and len are always sent; etype and location are added only when given.
        final Request req = new Request(14055);
        req.setApiName("/entity/get_nearby_entities");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("offset", offset);
        req.put("len", len);
        // A type of 0 or below leaves etype out of the request entirely.
        if (type > 0) {
            req.put("etype", type);
        }
        // A null location is left out of the request rather than put as null.
        if (location != null) {
            req.put("location", location);
        }
        return req;
    }

    public static Request getAssocEntities(String sid, long uId, long eid,
            int offset, int len)
    {
        // Only the expiry is set here; setCacheEnabled is not called, so caching follows whatever
        // Request does by default.
        final Request req = new Request(14004);
        req.setApiName("/entity/get_assoc_entities");
        req.setCacheExpireSeconds(600);
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request getNewestSegments(String sid, long uId, long eid,
            long reid, int offset, int len)
    {
        // reid goes under its own key, next to eid.
        final Request req = new Request(14008);
        req.setApiName("/entity/get_newest_segments");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("reid", reid);
        req.put("offset", offset);
        req.put("len", len);
        // Both tests must pass for caching: offset 0 and an eid held by RelatedEntityProvider.
        // Offset 0 for an unknown entity, or offset 10 for a known one, gives no cache flags.
        if (offset == 0) {
            if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
                req.setCacheEnabled(true);
                req.setCacheStoredInDb(true);
                req.setCacheExpireSeconds(31536000);
            }
        }
        return req;
    }

    public static Request createOpenEntity(String sid, long uId, int etype,
            int ebranch, String name, Location location)
    {
        // ebranch is sent under sub_etype and name under ename; the location is required by
        // signature but not checked.
        final Request req = new Request(14012);
        req.setApiName("/entity/create_open_entity");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("etype", etype);
        req.put("sub_etype", ebranch);
        req.put("ename", name);
        req.put("location", location);
        return req;
    }

    public static Request createEntity(String sid, long uId, int etype,
            int ebranch, String ename, Attachment eavatar, String emood,
            Location location, int ownerType, long[] ownerUids,
            int visibleRangeType, long[] visibleUids, long[] visibleGids,
            long[] notifiableUids, boolean isOpen, int sourceEbranch)
    {
        // Note the key mapping: ebranch goes under sub_etype, while sourceEbranch goes under
        // ebranch. visibleRangeType goes under visible_type and notifiableUids under notify_uids.
        final Request req = new Request(14013);
        req.setApiName("/entity/create_entity");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("etype", etype);
        req.put("sub_etype", ebranch);
        req.put("ename", ename);
        req.put("eavatar", eavatar);
        req.put("mood", emood);
        req.put("location", location);
        req.put("owner_type", ownerType);
        req.put("owner_uids", ownerUids);
        req.put("visible_type", visibleRangeType);
        req.put("visible_uids", visibleUids);
        req.put("visible_gids", visibleGids);
        req.put("notify_uids", notifiableUids);
        req.put("is_open", isOpen);
        req.put("ebranch", sourceEbranch);
        return req;
    }

    public static Request deleteEntity(String sid, long uId, long eid)
    {
        // Targets one entity by eid on the del_entity path.
        final Request req = new Request(14014);
        req.setApiName("/entity/del_entity");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        return req;
    }

    public static Request updateEntityAvatar(String sid, long uId, long eid,
            Attachment avatarFile)
    {
        // The avatar goes under eavatar, the key createEntity uses.
        final Request req = new Request(14015);
        req.setApiName("/entity/update_avatar");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("eavatar", avatarFile);
        return req;
    }

    public static Request updateEntityBg(String sid, long uId, long eid,
            Attachment bgFile)
    {
        // The background goes under bg, the same key updateBg uses for users.
        final Request req = new Request(14016);
        req.setApiName("/entity/update_bg");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("bg", bgFile);
        return req;
    }

    public static Request updateEntityName(String sid, long uId, long eid,
            String name)
    {
        // The name goes under ename, matching createEntity.
        final Request req = new Request(14017);
        req.setApiName("/entity/update_name");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("ename", name);
        return req;
    }

    public static Request updateEntityMood(String sid, long uId, long eid,
            String mood)
    {
        // The mood goes under mood, the same key createEntity uses for emood.
        final Request req = new Request(14018);
        req.setApiName("/entity/update_mood");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("mood", mood);
        return req;
    }

    public static Request updateLocationSwitch(String sid, long uId, long eid,
            boolean isShow)
    {
        // The flag goes under is_show, not the is_visible key used elsewhere.
        final Request req = new Request(14019);
        req.setApiName("/entity/update_location_switch");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("is_show", isShow);
        return req;
    }

    public static Request updateEntityLocation(String sid, long uId, long eid,
            Location location)
    {
        // Location is put as given; null is not filtered here.
        final Request req = new Request(14020);
        req.setApiName("/entity/update_location");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("location", location);
        return req;
    }

    public static Request getOwners(String sid, long uId, long eid, int offset,
            int len)
    {
        // Paged by offset and len with no caching.
        final Request req = new Request(14021);
        req.setApiName("/entity/get_owners");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request addEntityOwners(String sid, long uId, long eid,
            long[] ownerUids)
    {
        // Added ids use the owner_uids key from createEntity.
        final Request req = new Request(14022);
        req.setApiName("/entity/add_owners");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("owner_uids", ownerUids);
        return req;
    }

    public static Request deleteEntityOwners(String sid, long uId, long eid,
            long[] ownerUids)
    {
        // Removal also uses owner_uids; only the path differs from addEntityOwners.
        final Request req = new Request(14023);
        req.setApiName("/entity/delete_owners");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("owner_uids", ownerUids);
        return req;
    }

    public static Request agreeToOwn(String sid, long uId, long eid)
    {
        // agreeToOwn, rejectToOwn and abandonToOwn send the same three keys and differ only in
        // path and number.
        final Request req = new Request(14024);
        req.setApiName("/entity/agree_to_own");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        return req;
    }

    public static Request rejectToOwn(String sid, long uId, long eid)
    {
        // Same three keys as agreeToOwn, on the reject path.
        final Request req = new Request(14025);
        req.setApiName("/entity/reject_to_own");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        return req;
    }

    public static Request abandonToOwn(String sid, long uId, long eid)
    {
        // Same three keys as agreeToOwn, on the abandon path.
        final Request req = new Request(14026);
        req.setApiName("/entity/abandon_to_own");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        return req;
    }

    public static Request applyToBeOwner(String sid, long uId, long eid,
            String message)
    {
        // The path carries the _2 suffix; the free-text message is sent as given.
        final Request req = new Request(14027);
        req.setApiName("/entity/apply_to_be_owner_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("message", message);
        return req;
    }

    public static Request agreeOwnRequest(String sid, long uId,
            long applicantUid, long eid)
    {
        // The signature takes applicantUid before eid, while the puts send eid first; callers must
        // pass arguments in signature order.
        final Request req = new Request(14028);
        req.setApiName("/entity/agree_with_own_request_2");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("applicant_uid", applicantUid);
        return req;
    }

    public static Request refuseOwnRequest(String sid, long uId,
            long applicantUid, long eid, String message)
    {
        // Same argument order as agreeOwnRequest, plus a refusal message.
        final Request req = new Request(14029);
        req.setApiName("/entity/refuse_own_request");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("applicant_uid", applicantUid);
        req.put("message", message);
        return req;
    }

    public static Request getVisibleRange(String sid, long uId, long eid,
            int offset, int len)
    {
        // Parameters, including offset and len, are put before the cache decision and the removal.
        final Request req = new Request(14030);
        req.setApiName("/entity/get_visible_range");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("offset", offset);
        req.put("len", len);
        // Unlike the offset-gated builders, every page is flagged for caching when the entity is
        // related; offset does not take part in the check.
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(31536000);
        }
        if (NetworkStateMonitor.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.getRequestType());
        }
        return req;
    }

    public static Request updateVisibleRange(String sid, long uId, long eid,
            int rangeType, long[] uids, long[] gids)
    {
        // rangeType goes under visible_type, with uid and gid arrays under visible_uids and
        // visible_gids, matching createEntity.
        final Request req = new Request(14031);
        req.setApiName("/entity/update_visible_range");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("visible_type", rangeType);
        req.put("visible_uids", uids);
        req.put("visible_gids", gids);
        return req;
    }

    public static Request setOpen(String sid, long uId, long eid, boolean isOpen)
    {
        // The flag goes under is_open, as in createEntity.
        final Request req = new Request(14032);
        req.setApiName("/entity/set_open");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("is_open", isOpen);
        return req;
    }

    public static Request getPublishableEntities(String sid, long uId,
            int offset, int len)
    {
        // First-page caching as in getFriends, followed by the same online cache-entry removal as
        // getEntityIdentity.
        final Request req = new Request(14036);
        req.setApiName("/entity/get_publishable_entities");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("offset", offset);
        req.put("len", len);
        if (offset == 0) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(31536000);
        }
        // Runs after the offset check and all puts, so it uses the finished request's hashCode and
        // type.
        if (NetworkStateMonitor.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.getRequestType());
        }
        return req;
    }

    public static Request getCanHideEntities(String sid, long uId, int offset, int len)
    {
        // Paged with no caching and no removal.
        final Request req = new Request(14037);
        req.setApiName("/entity/get_can_hide_entities");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request getOwnInvitationCode(String sid, long uId, long eid)
    {
        // Returns nothing cached; each call builds a fresh uncached request.
        final Request req = new Request(14042);
        req.setApiName("/entity/get_own_invitation_code");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        return req;
    }

    public static Request verifyInvitationCode(String sid, long uId,
            String invitationCode)
    {
        // The code goes under invitation_code with no eid.
        final Request req = new Request(14044);
        req.setApiName("/entity/verify_invitation_code");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("invitation_code", invitationCode);
        return req;
    }

    public static Request recommendEntityToFriends(String sid, long uId,
            long eid, long[] friendUids)
    {
        // Friend ids go under fuids, a key not used by the other builders.
        final Request req = new Request(14045);
        req.setApiName("/entity/recommend_entity_to_friends");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("fuids", friendUids);
        return req;
    }

    public static Request applyForMergingEntity(String sid, long uId, long ceid,
            long teid, String message)
    {
        // ceid goes under eid and teid under teid.
        final Request req = new Request(14046);
        req.setApiName("/entity/apply_for_merging_entity");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", ceid);
        req.put("teid", teid);
        req.put("message", message);
        return req;
    }

    public static Request agreeMergeApplication(String sid, long uId, long ceid,
            long applicantUId, long applicantEId)
    {
        // ceid goes under eid; the applicant is named by both applicant_uid and applicant_eid.
        final Request req = new Request(14047);
        req.setApiName("/entity/agree_merge_application");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", ceid);
        req.put("applicant_uid", applicantUId);
        req.put("applicant_eid", applicantEId);
        return req;
    }

    public static Request refuseMergeApplication(String sid, long uId,
            long ceid, long applicantUId, long applicantEId, String message)
    {
        // Same keys as agreeMergeApplication plus a refusal message.
        final Request req = new Request(14048);
        req.setApiName("/entity/refuse_merge_application");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", ceid);
        req.put("applicant_uid", applicantUId);
        req.put("applicant_eid", applicantEId);
        req.put("message", message);
        return req;
    }

    public static Request initUserWorld(final String sessionId, final long uid)
    {
        // Takes only session and uid; the path carries the _3 suffix.
        final Request req = new Request(14049);
        req.setApiName("/entity/init_user_world_3");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        return req;
    }

    public static Request addLabel(String sid, long uId, long eid, String label)
    {
        // The label text goes under label for the entity eid.
        final Request req = new Request(14057);
        req.setApiName("/entity/add_label");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("label", label);
        return req;
    }

    public static Request delLabel(String sid, long uId, long labelId)
    {
        // Deletes by label_id alone, without the eid.
        final Request req = new Request(14058);
        req.setApiName("/entity/del_label");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("label_id", labelId);
        return req;
    }

    public static Request getLabels(String sid, long uId, long eid,
            int sortType, int offset, int len)
    {
        // Builds like getVisibleRange: related-entity caching for any page, then online
        // cache-entry removal.
        final Request req = new Request(14059);
        req.setApiName("/entity/get_labels");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        // The sort key name comes from LabelsLoader.sortTypeKey, so renaming that constant changes
        // this request; getBeforeSegments and getAfterSegments use the literal "sort_type".
        req.put(LabelsLoader.sortTypeKey, sortType);
        req.put("offset", offset);
        req.put("len", len);
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(31536000);
        }
        if (NetworkStateMonitor.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.getRequestType());
        }
        return req;
    }

    public static Request getLabelSegments(String sid, long uId, long eid,
            long reid, long labelId, int offset, int len)
    {
        // Filters by label_id within eid and reid; paged with no caching.
        final Request req = new Request(14060);
        req.setApiName("/entity/get_label_segments");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("reid", reid);
        req.put("label_id", labelId);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request getBeforeSegments(String sid, long uId, long eid,
            long reid, long beforeTime, long labelId, int sortType, int offset,
            int len)
    {
        // beforeTime goes under before_time; the sort key is the literal "sort_type".
        final Request req = new Request(14061);
        req.setApiName("/entity/get_before_segments");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("reid", reid);
        req.put("before_time", beforeTime);
        req.put("label_id", labelId);
        req.put("sort_type", sortType);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request getAfterSegments(String sid, long uId, long eid,
            long reid, long afterTime, long labelId, int sortType, int offset,
            int len)
    {
        // Mirror of getBeforeSegments with after_time.
        final Request req = new Request(14062);
        req.setApiName("/entity/get_after_segments");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("reid", reid);
        req.put("after_time", afterTime);
        req.put("label_id", labelId);
        req.put("sort_type", sortType);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request updateLabel(String sid, long uId, long labelId,
            String label)
    {
        // Renames by label_id alone, like delLabel.
        final Request req = new Request(14063);
        req.setApiName("/entity/update_label");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("label_id", labelId);
        req.put("label", label);
        return req;
    }

    public static Request getSegsTimeRange(String sid, long uId, long eid)
    {
        // Same build order as getEntityIdentity: related-entity caching, then removal while
        // online.
        final Request req = new Request(14064);
        req.setApiName("/entity/get_segs_time_range");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(31536000);
        }
        if (NetworkStateMonitor.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.getRequestType());
        }
        return req;
    }

    public static Request shakeEntities(String sid, long uId, Location location)
    {
        // Sends only the location with session and uid; null is put as given.
        final Request req = new Request(14065);
        req.setApiName("/entity/shake_entities");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("location", location);
        return req;
    }

    public static Request publishOrTranspondSegment(String sid, long uId,
            long eid, long reid, long profileEid, long profileSpid,
            String[] text, Attachment[] uimages, Attachment uaudio,
            int audioLength, Attachment uvideo, int videoLength,
            String webSiteUrl, String webSiteTitle, String webSiteDigest,
            Attachment webSiteImage, int webContentType, long[] remain,
            long oriSpid, long oriSid, String templateId, String templateContent,
            long[] labelIds, int visibleRangeType, long[] visibleUids,
            long[] visibleGids, long[] notifyUids, long createTime,
            boolean isTranspond)
    {
        // isTranspond picks both the constructor number and the path, so the two ternaries below
        // must stay in step; every parameter is the same either way.
        final Request req = isTranspond ? new Request(
                15002) : new Request(
                15001);
        req.setApiName(isTranspond ? "/entity/transpond_segment"
                : "/entity/pub_scene_segment");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("reid", reid);
        // profileEid goes under place_eid and profileSpid under spid.
        req.put("place_eid", profileEid);
        req.put("spid", profileSpid);
        // Text is a String array and images an Attachment array; lengths go separately under
        // saudio_length and svideo_length.
        req.put("stext", text);
        req.put("simage", uimages);
        req.put("saudio", uaudio);
        req.put("saudio_length", audioLength);
        req.put("svideo", uvideo);
        req.put("svideo_length", videoLength);
        req.put("web_content_type", webContentType);
        req.put("web_url", webSiteUrl);
        req.put("web_title", webSiteTitle);
        req.put("web_digest", webSiteDigest);
        req.put("web_thum_image", webSiteImage);
        // remain goes under ref_eids, while oriSpid goes under ref_eid and oriSid under ref_sid.
        req.put("ref_eids", remain);
        req.put("ref_eid", oriSpid);
        req.put("ref_sid", oriSid);
        req.put("template_id", templateId);
        req.put("template_content", templateContent);
        req.put("label_ids", labelIds);
        // Visibility uses the same visible_type, visible_uids and visible_gids keys as
        // createEntity.
        req.put("visible_type", visibleRangeType);
        req.put("visible_uids", visibleUids);
        req.put("visible_gids", visibleGids);
        req.put("notify_uids", notifyUids);
        req.put("create_time", createTime);
        return req;
    }

    public static Request delSegment(String sid, long uId, long eid, long sid2)
    {
        // sid is the session; sid2 is sent under the "sid" key.
        final Request req = new Request(15003);
        req.setApiName("/entity/del_segment");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", sid2);
        return req;
    }

    public static Request getSegVisibleRange(String sid, long uId, long eid,
            long sid2, int offset, int len)
    {
        // sid2 fills "sid"; paged with no caching.
        final Request req = new Request(15004);
        req.setApiName("/entity/get_seg_visible_range");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", sid2);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request updateSegVisibleRange(String sid, long uId, long eid,
            long sid2, int type, long[] uids, long[] gids)
    {
        // type goes under visible_type, with the uid and gid arrays, as in updateVisibleRange.
        final Request req = new Request(15005);
        req.setApiName("/entity/update_seg_visible_range");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", sid2);
        req.put("visible_type", type);
        req.put("visible_uids", uids);
        req.put("visible_gids", gids);
        return req;
    }

    public static Request getSegLikers(String sid, long uId, long eid,
            long reid, int offset, int len)
    {
        // reid is sent under the "sid" key, not under reid.
        final Request req = new Request(15006);
        req.setApiName("/entity/get_likers");
        // Only the expiry is set; setCacheEnabled is not called here.
        req.setCacheExpireSeconds(600);
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", reid);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request likeSegment(String sid, long uId, long eid, long reid)
    {
        // reid again goes under "sid".
        final Request req = new Request(15007);
        req.setApiName("/entity/like_segment");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", reid);
        return req;
    }

    public static Request unlikeSegment(String sid, long uId, long eid,
            long reid)
    {
        // Same keys as likeSegment on the unlike path.
        final Request req = new Request(15008);
        req.setApiName("/entity/unlike_segment");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", reid);
        return req;
    }

    public static Request getSegComments(String sid, long uId, long eid,
            long reid, int offset, int len)
    {
        // reid goes under "sid"; paged with no caching.
        final Request req = new Request(15009);
        req.setApiName("/entity/get_seg_comments");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", reid);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request addSegComment(String sid, long uId, long eid,
            long reid, long toCid, String comment)
    {
        // toCid goes under fcid and the text under comment.
        final Request req = new Request(15010);
        req.setApiName("/entity/add_seg_comment");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", reid);
        req.put("fcid", toCid);
        req.put("comment", comment);
        return req;
    }

    public static Request delSegComment(String sid, long uId, long eid,
            long reid, long cid)
    {
        // reid goes under "sid" and the comment id under cid.
        final Request req = new Request(15011);
        req.setApiName("/entity/del_seg_comment");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", reid);
        req.put("cid", cid);
        return req;
    }

    public static Request getSegProfile(String sid, long uId, long sid2)
    {
        // Sets only the expiry, before the path; setCacheEnabled is not called.
        final Request req = new Request(15016);
        req.setCacheExpireSeconds(600);
        req.setApiName("/entity/get_seg_profile");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("sid", sid2);
        return req;
    }

    public static Request updateSegContent(String sid, long uId, long eid,
            long sid2, String[] text, Attachment[] images, String[] imageUrls,
            Attachment audio, int audioLength, String audioUrl, Attachment video,
            int videoLength, String videoUrl,
            String siteUrl, String siteTitle, String siteDigest,
            Attachment siteImage, int webContentType, long[] remain, long oriSpid, long oriSid,
            String templateId, String templateContent)
    {
        // Each media kind has both an upload and a URL value: images go under simage and
        // simage_url, audio under saudio and saudio_url, while the video URL goes under video_url.
        final Request req = new Request(15017);
        req.setApiName("/entity/update_seg_content");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", sid2);
        req.put("stext", text);
        req.put("simage", images);
        req.put("simage_url", imageUrls);
        req.put("saudio", audio);
        req.put("saudio_length", audioLength);
        req.put("saudio_url", audioUrl);
        req.put("svideo", video);
        req.put("svideo_length", videoLength);
        req.put("video_url", videoUrl);
        req.put("web_content_type", webContentType);
        req.put("web_url", siteUrl);
        req.put("web_title", siteTitle);
        req.put("web_digest", siteDigest);
        req.put("web_thum_image", siteImage);
        req.put("ref_eids", remain);
        req.put("ref_eid", oriSpid);
        req.put("ref_sid", oriSid);
        req.put("template_id", templateId);
        req.put("template_content", templateContent);
        return req;
    }

    public static Request updateSegPlace(String sid, long uId, long sid2,
            long placeEid)
    {
        // Moves the segment sid2 to placeEid, sent under place_eid.
        final Request req = new Request(15019);
        req.setApiName("/entity/update_seg_place");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("sid", sid2);
        req.put("place_eid", placeEid);
        return req;
    }

    public static Request getRealscenesInArea(String sid, long uId,
            double top, double bottom, Location location)
    {
        // Three values are sent besides session and uid: the two bounds and a location.
        final Request req = new Request(15020);
        req.setApiName("/entity/get_realscenes_in_area");
        req.put("session_id", sid);
        req.put("uid", uId);
        // The value passed as top goes under HiddenProfilesLoader.boundWidthKey and bottom under
        // boundHeightKey; both key names come from that class.
        req.put(HiddenProfilesLoader.boundWidthKey, top);
        req.put(HiddenProfilesLoader.boundHeightKey, bottom);
        req.put("location", location);
        return req;
    }

    public static Request getSegLabels(String sid, long uId, long eid,
            long sid2)
    {
        // Reads labels for segment sid2 within eid.
        final Request req = new Request(15021);
        req.setApiName("/entity/get_seg_labels");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", sid2);
        return req;
    }

    public static Request updateSegLabels(String sid, long uId, long eid,
            long sid2, long[] labelIds)
    {
        // Replaces labels using the label_ids key that publishOrTranspondSegment also uses.
        final Request req = new Request(15022);
        req.setApiName("/entity/update_seg_labels");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("sid", sid2);
        req.put("label_ids", labelIds);
        return req;
    }

    public static Request migrateSegment(String sid, long uId, long sid2,
            long targetEid)
    {
        // targetEid goes under teid, as in applyForMergingEntity.
        final Request req = new Request(15023);
        req.setApiName("/entity/migrate_segment");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("sid", sid2);
        req.put("teid", targetEid);
        return req;
    }

    // 实物

    public static Request publishHiddenSegment(String sid, long uId, long eid,
            long reid, long profileSpid, String[] text, Attachment[] uimages,
            Attachment uaudio, int audioLength, Attachment uvideo,
            int videoLength, String webSiteUrl, String webSiteTitle,
            String webSiteDigest, Attachment webSiteImage, int webContentType,
            long[] remain, long oriSpid, long oriSid, String templateId,
            String templateContent, long[] labelIds, int visibleRangeType,
            long[] visibleUids, long[] visibleGids, Attachment discoverImage,
            String validStarTime, int validDuration, Location roundCenter,
            int roundRadius, String visibleMsg, boolean isSendNote,
            boolean isDiscoverable, long createTime)
    {
        // Shares the segment keys of publishOrTranspondSegment except place_eid, then adds the
        // hidden-segment fields.
        final Request req = new Request(16001);
        req.setApiName("/entity/pub_hidden_seg");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("reid", reid);
        req.put("spid", profileSpid);
        req.put("stext", text);
        req.put("simage", uimages);
        req.put("saudio", uaudio);
        req.put("saudio_length", audioLength);
        req.put("svideo", uvideo);
        req.put("svideo_length", videoLength);
        req.put("web_content_type", webContentType);
        req.put("web_url", webSiteUrl);
        req.put("web_title", webSiteTitle);
        req.put("web_digest", webSiteDigest);
        req.put("web_thum_image", webSiteImage);
        req.put("ref_eids", remain);
        req.put("ref_eid", oriSpid);
        req.put("ref_sid", oriSid);
        req.put("template_id", templateId);
        req.put("template_content", templateContent);
        req.put("label_ids", labelIds);
        req.put("visible_type", visibleRangeType);
        req.put("visible_uids", visibleUids);
        req.put("visible_gids", visibleGids);
        // validStarTime is sent as a String under start_time; validDuration under duration_type
        // and roundRadius under distance_type, both ints.
        req.put("discover_image", discoverImage);
        req.put("start_time", validStarTime);
        req.put("duration_type", validDuration);
        // The centre goes under location; visibleMsg under message; isDiscoverable under
        // can_discover_repeatedly.
        req.put("location", roundCenter);
        req.put("distance_type", roundRadius);
        req.put("message", visibleMsg);
        req.put("send_note", isSendNote);
        req.put("can_discover_repeatedly", isDiscoverable);
        req.put("create_time", createTime);
        return req;
    }

    public static Request updateHiddenVisibleRange(String sid, long uId,
            long eid, long eid2, long rsid, int type, long[] uids, long[] gids)
    {
        // eid2 goes under hid and rsid under its own key.
        final Request req = new Request(16003);
        req.setApiName("/entity/update_hidden_visible_range");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("eid", eid);
        req.put("hid", eid2);
        req.put("rsid", rsid);
        req.put("visible_type", type);
        req.put("visible_uids", uids);
        req.put("visible_gids", gids);
        return req;
    }

    public static Request getRealscenesNearby(String sid, long uId,
            Location location, int r, int n)
    {
        // Sets only the expiry; r goes under radius and n under count.
        final Request req = new Request(16011);
        req.setCacheExpireSeconds(600);
        req.setApiName("/entity/get_realscenes_nearby");
        req.put("session_id", sid);
        req.put("uid", uId);
        req.put("location", location);
        req.put("radius", r);
        req.put("count", n);
        return req;
    }

    public static Request setUserFound(String sid, long uid, long[] sids,
            String placeName)
    {
        // The segment ids go as a long array under sids and placeName under address.
        final Request req = new Request(16015);
        req.setApiName("/entity/set_user_found");
        req.put("session_id", sid);
        req.put("uid", uid);
        req.put("sids", sids);
        req.put("address", placeName);
        return req;
    }

    // 扫描

    public static Request scanEntity(String sessionId, long uid,
            Attachment image, Location location)
    {
        // The image Attachment goes under scan_img with the location.
        final Request req = new Request(17001);
        req.setApiName("/scan/scan_entity");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("scan_img", image);
        req.put("location", location);
        return req;
    }

    // 搜索

    public static Request searchEntities(String sessionId, long uid,
            int scopeType, String keyword, Location location, int[] entityTypes,
            int offset, int len)
    {
        // Entity types go as an int array under etypes; scopeType under scope_type.
        final Request req = new Request(18001);
        req.setApiName("/search/search_entities");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("scope_type", scopeType);
        req.put("keyword", keyword);
        req.put("location", location);
        req.put("etypes", entityTypes);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request searchEntitySegs(String sid, long uid,
            String keyword, int offset, int len)
    {
        // Keyword search paged by offset and len with no caching.
        final Request req = new Request(18003);
        req.setApiName("/search/search_entity_segs");
        req.put("session_id", sid);
        req.put("uid", uid);
        req.put("keyword", keyword);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request searchRefRecomSegs(String sid, long uid,
            String keyword, int offset, int len)
    {
        // Same keys as searchEntitySegs on another path.
        final Request req = new Request(18004);
        req.setApiName("/search/search_ref_recom_segs");
        req.put("session_id", sid);
        req.put("uid", uid);
        req.put("keyword", keyword);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request searchSysUser(String sid, long uid, String keyword,
            int offset, int len)
    {
        // Same keys as searchEntitySegs on the user search path.
        final Request req = new Request(18005);
        req.setApiName("/search/search_sys_user");
        req.put("session_id", sid);
        req.put("uid", uid);
        req.put("keyword", keyword);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    public static Request searchEntityInsideSegs(String sid, long uid,
            long eid, String keyword, int offset, int len)
    {
        // Adds eid to the searchEntitySegs keys, scoping the search to one entity.
        final Request req = new Request(18006);
        req.setApiName("/search/search_entity_inside_segs");
        req.put("session_id", sid);
        req.put("uid", uid);
        req.put("eid", eid);
        req.put("keyword", keyword);
        req.put("offset", offset);
        req.put("len", len);
        return req;
    }

    // 分享

    public static Request shareEntity(String sid, long uid, long eid)
    {
        // Sends session, uid and eid; nothing is cached.
        final Request req = new Request(19001);
        req.setApiName("/share/share_entity");
        req.put("session_id", sid);
        req.put("uid", uid);
        req.put("eid", eid);
        return req;
    }

    public static Request shareSegment(String sid, long uid, long eid, long sid2)
    {
        // sid2 goes under "sid".
        final Request req = new Request(19002);
        req.setApiName("/share/share_segment");
        req.put("session_id", sid);
        req.put("uid", uid);
        req.put("eid", eid);
        req.put("sid", sid2);
        return req;
    }

    // 版本

    public static Request getVersionUpdate()
    {
        // Takes no arguments and sets no parameters; the path names a .json resource.
        final Request req = new Request(20001);
        req.setApiName("/version/update.json");
        return req;
    }

    // 推送

    public static Request updateDeviceToken(String sid, long uid,
            String deviceToken)
    {
        // The token string goes under device_token unchanged.
        final Request req = new Request(21001);
        req.setApiName("/push/update_device_token");
        req.put("session_id", sid);
        req.put("uid", uid);
        req.put("device_token", deviceToken);
        return req;
    }

    // 智能推荐

    public static Request getRecomEntities(String sessionId, long uid, int type,
            Location location, int offset, int len) {
        // etype is always sent here, unlike getNearbyEntities which skips it for type 0 or below.
        final Request req = new Request(22005);
        req.setApiName("/recommend/get_recom_entities");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("etype", type);
        req.put("location", location);
        req.put("offset", offset);
        req.put("len", len);
        // First-page caching for 365 days, followed by the same online cache-entry removal as
        // getEntityIdentity.
        if (offset == 0) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(31536000);
        }
        if (NetworkStateMonitor.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.getRequestType());
        }
        return req;
    }

    // Web网关

    public static Request getWeblinkDigest(String sessionId, long uid, String url) {
        // Always cached, for 60 * 10 = 600 seconds, whatever the url; cache flags are set before
        // the path and parameters.
        final Request req = new Request(23001);
        req.setCacheEnabled(true);
        req.setCacheStoredInDb(true);
        req.setCacheExpireSeconds(60 * 10);
        req.setApiName("/web_gate/get_weblink_digest");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("url", url);
        return req;
    }

    public static Request unfollowEntity(final String sessionId, final long uid, final long eid)
    {
        // Unfollows one entity by eid.
        final Request req = new Request(24002);
        req.setApiName("/entity/unfollow");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("eid", eid);
        return req;
    }

    public static Request getFollowers(final String sessionId, final long uid, final long eid, final int offset, final int length)
    {
        // length goes under len.
        final Request req = new Request(24004);
        req.setApiName("/entity/get_followers");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("eid", eid);
        req.put("offset", offset);
        req.put("len", length);
        return req;
    }

    public static Request getFollowedEntities(final String sessionId, final long uid, final int offset, final int length)
    {
        // Paged by offset and len with no caching.
        final Request req = new Request(24005);
        req.setApiName("/entity/get_followed_entities");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("offset", offset);
        req.put("len", length);
        return req;
    }

    public static Request hasFollowedEntityUpdate(final String sessionId, final long uid)
    {
        // Takes only session and uid.
        final Request req = new Request(24006);
        req.setApiName("/entity/has_followed_entity_update");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        return req;
    }

    public static Request getFollowedEntityDynamic(final String sessionId, final long uid, final int offset, final int length)
    {
        // Offset 0 is cached for 600 seconds; later pages carry no cache flags.
        final Request req = new Request(24007);
        req.setApiName("/entity/get_followed_entity_dynamic");
        if (offset == 0) {
            req.setCacheEnabled(true);
            req.setCacheStoredInDb(true);
            req.setCacheExpireSeconds(600);
        }
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("offset", offset);
        req.put("len", length);
        return req;
    }

    public static Request getUnfollowedEntities(final String sessionId, final long uid, final long targetUid, final int offset, final int length)
    {
        // targetUid goes under target_uid, keeping uid for the caller.
        final Request req = new Request(24008);
        req.setApiName("/entity/get_unfollowed_entities");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("target_uid", targetUid);
        req.put("offset", offset);
        req.put("len", length);
        return req;
    }

    public static Request batchFollow(final String sessionId, final long uid, final long[] eids)
    {
        // All entity ids go in one long array under eids.
        final Request req = new Request(24009);
        req.setApiName("/entity/batch_follow");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("eids", eids);
        return req;
    }

    public static Request getTreeDeviceAdaptions()
    {
        // Takes no arguments and sets no cache flags.
        final Request req = new Request(25001);
        req.setApiName("/image/tree/device_adaptions.json");
        return req;
    }

    public static Request getUbgDeviceAdaptions()
    {
        // Same form as getTreeDeviceAdaptions for the ubg resource.
        final Request req = new Request(25003);
        req.setApiName("/image/ubg/device_adaptions.json");
        return req;
    }

    public static Request getEavatars()
    {
        // Always cached for 600 seconds; no parameters are sent.
        final Request req = new Request(25005);
        req.setApiName("/image/eavatar/eavatars.json");
        req.setCacheEnabled(true);
        req.setCacheStoredInDb(true);
        req.setCacheExpireSeconds(600);
        return req;
    }

    public static Request getMyCommonWebsites(final String sessionId, final long uid)
    {
        // Always cached for 365 days, whatever the caller.
        final Request req = new Request(27001);
        req.setApiName("/collection/get_my_common_websites");
        req.setCacheEnabled(true);
        req.setCacheStoredInDb(true);
        req.setCacheExpireSeconds(31536000);
        req.put("session_id", sessionId);
        req.put("uid", uid);
        return req;
    }

    public static Request addMyCommonWebsite(final String sessionId, final long uid, final String websiteName, final String websiteUrl, final Attachment websiteIcon)
    {
        // The icon Attachment goes under website_icon with the name and URL.
        final Request req = new Request(27002);
        req.setApiName("/collection/add_my_common_website");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("website_name", websiteName);
        req.put("website_url", websiteUrl);
        req.put("website_icon", websiteIcon);
        return req;
    }

    public static Request delMyCommonWebsite(final String sessionId, final long uid, final int websiteId)
    {
        // websiteId is an int, where the other ids in this class are long.
        final Request req = new Request(27003);
        req.setApiName("/collection/del_my_common_website");
        req.put("session_id", sessionId);
        req.put("uid", uid);
        req.put("website_id", websiteId);
        return req;
    }

}
