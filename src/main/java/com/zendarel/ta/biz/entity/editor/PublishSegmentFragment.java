/*
 * Drives a screen for writing a new segment for an entity or editing an existing one, using either
 * a plain editor (an EditText with photo grid, audio, link, reference and quote views) or a
 * web-based rich editor, chosen by templateId "default" or "rich". onCreateView reads the
 * arguments, then either fills the shared content from the segment being edited (editMode 1) or
 * restores a draft from ProfileCache keyed by eid, and switchTemplate builds the matching editor
 * from that content. The lists texts, attachments, imagePaths and the map referenceEntities carry
 * content across template switches, and publish or updateSegment turn them into upload arrays.
 * Child screens hand back choices through onActivityResult by request code, most of which then
 * post a numbered message to messageHandler. Network replies arrive in onRequestFinished and
 * onRequestError, keyed by request type.
 */
package com.zendarel.ta.biz.entity.editor;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.account2.FriendSelectFragment;
import com.zendarel.ta.biz.adapter.EntitySimpleProfileAdapter;
import com.zendarel.ta.biz.adapter.HorizontalImageAdapter;
import com.zendarel.ta.biz.adapter.SegmentAdapter;
import com.zendarel.ta.biz.activity.BaseActivity;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.entity.PlacePickFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.UriPrefixes;
import com.zendarel.ta.biz.pojo.imagegrid.ImageGridHelper;
import com.zendarel.ta.biz.pojo.param.UploadParam;
import com.zendarel.ta.biz.pojo.profile.ProfileItem;
import com.zendarel.ta.biz.widget.MediaLinkView;
import com.zendarel.ta.biz.widget.MediaPlayView;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.biz.widget.MyScrollView;
import com.zendarel.ta.biz.widget.PublishRecordView;
import com.zendarel.ta.biz.widget.browser.EditWebView;
import com.zendarel.ta.biz.widget.horizontalListView.AutoHorizontalListView;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.helper.ProfileCache;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.helper.WebTemplateUrls;
import com.zendarel.ta.common.helper.AudioRecordPlayManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.lib.util.LongArrayUtils;
import com.zendarel.ta.lib.util.PhotoPicker;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.base.LabelProfile;
import com.zendarel.ta.net.model.item.entity.EntityLabelProfile;
import com.zendarel.ta.net.model.item.entity.EntityRelatedEntityProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.AudioProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentTemplate;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编写片段界面
 */
