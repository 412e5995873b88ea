/*
 * Carries one event through MessagePump: a type that selects the listener list, an optional Bundle
 * and object payload, an int priority in arg, and a count of handlers still running. obtain takes
 * objects from a shared, bounded pool before allocating new ones. recycle returns an object to the
 * pool once its last handler has finished, so a posted message may later be reset and reused and
 * callers should not keep it. reset clears the payload so pooled objects hold no references to old
 * bundles.
 */
package com.zendarel.ta.common.message;

import android.os.Bundle;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 消息
 */
public class Message2  {

    /**
     * Each value's ordinal indexes MessagePump's listener list, which is sized from
     * values().length, so adding or reordering values shifts those indices but needs no other
     * change. NONE is what reset leaves in pooled objects, and DESTROY_MESSAGE_PUMP stops the
     * dispatch loop instead of reaching handlers.
     */
    public enum MessageType
    {
        /**< 无效消息 */
        NONE,
        /**< 结束消息泵 */
        DESTROY_MESSAGE_PUMP,

        START_MAIN_ACTIVITY,

        /**< 登出成功 */
        ACCOUNT_LOGOUT_SUCCESS,
        /**< 注册成功 */
        ACCOUNT_REGISTER_SUCCESS,


        /**< 更新用户头像成功 */
        USER_UPDATE_AVATAR_SUCCESS,
        /**< 更新头像背景成功 */
        USER_UPDATE_BACKGROUND_SUCCESS,
        /**< 更新树精灵成功 */
        USER_UPDATE_TREE_SUCCESS,
        /**< 更新用户昵称成功 */
        USER_UPDATE_NICKNAME_SUCCESS,
        /**< 更新用户签名成功 */
        USER_UPDATE_MOOD_SUCCESS,
        /**< 更新用户性别 */
        USER_UPDATE_GENDER_SUCCESS,
        /**< 更新用户年龄范围 */
        USER_UPDATE_AGE_SUCCESS,

        /**< 标签列表应刷新 */
        ENTITY_LIST_SHOULD_REFRESH,

        /**< 添加标签成功 */
        ENTITY_ADD_SUCCESS,
        /**< 标签更新应清除 */
        ENTITY_UPDATE_SHOULD_CLEAR,
        /**< 取下主定位标签 */
        USER_UNPICK_ENTITY,
        /**< 标签可用状态状态变更 */
        ENTITY_UPDATE_CLOSE_STATUS,

        /**< 添加朋友成功 */
        USER_ADD_FRIEND_SUCCESS,
        /**< 删除朋友成功 */
        USER_DEL_FRIEND_SUCCESS,
        /**< 用户朋友备注更新 */
        USER_UPDATE_MEMO_SUCCESS,
        /**< 有新朋友加入 */
        USER_HAS_NEW_FRIEND,

        /** 分组名修改成功 */
        GROUP_UPDATE_NAME_SUCCESS,
        /** 分组应刷新 */
        GROUP_SHOULD_REFRESH,

        /**< 发布segment成功 */
        ENTITY_ADD_SEG_SUCCESS,
        /**< segment发送中 */
        ENTITY_ADD_SEG_SENDING,
        /**< segment等待发送 */
        ENTITY_ADD_SEG_WAITING,
        /**< 发布segment失败 */
        ENTITY_ADD_SEG_FAILED,

        ENTITY_UPDATE_NAME,
        ENTITY_UPDATE_MOOD,
        ENTITY_UPDATE_VISIBLE_RANGE,
        ENTITY_UPDATE_LOCATION,
        ENTITY_ADD_RELATION_SUCCESS,

        /**< 上传标签头像成功 */
        ENTITY_UPDATE_AVATAR_SUCCESS,
        /**< 上传标签背景成功 */
        ENTITY_UPDATE_BACKGROUND_SUCCESS,

        ENTITY_DEL_OWNER_SUCCESS,

        ENTITY_DEL_SUCCESS,

        /**< 标签更新了 */
        ENTITY_HAS_FOWLLOWED_UPDATE,

