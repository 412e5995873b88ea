/*
 * Coordinates content sharing. shareEntity and shareSegment record a PendingShare keyed by id and
 * call the server's share API with this singleton as listener. onRequestFinished logs the result
 * and, in its isSystemError branch, passes the stored profile to a ShareSDK platform helper.
 * ShareSDK outcomes arrive in onComplete, onError and onCancel, which post a MSG_ACTION_CCALLBACK
 * message back to handleMessage; that turns them into a short-lived system notification, whose
 * removal is scheduled through the same message path. Analytics events go to MobclickAgent.
 */
package com.zendarel.ta.lib.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.UIHandler;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.widget.share.ShareFactory;
import com.zendarel.ta.biz.widget.share.ShareHelper;
import com.zendarel.ta.biz.widget.share.WechatShare;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntityProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShareManager implements Handler.Callback, PlatformActionListener, RequestManager.RequestListener {

    /**
     * These are the what codes read by handleMessage; MSG_ACTION_CCALLBACK carries the outcome in
     * arg1 (1 complete, 2 error, 3 cancel).
     */
    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;

    protected static ShareManager instance;

    /**
     * Holds PendingShare values keyed by entity eid or segment sid until the server reply is
     * handled; they are looked up by the same id read back from the request.
     */
    private HashMap<Long, Object> pendingShares = new HashMap<Long, Object>();

    /**
     * Synchronized lazy creation, so concurrent first callers get one instance.
     */
    public static synchronized ShareManager getInstance() {
	if (instance == null) {
	    instance = new ShareManager();
	}
	return instance;
    }

    public void shareSegment(int shareType, SegmentProfile profile) {
	PendingShare ps = new PendingShare(shareType, profile);
	// Stored before the request starts, so the reply can find the share type and profile.
	pendingShares.put(profile.sid, ps);
	Session session = SessionManager.getInstance().getSession();
	// The request uses the current session's id and uid; the reply arrives in onRequestFinished or
	// onRequestError.
	RequestHub.getInstance(MyApplication.getInstance()).execute(
		ApiRequests.shareSegment(session.sessionId, session.uid, profile.entity.eid, profile.sid), this);
    }

    public void shareEntity(int shareType, EntityProfile profile) {
	PendingShare ps = new PendingShare(shareType, profile);
	pendingShares.put(profile.eid, ps);
	Session session = SessionManager.getInstance().getSession();
	RequestHub.getInstance(MyApplication.getInstance()).execute(
		ApiRequests.shareEntity(session.sessionId, session.uid, profile.eid), this);
    }

    public void shareToPlatform(int shareType, String title, String imagePath) {
	// When the factory returns null, nothing happens.
	ShareHelper shareHelper = ShareFactory.create(shareType);
	if (shareHelper != null) {
	    shareHelper.shareType = 2;
	    shareHelper.shareParams.setImagePath(imagePath);
	    // Type 3 registers this as the platform listener and calls share() directly; other types
	    // clear the title and send the given title as the body text.
	    if (shareType == 3) {
		shareHelper.platform.setPlatformActionListener(this);
		shareHelper.share();
	    } else {
		shareHelper.title = "";
		shareHelper.text = title;
		shareHelper.shareWithListener(this);
	    }
	}
    }

    public static void shareSegmentOnPlatform(int shareType, SegmentProfile segment, PlatformActionListener listener) {
	ShareHelper shareHelper = ShareFactory.create(shareType);
	if (shareHelper != null) {
	    shareHelper.fillFromSegment(segment);
	    // Segments of type 3 use shareSilently and others use shareWithListener, both reporting to
	    // the given listener.
	    if (segment.type == 3) {
		shareHelper.shareSilently(listener);
	    } else {
		shareHelper.shareWithListener(listener);
	    }
	}
    }

    public static void shareEntityOnPlatform(int shareType, EntityProfile entity, PlatformActionListener listener) {
	ShareHelper shareHelper = ShareFactory.create(shareType);
	if (shareHelper != null) {
	    shareHelper.fillFromEntity(entity);
	    shareHelper.shareWithListener(listener);
	}
    }

    public static void trackInviteFriend() {

	// The analytics event below is sent right after starting the share with a fixed ret_code of
	// "0", so it records the attempt, not the outcome.
	WechatShare.shareMyCard(getInstance());

	HashMap<String, String> params = new HashMap<String, String>(3);
	params.put("ret_code", "0");
	params.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
	params.put("way", "weixin");
	MobclickAgent.onEvent(MyApplication.getInstance(), "invite_friend", params);
    }

    public static void shareOwnerInvite(EntitySimpleProfile entity, String ownerUid) {
	WechatShare.shareInviteEntity(entity, ownerUid, getInstance());
	HashMap<String, String> params = new HashMap<String, String>(3);
	params.put("ret_code", "0");
	params.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
	params.put("way", "weixin");
	MobclickAgent.onEvent(MyApplication.getInstance(), "invite_owner", params);
    }

    /**
     * Non-static inner class pairing the requested share type with its EntityProfile or
     * SegmentProfile; profile is cast back according to the request type.
     */
    public class PendingShare {
	public int type;
	public Object profile;

	public PendingShare(int type, Object profile) {
	    this.type = type;
	    this.profile = profile;
	}
    }

    @Override
    public void onRequestFinished(Request request, Bundle b) {
	HashMap<String, String> params = null;
	// Expects the result bundle to carry a StateCode under ResponseKeys.retCode.
	StateCode sc = (StateCode) b.getParcelable(ResponseKeys.retCode);
	params = new HashMap<String, String>(2);
	params.put("ret_code", String.valueOf(sc.code));
	params.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

	// 19001 is the entity share request and 19002 the segment one, matching the event names and
	// the ids read below.
	switch (request.getRequestType()) {
	case 19001:
	    MobclickAgent.onEvent(MyApplication.getInstance(), "share_entity", params);
	    break;
	case 19002:
	    MobclickAgent.onEvent(MyApplication.getInstance(), "share_segment", params);
	    break;

	}
	// The pending profile is handed to the platform helper, with this as listener, only inside
	// this isSystemError() branch.
	if (sc.isSystemError()) {
	    switch (request.getRequestType()) {
	    case 19001: {
		PendingShare ps = (PendingShare) pendingShares.get(request.getLong("eid"));
		shareEntityOnPlatform(ps.type, (EntityProfile) ps.profile, this);
		break;
	    }
	    case 19002: {
		PendingShare ps = (PendingShare) pendingShares.get(request.getLong("sid"));
		shareSegmentOnPlatform(ps.type, (SegmentProfile) ps.profile, this);
		break;
	    }
	    }

	}
    }

    @Override
    public void onRequestError(Request request, Bundle b, int errorCode, int errorKind) {
	HashMap<String, String> params = null;
	params = new HashMap<String, String>(2);
	params.put("ret_code", String.valueOf(errorCode));
	params.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
	switch (request.getRequestType()) {
	case 19001:
	    MobclickAgent.onEvent(MyApplication.getInstance(), "share_entity", params);
	    break;
	case 19002:
	    MobclickAgent.onEvent(MyApplication.getInstance(), "share_segment", params);
	    break;

	}

	String error = "";
	// errorKind 1 formats a connection message when the code is not positive and an HTTP message
	// including the code when it is; kind 2 and every other kind use the data message, each with
	// the request type.
	switch (errorKind) {
	case 1:
	    if (errorCode <= 0) {
		error = String.format(MyApplication.getInstance().getString(R.string.connection_error), request.getRequestType());
	    } else {
		error = String.format(MyApplication.getInstance().getString(R.string.http_error), request.getRequestType(), errorCode);
	    }
	    break;
	case 2:
	    error = String.format(MyApplication.getInstance().getString(R.string.data_error), request.getRequestType());
	    break;
	default:
	    error = String.format(MyApplication.getInstance().getString(R.string.data_error), request.getRequestType());
	}
	Toast.makeText(MyApplication.getInstance(), error, Toast.LENGTH_LONG).show();
    }

    // ////////////////////////////////////////////////////////////////////////
    // shareSDK via platform
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
	// Not handled here: the result is packed into a message that UIHandler routes to handleMessage
	// on this object, with arg2 keeping the platform action.
	Message msg = new Message();
	msg.what = MSG_ACTION_CCALLBACK;
	msg.arg1 = 1;
	msg.arg2 = action;
	msg.obj = platform;
	UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
	// obj is the Throwable, so handleMessage can choose its text from the class name.
	t.printStackTrace();
	Message msg = new Message();
	msg.what = MSG_ACTION_CCALLBACK;
	msg.arg1 = 2;
	msg.arg2 = action;
	msg.obj = t;
	UIHandler.sendMessage(msg, this);

	// 分享失败的统计
	ShareSDK.logDemoEvent(4, platform);
    }

    @Override
    public void onCancel(Platform platform, int action) {
	Message msg = new Message();
	msg.what = MSG_ACTION_CCALLBACK;
	msg.arg1 = 3;
	msg.arg2 = action;
	msg.obj = platform;
	UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
	switch (msg.what) {
	case MSG_TOAST: {
	    String text = String.valueOf(msg.obj);
	    Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}
	    break;
	case MSG_ACTION_CCALLBACK: {
	    switch (msg.arg1) {
	    case 1: {
		showNotification(2000, MyApplication.getInstance().getString(R.string.share_completed), this);
	    }
		break;
	    case 2: {
		// 失败的时候，根据不同的渠道，显示不同的提示
		String expName = msg.obj.getClass().getSimpleName();
		if ("WechatClientNotExistException".equals(expName) || "WechatTimelineNotSupportedException".equals(expName)
			|| "WechatFavoriteNotSupportedException".equals(expName)) {
		    showNotification(2000, MyApplication.getInstance().getString(R.string.wechat_client_inavailable), this);
		} else if ("QQClientNotExistException".equals(expName)) {
		    showNotification(2000, MyApplication.getInstance().getString(R.string.qq_client_inavailable), this);
		} else {
		    showNotification(2000, MyApplication.getInstance().getString(R.string.share_failed), this);
		}
	    }
		break;
	    case 3: {
		showNotification(2000, MyApplication.getInstance().getString(R.string.share_canceled), this);
	    }
		break;
	    }
	}
	    break;
	case MSG_CANCEL_NOTIFY: {
	    // obj and arg1 come from showNotification: the manager and the fixed notification id.
	    NotificationManager nm = (NotificationManager) msg.obj;
	    if (nm != null) {
		nm.cancel(msg.arg1);
	    }
	}
	    break;
	}
	return false;
    }

    public static void showNotification(long cancelTime, String text, Handler.Callback callback) {
	// One fixed id means each notification replaces the previous one, which is also cancelled
	// first.
	final int id = 165191050;
	try {
	    Context app = MyApplication.getInstance();
	    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	    nm.cancel(id);

	    long when = System.currentTimeMillis();
	    Notification notification = new Notification(R.drawable.icon, text, when);
	    // setLatestEventInfo takes a PendingIntent, here wrapping an empty Intent, and
	    // FLAG_AUTO_CANCEL clears the notification when it is tapped.
	    PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
	    notification.setLatestEventInfo(app, MyApplication.getInstance().getString(R.string.app_name_cn), text, pi);
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    nm.notify(id, notification);

	    // Removal is scheduled through the callback, which must handle MSG_CANCEL_NOTIFY as this
	    // class does; e.g. 2000 hides it after two seconds, and 0 leaves it shown.
	    if (cancelTime > 0) {
		Message msg = new Message();
		msg.what = MSG_CANCEL_NOTIFY;
		msg.obj = nm;
		msg.arg1 = id;
		UIHandler.sendMessageDelayed(msg, cancelTime, callback);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

}
