/*
 * Shows a shake-to-discover screen: shaking the device fetches an entity from the server, then
 * shows its card, its creator and its segments in a horizontal list. A ShakeDetector, registered
 * only between onResume and onPause, calls onShake, which sets the loading flag and plays the
 * opening animation. The result of request type 14065 arrives in onRequestFinished, which keeps
 * the first ShakenEntitySummary, seeds the segment list with its segment, asks for more segments
 * from its offset, fills the card and plays the success animation. Location updates reach
 * handleMessage2 through MessagePump, from the listener added in onCreate until onDestroy removes
 * it.
 */
package com.zendarel.ta.biz.entity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.SegmentListAdapter;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.biz.widget.horizontalListView.AutoHorizontalListView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.sensor.ShakeDetector;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.ShakenEntitySummary;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;

public class ShakeEntityFragment extends BaseFragment implements View.OnClickListener,
        SegmentListAdapter.OnSegmentActionListener, MessageHandler, ShakeDetector.ShakeListener,
        RequestManager.RequestListener {
    RelativeLayout shakeLayout;
    private RelativeLayout entityLayout;
    private RelativeLayout userInfoLayout;
    private ImageView entityAvatarView;
    private ImageView userAvatarView;
    ImageView coverView;
    TextView entityNameView;
    private TextView userNameView;
    TextView tipsView;
    Location location;
    private AutoHorizontalListView horizontalList;
    /**
     * Assigned only from a non-empty 14065 result; the click handlers and the 14008 branch read
     * it, so they rely on a shake having already succeeded.
     */
    private ShakenEntitySummary shakenEntity;
    public SegmentListAdapter segmentAdapter;
    View lineView;
    View maskView;
    Vibrator vibrator = null;
    private ShakeDetector shakeDetector;
    /**
     * Local list handed to the adapter: first the shaken segment alone, then pages from 14008
     * results.
     */
    private ArrayList<SegmentSummary> segments = new ArrayList<>();
    /**
     * Set by onShake and cleared only when a 14065 attempt ends by error, by the limit dialog or
     * by an empty result; while it is true, further shakes are ignored.
     */
    boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for playShakeSuccessAnimation, which vibrates for 500 ms on a successful shake.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Must be balanced by removeListenerFromAllTypes in onDestroy, or the pump keeps calling
        // this fragment after it is gone.
        MessagePump.getInstance().addListener(Message2.MessageType.LOCATION_UPDATE_SUCCESS, this);
        // location is only set by handleMessage2, so this request is what starts the first
        // LOCATION_UPDATE_SUCCESS message when nothing is stored yet.
        if (location == null) {
            LocationService.getInstance().requestLocation(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView survives view re-creation, so the views, adapter and ShakeDetector are built
        // once per fragment instance and reused.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_shake_entity, container, false);
            shakeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_shake);
            tipsView = (TextView) contentView.findViewById(R.id.tv_tips);
            entityAvatarView = (ImageView) contentView.findViewById(R.id.img_entity_avatar);
            entityNameView = (TextView) contentView.findViewById(R.id.tv_entity_name);
            lineView = contentView.findViewById(R.id.view_line);
            maskView = contentView.findViewById(R.id.circle_mask_view);
            userInfoLayout = (RelativeLayout) contentView.findViewById(R.id.rl_user_info);
            userAvatarView = (ImageView) contentView.findViewById(R.id.img_uavatar);
            userNameView = (TextView) contentView.findViewById(R.id.tv_uname);
            userAvatarView.setOnClickListener(this);
            userNameView.setOnClickListener(this);
            coverView = (ImageView) contentView.findViewById(R.id.img_cover);
            horizontalList = (AutoHorizontalListView) contentView.findViewById(R.id.horizontal_list_view);
            segmentAdapter = new SegmentListAdapter(getActivity());
            segmentAdapter.setListener(this);
            horizontalList.setHorizontalAdapter(segmentAdapter);
            horizontalList.setScrollFactor(0.5f);
            horizontalList.setOnItemClickListener(new ItemClickHandler(this));
            horizontalList.setGestureListener(segmentAdapter);

            // Must run after entityNameView is found, because it replaces that view's layout
            // params.
            initLayoutParams();
            entityAvatarView.setOnClickListener(this);
            contentView.findViewById(R.id.img_cancle).setOnClickListener(this);
            // The detector only exists after onCreateView, and onResume registers it, so onResume
            // depends on this having run first.
            shakeDetector = new ShakeDetector(getActivity());
            shakeDetector.setListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessagePump.getInstance().removeListenerFromAllTypes(this);
    }

    @Override
    public void onClick(View view) {
        // The user and entity branches read shakenEntity, so they assume a shake result has
        // arrived; the cancel branch leaves the screen with a slide-down transition.
        switch (view.getId()) {
            case R.id.img_uavatar:
            case R.id.tv_uname: {
                Bundle args = new Bundle();
                args.putParcelable("user_profile", shakenEntity.entity.creator);
                ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), args);
            }
            break;
            case R.id.img_entity_avatar: {
                Bundle args = new Bundle();
                args.putParcelable("entity_simple_profile", shakenEntity.entity);
                ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), args);
            }
            break;
            case R.id.img_cancle: {
                getActivity().onBackPressed();
                getActivity().overridePendingTransition(R.anim.keep, R.anim.pop_down);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onSegmentClick(View v, final SegmentSummary segmentSummary, SegmentProfile segmentProfile) {
        Bundle args = new Bundle();
        args.putLong("eid", segmentProfile.entity.eid);
        args.putParcelable("segment_profile", segmentProfile);
        // Marks the segment as coming from outside when the profile's entity differs from the
        // entity of the summary it was shown under.
        if (segmentSummary.segment.entity.eid != segmentProfile.entity.eid) {
            args.putBoolean("seg_from_out", true);
        }
        ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), args);
    }

    @Override
    public void onLinkClick(View v, SegmentSummary segmentSummary, WebLinkDigest webLinkDigest) {
        // Without a digest there is no URL, so nothing is opened.
        if (webLinkDigest != null) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("entity_simple_profile", (Parcelable) segmentSummary.segment.entity);
            intent.putExtra("browser_url", webLinkDigest.url);
            intent.putExtra("browser_content_type", webLinkDigest.content_type);
            this.startActivity(intent);
        }
    }

    @Override
    public void onEntityProfileClick(View v, EntitySimpleProfile entity) {
        Bundle args = new Bundle();
        args.putParcelable("entity_simple_profile", entity);
        ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), args);
    }

    @Override
    public void onEntityCreate(View v, int segOffset, int segCount, String segTitle) {

    }

    @Override
    public void onEntityCancel(View v, int segOffset, int segCount, String segTitle) {

    }

    @Override
    public void onShake() {
        if (!loading) {
            loading = true;
            playShakeBeginAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        shakeDetector.register();
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause so no shake callbacks reach the fragment once it is
        // paused.
        shakeDetector.unregister();
        super.onPause();
    }

    /**
     * Makes the entity card a square slightly narrower than the screen and pushes the name down by
     * a seventh of the screen width; for a 1080 px screen with dp_20 at 60 px, the card is 1020 ×
     * 1020 and the top margin is 1080 / 7 = 154 px (integer division).
     */
    private void initLayoutParams() {
        entityLayout = (RelativeLayout) contentView.findViewById(R.id.rl_entity);
        int width = DeviceUtils.getScreenWidth(getActivity());
        ViewGroup.LayoutParams lp = entityLayout.getLayoutParams();
        lp.width = width - getResources().getDimensionPixelOffset(R.dimen.dp_20);
        lp.height = lp.width;
        entityLayout.setLayoutParams(lp);
        int divisor = 7;
        int topMargin = DeviceUtils.getScreenWidth(getActivity()) / divisor;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, topMargin, 0, 0);
        entityNameView.setLayoutParams(params);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        getBaseActivity().getPopupDialog().dismiss();
        tipsView.setVisibility(View.GONE);
        StateCode retCode = resultData.getParcelable(ResponseKeys.retCode);
        // Results are applied in the else branch, where isSystemError() returns true; when it
        // returns false the response goes to handleServiceError.
        if (!retCode.isSystemError()) {
            switch (request.getRequestType()) {
                case 14065:
                    loading = false;
                    // Shake limit reached
                    if (retCode.code == 50240100) {
                        // Returns right after showing the dialog, so handleServiceError is skipped
                        // for this code and only the dialog is shown.
                        getBaseActivity().getMenuDialog().setHeaderText(getString(R.string.alert_title_shake_over_count))
                                .setMessage(getString(R.string.alert_msg_shake_over_count))
                                .setRightText(getString(R.string.label_confirm))
                                .setRightClickListener(new ShakeLimitConfirmListener(this))
                                .showWithMode(MessageBoxDialog.MessageBoxButtonMode.ONE_BUTTON);
                        return;
                    }
                    break;
                default:
                    break;
            }
            handleServiceError(request, resultData);
        } else {
            switch (request.getRequestType()) {
                case 14008: {
                    // The offset is read back from the request itself, not from the response.
                    int segOffset = request.getInt("offset");
                    // A page requested at the shaken entity's own offset counts as the first page:
                    // with segOffset 40, a response for offset 40 clears both lists, which also
                    // drops the seed segment added in the 14065 branch, before the page is
                    // appended.
                    if (segOffset == shakenEntity.segOffset) {
                        segments.clear();
                        segmentAdapter.clearItems();
                    }
                    ArrayList<SegmentSummary> summaries = resultData
                            .getParcelableArrayList("newest_segments");
                    if (summaries != null) {
                        segments.addAll(summaries);
                        segmentAdapter.appendSegments(segments);
                        segmentAdapter.notifyDataSetChanged();
                    }
                }
                break;
                case 14065: {
                    ArrayList<ShakenEntitySummary> summaries = resultData
                            .getParcelableArrayList("shaken_entity_summaries");
                    // Only the first summary is used; a missing or empty list shows a toast and
                    // clears loading so the user can shake again.
                    if (summaries != null && summaries.size() > 0) {
                        shakenEntity = summaries.get(0);
                        // The list is reset to only the shaken segment so showShakenEntity can
                        // display it right away, before more segments arrive.
                        segments.clear();
                        SegmentSummary summary = new SegmentSummary();
                        summary.segment = shakenEntity.segment;
                        segments.add(summary);
                        Session session = SessionManager.getInstance().getSession();
                        // Asks for up to 20 segments of the shaken entity, starting at its
                        // segOffset; the 14008 branch uses that same offset to know it is the
                        // first page.
                        RequestHub.getInstance(getActivity()).execute(
                                ApiRequests.getNewestSegments(session.sessionId,session.uid, shakenEntity.entity.eid, 0L,
                                        shakenEntity.segOffset,
                                        20), this);
                        showShakenEntity();
                        playShakeSuccessAnimation();
                    } else {
                        ToastUtils.show(getActivity(),"什么也没摇到..");
                        loading = false;
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestError(Request rq, Bundle rsp, int failureCode, int statusCode) {
        getBaseActivity().getPopupDialog().dismiss();
        tipsView.setVisibility(View.GONE);
        switch (rq.getRequestType()) {
            case 14065: {
                loading = false;
            }
            break;
            default:
                break;
        }
        showRequestError(rq, rsp, failureCode, statusCode);
    }

    @Override
    public void handleMessage2(Message2 message, Bundle data) {
        switch (message.type) {
            case LOCATION_UPDATE_SUCCESS: {
                location = data.getParcelable("location");
            }
            break;
            default:
                break;
        }
    }

    /**
     * Fills the card from shakenEntity, which must already be set; the name size shrinks as the
     * name grows.
     */
    private void showShakenEntity() {
        ImageLoader.getInstance().displayImage(ImageType.ORIG.withImageType(shakenEntity.entity.avatarURL)
                , entityAvatarView, ImageOptions.getDefaultOptions());
        entityNameView.setText(shakenEntity.entity.name);

        // Shrink the font for longer names
        int length = shakenEntity.entity.name.length();
        // The thresholds give, for example, 32 sp for an 8-character name, 24 sp for 10
        // characters, 19 sp for 12 and 17 sp for 14 or more.
        if (length > 13) {
            entityNameView.setTextSize(17f);
        } else if (length > 11) {
            entityNameView.setTextSize(19f);
        } else if (length > 8) {
            entityNameView.setTextSize(24f);
        } else {
            entityNameView.setTextSize(32f);
        }
        entityNameView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWidthListener(this));
        // Replaces the adapter contents with the local list, which at this point holds only the
        // shaken segment.
        segmentAdapter.replaceSegments(segments);
        segmentAdapter.notifyDataSetChanged();
        ImageLoader.getInstance().displayImage(shakenEntity.entity.creator.avatarURL, userAvatarView,
                ImageOptions.getDefaultOptions());
        userNameView.setText(shakenEntity.entity.creator.name);
    }

    /**
     * An alpha of 0 means the shake icon is hidden, either at the start or after a success
     * animation shrank it, so it grows and fades in over 500 ms while the card and user info are
     * hidden; otherwise the visible icon wobbles.
     */
    private void playShakeBeginAnimation() {
        if (shakeLayout.getAlpha() == 0) {
            shakeLayout.clearAnimation();
            ObjectAnimator beginBg = (ObjectAnimator) AnimatorInflater
                    .loadAnimator(getActivity(), R.animator.shake_begin_color_anim);
            beginBg.setEvaluator(new ArgbEvaluator());
            beginBg.setTarget(contentView);
            beginBg.start();
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(shakeLayout, View.SCALE_X, 0f, 1f),
                    ObjectAnimator.ofFloat(shakeLayout, View.SCALE_Y, 0f, 1f),
                    ObjectAnimator.ofFloat(shakeLayout, View.ALPHA, 0f, 1f));
            set.addListener(new ShakeAnimationListener(this));
            set.setDuration(500).start();
            userInfoLayout.setVisibility(View.INVISIBLE);
            entityLayout.setVisibility(View.INVISIBLE);
        } else {
            // Already visible: wobble the shake icon sideways
            ObjectAnimator shakeIcon = ObjectAnimator.ofFloat(
                    shakeLayout, View.TRANSLATION_X, 0, 100, -100, 100, -100, 50, -50, 30, -30, 10, -10, 0);
            shakeIcon.setDuration(1000);
            shakeIcon.addListener(new ShowAfterAnimationListener(this));
            shakeIcon.start();
        }
    }

    /**
     * Vibrates for 500 ms, switches the background colour, shrinks the shake icon to scale 0 and
     * alpha 0, and fades in the card and user info over 1500 ms with the cover and mask hidden.
     */
    private void playShakeSuccessAnimation() {
        vibrator.vibrate(500);
        shakeLayout.clearAnimation();
        ObjectAnimator beginBg = (ObjectAnimator) AnimatorInflater
                .loadAnimator(getActivity(), R.animator.shake_succ_color_anim);
        // Colour values are packed ints, so ArgbEvaluator is needed to blend each channel instead
        // of interpolating the raw integer.
        beginBg.setEvaluator(new ArgbEvaluator());
        beginBg.setTarget(contentView);
        beginBg.start();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(shakeLayout, View.SCALE_X, 1f, 0f),
                ObjectAnimator.ofFloat(shakeLayout, View.SCALE_Y, 1f, 0f),
                ObjectAnimator.ofFloat(shakeLayout, View.ALPHA, 1f, 0f));
        set.setDuration(500).start();
        userInfoLayout.setVisibility(View.VISIBLE);
        entityLayout.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.INVISIBLE);
        maskView.setVisibility(View.INVISIBLE);
        AnimatorSet innerAndTopInfoSet = new AnimatorSet();
        innerAndTopInfoSet.playTogether(
                ObjectAnimator.ofFloat(entityLayout, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(userInfoLayout, View.ALPHA, 0f, 1f));
        innerAndTopInfoSet.setDuration(1500).start();
        innerAndTopInfoSet.addListener(new AnimationFlagListener(this));
    }
}