        ENTITY_FOWLLOWED_UPDATE_CLEAR,

        ENTITY_MOVE_SUCCESS,

        HIDDEN_ADD_SEG_SUCCESS,

        SEG_LIKE_SUCCESS,
        SEG_UNLIKE_SUCCESS,

        SEG_ADD_COMMENT_SUCCESS,
        SEG_DEL_COMMENT_SUCCESS,

        SEG_DEL_SUCCESS,

        SEG_TRANS_SUCCESS,

        SEG_UPDATE_VISIBLE_SUCCESS,

        SEG_UPDATE_SEGMENT_SUCCESS,

        SEG_UPDATE_SEG_PLACE_SUCCESS,

        /**< 动态列表有更新 */
        SEG_LIST_SHOULD_REFRESH,

        /**< 位置标签有更新 */
        LOCATION_UPDATE_SUCCESS,

        /**< 隐身标签有更新 */
        OPENABLE_UPDATE_SUCCESS,

        /**< 定位标签有更新 */
        LOCATABLE_UPDATE_SUCCESS,

        /**< 抛弃标签成功 */
        ENTITY_ABANDON_OWNER,

        /**< 上传通信录成功  */
        CONTACTS_UPLOAD_SUCCESS,

        /**< 上传通信录失败  */
        CONTACTS_UPLOAD_FAILED,

        /**< 举报标签 */
        COMPLAIN_ENTITY,

        COMPLAIN_SEGMENT,

        /**< 预查询分页列表下一页 */
        PRE_SEGMENT_LIST_NEXT_PAGE,

        GET_DB_PHOTO,

        EMSGS_SEEN_SUCCESS,
        EMSGS_HAS_NEW,
        HAS_NEW_VERSION,

        /** 获取到友盟Push消息 */
        UMENG_PUSH_MSG,

        NETWORK_STATE_CHANGED,
    }

    /** 消息携带参数 */
    public Bundle bundle;

    /** 消息类型 */
    public MessageType type;

    /** 消息后续参数 */
    public Object obj;

    /** 消息优先级参数 */
    public int arg;

    /** 尚未处理完该消息的处理者数目 */
    public int refCount;

    /**
     * 创建消息
     * @param type   消息类型
     */
    public Message2(MessageType type, Bundle bundle, int arg, Object obj) {
        // refCount is not set here; it stays 0 until the pump assigns the handler count during
        // dispatch.
        this.type = type;
        this.bundle = bundle;
        this.arg = arg;
        this.obj = obj;
    }

    /**
     * 重置消息
     */
    public void reset() {
        this.type = MessageType.NONE;
        this.bundle = null;
        // arg goes back to 1, the same priority that post uses.
        this.arg = 1;
        this.obj = null;
    }

    /**
     * 将消息放回对象池
     */
    public void recycle() {
        // The pool keeps at most MAX_SIZE objects; past that, a recycled message is left to
        // garbage collection without being reset.
        if (pool.size() < MAX_SIZE) {
            reset();
            pool.add(this);
        }
    }

    private static final int MAX_SIZE = 15;

    /**
     * ConcurrentLinkedQueue lets obtain and recycle run on the pump thread and on handler threads
     * without a lock.
     */
    private static ConcurrentLinkedQueue<Message2> pool = new ConcurrentLinkedQueue<Message2>();

    /**
     * 从对象池获取消息对象
     * @param type 消息类型
     * @param obj 其他
     * @return
     */
    public static Message2 obtain(MessageType type, Bundle bundel, int arg, Object obj) {
        // A pooled object gets every payload field reassigned, even to null, so nothing from its
        // earlier use leaks through; refCount is overwritten later by the pump.
        Message2 msg = pool.poll();
        if (msg != null)
        {
            msg.type = type;
            msg.bundle = bundel;
            msg.arg = arg;
            msg.obj = obj;
        }
        else
        {
            msg = new Message2(type, bundel, arg, obj);
        }

        return msg;
    }

}
