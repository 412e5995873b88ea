/*
 * Classifies integer status codes returned by the server, turns them into user-facing message
 * strings, and carries a single code across Android parcels. Each instance predicate forwards the
 * public code field to a static twin, so a caller holding only a raw int, such as ApiResponse with
 * its ret_code, can run the same tests without creating an instance. The predicates test a whole
 * value, the leading digit through division by 10000000, or a trailing remainder. describeError
 * picks a message first by the last four digits of errorCode and only then by its exact value, and
 * formats both ints into a string resource.
 */
package com.zendarel.ta.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;

/**
 * equals and hashCode are not overridden, so two instances holding the same code are not equal as
 * objects; compare their code fields instead.
 */
public class StateCode implements Parcelable {

    /**
     * Public and mutable with no range check, so any int is accepted, including negatives. Every
     * instance predicate reads it at call time, so changing it after construction changes their
     * answers.
     */
    public int code;

    /**
     * Android looks this field up by name when it rebuilds a StateCode from a parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<StateCode> CREATOR = new StateCodeCreator();

    /**
     * Stores the value as given. Whether it falls in any known range is only decided later, by the
     * predicates and describeError.
     */
    public StateCode(int code) {
        this.code = code;
    }

    /**
     * Gives the same answer as the static form for the current code. The static forms let a bare
     * int be tested without allocating an object.
     */
    public boolean isSystemError() {
        return isSystemError(code);
    }

    /**
     * Integer division keeps only the digits above the lowest seven, so any code from 20000000 to
     * 29999999 gives 2 and matches. For example, 20040005 / 10000000 = 2 is true, while 50040107
     * gives 5 and -1 gives 0, and both of those are false. Division truncates toward zero, so
     * negative codes never match.
     */
    public static boolean isSystemError(int code) {
        return code / 10000000 == 2;
    }

    public boolean isTokenExpired() {
        return isTokenExpired(code);
    }

    /**
     * This is an exact comparison with one value. That value, like the ones in the three isSession
     * checks below, lies in the 2xxxxxxx range, so any code accepted here also satisfies
     * isSystemError.
     */
    public static boolean isTokenExpired(int code) {
        return code == 20040005;
    }

    public boolean isEntityNotExist() {
        return isEntityNotExist(code);
    }

    /**
     * Matches one exact value from the 5xxxxxxx range, which isSystemError rejects because
     * 50040107 / 10000000 = 5. describeError maps this same value to resp_error_ent_not_exist.
     */
    public static boolean isEntityNotExist(int code) {
        return code == 50040107;
    }

    public boolean isSessionForbidden() {
        return isSessionForbidden(code);
    }

    /**
     * 20040002 here, 20040001 in isSessionMissing and 20040003 in isSessionInvalid differ only in
     * their last digit. Each test is an exact match, so a neighbouring value such as 20040004
     * satisfies none of them.
     */
    public static boolean isSessionForbidden(int code) {
        return code == 20040002;
    }

    public boolean isSessionMissing() {
        return isSessionMissing(code);
    }

    /**
     * In describeError this value has the last four digits 0001. It therefore takes the outer
     * suffix-1 branch and never reaches an exact-value case.
     */
    public static boolean isSessionMissing(int code) {
        return code == 20040001;
    }

    public boolean isSessionInvalid() {
        return isSessionInvalid(code);
    }

    /**
     * describeError sees this value as suffix 0003 and returns the resp_error_parameters text for
     * it.
     */
    public static boolean isSessionInvalid(int code) {
        return code == 20040003;
    }

    public boolean isNoRights() {
        return isNoRights(code);
    }

    /**
     * Looks only at the last three digits, so 20040007 % 1000 = 7 matches and 50040107 % 1000 =
     * 107 does not. Java's remainder keeps the sign of the dividend, so -7 % 1000 = -7 and no
     * negative code matches.
     */
    public static boolean isNoRights(int code) {
        return code % 1000 == 7;
    }

