/*
 * Attaches one entity profile to every message in a list and fills each message's digest with a
 * localized label chosen by its numeric type. bindEntity walks the list in place and calls
 * applyDigest for each item, so the caller gets back the same list object with both fields
 * overwritten.
 */
package com.zendarel.ta.biz.provider;

import android.content.Context;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.emsg.EntityMsg;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import java.util.ArrayList;

public class EntityMsgDigest {
    /**
     * Returns the input unchanged when ctx or list is null, so a null list stays null; entity
     * itself is not checked and may be assigned as null to every item.
     */
    public static ArrayList<EntityMsg> bindEntity(Context ctx, EntitySimpleProfile entity, ArrayList<EntityMsg> list) {
        if (ctx == null || list == null) return list;

        for (EntityMsg em : list) {
            em.entity = entity;
            applyDigest(ctx, em);
        }
        return list;
    }

    /**
     * Overwrites em.digest on every call, so an earlier digest is never kept; each handled type
     * maps to exactly one string resource.
     */
    private static void applyDigest(Context ctx, EntityMsg em) {
        switch (em.type) {
            case 1:
                em.digest = ctx.getString(R.string.label_emsg_dig_own_req);
                break;
            case 2:
                em.digest = ctx.getString(R.string.label_emsg_dig_own_agree);
                break;
            case 3:
                em.digest = ctx.getString(R.string.label_emsg_dig_own_leave);
                break;
            case 4:
                em.digest = ctx.getString(R.string.label_emsg_dig_ent_note);
                break;
            case 5:
                em.digest = ctx.getString(R.string.label_emsg_dig_hidden_note);
                break;
            case 6:
                em.digest = ctx.getString(R.string.label_emsg_dig_hidden_found);
                break;
            // Types 7 and 22 share the same label, as do 20 and 21 further down.
            case 7:
            case 22:
                em.digest = ctx.getString(R.string.label_emsg_dig_seg_note);
                break;
            case 8:
                em.digest = ctx.getString(R.string.label_emsg_dig_like_note);
                break;
            case 9:
                em.digest = ctx.getString(R.string.label_emsg_dig_seg_comment);
                break;

            case 10:
                em.digest = ctx.getString(R.string.label_emsg_dig_seg_comment_rply);
                break;
            case 13:
                em.digest = ctx.getString(R.string.label_emsg_dig_own_apply);
                break;
            case 14:
                em.digest = ctx.getString(R.string.label_emsg_dig_own_apply_agree);
                break;
            case 15:
                em.digest = ctx.getString(R.string.label_emsg_dig_own_apply_refuse);
                break;
            case 16:
                em.digest = ctx.getString(R.string.label_emsg_dig_ent_recommend);
                break;
            case 17:
                em.digest = ctx.getString(R.string.label_emsg_dig_merge_apply);
                break;
            case 18:
                em.digest = ctx.getString(R.string.label_emsg_dig_merge_apply_agree);
                break;
            case 19:
                em.digest = ctx.getString(R.string.label_emsg_dig_merge_apply_refuse);
                break;
            case 20:
            case 21:
                em.digest = ctx.getString(R.string.label_emsg_dig_become_owner);
                break;
            // Any type without a case, such as 11 or 12, gets an empty digest rather than keeping
            // a previous value or staying null.
            default:
                em.digest = "";
                break;
        }
    }
}
