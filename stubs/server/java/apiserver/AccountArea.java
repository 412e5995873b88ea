// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

import static apiserver.UserArea.*;

import org.json.JSONObject;

import java.util.Random;

/** /login/*: accounts by mobile and by third party, captchas, sessions, passwords and bindings. */
final class AccountArea {

    static final String[] PLATFORMS = {"weibo", "qq", "douban", "weixin"};
    private static final Random RANDOM = new Random();

    private AccountArea() {
    }

    /** The call's session id when the session exists (also before login). */
    static String session(Call c) throws ApiError {
        String sid = c.str("session_id");
        if (sid == null || !c.store.sessions.containsKey(sid)) {
            throw new ApiError(ApiError.SESSION_NOT_EXIST, "session not exist");
        }
        return sid;
    }

    /** Issues a new 6-digit captcha for (session, mobile); data.timeout is the resend countdown. */
    static JSONObject sendCaptcha(Records r, String sid, String mobile) throws Exception {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.captchas.put(sid + "|" + mobile, code);
        r.verified.remove(sid + "|" + mobile);
        issued(mobile, code);
        return obj("timeout", 60);
    }

    /** Checks the captcha sent for (session, mobile) and uses it up. */
    static void checkCaptcha(Call c, Records r, String sid, String mobile) throws ApiError {
        String code = r.captchas.get(sid + "|" + mobile);
        if (code == null) {
            throw new ApiError(CAPTCHA_MOBILE_INVALID, "no captcha for this mobile");
        }
        if (!code.equals(c.need("captcha").trim())) {
            throw new ApiError(CAPTCHA_INVALID, "captcha invalid");
        }
        r.captchas.remove(sid + "|" + mobile);
    }

    static void checkPassword(Call c, JSONObject u) throws ApiError {
        String password = u.optString("password", null);
        if (password == null || !password.equals(c.str("password"))) {
            throw new ApiError(PASSWORD_MISMATCH, "password mismatch");
        }
    }

    static void mobileFree(Call c, String mobile) throws ApiError {
        if (find(c.store, "mobile", mobile) != null) {
            throw new ApiError(MOBILE_BOUND_ELSEWHERE, "mobile bound elsewhere");
        }
    }

    static JSONObject withMobile(Call c, JSONObject u) throws ApiError {
        if (u.optString("mobile").isEmpty()) {
            throw new ApiError(UNBOUND_MAIN_ACCT, "no mobile bound");
        }
        return u;
    }

    /** Creates the account of a create_user_by_* call and gives it the call's session. */
    static JSONObject create(Call c, String sid, String mainAcct) throws Exception {
        String nickname = c.need("nickname").trim();
        nicknameFree(c.store, nickname, 0, NICKNAME_EXISTS);
        JSONObject u = newUser(c.store, nickname, (int) c.num("gender", 0), c.keepFile("uavatar"));
        u.put("main_acct", mainAcct);
        c.store.sessions.put(sid, u.getLong("uid"));
        return u;
    }

