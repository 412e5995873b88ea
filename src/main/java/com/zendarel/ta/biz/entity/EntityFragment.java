package com.zendarel.ta.biz.entity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.SegmentListAdapter4;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.biz.search.SegmentSearchFragment2;
import com.zendarel.ta.biz.widget.EditBoxDialog;
import com.zendarel.ta.biz.widget.TagGroup;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.biz.widget.share.ShareDialog;
import com.zendarel.ta.biz.widget.timessquare.CalendarPickerView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.PhotoPicker;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.entity.LabelsLoader;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.base.LabelProfile;
import com.zendarel.ta.net.model.item.entity.EntityIdentityType;
import com.zendarel.ta.net.model.item.entity.EntityLabelProfile;
import com.zendarel.ta.net.model.item.entity.EntityProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.GetEntityLabelsSortType;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import com.zendarel.ta.db.DbManager;
import com.zendarel.ta.db.dao.RequestDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An entity's page: its header (background, avatar, name, mood, owners and followers) above its
 * segment timeline. The timeline shows the newest segments (14008, paged by offset) until a date
 * or a label is chosen; then it pages the segments before that date (14061) through
 * LoadEntitiesRunnable. Owners can change the avatar and background here; others can apply to
 * become an owner. The toolbar with the date and label buttons is pinned under the header bar once
 * the header scrolls away. Opened with the argument "entity_simple_profile".
 */
