/*
 * Shows one segment in full: the segment is a list header above its comments, with a strip of
 * likers and a bottom bar for liking, commenting and sharing. onCreate reads the segment from the
 * arguments and subscribes to MessagePump notices. onCreateView builds the layout once,
 * renderSegment inflates the header, and onViewCreated and stopLoading start the liker, identity
 * and comment requests. Every reply lands in onRequestFinished or onRequestError, which switch on
 * the request type to update the header, the liker strip and the comment adapter, post MessagePump
 * notices and drop cached lists. The comment being written travels as a CommentDraft tagged on the
 * keyboard's send button, from setupCommentInput through onSend to the add-comment reply.
 */
package com.zendarel.ta.biz.followed.feed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.CommentAdapter;
import com.zendarel.ta.biz.adapter.HorizontalImageAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.SegmentAdapter;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.imagegrid.ImageGridHelper;
import com.zendarel.ta.biz.segment.SegmentSettingFragment;
import com.zendarel.ta.biz.account2.ComplaintFragment;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.entity.editor.PublishSegmentFragment;
import com.zendarel.ta.biz.entity.ChooseMergeFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.entity.LocationPickerFragment;
import com.zendarel.ta.biz.widget.MediaLinkView;
import com.zendarel.ta.biz.widget.MediaPlayView;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.biz.widget.browser.BridgeWebView;
import com.zendarel.ta.biz.widget.horizontalListView.AutoHorizontalListView;
import com.zendarel.ta.biz.widget.keyboard.XhsEmoticonsKeyBoardBar;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.biz.widget.share.ShareDialog;
import com.zendarel.ta.biz.widget.share.ShareItem;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.AudioRecordPlayManager;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.helper.WebTemplateUrls;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.EmojiLoader;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.CommentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;
import com.zendarel.ta.net.entity.action.CommentsLoader;
import com.zendarel.ta.net.entity.action.LikersLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 片段详情
 */
