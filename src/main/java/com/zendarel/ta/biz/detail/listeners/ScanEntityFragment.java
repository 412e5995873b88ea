/*
 * Runs a camera screen with two tabs: scanning a photo to find hidden segments, and hiding content
 * on an entity by picking a photo. setMode switches the layout between mode 1 (scan), 2 (hide), 3
 * (scan request in flight, with a moving scan line) and 4 (results list), and most events end in a
 * setMode call. A gallery pick arrives in onActivityResult and goes to handleScanImage. In mode 2
 * that opens HiddenPublishFragment; otherwise it sends the scan request with the last known
 * location, and onRequestFinished or onRequestError then fill the results or fall back to mode 1.
 * A StartPreviewTask is run through ThreadHelper from onStart, and the camera is released in
 * onStop and onDestroy.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.prefs.PrefsHelper;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.EntityAvatarAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.ScannedSegmentAdapter;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.AudioRecordPlayManager;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.camera.CameraPreview;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.lib.util.PhotoPicker;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.scan.ScannedEntity;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself for result row clicks, media player events, location messages and request
 * results, so all these callbacks run on this one object and share its fields.
 */
public class ScanEntityFragment extends XListFragment implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		View.OnClickListener, ScannedSegmentAdapter.OnEntityClickListener, ScannedSegmentAdapter.OnSegmentClickListener,
		ScannedSegmentAdapter.OnUserClickListener, ScannedSegmentAdapter.OnLinkClickListener, MessageHandler, RequestManager.RequestListener {

    private RadioGroup tabGroup;
    private RadioButton scanTab;
    private RadioButton hiddenTab;
    private TextView photoButton;
    private RelativeLayout headerLayout;
    private ImageButton closeButton;
    /**
     * Camera preview view; it can be null, so each use is guarded, and releaseCamera clears its
     * camera reference.
     */
    CameraPreview scanOverlay;
    LinearLayout entitiesLayout;
    private EntityAvatarAdapter entityAdapter;
    ListView relatedList;
    ImageView scanLine;
    private TranslateAnimation scanAnimation;
    private FrameLayout scanFrame;
    private ImageView tipsImage;
    private FrameLayout cameraPreviewLayout;
    private VideoView guideVideo;

    /**
     * Open camera handle, or null when none is held; initCameraPreview and onEmptyClick start a
     * preview task only while it is null.
     */
    Camera camera;
    private Camera.Size pictureSize;
    /**
     * Starts true; onEmptyClick sets it false before a preview task is started, and releaseCamera
     * sets it back to true.
     */
    private boolean cameraReleased = true;

    /**
     * JPEG bytes of the last gallery pick, cleared once a scan request has been sent.
     */
    byte[] imageBytes;
    ImageView backgroundImage;
    /**
     * Entity passed in the arguments; when set, the hide tab targets it and the selectable entity
     * list is neither loaded nor shown.
     */
    private EntitySimpleProfile entityProfile;
    boolean attachmentPending = false;
    /**
     * Whether relatedList is currently shown, so the tab clicks animate it in or out only when its
     * state actually changes.
     */
    boolean listVisible = false;
    /**
     * Current screen state, 1 to 4 as handled in setMode; replaced by the scan_default_mode
     * argument when that is positive.
     */
    private int mode = 1;
    /**
     * Image URL from the scan_tips argument; when non-empty it is shown in tipsImage and opened
     * full screen by ScanSlideClickListener.
     */
    String tips;
    /**
     * Latest location from LOCATION_UPDATE_SUCCESS messages, sent with each scan request; stays
     * null until an update arrives.
     */
    Location location;
    Camera.PictureCallback pictureCallback = new PictureSaveCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Without a camera the no-camera tips are posted, but the rest of setup still runs.
        if (!isCameraSupported(getActivity())) {
            showNoCameraTips();
        }
        if (getArguments() != null) {
            entityProfile = getArguments().getParcelable("entity_simple_profile");
            // getInt returns 0 when the key is absent, so only a positive value replaces the
            // default mode 1.
            int toMode = getArguments().getInt("scan_default_mode");
            if (toMode > 0) {
                mode = toMode;
            }
            tips = getArguments().getString("scan_tips");
        }
        // Location updates fill the location sent with scan requests; the listener is removed in
        // onDestroy().
        MessagePump.getInstance().addListener(Message2.MessageType.LOCATION_UPDATE_SUCCESS, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once and kept in contentView, so a later onCreateView reuses the
        // same widgets and listeners.
        if (this.contentView == null) {
            this.contentView = inflater.inflate(R.layout.fragment_scan_entity_layout2, null);
            this.scanFrame = (FrameLayout) this.contentView.findViewById(R.id.fl_scan);
            this.headerLayout = (RelativeLayout) this.contentView.findViewById(R.id.header_nav);
            this.closeButton = (ImageButton) this.contentView.findViewById(R.id.btn_close);
            this.photoButton = (TextView) this.contentView.findViewById(R.id.btn_photo);
            this.scanTab = (RadioButton) this.contentView.findViewById(R.id.rb_scan);
            this.hiddenTab = (RadioButton) this.contentView.findViewById(R.id.rb_hidden);
            this.tabGroup = (RadioGroup) this.contentView.findViewById(R.id.rg_scan_tab);
            this.closeButton.setOnClickListener(this);
            this.photoButton.setOnClickListener(this);
            this.scanTab.setOnClickListener(this);
            this.hiddenTab.setOnClickListener(this);

            entitiesLayout = (LinearLayout) this.contentView.findViewById(R.id.ll_scan_entities);
            relatedList = (ListView) this.contentView.findViewById(R.id.lv_rel_entities);
            this.backgroundImage = (ImageView) this.contentView.findViewById(R.id.img_scan_background);
            this.tipsImage = (ImageView) this.contentView.findViewById(R.id.img_tips);

            // With no preset entity the user picks the target from relatedList, so the first 100
            // hideable entities (offset 0) are requested; the response carrying entities fills
            // entityAdapter.
            if (this.entityProfile == null) {
                relatedList.setVisibility(View.VISIBLE);
                entityAdapter = new EntityAvatarAdapter(getActivity());
                relatedList.setAdapter(entityAdapter);
                Session session = SessionManager.getInstance().getSession();
                this.getApiClient().execute(
                        ApiRequests.getCanHideEntities(session.sessionId, session.uid, 0, 100), this);
            }else {
                relatedList.setVisibility(View.GONE);
            }

            // The tips image appears only when a tips URL was passed, and tapping it opens the
            // image full screen.
            if (!TextUtils.isEmpty(tips)) {
                tipsImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(tips), tipsImage,
                        ImageOptions.getHeaderOptions());
                tipsImage.setOnClickListener(new ScanSlideClickListener(this));
            }

            // The guide video reports to this fragment: onPrepared closes the loading dialog and
            // onCompletion restores the preview.
            guideVideo = (VideoView)this.contentView.findViewById(R.id.video_scan);
            guideVideo.setOnPreparedListener(this);
            guideVideo.setOnCompletionListener(this);
        }

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        this.titleView.setOnClickListener(this);
        setRightIcon(R.drawable.ic_hidden_to_discover, this);
        // Applies the starting mode here because setMode needs the widgets found in onCreateView.
        setMode(mode);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_help);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The help icon goes on the right of the title, which onClick handles as R.id.tv_title.
        ScanEntityFragment.this.setTitleDrawables(null, null, drawable, null);
	}

    /**
     * Only when no camera is held: attaches the capture listener to the preview container and
     * starts the preview task through onEmptyClick.
     */
    private void initCameraPreview() {
        if (camera == null) {
            cameraPreviewLayout = (FrameLayout) this.contentView.findViewById(R.id.camera_preview);
            cameraPreviewLayout.setOnClickListener(new CaptureClickListener(this));
            this.onEmptyClick(cameraPreviewLayout);
        }
    }

	@Override
	public void onStart() {
		super.onStart();
        // A location is requested only until one has been received through handleMessage2.
        if (location == null) {
            LocationService.getInstance().requestLocation(getActivity(), false);
        }
        initCameraPreview();
        showScanGuide();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the current mode so the layout and preview match it again after onPause
        // stopped scanning.
        setMode(mode);
    }

    @Override
	public void onPause() {
        // Audio from a previous screen is stopped so it does not keep playing behind the camera.
        if (AudioRecordPlayManager.getInstance().isPlaying()) {
            AudioRecordPlayManager.getInstance().stopPlaying();
        }
        stopScanning();
		super.onPause();
	}

    @Override
    public void onStop() {
        // The camera is freed whenever the fragment stops; the next onStart finds camera null and
        // starts a new preview task.
        this.releaseCamera();
        super.onStop();
    }

    @Override
	public void onDestroy() {
        // Drops the location listener added in onCreate.
        MessagePump.getInstance().removeListenerFromAllTypes(this);
        this.releaseCamera();
		super.onDestroy();
	}

	@Override
	protected ListView getListView() {
		// Created lazily on first use, with the adapter attached at the same time.
		if (this.listView == null) {
			this.listView = (ListView) this.contentView.findViewById(R.id.lv_scan_entities);
			this.listView.setAdapter(this.getAdapter());
		}
		return this.listView;
	}

    @Override
    protected ListDataAdapter getAdapter() {
        // Built once, with this fragment registered for user, entity, segment and link clicks on
        // result rows.
        if (this.adapter == null) {
            this.adapter = new ScannedSegmentAdapter(getActivity());
            ((ScannedSegmentAdapter) this.adapter).setUserListener(this);
            ((ScannedSegmentAdapter) this.adapter).setEntityListener(this);
            ((ScannedSegmentAdapter) this.adapter).setSegmentListener(this);
            ((ScannedSegmentAdapter) adapter).setLinkListener(this);
        }
        return this.adapter;
    }

    private void showScanGuide() {
        // The flag is saved before the dialog is shown, so the guide appears only on the first
        // start; its two buttons are handled in onClick.
        if (!PrefsHelper.getBoolean2(getActivity(), "scan_mask_guide_gusture")) {
            View view;
            PrefsHelper.putBoolean(getActivity(), true, "scan_mask_guide_gusture");
            LayoutInflater inflater = (LayoutInflater) getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.mask_scan_help,
                    null);
            view.findViewById(R.id.btn_jump).setOnClickListener(this);
            view.findViewById(R.id.tv_play).setOnClickListener(this);
            getBaseActivity().getConfirmDialog().setContentView(view);
            getBaseActivity().getConfirmDialog().showSafely();
        }
    }

    /**
     * Sets visibilities, tab selection, title and preview for one of four states; any other value
     * only cancels the scan animation and leaves this.mode unchanged.
     */
    private void setMode(int mode) {
        switch (mode) {
            case 1:
                this.mode = 1;
                cancelScanAnimation();
                this.tabGroup.check(R.id.rb_scan);
                this.tabGroup.setVisibility(View.VISIBLE);
                this.scanFrame.setVisibility(View.VISIBLE);
                this.headerLayout.setVisibility(View.VISIBLE);
                this.entitiesLayout.setVisibility(View.GONE);
                relatedList.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                photoButton.setVisibility(View.VISIBLE);
                photoButton.setText(getString(R.string.title_scan_photo));

                setTitle2(getString(R.string.title_scan_help));
                if (!TextUtils.isEmpty(tips)) tipsImage.setVisibility(View.VISIBLE);
                listVisible = false;
                // The preview restarts in modes 1 and 2 and stops in modes 3 and 4.
                if (this.scanOverlay != null) this.scanOverlay.startPreview();
                break;
            case 2:
                this.mode = 2;
                this.tabGroup.check(R.id.rb_hidden);
                this.tabGroup.setVisibility(View.VISIBLE);
                this.scanFrame.setVisibility(View.VISIBLE);
                this.headerLayout.setVisibility(View.VISIBLE);
                this.entitiesLayout.setVisibility(View.GONE);
                tipsImage.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                photoButton.setVisibility(View.VISIBLE);
                photoButton.setText(getString(R.string.title_hide_photo));
                // In hide mode the entity list shows only when no preset entity was passed, and
                // listVisible follows it.
                if (entityProfile != null) {
                    relatedList.setVisibility(View.GONE);
                    listVisible = false;
                }else {
                    relatedList.setVisibility(View.VISIBLE);
                    listVisible = true;
                }

                setTitle2(getString(R.string.title_hide_help));

                cancelScanAnimation();
                if (this.scanOverlay != null) this.scanOverlay.startPreview();
                break;
            case 3:
                this.mode = 3;
                // The scan line animation is built the first time a scan starts; resetState then
                // starts it from the beginning.
                if (this.scanAnimation == null) this.initScanAnimation();
                if (this.scanOverlay != null) this.scanOverlay.stopPreview();
                tabGroup.setVisibility(View.GONE);
                relatedList.setVisibility(View.GONE);
                listVisible = false;
                tipsImage.setVisibility(View.GONE);
                photoButton.setVisibility(View.GONE);
                photoButton.setVisibility(View.GONE);
                // Shows the moving scan line while the scan request is pending.
                resetState();
                break;
            case 4:
                this.mode = 4;
                this.scanFrame.setVisibility(View.GONE);
                this.headerLayout.setVisibility(View.GONE);
                this.entitiesLayout.setVisibility(View.VISIBLE);
                tabGroup.setVisibility(View.GONE);
                relatedList.setVisibility(View.GONE);
                tipsImage.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                photoButton.setVisibility(View.GONE);
                listVisible = false;
                this.cancelScanAnimation();
                if (this.scanOverlay != null) this.scanOverlay.stopPreview();
                break;
            default:
                this.cancelScanAnimation();
                break;
        }
    }

    /**
     * Called from onPause to stop both the scan line and the camera preview.
     */
    private void stopScanning() {
        this.cancelScanAnimation();
        if (this.scanOverlay != null) this.scanOverlay.stopPreview();
    }

    private void initScanAnimation()  {
        scanLine = (ImageView) this.contentView.findViewById(R.id.img_scan_view);
        int height = DeviceUtils.getScreenHeight(getActivity());
        // Moves the scan line down by the full screen height every 1200 ms, restarting from the
        // top forever.
        scanAnimation = new TranslateAnimation(
                0, 0, 0, height);
        scanAnimation.setDuration(1200);
        scanAnimation.setRepeatCount(Animation.INFINITE);
        scanAnimation.setRepeatMode(Animation.RESTART);
        scanLine.setAnimation(scanAnimation);
        // Cancelled right after being attached so the line stays still until resetState starts it.
        scanAnimation.cancel();
        scanAnimation.setAnimationListener(new PreviewAnimationListener(this));
    }

    /**
     * Uses scanLine, so it needs initScanAnimation to have run; setMode(3) ensures this before
     * calling it.
     */
    public void resetState() {
        scanLine.setVisibility(View.VISIBLE);
        if (this.scanAnimation != null) {
            this.scanAnimation.reset();
            this.scanAnimation.start();
            // Reattached after starting so the view runs the restarted animation.
            scanLine.setAnimation(scanAnimation);
        }
    }

    private void cancelScanAnimation() {
        if (this.scanAnimation != null) this.scanAnimation.cancel();
    }

    /**
     * Marks the camera as wanted, then starts the preview task in the background only while no
     * camera is held.
     */
    private synchronized void onEmptyClick(View v) {
        cameraReleased = false;
        if (camera == null) ThreadHelper.execute(new StartPreviewTask(this,v));
    }

    /**
     * Safe to call more than once, as the camera is nulled after release; onStop and onDestroy call
     * it. The preview is stopped before release, and the overlay's reference is dropped so it
     * cannot reach a released camera.
     */
    final void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (this.scanOverlay != null) {
            this.scanOverlay.destroyDrawingCache();
            this.scanOverlay.camera = null;
            this.scanOverlay.setPreviewEnabled(true);
        }
        cameraReleased = true;
    }

    /**
     * Returns an already held camera as is, without applying any parameters again.
     */
    public Camera openCamera() {
        if (this.camera != null) return this.camera;
        Camera c = null;
        try {
            // Any exception, including Camera.open failing, is caught and printed, so the result
            // may be null or a camera left with its default parameters.
            c = Camera.open();
            Camera.Parameters parameters = c.getParameters();
            parameters.setJpegQuality(85);
            parameters.setRotation(90);
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            if (parameters.isZoomSupported()) parameters.setZoom(0);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Focus is fixed at infinity only when the device lists that mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);

            // Start from the middle size, then take the smallest one between 500 and 800 pixels wide
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            // With widths 1280, 960, 800, 640 and 320, the start is index (5-1)/2 = 2, width 800;
            // 640 is inside 500 to 800 and narrower, so 640 is used. If no width falls in range,
            // the middle size stays.
            pictureSize = sizes.get((sizes.size() - 1) / 2);
            for (int i = 0; i < sizes.size(); i++) {
                if (sizes.get(i).width > 500 && sizes.get(i).width < 800) {
                    if (pictureSize.width > sizes.get(i).width) {
                        pictureSize = sizes.get(i);
                    }
                }
            }

            Logger.debug("SetPictureSize: width %d, height %d",
                    pictureSize.width, pictureSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            // The parameters are applied only if every step before succeeded.
            c.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The camera is returned but not stored in this.camera.
        return c;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 10001 is the request code used by the photo button's gallery pick.
            case 10001:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bmp = PhotoPicker.getPickedBitmap(this, data, requestCode, resultCode);
                    // The file name uses the current time in milliseconds so each pick gets its
                    // own cache file.
                    String targetFilePath = FileUtils2.getImageCachePath(MyApplication.getInstance(), System.currentTimeMillis() + ".jpg");
                    if (targetFilePath != null) {
                        this.imageBytes = BitmapUtils.compressToJpegBytes(bmp);
                        // If the write fails it is only logged; the screen stays in its current
                        // mode.
                        if (!FileUtils2.writeBytesToFile(imageBytes, targetFilePath)) {
                            Logger.debug("copyFileData fail. destFilePath: %s", targetFilePath);
                        }else {
                            // The attachment is named scan.jpg whatever the cache file is called.
                            handleScanImage(new Attachment("scan.jpg", targetFilePath));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean isCameraSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void onRequestFinished(Request request, Bundle data) {
        Logger.debug("requestType: %d, result: %s", request.getRequestType(), data.toString());
        StateCode statusCode = data.getParcelable(ResponseKeys.retCode);
        // Responses whose isSystemError() is false take this branch: for 17001 the screen returns
        // to scan mode and an analytics event records the code and network type, then the base
        // class handles the error.
        if (!statusCode.isSystemError()) {
            HashMap<String, String> errorParams = new HashMap<String, String>(2);
            errorParams.put("ret_code", String.valueOf(statusCode.code));
            errorParams.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
            switch (request.getRequestType()) {
                case 17001:
                    this.setMode(1);
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "scan_seg_fail", errorParams);
                    break;
            }
            super.handleServiceError(request, data);
        }else {
            switch (request.getRequestType()) {
                case 17001:
                    // A 17001 response carries scanned_entities; the old results are cleared first
                    // so an empty reply leaves an empty list.
                    ArrayList<ScannedEntity> scannedEntities = data.getParcelableArrayList("scanned_entities");
                    getAdapter().clearItems();
                    if (scannedEntities == null || scannedEntities.isEmpty()) {
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "scan_seg_not_found");
                        this.setMode(1);
                        ToastUtils.show(getActivity(), getString(R.string.tips_scan_empty));
                    }else {
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "scan_seg_found");
                        List<SegmentProfile> segmentProfiles = new ArrayList<SegmentProfile>(0);
                        // Flattens the hidden segments of every scanned entity into one list:
                        // entities with 2 and 3 segments give 5 rows.
                        for (int i = 0; i < scannedEntities.size(); i++) {
                            ScannedEntity se = scannedEntities.get(i);
                            segmentProfiles.addAll(se.hiddenSegments);
                        }
                        getAdapter().replaceItems(segmentProfiles);
                        getAdapter().notifyDataSetChanged();
                        // Mode 4 hides the camera area and shows the results.
                        this.setMode(4);
                    }
                    break;
                case 14037:
                    ArrayList<EntitySimpleProfile> list = data.getParcelableArrayList("entities");
                    // An entities list refills the selectable entities of the hide tab.
                    entityAdapter.replaceItems(list);
                    entityAdapter.notifyDataSetChanged();
                    // A preset entity is scrolled into view in the list.
                    if (entityProfile != null) {
                        int position = entityAdapter.findPosition(entityProfile);
                        relatedList.smoothScrollToPosition(position);
                    }
                    break;
                case 15016:
                    // A segment_profile reply opens its detail screen, marked with seg_from_out.
                    SegmentProfile segmentProfile2 = data.getParcelable("segment_profile");
                    if (segmentProfile2 != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("segment_profile", segmentProfile2);
                        bundle.putBoolean("seg_from_out", true);
                        ActivityLauncher.open(this.getActivity(), SegmentDetailFragment.class.getName(), bundle);
                    }
                    break;
                case 16010:
                    int count = data.getInt("hidden_num", 0);
                    // A positive hidden_num is shown as text on the right header button; zero
                    // leaves it unchanged.
                    if (count > 0) rightButton.setText(" " + String.valueOf(count));
                    break;

                default:
                    // Any other request type returns the screen to scan mode.
                    this.setMode(1);
                    break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle savedData, int statusCode, int enumCode) {

        HashMap<String, String> errorParams = new HashMap<String, String>(2);
        errorParams.put("ret_code", String.valueOf(statusCode));
        errorParams.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

        // The base class sees every error first; only 17001 also resets to scan mode, records an
        // analytics event and shows the empty-scan toast.
        super.handleServiceError(request, savedData);
        switch (request.getRequestType()) {
            case 17001:
                this.setMode(1);
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "scan_seg_fail", errorParams);
                ToastUtils.show(getActivity(), getString(R.string.tips_scan_empty));
                break;
        }
    }

    @Override
    public void handleMessage2(Message2 message, Bundle data) {
        switch (message.type) {
            case LOCATION_UPDATE_SUCCESS:
                location = data.getParcelable("location");
                break;
        }
    }

    private void stopScanInBackground() {
        ThreadHelper.execute(new CollectSegmentsTask(this));
    }

    /**
     * In hide mode this opens the publish screen; otherwise a non-null attachment is sent for
     * scanning, and a null one returns to scan mode with a toast.
     */
    void handleScanImage(Attachment attachment) {
        if (this.mode == 2) {
            this.attachmentPending = false;
            // The preset entity wins; otherwise the entity selected in relatedList is used, and
            // with neither a toast asks the user to choose.
            EntitySimpleProfile terget = entityProfile == null ?
                    this.entityAdapter.getSelectedEntity() : entityProfile;
            if (terget != null) {
                attachment.filePath = attachment.filePath;
                Bundle bundle = new Bundle();
                // seg_type 3 is passed along with the target entity and the picked image.
                bundle.putInt("seg_type", 3);
                bundle.putParcelable("entity_simple_profile", terget);
                bundle.putParcelable("image_data", attachment);
                ActivityLauncher.open(getActivity(), HiddenPublishFragment.class.getName(), bundle);
            }else {
                ToastUtils.show(getActivity(), "请选择要藏的果实");
            }
        }else if(attachment != null) {
            // The picked photo is shown behind the scan line while the request runs.
            this.backgroundImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(attachment.filePath,
                    backgroundImage, ImageOptions.getDefaultOptions());
            Session session = SessionManager.getInstance().getSession();
            // location may still be null if no update has arrived yet.
            Request request = ApiRequests.scanEntity(session.sessionId, session.uid, attachment, location);
            RequestHub.getInstance(getActivity()).execute(request, this);
            // Mode 3 stops the preview and starts the scan line until a result or error arrives.
            this.setMode(3);
            this.imageBytes = null;
        }else {
            this.setMode(1);
            ToastUtils.show(getActivity(), getString(R.string.tips_scan_empty));
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.tv_title:
                // Requests the profile of one fixed segment id.
                Session session = SessionManager.getInstance().getSession();
                this.getApiClient().execute(
                        ApiRequests.getSegProfile(session.sessionId, session.uid, 301648454117928960L), this);
                break;
			case R.id.btn_close:
                this.setMode(1);
                // Returns to scan mode, then runs CollectSegmentsTask off the main thread.
                stopScanInBackground();
				break;
            case R.id.btn_right:
                // Opens the nearby hidden map screen without arguments.
                ActivityLauncher.open(this.getActivity(), NearbyHiddenMapFragment.class.getName(), null);
                break;
            case R.id.btn_photo:
                // The result arrives in onActivityResult with request code 10001.
                PhotoPicker.startGalleryPick(this, 10001, false);
                break;
            case R.id.rb_scan:
                Logger.debug("scan");
                Animation pushRightOut = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out);
                pushRightOut.setAnimationListener(new AnimationVisibilityListener(this));
                // Any running list animation is cleared first; the slide-out plays only if the
                // list was visible.
                relatedList.clearAnimation();
                if (listVisible) relatedList.startAnimation(pushRightOut);
                setMode(1);
                break;
            case R.id.rb_hidden:
                Animation pushLeftIn = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
                pushLeftIn.setAnimationListener(new AnimationStateListener(this));
                relatedList.clearAnimation();
                // The slide-in plays only if the list was hidden; setMode(2) then decides the
                // list's final visibility.
                if (!listVisible) relatedList.startAnimation(pushLeftIn);
                setMode(2);
                Logger.debug("hidden");
                break;
            case R.id.tv_play:
                getBaseActivity().getConfirmDialog().dismissSafely();
                // The guide video is fetched from the image host's video path.
                String videoUrl = String.format("%s/video/guide_help_hidden.mp4",
                        UrlConfig.getInstance().imageHost());
                // The preview is hidden while the video plays, and onCompletion shows it again.
                if (scanOverlay != null) scanOverlay.setVisibility(View.GONE);
                // The tip dialog stays up until onPrepared dismisses it.
                getBaseActivity().getTipDialog().show();
                guideVideo.setVideoPath(videoUrl);
                guideVideo.setVisibility(View.VISIBLE);
                guideVideo.start();
                break;
            case R.id.btn_jump:
                getBaseActivity().getConfirmDialog().dismissSafely();
                break;
			default:
				super.onClick(v);
				break;
		}
	}

    private void showNoCameraTips() {
        // Posted through ThreadHelper rather than shown directly from onCreate.
        ThreadHelper.post(new CameraOpenFailedRunnable(this));
    }

    @Override
    public void onUserClick(View view, int position, UserSimpleProfile user) {
        Logger.debug("Item's user Click, viewId: %d, position: %d", view.getId(), position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", user);
        ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), bundle);
    }

    @Override
    public void onEntityClick(View view, int position, EntitySimpleProfile entitySimpleProfile) {
        Logger.debug("Item's entity Click, viewId: %d, position: %d", view.getId(), position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_simple_profile", entitySimpleProfile);
        ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), bundle);
    }

    @Override
    public void onSegmentClick(View view, int position, SegmentProfile segmentProfile) {
        Logger.debug("Item's segment Click, viewId: %d, position: %d", view.getId(), position);
        Bundle bundle = new Bundle();
        // segmentProfile.entity must be non-null here, since its eid is read.
        bundle.putLong("eid", segmentProfile.entity.eid);
        bundle.putParcelable("segment_profile", segmentProfile);
        bundle.putBoolean("seg_from_out", true);
        ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), bundle);
    }

    @Override
    public void onLinkClick(View view, int position, WebLinkDigest webLinkDigest) {
        Logger.debug("Item's weblink Click, position: %d", position);
        // The browser opens only when the digest and its URL are both present.
        if(webLinkDigest != null && webLinkDigest.url != null){
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("browser_url", webLinkDigest.url);
            intent.putExtra("browser_content_type", webLinkDigest.content_type);
            this.startActivity(intent);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i("ScanVideo", "load complete");
        getBaseActivity().getTipDialog().dismiss();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (scanOverlay != null) scanOverlay.setVisibility(View.VISIBLE);
        // Hides the video view so the camera area is visible again.
        guideVideo.setVisibility(View.GONE);
    }
}