    static void register(ApiServer server) {
        // register by mobile: session and captcha first, then the profile
        on(server, "/login/register_by_mobile", (c, r) -> {
            String mobile = c.need("mobile");
            mobileFree(c, mobile);
            return sendCaptcha(r, c.newSession(0), mobile);
        });
        on(server, "/login/send_register_captcha_by_mobile", (c, r) -> {
            String sid = session(c), mobile = c.need("mobile");
            mobileFree(c, mobile);
            return sendCaptcha(r, sid, mobile);
        });
        on(server, "/login/validate_register_captcha_by_mobile", (c, r) -> {
            String sid = session(c), mobile = c.need("mobile");
            checkCaptcha(c, r, sid, mobile);
            r.verified.add(sid + "|" + mobile);
            return null;
        });
        on(server, "/user/prepare_user_nickname", (c, r) -> {
            session(c);
            nicknameFree(c.store, c.need("nickname").trim(), 0, PREPARED_NICKNAME_EXISTS);
            return null;
        });
        on(server, "/login/create_user_by_mobile", (c, r) -> {
            String sid = session(c), mobile = c.need("mobile"), password = c.need("password");
            mobileFree(c, mobile);
            if (!r.verified.contains(sid + "|" + mobile)) {
                throw new ApiError(CAPTCHA_INVALID, "captcha not validated");
            }
            JSONObject u = create(c, sid, "mobile").put("mobile", mobile).put("password", password);
            r.verified.remove(sid + "|" + mobile);
            return obj("uid", u.getLong("uid"), "uavatar", u.opt("uavatar"));
        });
        on(server, "/login/login_by_mobile", (c, r) -> {
            JSONObject u = find(c.store, "mobile", c.need("mobile"));
            if (u == null) {
                throw new ApiError(ACCOUNT_NOT_FOUND, "account not found");
            }
            checkPassword(c, u);
            c.newSession(u.getLong("uid"));
            return obj("uid", u.getLong("uid"), "uname", u.opt("uname"), "uavatar", u.opt("uavatar"));
        });
        on(server, "/login/logout", (c, r) -> {
            c.user();
            c.store.sessions.remove(c.str("session_id"));
            return null;
        });
        // forgotten password: a new session, a captcha, then the new password
        on(server, "/login/find_pwd_by_mobile", (c, r) -> {
            String mobile = c.need("mobile");
            if (find(c.store, "mobile", mobile) == null) {
                throw new ApiError(ACCOUNT_NOT_FOUND, "account not found");
            }
            return sendCaptcha(r, c.newSession(0), mobile);
        });
        on(server, "/login/send_find_pwd_captcha_by_mobile", (c, r) -> {
            String sid = session(c), mobile = c.need("mobile");
            if (find(c.store, "mobile", mobile) == null) {
                throw new ApiError(ACCOUNT_NOT_FOUND, "account not found");
            }
            return sendCaptcha(r, sid, mobile);
        });
        on(server, "/login/reset_pwd_by_mobile", (c, r) -> {
            String sid = session(c), mobile = c.need("mobile"), password = c.need("password");
            JSONObject u = find(c.store, "mobile", mobile);
            if (u == null) {
                throw new ApiError(ACCOUNT_NOT_FOUND, "account not found");
            }
            checkCaptcha(c, r, sid, mobile);
            u.put("password", password);
            c.store.sessions.put(sid, u.getLong("uid"));
            return obj("uid", u.getLong("uid"));
        });
        // change the password while logged in: a captcha to the bound mobile
        Body sendSettingCaptcha = (c, r) -> sendCaptcha(r, c.str("session_id"), withMobile(c, me(c)).getString("mobile"));
        on(server, "/login/set_pwd_by_mobile", sendSettingCaptcha);
        on(server, "/login/send_setting_pwd_captcha_by_mobile", sendSettingCaptcha);
        on(server, "/login/validate_send_setting_pwd_captcha_by_mobile", (c, r) -> {
            JSONObject u = withMobile(c, me(c));
            String password = c.need("password");
            checkCaptcha(c, r, c.str("session_id"), u.getString("mobile"));
            u.put("password", password);
            return null;
        });
        on(server, "/login/validate_pwd_by_mobile", (c, r) -> {
            checkPassword(c, me(c));
            return null;
        });
        // login accounts and the mobile binding
        on(server, "/login/get_login_accounts", (c, r) -> {
            JSONObject u = me(c), data = new JSONObject();
            for (String kind : new String[]{"mobile", "weibo", "qq", "douban", "weixin"}) {
                String acct = u.optString(kind.equals("mobile") ? "mobile" : kind + "_uid");
                if (!acct.isEmpty()) {
                    data.put(kind, obj("uid", u.getLong("uid"), "login_acct", acct,
                            "is_main", kind.equals(u.optString("main_acct")) ? 1 : 0));
                }
            }
            return data;
        });
        on(server, "/login/bind_mobile", (c, r) -> {
            String mobile = c.need("mobile");
            if (!me(c).optString("mobile").isEmpty()) {
                throw new ApiError(ALREADY_BOUND_MOBILE, "already bound mobile");
            }
            mobileFree(c, mobile);
            return sendCaptcha(r, c.str("session_id"), mobile);
        });
        on(server, "/login/send_binding_mobile_captcha", (c, r) -> {
            String mobile = c.need("mobile");
            me(c);
            mobileFree(c, mobile);
            return sendCaptcha(r, c.str("session_id"), mobile);
        });
        on(server, "/login/validate_binding_mobile_captcha", (c, r) -> {
            JSONObject u = me(c);
            String mobile = c.need("mobile"), password = c.need("password");
            if (!u.optString("mobile").isEmpty()) {
                throw new ApiError(ALREADY_BOUND_MOBILE, "already bound mobile");
            }
            mobileFree(c, mobile);
            checkCaptcha(c, r, c.str("session_id"), mobile);
            u.put("mobile", mobile).put("password", password);
            return null;
        });
        on(server, "/login/send_changing_mobile_captcha", (c, r) -> {
            String mobile = c.need("new_mobile");
            withMobile(c, me(c));
            mobileFree(c, mobile);
            return sendCaptcha(r, c.str("session_id"), mobile);
        });
        on(server, "/login/validate_changing_mobile_captcha", (c, r) -> {
            JSONObject u = withMobile(c, me(c));
            String mobile = c.need("new_mobile");
            if (c.str("password") != null) {
                checkPassword(c, u);
            }
            mobileFree(c, mobile);
            checkCaptcha(c, r, c.str("session_id"), mobile);
            u.put("mobile", mobile);
            return null;
        });
        // third parties: log in, sign up, bind and unbind
        for (String p : PLATFORMS) {
            on(server, "/login/login_by_" + p, (c, r) -> {
                String id = c.need(p + "_uid"), token = c.need(p + "_access_token");
                JSONObject u = find(c.store, p + "_uid", id);
                if (u == null) {
                    c.newSession(0);
                    return obj("is_new_user", 1);
                }
                u.put(p + "_token", token);
                c.newSession(u.getLong("uid"));
                return obj("uid", u.getLong("uid"), "uname", u.opt("uname"), "uavatar", u.opt("uavatar"), "is_new_user", 0);
            });
            on(server, "/login/create_user_by_" + p, (c, r) -> {
                String sid = session(c), id = c.need(p + "_uid");
                if (find(c.store, p + "_uid", id) != null) {
                    throw new ApiError(THIRD_PARTY_BOUND_ELSEWHERE, "already bound to another account");
                }
                String token = c.need(p + "_access_token");
                JSONObject u = create(c, sid, p).put(p + "_uid", id).put(p + "_token", token)
                        .put(p + "_open_id", c.str(p + "_open_id"));
                return obj("uid", u.getLong("uid"), "uavatar", u.opt("uavatar"));
            });
            on(server, "/login/bind_" + p + "_2", (c, r) -> {
                JSONObject u = me(c);
                String id = c.need(p + "_uid"), token = c.need(p + "_access_token");
                checkPassword(c, u);
                withMobile(c, u);
                if (!u.optString(p + "_uid").isEmpty()) {
                    throw new ApiError(ALREADY_BOUND_3P, "already bound");
                }
                if (find(c.store, p + "_uid", id) != null) {
                    throw new ApiError(THIRD_PARTY_BOUND_ELSEWHERE, "bound to another account");
                }
                u.put(p + "_uid", id).put(p + "_token", token).put(p + "_open_id", c.str(p + "_open_id"));
                return null;
            });
            on(server, "/login/unbind_" + p + "_2", (c, r) -> {
                JSONObject u = me(c);
                checkPassword(c, u);
                withMobile(c, u).remove(p + "_uid");
                u.remove(p + "_token");
                u.remove(p + "_open_id");
                return null;
            });
        }
    }
}
