package com.zendarel.ta.net.api;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.util.NetworkUtils;
import com.zendarel.ta.net.entity.LabelsLoader;
import com.zendarel.ta.net.entity.action.HiddenProfilesLoader;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.lbs.Location;

/**
 * Static factories, one per server call, each returning a new Request. Java parameter names and
 * the key strings often differ (uId goes under "uid", ebranch under "sub_etype"), and the key
 * strings are what each call passes. No method here checks its arguments. Nulls, zero ids and
 * negative offsets are passed on unchanged, except where a condition below leaves a key out.
 */
public final class ApiRequests
{
    /**
     * Takes no session id, like the other login_by_* calls.
     */
    public static Request loginByMobile(String mobile, String password)
    {
        final Request req = new Request(10001);
        req.a("/login/login_by_mobile");
        req.a("mobile", mobile);
        req.a("password", password);
        return req;
    }

    public static Request loginByWeibo(String uId, String accessToken)
    {
        final Request req = new Request(10015);
        req.a("/login/login_by_weibo");
        req.a("weibo_uid", uId);
        req.a("weibo_access_token", accessToken);
        return req;
    }

    public static Request loginByQq(String uId, String accessToken)
    {
        final Request req = new Request(10016);
        req.a("/login/login_by_qq");
        req.a("qq_uid", uId);
        req.a("qq_access_token", accessToken);
        return req;
    }

    public static Request loginByDouban(String uId, String accessToken)
    {
        final Request req = new Request(10017);
        req.a("/login/login_by_douban");
        req.a("douban_uid", uId);
        req.a("douban_access_token", accessToken);
        return req;
    }

    /**
     * Sends both the session and the caller's uid.
     */
    public static Request logout(String sid, long uId)
    {
        final Request req = new Request(10002);
        req.a("/login/logout");
        req.a("session_id", sid);
        req.a("uid", uId);
        return req;
    }

    public static Request registerByMobile(String mobile)
    {
        final Request req = new Request(10003);
        req.a("/login/register_by_mobile");
        req.a("mobile", mobile);
        return req;
    }

    public static Request sendRegisterCaptcha(String sid, String mobile)
    {
        final Request req = new Request(10004);
        req.a("/login/send_register_captcha_by_mobile");
        req.a("session_id", sid);
        req.a("mobile", mobile);
        return req;
    }

    /**
     * Carries the same session and mobile as sendRegisterCaptcha, plus the captcha.
     */
    public static Request validateRegisterCaptcha(String sid, String mobile,
            String captcha)
    {
        final Request req = new Request(10005);
        req.a("/login/validate_register_captcha_by_mobile");
        req.a("session_id", sid);
        req.a("mobile", mobile);
        req.a("captcha", captcha);
        return req;
    }

    public static Request prepareUserNickname(String sid, String nickname)
    {
        final Request req = new Request(10006);
        req.a("/user/prepare_user_nickname");
        req.a("session_id", sid);
        req.a("nickname", nickname);
        return req;
    }

    /**
     * Sends the session from the registration steps together with the profile fields. uavatar goes
     * through as given.
     */
    public static Request createUserByMobile(String sid, String mobile,
            String password, String nickname, int gender, Attachment uavatar)
    {
        final Request req = new Request(10007);
        req.a("/login/create_user_by_mobile");
        req.a("session_id", sid);
        req.a("mobile", mobile);
        req.a("password", password);
        req.a("nickname", nickname);
        req.a("gender", gender);
        req.a("uavatar", uavatar);
        return req;
    }

    /**
     * Same profile keys as createUserByMobile, with weibo uid and token in place of mobile and
     * password.
     */
    public static Request createUserByWeibo(String sid, String uId,
            String accessToken, String nickname, int gender, Attachment uavatar)
    {
        final Request req = new Request(100018);
        req.a("/login/create_user_by_weibo");
        req.a("session_id", sid);
        req.a("weibo_uid", uId);
        req.a("weibo_access_token", accessToken);
        req.a("nickname", nickname);
        req.a("gender", gender);
        req.a("uavatar", uavatar);
        return req;
    }

    public static Request createUserByQq(String sid, String uId,
            String accessToken, String nickname, int gender, Attachment uavatar)
    {
        final Request req = new Request(100019);
        req.a("/login/create_user_by_qq");
        req.a("session_id", sid);
        req.a("qq_uid", uId);
        req.a("qq_access_token", accessToken);
        req.a("nickname", nickname);
        req.a("gender", gender);
        req.a("uavatar", uavatar);
        return req;
    }

    public static Request createUserByDouban(String sid, String uId,
            String accessToken, String nickname, int gender, Attachment uavatar)
    {
        final Request req = new Request(100020);
        req.a("/login/create_user_by_douban");
        req.a("session_id", sid);
        req.a("douban_uid", uId);
        req.a("douban_access_token", accessToken);
        req.a("nickname", nickname);
        req.a("gender", gender);
        req.a("uavatar", uavatar);
        return req;
    }

    public static Request findPwdByMobile(String mobile)
    {
        final Request req = new Request(10008);
        req.a("/login/find_pwd_by_mobile");
        req.a("mobile", mobile);
        return req;
    }

    public static Request sendFindPwdCaptcha(String sid, String mobile)
    {
        final Request req = new Request(10009);
        req.a("/login/send_find_pwd_captcha_by_mobile");
        req.a("session_id", sid);
        req.a("mobile", mobile);
        return req;
    }

    /**
     * pwd is sent under "password".
     */
    public static Request resetPwdByMobile(String sid, String mobile,
            String pwd, String captcha)
    {
        final Request req = new Request(10010);
        req.a("/login/reset_pwd_by_mobile");
        req.a("session_id", sid);
        req.a("mobile", mobile);
        req.a("password", pwd);
        req.a("captcha", captcha);
        return req;
    }

    public static Request setPwdByMobile(String sid, long uId)
    {
        final Request req = new Request(10011);
        req.a("/login/set_pwd_by_mobile");
        req.a("session_id", sid);
        req.a("uid", uId);
        return req;
    }

    public static Request sendSettingPwdCaptcha(String sid, long uId)
    {
        final Request req = new Request(10012);
        req.a("/login/send_setting_pwd_captcha_by_mobile");
        req.a("session_id", sid);
        req.a("uid", uId);
        return req;
    }

    /**
     * pwd goes under "password", beside uid and captcha.
     */
    public static Request validateSendSettingPwdCaptcha(String sid, long uId,
            String pwd, String captcha)
    {
        final Request req = new Request(
                10013);
        req.a("/login/validate_send_setting_pwd_captcha_by_mobile");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("password", pwd);
        req.a("captcha", captcha);
        return req;
    }

    public static Request getLoginAccounts(String sid, long uId)
    {
        final Request req = new Request(10014);
        req.a("/login/get_login_accounts");
        req.a("session_id", sid);
        req.a("uid", uId);
        return req;
    }

    public static Request bindMobile(String sid, long uId, String mobile)
    {
        final Request req = new Request(100021);
        req.a("/login/bind_mobile");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("mobile", mobile);
        return req;
    }

    public static Request sendBindingMobileCaptcha(String sid, long uId,
            String mobile)
    {
        final Request req = new Request(100022);
        req.a("/login/send_binding_mobile_captcha");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("mobile", mobile);
        return req;
    }

    /**
     * Sends mobile, password and captcha together, keyed to the caller's uid.
     */
    public static Request validateBindingMobileCaptcha(String sid, long uId,
            String mobile, String pwd, String captcha)
    {
        final Request req = new Request(100023);
        req.a("/login/validate_binding_mobile_captcha");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("mobile", mobile);
        req.a("password", pwd);
        req.a("captcha", captcha);
        return req;
    }