public class EntityFragment extends XListFragment implements View.OnClickListener,
        RequestManager.RequestListener, MessageHandler, XListFragment.OnPageNeededListener,
        SegmentListAdapter4.OnSegmentActionListener, TagGroup.OnTagDragListener,
        ViewGroup.OnHierarchyChangeListener, ViewTreeObserver.OnScrollChangedListener {

    private static final int PAGE_SIZE = 20;
    private static final int LABEL_PAGE_SIZE = 50;

    /**
     * What the next picked photo becomes: 2 the avatar, 3 the background (set by
     * BackgroundOptionListener). Static so that it survives the fragment being rebuilt while the
     * picker or the cropper is open.
     */
    static int pickType = 0;

    EntitySimpleProfile simpleProfile;
    /** Null until 14002 answers. */
    EntityProfile entityProfile;
    long entityId;
    /** EntityIdentityType; OTHER until 14001 answers. */
    int identity = EntityIdentityType.OTHER;

    // header
    View headerView;
    View toolbarView;
    ImageView backgroundView;
    ImageView avatarView;
    private View headerNavView;
    private TextView nameText;
    private TextView moodText;
    private TextView ownersText;
    private TextView followersText;
    private View visibleUsersView;
    private Button applyButton;
    Button timeButton;
    private View tagPanel;
    TagGroup tagGroup;

    // date jump dialog
    View calendarDialogView;
    CalendarPickerView calendarView;
    View earliestLayout;
    View latestLayout;
    RadioButton earliestRadio;
    RadioButton latestRadio;
    TextView earliestText;
    TextView latestText;
    ImageView arrowImage;
    /** Current x translation of arrowImage; 0 or less until it has been placed. */
    int pageOffset;

    /** Earliest and latest segment dates (14064). */
    Date earliestDate;
    Date latestDate;
    private boolean calendarRequested;

    /**
     * Segments before startDate are shown when allTimeRange is false; startDate stays null until
     * a date is confirmed in the dialog.
     */
    Date startDate;
    boolean allTimeRange = true;
    /** 0: newest, 1: by date, 2: by label. */
    int segmentFilterMode = 0;

    ArrayList<LabelProfile> labels = new ArrayList<LabelProfile>();
    LabelProfile selectedLabel;
    boolean labelFilterOn;
    /** Label whose first page has been asked for; it becomes selectedLabel when that page comes. */
    private LabelProfile pendingLabel;
    /** Posts of this entity still in the publish queue, shown first on the newest page (not counted in offsets). */
    private int pendingCount;

    /** Pages of the filtered timeline (14061); the adapter gets a copy. */
    List<SegmentSummary> beforeSegments = new ArrayList<SegmentSummary>();
    boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        simpleProfile = getArguments().getParcelable("entity_simple_profile");
        entityId = simpleProfile.eid;
        MessagePump.getInstance().addListener(MessageType.ENTITY_UPDATE_NAME, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_UPDATE_MOOD, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_UPDATE_AVATAR_SUCCESS, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_UPDATE_BACKGROUND_SUCCESS, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_ADD_SEG_SUCCESS, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_MOVE_SUCCESS, this);
        MessagePump.getInstance().addListener(MessageType.SEG_DEL_SUCCESS, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_ADD_SEG_WAITING, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_ADD_SEG_SENDING, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_ADD_SEG_FAILED, this);
        MessagePump.getInstance().addListener(MessageType.SEG_UPDATE_SEGMENT_SUCCESS, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Built once per fragment instance; a recreated view reuses contentView.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_entity_layout, container, false);
            headerNavView = contentView.findViewById(R.id.header_nav);

            headerView = inflater.inflate(R.layout.listview_header_entity_layout, null, false);
            backgroundView = (ImageView) headerView.findViewById(R.id.img_background);
            avatarView = (ImageView) headerView.findViewById(R.id.img_eavatar);
            nameText = (TextView) headerView.findViewById(R.id.tv_ename);
            moodText = (TextView) headerView.findViewById(R.id.tv_mood);
            ownersText = (TextView) headerView.findViewById(R.id.tv_owners);
            followersText = (TextView) headerView.findViewById(R.id.tv_followers);
            visibleUsersView = headerView.findViewById(R.id.tv_visible_users);
            applyButton = (Button) headerView.findViewById(R.id.btn_apply);
            toolbarView = headerView.findViewById(R.id.ll_toolbar);
            timeButton = (Button) toolbarView.findViewById(R.id.btn_time);
            tagPanel = toolbarView.findViewById(R.id.ll_tags);
            tagGroup = (TagGroup) toolbarView.findViewById(R.id.tag_group);
            tagGroup.setOnTagDragListener(this);
            tagGroup.setOnHierarchyChangeListener(this);

            backgroundView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            applyButton.setOnClickListener(this);
            ownersText.setOnClickListener(this);
            followersText.setOnClickListener(this);
            visibleUsersView.setOnClickListener(this);
            timeButton.setOnClickListener(this);
            toolbarView.findViewById(R.id.btn_label).setOnClickListener(this);
            toolbarView.findViewById(R.id.btn_search).setOnClickListener(this);
            toolbarView.findViewById(R.id.tv_all_tags).setOnClickListener(new ActionClickListener(this));

            calendarDialogView = inflater.inflate(R.layout.dialog_entity_calendar_layout, null, false);
            calendarView = (CalendarPickerView) calendarDialogView.findViewById(R.id.calendar_view);
            earliestLayout = calendarDialogView.findViewById(R.id.ll_earliest);
            latestLayout = calendarDialogView.findViewById(R.id.ll_latest);
            earliestRadio = (RadioButton) calendarDialogView.findViewById(R.id.rb_earliest);
            latestRadio = (RadioButton) calendarDialogView.findViewById(R.id.rb_latest);
            earliestText = (TextView) calendarDialogView.findViewById(R.id.tv_earliest);
            latestText = (TextView) calendarDialogView.findViewById(R.id.tv_latest);
            arrowImage = (ImageView) calendarDialogView.findViewById(R.id.img_arrow);

            getListView().addHeaderView(headerView, null, false);
            getListView().setAdapter(getAdapter());
            getListView().getViewTreeObserver().addOnScrollChangedListener(this);

            showSimpleProfile();

            Session session = SessionManager.getInstance().getSession();
            getApiClient().execute(ApiRequests.getEntityIdentity(session.sessionId, session.uid, entityId), this);
            getApiClient().execute(ApiRequests.getEntityBasicInfo(session.sessionId, session.uid, entityId), this);
            getApiClient().execute(ApiRequests.getSegsTimeRange(session.sessionId, session.uid, entityId), this);
            getApiClient().execute(ApiRequests.getLabels(session.sessionId, session.uid, entityId,
                    GetEntityLabelsSortType.SORT_BY_CREATE_TIME, 0, LABEL_PAGE_SIZE), this);
            loadSegments();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(simpleProfile.name);
        // The right button leads to the entity's details.
        setRightIcon(R.drawable.ic_nav_more_white_selector, this);
        // Runs after the first layout, when the header has its size.
        getListView().post(new ParentCheckRunnable(this));
    }

    @Override
    public void onDestroy() {
        MessagePump.getInstance().removeListenerFromAllTypes(this);
        super.onDestroy();
    }

    @Override
    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.list_view);
            ((XListView) listView).setPullRefreshEnable(true);
            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setXListViewListener(this);
        }
        return listView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SegmentListAdapter4(getActivity());
            ((SegmentListAdapter4) adapter).setListener(this);
        }
        return adapter;
    }

    @Override
    protected ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
        }
        return progressBar;
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * Offset of the next page of the filtered timeline.
     */
    int getBeforeCount() {
        return beforeSegments.size();
    }

    /**
     * Hash of the first-page newest request, the one whose cached reply LoadEntitiesRunnable
     * drops before a reload. The same request (reid 0, offset 0, 20) is built by SegmentPublisher
     * and the like handlers.
     */
    int segmentListRequestHash() {
        Session session = SessionManager.getInstance().getSession();
        return ApiRequests.getNewestSegments(session.sessionId, session.uid, entityId, 0L, 0,
                getPageSize()).hashCode();
    }

    @Override
    protected void attachScrollListener() {
        // ScrollStateListener does nothing itself; the loader asks for the next page.
        getListView().setOnScrollListener(new ScrollPageLoader(this, new ScrollStateListener(this)));
    }

    /**
     * Loads the first page for the current filters: the newest segments when no date and no label
     * is chosen, otherwise the segments before startDate through LoadEntitiesRunnable.
     */
    final void loadSegments() {
        if (allTimeRange && !labelFilterOn) {
            Session session = SessionManager.getInstance().getSession();
            getProgressBar().setVisibility(View.VISIBLE);
            getApiClient().execute(ApiRequests.getNewestSegments(session.sessionId, session.uid,
                    entityId, 0L, 0, getPageSize()), this);
        } else {
            new LoadEntitiesRunnable(this).run();
        }
    }

    private void loadMoreSegments() {
        setLoading(false);
        if (allTimeRange && !labelFilterOn) {
            Session session = SessionManager.getInstance().getSession();
            getApiClient().execute(ApiRequests.getNewestSegments(session.sessionId, session.uid,
                    entityId, 0L, getItemCount() - pendingCount, getPageSize()), this);
        } else if (hasMore) {
            new LoadEntitiesRunnable(this).run();
        } else {
            stopXListLoading();
        }
    }

    @Override
    public void onPageNeeded(int startIndex, int pageSize) {
        loadMoreSegments();
    }

    @Override
    protected void onRefreshBlocked() {
        loadMoreSegments();
    }

    @Override
    public void onRefresh() {
        if (!allTimeRange || labelFilterOn) {
            beforeSegments.clear();
            hasMore = true;
        }
        new LoadEntitiesRunnable(this).run();
    }

    private void showSimpleProfile() {
        nameText.setText(simpleProfile.name);
        moodText.setText(simpleProfile.mood);
        ImageLoader.getInstance().displayImage(
                ImageType.THUMBNAILS.withImageType(simpleProfile.avatarURL), avatarView,
                ImageOptions.getCenterCropOptions());
    }

    private void showEntityProfile() {
        nameText.setText(entityProfile.name);
        moodText.setText(entityProfile.mood);
        setTitle2(entityProfile.name);
        ImageLoader.getInstance().displayImage(
                ImageType.THUMBNAILS.withImageType(entityProfile.avatarURL), avatarView,
                ImageOptions.getCenterCropOptions());
        ImageLoader.getInstance().displayImage(ImageType.ORIG.withImageType(entityProfile.bgURL),
                backgroundView, ImageOptions.getThumbOptions());
        ownersText.setText(String.format(getString(R.string.entity_page_owner_count),
                entityProfile.ownerCount));
        followersText.setText(String.format(getString(R.string.entity_page_follower_count),
                entityProfile.followedCount));
        ((SegmentListAdapter4) getAdapter()).setEntity(entityProfile);
    }

    private boolean isOwner() {
        return identity == EntityIdentityType.ADMIN || identity == EntityIdentityType.OWNER;
    }

    private void showIdentity() {
        applyButton.setVisibility(isOwner() ? View.GONE : View.VISIBLE);
        visibleUsersView.setVisibility(isOwner() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fades the header bar in as the entity header scrolls under it: transparent while the
     * background is fully shown, opaque once it has gone.
     */
    final void updateHeaderAlpha() {
        if (headerNavView == null) {
            return;
        }
        int range = backgroundView.getHeight() - headerNavView.getHeight();
        int headerPosition = getListView().getHeaderViewsCount() - 1;
        float alpha = 1f;
        if (range > 0 && getListView().getFirstVisiblePosition() <= headerPosition) {
            alpha = Math.min(1f, Math.max(0f, -headerView.getTop() / (float) range));
        }
        headerNavView.getBackground().mutate().setAlpha((int) (alpha * 255));
    }

    @Override
    public void onScrollChanged() {
        int headerPosition = getListView().getHeaderViewsCount() - 1;
        boolean inHeader = toolbarView.getParent() == headerView;
        // Top of the toolbar's place in the header; while pinned it is kept free by padding.
        int toolbarTop = headerView.getTop() + (inHeader ? toolbarView.getTop()
                : headerView.getHeight() - headerView.getPaddingBottom());
        boolean pin = getListView().getFirstVisiblePosition() > headerPosition
                || toolbarTop < headerNavView.getBottom();
        if (pin && inHeader) {
            headerView.setPadding(0, 0, 0, toolbarView.getHeight());
            ((ViewGroup) headerView).removeView(toolbarView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.header_nav);
            ((ViewGroup) contentView).addView(toolbarView, params);
            ThreadHelper.post(new ParentCheckViewRunnable(this));
        } else if (!pin && toolbarView.getParent() == contentView) {
            ((ViewGroup) contentView).removeView(toolbarView);
            headerView.setPadding(0, 0, 0, 0);
            ((ViewGroup) headerView).addView(toolbarView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ThreadHelper.post(new ParentCheckRunnable(this));
        } else {
            updateHeaderAlpha();
        }
    }

    /**
     * Opens the label panel by growing the toolbar, or closes it.
     */
    private void toggleTagPanel() {
        if (tagPanel.getVisibility() == View.VISIBLE) {
            tagPanel.setVisibility(View.GONE);
            return;
        }
        tagPanel.setVisibility(View.VISIBLE);
        tagPanel.measure(View.MeasureSpec.makeMeasureSpec(toolbarView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        if (toolbarView.getParent() == headerView) {
            animator.addUpdateListener(new HeightAnimatorListener(this, toolbarView.getBottom(),
                    tagPanel.getMeasuredHeight()));
        } else {
            animator.addUpdateListener(new SlideHeightListener(this, toolbarView.getBottom(),
                    tagPanel.getMeasuredHeight()));
        }
        animator.start();
    }

    /**
     * "All labels": closes the label panel and, when a label is chosen, drops the label filter
     * and reloads.
     */
    final void hideKeyboardAndResetTags() {
        DeviceUtils.hideSoftInput(getActivity(), contentView);
        tagPanel.setVisibility(View.GONE);
        pendingLabel = null;
        if (labelFilterOn) {
            selectedLabel = null;
            labelFilterOn = false;
            segmentFilterMode = allTimeRange ? 0 : 1;
            tagGroup.setTags(labels);
            beforeSegments.clear();
            hasMore = true;
            loadSegments();
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Every label tag taps through TagClickListener (which then calls TagGroup.onTagClick and
        // so onTagToggled); the tag's own gesture handling is switched off for that.
        TagGroup.TagView tagView = (TagGroup.TagView) child;
        tagView.setOnTouchListener(null);
        tagView.setOnClickListener(new TagClickListener(this, tagGroup, tagView,
                (LabelProfile) tagView.getTag()));
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    @Override
    public boolean onTagDragStart(TagGroup group, TagGroup.TagView tagView) {
        return false;
    }

    @Override
    public void onTagDragEnd(TagGroup group, TagGroup.TagView tagView) {
    }

    /**
     * A tapped label: a new one is asked for and becomes the filter when its first page arrives;
     * tapping the chosen one again is handled by TagClickListener, which turns the filter off,
     * after which the list is reloaded.
     */
    @Override
    public void onTagToggled(TagGroup group, TagGroup.TagView tagView) {
        LabelProfile label = (LabelProfile) tagView.getTag();
        if (selectedLabel != null && selectedLabel.labelId == label.labelId) {
            segmentFilterMode = allTimeRange ? 0 : 1;
            ThreadHelper.post(new LoadEntitiesRunnable(this));
            return;
        }
        pendingLabel = label;
        // LoadEntitiesRunnable pages labelled segments before startDate; unset means now.
        if (startDate == null) {
            startDate = new Date();
        }
        Session session = SessionManager.getInstance().getSession();
        getProgressBar().setVisibility(View.VISIBLE);
        getApiClient().execute(ApiRequests.getBeforeSegments(session.sessionId, session.uid,
                entityId, 0L, startDate.getTime(), label.labelId, 1, 0, getPageSize()), this);
    }

    private void checkSelectedTag() {
        for (int i = 0; i < tagGroup.getChildCount(); i++) {
            TagGroup.TagView tagView = (TagGroup.TagView) tagGroup.getChildAt(i);
            LabelProfile label = (LabelProfile) tagView.getTag();
            tagView.setChecked(label != null && label.labelId == selectedLabel.labelId);
        }
    }

    /**
     * The date jump dialog, between the earliest and the latest segment's day.
     */
    private void showCalendarDialog() {
        timeButton.setEnabled(false);
        calendarView.setOnDateSelectedListener(new CalendarDateListener(this, latestDate, earliestDate));
        // The calendar's last date is exclusive, so it ends the day after latestDate. A date chosen
        // before is selected again; on a first open DialogShowListener selects the latest day.
        CalendarPickerView.FluentInitializer initializer = calendarView.init(earliestDate,
                new Date(latestDate.getTime() + 86400000L));
        if (startDate != null) {
            initializer.withSelectedDate(startDate);
        }
        earliestLayout.setOnClickListener(new FirstTabClickListener(this, earliestDate));
        latestLayout.setOnClickListener(new SecondTabClickListener(this, latestDate));

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(calendarDialogView)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.label_cancel), new CancelClickListener2(this))
                .setPositiveButton(getString(R.string.label_confirm), new ConfirmDateClickListener(this))
                .create();
        dialog.setOnShowListener(new DialogShowListener(this, dialog, latestDate));
        getBaseActivity().dialogShowing = true;
        dialog.show();
    }

    private void showApplyDialog() {
        getBaseActivity().getBottomDialog()
                .setHeaderText(getString(R.string.label_apply_owner))
                .setInputText("")
                .setRightClickListener(new ApplySendClickListener(this))
                .showWithMode(EditBoxDialog.ButtonMode.TWO_BUTTON);
    }

    @Override
    public void onClick(View view) {
        Bundle args = new Bundle();
        switch (view.getId()) {
            case R.id.btn_right:
                // The details need the full profile.
                if (entityProfile != null) {
                    args.putParcelable("entity_profile", entityProfile);
                    args.putParcelable("entity_simple_profile", simpleProfile);
                    args.putInt("identity", identity);
                    ActivityLauncher.open(getActivity(), EntityProfileFragment.class.getName(), args);
                }
                break;
            case R.id.img_eavatar:
                if (isOwner()) {
                    pickType = 2;
                    PhotoPicker.showPickDialog(this, "修改头像", true);
                } else {
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(entityProfile != null ? entityProfile.avatarURL : simpleProfile.avatarURL);
                    List<ViewSnapshot> views = ViewSnapshot.createFromViews(urls, avatarView);
                    PhotoBrowserLauncher.openPhotoBrowser(getActivity(), views, 0);
                }
                break;
            case R.id.img_background:
                if (isOwner() && entityProfile != null) {
                    new AlertDialog.Builder(getActivity())
                            .setItems(new String[]{getString(R.string.entity_page_change_background),
                                    getString(R.string.label_cancel)}, new BackgroundOptionListener(this))
                            .show();
                }
                break;
            case R.id.btn_apply:
                showApplyDialog();
                break;
            case R.id.tv_owners:
                if (entityProfile != null) {
                    args.putInt("identity", identity);
                    args.putParcelable("entity_profile", entityProfile);
                    ActivityLauncher.open(getActivity(), EntityOwnerFragment.class.getName(), args);
                }
                break;
            case R.id.tv_followers:
                args.putParcelable("entity_simple_profile", simpleProfile);
                ActivityLauncher.open(getActivity(), FollowersFragment.class.getName(), args);
                break;
            case R.id.tv_visible_users:
                // VisibleUsersFragment reads the simple profile under "entity_profile".
                args.putParcelable("entity_profile", simpleProfile);
                ActivityLauncher.open(getActivity(), VisibleUsersFragment.class.getName(), args);
                break;
            case R.id.btn_time:
                if (latestDate != null) {
                    showCalendarDialog();
                } else {
                    // Shown when the time range arrives.
                    calendarRequested = true;
                    Session session = SessionManager.getInstance().getSession();
                    getApiClient().execute(ApiRequests.getSegsTimeRange(session.sessionId,
                            session.uid, entityId), this);
                }
                break;
            case R.id.btn_label:
                toggleTagPanel();
                break;
            case R.id.btn_search:
                // Searches the segments of this entity (scope 2 needs the full profile).
                if (entityProfile != null) {
                    args.putInt("search_scope", 2);
                    args.putParcelable("entity_profile", entityProfile);
                    ActivityLauncher.open(getActivity(), SegmentSearchFragment2.class.getName(), args);
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("Request Code: %d, Result Code: %d", requestCode, resultCode);
        // A crop step answers later with the bitmap, so pickType is kept until one arrives.
        Bitmap bitmap = PhotoPicker.getPickedBitmap(this, data, requestCode, resultCode);
        if (bitmap != null) {
            Session session = SessionManager.getInstance().getSession();
            switch (pickType) {
                case 2:
                    getApiClient().execute(ApiRequests.updateEntityAvatar(session.sessionId,
                            session.uid, entityId, new Attachment("avatar.jpg",
                                    BitmapUtils.compressToJpegBytes(bitmap))), this);
                    getBaseActivity().getPopupDialog().showLoading();
                    break;
                case 3:
                    getApiClient().execute(ApiRequests.updateEntityBg(session.sessionId,
                            session.uid, entityId, new Attachment("background.jpg",
                                    BitmapUtils.compressToJpegBytes(bitmap))), this);
                    getBaseActivity().getPopupDialog().showLoading();
                    break;
                default:
                    break;
            }
            pickType = 0;
        }
    }

    private void removeCachedImages(String url) {
        for (ImageType type : ImageType.values()) {
            MemoryCacheUtils.removeFromCache(type.withImageType(url),
                    ImageLoader.getInstance().getMemoryCache());
        }
        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
    }

    private void stopListLoading() {
        getProgressBar().setVisibility(View.GONE);
        stopXListLoading();
    }

    private void setMorePagesEnabled(boolean more) {
        ((XListView) getListView()).setPullLoadEnable(more);
        setLoading(more);
    }

    @Override
    public void onRequestFinished(Request request, Bundle data) {
        StateCode stateCode = data.getParcelable(ResponseKeys.retCode);
        if (!stateCode.isSystemError()) {
            switch (request.getRequestType()) {
                case 14008:
                case 14061:
                    stopListLoading();
                    break;
                case 14015:
                case 14016:
                    getBaseActivity().getPopupDialog().dismiss();
                    ToastUtils.show(getActivity(), getString(R.string.update_failed));
                    return;
                default:
                    break;
            }
            handleServiceError(request, data);
            return;
        }
        switch (request.getRequestType()) {
            case 14001:
                identity = data.getInt("identity", EntityIdentityType.OTHER);
                showIdentity();
                break;
            case 14002: {
                EntityProfile profile = data.getParcelable("entity_profile");
                if (profile != null) {
                    // The full profile also stands for the simple one handed on from here, which
                    // some openers fill with the eid only.
                    entityProfile = profile;
                    simpleProfile = profile;
                    showEntityProfile();
                }
                break;
            }
            case 14008: {
                stopListLoading();
                // A filter chosen meanwhile makes this page stale.
                if (!allTimeRange || labelFilterOn) {
                    break;
                }
                ArrayList<SegmentSummary> segments = data.getParcelableArrayList("newest_segments");
                if (request.getInt("offset") <= 0) {
                    // Posts still queued on this device (waiting, sending, failed) come first, as on the home card.
                    List<SegmentSummary> pending = SegmentSummary.convert(DbManager.getInstance().getOrCreate(RequestDao.class, true)
                            .getRequestsByTypes("15001_" + entityId, "15002_" + entityId, "16001_" + entityId));
                    pendingCount = pending.size();
                    if (segments != null) {
                        pending.addAll(segments);
                    }
                    getAdapter().replaceItems(pending);
                } else {
                    getAdapter().addAllItems(segments);
                }
                getAdapter().notifyDataSetChanged();
                setMorePagesEnabled(segments != null && segments.size() == getPageSize());
                break;
            }
            case 14061: {
                stopListLoading();
                long labelId = request.getLong("label_id");
                if (pendingLabel != null && labelId == pendingLabel.labelId) {
                    selectedLabel = pendingLabel;
                    pendingLabel = null;
                    labelFilterOn = true;
                    segmentFilterMode = 2;
                    beforeSegments.clear();
                    hasMore = true;
                    checkSelectedTag();
                } else if ((allTimeRange && !labelFilterOn)
                        || labelId != (labelFilterOn ? selectedLabel.labelId : -1L)
                        || request.getLong("before_time") != startDate.getTime()
                        || request.getInt("offset") != beforeSegments.size()) {
                    // an answer for filters that have changed since
                    break;
                }
                ArrayList<SegmentSummary> segments = data.getParcelableArrayList("before_segments");
                if (segments != null) {
                    beforeSegments.addAll(segments);
                }
                hasMore = segments != null && segments.size() == getPageSize();
                getAdapter().replaceItems(new ArrayList<SegmentSummary>(beforeSegments));
                getAdapter().notifyDataSetChanged();
                setMorePagesEnabled(hasMore);
                if (beforeSegments.isEmpty()) {
                    ToastUtils.show(getActivity(), getString(segmentFilterMode == 2
                            ? R.string.entity_page_no_label_segments : R.string.entity_page_no_date_segments));
                }
                break;
            }
            case 14064: {
                // Without segments both bounds are today.
                Date today = new Date();
                earliestDate = data.containsKey("earliest_create_time")
                        ? DateUtils.parse(data.getString("earliest_create_time")) : today;
                latestDate = data.containsKey("latest_create_time")
                        ? DateUtils.parse(data.getString("latest_create_time")) : today;
                if (calendarRequested) {
                    calendarRequested = false;
                    showCalendarDialog();
                }
                break;
            }
            case 14059: {
                ArrayList<EntityLabelProfile> loaded = data.getParcelableArrayList(LabelsLoader.labelsKey);
                labels = new ArrayList<LabelProfile>();
                if (loaded != null) {
                    labels.addAll(loaded);
                }
                tagGroup.setTags(labels);
                break;
            }
            case 14015:
                getBaseActivity().getPopupDialog().dismiss();
                // The keys come from the old URL, so they are dropped before it is replaced.
                removeCachedImages(entityProfile.avatarURL);
                entityProfile.avatarURL = data.getString("eavatar");
                ThreadHelper.postDelayed(500, new AvatarUpdateRunnable(this));
                break;
            case 14016:
                getBaseActivity().getPopupDialog().dismiss();
                removeCachedImages(entityProfile.bgURL);
                entityProfile.bgURL = data.getString("bg");
                ThreadHelper.postDelayed(500, new BackgroundUpdateRunnable(this));
                break;
            case 15007: {
                SegmentSummary summary = (SegmentSummary) request.getParcelable("segment_summary");
                summary.isLiked = true;
                summary.stats.likeCount++;
                getAdapter().notifyDataSetChanged();
                getApiClient().removeCacheEntries(segmentListRequestHash(), 14008);
                break;
            }
            case 15008: {
                SegmentSummary summary = (SegmentSummary) request.getParcelable("segment_summary");
                summary.isLiked = false;
                summary.stats.likeCount = Math.max(0, summary.stats.likeCount - 1);
                getAdapter().notifyDataSetChanged();
                getApiClient().removeCacheEntries(segmentListRequestHash(), 14008);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle data, int statusCode, int errorType) {
        switch (request.getRequestType()) {
            case 14008:
            case 14061:
                stopListLoading();
                break;
            case 14015:
            case 14016:
                getBaseActivity().getPopupDialog().dismiss();
                break;
            default:
                break;
        }
        showRequestError(request, data, statusCode, errorType);
    }

    @Override
    public void handleMessage2(Message2 msg, Bundle data) {
        if (msg.type == MessageType.ENTITY_ADD_SEG_SUCCESS) {
            SegmentSummary summary = data.getParcelable("segment_summary");
            // SegmentPublisher has dropped the cached first page already.
            if (summary != null && summary.segment.entity.eid == entityId
                    && allTimeRange && !labelFilterOn) {
                loadSegments();
            }
            return;
        }
        if (msg.type == MessageType.ENTITY_ADD_SEG_WAITING || msg.type == MessageType.ENTITY_ADD_SEG_SENDING
                || msg.type == MessageType.ENTITY_ADD_SEG_FAILED) {
            // A queued post changed state: the newest page shows the queue again.
            if (allTimeRange && !labelFilterOn) {
                loadSegments();
            }
            return;
        }
        if (msg.type == MessageType.SEG_DEL_SUCCESS) {
            // A post of this page was deleted in its detail (on the server, or a queued copy): its row goes.
            SegmentProfile deleted = data.getParcelable("segment_profile");
            List<SegmentSummary> rows = (List<SegmentSummary>) getAdapter().getItems();
            for (int i = 0; deleted != null && rows != null && i < rows.size(); i++) {
                SegmentProfile row = rows.get(i).segment;
                if (row.sid == deleted.sid && row.requestID == deleted.requestID) {
                    rows.remove(i);
                    pendingCount -= deleted.sid > 0 ? 0 : 1;
                    getAdapter().notifyDataSetChanged();
                    break;
                }
            }
            return;
        }
        if (msg.type == MessageType.SEG_UPDATE_SEGMENT_SUCCESS) {
            // A post of this page was edited in its detail: the list is loaded again.
            SegmentProfile changed = data.getParcelable("segment_profile");
            if (changed != null && changed.entity != null && changed.entity.eid == entityId) {
                loadSegments();
            }
            return;
        }
        if (data.getLong("eid") != entityId) {
            return;
        }
        switch (msg.type) {
            case ENTITY_UPDATE_NAME:
                simpleProfile.name = data.getString("entity_name");
                nameText.setText(simpleProfile.name);
                setTitle2(simpleProfile.name);
                if (entityProfile != null) {
                    entityProfile.name = simpleProfile.name;
                }
                break;
            case ENTITY_UPDATE_MOOD:
                simpleProfile.mood = data.getString("entity_mood");
                moodText.setText(simpleProfile.mood);
                if (entityProfile != null) {
                    entityProfile.mood = simpleProfile.mood;
                }
                break;
            case ENTITY_UPDATE_AVATAR_SUCCESS:
                // Sent with the URL by the settings screen; this page's own post has none.
                if (data.containsKey("entity_avatar") && entityProfile != null) {
                    entityProfile.avatarURL = data.getString("entity_avatar");
                    ImageLoader.getInstance().displayImage(
                            ImageType.THUMBNAILS.withImageType(entityProfile.avatarURL), avatarView,
                            ImageOptions.getCenterCropOptions());
                }
                break;
            case ENTITY_UPDATE_BACKGROUND_SUCCESS:
                if (data.containsKey("entity_bg") && entityProfile != null) {
                    entityProfile.bgURL = data.getString("entity_bg");
                    ImageLoader.getInstance().displayImage(
                            ImageType.ORIG.withImageType(entityProfile.bgURL), backgroundView,
                            ImageOptions.getThumbOptions());
                }
                break;
            case ENTITY_MOVE_SUCCESS:
                // A post of this page was moved to another entity from its detail: the list is loaded again.
                beforeSegments.clear();
                hasMore = true;
                loadSegments();
                break;
            default:
                break;
        }
    }

    // segment rows

    @Override
    public void onReferenceClick(View view, SegmentSummary segmentSummary, SegmentProfile profile) {
        Bundle args = new Bundle();
        args.putLong("eid", profile.entity.eid);
        args.putParcelable("segment_profile", profile);
        // A quoted segment of another entity comes from outside this page.
        if (profile.entity.eid != entityId) {
            args.putBoolean("seg_from_out", true);
        } else {
            args.putInt("identity", identity);
        }
        ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), args);
    }

    @Override
    public void onCommentClick(View view, SegmentSummary segmentSummary) {
        Bundle args = new Bundle();
        args.putLong("eid", entityId);
        args.putParcelable("segment_profile", segmentSummary.segment);
        args.putInt("identity", identity);
        args.putBoolean("click_comment", true);
        ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), args);
    }

    @Override
    public void onLikeClick(View view, SegmentSummary segmentSummary) {
        Session session = SessionManager.getInstance().getSession();
        Request request = segmentSummary.isLiked
                ? ApiRequests.unlikeSegment(session.sessionId, session.uid, segmentSummary.segment.entity.eid, segmentSummary.segment.sid)
                : ApiRequests.likeSegment(session.sessionId, session.uid, segmentSummary.segment.entity.eid, segmentSummary.segment.sid);
        request.put("segment_summary", segmentSummary);
        getApiClient().execute(request, this);
    }

    @Override
    public void onShareClick(View view, SegmentSummary segmentSummary) {
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setSegment(segmentSummary.segment);
        shareDialog.show(getActivity());
    }

    @Override
    public void onUserClick(View view, SegmentSummary segmentSummary, UserSimpleProfile user) {
        Bundle args = new Bundle();
        args.putParcelable("user_profile", user);
        ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), args);
    }

    @Override
    public void onEntityClick(View view, SegmentSummary segmentSummary, EntitySimpleProfile entity) {
        Bundle args = new Bundle();
        args.putParcelable("entity_simple_profile", entity);
        ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), args);
    }

    @Override
    public void onLocationClick(View view, SegmentSummary segmentSummary, Location location) {
        Bundle args = new Bundle();
        args.putInt("coordinate_type", location.coordinateType);
        args.putDouble("latitude", location.latitude);
        args.putDouble("longitude", location.longitude);
        ActivityLauncher.open(getActivity(), LocationPickerFragment.class.getName(), args);
    }

    @Override
    public void onWebLinkClick(View view, SegmentSummary segmentSummary, WebLinkDigest webLinkDigest) {
        if (webLinkDigest != null) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("entity_simple_profile", (Parcelable) simpleProfile);
            intent.putExtra("browser_url", webLinkDigest.url);
            intent.putExtra("browser_content_type", webLinkDigest.content_type);
            startActivity(intent);
        }
    }
}