public class PublishSegmentFragment extends BaseFragment implements View.OnClickListener, BaseActivity.BackPressListener,
        MediaPlayView.MediaPlayListener, PublishRecordView.RecordListener,XListView.ListRefreshListener, MessageHandler,
        RequestManager.RequestListener {
    /**
     * Name of the quoted segment's entity; bound when the default editor is inflated in
     * switchTemplate and filled by showQuote.
     */
    public TextView quoteNameView;

    /**
     * Target entity id. It keys every draft read and write in ProfileCache and is sent with
     * publish and update requests; it stays 0 until an entity argument is read or the first page
     * of publishable entities supplies one.
     */
    long eid;

    /**
     * Target entity shown in the header; null until it comes from the arguments or from the first
     * item of the publishable-entity list.
     */
    EntitySimpleProfile entity;
    /**
     * Only its relatedEntity member is used, as an argument to publishSegment.
     */
    EntityRelatedEntityProfile relatedEntityProfile;

    /**
     * Place chosen in the place picker (request 9) or restored from the draft; refreshLocation
     * shows its name.
     */
    EntitySimpleProfile placeProfile;

    /**
     * Segment being edited. When the argument holds one, editMode becomes 1, and updateSegment
     * reads its sid and its original imageURLs.
     */
    private SegmentProfile editSegment;

    /**
     * Quoted segment, taken from the arguments, the draft, the edited segment's referenceSegment
     * or request 3; switching to the rich template clears it.
     */
    SegmentProfile quoteSegment;

    /**
     * Recorded or restored audio. An audioURL with the file prefix marks a local file to upload;
     * in edit mode an http URL is sent back as the existing audio.
     */
    AudioProfile audio;

    /**
     * Link shown in linkView; from the arguments, the draft, the edited segment or request 8, and
     * cleared by the rich template.
     */
    WebLinkDigest webLink;

    /**
     * Users chosen on the visibility screen (request 2); publish sends their uids as groupUids.
     */
    ArrayList<UserSimpleProfile> visibleUsers;

    /**
     * Group ids chosen on the visibility screen; stored and sent as a long array.
     */
    List<Long> visibleGroupIds;

    /**
     * Read from "seg_type"; value 3 hides the visibility and @ controls, uses a fixed title and
     * skips loading the entity list.
     */
    private int segType;

    /**
     * File name made from the current time in milliseconds before the camera opens; handed back to
     * PhotoPicker.getPickedPath when request 10000 returns.
     */
    private String cameraFileName;

    ArrayList<String> tempPaths;

    /**
     * Overlay shown behind the entity list; tapping it hides the list, and while it is visible
     * onKeyboardHidden leaves the template icon alone.
     */
    View choosingView;

    /**
     * Holds the target entity's avatar; set invisible while the entity list is open.
     */
    RelativeLayout entityAvatarLayout;

    /**
     * Tapping the avatar loads or opens the list of entities the user can publish to.
     */
    ImageView entityAvatarView;

    /**
     * Bound lazily by getEntityListView; the layout's list_view must be an XListView because it is
     * cast to one.
     */
    ListView entityListView;

    /**
     * Created on first use by getEntityAdapter and kept for the fragment's life.
     */
    private EntitySimpleProfileAdapter entityAdapter;

    /**
     * Template chooser panel that showTemplatePanel and hideTemplatePanel slide in and out.
     */
    private RelativeLayout templateLayout;

    /**
     * Recording widget; this fragment is its listener and cancels any recording in onDestroy.
     */
    PublishRecordView recordView;

    /**
     * Last location received with LOCATION_UPDATE_SUCCESS; passed to the place picker and may
     * still be null when it opens.
     */
    private Location location;

    /**
     * Web editor used by the rich template. Its page is driven through handler names such as
     * "render", "save", "insertImage" and "setPlaceHoder".
     */
    EditWebView richEditor;

    /**
     * Plain editor container, inflated anew each time the default template is applied and removed
     * when switching to rich.
     */
    private MyScrollView editScrollView;

    private TextView visibleText;

    /**
     * Its icon shows the current template, or a keyboard icon while the soft keyboard is up.
     */
    private ImageButton templateButton;

    /**
     * Content column of the plain editor; reference views are inserted at childCount - 2, just
     * above its last two children.
     */
    LinearLayout contentLayout;

    /**
     * Grid that gets one item view per attachment from addAttachmentView.
     */
    GridLayout photoGrid;

    /**
     * Quote card; showQuote shows or hides it and tapping it offers deletion.
     */
    LinearLayout quoteLayout;

    private TextView quoteContentView;

    private TableLayout quoteImageTable;

    /**
     * Horizontal image strip used when the quote has more than one image.
     */
    private AutoHorizontalListView quoteImageList;

    /**
     * Horizontal list of the quote's extras (related entity, audio, link or references), fed by a
     * SegmentAdapter.
     */
    private AutoHorizontalListView quoteList;

    /**
     * Hidden in edit mode; its bottom and top are the start and end points of the entity list's
     * slide animations.
     */
    private LinearLayout bottomSettingLayout;

    /**
     * Audio player in the plain editor; null while the rich template is active.
     */
    MediaPlayView audioView;

    /**
     * Text input of the plain editor; null in the rich template, so each method that reads it
     * either checks for null or runs only in the default template.
     */
    EditText contentEdit;

    /**
     * Link card of the plain editor; only the default template shows the link button, so request 8
     * results arrive while it exists.
     */
    MediaLinkView linkView;

    /**
     * One reusable card per reference entity type 6, 7 and 8, created the first time an entity of
     * that type is added.
     */
    private MediaLinkView mediaLinkView6;

    private MediaLinkView mediaLinkView7;

    private MediaLinkView mediaLinkView8;

    private TextView placeView;

    private TextView atView;

    /**
     * Set once the views are bound and the arguments read; until then onKeyboardHidden does not
     * touch the template icon.
     */
    private boolean viewReady;

    /**
     * Task posted ten seconds after the view is built when not editing; onDestroy removes it so it
     * cannot run later.
     */
    private Runnable templateTimeout;

    /**
     * 0 writes a new segment, 1 edits one. It selects publish or updateSegment, turns off draft
     * saving and template-id caching, and changes the exit dialog's texts.
     */
    int editMode = 0;

    /**
     * Entity the current labels belong to; publish sends label ids only when this equals eid, and
     * -1 means no labels were chosen.
     */
    long labelOwnerEid = -1;

    /**
     * From the arguments; while true, validateContent accepts only identityState 1, 2 or 3. It is
     * cleared when the target entity is taken from the entity list.
     */
    boolean mustCheckIdentity = false;

    /**
     * Filled from the "identity" value of the identity reply; 0 until that reply arrives.
     */
    private int identityState = 0;

    /**
     * Either "default" or "rich"; for any other value validateContent returns false and
     * applyTemplate keeps the current icon.
     */
    String templateId = "default";

    /**
     * Template content as JSON array text; renderRichEditor sends an empty array when this is
     * empty.
     */
    String templateContent = "";
    /**
     * True only when a quote segment came in the arguments; publish then passes the flag on and
     * backs out of two screens.
     */
    private boolean hasQuote = false;

    /**
     * Reference entities keyed by their type, so each type holds at most one entity; adding
     * another of the same type replaces the first.
     */
    HashMap<Integer, EntitySimpleProfile> referenceEntities = new HashMap<Integer, EntitySimpleProfile>();

    /**
     * Segment text parts. In the default template they are replaced by the single EditText string
     * before publishing, validating or saving; drafts and the rich editor may hold several.
     */
    ArrayList<String> texts = new ArrayList<String>();

    /**
     * Attachments added in step with imagePaths, one path per attachment in the same order.
     */
    List<Attachment> attachments = new ArrayList<Attachment>(0);

    ArrayList<String> imagePaths = new ArrayList<String>(0);

    /**
     * Visibility choice; 4 is the starting value, and visibleIconRes and visibleTypeLabel map 1 to
     * 4 to an icon and a label.
     */
    int visibleType = 4;

    /**
     * Users picked on the @ screen (request 4); publish sends their uids.
     */
    private ArrayList<UserSimpleProfile> atUsers = new ArrayList<UserSimpleProfile>(0);

    /**
     * Labels from the tag screen (request 10) or the draft; sent as label ids when labelOwnerEid
     * matches eid.
     */
    ArrayList<LabelProfile> labels = new ArrayList<LabelProfile>();

    /**
     * Main-thread handler that runs templateTimeout.
     */
    Handler handler = new Handler();

    /**
     * onResume turns this on and allowBackPress turns it off, so onPause skips message 110 once
     * the back press has been handled.
     */
    private boolean draftSaveEnabled = true;

    /**
     * Time of the last onResume; onPause measures the input time from it.
     */
    private long resumeTime = 0;

    /**
     * Set by publish before it backs out, so allowBackPress lets the back press through without
     * asking.
     */
    boolean published = false;

    /**
     * Receives the numbered messages (101 to 110) posted after content changes and in onPause.
     */
    Handler messageHandler = new com.zendarel.ta.biz.entity.editor.MessageHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the activity's loading indicator as soon as the fragment is created.
        getBaseActivity().setLoadingVisible(true);
        // Registers for location updates; onDestroy removes this fragment from every message type.
        MessagePump.getInstance().addListener(Message2.MessageType.LOCATION_UPDATE_SUCCESS, this);
        // Keeps the keyboard hidden at creation; onCreateView replaces this mode once the editor
        // is built.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept across calls, so the views, listeners and draft loading run only the
        // first time the view is created.
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.fragment_publish_segment_layout, null);

            bottomSettingLayout = (LinearLayout) contentView.findViewById(R.id.ll_bottom_setting);
            templateLayout = (RelativeLayout) contentView.findViewById(R.id.rl_tpl);
            templateButton = (ImageButton) contentView.findViewById(R.id.btn_tpl);
            atView = (TextView) contentView.findViewById(R.id.btn_at);
            visibleText = (TextView) contentView.findViewById(R.id.tv_visible);
            recordView = (PublishRecordView) contentView.findViewById(R.id.publish_record_view);
            // Recording callbacks (onRecordFinished, onRecordCancelled) come back to this
            // fragment.
            recordView.setListener(this);

            contentView.findViewById(R.id.rb_tpl_default).setOnClickListener(this);
            contentView.findViewById(R.id.rb_tpl_rich).setOnClickListener(this);

            contentView.findViewById(R.id.btn_camera).setOnClickListener(this);
            contentView.findViewById(R.id.btn_photo).setOnClickListener(this);
            contentView.findViewById(R.id.btn_audio).setOnClickListener(this);
            contentView.findViewById(R.id.btn_link).setOnClickListener(this);
            contentView.findViewById(R.id.btn_tag).setOnClickListener(this);
            contentView.findViewById(R.id.btn_media).setOnClickListener(this);

            visibleText.setOnClickListener(this);
            templateButton.setOnClickListener(this);
            atView.setOnClickListener(this);

            placeView = (TextView) contentView.findViewById(R.id.tv_location);
            placeView.setOnClickListener(this);

            choosingView = contentView.findViewById(R.id.view_choseing);
            entityAvatarView = (ImageView) contentView.findViewById(R.id.img_entity_avatar);
            entityAvatarLayout = (RelativeLayout) contentView.findViewById(R.id.rl_entity_avatar);
            entityAvatarView.setOnClickListener(this);
            choosingView.setOnClickListener(this);

            // Must run before the segType and editSegment checks below, which read the fields it
            // sets.
            readArguments();

            // Type 3 has no visibility setting or @ button; other types show the current
            // visibility label.
            if (segType == 3) {
                visibleText.setVisibility(View.GONE);
                contentView.findViewById(R.id.btn_at).setVisibility(View.GONE);
            } else {
                // 显示可见类型的标签
                showVisibleType(visibleType);
            }

            // Set before filling so the keyboard callbacks may act from here on.
            viewReady = true;

            // Editing fills the shared lists from the segment and hides the tag button, so labels
            // cannot be changed while editing; otherwise the saved draft for eid is restored.
            if (editSegment != null) {
                editMode = 1;
                contentView.findViewById(R.id.btn_tag).setVisibility(View.GONE);
                fillFromSegment(editSegment);
            } else {
                loadDraft();
            }

            // After the editor exists, the window resizes for the keyboard and asks for it to be
            // shown.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // 非编辑模式下，10秒后执行延时任务
            if (editMode != 1) {
                templateTimeout = new PollRunnable(this);
                handler.postDelayed(templateTimeout, 10000);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Type 3 gets a fixed title; editing hides both bottom bars, and a new segment shows the
        // entity header when a target is known.
        if (segType == 3) {
            setTitle2("藏");
        } else {
            if (editMode == 1) {
                setTitle2(getString(R.string.title_edit_seg));
                bottomSettingLayout.setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_bottom_right).setVisibility(View.GONE);
            } else {
                if (null != entity) {
                    showEntityHeader();
                } else {
                    setTitle2(getString(R.string.title_pub_seg));
                }
            }
            // Requests the first page of publishable entities for every segment type except 3,
            // edit mode included.
            refreshEntities();
        }
        // The right nav icon routes its clicks to onClick with this fragment as listener.
        setRightIcon(R.drawable.ic_nav_finish_white_selector, this);
    }

    @Override
    public void onDestroy() {
        // Removes the pending delayed task so it cannot run against a destroyed fragment.
        if (templateTimeout != null) {
            handler.removeCallbacks(templateTimeout);
            templateTimeout = null;
        }
        MessagePump.getInstance().removeListenerFromAllTypes(this);
        // 当界面销毁时清空已选照片
        PhotoPicker.getInstance().clearSelection();
        // Stops a recording that is still in progress when the screen goes away.
        if (recordView != null) {
            recordView.cancelRecording();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start of the input-time measurement that onPause reports.
        resumeTime = System.currentTimeMillis();
        draftSaveEnabled = true;
    }

    @Override
    public void onPause() {
        // 记录发布页面输入内容的耗时
        int duration = (int) (System.currentTimeMillis() - resumeTime) / 1000;
        // Reports the seconds spent on the screen as an analytics event value.
        com.umeng.analytics.MobclickAgent.onEventValue(getActivity(), "pub_seg_input_content", null, duration);
        hideKeyboard();

        // Posts message 110 unless allowBackPress has already turned draft saving off.
        if (draftSaveEnabled) {
            Message msg = new Message();
            msg.what = 110;
            messageHandler.sendMessage(msg);
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The back-press listener is registered only while started, so allowBackPress is consulted
        // only when this screen is visible.
        getBaseActivity().setBackPressListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        getBaseActivity().setBackPressListener(null);

        // Stops audio playback when the screen is no longer visible.
        if (audioView != null) {
            audioView.stop();
        }
        hideKeyboard();
    }

    public void readArguments() {
        // Reads every argument; the arguments bundle must be set, since getArguments() is used
        // without a null check.
        entity = (EntitySimpleProfile) getArguments().getParcelable("entity_simple_profile");

        relatedEntityProfile = getArguments().getParcelable("entity_relate_profile");

        mustCheckIdentity = getArguments().getBoolean("must_check_identity");

        editSegment = getArguments().getParcelable("segment_profile");

        // hasQuote records whether the quote came from the arguments, before loadDraft may fill
        // quoteSegment from the cache.
        quoteSegment = getArguments().getParcelable("quote_segment_profile");
        if (quoteSegment != null) {
            hasQuote = true;
        } else {
            hasQuote = false;
        }
        webLink = getArguments().getParcelable("weblink");

        // A passed-in text becomes the first text part; loadDraft later inserts draft texts ahead
        // of it at index 0.
        String text = getArguments().getString("text");

        if (!TextUtils.isEmpty(text)) {
            texts.add(text);
        }

        // A passed-in photo path becomes the first attachment; draft images are appended after it.
        String imageFilePath = getArguments().getString("photo_path");

        if (!TextUtils.isEmpty(imageFilePath)) {
            Attachment attachment = new Attachment("photo.png", imageFilePath);
            attachments.add(attachment);
            imagePaths.add(imageFilePath);
        }

        // eid is taken from the entity only when one was passed; otherwise it stays 0 until the
        // entity list supplies one.
        if (entity != null) {
            eid = entity.eid;
        }

        segType = getArguments().getInt("seg_type");
    }

    @Override
    public boolean allowBackPress() {
        // Turned off at once so the onPause that follows does not post the draft-save message.
        draftSaveEnabled = false;
        if (!published) {
            // In the rich template the back press is always consumed, and the editor's "save"
            // handler reports to UploadFailListener.
            if (!TextUtils.equals(templateId, "default")) {
                richEditor.callHandler("save", null, new UploadFailListener(this));
                return false;
            } else {
                // Syncs the EditText into texts so validateContent sees the current input.
                texts.clear();
                if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
                    texts.add(contentEdit.getText().toString());
                }

                // With content, the exit dialog is shown and the back press consumed; with no
                // content the screen closes directly.
                if (validateContent(false)) {
                    showExitDialog();
                    return false;
                }
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Shows the leave-without-saving dialog, with texts that differ between new and edit mode.
     */
    final void showExitDialog() {

        String title = getString(R.string.title_goback_without_save);
        String message = getString(R.string.tips_goback_without_save);
        String leftText = getString(R.string.label_save_draft);
        String rightText = getString(R.string.label_no_draft);

        // Edit mode asks about leaving without publishing instead of offering a draft.
        if (editMode == 1) {
            title = getString(R.string.title_goback_without_pub);
            message = getString(R.string.tips_goback_without_pub);
            leftText = getString(R.string.label_confirm);
            rightText = getString(R.string.label_cancel);

        }

        // leftText goes on the right button with SaveClickListener, and rightText on the left
        // button with DiscardClickListener; for a new segment the save-draft label sits on the
        // right.
        getBaseActivity().getMenuDialog().setHeaderText(title).setMessage(message).setRightText(leftText)
                .setRightClickListener(new SaveClickListener(this)).setLeftText(rightText).setLeftClickListener(new DiscardClickListener(this))
                .showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
    }

    @Override
    protected boolean shouldListenKeyboard() {
        return true;
    }

    @Override
    protected void onKeyboardShown(int height) {
        super.onKeyboardShown(height);
        // The keyboard and the template panel are not shown together, and the template button
        // switches to a keyboard icon.
        hideTemplatePanel();
        templateButton.setImageResource(R.drawable.btn_keyboard_selector);
        if (editScrollView != null) {
            // While the keyboard is up, touches on the scroll view go to NoOpTouchListener.
            editScrollView.setOnTouchListener(new NoOpTouchListener(this));
        }
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        // Restores the template icon (and saves the template id) unless the entity chooser is
        // open.
        if (viewReady && choosingView.getVisibility() != View.VISIBLE) {
            applyTemplate(templateId);
        }
        if (contentEdit != null) {
            // Taking focusability away from the EditText once the keyboard is gone.
            contentEdit.setFocusable(false);
        }
        if (editScrollView != null) {
            editScrollView.setOnTouchListener(null);
        }
    }

    /**
     * Sets the template button icon for "default" or "rich"; any other id leaves the icon as it
     * is.
     */
    private void applyTemplate(String id) {
        if (TextUtils.equals(id, "default")) {
            templateButton.setImageResource(R.drawable.ic_tpl_default);
        } else if (TextUtils.equals(id, "rich")) {
            templateButton.setImageResource(R.drawable.ic_tpl_rich);
        }
        // Outside edit mode the template id is cached for eid, so even a keyboard-hide callback
        // saves the current choice.
        if (editMode != 1) {
            ProfileCache.getInstance().saveTemplateId(eid, id);
        }
    }

    private void loadDraft() {

        // Draft texts go in at index 0, ahead of any text passed in the arguments.
        ArrayList<String> draftTexts = ProfileCache.getInstance().getTextList(eid);

        if (draftTexts != null) {
            texts.addAll(0, draftTexts);
        }

        ArrayList<String> paths = ProfileCache.getInstance().getImageList(eid);

        if (paths != null) {
            // Each cached image path becomes a "photo.png" attachment and is added to imagePaths
            // in the same order.
            for (String path : paths) {
                Attachment attachment = new Attachment("photo.png", path);
                attachments.add(attachment);
                imagePaths.add(path);
            }
        }

        AudioProfile audio = ProfileCache.getInstance().getAudio(eid);

        if (audio != null) {
            this.audio = audio;
        }

        WebLinkDigest link = ProfileCache.getInstance().getLink(eid);

        if (link != null) {
            this.webLink = link;
        }

        // The cached map replaces referenceEntities outright; a null result is swapped for an
        // empty map so later size() calls work.
        referenceEntities = ProfileCache.getInstance().getReplies(eid);

        if (referenceEntities == null) {
            referenceEntities = new HashMap<Integer, EntitySimpleProfile>();
        }
        
        // 有传入的引用片段时保存到草稿，否则从草稿读取
        if (quoteSegment != null) {
            ProfileCache.getInstance().saveSegment(eid, quoteSegment);
        }else{
            SegmentProfile segment = ProfileCache.getInstance().getSegment(eid);
            if (segment != null) {
                this.quoteSegment = segment;
            }
        } 
            

        // visibleType, visible users, groups and place are replaced by their cached values, null
        // included.
        visibleType = ProfileCache.getInstance().getVisitType(eid);

        visibleUsers = ProfileCache.getInstance().getVisitUsers(eid);

        visibleGroupIds = ProfileCache.getInstance().getVisitGroups(eid);

        placeProfile = ProfileCache.getInstance().getLocation(eid);

        ArrayList<EntityLabelProfile> tags = ProfileCache.getInstance().getLabels(eid);

        // Cached labels belong to this eid, so labelOwnerEid is set to eid and publish will send
        // them.
        if (tags != null) {
            this.labels.addAll(tags);
            labelOwnerEid = eid;
        }

        templateId = ProfileCache.getInstance().getTemplateId(eid);

        // An empty cached template id falls back to "default".
        if (TextUtils.isEmpty(templateId)) {
            templateId = "default";
        }

        templateContent = ProfileCache.getInstance().getTemplateContent(eid);

        // Builds the editor for the restored template and fills it from the lists loaded above.
        switchTemplate(templateId);
    }

    /**
     * Copies an existing segment's visibility, template, texts, images, audio, link, references
     * and quote into the shared fields, then builds the editor.
     */
    protected void fillFromSegment(SegmentProfile segment) {
        if (segment != null) {
            visibleType = segment.visibleType;

            if (segment.template != null) {
                templateId = segment.template.id;
                templateContent = segment.template.content;
            }

            if ((segment.content.texts != null) && (segment.content.texts.size() > 0)) {
                texts.addAll(segment.content.texts);
            }

            // Image URLs of the existing segment become attachments with the same path;
            // updateSegment later tells them apart from new local images by scheme.
            if (segment.content.imageURLs != null) {
                for (String path : segment.content.imageURLs) {
                    Attachment attachment = new Attachment("photo.png", path);
                    attachments.add(attachment);
                    imagePaths.add(path);
                }
            }

            if (segment.content.audio != null) {
                audio = segment.content.audio;
            }

            if (segment.content.webLinkDigest != null) {
                webLink = segment.content.webLinkDigest;
            }

            // The related entity is stored under its type when its eid is positive; a reference
            // entity of the same type read next replaces it.
            if (segment.relatedEntity != null && segment.relatedEntity.eid > 0) {
                referenceEntities.put(segment.relatedEntity.type, segment.relatedEntity);
            }

            if (segment.referenceEntities != null) {
                for (int i = 0; i < segment.referenceEntities.size(); i++) {
                    EntitySimpleProfile entity = segment.referenceEntities.get(i);
                    referenceEntities.put(entity.type, entity);
                }
            }

            if (segment.referenceSegment != null) {
                quoteSegment = segment.referenceSegment;
            }
        }

        // Runs even when segment is null, so the editor is still built with the current
        // templateId.
        switchTemplate(templateId);
    }

    private void showVisibleType(int type) {
        // The drawable needs bounds before setCompoundDrawables will draw it, so they are set to
        // its minimum size.
        Drawable drawable = getResources().getDrawable(visibleIconRes(type));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        visibleText.setCompoundDrawables(drawable, null, null, null);
        visibleText.setText(visibleTypeLabel(type));
    }

    /**
     * Rebuilds the editor area for the given template, keeping the content held in the shared
     * lists.
     */
    protected void switchTemplate(String templateId) {
        this.templateId = templateId;

        // Updates the template icon, the visibility label and the place label before the editor
        // views change.
        applyTemplate(this.templateId);
        showVisibleType(visibleType);
        refreshLocation();

        // The default template shows the link, audio and media buttons that the rich template
        // hides.
        if (TextUtils.equals(templateId, "default")) {
            contentView.findViewById(R.id.btn_link).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.btn_audio).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.btn_media).setVisibility(View.VISIBLE);

            RadioButton defaultButton = (RadioButton) contentView.findViewById(R.id.rb_tpl_default);
            defaultButton.setChecked(true);
            RadioButton richButton = (RadioButton) contentView.findViewById(R.id.rb_tpl_rich);
            richButton.setChecked(false);

            // A new plain editor is inflated and laid out between the header and the bottom
            // settings bar.
            editScrollView = (MyScrollView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.segment_edit_layout, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.header_nav);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.ll_bottom_setting);
            editScrollView.setLayoutParams(layoutParams);
            // Every plain-editor field is rebound from the new scroll view, replacing any
            // references from an earlier default editor.
            contentLayout = (LinearLayout) editScrollView.findViewById(R.id.ll_content);

            contentEdit = (EditText) editScrollView.findViewById(R.id.et_content);
            // Clicks on the EditText go to ClearTextClickListener.
            contentEdit.setOnClickListener(new ClearTextClickListener(this));
            photoGrid = (GridLayout) editScrollView.findViewById(R.id.gl_photos);
            quoteLayout = (LinearLayout) editScrollView.findViewById(R.id.ll_quote);
            audioView = (MediaPlayView) editScrollView.findViewById(R.id.mv_audio);
            linkView = (MediaLinkView) editScrollView.findViewById(R.id.rl_link);

            quoteNameView = (TextView) editScrollView.findViewById(R.id.tl_quote_name);
            quoteContentView = (TextView) editScrollView.findViewById(R.id.tv_quote_content);
            quoteImageTable = (TableLayout) editScrollView.findViewById(R.id.tl_quote_images);
            quoteImageList = (AutoHorizontalListView) editScrollView.findViewById(R.id.hlv_quote_images);
            quoteList = (AutoHorizontalListView) editScrollView.findViewById(R.id.hlv_quote);

            editScrollView.findViewById(R.id.ll_content).setOnClickListener(this);

            linkView.setOnClickListener(this);
            audioView.setOnClickListener(this);
            audioView.setListener(this);
            quoteLayout.setOnClickListener(this);

            ((RelativeLayout) contentView).addView(editScrollView, 0);

            // If a rich editor exists, its content is first requested through "save" with
            // RichEditorCallback; otherwise the shared lists fill the new editor at once.
            if (richEditor != null) {
                richEditor.callHandler("save", null, new RichEditorCallback(this));
            } else {
                fillDefaultEditor();
            }
        } else if (TextUtils.equals(templateId, "rich")) {
            contentView.findViewById(R.id.btn_link).setVisibility(View.GONE);
            contentView.findViewById(R.id.btn_audio).setVisibility(View.GONE);
            contentView.findViewById(R.id.btn_media).setVisibility(View.GONE);

            // renderRichEditor sends only texts, images and the template, so link, audio, quote
            // and references are dropped here.
            webLink = null;
            audio = null;
            quoteSegment = null;
            referenceEntities.clear();

            // Removing the plain editor and nulling its views makes later code take its
            // rich-template branches, which check contentEdit and the other fields for null.
            if (editScrollView != null) {
                ((RelativeLayout) contentView).removeView(editScrollView);
                contentEdit = null;
                editScrollView = null;
                photoGrid = null;
                quoteLayout = null;
                audioView = null;
                linkView = null;
                contentLayout = null;
            }

            RadioButton defaultButton = (RadioButton) contentView.findViewById(R.id.rb_tpl_default);
            defaultButton.setChecked(false);
            RadioButton richButton = (RadioButton) contentView.findViewById(R.id.rb_tpl_rich);
            richButton.setChecked(true);

            // A new web editor is made on each switch, laid out like the plain editor and pointed
            // at the editor page for this template.
            richEditor = new EditWebView(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.header_nav);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.ll_bottom_setting);
            richEditor.setLayoutParams(layoutParams);
            richEditor.loadUrl(WebTemplateUrls.buildEditorUrl(templateId));

            // The content is sent to the page right after loadUrl, before the view is added to the
            // layout.
            renderRichEditor();
            ((RelativeLayout) contentView).addView(richEditor, 0);
        }
    }

    /**
     * Shows the target entity's name in the title ("publish to" plus the name), its avatar and a
     * hint built from the name, then asks the server for the visibility range and, if needed, the
     * publishing identity.
     */
    final void showEntityHeader() {
        setTitle2("发布到" + entity.name);
        ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(entity.avatarURL), entityAvatarView, ImageOptions.getFadeOptions());

        // The hint goes to whichever editor exists: the EditText placeholder, or the rich editor's
        // "setPlaceHoder" handler.
        if (contentEdit != null) {
            contentEdit.setHint(String.format(getString(R.string.pub_seg_hint), entity.name));
        } else if (richEditor != null) {
            richEditor.callHandler("setPlaceHoder", String.format(getString(R.string.pub_seg_hint), entity.name), null);
        }

        // Only the starting visibility type 4 asks the server for a range; the reply carrying
        // visible_type updates the label in onRequestFinished.
        if (visibleType == 4) {
            Session session = SessionManager.getInstance().getSession();
            getApiClient().execute(ApiRequests.getVisibleRange(session.sessionId, session.uid, entity.eid, 0, 1), this);
        }

        // The identity reply sets identityState, which decides whether validateContent lets
        // content through.
        if (mustCheckIdentity) {
            Session session = SessionManager.getInstance().getSession();
            getApiClient().execute(ApiRequests.getEntityIdentity(session.sessionId, session.uid, entity.eid), this);
        }
    }

    /**
     * Sends the shared content to the rich editor as JSON of the form
     * {"texts":[...],"imgs":[...],"template":{"content":[...],"id":...}}.
     */
    private void renderRichEditor() {
        JSONObject json = new JSONObject();

        try {

            // "texts" and "imgs" are left out entirely when their lists are empty.
            if (texts.size() > 0) {
                JSONArray array = new JSONArray();
                for (String text : texts) {
                    array.put(text);
                }
                json.put("texts", array);
            }

            if (attachments.size() > 0) {
                JSONArray array = new JSONArray();
                for (Attachment attachment : attachments) {
                    // Images already on the server (http scheme) are sent as original-size URLs
                    // with the session added; local paths go through unchanged.
                    if (TextUtils.equals(attachment.scheme, UriPrefixes.httpPrefix)) {
                        array.put(ImageType.ORIG.withImageTypeAndSession(attachment.filePath));
                    } else {
                        array.put(attachment.filePath);
                    }
                }
                json.put("imgs", array);
            }

            JSONObject tpl = new JSONObject();

            // templateContent must be JSON array text; an empty value becomes an empty array.
            if (TextUtils.isEmpty(templateContent)) {
                tpl.put("content", new JSONArray());
            } else {
                tpl.put("content", new JSONArray(templateContent));
            }

            tpl.put("id", templateId);
            json.put("template", tpl);
        } catch (JSONException e) {
            // A JSON error is only logged, and whatever was built so far is still rendered.
            Logger.error(e.getMessage());
        }
        richEditor.callHandler("render", json.toString(), null);
    }

    /**
     * Fills the plain editor from the shared lists, then shows or hides the quote card.
     */
    final void fillDefaultEditor() {
        // The text parts are joined with no separator, so ["ab", "cd"] shows as "abcd".
        if (texts.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < texts.size(); i++) {
                sb.append(texts.get(i));
            }

            contentEdit.setText(sb.toString());
        }

        if (attachments.size() > 0) {
            for (Attachment attachment : attachments) {
                addAttachmentView(attachment);
            }
        }

        if (audio != null) {
            audioView.bindAudio(audio);
            audioView.setVisibility(View.VISIBLE);
        }

        if (webLink != null) {
            linkView.setVisibility(View.VISIBLE);
            linkView.setMediaLink(webLink);
        }

        // Each stored reference entity gets its card; addReferenceView also writes it back into
        // the map under the same type.
        if (referenceEntities.size() > 0) {
            for (EntitySimpleProfile entity : referenceEntities.values()) {
                addReferenceView(entity);
            }
        }

        showQuote();
    }

    /**
     * Width in dp available to the quote content: screen width minus two margins and two paddings.
     * With a 360 dp screen, a 10 dp margin and an 8 dp padding it gives 360 - 20 - 16 = 324.
     */
    private float contentWidth() {
        // 计算间隙
        int padding = DeviceUtils.pxToDp(getActivity(),getResources().getDimensionPixelSize(R.dimen.padding_l4));
        int margin = DeviceUtils.pxToDp(getActivity(),getResources().getDimensionPixelSize(R.dimen.margin_l4));

        // 计算宽度
        float width = DeviceUtils.pxToDp(getActivity(),DeviceUtils.getScreenWidth(getActivity()));
        return width - margin - margin - padding - padding;
    }

    /**
     * Shows a reference entity in the card for its type; entities of a type other than 6, 7 or 8
     * are neither shown nor stored.
     */
    private void addReferenceView(EntitySimpleProfile entity) {
        if (entity != null) {
            switch (entity.type) {
                case 6:
                    // The card is built once with a bottom margin, and its click listener keeps
                    // the entity passed on that first call.
                    if (mediaLinkView6 == null) {
                        mediaLinkView6 = new MediaLinkView(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.margin_l6));
                        mediaLinkView6.setLayoutParams(params);
                        mediaLinkView6.setOnClickListener(new SimpleProfileClickListener(this, entity));
                    }
                    // Removing first lets the card be added again: addView throws when the child
                    // already has a parent. It then lands just above the last two children of
                    // contentLayout.
                    contentLayout.removeView(mediaLinkView6);
                    contentLayout.addView(mediaLinkView6, contentLayout.getChildCount() - 2);

                    referenceEntities.put(entity.type, entity);
                    mediaLinkView6.setMediaLink(entity);
                    break;
                case 7:
                    if (mediaLinkView7 == null) {
                        mediaLinkView7 = new MediaLinkView(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.margin_l6));
                        mediaLinkView7.setLayoutParams(params);
                        mediaLinkView7.setOnClickListener(new ProfileCardClickListener(this, entity));
                    }
                    contentLayout.removeView(mediaLinkView7);
                    contentLayout.addView(mediaLinkView7, contentLayout.getChildCount() - 2);

                    referenceEntities.put(entity.type, entity);
                    mediaLinkView7.setMediaLink(entity);
                    break;
                case 8:
                    if (mediaLinkView8 == null) {
                        mediaLinkView8 = new MediaLinkView(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.margin_l6));
                        mediaLinkView8.setLayoutParams(params);
                        mediaLinkView8.setOnClickListener(new ProfileClickListener(this, entity));
                    }
                    contentLayout.removeView(mediaLinkView8);
                    contentLayout.addView(mediaLinkView8, contentLayout.getChildCount() - 2);

                    referenceEntities.put(entity.type, entity);
                    mediaLinkView8.setMediaLink(entity);
                    break;
            }
        }
    }

    /**
     * Fills the quote card from quoteSegment: text, one image in a table or several in a strip, an
     * extras list when needed, and the entity name; with no quote the card is hidden.
     */
    private void showQuote() {
        if (quoteSegment != null) {
            quoteLayout.setVisibility(View.VISIBLE);
            // A local TextView that shadows the fragment's contentView field; it is the same view
            // as quoteContentView, here only given black text.
            TextView contentView = (TextView) quoteLayout.findViewById(R.id.tv_quote_content);
            contentView.setTextColor(getActivity().getResources().getColor(R.color.black));
            quoteLayout.setOnClickListener(this);

            quoteContentView.setText(quoteSegment.content.text);

            // A single image goes in the table (with 9 passed to fillImageTable); two or more use
            // the horizontal strip.
            if (quoteSegment.content.imageURLs != null && quoteSegment.content.imageURLs.size() == 1) {
                quoteImageTable.setVisibility(View.VISIBLE);
                quoteImageList.setVisibility(View.GONE);

                ImageGridHelper.fillImageTable(getActivity(), quoteImageTable, quoteSegment.content.imageURLs, 9);
            } else if (quoteSegment.content.imageURLs != null && quoteSegment.content.imageURLs.size() > 1) {

                quoteImageTable.setVisibility(View.GONE);
                quoteImageList.setVisibility(View.VISIBLE);

                // 计算图片高度
                float contentWidth = contentWidth();
                // Strip height is a third of the content width less 10, capped at 100 dp: for 324
                // dp, (324 - 10) / 3 ≈ 104.7, so 100 dp is used.
                float temp = (contentWidth - 5 - 5) / 3;
                if (temp > 100) {
                    temp = 100;
                }
                LinearLayout.LayoutParams quoteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getActivity(),temp));
                quoteParams.setMargins(0, getActivity().getResources().getDimensionPixelSize(R.dimen.layout_margin_tiny), 0, 0);
                quoteImageList.setLayoutParams(quoteParams);

                HorizontalImageAdapter adapter = new HorizontalImageAdapter(getActivity(), contentWidth);
                adapter.replaceItems(quoteSegment.content.imageURLs);

                quoteImageList.setHorizontalAdapter(adapter);
                quoteImageList.setOnItemClickListener(new MediaItemClickListener(this));

            } else {
                quoteImageTable.setVisibility(View.GONE);
                quoteImageList.setVisibility(View.GONE);
            }

            // 引用片段含关联实体、音频、外链或引用实体时显示
            if ((quoteSegment.relatedEntity != null && quoteSegment.relatedEntity.eid > 0)
                    || (quoteSegment.content.audio != null) || (quoteSegment.content.webLinkDigest != null)
                    || ((quoteSegment.referenceEntities != null) && (quoteSegment.referenceEntities.size() > 0))) {

                float contentWidth = contentWidth();
                quoteList.setVisibility(View.VISIBLE);
                SegmentAdapter segmentAdapter = new SegmentAdapter(getActivity(), contentWidth);
                segmentAdapter.setSegmentProfile(quoteSegment);
                quoteList.setHorizontalAdapter(segmentAdapter);
                quoteList.setOnItemClickListener(new MediaLinkClickListener(this, segmentAdapter));
            } else {
                quoteList.setVisibility(View.GONE);
            }

            // quoteSegment.entity must be non-null here, since its name is read without a check.
            quoteNameView.setText(quoteSegment.entity.name);
        } else {
            quoteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Menu with browse, delete and cancel for a reference entity card; ProfileDialogListener gets
     * the entity and the tapped view.
     */
    void showProfileMenu(View from, EntitySimpleProfile entity) {

        new AlertDialog.Builder(getActivity()).setTitle("")
                .setItems(new String[] { getString(R.string.label_menu_browser), getString(R.string.label_menu_del), getString(R.string.label_cancel) },
                        new ProfileDialogListener(this, entity, from)).show();
    }

    /**
     * Menu with delete and cancel for the audio card, handled by ClearDialogListener.
     */
    private void showAudioMenu(View from) {

        new AlertDialog.Builder(getActivity()).setTitle("")
                .setItems(new String[] { getString(R.string.label_menu_del), getString(R.string.label_cancel) }, new ClearDialogListener(this)).show();
    }

    @Override
    public void onRecordFinished() {
        // The new recording is used only if its output file exists; otherwise the current audio
        // stays.
        String cacheFilePath = AudioRecordPlayManager.getInstance().getOutputPath();
        if (!FileUtils2.fileExists(cacheFilePath)) {
            return;
        }
        // The previous audio's cached file is deleted by name before being replaced.
        if (audio != null) {
            FileUtils2.deleteAudioCache(getActivity(), audio.audioName);
            audio = null;
        }
        audio = new AudioProfile();
        // The file prefix marks the audio as local, so publish and updateSegment upload it as an
        // attachment.
        audio.audioURL = String.format("%s%s", UriPrefixes.filePrefix, cacheFilePath);
        // The name is the part after the last '/', so "/cache/rec/123.amr" gives "123.amr".
        audio.audioName = cacheFilePath.substring(cacheFilePath.lastIndexOf("/") + 1);
        // The duration is divided by 1000 and truncated: 12800 gives 12.
        audio.timeLength = AudioRecordPlayManager.getInstance().getFileDuration(cacheFilePath) / 1000;
        audioView.bindAudio(audio);
        audioView.setVisibility(View.VISIBLE);
        Message msg = new Message();
        msg.what = 103;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onRecordCancelled() {

    }

    /**
     * Default template adds the photos through addPhotos on a worker thread; rich template inserts
     * each item name into the web editor.
     */
    protected void onPhotosSelected(List<ProfileItem> selection) {
        if (TextUtils.equals(templateId, "default")) {
            addPhotos(selection);
        } else if (TextUtils.equals(templateId, "rich")) {

            int size = selection.size();

            for (int i = 0; i < size; i++) {
                ProfileItem photo = selection.get(i);
                richEditor.callHandler("insertImage", photo.getItemName(), null);
            }
        }
    }

    /**
     * Adds a camera photo to the current editor, then posts message 101 in either template.
     */
    protected void addPhotoPath(final String path) {

        if (TextUtils.equals(templateId, "default")) {
            String imagePath = path;
            // Plain paths get the file prefix: "/sdcard/DCIM/a.jpg" becomes the prefix followed by
            // that path, so the attachment is treated as local.
            if (!path.startsWith(UriPrefixes.filePrefix)) {
                imagePath = UriPrefixes.filePrefix + path;
            }
            Attachment attachment = new Attachment("photo.png", imagePath);
            attachments.add(attachment);
            imagePaths.add(imagePath);

            addAttachmentView(attachment);
        } else if (TextUtils.equals(templateId, "rich")) {
            // The rich editor receives the path as given, without the prefix.
            richEditor.callHandler("insertImage", path, null);
        }

        Message msg = new Message();
        msg.what = 101;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("Request Code: %d, Result Code: %d", requestCode, resultCode);

        // Each request code belongs to one child screen; most results update a field, refresh its
        // view and post a numbered message.
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    // Media pick: the chosen entity becomes a reference card, replacing any of the
                    // same type.
                    EntitySimpleProfile entity = data.getParcelableExtra("entity_simple_profile");
                    addReferenceView(entity);
                    Message msg = new Message();
                    msg.what = 105;
                    messageHandler.sendMessage(msg);
                }
                break;
            }

            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    // Visibility screen: type falls back to 4 when the result has none.
                    visibleUsers = data.getParcelableArrayListExtra("users");
                    visibleType = data.getIntExtra("visible_type", 4);
                    visibleGroupIds = LongArrayUtils.toLongList(data.getLongArrayExtra("gids"));
                    showVisibleType(visibleType);
                    Message msg = new Message();
                    msg.what = 109;
                    messageHandler.sendMessage(msg);
                }
                break;
            }

            case 3: {
                if (resultCode == Activity.RESULT_OK) {
                    // A returned quote segment replaces the current quote and is shown at once.
                    quoteSegment = data.getParcelableExtra("segment_profile");
                    showQuote();
                    Message msg = new Message();
                    msg.what = 106;
                    messageHandler.sendMessage(msg);
                }
                break;
            }

            case 4: {
                if (resultCode == Activity.RESULT_OK) {
                    atUsers = data.getParcelableArrayListExtra("users");
                    // The @ label reads "@" followed by comma-joined names, with the trailing
                    // comma cut: ["Ann", "Bo"] gives "@Ann,Bo"; an empty choice restores the
                    // default label.
                    if(atUsers!=null&&atUsers.size()>0){
                        StringBuilder sb = new StringBuilder();
                        sb.append("@");
                        for (UserSimpleProfile profile : atUsers) {
                            sb.append(profile.name).append(",");
                        }
                        atView.setText(sb.substring(0, sb.length() - 1));
                    }else{
                        atView.setText(getString(R.string.labe_at));
                    }
                }
                break;
            }

            case 6: {
                // Album result: the selection is read from PhotoPicker, not from the intent, and
                // only when it is non-empty.
                if (resultCode == Activity.RESULT_OK && PhotoPicker.getInstance().getSelectedItems().size() > 0) {
                    onPhotosSelected(PhotoPicker.getInstance().getSelectedItems());
                }
                break;
            }

            case 8: {
                if (resultCode == Activity.RESULT_OK) {
                    // Link result: linkView exists here because only the default template shows
                    // the link button.
                    webLink = data.getParcelableExtra("weblink");
                    if (null != webLink) {
                        linkView.setVisibility(View.VISIBLE);
                        linkView.setMediaLink(webLink);
                        Message msg = new Message();
                        msg.what = 104;
                        messageHandler.sendMessage(msg);
                    }
                }
                break;
            }

            case 9: {
                if (resultCode == Activity.RESULT_OK) {
                    placeProfile = (EntitySimpleProfile) data.getParcelableExtra("entity_simple_profile");
                    refreshLocation();
                    Message msg = new Message();
                    msg.what = 108;
                    messageHandler.sendMessage(msg);
                }
                break;
            }

            case 10: {
                if (resultCode == Activity.RESULT_OK) {
                    // Tag screen: labelOwnerEid records which entity the labels were chosen for;
                    // it is -1 if the result has no eid.
                    labelOwnerEid = data.getLongExtra("eid", -1);
                    labels = data.getParcelableArrayListExtra("label_profiles");
                    Message msg = new Message();
                    msg.what = 107;
                    messageHandler.sendMessage(msg);
                }
                break;
            }

            case 10000: {

                // Camera result: every result code is handed to getPickedPath together with the
                // generated file name; an empty path adds nothing.
                String path = PhotoPicker.getPickedPath(this, data, requestCode, resultCode, cameraFileName);

                if (!TextUtils.isEmpty(path)) {
                    addPhotoPath(path);
                }

                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Shows the place name with a location icon, or the default label with no icon when no place
     * is set.
     */
    private void refreshLocation() {
        if (placeProfile != null) {
            placeView.setText(placeProfile.name);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_location_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            placeView.setCompoundDrawables(drawable, null, null, null);
        } else {
            placeView.setText(getString(R.string.labe_place));
            placeView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Adds one photo cell to the grid with a delete button and a preview tap, and tags the cell
     * with its attachment.
     */
    void addAttachmentView(Attachment attachment) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.gridlayout_photo_item_layout, null);

        FrameLayout frameLayout = (FrameLayout) itemView;
        frameLayout.findViewById(R.id.btn_delete).setOnClickListener(new AttachmentRemoveListener(this, frameLayout));

        ImageView photoView = (ImageView) frameLayout.findViewById(R.id.img_photo);
        photoView.setOnClickListener(new AttachmentPreviewListener(this, attachment, photoView));

        // Local files are loaded by path; remote ones are loaded through the NORMAL size URL.
        if (TextUtils.equals(UriPrefixes.filePrefix, attachment.scheme)) {
            ImageLoader.getInstance().displayImage(attachment.filePath, photoView, ImageOptions.getHeaderOptions());
        } else {
            ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(attachment.filePath), photoView, ImageOptions.getHeaderOptions());
        }
        itemView.setTag(attachment);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        photoGrid.addView(itemView, params);
    }

    /**
     * Types 1 and 3 have their own icons, 2 and 4 keep the starting icon, and any other value uses
     * the type 3 icon.
     */
    private int visibleIconRes(int type) {
        int id = R.drawable.ic_pub_visible_us_gray;
        switch (type) {
        case 1:
            id = R.drawable.ic_pub_visible_self_gray;
            break;
        case 2:
        case 4:
            break;
        case 3:
            id = R.drawable.ic_pub_visible_all_gray;
            break;
        default:
            id = R.drawable.ic_pub_visible_all_gray;
            break;
        }
        return id;
    }

    /**
     * Types 1 to 3 have their own labels; 4 and any other value share one label.
     */
    private String visibleTypeLabel(int type) {
        String text;
        switch (type) {
        case 1:
            text = getString(R.string.label_visible_private);
            break;
        case 2:
            text = getString(R.string.label_visible_special);
            break;
        case 3:
            text = getString(R.string.label_visible_public);
            break;
        case 4:
            text = getString(R.string.label_with_ta);
            break;
        default:
            text = getString(R.string.label_with_ta);
            break;
        }

        return text;
    }

    /**
     * Replaces texts, images and template content with the JSON returned by the rich editor, under
     * the fragment's lock.
     */
    void restoreFromJson(String json) {
        synchronized (this) {
            // The lists are cleared before parsing, so a parse error leaves them empty or partly
            // filled.
            attachments.clear();
            imagePaths.clear();
            texts.clear();
            try {
                JSONObject object = new JSONObject(json);
                JSONArray content = object.optJSONArray("template_content");
                JSONArray images = object.optJSONArray("imgs");
                JSONArray textJson = object.optJSONArray("texts");

                if (images != null && images != JSONObject.NULL) {
                    for (int i = 0; i < images.length(); i++) {
                        // Size markers are stripped from image URLs so the stored paths match the
                        // form used elsewhere.
                        String path = ImageType.stripImageType(images.optString(i));

                        Attachment attachment = new Attachment("photo.png", path);
                        attachments.add(attachment);
                        imagePaths.add(path);
                    }
                }

                if (textJson != null && textJson != JSONObject.NULL) {
                    for (int i = 0; i < textJson.length(); i++) {
                        String text = textJson.optString(i);
                        texts.add(text);
                    }
                }

                // template_content replaces templateContent only when the JSON contains it.
                if (content != null && content != JSONObject.NULL) {
                    this.templateContent = content.toString();
                }
            } catch (JSONException e) {
                Logger.debug(e.getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Session is read on every click, although only some branches use it.
        Session session = SessionManager.getInstance().getSession();

        switch (v.getId()) {
        case R.id.btn_right:
            // In the rich template the editor's content is fetched through "save" first, and
            // UploadResultListener gets the tapped view.
            if (!TextUtils.equals(templateId, "default")) {
                richEditor.callHandler("save", null, new UploadResultListener(this, v));
            } else {

                // Default template: texts becomes the EditText string (or nothing), then a new
                // segment is published or the edited one updated.
                texts.clear();

                if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
                    texts.add(contentEdit.getText().toString());
                }

                if (editMode == 0) {
                    publish(v);
                } else {
                    updateSegment(v);
                }

            }
            break;
        case R.id.tv_location: {

            // A location request starts if none has arrived yet; the place picker opens either
            // way, with the current location or null.
            if (null == location) {
                LocationService.getInstance().requestLocation(getActivity());
            }

            Bundle args = new Bundle();
            args.putParcelable("entity_simple_profile", placeProfile);
            args.putParcelable("location", location);
            ActivityLauncher.openForResult(this, PlacePickFragment.class.getName(), args, 9);
            break;
        }

        case R.id.btn_link:
            // A link cannot be added while a quote is present.
            if (quoteSegment != null) {
                ToastUtils.show(getActivity(), getString(R.string.tips_already_has_quote_segment));
            } else {

                Bundle args = new Bundle();
                ActivityLauncher.openForResult(this, WebLinkInputFragment.class.getName(), args, 8);

            }
            break;
        case R.id.tv_visible:
            Bundle args = new Bundle();

            // The visibility screen gets the current groups, type and users so they appear
            // preselected.
            if (visibleGroupIds != null) {
                args.putLongArray("gids", LongArrayUtils.toLongArray(visibleGroupIds));
            }

            args.putString("title", getString(R.string.title_visible_setting));
            args.putInt("visible_type", visibleType);
            if (visibleUsers != null) {
                args.putParcelableArrayList("users", visibleUsers);
            }

            args.putInt("select_friends_type", 4);
            args.putBoolean("show_group", true);
            args.putBoolean("show_type", true);
            args.putBoolean("show_with_entity", true);
            args.putBoolean("can_cancle_preselected", true);

            ActivityLauncher.openForResult(PublishSegmentFragment.this, FriendSelectFragment.class.getName(), args, 2);
            break;
        case R.id.img_entity_avatar:
            // An empty adapter means no page has loaded yet, so the first page is requested
            // instead of opening the list.
            if (getEntityAdapter().getCount() == 0) {
                getApiClient().execute(ApiRequests.getPublishableEntities(session.sessionId, session.uid, 0, getPageSize()), this);
            } else {
                showEntityList();
            }
            break;
        case R.id.rl_link:
            new AlertDialog.Builder(getActivity()).setItems(new String[] { "查看", "删除", "取消" }, new BrowserDialogClickListener(this)).show();
            break;
        case R.id.ll_quote:
            new AlertDialog.Builder(getActivity()).setItems(new String[] { "删除", "取消" }, new ClearDraftDialogListener(this)).show();
            break;
        case R.id.btn_camera:

            // At most 30 images per segment; the camera opens only below that limit.
            if (attachments.size() >= 30) {
                ToastUtils.show(getActivity(), String.format(getString(R.string.seg_upload_image_limit_label), 30));
            } else {

                // The camera file name is the current time in milliseconds plus ".jpg", kept for
                // when request 10000 returns.
                cameraFileName = System.currentTimeMillis() + ".jpg";
                PhotoPicker.startCameraTo(this, 10000, false, cameraFileName);

            }
            break;
        case R.id.btn_photo:
            if (attachments.size() >= 30) {
                ToastUtils.show(getActivity(), String.format(getString(R.string.seg_upload_image_limit_label), 30));
            } else {
                args = new Bundle();

                if (attachments != null) {
                    args.putInt("total_image_num", attachments.size());
                } else {
                    args.putInt("total_image_num", 0);
                }

                // The album may pick only the remaining room: with 12 images attached, at most 18
                // more.
                args.putInt("photo_max_select_num", 30 - attachments.size());

                // 启动选图页面前清空已选照片
                PhotoPicker.getInstance().clearSelection();
                ActivityLauncher.openForResult(this, AlbumListFragment.class.getName(), args, 6);
            }
            break;
        case R.id.btn_audio:
            // Tapping audio while recording asks whether to save the recording; otherwise
            // recording starts.
            if (recordView.isRecording()) {
                MessageBoxDialog dialog = getBaseActivity().getMenuDialog();
                dialog.setHeaderText(getBaseActivity().getString(R.string.if_save_this_record));
                dialog.setMessage("");
                dialog.setRightText(getBaseActivity().getString(R.string.label_save));
                dialog.setRightClickListener(new PollStartListener(this));
                dialog.setLeftClickListener(new PollStopListener(this));
                dialog.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
            } else {
                recordView.startRecording();
            }
            break;
        case R.id.btn_media:

            ActivityLauncher.openForResult(this, SelectMediaFragment.class.getName(), null, 1);

            break;

        case R.id.btn_tag: {
            args = new Bundle();
            // The tag screen gets the current labels and eid, and request 10 returns them with
            // their owner.
            if (labels != null) {
                args.putParcelableArrayList("label_profiles", labels);
            }
            args.putLong("eid", eid);
            ActivityLauncher.openForResult(PublishSegmentFragment.this, TagEditFragment.class.getName(), args, 10);
            break;
        }
        case R.id.btn_at: {
            args = new Bundle();
            args.putString("title", getString(R.string.at_label));
            if (atUsers != null) {
                args.putParcelableArrayList("users", atUsers);
            }
            args.putBoolean("show_group", false);
            args.putInt("select_friends_type", 9);
            ActivityLauncher.openForResult(PublishSegmentFragment.this, FriendSelectFragment.class.getName(), args, 4);
        }
            break;
        case R.id.btn_tpl:
            // keyboardHidden comes from the base fragment. With the keyboard hidden the tap opens
            // the panel if it is closed and otherwise calls hideKeyboard; with the keyboard up it
            // hides the keyboard.
            if (keyboardHidden) {
                if (templateLayout.getVisibility() != View.VISIBLE) {
                    showTemplatePanel();
                } else {
                    hideKeyboard();
                }
            } else {
                hideKeyboard();
            }
            break;
        case R.id.rb_tpl_default:
            // Switching back to default asks for confirmation first; tapping the current template
            // just closes the panel.
            if (!TextUtils.equals("default", templateId)) {
                String title = getString(R.string.title_change_edit_template);
                String message = getString(R.string.tips_change_default_template);

                getBaseActivity().getMenuDialog().setHeaderText(title).setMessage(message).setRightText(getString(R.string.label_confirm))
                        .setRightClickListener(new DefaultTemplateSubmitListener(this)).setLeftClickListener(new DefaultTemplateListener(this)).showWithMode((MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON));

            } else {
                hideTemplatePanel();
            }
            break;

        case R.id.rb_tpl_rich:
            if (!TextUtils.equals("rich", templateId)) {
                // Audio or a link would be lost by the switch, so confirmation is asked; otherwise
                // the EditText text is carried into texts and the switch happens at once.
                if (audio != null || webLink != null) {

                    String title = getString(R.string.title_change_edit_template);
                    String message = getString(R.string.tips_change_rich_template);

                    getBaseActivity().getMenuDialog().setHeaderText(title).setMessage(message).setRightText(getString(R.string.label_confirm))
                    .setRightClickListener(new RichTemplateSubmitListener(this)).setLeftClickListener(new RichTemplateListener(this)).showWithMode((MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON));
                } else {

                    texts.clear();

                    if (contentEdit != null && !TextUtils.isEmpty(contentEdit.getText().toString())) {
                        texts.add(contentEdit.getText().toString());
                    }

                    switchTemplate("rich");
                    hideTemplatePanel();
                }
            } else {
                hideTemplatePanel();
            }
            break;
        case R.id.view_choseing:
            hideEntityList();
            break;
        case R.id.mv_audio:
            showAudioMenu(v);
            break;

        case R.id.ll_content:
            // Tapping the content area shows the keyboard for the EditText after a delay.
            DeviceUtils.showKeyboardDelayed(contentEdit);
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    /**
     * Dialog for a missing publishing right, with a text input; confirm goes to
     * SendApplicationClickListener and the other button to BackClickListener.
     */
    private void showNoRightDialog() {
        String title = getString(R.string.alert_title_no_right_pub);
        String message = getString(R.string.alert_msg_no_right_pub);

        getBaseActivity().getMenuDialog().setHeaderText(title).setMessage(message).setInputVisible(true).setInputType(InputType.TYPE_CLASS_TEXT)
                .setRightText(getString(R.string.label_confirm)).setRightClickListener(new SendApplicationClickListener(this))
                .setLeftClickListener(new BackClickListener(this)).showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
    }

    private void showTemplatePanel() {
        templateLayout.setVisibility(View.VISIBLE);
        // left is 43 dp as a fraction of the screen width: 129 px on a 1080 px screen gives about
        // 0.119, so the panel slides in from about 0.881 of the parent's width.
        float left = (float) DeviceUtils.dpToPx(getActivity(), 43) / DeviceUtils.getScreenWidth(getActivity());
        final TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1 - left, TranslateAnimation.RELATIVE_TO_SELF, 0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0F, TranslateAnimation.RELATIVE_TO_SELF, 0F);

        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(300L);
        animation.setStartOffset(0L);
        animation.setFillAfter(false);
        templateLayout.startAnimation(animation);
    }

    final void hideTemplatePanel() {
        // Does nothing when the panel is already hidden; the view is set to GONE before the
        // reverse slide starts.
        if (templateLayout.getVisibility() == View.VISIBLE) {
            templateLayout.setVisibility(View.GONE);

            float left = (float) DeviceUtils.dpToPx(getActivity(), 43) / DeviceUtils.getScreenWidth(getActivity());
            final TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0F, TranslateAnimation.RELATIVE_TO_PARENT,
                    1 - left, TranslateAnimation.RELATIVE_TO_SELF, 0F, TranslateAnimation.RELATIVE_TO_SELF, 0F);

            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(300L);
            animation.setStartOffset(0L);
            animation.setFillAfter(false);
            templateLayout.startAnimation(animation);
        }
    }

    private void hideKeyboard() {
        // Plain editor hides the keyboard through its EditText; the rich editor uses the window
        // token of the currently focused view.
        if (contentEdit != null) {
            DeviceUtils.hideSoftInput(getActivity(), contentEdit);
        } else if (richEditor != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Validates the content, packs fields into arrays, hands them to SegmentPublisher, clears the
     * draft and leaves the screen.
     */
    void publish(View v) {
        // The button stays disabled during publishing and is turned back on at each early return.
        v.setEnabled(false);

        if (!validateContent(true)) {
            v.setEnabled(true);
            return;
        }

        Attachment[] attachmentArray = null;
        String[] textArray = null;
        Attachment audioAttachment = null;
        long[] groupUids = null;
        long[] groupIds = null;
        long[] atUids = null;
        long[] labelIds = null;
        int recordTimeLength = -1;
        ArrayList<EntitySimpleProfile> relatedEntities = null;
        Attachment webThumAttachment = null;
        UploadParam param = null;

        // Every attachment's file must still exist; one missing file shows a dialog and stops
        // publishing.
        if (!attachments.isEmpty()) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                if (!FileUtils2.fileExists(attachment.absolutePath())) {
                    String title = getString(R.string.title_photo_miss);
                    String message = getString(R.string.tips_photo_miss);
                    String rightText = getString(R.string.label_i_know);
                    getBaseActivity().getMenuDialog().setHeaderText(title).setMessage(message).setRightText(rightText).showWithMode(MessageBoxDialog.MessageBoxButtonMode.ONE_BUTTON);
                    v.setEnabled(true);
                    return;
                }
            }
            attachmentArray = new Attachment[attachments.size()];
            attachments.toArray(attachmentArray);
        }

        if (!texts.isEmpty()) {
            textArray = new String[texts.size()];
            texts.toArray(textArray);
        }

        if (audioView != null) {
            audioView.stop();
        }

        // Only local audio whose file exists is sent; recordTimeLength stays -1 otherwise.
        if (audio != null) {
            String url = audio.audioURL;
            if (url.startsWith(UriPrefixes.filePrefix)) {
                String filePath = url.substring(UriPrefixes.filePrefix.length());
                if (FileUtils2.fileExists(filePath)) {
                    audioAttachment = new Attachment("audio.mp3", filePath);
                    recordTimeLength = audio.timeLength;
                }
            }
        }

        if (webLink != null) {
            // Link fields map onto UploadParam as title, digest to mimeType, url and content_type
            // to sortOrder; a thumbnail goes along only when the link image is a local file.
            param = new UploadParam();
            param.title = webLink.title;
            param.mimeType = webLink.digest;
            param.url = webLink.url;
            param.sortOrder = webLink.content_type;

            if (!TextUtils.isEmpty(webLink.imageURL) && webLink.imageURL.startsWith(UriPrefixes.filePrefix)) {
                webThumAttachment = new Attachment("web_thum_image.jpg", webLink.imageURL);
            }
            param.attachment = webThumAttachment;
        }

        if (visibleUsers != null && !visibleUsers.isEmpty()) {
            groupUids = new long[visibleUsers.size()];
            for (int i = 0; i < visibleUsers.size(); i++) {
                groupUids[i] = visibleUsers.get(i).uid;
            }
        }

        // Group ids are converted even when null; the result is passed as it comes.
        groupIds = LongArrayUtils.toLongArray(visibleGroupIds);

        if (!atUsers.isEmpty()) {
            atUids = new long[atUsers.size()];
            for (int i = 0; i < atUsers.size(); i++) {
                atUids[i] = atUsers.get(i).uid;
            }
        }

        // Label ids are sent only when the labels belong to this eid, so labels picked for another
        // entity are left out.
        if (labels != null && !labels.isEmpty() && eid == labelOwnerEid) {
            labelIds = new long[labels.size()];
            for (int i = 0; i < labels.size(); i++) {
                labelIds[i] = labels.get(i).labelId;
            }
        }

        if (referenceEntities.size() > 0) {

            relatedEntities = new ArrayList<EntitySimpleProfile>(referenceEntities.size());

            // Reference entities are sent in the map's key iteration order.
            for (Integer key : referenceEntities.keySet()) {
                relatedEntities.add(referenceEntities.get(key));
            }
        }

        Session session = SessionManager.getInstance().getSession();

        SegmentPublisher.getInstance().publishSegment(session.sessionId, session.uid, eid, relatedEntityProfile != null ? relatedEntityProfile.relatedEntity : null, placeProfile, -1L, textArray,
                attachmentArray, audioAttachment, recordTimeLength, null, -1, param, relatedEntities, quoteSegment, new SegmentTemplate(templateId, templateContent), labelIds,
                visibleType, groupUids, groupIds, atUids, hasQuote);

        // The draft for eid is cleared right after the hand-off.
        ProfileCache.getInstance().clearAll(eid);

        // The toast "发布成功" (published) and the exit follow the hand-off directly, without waiting
        // for a reply in this class.
        ToastUtils.show(getActivity(), "发布成功");
        // Set before onBackPressed so allowBackPress lets it through.
        published = true;
        Activity activity = getActivity();
        activity.onBackPressed();
        // When the quote came from the arguments, a second back press also leaves the screen
        // below.
        if(hasQuote){
            activity.onBackPressed();
        }
    }

    /**
     * Sends an edit of editSegment: texts, images split into new uploads and kept URLs, audio,
     * link, references, quote and template, with a popup shown until the reply.
     */
    void updateSegment(View v) {
        v.setEnabled(false);

        if (!validateContent(true)) {
            v.setEnabled(true);
            return;
        }

        // -1 is sent for the quote entity and segment when there is no quote.
        long quoteEid = quoteSegment != null ? quoteSegment.entity.eid : -1;
        long quoteSid = quoteSegment != null ? quoteSegment.sid : -1;
        Attachment[] attachmentUpload = null;
        String[] attachmentPaths = null;
        String[] textArray = null;
        Attachment audioAttachment = null;
        String audioURL = null;
        int audioTimeLength = -1;
        String webLinkUrl = null;
        String webLinkTitle = null;
        String webLinkDigest = null;
        int webLinkType = -1;
        Attachment webThumAttachment = null;
        long[] replyEids = null;

        if (!texts.isEmpty()) {
            textArray = new String[texts.size()];
            texts.toArray(textArray);
        }

        if (!attachments.isEmpty()) {
            attachmentUpload = new Attachment[attachments.size()];
            attachmentPaths = new String[attachments.size()];
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                // The two arrays are index-aligned: a kept http image fills the path slot and a
                // new one the upload slot. [remote A, local B] gives uploads [null, B] and paths
                // [A, null].
                if (TextUtils.equals(attachment.scheme, UriPrefixes.httpPrefix)) {
                    attachmentUpload[i] = null;
                    attachmentPaths[i] = attachment.filePath;
                } else {
                    attachmentUpload[i] = attachment;
                    attachmentPaths[i] = null;
                    // 清除原图片各尺寸在内存缓存中的版本
                    if (editSegment.content.imageURLs != null && editSegment.content.imageURLs.size() > i) {
                        MemoryCacheUtils.removeFromCache(ImageType.NORMAL.withImageType(editSegment.content.imageURLs.get(i)), ImageLoader.getInstance().getMemoryCache());
                        MemoryCacheUtils.removeFromCache(ImageType.ORIG.withImageType(editSegment.content.imageURLs.get(i)), ImageLoader.getInstance().getMemoryCache());
                    }
                }
            }
        }

        if (audioView != null) {
            audioView.stop();
        }

        // Local audio is uploaded as a file; audio already on the server is sent back by URL.
        if (audio != null) {
            String url = audio.audioURL;
            if (url.startsWith(UriPrefixes.filePrefix)) {
                String filePath = url.substring(UriPrefixes.filePrefix.length());
                if (FileUtils2.fileExists(filePath)) {
                    audioAttachment = new Attachment("audio.mp3", filePath);
                    audioTimeLength = audio.timeLength;
                }
            } else if (url.startsWith(UriPrefixes.httpPrefix)) {
                audioURL = url;
            }
        }

        if (webLink != null) {
            webLinkUrl = webLink.url;
            webLinkTitle = webLink.title;
            webLinkDigest = webLink.digest;
            webLinkType = webLink.content_type;

            if (!TextUtils.isEmpty(webLink.imageURL) && webLink.imageURL.startsWith(UriPrefixes.filePrefix)) {
                webThumAttachment = new Attachment("web_thum_image.jpg", webLink.imageURL);
            }
        }

        // Only the eids of the reference entities are sent.
        if (referenceEntities.size() > 0) {
            replyEids = new long[referenceEntities.size()];
            int i = 0;
            for (Integer key : referenceEntities.keySet()) {
                EntitySimpleProfile simpleProfile = referenceEntities.get(key);
                replyEids[i] = simpleProfile.eid;
                i++;
            }
        }

        Session session = SessionManager.getInstance().getSession();
        Request request = ApiRequests.updateSegContent(session.sessionId, session.uid, eid, editSegment.sid, textArray, attachmentUpload, attachmentPaths, audioAttachment, audioTimeLength, audioURL, null, -1,
                null, webLinkUrl, webLinkTitle, webLinkDigest, webThumAttachment, webLinkType, replyEids, quoteEid, quoteSid, templateId, templateContent);
        // The request's hash names the cached image copies; the success branch deletes them with
        // the same request.hashCode().
        int hash = request.hashCode();

        if (null != attachmentUpload && attachmentUpload.length > 0) {
            String dstPath;
            for (int i = 0; i < attachmentUpload.length; i++) {
                if (null != attachmentUpload[i]) {
                    String srcPath = attachmentUpload[i].filePath;
                    String cacheFilename = SegmentPublisher.getSegmentImageName(hash, i);
                    // Each new image is copied to a cache file named from the hash and its index;
                    // a failed copy is only logged.
                    dstPath = FileUtils2.getImageCachePath(MyApplication.getInstance(), cacheFilename);
                    if (null != dstPath) {
                        int ret = FileUtils2.copyFile(srcPath, dstPath);
                        if (0 != ret) {
                            Logger.debug("copyFileData fail. srcFilePath: %s, destFilePath: %s", srcPath, dstPath);
                        }
                    }
                }
            }
        }

        // The popup is dismissed in both onRequestFinished and onRequestError.
        getBaseActivity().getPopupDialog().show();
        RequestHub.getInstance(MyApplication.getInstance()).execute(request, this);
    }

    /**
     * Checks that the current template has content and that the identity allows publishing;
     * showToast only controls the empty-content toast.
     */
    boolean validateContent(boolean showToast) {
        if (TextUtils.equals(templateId, "default")) {
            // The default template accepts any one of audio, images, text, link or a reference
            // entity.
            if (audio != null || attachments.size() > 0 || texts.size() > 0 || webLink != null || referenceEntities.size() > 0) {
                if (mustCheckIdentity) {
                    // When the identity must be checked, only states 1, 2 and 3 pass; any other
                    // state shows the no-right dialog.
                    if (identityState != 1 && identityState != 2 && identityState != 3) {
                        showNoRightDialog();
                        return false;
                    }
                }
                return true;
            } else {
                if (showToast) {
                    ToastUtils.show(getActivity(), R.string.post_empty_segment);
                }
                return false;
            }
        } else if (TextUtils.equals(templateId, "rich")) {
            // The rich template counts only images and text.
            if (attachments.size() > 0 || texts.size() > 0) {
                if (mustCheckIdentity) {
                    if (identityState != 1 && identityState != 2 && identityState != 3) {
                        showNoRightDialog();
                        return false;
                    }
                }

                return true;
            } else {
                if (showToast) {
                    ToastUtils.show(getActivity(), R.string.post_empty_segment);
                }

                return false;
            }
        } else {
            // An unknown template id always fails without any message.
            return false;
        }
    }

    @Override
    public void handleMessage2(Message2 message, Bundle data) {
        switch (message.type) {

        case LOCATION_UPDATE_SUCCESS:
            // Stores the latest location for the place picker.
            location = data.getParcelable("location");
            break;

        default:
            break;
        }
    }

    /**
     * Writes every draft field for the given eid to ProfileCache; in edit mode nothing is saved.
     */
    void saveDraft(long eid) {
        if (editMode != 1) {

            // In the default template texts is first replaced by the current EditText string.
            if (TextUtils.equals(templateId, "default")) {
                texts.clear();

                if (contentEdit != null && !TextUtils.isEmpty(contentEdit.getText().toString())) {
                    texts.add(contentEdit.getText().toString());
                }
            }

            // Null fields, such as no audio or link, are passed to the cache as they are.
            ProfileCache.getInstance().saveTextList(eid, texts);
            ProfileCache.getInstance().saveImageList(eid, imagePaths);
            ProfileCache.getInstance().saveAudio(eid, audio);
            ProfileCache.getInstance().saveLink(eid, webLink);
            ProfileCache.getInstance().saveReplies(eid, referenceEntities);
            ProfileCache.getInstance().saveSegment(eid, quoteSegment);
            ProfileCache.getInstance().saveLabels(eid, labels);
            ProfileCache.getInstance().saveLocation(eid, placeProfile);
            ProfileCache.getInstance().saveVisitType(eid, visibleType);
            ProfileCache.getInstance().saveVisitUsers(eid, visibleUsers);
            ProfileCache.getInstance().saveVisitGroups(eid, visibleGroupIds);
            ProfileCache.getInstance().saveTemplateId(eid, templateId);
            ProfileCache.getInstance().saveTemplateContent(eid, templateContent);
        }
    }

    public void addPhotos(List<ProfileItem> photos) {
        // Adding photos runs on a worker thread through PhotoListRunnable.
        ThreadHelper.execute(new PhotoListRunnable(this, photos));
    }

    @Override
    public void onRequestFinished(final Request request, final Bundle resultData) {
        // Every reply closes the popup and turns the right button back on, whatever the request.
        getBaseActivity().getPopupDialog().dismiss();
        View btnRight = contentView != null ? contentView.findViewById(R.id.btn_right) : null;

        if (btnRight != null) {
            btnRight.setEnabled(true);
        }

        StateCode code = resultData.getParcelable(ResponseKeys.retCode);

        // The per-type handling runs only when isSystemError() reports true; any other code goes
        // to handleServiceError.
        if (code.isSystemError()) {
            switch (request.getRequestType()) {
                case 14001: {
                    // identityState is stored whether or not the check is required; the dialog
                    // appears only when it is required and the state is not 1, 2 or 3.
                    identityState = resultData.getInt("identity");
                    if (mustCheckIdentity) {
                        if (identityState == 1 || identityState == 2 || identityState == 3) {

                        } else {
                            showNoRightDialog();
                        }
                    }
                    break;
                }
                case 14030: {
                    // Only the label and icon change here; the visibleType field keeps its value.
                    int type = resultData.getInt("visible_type");
                    showVisibleType(type);
                    break;
                }

                case 14036: {

                    ArrayList entities = resultData.getParcelableArrayList("entities");

                    // A first page (offset 0 or less) replaces the list; later pages append.
                    if (request.getInt("offset") <= 0) {
                        getEntityAdapter().clearItems();
                    }

                    if (entities != null) {
                        getEntityAdapter().addAllItems(entities);
                        // Loading more stays enabled only after a full page of 100 entities.
                        if (entities.size() == getPageSize()) {
                            ((XListView) getEntityListView()).setPullLoadEnable(true);
                        } else {
                            ((XListView) getEntityListView()).setPullLoadEnable(false);
                        }

                        // With no target yet, the first entity becomes the target and the identity
                        // check is turned off.
                        if (null == entity) {
                            entity = (EntitySimpleProfile) entities.get(0);
                            eid = entity.eid;
                            mustCheckIdentity = false;
                            showEntityHeader();
                        }
                    }
                    // 设置选择面板的高度
                    layoutEntityList();
                    getEntityAdapter().notifyDataSetChanged();
                    break;
                }
                case 15017: {

                    // A returned segment means the edit succeeded; the cached image copies made in
                    // updateSegment are deleted by the request's hash.
                    SegmentProfile segment = resultData.getParcelable("segment_profile");

                    if (segment != null) {
                        ToastUtils.show(getActivity(), "编辑成功");
                        SegmentPublisher.getInstance().deleteImages(request.hashCode());

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("segment_profile", segment);
                        bundle.putLong("sid", segment.sid);

                        Session session = SessionManager.getInstance().getSession();
                        // This only drops an entry whose key matches this hash. That works
                        // only while these arguments (offset 0L, 0, page size 20) equal those of
                        // the request that filled the cache.
                        getApiClient().removeCacheEntries(ApiRequests.getNewestSegments(session.sessionId, session.uid, editSegment.entity.eid, 0L, 0, 20).hashCode(),
                                14008);

                        // Other screens learn about the new segment and sid through the message
                        // pump, then this screen closes with RESULT_OK.
                        MessagePump.getInstance().post(Message2.MessageType.SEG_UPDATE_SEGMENT_SUCCESS, bundle);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }

                    break;
                default:
                    break;
            }
        } else {
            handleServiceError(request, resultData);
        }
    }

    @Override
    public void onRequestError(final Request request, final Bundle resultData, int httpCode, int netCode) {
        getBaseActivity().getPopupDialog().dismiss();
        View btnRight = contentView != null ? contentView.findViewById(R.id.btn_right) : null;

        if (btnRight != null) {
            btnRight.setEnabled(true);
        }

        // Errors from the identity and entity-list requests are not shown; all others are
        // reported.
        switch (request.getRequestType()) {
            case 14001:
            case 14036:
                break;
            default:
                showRequestError(request, resultData, httpCode, netCode);
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The offset is the number of items already loaded, so after 100 items the next request
        // starts at 100.
        Session session = SessionManager.getInstance().getSession();
        getApiClient().execute(ApiRequests.getPublishableEntities(session.sessionId, session.uid, getEntityAdapter().getCount(), getPageSize()), this);
    }

    private void refreshEntities() {
        // Binds the list and adapter before the request so the reply has a list to fill.
        getEntityListView();
        Session session = SessionManager.getInstance().getSession();
        getApiClient().execute(ApiRequests.getPublishableEntities(session.sessionId, session.uid, 0, getPageSize()), this);
    }

    /**
     * Binds the entity list on first use: pull-to-refresh off, load-more off until a full page
     * arrives, and this fragment as its listener.
     */
    final ListView getEntityListView() {
        if (entityListView == null) {
            entityListView = (ListView) contentView.findViewById(R.id.list_view);
            ((XListView) entityListView).setPullRefreshEnable(false);
            ((XListView) entityListView).setPullLoadEnable(false);
            ((XListView) entityListView).setXListViewListener(this);

            entityListView.setAdapter(getEntityAdapter());
            entityListView.setOnItemClickListener(new ItemSelectListener(this));
        }
        return entityListView;
    }

    final EntitySimpleProfileAdapter getEntityAdapter() {
        if (entityAdapter == null) {
            entityAdapter = new EntitySimpleProfileAdapter(getActivity());
        }
        return entityAdapter;
    }

    private int getPageSize() {
        return 100;
    }

    /**
     * Sums the measured heights of every adapter item, each built fresh with no recycled view and
     * measured without limits; three items of 120 px give 360 px.
     */
    private int measureListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int allHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            allHeight += item.getMeasuredHeight();
        }
        return allHeight;
    }

    /**
     * Opens the entity list, hiding the avatar, growing the list from zero size over 300 ms and
     * sliding it up from the bottom bar over 500 ms.
     */
    private void showEntityList() {
        getEntityListView().setVisibility(View.VISIBLE);
        choosingView.setVisibility(View.VISIBLE);
        entityAvatarLayout.setVisibility(View.INVISIBLE);

        ObjectAnimator.ofFloat(getEntityListView(), View.SCALE_X, 0F, 1F).setDuration(300L).start();
        ObjectAnimator.ofFloat(getEntityListView(), View.SCALE_Y, 0F, 1F).setDuration(300L).start();
        ObjectAnimator.ofFloat(getEntityListView(), View.TRANSLATION_Y, bottomSettingLayout.getBottom(), 0F).setDuration(500L).start();
        getEntityAdapter().notifyDataSetChanged();
    }

    /**
     * Shrinks the list to 0.8 and slides it down to the bottom bar's top; AnimationEndListener
     * runs when the slide ends.
     */
    final void hideEntityList() {
        ObjectAnimator.ofFloat(getEntityListView(), View.SCALE_X, 1F, 0.8F).setDuration(300L).start();
        ObjectAnimator.ofFloat(getEntityListView(), View.SCALE_Y, 1F, 0.8F).setDuration(300L).start();

        ObjectAnimator animator = ObjectAnimator.ofFloat(getEntityListView(), View.TRANSLATION_Y, getEntityListView().getTop(), bottomSettingLayout.getTop())
                .setDuration(500L);

        animator.addListener(new AnimationEndListener(this));
        animator.start();
    }

    /**
     * Sizes the list to its content only when it fits within contentView's height; otherwise the
     * layout's own size is kept.
     */
    private void layoutEntityList() {
        int listHeight = measureListHeight(getEntityListView());
        if (listHeight < contentView.getHeight()) {
            // Small-icon width and the measured height, with side margins, anchored to the
            // bottom-right corner.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.icon_size_small), listHeight);
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.margin_l6), 0, getResources().getDimensionPixelSize(R.dimen.margin_l6), 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            getEntityListView().setLayoutParams(layoutParams);
        }
    }
}