    /**
     * The password is sent along with the weibo uid and token.
     */
    public static Request bindWeibo(String sid, long uId, String pwd,
            String weiboUid, String weiboAccessToken)
    {
        final Request req = new Request(100024);
        req.a("/login/bind_weibo_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("password", pwd);
        req.a("weibo_uid", weiboUid);
        req.a("weibo_access_token", weiboAccessToken);
        return req;
    }

    public static Request bindQq(String sid, long uId, String pwd,
            String qqUid, String qqAccessToken)
    {
        final Request req = new Request(100025);
        req.a("/login/bind_qq_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("password", pwd);
        req.a("qq_uid", qqUid);
        req.a("qq_access_token", qqAccessToken);
        return req;
    }

    public static Request bindDouban(String sid, long uId, String pwd,
            String doubanUid, String doubanAccessToken)
    {
        final Request req = new Request(100026);
        req.a("/login/bind_douban_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("password", pwd);
        req.a("douban_uid", doubanUid);
        req.a("douban_access_token", doubanAccessToken);
        return req;
    }

    /**
     * Carries only the session, uid and password, with no weibo identifiers.
     */
    public static Request unbindWeibo(String sid, long uId, String pwd)
    {
        final Request req = new Request(100028);
        req.a("/login/unbind_weibo_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("password", pwd);
        return req;
    }

    public static Request unbindQq(String sid, long uId, String pwd)
    {
        final Request req = new Request(100029);
        req.a("/login/unbind_qq_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("password", pwd);
        return req;
    }

    public static Request unbindDouban(String sid, long uId, String pwd)
    {
        final Request req = new Request(100030);
        req.a("/login/unbind_douban_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("password", pwd);
        return req;
    }

    public static Request loginByWeixin(String weixinUid,
            String weixinAccessToken)
    {
        final Request req = new Request(10031);
        req.a("/login/login_by_weixin");
        req.a("weixin_uid", weixinUid);
        req.a("weixin_access_token", weixinAccessToken);
        return req;
    }

    public static Request createUserByWeixin(String sid, String weixinUid,
            String weixinOpenId, String weixinAccessToken, String nickname,
            int gender, Attachment uavatar)
    {
        final Request req = new Request(100032);
        req.a("/login/create_user_by_weixin");
        req.a("session_id", sid);
        req.a("weixin_uid", weixinUid);
        // Sends "weixin_open_id", which loginByWeixin does not take.
        req.a("weixin_open_id", weixinOpenId);
        req.a("weixin_access_token", weixinAccessToken);
        req.a("nickname", nickname);
        req.a("gender", gender);
        req.a("uavatar", uavatar);
        return req;
    }

    public static Request bindWeixin(String sid, long uId, String pwd,
            String weixinUid, String weixinOpenId, String weixinAccessToken)
    {
        final Request req = new Request(100033);
        req.a("/login/bind_weixin_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("password", pwd);
        req.a("weixin_uid", weixinUid);
        // Like createUserByWeixin, this sends the open id beside uid and token.
        req.a("weixin_open_id", weixinOpenId);
        req.a("weixin_access_token", weixinAccessToken);
        return req;
    }

    public static Request unbindWeixin(String sid, long uId, String pwd)
    {
        final Request req = new Request(100034);
        req.a("/login/unbind_weixin_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("password", pwd);
        return req;
    }

    /**
     * The new number goes under "new_mobile", as in validateChangingMobileCaptcha.
     */
    public static Request sendChangingMobileCaptcha(String sid, long uId,
            String newMobile)
    {
        final Request req = new Request(100035);
        req.a("/login/send_changing_mobile_captcha");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("new_mobile", newMobile);
        return req;
    }

    /**
     * Sends new_mobile, password and captcha in one request.
     */
    public static Request validateChangingMobileCaptcha(String sid, long uId,
            String newMobile, String pwd, String captcha)
    {
        final Request req = new Request(
                100036);
        req.a("/login/validate_changing_mobile_captcha");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("new_mobile", newMobile);
        req.a("password", pwd);
        req.a("captcha", captcha);
        return req;
    }

    /**
     * Sends only session, uid and password.
     */
    public static Request validatePwdByMobile(String sid, long uId,
            String password)
    {
        final Request req = new Request(100037);
        req.a("/login/validate_pwd_by_mobile");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("password", password);
        return req;
    }

    // 用户

    public static Request getBasicInfo(String sid, long uId, long targetUId)
    {
        final Request req = new Request(11001);
        req.a("/user/get_basic_info");
        // Only a zero or negative targetUId gets the three extra calls. A positive target id is
        // built without them.
        if (targetUId <= 0) {
            req.a(true);
            req.b(true);
            req.a(600);
        }
        req.a("session_id", sid);
        // Here the caller's id goes under "cuid" and the target's under "uid". In most other
        // factories "uid" carries the caller.
        req.a("cuid", uId);
        req.a("uid", targetUId);
        return req;
    }

    public static Request getUserRelatedEntities(String sid, long uId,
            long targetUId, long latestTime)
    {
        final Request req = new Request(11002);
        req.a("/user/get_user_related_entities_3");
        // Same zero-or-negative condition as getBasicInfo, but with 31536000 in place of 600.
        if (targetUId <= 0) {
            req.a(true);
            req.b(true);
            req.a(31536000);
        }
        req.a("session_id", sid);
        // As in getBasicInfo, the caller travels as "cuid" and the target as "uid".
        req.a("cuid", uId);
        req.a("uid", targetUId);
        req.a("latest_time", latestTime);
        return req;
    }

    /**
     * entityType goes under "etype", isPlanter under "is_planter" and count under "len".
     */
    public static Request getAllUpdatedMessages(String sid, long uId,
            int entityType, boolean isPlanter, int offset, int count)
    {
        final Request req = new Request(11003);
        req.a("/emsg/get_all_updated");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("etype", entityType);
        req.a("is_planter", isPlanter);
        req.a("offset", offset);
        req.a("len", count);
        return req;
    }

    public static Request updateEntitiesSeqNum(String sid, long uId,
            long[] eids, long[] seqNums)
    {
        final Request req = new Request(11004);
        req.a("/user/update_entities_seq_num");
        req.a("session_id", sid);
        req.a("uid", uId);
        // Both arrays are sent under separate keys exactly as given. Their lengths are not
        // compared here.
        req.a("eids", eids);
        req.a("seq_nums", seqNums);
        return req;
    }

    public static Request updateMood(String sid, long uId, String mood)
    {
        final Request req = new Request(11005);
        req.a("/user/update_mood");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("mood", mood);
        return req;
    }

    public static Request updateAvatar(String sid, long uId,
            Attachment uavatarFile)
    {
        final Request req = new Request(11006);
        req.a("/user/update_avatar");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("uavatar", uavatarFile);
        return req;
    }

    public static Request updateBg(String sid, long uId, Attachment bgFile)
    {
        final Request req = new Request(11007);
        req.a("/user/update_bg_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("bg", bgFile);
        return req;
    }

    public static Request updateNickname(String sid, long uId, String nickname)
    {
        final Request req = new Request(11008);
        req.a("/user/update_nickname");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("nickname", nickname);
        return req;
    }

    public static Request updateGender(String sid, long uId, int gender)
    {
        final Request req = new Request(11009);
        req.a("/user/update_gender");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("gender", gender);
        return req;
    }

    public static Request updateBirthAge(String sid, long uId, int age)
    {
        final Request req = new Request(11010);
        req.a("/user/update_birth_age");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("age", age);
        return req;
    }

    public static Request getBlacklist(String sid, long uId, int offset, int len)
    {
        final Request req = new Request(11011);
        req.a("/user/get_blacklist");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request addUserToBlacklist(String sid, long uId,
            long addedUid)
    {
        final Request req = new Request(11012);
        req.a("/user/add_user_to_blacklist");
        req.a("session_id", sid);
        req.a("uid", uId);
        // The same "badass_uid" key carries the id for both adding and deleting.
        req.a("badass_uid", addedUid);
        return req;
    }

    public static Request delUserFromBlacklist(String sid, long uId,
            long deledUid)
    {
        final Request req = new Request(11013);
        req.a("/user/del_user_from_blacklist");
        req.a("session_id", sid);
        req.a("uid", uId);
        // Same key as addUserToBlacklist.
        req.a("badass_uid", deledUid);
        return req;
    }

    public static Request getNewFriendCount(String sid, long uId,
            String deviceOs, String deviceId)
    {
        final Request req = new Request(11014);
        req.a("/user/get_new_friend_count_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("device_os", deviceOs);
        req.a("device_id", deviceId);
        return req;
    }

    /**
     * latestModified is sent as "latest_time".
     */
    public static Request getFriends(String sid, long uId, long latestModified,
            int offset, int len)
    {
        final Request req = new Request(11015);
        req.a("/user/get_friends");
        // Only the first page (offset 0) gets the extra calls. Later pages are built without them.
        if (offset == 0) {
            req.a(true);
            req.b(true);
            req.a(31536000);
        }
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("latest_time", latestModified);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request getNewFriends(String sid, long uId, int offset,
            int len)
    {
        final Request req = new Request(11035);
        req.a("/user/get_new_friends");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    /**
     * location is sent as given, without the null check getNearbyEntities makes.
     */
    public static Request getRecommendZones(String sid, long uId,
            Location location, int entityNumOfZone, int offset, int len)
    {
        final Request req = new Request(11017);
        req.a("/user/get_recommend_zones");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("location", location);
        // entityNumOfZone is sent as "entity_top_num".
        req.a("entity_top_num", entityNumOfZone);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request updateMemoName(String sid, long uId, long friendUId,
            String memoName)
    {
        final Request req = new Request(11018);
        req.a("/user/update_memo_name");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("friend_uid", friendUId);
        // The memo text goes under "friend_memo_name".
        req.a("friend_memo_name", memoName);
        return req;
    }

    public static Request delFriend(String sid, long uId, long friendUId)
    {
        final Request req = new Request(11019);
        req.a("/user/del_friend");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("friend_uid", friendUId);
        return req;
    }

    public static Request getInvitations(String sid, long uId,
            String mfsDeviceOs, String mfsDeviceId, int offset, int len)
    {
        final Request req = new Request(11020);
        req.a("/user/get_invitations");
        req.a("session_id", sid);
        req.a("uid", uId);
        // The mfs-prefixed device values go under the plain "device_os" and "device_id" keys.
        req.a("device_os", mfsDeviceOs);
        req.a("device_id", mfsDeviceId);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request inviteFriend(String sid, long uId,
            long inviteeFriendUId, int inviteType, String message)
    {
        final Request req = new Request(11021);
        req.a("/user/invite_friend");
        req.a("session_id", sid);
        req.a("uid", uId);
        // The invitee goes under "invited_uid", the type under "invited_type" and the message
        // under "verify_msg".
        req.a("invited_uid", inviteeFriendUId);
        req.a("invited_type", inviteType);
        req.a("verify_msg", message);
        return req;
    }

    public static Request acceptFriend(String sid, long uId, long fromUId)
    {
        final Request req = new Request(11022);
        req.a("/user/accept_friend");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("from_uid", fromUId);
        return req;
    }

    public static Request getUnfriendUsers(String sid, long uId,
            String mfsDeviceOs, String mfsDeviceId, int offset, int len)
    {
        final Request req = new Request(11025);
        req.a("/user/get_unfriend_users");
        req.a("session_id", sid);
        req.a("uid", uId);
        // Same device keys as getInvitations.
        req.a("device_os", mfsDeviceOs);
        req.a("device_id", mfsDeviceId);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request getUnfriendUsersByMfs(String sid, long uId,
            String mfsDeviceOs, String mfsDeviceId, int offset, int len)
    {
        final Request req = new Request(11026);
        req.a("/user/get_unfriend_users_by_mfs");
        req.a("session_id", sid);
        req.a("uid", uId);
        // Same device keys and paging as getUnfriendUsers, with a different path and constructor
        // value.
        req.a("device_os", mfsDeviceOs);
        req.a("device_id", mfsDeviceId);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request getNotUsersByMfs(String sid, long uId,
            String mfsDeviceOs, String mfsDeviceId, int offset, int len)
    {
        final Request req = new Request(11027);
        req.a("/user/get_not_users_by_mfs");
        req.a("session_id", sid);
        req.a("uid", uId);
        // Same keys again, sent to get_not_users_by_mfs.
        req.a("device_os", mfsDeviceOs);
        req.a("device_id", mfsDeviceId);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request updateMobileFriendships(String sid, long uId,
            String deviceOs, String deviceId, Attachment mfsDataFile)
    {
        final Request req = new Request(11028);
        req.a("/user/update_mobile_friendships");
        req.a("session_id", sid);
        req.a("uid", uId);
        // The attachment is sent under "mobile_friendships" beside the same device keys.
        req.a("device_os", deviceOs);
        req.a("device_id", deviceId);
        req.a("mobile_friendships", mfsDataFile);
        return req;
    }

    public static Request getFriendship(String sid, long uId, long friendUId)
    {
        final Request req = new Request(11030);
        req.a("/user/get_friendship");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("friend_uid", friendUId);
        return req;
    }

    /**
     * eid and ebranch are both sent, and ebranch is included even when zero, unlike in
     * updateCloseStatus.
     */
    public static Request pickEntity(String sid, long uId, long eid,
            int ebranch, boolean isLocationShown)
    {
        final Request req = new Request(11032);
        req.a("/user/pick_entity");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        // isLocationShown is sent as "is_visible", the same key updateCloseStatus uses.
        req.a("is_visible", isLocationShown);
        req.a("ebranch", ebranch);
        return req;
    }

    /**
     * isFollow is sent as "is_follow".
     */
    public static Request unpickEntity(String sid, long uId, long eid,
            boolean isFollow)
    {
        final Request req = new Request(11033);
        req.a("/user/unpick_entity");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("is_follow", isFollow);
        return req;
    }

    /**
     * The ids for entity, segment, attribute and profile are all sent, even when unused.
     */
    public static Request report(String sid, long uId, int reportType,
            int contentType, long eid, long sid2, long attrId,
            long profileSpid, String content)
    {
        final Request req = new Request(11034);
        req.a("/user/report");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("report_type", reportType);
        req.a("content_type", contentType);
        req.a("eid", eid);
        // sid is the session and goes under "session_id". The second id, sid2, is the one sent
        // under the "sid" key.
        req.a("sid", sid2);
        req.a("attr_id", attrId);
        req.a("spid", profileSpid);
        req.a("report_content", content);
        return req;
    }

    public static Request getGroupsWithMembers(String sid, long uId,
            int topNum, int offset, int len)
    {
        final Request req = new Request(11037);
        req.a("/user/get_groups_with_members");
        // First page only. Any other offset skips these calls.
        if (offset == 0) {
            req.a(true);
            req.b(true);
            req.a(31536000);
        }
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("top_num", topNum);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    /**
     * The member uids and the group avatar are sent under "guids" and "gavatar".
     */
    public static Request addGroup(String sid, long uId, String gname,
            long[] guids, Attachment gavatar)
    {
        final Request req = new Request(11038);
        req.a("/user/add_group");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("gname", gname);
        req.a("guids", guids);
        req.a("gavatar", gavatar);
        return req;
    }

    public static Request updateGroupAvatar(String sid, long uId, long gid,
            Attachment gavatar)
    {
        final Request req = new Request(11039);
        req.a("/user/update_gavatar");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("gid", gid);
        req.a("gavatar", gavatar);
        return req;
    }

    public static Request updateGroupName(String sid, long uId, long gid,
            String gname)
    {
        final Request req = new Request(11040);
        req.a("/user/update_group_name");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("gid", gid);
        req.a("gname", gname);
        return req;
    }

    public static Request delGroup(String sid, long uId, long gid)
    {
        final Request req = new Request(11041);
        req.a("/user/del_group");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("gid", gid);
        return req;
    }

    public static Request getGroupMembers(String sid, long uId, long gid,
            int offset, int len)
    {
        final Request req = new Request(11042);
        req.a("/user/get_members");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("gid", gid);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    /**
     * addedUids is sent under "guids", the same key addGroup uses.
     */
    public static Request addGroupMembers(String sid, long uId, long gid,
            long[] addedUids)
    {
        final Request req = new Request(11043);
        req.a("/user/add_group_members");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("gid", gid);
        req.a("guids", addedUids);
        return req;
    }

    /**
     * deledUids is sent under "guids" as well.
     */
    public static Request delGroupMembers(String sid, long uId, long gid,
            long[] deledUids)
    {
        final Request req = new Request(11045);
        req.a("/user/del_group_members");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("gid", gid);
        req.a("guids", deledUids);
        return req;
    }

    public static Request getPrivateSetting(String sid, long uId)
    {
        final Request req = new Request(11047);
        req.a("/user/get_private_setting");
        req.a("session_id", sid);
        req.a("uid", uId);
        return req;
    }

    /**
     * The flag is sent as "verifiable".
     */
    public static Request setFriendVerifiable(String sid, long uId,
            boolean friendVerifiable)
    {
        final Request req = new Request(11048);
        req.a("/user/set_friend_verifiable");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("verifiable", friendVerifiable);
        return req;
    }

    public static Request setWorldVisible(String sid, long uId,
            boolean worldVisible)
    {
        final Request req = new Request(11050);
        req.a("/user/set_world_visible");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("world_visible", worldVisible);
        return req;
    }

    public static Request setUnfriendMsgBlocked(String sid, long uId,
            boolean isBlocked)
    {
        final Request req = new Request(11051);
        req.a("/user/set_unfriend_msg_blocked");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("unfriend_msg_blocked", isBlocked);
        return req;
    }

    public static Request setEntityFollowed(String sid, long uId,
            boolean followed)
    {
        final Request req = new Request(11052);
        req.a("/user/set_entity_followed");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("entity_followed", followed);
        return req;
    }

    public static Request setEntityNotifiable(String sid, long uId,
            boolean notifiable)
    {
        final Request req = new Request(11049);
        req.a("/user/set_entity_notifiable");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("notifiable", notifiable);
        return req;
    }

    // 消息后台

    public static Request getAllUnreadMessages(String sid, long uId)
    {
        final Request req = new Request(13001);
        req.a("/emsg/get_all_unreadn");
        req.a("session_id", sid);
        req.a("uid", uId);
        return req;
    }

    public static Request clearEntityUnread(String sid, long uId, long eid)
    {
        final Request req = new Request(13004);
        req.a("/emsg/clear_entity_unread");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        return req;
    }

    public static Request getP2pActiveList(String sid, long uId,
            long latestTime, int offset, int len)
    {
        final Request req = new Request(13005);
        req.a("/emsg/get_p2p_active_list");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("latest_time", latestTime);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request getSysBcActiveList(String sid, long uId,
            long latestTime, int offset, int len)
    {
        final Request req = new Request(13006);
        req.a("/emsg/get_sys_bc_active_list");
        // First page only, here with 600 in place of 31536000.
        if (offset == 0) {
            req.a(true);
            req.b(true);
            req.a(600);
        }
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("latest_time", latestTime);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    /**
     * selfUId is sent as "uid" and selectedEid as "eid".
     */
    public static Request removeEntity(String sid, long selfUId, long selectedEid)
    {
        final Request req = new Request(13007);
        req.a("/emsg/remove_entity");
        req.a("session_id", sid);
        req.a("uid", selfUId);
        req.a("eid", selectedEid);
        return req;
    }

    public static Request getEntityMsgs(String sid, long uId, long eid,
            int offset, int len)
    {
        final Request req = new Request(13008);
        req.a("/emsg/get_entity_msgs");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request clearEntityUpdated(String sid, long uId, long eid)
    {
        final Request req = new Request(13011);
        req.a("/emsg/clear_entity_updated");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        return req;
    }

    public static Request getEntityMsgBlocks(String sid, long uId, long eid)
    {
        final Request req = new Request(13012);
        req.a("/emsg/get_entity_msg_blocks");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        return req;
    }

    /**
     * mtype is sent as "block_type".
     */
    public static Request setEntityMsgBlock(String sid, long uId, long eid,
            int mtype)
    {
        final Request req = new Request(13013);
        req.a("/emsg/set_entity_msg_block");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("block_type", mtype);
        return req;
    }

    /**
     * Same key for mtype as setEntityMsgBlock.
     */
    public static Request clearEntityMsgBlock(String sid, long uId, long eid,
            int mtype)
    {
        final Request req = new Request(13014);
        req.a("/emsg/clear_entity_msg_block");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("block_type", mtype);
        return req;
    }

    // 实体

    public static Request getEntityIdentity(String sid, long uId, long eid)
    {
        final Request req = new Request(14001);
        req.a("/entity/get_identity");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        // Only an eid that RelatedEntityProvider already holds gets the three extra calls. Any
        // other eid builds the request without them.
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.a(true);
            req.b(true);
            req.a(31536000);
        }
        if (NetworkUtils.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            // Runs only while NetworkUtils reports a network, so offline nothing is removed. It
            // comes after every parameter and after the eid check, so req.hashCode() and req.a()
            // are read from the finished request. New parameters belong above this call, not below
            // it.
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.a());
        }
        return req;
    }

    /**
     * The eid check matches getEntityIdentity, but no removal step follows here.
     */
    public static Request getEntityBasicInfo(String sid, long uId, long eid)
    {
        final Request req = new Request(14002);
        req.a("/entity/get_basic_info");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.a(true);
            req.b(true);
            req.a(31536000);
        }
        return req;
    }

    public static Request getSegRelatableEntities(String sid, long uId,
            long eid, int offset, int len)
    {
        final Request req = new Request(14052);
        req.a("/entity/get_seg_relatable_entities");
        // Only offset 0 gets these calls. The eid is not checked against RelatedEntityProvider
        // here, unlike the other entity lookups.
        if (offset == 0) {
            req.a(true);
            req.b(true);
            req.a(600);
        }
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request getEntityCloseStatus(String sid, long uId, long eid)
    {
        final Request req = new Request(14053);
        req.a("/entity/get_close_status");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.a(true);
            req.b(true);
            req.a(31536000);
        }
        // Same step as in getEntityIdentity. It runs whether or not the eid check above matched,
        // as long as the network is up.
        if (NetworkUtils.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.a());
        }
        return req;
    }

    /**
     * closeStatus is always sent. The branch pair below is optional.
     */
    public static Request updateCloseStatus(String sid, long uId, long eid,
            int closeStatus, int ebranch, boolean isLocationShown)
    {
        final Request req = new Request(14054);
        req.a("/entity/update_close_status");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("close_status", closeStatus);
        // ebranch and is_visible are sent together, and only when ebranch is positive. With zero
        // or below both keys are left out and isLocationShown has no effect.
        if (ebranch > 0) {
            req.a("ebranch", ebranch);
            req.a("is_visible", isLocationShown);
        }
        return req;
    }

    public static Request getNearbyEntities(String sid, long uId, int type,
            Location location, int offset, int len)
    {
        final Request req = new Request(14055);
        req.a("/entity/get_nearby_entities");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("offset", offset);
        req.a("len", len);
        // etype is omitted for a type of zero or below, and location for null, rather than being
        // sent with those values.
        if (type > 0) {
            req.a("etype", type);
        }
        if (location != null) {
            req.a("location", location);
        }
        return req;
    }

    public static Request getAssocEntities(String sid, long uId, long eid,
            int offset, int len)
    {
        final Request req = new Request(14004);
        req.a("/entity/get_assoc_entities");
        // Only the int call is made here, without the two boolean calls that the conditional
        // factories place beside it.
        req.a(600);
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    /**
     * reid is sent as "reid" here.
     */
    public static Request getNewestSegments(String sid, long uId, long eid,
            long reid, int offset, int len)
    {
        final Request req = new Request(14008);
        req.a("/entity/get_newest_segments");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("reid", reid);
        req.a("offset", offset);
        req.a("len", len);
        // Both conditions must hold: offset 0 and an eid that RelatedEntityProvider contains.
        // Later pages never get the extra calls, even for a held entity.
        if (offset == 0) {
            if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
                req.a(true);
                req.b(true);
                req.a(31536000);
            }
        }
        return req;
    }

    public static Request createOpenEntity(String sid, long uId, int etype,
            int ebranch, String name, Location location)
    {
        final Request req = new Request(14012);
        req.a("/entity/create_open_entity");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("etype", etype);
        // ebranch is sent as "sub_etype" and the name as "ename".
        req.a("sub_etype", ebranch);
        req.a("ename", name);
        req.a("location", location);
        return req;
    }

    public static Request createEntity(String sid, long uId, int etype,
            int ebranch, String ename, Attachment eavatar, String emood,
            Location location, int ownerType, long[] ownerUids,
            int visibleRangeType, long[] visibleUids, long[] visibleGids,
            long[] notifiableUids, boolean isOpen, int sourceEbranch)
    {
        final Request req = new Request(14013);
        req.a("/entity/create_entity");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("etype", etype);
        // ebranch goes under "sub_etype", while sourceEbranch is the value sent under "ebranch".
        req.a("sub_etype", ebranch);
        req.a("ename", ename);
        req.a("eavatar", eavatar);
        // emood is sent as "mood".
        req.a("mood", emood);
        req.a("location", location);
        req.a("owner_type", ownerType);
        req.a("owner_uids", ownerUids);
        // visibleRangeType is sent as "visible_type". The uid and gid arrays follow under their
        // own keys.
        req.a("visible_type", visibleRangeType);
        req.a("visible_uids", visibleUids);
        req.a("visible_gids", visibleGids);
        // notifiableUids is sent as "notify_uids".
        req.a("notify_uids", notifiableUids);
        req.a("is_open", isOpen);
        req.a("ebranch", sourceEbranch);
        return req;
    }

    public static Request deleteEntity(String sid, long uId, long eid)
    {
        final Request req = new Request(14014);
        req.a("/entity/del_entity");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        return req;
    }

    public static Request updateEntityAvatar(String sid, long uId, long eid,
            Attachment avatarFile)
    {
        final Request req = new Request(14015);
        req.a("/entity/update_avatar");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("eavatar", avatarFile);
        return req;
    }

    public static Request updateEntityBg(String sid, long uId, long eid,
            Attachment bgFile)
    {
        final Request req = new Request(14016);
        req.a("/entity/update_bg");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("bg", bgFile);
        return req;
    }

    public static Request updateEntityName(String sid, long uId, long eid,
            String name)
    {
        final Request req = new Request(14017);
        req.a("/entity/update_name");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("ename", name);
        return req;
    }

    public static Request updateEntityMood(String sid, long uId, long eid,
            String mood)
    {
        final Request req = new Request(14018);
        req.a("/entity/update_mood");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("mood", mood);
        return req;
    }

    /**
     * isShow is sent as "is_show".
     */
    public static Request updateLocationSwitch(String sid, long uId, long eid,
            boolean isShow)
    {
        final Request req = new Request(14019);
        req.a("/entity/update_location_switch");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("is_show", isShow);
        return req;
    }

    public static Request updateEntityLocation(String sid, long uId, long eid,
            Location location)
    {
        final Request req = new Request(14020);
        req.a("/entity/update_location");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("location", location);
        return req;
    }

    public static Request getOwners(String sid, long uId, long eid, int offset,
            int len)
    {
        final Request req = new Request(14021);
        req.a("/entity/get_owners");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    /**
     * The ownerUids array is sent as given under "owner_uids".
     */
    public static Request addEntityOwners(String sid, long uId, long eid,
            long[] ownerUids)
    {
        final Request req = new Request(14022);
        req.a("/entity/add_owners");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("owner_uids", ownerUids);
        return req;
    }

    public static Request deleteEntityOwners(String sid, long uId, long eid,
            long[] ownerUids)
    {
        final Request req = new Request(14023);
        req.a("/entity/delete_owners");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("owner_uids", ownerUids);
        return req;
    }

    public static Request agreeToOwn(String sid, long uId, long eid)
    {
        final Request req = new Request(14024);
        req.a("/entity/agree_to_own");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        return req;
    }

    public static Request rejectToOwn(String sid, long uId, long eid)
    {
        final Request req = new Request(14025);
        req.a("/entity/reject_to_own");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        return req;
    }

    public static Request abandonToOwn(String sid, long uId, long eid)
    {
        final Request req = new Request(14026);
        req.a("/entity/abandon_to_own");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        return req;
    }

    public static Request applyToBeOwner(String sid, long uId, long eid,
            String message)
    {
        final Request req = new Request(14027);
        req.a("/entity/apply_to_be_owner_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("message", message);
        return req;
    }

    /**
     * applicantUid comes before eid in the parameters but is set after it.
     */
    public static Request agreeOwnRequest(String sid, long uId,
            long applicantUid, long eid)
    {
        final Request req = new Request(14028);
        req.a("/entity/agree_with_own_request_2");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("applicant_uid", applicantUid);
        return req;
    }

    /**
     * Same keys as agreeOwnRequest, plus the message.
     */
    public static Request refuseOwnRequest(String sid, long uId,
            long applicantUid, long eid, String message)
    {
        final Request req = new Request(14029);
        req.a("/entity/refuse_own_request");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("applicant_uid", applicantUid);
        req.a("message", message);
        return req;
    }

    public static Request getVisibleRange(String sid, long uId, long eid,
            int offset, int len)
    {
        final Request req = new Request(14030);
        req.a("/entity/get_visible_range");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("offset", offset);
        req.a("len", len);
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.a(true);
            req.b(true);
            req.a(31536000);
        }
        // Runs after offset and len are set and regardless of the eid check, so the values passed
        // come from the request with its paging keys in place.
        if (NetworkUtils.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.a());
        }
        return req;
    }

    /**
     * rangeType is sent as "visible_type".
     */
    public static Request updateVisibleRange(String sid, long uId, long eid,
            int rangeType, long[] uids, long[] gids)
    {
        final Request req = new Request(14031);
        req.a("/entity/update_visible_range");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("visible_type", rangeType);
        req.a("visible_uids", uids);
        req.a("visible_gids", gids);
        return req;
    }

    public static Request setOpen(String sid, long uId, long eid, boolean isOpen)
    {
        final Request req = new Request(14032);
        req.a("/entity/set_open");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("is_open", isOpen);
        return req;
    }

    public static Request getPublishableEntities(String sid, long uId,
            int offset, int len)
    {
        final Request req = new Request(14036);
        req.a("/entity/get_publishable_entities");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("offset", offset);
        req.a("len", len);
        // Applies to offset 0 only. Unlike the entity lookups, there is no RelatedEntityProvider
        // check here.
        if (offset == 0) {
            req.a(true);
            req.b(true);
            req.a(31536000);
        }
        // Runs for every offset once the network is up, not only for the first page that got the
        // extra calls above.
        if (NetworkUtils.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.a());
        }
        return req;
    }

    public static Request getCanHideEntities(String sid, long uId, int offset, int len)
    {
        final Request req = new Request(14037);
        req.a("/entity/get_can_hide_entities");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request getOwnInvitationCode(String sid, long uId, long eid)
    {
        final Request req = new Request(14042);
        req.a("/entity/get_own_invitation_code");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        return req;
    }

    public static Request verifyInvitationCode(String sid, long uId,
            String invitationCode)
    {
        final Request req = new Request(14044);
        req.a("/entity/verify_invitation_code");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("invitation_code", invitationCode);
        return req;
    }

    /**
     * friendUids is sent as "fuids".
     */
    public static Request recommendEntityToFriends(String sid, long uId,
            long eid, long[] friendUids)
    {
        final Request req = new Request(14045);
        req.a("/entity/recommend_entity_to_friends");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("fuids", friendUids);
        return req;
    }

    public static Request applyForMergingEntity(String sid, long uId, long ceid,
            long teid, String message)
    {
        final Request req = new Request(14046);
        req.a("/entity/apply_for_merging_entity");
        req.a("session_id", sid);
        req.a("uid", uId);
        // ceid goes under "eid" and the target teid under "teid".
        req.a("eid", ceid);
        req.a("teid", teid);
        req.a("message", message);
        return req;
    }

    public static Request agreeMergeApplication(String sid, long uId, long ceid,
            long applicantUId, long applicantEId)
    {
        final Request req = new Request(14047);
        req.a("/entity/agree_merge_application");
        req.a("session_id", sid);
        req.a("uid", uId);
        // ceid is sent as "eid". Both applicant ids have their own keys.
        req.a("eid", ceid);
        req.a("applicant_uid", applicantUId);
        req.a("applicant_eid", applicantEId);
        return req;
    }

    public static Request refuseMergeApplication(String sid, long uId,
            long ceid, long applicantUId, long applicantEId, String message)
    {
        final Request req = new Request(14048);
        req.a("/entity/refuse_merge_application");
        req.a("session_id", sid);
        req.a("uid", uId);
        // Same key layout as agreeMergeApplication, plus the message.
        req.a("eid", ceid);
        req.a("applicant_uid", applicantUId);
        req.a("applicant_eid", applicantEId);
        req.a("message", message);
        return req;
    }

    public static Request initUserWorld(final String sessionId, final long uid)
    {
        final Request req = new Request(14049);
        req.a("/entity/init_user_world_3");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        return req;
    }

    public static Request addLabel(String sid, long uId, long eid, String label)
    {
        final Request req = new Request(14057);
        req.a("/entity/add_label");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("label", label);
        return req;
    }

    public static Request delLabel(String sid, long uId, long labelId)
    {
        final Request req = new Request(14058);
        req.a("/entity/del_label");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("label_id", labelId);
        return req;
    }

    public static Request getLabels(String sid, long uId, long eid,
            int sortType, int offset, int len)
    {
        final Request req = new Request(14059);
        req.a("/entity/get_labels");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        // The key comes from LabelsLoader.sortTypeKey, so changing that constant changes the key
        // this request sends.
        req.a(LabelsLoader.sortTypeKey, sortType);
        req.a("offset", offset);
        req.a("len", len);
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.a(true);
            req.b(true);
            req.a(31536000);
        }
        // Placed after the sort, paging and eid-check steps, so the values passed reflect all of
        // them.
        if (NetworkUtils.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.a());
        }
        return req;
    }

    /**
     * labelId is sent under "label_id" along with reid.
     */
    public static Request getLabelSegments(String sid, long uId, long eid,
            long reid, long labelId, int offset, int len)
    {
        final Request req = new Request(14060);
        req.a("/entity/get_label_segments");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("reid", reid);
        req.a("label_id", labelId);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    /**
     * beforeTime goes under "before_time". The sort key is the literal "sort_type" here, not
     * LabelsLoader.sortTypeKey.
     */
    public static Request getBeforeSegments(String sid, long uId, long eid,
            long reid, long beforeTime, long labelId, int sortType, int offset,
            int len)
    {
        final Request req = new Request(14061);
        req.a("/entity/get_before_segments");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("reid", reid);
        req.a("before_time", beforeTime);
        req.a("label_id", labelId);
        req.a("sort_type", sortType);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    /**
     * Mirrors getBeforeSegments, with afterTime under "after_time".
     */
    public static Request getAfterSegments(String sid, long uId, long eid,
            long reid, long afterTime, long labelId, int sortType, int offset,
            int len)
    {
        final Request req = new Request(14062);
        req.a("/entity/get_after_segments");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("reid", reid);
        req.a("after_time", afterTime);
        req.a("label_id", labelId);
        req.a("sort_type", sortType);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request updateLabel(String sid, long uId, long labelId,
            String label)
    {
        final Request req = new Request(14063);
        req.a("/entity/update_label");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("label_id", labelId);
        req.a("label", label);
        return req;
    }

    public static Request getSegsTimeRange(String sid, long uId, long eid)
    {
        final Request req = new Request(14064);
        req.a("/entity/get_segs_time_range");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        if (RelatedEntityProvider.getInstance().containsEntity(eid)) {
            req.a(true);
            req.b(true);
            req.a(31536000);
        }
        // Same network-only removal as the other entity lookups, made once every key and the eid
        // check are in place.
        if (NetworkUtils.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.a());
        }
        return req;
    }

    public static Request shakeEntities(String sid, long uId, Location location)
    {
        final Request req = new Request(14065);
        req.a("/entity/shake_entities");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("location", location);
        return req;
    }

    /**
     * profileEid goes under "place_eid", profileSpid under "spid" and remain under "ref_eids".
     */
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
        // isTranspond selects both the constructor value and the path: 15002 goes with
        // transpond_segment and 15001 with pub_scene_segment. Every key set after this is the same
        // for both branches.
        final Request req = isTranspond ? new Request(
                15002) : new Request(
                15001);
        req.a(isTranspond ? "/entity/transpond_segment"
                : "/entity/pub_scene_segment");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("reid", reid);
        req.a("place_eid", profileEid);
        req.a("spid", profileSpid);
        req.a("stext", text);
        req.a("simage", uimages);
        req.a("saudio", uaudio);
        req.a("saudio_length", audioLength);
        req.a("svideo", uvideo);
        req.a("svideo_length", videoLength);
        req.a("web_content_type", webContentType);
        req.a("web_url", webSiteUrl);
        req.a("web_title", webSiteTitle);
        req.a("web_digest", webSiteDigest);
        req.a("web_thum_image", webSiteImage);
        req.a("ref_eids", remain);
        req.a("ref_eid", oriSpid);
        req.a("ref_sid", oriSid);
        req.a("template_id", templateId);
        req.a("template_content", templateContent);
        req.a("label_ids", labelIds);
        req.a("visible_type", visibleRangeType);
        req.a("visible_uids", visibleUids);
        req.a("visible_gids", visibleGids);
        req.a("notify_uids", notifyUids);
        req.a("create_time", createTime);
        return req;
    }

    /**
     * sid is the session. The segment id sid2 goes under the "sid" key.
     */
    public static Request delSegment(String sid, long uId, long eid, long sid2)
    {
        final Request req = new Request(15003);
        req.a("/entity/del_segment");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("sid", sid2);
        return req;
    }

    public static Request getSegVisibleRange(String sid, long uId, long eid,
            long sid2, int offset, int len)
    {
        final Request req = new Request(15004);
        req.a("/entity/get_seg_visible_range");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("sid", sid2);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    /**
     * type is sent as "visible_type".
     */
    public static Request updateSegVisibleRange(String sid, long uId, long eid,
            long sid2, int type, long[] uids, long[] gids)
    {
        final Request req = new Request(15005);
        req.a("/entity/update_seg_visible_range");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("sid", sid2);
        req.a("visible_type", type);
        req.a("visible_uids", uids);
        req.a("visible_gids", gids);
        return req;
    }

    public static Request getSegLikers(String sid, long uId, long eid,
            long reid, int offset, int len)
    {
        final Request req = new Request(15006);
        req.a("/entity/get_likers");
        // As in getAssocEntities, the int call is made alone and on every call.
        req.a(600);
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        // In the likers, like, unlike and comment calls, reid is sent under the "sid" key.
        req.a("sid", reid);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request likeSegment(String sid, long uId, long eid, long reid)
    {
        final Request req = new Request(15007);
        req.a("/entity/like_segment");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("sid", reid);
        return req;
    }

    public static Request unlikeSegment(String sid, long uId, long eid,
            long reid)
    {
        final Request req = new Request(15008);
        req.a("/entity/unlike_segment");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("sid", reid);
        return req;
    }

    public static Request getSegComments(String sid, long uId, long eid,
            long reid, int offset, int len)
    {
        final Request req = new Request(15009);
        req.a("/entity/get_seg_comments");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("sid", reid);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request addSegComment(String sid, long uId, long eid,
            long reid, long toCid, String comment)
    {
        final Request req = new Request(15010);
        req.a("/entity/add_seg_comment");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("sid", reid);
        // toCid goes under "fcid" alongside the segment sent as "sid".
        req.a("fcid", toCid);
        req.a("comment", comment);
        return req;
    }

    public static Request delSegComment(String sid, long uId, long eid,
            long reid, long cid)
    {
        final Request req = new Request(15011);
        req.a("/entity/del_seg_comment");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("sid", reid);
        req.a("cid", cid);
        return req;
    }

    public static Request getSegProfile(String sid, long uId, long sid2)
    {
        final Request req = new Request(15016);
        // The int call comes before the path here. It applies on every call, with no condition.
        req.a(600);
        req.a("/entity/get_seg_profile");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("sid", sid2);
        return req;
    }

    /**
     * Sends uploaded attachments and their URL strings under separate keys, for text, images,
     * audio and video.
     */
    public static Request updateSegContent(String sid, long uId, long eid,
            long sid2, String[] text, Attachment[] images, String[] imageUrls,
            Attachment audio, int audioLength, String audioUrl, Attachment video,
            int videoLength, String videoUrl,
            String siteUrl, String siteTitle, String siteDigest,
            Attachment siteImage, int webContentType, long[] remain, long oriSpid, long oriSid,
            String templateId, String templateContent)
    {
        final Request req = new Request(15017);
        req.a("/entity/update_seg_content");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("sid", sid2);
        req.a("stext", text);
        req.a("simage", images);
        req.a("simage_url", imageUrls);
        req.a("saudio", audio);
        req.a("saudio_length", audioLength);
        req.a("saudio_url", audioUrl);
        req.a("svideo", video);
        req.a("svideo_length", videoLength);
        req.a("video_url", videoUrl);
        req.a("web_content_type", webContentType);
        req.a("web_url", siteUrl);
        req.a("web_title", siteTitle);
        req.a("web_digest", siteDigest);
        req.a("web_thum_image", siteImage);
        req.a("ref_eids", remain);
        req.a("ref_eid", oriSpid);
        req.a("ref_sid", oriSid);
        req.a("template_id", templateId);
        req.a("template_content", templateContent);
        return req;
    }

    /**
     * placeEid is sent as "place_eid".
     */
    public static Request updateSegPlace(String sid, long uId, long sid2,
            long placeEid)
    {
        final Request req = new Request(15019);
        req.a("/entity/update_seg_place");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("sid", sid2);
        req.a("place_eid", placeEid);
        return req;
    }

    public static Request getRealscenesInArea(String sid, long uId,
            double top, double bottom, Location location)
    {
        final Request req = new Request(15020);
        req.a("/entity/get_realscenes_in_area");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a(HiddenProfilesLoader.boundWidthKey, top);
        req.a(HiddenProfilesLoader.boundHeightKey, bottom);
        req.a("location", location);
        return req;
    }

    public static Request getSegLabels(String sid, long uId, long eid,
            long sid2)
    {
        final Request req = new Request(15021);
        req.a("/entity/get_seg_labels");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("sid", sid2);
        return req;
    }

    /**
     * labelIds replaces the segment's labels under "label_ids".
     */
    public static Request updateSegLabels(String sid, long uId, long eid,
            long sid2, long[] labelIds)
    {
        final Request req = new Request(15022);
        req.a("/entity/update_seg_labels");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("sid", sid2);
        req.a("label_ids", labelIds);
        return req;
    }

    /**
     * targetEid is sent under "teid".
     */
    public static Request migrateSegment(String sid, long uId, long sid2,
            long targetEid)
    {
        final Request req = new Request(15023);
        req.a("/entity/migrate_segment");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("sid", sid2);
        req.a("teid", targetEid);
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
        // Shares most keys with publishOrTranspondSegment and adds discovery, time, area and note
        // keys. profileSpid goes under "spid".
        final Request req = new Request(16001);
        req.a("/entity/pub_hidden_seg");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        req.a("reid", reid);
        req.a("spid", profileSpid);
        req.a("stext", text);
        req.a("simage", uimages);
        req.a("saudio", uaudio);
        req.a("saudio_length", audioLength);
        req.a("svideo", uvideo);
        req.a("svideo_length", videoLength);
        req.a("web_content_type", webContentType);
        req.a("web_url", webSiteUrl);
        req.a("web_title", webSiteTitle);
        req.a("web_digest", webSiteDigest);
        req.a("web_thum_image", webSiteImage);
        req.a("ref_eids", remain);
        req.a("ref_eid", oriSpid);
        req.a("ref_sid", oriSid);
        req.a("template_id", templateId);
        req.a("template_content", templateContent);
        req.a("label_ids", labelIds);
        req.a("visible_type", visibleRangeType);
        req.a("visible_uids", visibleUids);
        req.a("visible_gids", visibleGids);
        req.a("discover_image", discoverImage);
        // validStarTime is sent as a string under "start_time". validDuration goes under
        // "duration_type" and roundRadius under "distance_type".
        req.a("start_time", validStarTime);
        req.a("duration_type", validDuration);
        // The centre of the round is sent under the plain "location" key.
        req.a("location", roundCenter);
        req.a("distance_type", roundRadius);
        req.a("message", visibleMsg);
        req.a("send_note", isSendNote);
        // isDiscoverable is sent as "can_discover_repeatedly".
        req.a("can_discover_repeatedly", isDiscoverable);
        req.a("create_time", createTime);
        return req;
    }

    public static Request updateHiddenVisibleRange(String sid, long uId,
            long eid, long eid2, long rsid, int type, long[] uids, long[] gids)
    {
        final Request req = new Request(16003);
        req.a("/entity/update_hidden_visible_range");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("eid", eid);
        // eid2 is sent under "hid", and rsid under its own name.
        req.a("hid", eid2);
        req.a("rsid", rsid);
        req.a("visible_type", type);
        req.a("visible_uids", uids);
        req.a("visible_gids", gids);
        return req;
    }

    /**
     * r goes under "radius" and n under "count".
     */
    public static Request getRealscenesNearby(String sid, long uId,
            Location location, int r, int n)
    {
        final Request req = new Request(16011);
        // Unconditional, like getSegProfile, and set before the path.
        req.a(600);
        req.a("/entity/get_realscenes_nearby");
        req.a("session_id", sid);
        req.a("uid", uId);
        req.a("location", location);
        req.a("radius", r);
        req.a("count", n);
        return req;
    }

    /**
     * placeName is sent under "address".
     */
    public static Request setUserFound(String sid, long uid, long[] sids,
            String placeName)
    {
        final Request req = new Request(16015);
        req.a("/entity/set_user_found");
        req.a("session_id", sid);
        req.a("uid", uid);
        req.a("sids", sids);
        req.a("address", placeName);
        return req;
    }

    // 扫描

    public static Request scanEntity(String sessionId, long uid,
            Attachment image, Location location)
    {
        // The image is sent under "scan_img" together with the location.
        final Request req = new Request(17001);
        req.a("/scan/scan_entity");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        req.a("scan_img", image);
        req.a("location", location);
        return req;
    }

    // 搜索

    public static Request searchEntities(String sessionId, long uid,
            int scopeType, String keyword, Location location, int[] entityTypes,
            int offset, int len)
    {
        // scopeType goes under "scope_type", and entityTypes as an int array under "etypes".
        final Request req = new Request(18001);
        req.a("/search/search_entities");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        req.a("scope_type", scopeType);
        req.a("keyword", keyword);
        req.a("location", location);
        req.a("etypes", entityTypes);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request searchEntitySegs(String sid, long uid,
            String keyword, int offset, int len)
    {
        final Request req = new Request(18003);
        req.a("/search/search_entity_segs");
        req.a("session_id", sid);
        req.a("uid", uid);
        req.a("keyword", keyword);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request searchRefRecomSegs(String sid, long uid,
            String keyword, int offset, int len)
    {
        final Request req = new Request(18004);
        req.a("/search/search_ref_recom_segs");
        req.a("session_id", sid);
        req.a("uid", uid);
        req.a("keyword", keyword);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request searchSysUser(String sid, long uid, String keyword,
            int offset, int len)
    {
        final Request req = new Request(18005);
        req.a("/search/search_sys_user");
        req.a("session_id", sid);
        req.a("uid", uid);
        req.a("keyword", keyword);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    public static Request searchEntityInsideSegs(String sid, long uid,
            long eid, String keyword, int offset, int len)
    {
        final Request req = new Request(18006);
        req.a("/search/search_entity_inside_segs");
        req.a("session_id", sid);
        req.a("uid", uid);
        req.a("eid", eid);
        req.a("keyword", keyword);
        req.a("offset", offset);
        req.a("len", len);
        return req;
    }

    // 分享

    public static Request shareEntity(String sid, long uid, long eid)
    {
        final Request req = new Request(19001);
        req.a("/share/share_entity");
        req.a("session_id", sid);
        req.a("uid", uid);
        req.a("eid", eid);
        return req;
    }

    public static Request shareSegment(String sid, long uid, long eid, long sid2)
    {
        final Request req = new Request(19002);
        req.a("/share/share_segment");
        req.a("session_id", sid);
        req.a("uid", uid);
        req.a("eid", eid);
        req.a("sid", sid2);
        return req;
    }

    // 版本

    public static Request getVersionUpdate()
    {
        // No session or uid is sent, and the path ends in .json.
        final Request req = new Request(20001);
        req.a("/version/update.json");
        return req;
    }

    // 推送

    public static Request updateDeviceToken(String sid, long uid,
            String deviceToken)
    {
        // The token goes under "device_token".
        final Request req = new Request(21001);
        req.a("/push/update_device_token");
        req.a("session_id", sid);
        req.a("uid", uid);
        req.a("device_token", deviceToken);
        return req;
    }

    // 智能推荐

    public static Request getRecomEntities(String sessionId, long uid, int type,
            Location location, int offset, int len) {
        // type is sent as "etype" even when zero, unlike in getNearbyEntities.
        final Request req = new Request(22005);
        req.a("/recommend/get_recom_entities");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        req.a("etype", type);
        req.a("location", location);
        req.a("offset", offset);
        req.a("len", len);
        // First page only. The removal below runs for every page.
        if (offset == 0) {
            req.a(true);
            req.b(true);
            req.a(31536000);
        }
        // Runs for any offset while the network is up. Only offset 0 took the extra calls above.
        if (NetworkUtils.isNetworkAvailable()) {
            final MyApplication app = MyApplication.getInstance();
            RequestHub.getInstance(app).removeCacheEntries(req.hashCode(),
                    req.a());
        }
        return req;
    }

    // Web网关

    public static Request getWeblinkDigest(String sessionId, long uid, String url) {
        final Request req = new Request(23001);
        // These three calls run on every call, unlike the conditional factories. 60 * 10 is 600,
        // the literal used elsewhere.
        req.a(true);
        req.b(true);
        req.a(60 * 10);
        req.a("/web_gate/get_weblink_digest");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        req.a("url", url);
        return req;
    }

    public static Request unfollowEntity(final String sessionId, final long uid, final long eid)
    {
        final Request req = new Request(24002);
        req.a("/entity/unfollow");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        req.a("eid", eid);
        return req;
    }

    public static Request getFollowers(final String sessionId, final long uid, final long eid, final int offset, final int length)
    {
        final Request req = new Request(24004);
        req.a("/entity/get_followers");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        req.a("eid", eid);
        req.a("offset", offset);
        req.a("len", length);
        return req;
    }

    public static Request getFollowedEntities(final String sessionId, final long uid, final int offset, final int length)
    {
        final Request req = new Request(24005);
        req.a("/entity/get_followed_entities");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        req.a("offset", offset);
        req.a("len", length);
        return req;
    }

    public static Request hasFollowedEntityUpdate(final String sessionId, final long uid)
    {
        final Request req = new Request(24006);
        req.a("/entity/has_followed_entity_update");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        return req;
    }

    public static Request getFollowedEntityDynamic(final String sessionId, final long uid, final int offset, final int length)
    {
        final Request req = new Request(24007);
        req.a("/entity/get_followed_entity_dynamic");
        // Only offset 0 gets the extra calls, with 600.
        if (offset == 0) {
            req.a(true);
            req.b(true);
            req.a(600);
        }
        req.a("session_id", sessionId);
        req.a("uid", uid);
        req.a("offset", offset);
        req.a("len", length);
        return req;
    }

    /**
     * targetUid is sent as "target_uid", separately from the caller's "uid".
     */
    public static Request getUnfollowedEntities(final String sessionId, final long uid, final long targetUid, final int offset, final int length)
    {
        final Request req = new Request(24008);
        req.a("/entity/get_unfollowed_entities");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        req.a("target_uid", targetUid);
        req.a("offset", offset);
        req.a("len", length);
        return req;
    }

    /**
     * eids is sent as given. Empty or duplicate ids are not filtered here.
     */
    public static Request batchFollow(final String sessionId, final long uid, final long[] eids)
    {
        final Request req = new Request(24009);
        req.a("/entity/batch_follow");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        req.a("eids", eids);
        return req;
    }

    public static Request getTreeDeviceAdaptions()
    {
        final Request req = new Request(25001);
        req.a("/image/tree/device_adaptions.json");
        return req;
    }

    public static Request getUbgDeviceAdaptions()
    {
        final Request req = new Request(25003);
        req.a("/image/ubg/device_adaptions.json");
        return req;
    }

    public static Request getEavatars()
    {
        final Request req = new Request(25005);
        req.a("/image/eavatar/eavatars.json");
        // Unconditional. This call and the other fixed .json paths carry no session or uid keys.
        req.a(true);
        req.b(true);
        req.a(600);
        return req;
    }

    public static Request getMyCommonWebsites(final String sessionId, final long uid)
    {
        final Request req = new Request(27001);
        req.a("/collection/get_my_common_websites");
        // Unconditional, with 31536000, on every call.
        req.a(true);
        req.b(true);
        req.a(31536000);
        req.a("session_id", sessionId);
        req.a("uid", uid);
        return req;
    }

    /**
     * The icon attachment goes under "website_icon".
     */
    public static Request addMyCommonWebsite(final String sessionId, final long uid, final String websiteName, final String websiteUrl, final Attachment websiteIcon)
    {
        final Request req = new Request(27002);
        req.a("/collection/add_my_common_website");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        req.a("website_name", websiteName);
        req.a("website_url", websiteUrl);
        req.a("website_icon", websiteIcon);
        return req;
    }

    public static Request delMyCommonWebsite(final String sessionId, final long uid, final int websiteId)
    {
        final Request req = new Request(27003);
        req.a("/collection/del_my_common_website");
        req.a("session_id", sessionId);
        req.a("uid", uid);
        // websiteId is an int here, while the other ids in this class are long.
        req.a("website_id", websiteId);
        return req;
    }

}