public class SegmentDetailFragment extends XListFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, CommentAdapter.CommentActionListener,
        CommentAdapter.OnCommentLongClickListener, XhsEmoticonsKeyBoardBar.KeyboardListener,
        ShareItem.OnSelectListener, MessageHandler, RequestManager.RequestListener, XListFragment.OnPageNeededListener {
    /**
     * The segment shown. The detail reply, an update message and an upload success each replace
     * it, and all but the upload success are followed by renderSegment, so the header matches the
     * new value.
     */
    SegmentProfile segment;
    /**
     * View holder for the current header. renderSegment creates a new one every time it inflates a
     * header, so views held from an earlier header are no longer on screen.
     */
    ImageGridHelper holder;
    /**
     * Position of the last tapped comment, set in onItemClick and used there to fetch that comment
     * from the adapter.
     */
    int selectedPosition;
    /**
     * Entity of the segment, copied from the segment in onCreate. Liker and comment requests are
     * sent only when it is above zero and the sid is positive.
     */
    long entityId = -1;
    private XhsEmoticonsKeyBoardBar keyboardBar;
    private View contentView2, bottomNav;
    /**
     * Height of the comment row last tapped for a reply, recorded in onItemClick.
     */
    private int commentItemHeight;
    /**
     * Likers currently shown. Each liker-list reply replaces it, and local like and unlike replies
     * edit it in place. The like button scans it for the session user to choose between like and
     * unlike.
     */
    private ArrayList<UserSimpleProfile> likers;// 点赞者
    /**
     * Zero means no identity was passed in, which makes onViewCreated ask the server. The reply
     * stores the value, and a value of 1 lets a user who is not the creator see the delete action.
     */
    private int identity = 0; // 身份
    /**
     * When true, renderSegment shows the entity header, with the entity's avatar and name, above
     * the segment.
     */
    private boolean fromOutside = false; // 是否从外部进入

    /**
     * Total like count. The liker-list reply sets it, and each local like or unlike moves it by
     * one. It is the number shown on the overflow tile of the liker strip.
     */
    private int likeCount = 0;//点赞数
    /**
     * Inflater kept from onCreateView, so that renderSegment can inflate a new header later, from
     * a reply or a message, when no inflater is handed in.
     */
    private LayoutInflater inflater2;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // segment_profile must be present with a non-null entity, because its eid is read at once.
        // Without identity and seg_from_out the defaults 0 and false apply.
        segment = getArguments().getParcelable("segment_profile");
        entityId = segment.entity.eid;
        identity = getArguments().getInt("identity");
        fromOutside = getArguments().getBoolean("seg_from_out");

        // Subscribes to segment edits, place and visibility changes and the four upload-progress
        // notices. All of them are removed together in onDestroy by removeListenerFromAllTypes.
        MessagePump.getInstance().addListener(
                Message2.MessageType.SEG_UPDATE_SEGMENT_SUCCESS, this);
        MessagePump.getInstance().addListener(
                Message2.MessageType.SEG_UPDATE_SEG_PLACE_SUCCESS, this);
        MessagePump.getInstance().addListener(
                Message2.MessageType.SEG_UPDATE_VISIBLE_SUCCESS, this);
        MessagePump.getInstance().addListener(
                Message2.MessageType.ENTITY_ADD_SEG_SUCCESS, this);
        MessagePump.getInstance().addListener(
                Message2.MessageType.ENTITY_ADD_SEG_SENDING, this);
        MessagePump.getInstance().addListener(
                Message2.MessageType.ENTITY_ADD_SEG_WAITING, this);
        MessagePump.getInstance().addListener(
                Message2.MessageType.ENTITY_ADD_SEG_FAILED, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater2 = inflater;

        // The layout is built only while contentView is null. A view recreated for the same
        // fragment therefore reuses the first tree, with its header, adapter and keyboard, instead
        // of inflating again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_segment_layout,
                    null);

            ((TextView) contentView.findViewById(R.id.header_nav)
                    .findViewById(R.id.tv_title)).setText("片段详情");
            bottomNav = contentView.findViewById(R.id.bottom_nav);

            // The like, comment and share buttons all dispatch through this fragment's onClick.
            bottomNav.findViewById(R.id.btn_like).setOnClickListener(this);
            bottomNav.findViewById(R.id.btn_comment).setOnClickListener(this);
            bottomNav.findViewById(R.id.btn_share).setOnClickListener(this);

            // A segment without a server id (sid of zero or less) cannot be liked, commented on or
            // shared, so the bar stays hidden. ENTITY_ADD_SEG_SUCCESS shows it again when the
            // upload whose requestID matches finishes.
            if (segment.sid <= 0) {
                bottomNav.setVisibility(View.GONE);
            }

            // renderSegment runs before the adapter is set and adds the segment with
            // addHeaderView, so the segment sits above the comment rows.
            renderSegment();

            // 添加Adapter
            getListView().setAdapter(getAdapter());

            // 初始化Keyboard
            initKeyboard();

            // Pan mode is set here. onActivityCreated switches to resize, and onDestroy sets pan
            // again when the screen closes.
            getActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Wires up the comment bar found in contentView. Send and cancel come back to this fragment
     * through setKeyboardListener, the emoticon set comes from EmojiLoader, and the Enter key of
     * the text field is routed to onEditorAction. It must run after contentView is inflated,
     * because restoreBottomNav and onDestroy call keyboardBar.reset.
     */
    private void initKeyboard() {
        // 评论输入框设置
        keyboardBar = (XhsEmoticonsKeyBoardBar) contentView
                .findViewById(R.id.kv_bar);

        // the keyboardbar is need to listene the user behaviors
        keyboardBar.setKeyboardListener(this);

        keyboardBar.setEmoticonBuilder(EmojiLoader
                .loadEmojiKeyboard(getActivity()));
        // reset the keyboard
        keyboardBar.reset();

        // The toolbar listener and the emoticon-grid listener are both given this fragment, so
        // their callbacks can reach the fragment's keyboard bar.
        keyboardBar.getEmoticonsToolbar().setListener(
                new EmoticonsToolbarListener(this)
        );

        keyboardBar.getEmoticonsView().setListener(
                new KeyboardEventListener(this)
        );

        // 绑定回车键
        keyboardBar.getEditText().setOnEditorActionListener(this);
    }

    /**
     * Switches the window to resize mode once the activity is ready, replacing the pan mode set in
     * onCreateView. onDestroy sets pan again when this screen goes away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 直接点击评论
        if (getArguments().getBoolean("click_comment")) {
            // With click_comment set, the input opens at once. If comment_profile is given it
            // becomes a reply to that comment; if it is absent, setupCommentInput receives null
            // and starts a plain comment.
            CommentProfile comment = getArguments().getParcelable(
                    "comment_profile");

            setupCommentInput(comment);
        }

        Session session = SessionManager.getInstance().getSession();

        // The settings button appears only for the creator of a segment that already has a server
        // id. Tapping it opens SegmentSettingFragment with this fragment's own arguments.
        if (session.uid == segment.creator.uid && segment.sid > 0) {
            setRightIcon(R.drawable.ic_nav_more_white_selector, this);
            showRightButton();
        } else {
            hideRightButton();
        }

        // Asks for the first 20 likers (offset 0, twice the page size of 10); the reply is handled
        // under request type 15006. Nothing is requested for a segment that is not yet on the
        // server.
        if (entityId > 0 && segment.sid > 0) {
            getApiClient().execute(
                    ApiRequests.getSegLikers(session.sessionId, session.uid, entityId,
                            segment.sid, 0, getPageSize() * 2), this);

            // 获取segment create identity
            if (identity == 0) {
                // Sent only when identity came in as 0. The reply under 14001 stores the server's
                // identity and shows or hides delete, edit and move.
                getApiClient().execute(
                        ApiRequests
                                .getEntityIdentity(session.sessionId, session.uid, entityId),
                        this);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the resize mode set in onActivityCreated and closes the comment input with the
        // bottom bar shown. It then unsubscribes from every message type, so no notice reaches the
        // closed screen.
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        restoreBottomNav();

        MessagePump.getInstance().removeListenerFromAllTypes(this);

        super.onDestroy();
    }

    /**
     * Sends the segment to the rich-template web view as one JSON string through the bridge
     * handler render. imgs holds original-size image URLs, texts the text blocks, and template the
     * parsed template content and its id. Null or empty image and text lists leave their keys out.
     * If template.content does not parse as a JSON array, the JSONException ends the block and the
     * template key is left out, but imgs and texts already added are still sent. contentView2 must
     * hold the rich layout with R.id.webview, which renderSegment ensures before it calls this.
     */
    public void resetState() {
        JSONObject json = new JSONObject();

        try {
            // images
            if (segment.content.imageURLs != null
                    && segment.content.imageURLs.size() > 0) {
                JSONArray arr = new JSONArray();
                SessionManager.getInstance()
                        .getSession();
                for (int i = 0; i < segment.content.imageURLs
                        .size(); i++) {
                    // Each URL passes through ORIG.withImageTypeAndSession before it is added,
                    // keeping the list order.
                    arr.put(ImageType.ORIG
                            .withImageTypeAndSession(segment.content.imageURLs
                                    .get(i)));
                }

                json.put("imgs", arr);
            }

            // texts
            if (segment.content.texts != null
                    && segment.content.texts.size() > 0) {
                JSONArray arr = new JSONArray();

                for (int i = 0; i < segment.content.texts.size(); i++) {
                    arr.put(segment.content.texts.get(i));
                }

                json.put("texts", arr);
            }

            // template
            JSONObject templateJson = new JSONObject();
            templateJson.put("content", new JSONArray(segment.template.content));
            templateJson.put("id", segment.template.id);

            json.put("template", templateJson);
        } catch (JSONException e) {
        }

        BridgeWebView holderView = (BridgeWebView) contentView2
                .findViewById(R.id.webview);

        holderView.callHandler("render", json.toString(), null);
    }

    @Override
    protected ProgressBar getProgressBar() {
        // Looks up the centre progress bar in contentView on first use and keeps it in the
        // inherited field.
        if (progressBar == null) {
            progressBar = (ProgressBar) contentView
                    .findViewById(R.id.center_progressbar);
        }

        return progressBar;
    }

    @Override
    protected ListView getListView() {
        // Built once from contentView. Both pull actions start off; the comment-list reply turns
        // load-more on when a page comes back full. FOCUS_AFTER_DESCENDANTS lets views inside the
        // header and rows take focus before the list itself does.
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.list_view);

            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setPullRefreshEnable(false);
            ((XListView) listView).setXListViewListener(this);
            // in order interact with listview
            listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        return listView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        // Created once. CommentAdapter reports row taps, long taps and user taps back to this
        // fragment through the two listeners.
        if (adapter == null) {
            adapter = new CommentAdapter(getActivity());

            ((CommentAdapter) adapter)
                    .setListener((CommentAdapter.CommentActionListener) this);
            ((CommentAdapter) adapter)
                    .setLongClickListener((CommentAdapter.OnCommentLongClickListener) this);
        }

        return adapter;
    }

    /**
     * A tap on the session user's own comment offers to delete it; a tap on anyone else's comment
     * opens a reply to its author. A null item at that position falls into the reply branch and
     * becomes a plain comment.
     */
    @Override
    public void onItemClick(View view, int position) {
        Logger.debug("Item Click %d", position);

        selectedPosition = position;

        Session session = SessionManager.getInstance().getSession();
        CommentProfile profile = (CommentProfile) getAdapter().getItem(
                selectedPosition);

        if (profile != null && profile.creator.uid == session.uid) {
            showDeleteCommentDialog(profile.cid);
        } else {
            setupCommentInput(profile);
            commentItemHeight = view.getHeight();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        Logger.debug("Item LongClick %d", position);
    }

    /**
     * Shows a list with a delete item and a cancel item. ConfirmDialogListener receives this
     * fragment, the session and the comment id to act on the chosen item, and a successful delete
     * reply (15011) removes the matching row.
     */
    private void showDeleteCommentDialog(final long commentId) {
        final Session session = SessionManager.getInstance()
                .getSession();

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setItems(new String[]{"删除评论", "取消"}, new ConfirmDialogListener(this, session, commentId));

        dialog.show();
    }

    @Override
    public void onUserClick(UserSimpleProfile profile) {
        // 查看用户信息
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", profile);
        // Opens UserInfoFragment for the tapped comment author, passed under user_profile.
        ActivityLauncher.open(getActivity(),
                UserInfoFragment.class.getName(), bundle);
    }

    /**
     * After the base class stops loading, fetches the first page of comments (offset 0, 10 items).
     * Because the offset is 0, the 15009 reply replaces the adapter's rows. A segment not yet on
     * the server gets no request.
     */
    @Override
    protected void stopLoading() {
        super.stopLoading();

        Session session = SessionManager.getInstance().getSession();

        if (entityId > 0 && segment.sid > 0) {
            getApiClient().execute(
                    ApiRequests.getSegComments(session.sessionId, session.uid, entityId,
                            segment.sid, 0, getPageSize()), this);
        }
    }

    @Override
    protected int getPageSize() {
        // Comment pages hold 10 items. The liker request uses twice this, 20, and a comment reply
        // of exactly 10 items turns on loading more.
        return 10;
    }

    @Override
    protected boolean shouldListenKeyboard() {
        // Opts in to keyboard listening. The two keyboard callbacks below swap the switch button's
        // icon.
        return true;
    }

    @Override
    protected void onKeyboardShown(int height) {
        super.onKeyboardShown(height);

        // While the soft keyboard is up, the switch button shows the emoji icon, and
        // onKeyboardHidden puts the keyboard icon back. The scroll task is posted 100 ms later,
        // and only while the comment text field is on screen.
        keyboardBar.getSwitchButton().setBackgroundResource(
                R.drawable.sticker_emoji_btn);

        if (keyboardBar.getEditText().isShown()) {
            ThreadHelper.postDelayed(100L, new ScrollToPositionRunnable(this));
        }
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();

        // Restores the keyboard icon on the switch button once the soft keyboard goes away.
        keyboardBar.getSwitchButton().setBackgroundResource(
                R.drawable.sticker_keyboard_btn);
    }

    /**
     * One handler for every clickable view in the header, the bottom bar and the liker strip,
     * dispatched by view id. Ids not listed here go to the base class's onClick.
     */
    @Override
    public void onClick(View v) {
        Session session = SessionManager.getInstance().getSession();

        switch (v.getId()) {
            case R.id.img_uavatar:// 点击用户头像
                // 查看用户信息
                Bundle b = new Bundle();
                b.putParcelable("user_profile", segment.creator);
                ActivityLauncher.open(getActivity(),
                        UserInfoFragment.class.getName(), b);
                break;
            case R.id.btn_right:// 设置
                ActivityLauncher.open(getActivity(),
                        SegmentSettingFragment.class.getName(), getArguments());
                break;
            case R.id.img_eavatar:// 主题
                Bundle b2 = new Bundle();
                b2.putParcelable("entity_simple_profile", segment.entity);

                ActivityLauncher.open(getActivity(),
                        EntityFragment.class.getName(), b2);
                break;
            // Liker avatars built by renderLikers reuse the id ll_location and carry their
            // UserSimpleProfile as the tag, so this case opens the tapped liker's profile. A view
            // without a tag does nothing.
            case R.id.ll_location:
                UserSimpleProfile liker = (UserSimpleProfile) v.getTag();

                if (liker != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("user_profile", liker);
                    ActivityLauncher.open(getActivity(),
                            UserInfoFragment.class.getName(), bundle);
                }
                break;
            // Opens the in-app browser on the segment's link, passing the entity, the URL and the
            // content type. Nothing happens when the segment has no link digest.
            case R.id.rl_link:// 打开链接
                WebLinkDigest digest = segment.content.webLinkDigest;
                if (digest != null) {
                    Intent intent = new Intent(getActivity(),
                            BrowserActivity.class);
                    intent.putExtra("entity_simple_profile", (Parcelable) segment.entity);
                    intent.putExtra("browser_url", digest.url);
                    intent.putExtra("browser_content_type",
                            digest.content_type);

                    startActivity(intent);
                }
                break;
            // Opens a new detail screen for the quoted segment. Only segment_profile is passed, so
            // that screen starts with identity 0 and asks the server for it.
            case R.id.ll_quote:// 查看引用片段
                Bundle b3 = new Bundle();
                b3.putParcelable("segment_profile", segment.referenceSegment);
                ActivityLauncher.open(getActivity(),
                        SegmentDetailFragment.class.getName(), b3);
                break;
            // A place entity takes precedence and opens its entity page. Otherwise the raw
            // coordinates, with their coordinate type, open LocationPickerFragment. With neither,
            // the tap does nothing. This case reads segment, not the view's tag.
            case R.id.tv_place:
                Bundle b4 = new Bundle();
                if (segment.placeEntity != null) {
                    EntitySimpleProfile profile = segment.placeEntity;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity_simple_profile", profile);

                    ActivityLauncher.open(getActivity(),
                            EntityFragment.class.getName(), bundle);
                } else if (segment.location != null) {
                    b4.putInt("coordinate_type", segment.location.coordinateType);
                    b4.putDouble("latitude", segment.location.latitude);
                    b4.putDouble("longitude", segment.location.longitude);

                    ActivityLauncher.open(getActivity(),
                            LocationPickerFragment.class.getName(), b4);
                }

                break;
            case R.id.tl_quote_name:// 引用的主题
                Bundle b5 = new Bundle();

                SegmentProfile referenceSegment = segment.referenceSegment;
                // Opens the entity of the quoted segment when there is one; with no quoted segment
                // the tap does nothing.
                if (referenceSegment != null) {
                    b5.putParcelable("entity_simple_profile",
                            referenceSegment.entity);
                    ActivityLauncher.open(getActivity(),
                            EntityFragment.class.getName(), b5);
                }
                break;

            case R.id.tv_upload_status:// 上传时重试
                // A retry is ignored while already sending. Otherwise the publisher's stored
                // request for this requestID is sent again and the label switches to sending at
                // once.
                if (segment.requestState != 1) {
                    SegmentPublisher.getInstance().resendRequest(
                            segment.requestID);

                    segment.requestState = 1;

                    holder.countView.setTextColor(getResources().getColor(
                            R.color.gray_text_color));
                    holder.countView.setText(getString(R.string.label_seg_sending));
                }

                break;
            case R.id.btn_like:// 喜欢
                // Likes when the session user is not among the loaded likers, and unlikes
                // otherwise. Example: likers holding uids 5 and 9 with session uid 9 give liked =
                // true and an unlike request. The button stays disabled until the reply or its
                // error enables it again, so a second tap cannot send another request meanwhile.
                boolean liked = false;
                if (likers != null) {
                    for (int i = 0; i < likers.size(); i++) {
                        if (likers.get(i).uid == session.uid) {
                            liked = true;
                        }
                    }
                }

                if (!liked) {
                    getApiClient().execute(
                            ApiRequests.likeSegment(session.sessionId, session.uid,
                                    entityId, segment.sid), this);
                } else {
                    getApiClient().execute(
                            ApiRequests.unlikeSegment(session.sessionId, session.uid,
                                    entityId, segment.sid), this);
                }

                ((RadioButton) bottomNav.findViewById(R.id.btn_like))
                        .setEnabled(false);

                break;
            case R.id.btn_comment:// 评论
                setupCommentInput(null);
                break;
            case R.id.btn_share:// 分享
                // SEG_TRANS_SUCCESS is posted with the sid as soon as the share dialog opens,
                // before any item is chosen.
                showShareDialog(segment);

                Bundle b6 = new Bundle();
                b6.putLong("sid", segment.sid);

                MessagePump.getInstance().post(Message2.MessageType.SEG_TRANS_SUCCESS, b6);

                break;
            case R.id.tv_move:
                // Passes ChooseMergeFragment a new entity profile holding only eid and name,
                // together with the current identity, mode 2 and the sid.
                EntitySimpleProfile entity = new EntitySimpleProfile();
                entity.eid = segment.entity.eid;
                entity.name = segment.entity.name;

                Bundle mBundle = new Bundle();
                mBundle.putParcelable("entity_simple_profile", entity);
                mBundle.putInt("identity", identity);
                mBundle.putInt("mode", 2);
                mBundle.putLong("sid", segment.sid);

                ActivityLauncher.open(getActivity(),
                        ChooseMergeFragment.class.getName(), mBundle);
                break;
            case R.id.tv_edit: {
                // Opens the editor for a result with request code 1, passing both the entity and
                // the whole segment.
                Bundle b7 = new Bundle();
                b7.putParcelable("entity_simple_profile", segment.entity);
                b7.putParcelable("segment_profile", segment);

                ActivityLauncher.openForResult(this,
                        PublishSegmentFragment.class.getName(), b7, 1);
                break;
            }
            case R.id.tv_delete: {
                // While the segment is still sending (requestState 1), only a one-button notice
                // appears. Otherwise a two-button confirmation runs ActionClickListener on the
                // right button and EmptyClickListener on the left.
                if (segment.requestState == 1) {
                    getBaseActivity()
                            .getMenuDialog()
                            .setHeaderText(getActivity().getString(R.string.delete_seg_title))
                            .setMessage(
                                    getActivity().getString(R.string.delete_seg_sending_tips))
                            .showWithMode(
                                    MessageBoxDialog.MessageBoxButtonMode.ONE_BUTTON);
                } else {
                    getBaseActivity()
                            .getMenuDialog()
                            .setHeaderText(getActivity().getString(R.string.delete_seg_title))
                            .setMessage(getActivity().getString(R.string.delete_seg_tips))
                            .setRightClickListener(new ActionClickListener(this))
                            .setLeftClickListener(new EmptyClickListener(this))
                            .showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
                }
                break;
            }
            case R.id.ll_they_like: // 点赞
                // The strip's container and the count tile made by renderLikers both carry the id
                // ll_they_like, so either tap opens the full liker list for this entity and
                // segment.
                Bundle bundle = new Bundle();
                bundle.putLong("eid", entityId);
                bundle.putLong("sid", segment.sid);

                ActivityLauncher.open(getActivity(),
                        UserLikeFragment.class.getName(), bundle);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Handles a choice in the share dialog. showShareDialog adds the transpond item first and the
     * complain item second. Index 0 opens EntityReferFragment with the whole segment; any other
     * index opens ComplaintFragment with the eid, the sid and type 2. Objects that are not a
     * SegmentProfile are ignored.
     */
    @Override
    public void onSelect(Object object, int index) {
        if (object instanceof SegmentProfile) {
            SegmentProfile info = (SegmentProfile) object;

            Bundle bundle = new Bundle();

            if (index == 0) {
                bundle.putParcelable("segment_profile", info);
                ActivityLauncher.open(getActivity(),
                        EntityReferFragment.class.getName(), bundle);
            } else {
                bundle.putLong("eid", info.entity.eid);
                bundle.putLong("sid", info.sid);
                bundle.putInt("type", 2);

                ActivityLauncher.open(getActivity(),
                        ComplaintFragment.class.getName(), bundle);
            }
        }
    }

    void showShareDialog(SegmentProfile segment) {
        // Both items are drawable resources turned into bitmaps, and both name this fragment as
        // the listener, so a choice ends in onSelect.
        ShareDialog dialog = new ShareDialog();

        dialog.addItem(
                RoundedDrawable.drawableToBitmap(getActivity().getResources().getDrawable(
                        R.drawable.ic_trans_seg)),
                getActivity().getResources().getString(R.string.transpond), this);
        dialog.addItem(
                RoundedDrawable.drawableToBitmap(getActivity().getResources().getDrawable(
                        R.drawable.ic_complain)),
                getActivity().getResources().getString(R.string.complain), this);

        // set segment
        dialog.setSegment(segment);

        dialog.show(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            default:
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Replies are split on code.isSystemError(). When it returns false, the reply goes through
        // the failure handling; the per-type success handling below runs only when it returns
        // true. Every reply on the true path ends with setLoading(true).
        StateCode code = resultData.getParcelable(ResponseKeys.retCode);

        if (!code.isSystemError()) {
            // A failed identity query (14001) sets identity to 6 and hides delete, edit and move.
            if (request.getRequestType() == 14001) {
                identity = 6;

                contentView2.findViewById(R.id.tv_delete).setVisibility(
                        View.GONE);
                contentView2.findViewById(R.id.tv_edit).setVisibility(
                        View.GONE);
                contentView2.findViewById(R.id.tv_move).setVisibility(
                        View.GONE);
            } else {
                // A failed like or unlike enables the button again that onClick disabled, so the
                // user can retry. All other failures go straight to handleServiceError.
                if (request.getRequestType() == 15007 || request.getRequestType() == 15008) {
                    ((RadioButton) bottomNav.findViewById(R.id.btn_like))
                            .setEnabled(true);
                }
                handleServiceError(request, resultData);
            }
        } else {
            Session session = SessionManager.getInstance().getSession();

            switch (request.getRequestType()) {
                case 14001: {
                    // 身份查询
                    identity = resultData.getInt("identity");

                    // Identity 1, or being the creator, shows the bottom row with delete, edit and
                    // move, whatever the segment's requestState. Anyone else sees none of the
                    // three.
                    if (identity == 1 || segment.creator.uid == session.uid) {
                        contentView2.findViewById(R.id.rl_bottom).setVisibility(
                                View.VISIBLE);
                        contentView2.findViewById(R.id.tv_delete).setVisibility(
                                View.VISIBLE);
                        contentView2.findViewById(R.id.tv_edit).setVisibility(
                                View.VISIBLE);
                        contentView2.findViewById(R.id.tv_move).setVisibility(
                                View.VISIBLE);
                    } else {
                        contentView2.findViewById(R.id.tv_delete).setVisibility(
                                View.GONE);
                        contentView2.findViewById(R.id.tv_edit).setVisibility(
                                View.GONE);
                        contentView2.findViewById(R.id.tv_move).setVisibility(
                                View.GONE);
                    }
                    break;
                }

                case 15003:
                    // 删除片段
                    onSegmentDeleted();
                    break;

                case 15006: {
                    // 点赞列表
                    ArrayList<UserSimpleProfile> likerList = resultData
                            .getParcelableArrayList(LikersLoader.likersKey);
                    boolean isLiked = resultData.getBoolean(LikersLoader.isLikedExtraKey);
                    likeCount = resultData.getInt(LikersLoader.likeNumExtraKey);

                    LinearLayout ll_likers = (LinearLayout) contentView2
                            .findViewById(R.id.ll_likers);

                    // Only a first-page reply (offset 0 or less) clears the strip; renderLikers
                    // then adds the avatars of the new list.
                    if (request.getInt("offset") <= 0) {
                        ll_likers.removeAllViews();
                    }

                    // The stored list is replaced outright, so later local likes and unlikes edit
                    // the server's latest list.
                    likers = likerList;

                    renderLikers(isLiked, likeCount, likerList);
                    break;
                }

                // A like reply updates locally instead of fetching again. The session user is put
                // first in likers, the count rises by one and the strip is redrawn from scratch.
                // Example: likers [A, B] with likeCount 2 become [me, A, B] with likeCount 3.
                case 15007: {
                    // 点赞
                    ((RadioButton) bottomNav.findViewById(R.id.btn_like))
                            .setEnabled(true);

                    LinearLayout ll_likers = (LinearLayout) contentView2
                            .findViewById(R.id.ll_likers);
                    // Cleared before renderLikers, because that method only adds views.
                    ll_likers.removeAllViews();

                    if (likers == null) {
                        likers = new ArrayList<UserSimpleProfile>();
                    }

                    UserSimpleProfile liker = new UserSimpleProfile();
                    liker.uid = session.uid;
                    liker.name = session.uname;
                    liker.avatarURL = session.avatarUrl;

                    likers.add(0, liker);

                    ++likeCount;
                    renderLikers(true, likeCount, likers);

                    // 通知发送点赞成功
                    Bundle bundle2 = new Bundle();
                    bundle2.putLong("sid", segment.sid);
                    MessagePump.getInstance().post(
                            Message2.MessageType.SEG_LIKE_SUCCESS, bundle2);

                    // Drops the cached liker list, so a reply cached before this
                    // like cannot replace the list just updated here.
                    getApiClient().removeCache(15006);
                    // The request is built only for its hashCode, which identifies the cached
                    // entity segment list to drop; it is never sent. Its arguments (offset 0,
                    // count 20) must match the ones used to load that list, or nothing is
                    // dropped.
                    getApiClient().removeCacheEntries(
                            ApiRequests.getNewestSegments(session.sessionId, session.uid, segment.entity.eid, 0L, 0, 20).hashCode(),
                            14008);
                    break;
                }

                // An unlike reply removes the first entry with the session user's uid, if there is
                // one, and lowers likeCount by one. Example: [me, A, B] with 3 becomes [A, B] with
                // 2.
                case 15008: {
                    // 取消点赞
                    ((RadioButton) bottomNav.findViewById(R.id.btn_like))
                            .setEnabled(true);

                    LinearLayout ll_likers = (LinearLayout) contentView2
                            .findViewById(R.id.ll_likers);
                    ll_likers.removeAllViews();

                    if (likers == null) {
                        likers = new ArrayList<UserSimpleProfile>();
                    }

                    UserSimpleProfile del_liker = new UserSimpleProfile();
                    del_liker.uid = session.uid;
                    del_liker.name = session.uname;
                    del_liker.avatarURL = session.avatarUrl;

                    boolean isFind = false;
                    int index = 0;
                    // The isFind condition stops the loop at the first match, so index names the
                    // first entry with this uid.
                    for (int i = 0; !isFind && i < likers.size(); i++) {
                        if (likers.get(i).uid == session.uid) {
                            isFind = true;
                            index = i;
                        }
                    }

                    if (isFind) {
                        likers.remove(index);
                    }

                    --likeCount;
                    renderLikers(false, likeCount, likers);

                    // 通知发送取消点赞成功
                    Bundle bundle1 = new Bundle();
                    bundle1.putLong("sid", segment.sid);
                    MessagePump.getInstance().post(
                            Message2.MessageType.SEG_UNLIKE_SUCCESS, bundle1);

                    // Drops the liker cache and the cached newest-segments list for the entity, as
                    // the like branch does.
                    getApiClient().removeCache(15006);
                    getApiClient().removeCacheEntries(
                            ApiRequests.getNewestSegments(session.sessionId, session.uid, segment.entity.eid, 0L, 0, 20).hashCode(),
                            14008);
                    break;
                }

                case 15009: {
                    // 评论列表
                    ArrayList<CommentProfile> items = resultData
                            .getParcelableArrayList(CommentsLoader.commentsKey);

                    // Loading and load-more are switched off first. A full page of 10 turns both
                    // back on, since more may follow, while a shorter page leaves load-more off.
                    // Example: 10 items enable loading more; 7 items end the list.
                    setLoading(false);
                    ((XListView) getListView()).setPullLoadEnable(false);

                    if (request.getInt("offset") <= 0) {
                        // An offset of 0 or less replaces the adapter's rows; a larger offset,
                        // from onRefreshBlocked, appends to them.
                        getAdapter().clearItems();
                    }

                    if (items != null) {
                        getAdapter().addAllItems(items);

                        if (items.size() == getPageSize()) {
                            ((XListView) getListView()).setPullLoadEnable(true);
                            setLoading(true);
                        }
                    }

                    getAdapter().notifyDataSetChanged();

                    // The comment heading shows only while the adapter has rows.
                    updateCommentsVisibility();

                    getProgressBar().setVisibility(View.GONE);
                    ((XListView) getListView()).stopLoadMore();

                    break;
                }

                case 15010: {
                    // 添加评论
                    long commentId = resultData.getLong("cid");

                    // Builds the new row locally from the CommentDraft on the send button: the
                    // server's cid, plus the content, receiver and author stored on the draft by
                    // setupCommentInput and onSend, stamped with the current time and inserted at
                    // the top. The draft used is whichever one is tagged on the send button when
                    // the reply arrives.
                    CommentDraft draft = (CommentDraft) keyboardBar.getSendButton()
                            .getTag();
                    CommentProfile profile = new CommentProfile();
                    profile.cid = commentId;
                    profile.content = draft.content;
                    profile.receiver = draft.receiver;
                    profile.creator = draft.creator;
                    profile.createTime = DateUtils.formatDateTime(System
                            .currentTimeMillis());
                    profile.type = 1;
                    getAdapter().getItems().add(0, profile);
                    getAdapter().notifyDataSetChanged();
                    updateCommentsVisibility();

                    // 通知发送添加评论成功
                    Bundle bundle2 = new Bundle();
                    bundle2.putLong("sid", segment.sid);
                    MessagePump.getInstance().post(
                            Message2.MessageType.SEG_ADD_COMMENT_SUCCESS, bundle2);

                    // Drops the cached comment list, so it cannot hide the comment
                    // just inserted.
                    getApiClient().removeCache(15009);
                    getApiClient().removeCacheEntries(
                            ApiRequests.getNewestSegments(session.sessionId, session.uid, segment.entity.eid, 0L, 0, 20).hashCode(),
                            14008);
                    break;
                }

                case 15011: {
                    // 删除评论
                    long delCommentId = request
                            .getLong("cid");

                    List<CommentProfile> comments = (List<CommentProfile>) getAdapter()
                            .getItems();
                    if (comments != null) {
                        Iterator<CommentProfile> iterator = comments.iterator();

                        while (iterator.hasNext()) {
                            CommentProfile comment = iterator.next();

                            if (comment.cid == delCommentId) {
                                iterator.remove();
                                getAdapter().notifyDataSetChanged();

                                break;
                            }
                        }
                    }

                    updateCommentsVisibility();

                    // 通知发送删除评论成功
                    Bundle bundle2 = new Bundle();
                    bundle2.putLong("sid", segment.sid);
                    MessagePump.getInstance().post(
                            Message2.MessageType.SEG_DEL_COMMENT_SUCCESS, bundle2);

                    getApiClient().removeCache(15009);
                    getApiClient().removeCacheEntries(
                            ApiRequests.getNewestSegments(session.sessionId, session.uid, segment.entity.eid, 0L, 0, 20).hashCode(),
                            14008);
                    break;
                }
                case 15016:
                    // 片段详情
                    segment = resultData
                            .getParcelable("segment_profile");
                    renderSegment();
                    break;
                default:
                    break;
            }

            setLoading(true);
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int code,
                                int serverCode) {
        // Identity and liker-list errors are silent and leave the previous state. Like and unlike
        // errors enable the button again and show the error. A comment-list error stops the
        // spinner and load-more without a message. All other types show the error.
        switch (request.getRequestType()) {
            case 14001:
            case 15006:
                break;

            case 15007:
            case 15008:
                ((RadioButton) bottomNav.findViewById(R.id.btn_like))
                        .setEnabled(true);
                showRequestError(request, resultData, code, serverCode);
                break;

            case 15009: {
                setLoading(false);

                getProgressBar().setVisibility(View.GONE);
                ((XListView) getListView()).stopLoadMore();
                break;
            }

            default:
                showRequestError(request, resultData, code, serverCode);
                break;
        }
    }

    /**
     * Runs after a successful delete reply. It posts SEG_DEL_SUCCESS with the segment and its sid,
     * shows a toast, drops the cached newest-segments list for the entity and the caches stored
     * under 16012 and 16013, and then leaves the screen.
     */
    final void onSegmentDeleted() {
        // 通知该片段删除
        Bundle bd = new Bundle();
        bd.putParcelable("segment_profile", segment);
        bd.putLong("sid", segment.sid);

        MessagePump.getInstance().post(
                Message2.MessageType.SEG_DEL_SUCCESS, bd);

        ToastUtils.show(getActivity(),
                R.string.delete_seg_success);

        Session session = SessionManager.getInstance()
                .getSession();
        getApiClient().removeCacheEntries(
                ApiRequests.getNewestSegments(session.sessionId, session.uid, segment.entity.eid, 0L, 0, 20).hashCode(),
                14008);
        getApiClient().removeCache(16012);
        getApiClient().removeCache(16013);

        // Leaving through onBackPressed closes this screen, and onDestroy then unsubscribes it
        // from MessagePump.
        getBaseActivity().onBackPressed();
    }

    private void updateVisibleIcon() {
        Session session = SessionManager.getInstance().getSession();

        // Only the creator sees the visibility icon. visibleType 1 and 2 each pick their own icon,
        // and 4 defers to the entity's entityVtype with the same meaning for 1 and 2. Any other
        // value, or 4 with another entityVtype, hides the icon but keeps its space (INVISIBLE).
        // Example: visibleType 4 with entityVtype 2 shows the 'us' icon.
        if (session.uid == segment.creator.uid) {
            holder.levelIcon.setVisibility(View.VISIBLE);
            // 1 仅他自己可见 2 对我们可见
            if (segment.visibleType == 1) {
                holder.levelIcon
                        .setImageResource(R.drawable.ic_seg_visible_self_gray);
            } else if (segment.visibleType == 2) {
                holder.levelIcon
                        .setImageResource(R.drawable.ic_seg_visible_us_gray);
            } else if (segment.visibleType == 4) {
                if (segment.entityVtype == 1) {
                    holder.levelIcon
                            .setImageResource(R.drawable.ic_seg_visible_self_gray);
                } else if (segment.entityVtype == 2) {
                    holder.levelIcon
                            .setImageResource(R.drawable.ic_seg_visible_us_gray);
                } else {
                    holder.levelIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.levelIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.levelIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the list header from segment on every call: the previous header is removed, a new
     * one is inflated, a new holder is filled, and the header is added again at the end. A segment
     * with no template, or with the template id default, gets the native layout with text, image
     * grid, audio, link and related entities. Any other template gets the rich layout, whose web
     * view loads the template's detail URL and then receives the content through resetState. The
     * quote, place, upload-status and owner-action parts serve both layouts.
     */
    private void renderSegment() {
        Session session = SessionManager.getInstance().getSession();
        // Removing the old header first keeps a re-render from stacking a second header above the
        // comments.
        if (contentView2 != null) {
            getListView().removeHeaderView(contentView2);
        }

        if (segment.template == null
                || TextUtils.equals(segment.template.id, "default")) {
            contentView2 = inflater2.inflate(R.layout.segment_detail_layout,
                    null);

            LinearLayout contentLayout = (LinearLayout) contentView2
                    .findViewById(R.id.ll_seg_content);

            // The holder's fields are filled by role. For example, thumbIcon holds the creator's
            // avatar, timeView the creator's name, and countView the upload-status label, whose
            // tap retries a failed upload.
            holder = new ImageGridHelper();
            holder.avatarView = (ImageView) contentView2
                    .findViewById(R.id.img_eavatar);
            holder.nameView = (TextView) contentView2
                    .findViewById(R.id.tv_ename);
            holder.thumbIcon = (ImageView) contentView2
                    .findViewById(R.id.img_uavatar);
            holder.timeView = (TextView) contentView2
                    .findViewById(R.id.tv_uname);
            holder.levelIcon = (ImageView) contentView2
                    .findViewById(R.id.iv_visible);
            holder.dateView = (TextView) contentView2.findViewById(R.id.tv_time);
            holder.captionView = (TextView) contentView2
                    .findViewById(R.id.tv_content);
            holder.imageTable = (TableLayout) contentView2
                    .findViewById(R.id.tl_images);
            holder.playView = (MediaPlayView) contentView2
                    .findViewById(R.id.mv_audio);
            holder.linkView = (MediaLinkView) contentView2
                    .findViewById(R.id.rl_link);
            holder.countView = (TextView) contentView2
                    .findViewById(R.id.tv_upload_status);
            holder.bottomSubtitle = (TextView) contentView2
                    .findViewById(R.id.tv_place);

            // These views all use this fragment as their click listener, so their ids must match
            // the cases in onClick.
            holder.thumbIcon.setOnClickListener(this);
            holder.avatarView.setOnClickListener(this);
            holder.linkView.setOnClickListener(this);
            holder.countView.setOnClickListener(this);
            holder.bottomSubtitle.setOnClickListener(this);

            contentView2.findViewById(R.id.tv_delete).setOnClickListener(this);
            contentView2.findViewById(R.id.tv_edit).setOnClickListener(this);
            contentView2.findViewById(R.id.tv_move).setOnClickListener(this);

            if (TextUtils.isEmpty(segment.content.text)) {
                holder.captionView.setVisibility(View.GONE);
            } else {
                holder.captionView.setVisibility(View.VISIBLE);
                holder.captionView.setText(segment.content.text);
            }

            ImageGridHelper.fillPaddedImageTable(getActivity(),
                    holder.imageTable, segment.content.imageURLs);

            if (segment.content.audio != null) {
                holder.playView.setVisibility(View.VISIBLE);
                holder.playView.bindAudio(segment.content.audio);
                holder.playView.setStyle(1);
            } else {
                holder.playView.setBackgroundResource(0);
                holder.playView.setVisibility(View.GONE);
            }

            if (segment.content.webLinkDigest != null) {
                holder.linkView.setVisibility(View.VISIBLE);
                holder.linkView.setMediaLink(segment.content.webLinkDigest);
                holder.linkView.setStyle(1);
            } else {
                holder.linkView.setBackgroundResource(0);
                holder.linkView.setVisibility(View.GONE);
            }

            // 相关主题
            if (segment.relatedEntity != null && segment.relatedEntity.eid > 0) {
                MediaLinkView view = new MediaLinkView(getActivity());
                view.setBackgroundResource(R.drawable.bg_light_gray_corner);
                LayoutParams params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.margin_l6));
                view.setLayoutParams(params);
                contentLayout.addView(view);

                view.setMediaLink(segment.relatedEntity);
                view.setStyle(1);

                view.setOnClickListener(new OpenProfileClickListener(this));
            }

            // 引用的主题
            if (segment.referenceEntities != null && segment.referenceEntities.size() > 0) {
                // Each referenced entity gets its own link view with a bottom margin, appended in
                // list order. Its click listener is given that entity, so each view acts on its
                // own entity.
                for (int i = 0; i < segment.referenceEntities.size(); ++i) {
                    MediaLinkView view = new MediaLinkView(getActivity());
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.margin_l6));
                    view.setLayoutParams(params);
                    contentLayout.addView(view);

                    final EntitySimpleProfile referenceEntity = segment.referenceEntities.get(i);
                    view.setMediaLink(referenceEntity);
                    view.setStyle(1);
                    view.setOnClickListener(new OpenEntityClickListener(this, referenceEntity));
                }
            }
        } else {
            // The rich layout has no caption, image grid, audio or link views. On this path those
            // holder fields stay unset and the link view gets no click listener.
            contentView2 = inflater2.inflate(
                    R.layout.segment_detail_rich_layout, null);

            holder = new ImageGridHelper();
            holder.avatarView = (ImageView) contentView2
                    .findViewById(R.id.img_eavatar);
            holder.nameView = (TextView) contentView2
                    .findViewById(R.id.tv_ename);
            holder.thumbIcon = (ImageView) contentView2
                    .findViewById(R.id.img_uavatar);
            holder.timeView = (TextView) contentView2
                    .findViewById(R.id.tv_uname);
            holder.levelIcon = (ImageView) contentView2
                    .findViewById(R.id.iv_visible);
            holder.dateView = (TextView) contentView2.findViewById(R.id.tv_time);
            holder.countView = (TextView) contentView2
                    .findViewById(R.id.tv_upload_status);
            holder.bottomSubtitle = (TextView) contentView2
                    .findViewById(R.id.tv_place);

            holder.thumbIcon.setOnClickListener(this);
            holder.avatarView.setOnClickListener(this);
            holder.countView.setOnClickListener(this);
            holder.bottomSubtitle.setOnClickListener(this);

            contentView2.findViewById(R.id.tv_delete).setOnClickListener(this);
            contentView2.findViewById(R.id.tv_edit).setOnClickListener(this);
            contentView2.findViewById(R.id.tv_move).setOnClickListener(this);

            holder.webView = (BridgeWebView) contentView2
                    .findViewById(R.id.webview);
            holder.webView.setupClients();
            // The page for the template id is loaded first, and resetState then pushes the content
            // through the bridge, in that order.
            holder.webView.loadUrl(WebTemplateUrls
                    .buildDetailUrl(segment.template.id));

            resetState();
        }

        // These quote views exist in both layouts, so they are looked up after either branch.
        holder.footerContainer = (LinearLayout) contentView2.findViewById(R.id.ll_quote);
        holder.bottomTitle = (TextView) contentView2.findViewById(R.id.tl_quote_name);
        holder.footerText = (TextView) contentView2.findViewById(R.id.tv_quote_content);
        holder.thirdImageTable = (TableLayout) contentView2
                .findViewById(R.id.tl_quote_images);
        holder.topHorizontalList = (AutoHorizontalListView) contentView2
                .findViewById(R.id.hlv_quote_images);
        holder.bottomHorizontalList = (AutoHorizontalListView) contentView2
                .findViewById(R.id.hlv_quote);
        holder.genderIcon = (ImageView) contentView2
                .findViewById(R.id.iv_realscene);
        holder.verifiedIcon = (ImageView) contentView2
                .findViewById(R.id.iv_seg_type);

        holder.footerContainer.setOnClickListener(this);

        // 显示可见性标识
        updateVisibleIcon();

        // Only screens opened with seg_from_out show the entity header, with the entity's avatar
        // and name; the header is hidden otherwise.
        if (fromOutside) {
            contentView2.findViewById(R.id.ll_out_header).setVisibility(
                    View.VISIBLE);

            ImageLoader.getInstance().displayImage(
                    ImageType.NORMAL
                            .withImageType(segment.entity.avatarURL),
                    holder.avatarView, ImageOptions
                            .getCenterCropOptions());
            holder.nameView.setText(segment.entity.name);
        } else {
            contentView2.findViewById(R.id.ll_out_header).setVisibility(
                    View.GONE);
        }

        ImageLoader.getInstance().displayImage(
                ImageType.THUMBNAILS
                        .withImageType(segment.creator.avatarURL),
                holder.thumbIcon, ImageOptions.getFadeOptions());
        holder.timeView.setText(segment.creator.name);
        // The creation time is shown relative to now.
        holder.dateView.setText(DateUtils.toRelativeTime((segment.createTime)));

        // 设置引用关系
        if (segment.referenceState == 2) {
            // 显示引用内容
            final SegmentProfile quote = segment.referenceSegment;

            // Reference state 2 with a quoted segment shows the quote box in black text, with its
            // text, images, media and entity name. State 2 without a quote, and any state other
            // than 2 and 3, clears and hides the box. State 3 shows the box with the deleted-quote
            // notice and makes it not clickable.
            if (quote != null) {
                holder.footerContainer.setVisibility(View.VISIBLE);

                TextView view = (TextView) holder.footerContainer
                        .findViewById(R.id.tv_quote_content);
                view.setTextColor(getActivity().getResources().getColor(
                        R.color.black));
                holder.footerContainer.setOnClickListener(this);
                holder.footerContainer.setTag(holder);

                holder.footerText.setText(quote.content.text);

                // One quoted image goes in the table, two or more go in the horizontal list, and
                // none hides both.
                if (quote.content.imageURLs != null
                        && quote.content.imageURLs.size() == 1) {
                    holder.thirdImageTable.setVisibility(View.VISIBLE);
                    holder.topHorizontalList.setVisibility(View.GONE);
                    // 单张图片
                    ImageGridHelper.fillImageTable(getActivity(),
                            holder.thirdImageTable, quote.content.imageURLs,
                            9);
                } else if (quote.content.imageURLs != null
                        && quote.content.imageURLs.size() > 1) {
                    holder.thirdImageTable.setVisibility(View.GONE);
                    holder.topHorizontalList.setVisibility(View.VISIBLE);

                    // The row height assumes three images across: the content width less two 5 dp
                    // gaps, divided by three, capped at 100 dp, then converted to pixels. Example:
                    // a 320 dp width gives (320 - 10) / 3 = 103.3, capped to 100 dp; a 280 dp
                    // width gives 90 dp.
                    float containerWidth = getContentWidth();
                    float itemWidth = (containerWidth - 5 - 5) / 3;
                    float maxWidth = 100;
                    itemWidth = itemWidth > maxWidth ? maxWidth : itemWidth;

                    LayoutParams params = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            DeviceUtils.dpToPx(getActivity(), itemWidth));
                    params.setMargins(
                            0,
                            getActivity().getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.margin_l8), 0, 0);
                    holder.topHorizontalList.setLayoutParams(params);

                    // The image adapter gets the full content width, while the list height uses
                    // the capped item width; the click listener is given the quoted segment.
                    HorizontalImageAdapter adapter = new HorizontalImageAdapter(
                            getActivity(), containerWidth);
                    adapter.replaceItems(quote.content.imageURLs);
                    holder.topHorizontalList.setHorizontalAdapter(adapter);

                    holder.topHorizontalList
                            .setOnItemClickListener(new SegmentImageClickListener(this, quote));
                } else {
                    holder.thirdImageTable.setVisibility(View.GONE);
                    holder.topHorizontalList.setVisibility(View.GONE);
                }

                // media
                if ((quote.relatedEntity != null && quote.relatedEntity.eid > 0)
                        || quote.content.audio != null
                        || quote.content.webLinkDigest != null
                        || (quote.referenceEntities != null && quote.referenceEntities.size() > 0)) {
                    // The media list appears when the quote has any of these: a related entity
                    // with a positive eid, audio, a link, or referenced entities. SegmentAdapter
                    // builds its items from the whole quoted segment.
                    float containerWidth = getContentWidth();

                    holder.bottomHorizontalList.setVisibility(View.VISIBLE);
                    final SegmentAdapter adapter = new SegmentAdapter(getActivity(),
                            containerWidth);
                    adapter.setItemBackgroundRes(R.drawable.bg_gray_ref_meida);
                    adapter.setSegmentProfile(quote);
                    holder.bottomHorizontalList.setHorizontalAdapter(adapter);
                    holder.bottomHorizontalList
                            .setOnItemClickListener(new MediaLinkItemClickListener(this, adapter)
                            );
                } else {
                    holder.bottomHorizontalList.setVisibility(View.GONE);
                }

                // Taps on the quote box and on its entity name reach the ll_quote and
                // tl_quote_name cases of onClick.
                holder.bottomTitle.setText(quote.entity.name);
                holder.bottomTitle.setOnClickListener(this);
                holder.bottomTitle.setTag(holder);
            } else {
                holder.footerContainer.setVisibility(View.GONE);
                holder.footerContainer.setOnClickListener(null);
                holder.footerContainer.setTag(null);
                holder.footerText.setText(null);
                holder.thirdImageTable.setVisibility(View.GONE);
                holder.topHorizontalList.setVisibility(View.GONE);
                holder.bottomHorizontalList.setVisibility(View.GONE);
                holder.bottomTitle.setText(null);
                holder.bottomTitle.setOnClickListener(null);
            }
        } else if (segment.referenceState == 3) {
            // 引用的被删除
            holder.footerContainer.setVisibility(View.VISIBLE);
            holder.footerContainer.setOnClickListener(null);
            holder.footerContainer.setTag(null);

            holder.footerText.setTextColor(getActivity().getResources()
                    .getColor(R.color.dark_gray));
            holder.footerText.setText(getActivity().getString(
                    R.string.ref_seg_deleted));
            holder.thirdImageTable.setVisibility(View.GONE);
            holder.topHorizontalList.setVisibility(View.GONE);
            holder.bottomHorizontalList.setVisibility(View.GONE);
            holder.bottomTitle.setText(null);
            holder.bottomTitle.setOnClickListener(null);
        } else {
            holder.footerContainer.setVisibility(View.GONE);
            holder.footerContainer.setOnClickListener(null);
            holder.footerContainer.setTag(null);
            holder.footerText.setText(null);
            holder.thirdImageTable.setVisibility(View.GONE);
            holder.topHorizontalList.setVisibility(View.GONE);
            holder.bottomHorizontalList.setVisibility(View.GONE);
            holder.bottomTitle.setText(null);
            holder.bottomTitle.setOnClickListener(null);
        }

        // A place entity wins over a raw location, and the tag differs by case (the entity itself,
        // or the holder). With neither, the place text is hidden.
        if (segment.placeEntity != null) {
            holder.bottomSubtitle.setVisibility(View.VISIBLE);
            holder.bottomSubtitle.setText(segment.placeEntity.name);
            holder.bottomSubtitle.setTag(segment.placeEntity);
        } else {
            holder.bottomSubtitle.setVisibility(View.GONE);

            if (segment.location != null) {
                holder.bottomSubtitle.setVisibility(View.VISIBLE);
                holder.bottomSubtitle.setText(segment.location.address);
                holder.bottomSubtitle.setTag(holder);
            } else {
                holder.bottomSubtitle.setVisibility(View.GONE);
            }
        }

        // Sets the upload label. States 0, 4 and 5 show waiting and 1 shows sending, both in gray;
        // 3 shows retry in the default text colour. Any other state, including 2, hides the label.
        // handleMessage2 reuses the same texts and colours when upload notices arrive.
        switch (segment.requestState) {
            case 0:
            case 4:
            case 5: {
                holder.countView.setTextColor(getResources().getColor(
                        R.color.gray_text_color));
                holder.countView.setText(R.string.label_seg_waiting);
                break;
            }

            case 1:
                holder.countView.setTextColor(getResources().getColor(
                        R.color.gray_text_color));
                holder.countView.setText(R.string.label_seg_sending);
                break;

            case 3:
                holder.countView
                        .setTextColor(getResources().getColor(
                                R.color.text_color_default_selector));
                holder.countView.setText(R.string.label_seg_retry);
                break;

            default:
                holder.countView.setVisibility(View.GONE);
                break;
        }

        // 删除按钮显示与否
        if (segment.requestState != 1
                && (identity == 1 || segment.creator.uid == session.uid)) {
            // Delete requires that the segment is not sending, and either identity 1 or
            // authorship. Example: an admin with identity 1 viewing another user's finished
            // segment sees delete, but not edit or move, which both need authorship and
            // requestState 2.
            contentView2.findViewById(R.id.tv_delete).setVisibility(
                    View.VISIBLE);
            contentView2.findViewById(R.id.rl_bottom).setVisibility(
                    View.VISIBLE);
        } else {
            contentView2.findViewById(R.id.tv_delete).setVisibility(View.GONE);
        }

        // 仅我本人才可以编辑
        if (segment.creator.uid == session.uid
                && segment.requestState == 2) {
            contentView2.findViewById(R.id.tv_edit).setVisibility(View.VISIBLE);
        } else {
            contentView2.findViewById(R.id.tv_edit).setVisibility(View.GONE);
        }

        // 仅我本人才可以转移
        if (segment.creator.uid == session.uid
                && segment.requestState == 2) {
            contentView2.findViewById(R.id.tv_move).setVisibility(View.VISIBLE);
        } else {
            contentView2.findViewById(R.id.tv_move).setVisibility(View.GONE);
        }

        // The header is added last, after every view in it is set, which places the segment above
        // the comment rows.
        getListView().addHeaderView(contentView2);
    }

    /**
     * Returns the usable width in dp: the screen width converted to dp, less margin_l4 and
     * padding_l4 on both sides, also converted to dp. Example: a 360 dp screen with 12 dp margins
     * and 8 dp padding gives 360 - 24 - 16 = 320.
     */
    private float getContentWidth() {
        int padding = DeviceUtils.pxToDp(
                getActivity(),
                getResources().getDimensionPixelSize(
                        R.dimen.padding_l4));

        float containerWidth = 0;
        int margin = DeviceUtils.pxToDp(getActivity(), getResources()
                .getDimensionPixelSize(R.dimen.margin_l4));
        containerWidth = DeviceUtils.pxToDp(getActivity(), DeviceUtils.getScreenWidth(getActivity()));
        containerWidth = containerWidth - margin - margin - padding - padding;

        return containerWidth;
    }

    /**
     * Builds the liker strip but never clears ll_likers itself. Every caller removes the old
     * avatars first (on a first-page fetch, or before a local like or unlike), so calling this
     * twice without clearing would show each liker twice. An answer that comes once the screen has
     * closed (after a move, onViewCreated asks again just before the screen goes) draws nothing.
     */
    private void renderLikers(boolean isLiked, int likeCount, ArrayList<UserSimpleProfile> likers) {
        if (getBaseActivity() == null) {
            return;
        }
        RelativeLayout ll_they_like = (RelativeLayout) contentView2.findViewById(R.id.ll_they_like);
        LinearLayout ll_likers = (LinearLayout) contentView2.findViewById(R.id.ll_likers);

        RadioButton like_btn = (RadioButton) bottomNav.findViewById(R.id.btn_like);

        // maxLikers is the number of thumbnails that fit across the screen. When the list is
        // longer, one slot goes to the count tile. Example: maxLikers 6 with 8 likers draws 5
        // avatars plus a tile with likeCount; 6 likers draw all 6 and no tile.
        int maxLikers = getMaxLikerCount();
        boolean showLoadMoreBtn = false;

        // The like button's checked state follows isLiked even when the strip is hidden.
        like_btn.setChecked(isLiked);

        if (likers == null || likers.isEmpty()) {
            ll_they_like.setVisibility(View.GONE);
        } else {
            ll_they_like.setVisibility(View.VISIBLE);

            // 头像
            int thumbLength = DeviceUtils.dpToPx(getActivity(), 44.0F);
            // Avatars are 44 dp squares with 4 dp padding on every side, cropped to fill.
            int padding = DeviceUtils.dpToPx(getActivity(), 4.0F);

            LayoutParams params = new LayoutParams(thumbLength,
                    thumbLength);

            int showCnt = 0;
            if (likers.size() > maxLikers) {
                // 显示更多
                showLoadMoreBtn = true;
                showCnt = maxLikers - 1;
            } else {
                showLoadMoreBtn = false;
                showCnt = likers.size();
            }

            for (int i = 0; i < showCnt; ++i) {
                UserSimpleProfile liker = likers.get(i);
                RoundedImageView view = new RoundedImageView(getActivity());
                view.setCornerRadiusDimen(R.dimen.image_round_corner);
                view.setLayoutParams(params);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setPadding(padding, padding, padding, padding);

                ImageLoader.getInstance().displayImage(
                        ImageType.THUMBNAILS.withImageType(liker.avatarURL), view,
                        ImageOptions.getFadeOptions());
                // The tag and the id let onClick's ll_location case open this liker's profile.
                view.setTag(liker);
                view.setId(R.id.ll_location);
                view.setOnClickListener(this);

                ll_likers.addView(view);
            }

            if (showLoadMoreBtn) {
                TextView tv = new TextView(getActivity());
                // The tile is 36 dp square with 4 dp margins on both sides, so it takes the same
                // 44 dp of width as one avatar.
                LayoutParams params2 = new LayoutParams(thumbLength - padding
                        * 2,
                        thumbLength - padding * 2);
                params2.setMargins(padding, 0, padding, 0);
                tv.setLayoutParams(params2);
                tv.setPadding(padding, padding, padding, padding);
                tv.setBackgroundResource(R.drawable.bg_light_gray_corner);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTextColor(getResources().getColor(R.color.white_color));
                // The tile shows the total likeCount, not the number of likers left out.
                tv.setText(String.valueOf(likeCount));

                tv.setId(R.id.ll_they_like);
                tv.setOnClickListener(this);

                ll_likers.addView(tv);
            }
        }
    }

    /**
     * Takes the screen width less 30 dp on each side and divides it by icon_size_small in pixels,
     * using integer division. Example: a 1080 px screen at density 3 gives 1080 - 180 = 900 px,
     * and with a 132 px icon that is 6.
     */
    private int getMaxLikerCount() {
        int thumbLength = getResources().getDimensionPixelSize(
                R.dimen.icon_size_small);
        int maxLength = DeviceUtils.getScreenWidth(getActivity()) - DeviceUtils.dpToPx(getActivity(), 30.0F) * 2;

        return maxLength / thumbLength;
    }

    /**
     * Shows the comment heading only while the adapter holds at least one comment.
     */
    private void updateCommentsVisibility() {
        RelativeLayout ll_they_comment = (RelativeLayout) contentView2
                .findViewById(R.id.ll_they_comment);

        if (getAdapter().getCount() > 0) {
            ll_they_comment.setVisibility(View.VISIBLE);
        } else {
            ll_they_comment.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the comment bar for a new comment (null) or for a reply, hiding the bottom bar
     * meanwhile, and tags the send button with a new CommentDraft. For a reply, the draft records
     * the comment's author as receiver and its cid as replyCommentId. For a plain comment,
     * receiver stays null and replyCommentId stays 0. The creator is always built from the current
     * session.
     */
    private void setupCommentInput(CommentProfile replyComment) {
        if (replyComment != null) {
            keyboardBar.setHint("回复 " + replyComment.creator.name);
        } else {
            keyboardBar.setHint("评论 ");
        }

        bottomNav.setVisibility(View.GONE);

        keyboardBar.showKeyboard();

        CommentDraft draft = new CommentDraft();

        if (replyComment != null) {
            draft.receiver = replyComment.creator;
            draft.replyCommentId = replyComment.cid;
        }

        UserSimpleProfile creator = new UserSimpleProfile();
        Session session = SessionManager.getInstance().getSession();
        creator.uid = session.uid;
        creator.name = session.uname;
        creator.avatarURL = session.avatarUrl;

        draft.creator = creator;

        // onSend reads replyCommentId from this tag and the add-comment reply builds its new row
        // from it, so it has to be set before either of them runs.
        keyboardBar.getSendButton().setTag(draft);
    }

    @Override
    public void onPageNeeded(int page, int pageSize) {
    }

    /**
     * Input that is empty after trimming only clears the field and leaves the bar open. Otherwise
     * the trimmed text is sent as a comment, or as a reply when the draft has a replyCommentId,
     * stored on the draft for the reply handler, and the bar is closed with the bottom bar shown
     * again.
     */
    @Override
    public void onSend() {
        String content = keyboardBar.getEditText().getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            keyboardBar.getEditText().getText().clear();
        } else {
            Session session = SessionManager.getInstance().getSession();

            // replyCommentId comes from the draft tagged by setupCommentInput and is 0 for a plain
            // comment.
            long replyCommentId = ((CommentDraft) keyboardBar.getSendButton()
                    .getTag()).replyCommentId;
            getApiClient().execute(
                    ApiRequests.addSegComment(session.sessionId, session.uid,
                            segment.entity.eid, segment.sid, replyCommentId, content), this);
            ((CommentDraft) keyboardBar.getSendButton().getTag()).content = content;

            // The field is cleared before restoreBottomNav, so the next comment starts empty.
            keyboardBar.getEditText().getText().clear();

            restoreBottomNav();
        }
    }

    @Override
    public void onCancel() {
        // Closing the bar without sending leaves the draft tag as it is; the next
        // setupCommentInput replaces it.
        restoreBottomNav();
    }

    private void restoreBottomNav() {
        keyboardBar.reset();

        bottomNav.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Sends only on a key-down Enter event whose action is IME_ACTION_SEND. A null event, or
        // any other action or key, returns false and sends nothing.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    onSend();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void handleMessage2(Message2 message2, Bundle bundle) {
        // Read for every notice; the four upload types compare it with segment.requestID, so
        // progress from other uploads is ignored.
        int requestHash = bundle.getInt("request_hash_code");

        switch (message2.type) {

            case SEG_UPDATE_VISIBLE_SUCCESS:
                // Without visible_type the value defaults to 4, which makes updateVisibleIcon fall
                // back on entityVtype.
                int visibleType = bundle.getInt("visible_type", 4);
                segment.visibleType = visibleType;

                updateVisibleIcon();
                break;
            case SEG_UPDATE_SEGMENT_SUCCESS:
                SegmentProfile profile = bundle.getParcelable("segment_profile");

                // Only a non-null profile replaces the segment and rebuilds the header.
                if (profile != null) {
                    segment = profile;

                    renderSegment();
                }
                break;
            case SEG_UPDATE_SEG_PLACE_SUCCESS:
                // Updates only the place field and its text, found through contentView. A null
                // place hides the text instead of showing the raw location, as renderSegment
                // would.
                segment.placeEntity = (EntitySimpleProfile) bundle
                        .getParcelable("entity_simple_profile");

                TextView tv = (TextView) contentView
                        .findViewById(R.id.tv_place);

                if (segment.placeEntity != null) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(segment.placeEntity.name);
                } else {
                    tv.setVisibility(View.GONE);
                }

                break;
            case ENTITY_ADD_SEG_WAITING: {
                if (segment != null && segment.requestID == requestHash) {
                    // These upload notices show the same labels and colours that renderSegment
                    // uses for requestState 0, 1 and 3, and they make the label visible again.
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setTextColor(getResources().getColor(
                            R.color.gray_text_color));
                    holder.countView.setText(R.string.label_seg_waiting);
                }
            }
            break;
            case ENTITY_ADD_SEG_SENDING: {
                if (segment != null && segment.requestID == requestHash) {
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setTextColor(getResources().getColor(
                            R.color.gray_text_color));
                    holder.countView.setText(R.string.label_seg_sending);
                }
                break;
            }
            case ENTITY_ADD_SEG_FAILED:
                if (segment != null && segment.requestID == requestHash) {
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView
                            .setTextColor(getResources().getColor(
                                    R.color.text_color_default_selector));
                    holder.countView.setText(R.string.label_seg_retry);
                }
                break;

            case ENTITY_ADD_SEG_SUCCESS:
                // On success the segment is replaced by the summary's segment, if the bundle has
                // one, without a re-render. The status label is hidden, edit and move appear, and
                // the bottom bar is shown again.
                if (segment != null && segment.requestID == requestHash) {
                    SegmentSummary summary = bundle
                            .getParcelable("segment_summary");

                    if (summary != null) {
                        segment = summary.segment;
                    }

                    holder.countView.setVisibility(View.GONE);
                    contentView2.findViewById(R.id.tv_edit).setVisibility(
                            View.VISIBLE);
                    contentView2.findViewById(R.id.tv_move).setVisibility(
                            View.VISIBLE);
                    bottomNav.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefreshBlocked() {
        Session session = SessionManager.getInstance().getSession();
        // Loads the next comment page, using the current item count as offset and 10 as the count.
        // Example: with 20 comments shown the offset is 20, and the reply appends because the
        // offset is above 0.
        getApiClient().execute(
                ApiRequests.getSegComments(session.sessionId, session.uid, entityId,
                        segment.sid, getItemCount(), getPageSize()), this);
    }

    @Override
    public void onPause() {
        // Stops any audio playing through AudioRecordPlayManager before the fragment pauses.
        if (AudioRecordPlayManager.getInstance().isPlaying()) {
            AudioRecordPlayManager.getInstance().stopPlaying();
        }

        super.onPause();
    }

    /**
     * Holds the comment being written. setupCommentInput creates it with the creator and, for a
     * reply, the receiver and replyCommentId; onSend adds the content. The add-comment reply
     * copies content, receiver and creator into the new CommentProfile and takes the cid from the
     * server.
     */
    public class CommentDraft {
        public UserSimpleProfile receiver;// 回复对象
        public UserSimpleProfile creator;
        public long replyCommentId;// 回复留言ID
        public String content;// 回复内容

        public CommentDraft() {
        }
    }
}
