/*
 * Shows the messages of one entity in a pull-to-refresh list, with the entity's avatar as the list
 * header, and turns each adapter action into a screen launch or an API request. onCreate reads the
 * profile and may send a clear-unread request. stopLoading requests the first page, and
 * onRefreshBlocked requests the next page using the current item count as the offset. Every
 * request names this fragment as its listener, so onRequestFinished and onRequestError branch on
 * the request type code to log analytics, fill the adapter, show dialogs or post notices.
 * pendingCloseStatus holds the close status the user picked, from the moment it is written into
 * the list until the update reply is handled.
 */
package com.zendarel.ta.biz.emsg.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.provider.EntityMsgDigest;
import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.detail.listeners.ScanEntityFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.AudioRecordPlayManager;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.emsg.CreateEMsgContent;
import com.zendarel.ta.net.model.item.emsg.EntityMsg;
import com.zendarel.ta.net.model.item.emsg.GuideEMsgContent;
import com.zendarel.ta.net.model.item.emsg.HiddenEMsgContent;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.CommentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the messages of one entity, passed in as "entity_simple_profile". It serves as every
 * adapter click listener and as the listener for every request it sends. Replies reach
 * onRequestFinished or onRequestError, which tell them apart by request type.
 */
public class EntityOwnerFragment extends XListFragment implements View.OnClickListener,
        EntityMsgAdapter.EntityClickListener
        , EntityMsgAdapter.SegmentClickListener//segment, 进入动态详情..
        , EntityMsgAdapter.UserClickListener
        , EntityMsgAdapter.EntityNameClickListener
        , EntityMsgAdapter.EntityMsgClickListener
        , EntityMsgAdapter.InviteAcceptListener
        , EntityMsgAdapter.InviteRefuseListener
        , EntityMsgAdapter.OwnerApplyAcceptListener
        , EntityMsgAdapter.OwnerApplyRefuseListener
        , EntityMsgAdapter.MergeApplyAcceptListener
        , EntityMsgAdapter.MergeApplyRefuseListener
        , EntityMsgAdapter.ReplyListener
        , EntityMsgAdapter.CloseStatusListener
        , EntityMsgAdapter.LinkClickListener
        , EntityMsgAdapter.GuideActionListener
        , RequestManager.RequestListener {

    /** 实体概述 */
    EntitySimpleProfile entityProfile;
    /** 临时状态的存放 */
    private int pendingCloseStatus;
    private PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The profile must be in the arguments: the title, header avatar, every request and every
        // reply handler dereference entityProfile.
        entityProfile = getArguments().getParcelable("entity_simple_profile");
        // Bundle.getInt returns 0 for a missing key, so only an explicit positive "count" sends
        // the clear-unread request; zero, a negative value or no key skips it.
        if(getArguments().getInt("count") > 0) {
            Session session = SessionManager.getInstance().getSession();
            getApiClient().execute(ApiRequests.clearEntityUnread(session.sessionId, session.uid, entityProfile.eid), this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view tree is built only once and then reused, so a recreated view does not add a
        // second header or reset the adapter.
        if (contentView == null) {
            // 根布局
            contentView = inflater.inflate(R.layout.header_xlistview_layout, container, false);

            // 头部
            LinearLayout header = (LinearLayout) inflater.inflate(R.layout.listview_header_eavatar_layout, null);
            // Tapping the header avatar opens this same entity's page through
            // HeaderAvatarClickListener, which reads entityProfile at click time.
            ImageView avatar = (ImageView) header.findViewById(R.id.img_eavatar);
            avatar.setOnClickListener(new HeaderAvatarClickListener(this));
            ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(entityProfile.avatarURL), avatar, ImageOptions.getCenterCropOptions());
            // The header is added before setAdapter because older ListView versions throw if
            // addHeaderView comes after an adapter is set; the header also takes the list's first
            // row.
            getListView().addHeaderView(header);

            getListView().setAdapter(getAdapter());
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The title is the entity name followed by "的消息", so entityProfile must already be set by
        // onCreate.
        setTitle2(entityProfile.name + "的消息");

        // The right button is looked up in contentView, which onCreateView has already built; its
        // clicks go to onClick below, which opens the block settings.
        rightButton = (Button) contentView.findViewById(R.id.btn_right);

        Drawable navOp = getResources().getDrawable(R.drawable.ic_nav_more_white_selector);
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // the drawable's minimum size first; without them the icon would be invisible.
        navOp.setBounds(0, 0, navOp.getMinimumWidth(), navOp.getMinimumHeight());
        rightButton.setCompoundDrawables(null, null, navOp, null);
        rightButton.setOnClickListener(this);
    }

    @Override
    protected ProgressBar getProgressBar() {
        // The progress bar is looked up in contentView once and cached; this needs onCreateView to
        // have run.
        if (progressBar == null) {
            progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
        }
        return progressBar;
    }

    @Override
    protected ListView getListView() {
        // Configured only on first use: pull-to-refresh is on, load-more starts off and is turned
        // on only by a full page in the message-list reply, and this fragment receives the pull
        // events.
        if (listView == null) {
            listView = (XListView) contentView.findViewById(R.id.list_view);
            listView.setFocusable(false);
            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setPullRefreshEnable(true);
            ((XListView) listView).setXListViewListener(this);
            ((XListView) listView).setRefreshTime(DateUtils.formatDateTime(System.currentTimeMillis()));
            // A null divider plus zero height removes the row separators completely.
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
        return listView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        // Built once and registered with this fragment for each item callback, so every tap inside
        // a row ends in one of the handler methods of this class.
        if (adapter == null) {
            adapter = new EntityMsgAdapter(getActivity());
            ((EntityMsgAdapter) adapter).setEntityNameClickListener(this);
            ((EntityMsgAdapter) adapter).setSegmentClickListener(this);
            ((EntityMsgAdapter) adapter).setUserClickListener(this);

            ((EntityMsgAdapter) adapter).setEntityClickListener(this);
            ((EntityMsgAdapter) adapter).setEntityMsgClickListener(this);
            ((EntityMsgAdapter) adapter).setInviteAcceptListener(this);
            ((EntityMsgAdapter) adapter).setInviteRefuseListener(this);

            ((EntityMsgAdapter) adapter).setOwnerApplyAcceptListener(this);
            ((EntityMsgAdapter) adapter).setOwnerApplyRefuseListener(this);
            ((EntityMsgAdapter) adapter).setMergeApplyAcceptListener(this);
            ((EntityMsgAdapter) adapter).setMergeApplyRefuseListener(this);
            ((EntityMsgAdapter) adapter).setReplyListener(this);
            ((EntityMsgAdapter) adapter).setLinkClickListener(this);
            ((EntityMsgAdapter) adapter).setCloseStatusListener(this);
            ((EntityMsgAdapter) adapter).setGuideActionListener(this);
        }
        return adapter;
    }

    @Override
    protected void stopLoading() {
        // Used here to start a load: after the parent's stop steps, it shows the progress bar and
        // asks for messages from offset 0, up to getPageSize() of them; a reply that carries
        // offset 0 clears the old items.
        super.stopLoading();

        Session session = SessionManager.getInstance().getSession();
        getProgressBar().setVisibility(View.VISIBLE);
        getApiClient().execute(ApiRequests.getEntityMsgs(session.sessionId, session.uid,
                entityProfile.eid, 0, getPageSize()), EntityOwnerFragment.this);
    }


    @Override
    protected int getPageSize() {
        // 100 is also the full-page test: only a reply with exactly 100 messages turns load-more
        // back on.
        return 100;
    }

    @Override
    public void onClick(View v) {
        // Only the right button is handled here: it opens the block settings with this entity's
        // profile. Every other id goes to the parent.
        switch (v.getId()) {
            case R.id.btn_right: {
                Bundle args = new Bundle();
                args.putParcelable("entity_simple_profile", entityProfile);
                ActivityLauncher.open(getActivity(), EmsgBlockSettingFragment.class.getName(), args);
                break;
            }

            default:
                super.onClick(v);
                break;
        }
    }


    @Override
    public void onEntityClick(View view, int position, EntitySimpleProfile entity) {
        Logger.debug("Item's evatar Click, position: %d", position);

        // Passes the tapped entity under the same key this fragment reads, so the entity screen
        // gets it in the same form.
        Bundle args = new Bundle();
        args.putParcelable("entity_simple_profile", entity);
        ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), args);
    }

    @Override
    public void onSegmentClick(View view, int position, SegmentProfile segment) {
        Logger.debug("Item's segment Click, position: %d" , position);

        Bundle args = new Bundle();
        // segment.entity must not be null here, because its eid is passed along with the whole
        // segment.
        args.putLong("eid", segment.entity.eid);
        args.putParcelable("segment_profile", segment);
        args.putBoolean("seg_from_out", true);
        ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), args);
    }

    @Override
    public void onUserClick(View view, int position, UserSimpleProfile user) {
        Logger.debug("Item's username Click, position: %d", position);

        // Opens the profile of the tapped user; nothing else changes here.
        Bundle args = new Bundle();
        args.putParcelable("user_profile", user);
        ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), args);
    }

    @Override
    public void onEntityNameClick(View view, int position, EntitySimpleProfile entity) {
        Logger.debug("Item's entityname Click, position: %d", position);

        // Same launch as onEntityClick, but started from a tap on the entity's name instead of its
        // avatar.
        Bundle args = new Bundle();
        args.putParcelable("entity_simple_profile", entity);
        ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), args);
    }

    @Override
    public void onEntityMsgClick(View view, int position, EntityMsg emsg) {
        Logger.debug("Item's scan hidden Click, position: %d", position);

        Bundle args = new Bundle();
        args.putInt("scan_default_mode", 1);
        // The cast requires the message content to be HiddenEMsgContent; any other content type
        // throws ClassCastException. Its discoverURL is passed as scan_tips.
        args.putString("scan_tips", ((HiddenEMsgContent) emsg.content).discoverURL);
        // Started with request code 1, which onActivityResult does not handle beyond calling
        // super.
        ActivityLauncher.openFullScreenForResult(this, ScanEntityFragment.class.getName(), args, 1);
    }

    @Override
    public void onInviteAccept(View view, int position, EntitySimpleProfile entity) {
        Session session = SessionManager.getInstance().getSession();
        Logger.debug("Item's accept entity owner Click, position: %d", position);

        // No local state changes here; the list and dialogs change only when the reply reaches
        // onRequestFinished or onRequestError.
        getApiClient().execute(ApiRequests.agreeToOwn(session.sessionId, session.uid, entity.eid), this);
    }

    @Override
    public void onInviteRefuse(View view, int position, EntitySimpleProfile entity) {
        Session session = SessionManager.getInstance().getSession();
        Logger.debug("Item's refuse entity owner Click, position: %d", position);

        // Like onInviteAccept, this sends only the request; nothing local changes until the reply
        // arrives.
        getApiClient().execute(ApiRequests.rejectToOwn(session.sessionId, session.uid, entity.eid), this);
    }

    @Override
    public void onOwnerApplyAccept(View view, int position, UserSimpleProfile user, EntitySimpleProfile entity) {
        Session session = SessionManager.getInstance().getSession();
        Logger.debug("Item's aceept entity owner application Click, position: %d", position);

        // Sends both the applicant's uid and the entity eid, so the server can tell which
        // application is meant.
        getApiClient().execute(ApiRequests.agreeOwnRequest(session.sessionId, session.uid, user.uid, entity.eid), this);
    }

    @Override
    public void onOwnerApplyRefuse(View view, int position, UserSimpleProfile user, EntitySimpleProfile entity, String reason) {
        Session session = SessionManager.getInstance().getSession();
        Logger.debug("Item's refuse entity owner application Click, position: %d", position);

        // The reason the adapter supplies is sent as it is.
        getApiClient().execute(ApiRequests.refuseOwnRequest(session.sessionId, session.uid, user.uid, entity.eid, reason), this);
    }

    @Override
    public void onMergeApplyAccept(View view, int position, EntitySimpleProfile fromEntity,
                                   UserSimpleProfile user, EntitySimpleProfile toEntity) {
        Session session = SessionManager.getInstance().getSession();
        Logger.debug("Item's accept merging entity application Click, position: %d", position);

        // The request carries the source eid, the applicant uid and the target eid, in that order.
        getApiClient().execute(ApiRequests.agreeMergeApplication(session.sessionId, session.uid, fromEntity.eid, user.uid, toEntity.eid), this);
    }


    @Override
    public void onMergeApplyRefuse(View view, int position, EntitySimpleProfile fromEntity,
                                   UserSimpleProfile user, EntitySimpleProfile toEntity, String reason) {
        Session session = SessionManager.getInstance().getSession();
        Logger.debug("Item's refuse merging entity application Click, position: %d", position);

        // Same three ids as the accept request, plus the refusal reason.
        getApiClient().execute(ApiRequests.refuseMergeApplication(session.sessionId, session.uid, fromEntity.eid, user.uid, toEntity.eid, reason), this);
    }

    @Override
    public void onReply(View view, int position, SegmentProfile segment, CommentProfile comment) {
        Logger.debug("Item's comment/replyComment Click, position: %d" , position);
        //如果是reply还是进入评论页面

        Bundle args = new Bundle();
        // Uses the same arguments as onSegmentClick, plus click_comment and the comment, so the
        // detail screen receives the comment being replied to.
        args.putLong("eid", segment.entity.eid);
        args.putParcelable("segment_profile", segment);
        args.putBoolean("seg_from_out", true);

        //回复评论
        args.putBoolean("click_comment", true);
        args.putParcelable("comment_profile", comment);

        ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), args);
    }

    @Override
    public void onLinkClick(View view, int position, WebLinkDigest webLink) {
        // A missing link or a link without a url does nothing; the content type is passed to the
        // browser screen with the url.
        if(webLink != null && webLink.url != null) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("browser_url", webLink.url);
            intent.putExtra("browser_content_type", webLink.content_type);
            startActivity(intent);
        }
    }


    /**
     * 消息订阅状态的切换
     */
    @Override
    public void onCloseStatusClick(View view, int position) {
        // getItem(position) treats position as an adapter index, and the item's content must be
        // CreateEMsgContent or the cast throws.
        EntityMsg emsg = (EntityMsg) getAdapter().getItem(position);
        CreateEMsgContent content = (CreateEMsgContent) emsg.content;

        int status;
        // Toggles between 1 and 2: a status of 1 becomes 2, and any other value, including 0 or 3,
        // becomes 1.
        if(content.closeStatus == 1) {
            status = 2;
        } else {
            status = 1;
        }
        content.closeStatus = status;

        // Stored so that resetState and the update reply both use this value. A second toggle
        // before the reply overwrites it, and the first reply then reads the newer value.
        pendingCloseStatus = status;
        Session session = SessionManager.getInstance().getSession();

        // Writes the status into the first type-4 message and redraws, so the list shows the
        // change before the server answers.
        resetState();
        // -1 and true fill the branch and visibility arguments; onActivityResult sends real values
        // for these in the status-3 case.
        getApiClient().execute(ApiRequests.updateCloseStatus(session.sessionId, session.uid, entityProfile.eid,
                status, -1, true), EntityOwnerFragment.this);

    }



    @Override
    public void onGuideAction(View view, int position, GuideEMsgContent guide) {
        // Only shows a toast with the row position; the switch has no cases, so no guide action is
        // performed.
        ToastUtils.show(getActivity(), String.format("点击了%d任务", position));
        switch (position) {
            default:
                break;
        }

    }

    /**
     * 把第一条创建消息的关闭状态设为 pendingCloseStatus 并刷新列表
     */
    private void resetState() {
        // Only the first message of type 4 is changed. The loop stops there, so later type-4
        // messages keep their status, and one with null content still ends the scan.
        List items = getAdapter().getItems();
        if(items != null && items.size() > 0) {
            for(Object object : items) {
                // Every item must be an EntityMsg, or this cast throws.
                EntityMsg emsg = (EntityMsg) object;
                if(emsg.type == 4) {
                    CreateEMsgContent createContent = (CreateEMsgContent) emsg.content;
                    if(createContent != null) {
                        createContent.closeStatus = pendingCloseStatus;
                    }
                    break;
                }
            }
        }
        // The list is redrawn even when it is null or empty.
        getAdapter().notifyDataSetChanged();
    }


    @Override
    public void onRequestFinished(Request request, Bundle resultData) {

        // The reply must contain a retCode, because it is dereferenced immediately.
        StateCode retCode = resultData.getParcelable(ResponseKeys.retCode);
        // 日志统计
        HashMap<String, String> emsg = new HashMap<String, String>(3);
        emsg.put("ret_code", String.valueOf(retCode.code));
        emsg.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

        // Analytics are sent before the result is checked, so both outcomes of 14024 and 14028 are
        // counted, with the code in ret_code.
        switch (request.getRequestType()) {
            case 14024:
                emsg.put("way", "app");
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "accept_owner", emsg);
                break;
            case 14028:
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "accept_owner_application", emsg);
                break;

            default:
                break;
        }

        // The per-type handling below runs only in the else branch, that is, when isSystemError()
        // returns true; otherwise the reply goes to handleServiceError and only the loading
        // indicators are stopped.
        if (!retCode.isSystemError()) {

            handleServiceError(request, resultData);
            getProgressBar().setVisibility(View.GONE);
            stopXListLoading();

            switch (request.getRequestType()) {
                default:
                    break;
            }

        } else {

            switch (request.getRequestType()) {

                case 13004: {
                    // 通知该实体的消息已读
                    Bundle args = new Bundle();
                    // Posts EMSGS_SEEN_SUCCESS carrying this entity's eid.
                    args.putLong("eid", entityProfile.eid);
                    MessagePump.getInstance().post(Message2.MessageType.EMSGS_SEEN_SUCCESS, args);
                    break;
                }
                case 13008:
                    // 消息列表
                    int offset = request.getInt("offset");
                    XListView list = (XListView) getListView();
                    // Load-more is turned off first and turned back on only for a full page. For
                    // example, 100 messages turn it on, and 37 leave it off as the last page.
                    list.setPullLoadEnable(false);
                    setLoading(false);
                    ArrayList<EntityMsg> entityMsgs = resultData.getParcelableArrayList("emsgs");
                    // Offset 0 is a fresh load, so old items are dropped; any other offset appends
                    // the new items.
                    if (offset == 0) {
                        getAdapter().clearItems();
                    }

                    // A null list adds nothing, so after an offset-0 reply the list stays empty.
                    if (entityMsgs != null) {
                        // The messages go through EntityMsgDigest.bindEntity with this entity's
                        // profile before they are added.
                        getAdapter().addAllItems(EntityMsgDigest.bindEntity(getActivity(), entityProfile, entityMsgs));
                        if (entityMsgs.size() == getPageSize()) {
                            list.setPullLoadEnable(true);
                            setLoading(true);
                        }
                    }


                    getAdapter().notifyDataSetChanged();
                    getProgressBar().setVisibility(View.GONE);
                    stopXListLoading();
                    break;
                case 14024: {
                    // 同意成为属主
                    UserRelatedEntityProfile relatedEntityProfile = resultData.getParcelable("related_entity_profile");
                    if (relatedEntityProfile != null) {
                        // The entity is added before either dialog; showAgreeDialog checks
                        // containsEntity and so does not add it a second time.
                        RelatedEntityProvider.getInstance().addEntity(relatedEntityProfile);
                        // isTokenExpired() chooses the move dialog over the agree dialog.
                        if (retCode.isTokenExpired()) {
                            showMoveDialog(relatedEntityProfile);
                        } else {
                            showAgreeDialog(relatedEntityProfile);
                        }
                    }
                    break;
                }
                case 15016:{
                    // 动态详情
                    SegmentProfile segment = resultData.getParcelable("segment_profile");
                    // A reply without segment_profile opens nothing; seg_from_out is set as on the
                    // other segment launches.
                    if(segment != null) {
                        Bundle args = new Bundle();
                        args.putParcelable("segment_profile", segment);
                        args.putBoolean("seg_from_out", true);
                        ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), args);
                    }
                    break;
                }
                case 14054:
                    // 关闭状态切换
                    if(pendingCloseStatus == 2) {
                        RelatedEntityProvider.getInstance().deleteEntity(entityProfile.eid);
                        ToastUtils.show(getActivity(), getString(R.string.follow_success_toast));
                    } else if(pendingCloseStatus == 1){
                        RelatedEntityProvider.getInstance().deleteEntity(entityProfile.eid);
                        ToastUtils.show(getActivity(), getString(R.string.unfollow_success_toast));
                    }
                    getAdapter().notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Session session = SessionManager.getInstance().getSession();
        // Only request code 2 is handled. Code 1 from the scan launch reaches only super.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // If the extras are absent, visibility defaults to true and the branch to 3.
                    boolean isVisible = data.getBooleanExtra("is_visible", true);
                    int eBranch = data.getIntExtra("ebranch", 3);

                    // Status 3 is written into the first type-4 message before the request, the
                    // same way onCloseStatusClick writes 1 or 2, and is sent with the returned
                    // branch and visibility.
                    pendingCloseStatus = 3;
                    resetState();
                    getApiClient().execute(ApiRequests.updateCloseStatus(session.sessionId, session.uid, entityProfile.eid,
                            pendingCloseStatus, eBranch, isVisible), EntityOwnerFragment.this);

                    // An open popup is dismissed and cleared only after a successful code-2
                    // result.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
                break;
            default:
                break;
        }

    }



    private void showAgreeDialog(UserRelatedEntityProfile relatedEntityProfile) {

        // Adds the entity only if its eid is not already there, so calling this after the 14024
        // handler's add does not duplicate it.
        if (!RelatedEntityProvider.getInstance().containsEntity(relatedEntityProfile.entity.eid)) {
            RelatedEntityProvider.getInstance().addEntity(relatedEntityProfile);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both title and message are format strings filled with the entity name.
        String title = String.format(this.getString(R.string.alert_title_agree_to_own), relatedEntityProfile.entity.name);
        String message = String.format(this.getString(R.string.alert_msg_agree_to_own), relatedEntityProfile.entity.name);
        builder.setTitle(title);
        builder.setMessage(message);

        // The acknowledge button opens this fragment's own entity page through
        // OpenProfileListener.
        builder.setPositiveButton(this.getString(R.string.button_i_know),
                new OpenProfileListener(this));
        builder.show();

    }

    private void showMoveDialog(UserRelatedEntityProfile relatedEntityProfile) {
        // The session is captured now and handed to the listener, so the later request uses this
        // session even if the user taps much later.
        Session session = SessionManager.getInstance().getSession();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = this.getString(R.string.has_been_owner);
        String message = this.getString(R.string.move_notice);
        String temp;
        // subType selects the place word: 1 gives 家, 7 gives 寝室, 8 gives 班级, and any other value
        // gives 群体.
        if (relatedEntityProfile.entity.subType == 1) {
            temp = "家";
        } else if (relatedEntityProfile.entity.subType == 7) {
            temp = "寝室";
        } else if (relatedEntityProfile.entity.subType == 8) {
            temp = "班级";
        } else {
            temp = "群体";
        }
        // move_notice must have two placeholders; both get the same word.
        message = String.format(message, temp, temp);
        builder.setTitle(title);
        builder.setMessage(message);

        // The positive button sends a segment request through MoveOwnerListener, and its reply
        // comes back to this fragment. The negative button uses CancelDialogListener.
        builder.setPositiveButton(this.getString(R.string.button_how_to_move),
                new MoveOwnerListener(this, session));
        builder.setNegativeButton(this.getString(R.string.button_i_know),
                new CancelDialogListener(this));
        builder.show();
    }



    @Override
    public void onRequestError(Request request, Bundle resultData, int errType, int errCode) {

        // 日志统计
        HashMap<String, String> emsg = new HashMap<String, String>(3);
        // errType, not errCode, is logged as ret_code here, unlike onRequestFinished, which logs
        // retCode.code.
        emsg.put("ret_code", String.valueOf(errType));
        emsg.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

        // Same analytics events as in onRequestFinished, so failures of 14024 and 14028 are
        // counted too.
        switch (request.getRequestType()) {
            case 14024:
                emsg.put("way", "app");
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "accept_owner", emsg);
                break;
            case 14028:
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "accept_owner_application", emsg);
                break;

            default:
                break;
        }

        // Whatever the request type, the error is shown and the loading indicators are stopped.
        showRequestError(request, resultData, errType, errCode);
        getProgressBar().setVisibility(View.GONE);
        stopXListLoading();

        switch (request.getRequestType()) {
            // A failed message-list load closes the screen. getActivity() is null once the
            // fragment is detached, so it is checked first.
            case 13008:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }

    }

    @Override
    public void onRefreshBlocked() {

        Session session = SessionManager.getInstance().getSession();
        // The current item count is the offset. For example, after 100 loaded messages the next
        // request starts at 100, and a reply with a non-zero offset appends.
        getApiClient().execute(ApiRequests.getEntityMsgs(session.sessionId, session.uid,
                entityProfile.eid, getItemCount(), getPageSize()), EntityOwnerFragment.this);
    }

    @Override
    public void onDestroy() {

        // 关闭语音播放
        if(AudioRecordPlayManager.getInstance().isPlaying()) {
            AudioRecordPlayManager.getInstance().stopPlaying();
        }
        super.onDestroy();
    }
}