    /**
     * Returns the text to show for errorCode, or null. The code argument is only passed into the
     * format arguments and never affects which string is chosen. tip is declared without a value,
     * so Java's definite-assignment check forces every branch to set it; a new case that forgets
     * to will not compile.
     */
    public static String describeError(int code, int errorCode) {
        String tip;

        // Resources are read through the application object rather than a caller's Context, so
        // this static method can be called from code that holds no Context.
        MyApplication context = MyApplication.getInstance();
        // Negative values are handled before the switch because Java's remainder would keep their
        // sign: -1 % 10000 = -1, which matches no suffix. A negative errorCode, such as the -1
        // that ApiResponse stores for a missing ret_code, gets data_error formatted with code
        // alone.
        if (errorCode < 0) {
            tip = String.format(context.getString(R.string.data_error), code);
        } else
            // generic suffixes first, then specific codes
            switch (errorCode % 10000) {
                // Suffix 0000, as in 0, 10000 or 50010000, is the only branch that leaves tip
                // null, so callers must handle a null result.
                case 0:
                    tip = null;
                    break;

                // Any errorCode ending in 0001 lands here whatever its leading digits, so 20040001
                // and 50010001 both get resp_error_busy.
                case 1:
                    tip = String.format(context.getString(R.string.resp_error_busy), code, errorCode);
                    break;

                case 2:
                    tip = String.format(context.getString(R.string.resp_error_func_not_found), code, errorCode);
                    break;

                case 3:
                    tip = String.format(context.getString(R.string.resp_error_parameters), code, errorCode);
                    break;

                case 4:
                    tip = String.format(context.getString(R.string.resp_error_func_not_support), code, errorCode);
                    break;

                // Uses a four-digit remainder where isNoRights uses three. 20040007 matches both,
                // but 20041007 gives 1007 here and goes to the exact-value switch, although
                // isNoRights accepts it.
                case 7:
                    tip = String.format(context.getString(R.string.resp_error_func_no_rights), code, errorCode);
                    break;

                // For example, 20040008 % 10000 = 8, which selects resp_error_session_timeout with
                // both ints as format arguments.
                case 8:
                    tip = String.format(context.getString(R.string.resp_error_session_timeout), code, errorCode);
                    break;

                // Only a remainder of exactly 99 matches. 20000099 does, while 20000199 gives 199
                // and goes to the exact-value switch.
                case 99:
                    tip = String.format(context.getString(R.string.resp_error_internal_fault), code, errorCode);
                    break;

                // Every other suffix comes here, including 5, 6, 9 to 98 and everything from 100
                // up, and is then matched by its full value.
                default:
                    // Case labels must be distinct across all groups, or the code will not
                    // compile. Each group ends in break and no group falls into the next, so the
                    // groups can be reordered freely.
                    switch (errorCode) {
                        // Stacked labels with no statements between them fall through to one
                        // shared assignment, so both values get resp_error_emsg_act_not_exist.
                        case 50090103:
                        case 50090102:
                            tip = String.format(context.getString(R.string.resp_error_emsg_act_not_exist), code, errorCode);
                            break;

                        // The 500101xx values are spread over single and grouped cases. 50010120
                        // to 50010122 are not listed, so they reach the inner default.
                        case 50010100:
                            tip = String.format(context.getString(R.string.resp_error_acct_register_freq_exceed), code, errorCode);
                            break;

                        case 50010101:
                        case 50010102:
                        case 50010103:
                        case 50010104:
                        case 50010105:
                            // resp_error_default here and in the later groups is the same resource
                            // the inner default uses, so these listed values read exactly like an
                            // unlisted code. A value only needs its own case when it must get a
                            // different string.
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50010106:
                            tip = String.format(context.getString(R.string.resp_error_acct_not_found), code, errorCode);
                            break;

                        case 50010107:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50010108:
                            tip = String.format(context.getString(R.string.resp_error_acct_login_freq_exceed), code, errorCode);
                            break;

                        case 50010109:
                            tip = String.format(context.getString(R.string.resp_error_acct_pwd_not_match), code, errorCode);
                            break;

                        case 50010110:
                            tip = String.format(context.getString(R.string.resp_error_acct_find_pwd_freq_exceed), code, errorCode);
                            break;

                        case 50010111:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50010112:
                            tip = String.format(context.getString(R.string.resp_error_acct_set_pwd_freq_exceed), code, errorCode);
                            break;

                        case 50010113:
                            tip = String.format(context.getString(R.string.resp_error_acct_binding_mobile_freq_exceed), code, errorCode);
                            break;

                        case 50010114:
                            tip = String.format(context.getString(R.string.resp_error_acct_already_bound_mobile), code, errorCode);
                            break;

                        case 50010115:
                            tip = String.format(context.getString(R.string.resp_error_acct_bound_mobile_exist), code, errorCode);
                            break;

                        case 50010116:
                            tip = String.format(context.getString(R.string.resp_error_acct_unbound_main_acct), code, errorCode);
                            break;

                        case 50010117:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50010118:
                            tip = String.format(context.getString(R.string.resp_error_acct_already_bound_3p_acct), code, errorCode);
                            break;

                        case 50010119:
                            tip = String.format(context.getString(R.string.resp_error_acct_bound_3p_acct_exist), code, errorCode);
                            break;

                        // Braces around a case body only open a block scope. They change nothing
                        // about matching, and the break inside still leaves the switch.
                        case 50010123: {
                            tip = String.format(context.getString(R.string.resp_error_acct_valid_pwd_freq_exceed), code, errorCode);
                            break;
                        }

                        case 50010124: {
                            tip = String.format(context.getString(R.string.resp_error_acct_user_frozen), code, errorCode);
                            break;
                        }

                        // Every value from 50020100 to 50020116 is listed. Four separate groups
                        // select resp_error_sess_default, and the other eight values each have a
                        // resource of their own.
                        case 50020100:
                        case 50020101:
                        case 50020102:
                        case 50020103:
                            tip = String.format(context.getString(R.string.resp_error_sess_default), code, errorCode);
                            break;

                        case 50020104:
                            tip = String.format(context.getString(R.string.resp_error_sess_captcha_type_invalid), code, errorCode);
                            break;

                        case 50020105:
                            tip = String.format(context.getString(R.string.resp_error_sess_captcha_verified), code, errorCode);
                            break;

                        case 50020106:
                            tip = String.format(context.getString(R.string.resp_error_sess_captcha_vt_exceed), code, errorCode);
                            break;

                        case 50020107:
                            tip = String.format(context.getString(R.string.resp_error_sess_captcha_mobile_invalid), code, errorCode);
                            break;

                        case 50020108:
                            tip = String.format(context.getString(R.string.resp_error_sess_captcha_invalid), code, errorCode);
                            break;

                        case 50020109:
                        case 50020110:
                        case 50020111: {
                            tip = String.format(context.getString(R.string.resp_error_sess_default), code, errorCode);
                            break;
                        }

                        case 50020112: {
                            tip = String.format(context.getString(R.string.resp_error_sess_not_exist), code, errorCode);
                            break;
                        }

                        case 50020113: {
                            tip = String.format(context.getString(R.string.resp_error_sess_default), code, errorCode);
                            break;
                        }

                        case 50020114: {
                            tip = String.format(context.getString(R.string.resp_error_sess_kick_off), code, errorCode);
                            break;
                        }

                        case 50020115: {
                            tip = String.format(context.getString(R.string.resp_error_sess_invalid), code, errorCode);
                            break;
                        }

                        case 50020116: {
                            tip = String.format(context.getString(R.string.resp_error_sess_default), code, errorCode);
                            break;
                        }

                        case 50030100:
                            tip = String.format(context.getString(R.string.resp_error_user_nickname_exist), code, errorCode);
                            break;

                        case 50030101:
                            tip = String.format(context.getString(R.string.resp_error_user_prepare_nickname_exist), code, errorCode);
                            break;

                        // This group and the next one, 50030105 to 50030107, both select
                        // resp_error_user_create_fault, so all six values give identical text.
                        case 50030102:
                        case 50030103:
                        case 50030104:
                            tip = String.format(context.getString(R.string.resp_error_user_create_fault), code, errorCode);
                            break;

                        case 50030105:
                        case 50030106:
                        case 50030107:
                            tip = String.format(context.getString(R.string.resp_error_user_create_fault), code, errorCode);
                            break;

                        case 50030108:
                            tip = String.format(context.getString(R.string.resp_error_user_cuid_no_rights), code, errorCode);
                            break;

                        // This group mixes two prefixes. 50080100 to 50080111 sit here, while
                        // 50080112 to 50080123 are listed further down, and both runs give
                        // resp_error_default.
                        case 50030109:
                        case 50030110:
                        case 50030111:
                        case 50030112:
                        case 50030113:
                        case 50030114:
                        case 50030115:
                        case 50030116:
                        case 50030117:
                        case 50030118:
                        case 50030119:
                        case 50030120:
                        case 50030121:
                        case 50030122:
                        case 50030123:
                        case 50030124:
                        case 50030125:
                        case 50080100:
                        case 50080101:
                        case 50080102:
                        case 50080103:
                        case 50080104:
                        case 50080105:
                        case 50080106:
                        case 50080107:
                        case 50080108:
                        case 50080109:
                        case 50080110:
                        case 50080111:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        // 50040100 to 50040106 share the default string, which leaves 50040107
                        // next to them with its own message.
                        case 50040100:
                        case 50040101:
                        case 50040102:
                        case 50040103:
                        case 50040104:
                        case 50040105:
                        case 50040106:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        // This is the one value isEntityNotExist matches, and it gets a dedicated
                        // string.
                        case 50040107:
                            tip = String.format(context.getString(R.string.resp_error_ent_not_exist), code, errorCode);
                            break;

                        case 50040108:
                        case 50040109:
                        case 50040110:
                        case 50040111:
                        case 50040112:
                        case 50040113: {
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;
                        }

                        // resp_error_ent_openable_ent is shared with 50040503 below, so editing
                        // that resource changes the message for both values.
                        case 50040114: {
                            tip = String.format(context.getString(R.string.resp_error_ent_openable_ent), code, errorCode);
                            break;
                        }

                        case 50040115: {
                            tip = String.format(context.getString(R.string.resp_error_ent_open_ent_exist), code, errorCode);
                            break;
                        }

                        // 50040303 is missing from this run, so it falls to the inner default,
                        // which yields the same resp_error_default text.
                        case 50040200:
                        case 50040201:
                        case 50040202:
                        case 50040300:
                        case 50040301:
                        case 50040302:
                        case 50040304:
                        case 50040400:
                        case 50040401:
                        case 50040402:
                        case 50040403: {

                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;
                        }

                        case 50040404: {
                            tip = String.format(context.getString(R.string.resp_error_ent_attr_not_exist), code, errorCode);
                            break;
                        }

                        case 50040405:
                        case 50040406:
                        case 50040500:
                        case 50040501:
                        case 50040502: {
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;
                        }

                        case 50040503: {
                            tip = String.format(context.getString(R.string.resp_error_ent_openable_ent), code, errorCode);
                            break;
                        }

                        // Twenty listed values select resp_error_cant_assoc_self: 50040600 to
                        // 50040604, 50040700 to 50040706 and 50040800 to 50040807. The adjacent
                        // 50040808 selects resp_error_already_assoc instead.
                        case 50040600:
                        case 50040601:
                        case 50040602:
                        case 50040603:
                        case 50040604:
                        case 50040700:
                        case 50040701:
                        case 50040702:
                        case 50040703:
                        case 50040704:
                        case 50040705:
                        case 50040706:
                        case 50040800:
                        case 50040801:
                        case 50040802:
                        case 50040803:
                        case 50040804:
                        case 50040805:
                        case 50040806:
                        case 50040807:
                            tip = String.format(context.getString(R.string.resp_error_cant_assoc_self), code, errorCode);
                            break;

                        case 50040808:
                            tip = String.format(context.getString(R.string.resp_error_already_assoc), code, errorCode);
                            break;

                        // This run has gaps: 50040901, 50040904, 50040906, 50040907 and 50040912
                        // are not listed and reach the inner default with the same text.
                        case 50040900:
                        case 50040902:
                        case 50040903:
                        case 50040905:
                        case 50040908:
                        case 50040909:
                        case 50040910:
                        case 50040911:
                        case 50040913:
                        case 50040914:
                        case 50040915: {
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;
                        }

                        // 50040916 and 50040917 are the only 500409xx values with strings of their
                        // own.
                        case 50040916: {
                            tip = String.format(context.getString(R.string.resp_error_invite_code_not_exist), code, errorCode);
                            break;
                        }

                        case 50040917: {
                            tip = String.format(context.getString(R.string.resp_error_invite_code_expired), code, errorCode);
                            break;
                        }

                        case 50050107:
                        case 50050108:
                        case 50050109:
                        case 50050110:
                        case 50050111:
                        case 50050200: {
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;
                        }

                        // Among the listed 50050xxx values this is the only one not given
                        // resp_error_default. It shares resp_error_seg_not_exist with 50070200 and
                        // 50110106.
                        case 50050203: {
                            tip = String.format(context.getString(R.string.resp_error_seg_not_exist), code, errorCode);
                            break;
                        }

                        case 50050204:
                        case 50050205:
                        case 50050207:
                        case 50050208:
                        case 50050209:
                        case 50050210:
                        case 50050211:
                        case 50050212:
                        case 50050213:
                        case 50050214:
                        case 50050215:
                        case 50050216:
                        case 50050217:
                        case 50050219:
                        case 50050300:
                        case 50050301:
                        case 50050302:
                        case 50050303:
                        case 50050400:
                        case 50050401:
                        case 50050600:
                        case 50050700:
                        case 50050701: {
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;
                        }

                        case 50060100:
                        case 50060101:
                        case 50060102:
                        case 50060103:
                        case 50060104:
                        case 50060105:
                        case 50060200:
                        case 50060201:
                        case 50060202:
                        case 50060203:
                        case 50060204:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        // This is the single listed 50060xxx value with its own resource. The
                        // groups before and after it give the default text.
                        case 50060205:
                            tip = String.format(context.getString(R.string.resp_error_hidden_not_exist), code, errorCode);
                            break;

                        case 50060207:
                        case 50060300:
                        case 50060301:
                        case 50060400:
                        case 50060401:
                        case 50060402:
                        case 50060500:
                        case 50060501:
                        case 50060503:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50070100:
                        case 50070101:
                        case 50070102:
                        case 50070103:
                        case 50070104:
                        case 50070105:
                        case 50070106:
                        case 50070107:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50070200:
                            tip = String.format(context.getString(R.string.resp_error_seg_not_exist), code, errorCode);
                            break;

                        // 50070200 and 50070201 sit next to each other but select different
                        // resources, resp_error_seg_not_exist and
                        // resp_error_seg_comment_not_exist.
                        case 50070201:
                            tip = String.format(context.getString(R.string.resp_error_seg_comment_not_exist), code, errorCode);
                            break;

                        case 50070202:
                        case 50070203:
                        case 50070204:
                        case 50070205:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50080112:
                        case 50080113:
                        case 50080114:
                        case 50080115:
                        case 50080116:
                        case 50080117:
                        case 50080118:
                        case 50080119:
                        case 50080120:
                        case 50080121:
                        case 50080122:
                        case 50080123:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        // 50090102 and 50090103 are handled near the start of this switch, which
                        // is why the numbering here skips from 50090101 to 50090104. Where a label
                        // sits has no effect on matching.
                        case 50090100:
                        case 50090101:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50090104:
                        case 50090105:
                        case 50090106:
                        case 50090107:
                        case 50090108:
                        case 50090109:
                        case 50090110:
                        case 50090111:
                        case 50090112:
                        case 50090113:
                        case 50090114:
                        case 50090115:
                        case 50090116:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50110100:
                        case 50110101:
                        case 50110102:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        // 50110103 to 50110105 are not listed and reach the inner default. This
                        // value reuses resp_error_seg_not_exist.
                        case 50110106:
                            tip = String.format(context.getString(R.string.resp_error_seg_not_exist), code, errorCode);
                            break;

                        case 50110107:
                        case 50110200:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50110201:
                            tip = String.format(context.getString(R.string.resp_error_signpost_not_exist), code, errorCode);
                            break;

                        case 50110202:
                        case 50110203:
                        case 50110300:
                        case 50110301:
                        case 50110303:
                        case 50110400:
                        case 50110404:
                        case 50110405:
                        case 50110500:
                        case 50110501:
                        case 50110502:
                        case 50110503:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50120100:
                        case 50120101:
                        case 50120102:
                        case 50120103:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        case 50130100:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;

                        // resp_error_search_too_many is used here and again for 50140100, 50140101
                        // and 50140106, so four values share it.
                        case 50130101:
                            tip = String.format(context.getString(R.string.resp_error_search_too_many), code, errorCode);
                            break;

                        case 50140100:
                        case 50140101:
                        case 50140106: {
                            tip = String.format(context.getString(R.string.resp_error_search_too_many), code, errorCode);
                            break;
                        }

                        case 50140107:
                            tip = String.format(context.getString(R.string.resp_error_recom_topic_not_exist), code, errorCode);
                            break;

                        case 50140108:
                        case 50140200:
                        case 50140201:
                        case 50140202:
                        case 50140300:
                        case 50140301:
                        case 50140302:
                        case 50140303: {
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;
                        }

                        case 50150100:
                        case 50150101: {
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;
                        }

                        case 50160100:
                        case 50160101:
                        case 50160102:
                        case 50160200:
                        case 50160201:
                        case 50160202:
                        case 50160203:
                        case 50160204:
                        case 50160205: {
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;
                        }

                        // 50200100 and 50240100 are the last values with dedicated strings.
                        // Anything else that passed the suffix test ends at the default below.
                        case 50200100:
                            tip = String.format(context.getString(R.string.resp_error_smsgw_add_task_fault), code, errorCode);
                            break;

                        case 50240100:
                            tip = String.format(context.getString(R.string.resp_error_shake_entity_freq_exceed), code, errorCode);
                            break;

                        // Catches every errorCode matched neither by suffix nor by exact value,
                        // for example 20040005 (suffix 5) or 50010120. It still returns a
                        // formatted string, never null.
                        default:
                            tip = String.format(context.getString(R.string.resp_error_default), code, errorCode);
                            break;
                    }
                    // Leaves the outer default after the inner switch has set tip. As this is the
                    // last branch of the outer switch, control would reach the return either way.
                    break;
            }

        // The result is null only from the suffix-0000 branch. Every other path formats a
        // resource.
        return tip;
    }

    /**
     * Returns 0 because the parcel holds only an int and no file descriptor, so the
     * CONTENTS_FILE_DESCRIPTOR bit stays clear.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not consulted, so the same single int is written whatever the caller passes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only code. The constructor below must read the same fields in
        // the same order, so any field added here needs a matching read there.
        dest.writeInt(this.code);
    }

    /**
     * Rebuilds an instance from the next int in the parcel. Because it is protected, code
     * elsewhere in this package or in a subclass can call it, but arbitrary outside callers
     * cannot.
     */
    protected StateCode(Parcel in) {
        this.code = in.readInt();
    }
}
