/*
 * Runs the home screen as an entity browser: a vertical pager of entity cards, a side list of the
 * same entities, a blurred background, and buttons that open search, shake, write, collect, create
 * and manage screens. RelatedEntityProvider is the single data source; this fragment observes it,
 * and its onSuccess, onUpdate and onError callbacks, keyed by request id, push entity lists and
 * segment pages into UserEntityAdapter and EntityPagerAdapter. The selected position lives in
 * currentIndex and is copied into the provider, both adapters and the pager whenever it changes.
 * onCreateView must run first, because it registers the observer and builds every view that later
 * callbacks and onResume touch; onViewCreated then starts loadEntities. App-wide events from
 * MessagePump add entities, page segments and replace the user background.
 */
package com.zendarel.ta.biz.entity.relation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.biz.adapter.EntityPagerAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.SegmentListAdapter;
import com.zendarel.ta.biz.adapter.UserEntityAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.entity.CreateEntityFragment;
import com.zendarel.ta.biz.entity.CreateEntityTypeFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.entity.EntityManageFragment;
import com.zendarel.ta.biz.entity.ShakeEntityFragment;
import com.zendarel.ta.biz.entity.WebsitePickFragment;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.biz.entity.editor.PublishSegmentFragment;
import com.zendarel.ta.biz.search.CommonSearchFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.prefs.AppPreferences;
import com.zendarel.ta.biz.provider.ProviderResults;
import com.zendarel.ta.biz.provider.guide.GuideEntityProvider;
import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.biz.provider.ObservableProvider.ProviderObserver;
import com.zendarel.ta.biz.widget.HoloView;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.biz.widget.ScaleListView;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.helper.WebViewState;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.io.File;
import java.util.ArrayList;

public class IndexFragment extends XListFragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, SegmentListAdapter.OnSegmentActionListener, ProviderObserver, MessageHandler {

	DirectionalViewPager viewPager;
	RelativeLayout entityLayout;
	ImageView searchImage;
	ImageView shakeImage;
	ImageView drawerImage;
	ImageView writeImage;
	ImageView collectImage;
	RelativeLayout rightListLayout;
	/**
	 * Target for the blurred background bitmap that loadBlurBackground decodes from the app files
	 * directory.
	 */
	HoloView bgView;
	ImageView animateImage3;

	/** web link animation panel **/
	private RelativeLayout webAnimateLayout;
	/** animate1 image view **/
	private ImageView animateImage1;
	/** animate2 image view **/
	private ImageView animateImage2;
	/** entity image view **/
	private ImageView entityImage;
	/** entity content updates count **/
	private TextView entityBubble;
	/** related entity provider **/
	RelatedEntityProvider entityProvider;
	/** current selected index **/
	private int currentIndex = -1;
	/** entity card adapter **/
	private EntityPagerAdapter cardAdapter;
	/** entity data loaded **/
	boolean entityLoaded = false;
	/** segment results still waiting to be shown, dropped in onDestroy **/
	private final ArrayList<DelayedShowRunnable> delayedShows = new ArrayList<DelayedShowRunnable>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Listeners are registered here rather than in onCreateView, so they cover the whole
		// fragment lifetime and are dropped together in onDestroy.
		super.onCreate(savedInstanceState);
		MessagePump.getInstance().addListener(
				MessageType.USER_UPDATE_BACKGROUND_SUCCESS, this);
		MessagePump.getInstance().addListener(
				MessageType.PRE_SEGMENT_LIST_NEXT_PAGE, this);
		MessagePump.getInstance().addListener(MessageType.ENTITY_ADD_SUCCESS,
				this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from every message type at once, matching the three added in onCreate.
		MessagePump.getInstance().removeListenerFromAllTypes(this);
		// entityProvider is assigned only in onCreateView, so this relies on the view having been
		// created at least once.
		entityProvider.removeObserver(this);
		// Cancels every deferred segment display still queued, so none runs against a destroyed
		// fragment; entries that already ran are only ignored by removeCallbacks.
		for (DelayedShowRunnable show : delayedShows) {
			ThreadHelper.removeCallbacks(show);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated and wired only once; on later calls the cached contentView is
		// reused, so the provider observer and click listeners are not added twice.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_index_layout,
					null);
			bgView = (HoloView) contentView.findViewById(R.id.view_bg);
			// The provider must exist before onEmptyClick, because the EntityPagerAdapter built
			// there takes it as its data source.
			entityProvider = RelatedEntityProvider.getInstance();
			entityProvider.addObserver(this);
			onEmptyClick(contentView);
			bindClickListeners();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading begins only after the view tree exists, since onSuccess writes straight into the
		// adapters, pager and avatar view.
		entityProvider.loadEntities();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume so the bubble reflects updates read or gained while another
		// screen was in front: any count above zero shows it, zero hides it.
		int updates = entityProvider.countUpdates();
		if (updates > 0) {
			entityBubble.setVisibility(View.VISIBLE);
		} else {
			entityBubble.setVisibility(View.GONE);
		}
		// The web link panel and its bar animation are shown only while WebViewState reports an
		// edit ready; the same check decides whether the panel is clickable at all.
		if (WebViewState.getInstance().isEditReady()) {
			webAnimateLayout.setVisibility(View.VISIBLE);
			startEntityAnimation();
		} else {
			webAnimateLayout.setVisibility(View.GONE);
			stopEntityAnimation();
		}
		// Lets the card adapter restore its selected card after returning from another screen.
		cardAdapter.refreshSelected();
	}

	/**
	 * Looks up every view and builds both adapters; bindClickListeners and getListView depend on
	 * the fields set here.
	 */
	private void onEmptyClick(View view) {
		viewPager = (DirectionalViewPager) view.findViewById(R.id.pager);
		viewPager.setOrientation(DirectionalViewPager.VERTICAL);
		searchImage = (ImageView) contentView.findViewById(R.id.img_search);
		shakeImage = (ImageView) contentView.findViewById(R.id.img_shake);
		drawerImage = (ImageView) contentView.findViewById(R.id.img_drawer);
		entityLayout = (RelativeLayout) view.findViewById(R.id.ll_entity);
		entityImage = (ImageView) view.findViewById(R.id.img_entity);
		entityBubble = (TextView) view.findViewById(R.id.tv_entity_bubble);
		writeImage = (ImageView) view.findViewById(R.id.img_write);
		collectImage = (ImageView) view.findViewById(R.id.img_collect);
		view.findViewById(R.id.rl_bg).setOnClickListener(this);
		webAnimateLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_web_animate);
		webAnimateLayout.setOnClickListener(this);
		animateImage1 = (ImageView) contentView.findViewById(R.id.img_animate1);
		animateImage2 = (ImageView) contentView.findViewById(R.id.img_animate2);
		animateImage3 = (ImageView) contentView.findViewById(R.id.img_animate3);
		rightListLayout = (RelativeLayout) view
				.findViewById(R.id.rl_right_list);
		cardAdapter = new EntityPagerAdapter(entityProvider, getActivity());
		cardAdapter.setListener(this);
		viewPager.setAdapter(cardAdapter);
		cardAdapter.notifyDataSetChanged();
		// LayoutChangeListener is attached once the pager exists so the pager can be sized after
		// the first layout pass gives real dimensions.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new LayoutChangeListener(this));
		// A transparent 20 dp spacer above the first list row; setBackgroundResource(0) removes
		// any background so the spacer shows what is behind it.
		View headerView1 = new View(getActivity());
		headerView1.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(
						getActivity(), 20.0F)));
		headerView1.setBackgroundResource(0);
		getListView().addHeaderView(headerView1);
		// A transparent footer of dp_170 height lets the last rows scroll clear of whatever
		// overlaps the bottom of the list.
		View footerView = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, getActivity().getResources()
						.getDimensionPixelSize(R.dimen.dp_170));
		footerView.setLayoutParams(params);
		footerView.setBackgroundResource(0);
		getListView().addFooterView(footerView);
		// The adapter is set after the header and footer are added, because older ListView
		// versions reject addHeaderView once an adapter is attached.
		getListView().setAdapter(getAdapter());
	}

	private void bindClickListeners() {
		entityLayout.setOnClickListener(this);
		// The fragment itself handles page changes, which drive currentIndex, the avatar and
		// segment preloading.
		viewPager.setOnPageChangeListener(this);
		writeImage.setOnClickListener(this);
		collectImage.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		shakeImage.setOnClickListener(this);
		drawerImage.setOnClickListener(this);
		contentView.findViewById(R.id.img_add_entity).setOnClickListener(this);
		contentView.findViewById(R.id.img_manage_entity).setOnClickListener(
				this);
	}

	/**
	 * layout view pager
	 */
	final void layoutViewPager() {
		// The pager is a square as wide as the screen minus dp_20. Its bottom margin of dp_10
		// minus half the width is negative, pulling the square down so it straddles center_point.
		// For a 1080 px screen with dp_20 at 60 px and dp_10 at 30 px: width 1020, bottom margin
		// 30 − 510 = −480.
		int width = DeviceUtils.getScreenWidth(getActivity())
				- getResources().getDimensionPixelOffset(R.dimen.dp_20);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, width);
		params.addRule(RelativeLayout.ABOVE, R.id.center_point);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int margin = getResources().getDimensionPixelOffset(R.dimen.dp_10);
		params.setMargins(0, 0, 0, margin - width / 2);
		viewPager.setLayoutParams(params);
		// HeaderLayoutListener receives the same width and margin so its work agrees with the
		// geometry set here.
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new HeaderLayoutListener(this, width, margin));
		resetState();
		// The flag is written before the dialog is shown, so the guide appears at most once even
		// if the user leaves without tapping its button.
		if (!AppPreferences.isGuideIndexShown(getActivity())) {
			AppPreferences.setGuideIndexShown(getActivity(), true);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View guideView = inflater.inflate(
					R.layout.guide_index_entity_layout, null);
			ImageView guideImage = (ImageView) guideView
					.findViewById(R.id.img_guide);
			// The guide image uses the same square and anchor as the pager, but with dp_70 in
			// place of dp_10, so it sits over the card area.
			RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(
					width, width);
			guideParams.addRule(RelativeLayout.ABOVE, R.id.center_point);
			guideParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			guideParams.setMargins(0, 0, 0,
					getResources().getDimensionPixelOffset(R.dimen.dp_70)
							- width / 2);
			guideImage.setLayoutParams(guideParams);
			guideView.findViewById(R.id.tv_i_know).setOnClickListener(
					new SearchClickListener(this));
			getBaseActivity().getConfirmDialog().setContentView(guideView);
			getBaseActivity().getConfirmDialog().show();
		}
	}

	@Override
	protected ListView getListView() {
		// Created lazily and cached in listView; the casts require the layout's list_view to be
		// both an XListView and a ScaleListView.
		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.list_view);
			((XListView) listView).setPullRefreshEnable(false);
			((XListView) listView).setPullLoadEnable(false);
			((ScaleListView) listView).setItemSize(
					DeviceUtils.dpToPx(getActivity(), 80.0F),
					DeviceUtils.dpToPx(getActivity(), 88.0F));
			// Row taps are delegated to UserProfileItemClickListener.
			listView.setOnItemClickListener(new UserProfileItemClickListener(
					this));
		}
		return listView;
	}

	@Override
	protected ListDataAdapter getAdapter() {
		if (adapter == null) {
			// Built on first use and then shared by onSuccess, page changes and message handling,
			// which all cast it back to UserEntityAdapter.
			adapter = new UserEntityAdapter(getActivity());
		}
		return adapter;
	}

	@Override
	protected ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar) contentView
					.findViewById(R.id.center_progressbar);
		}
		return progressBar;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** user background view click **/
		case R.id.rl_bg:
			hideRightList();
			break;
		/** web entity click **/
		case R.id.rl_web_animate:
			// Opens the URL held by WebViewState with content type 1.
			Intent browserIntent = new Intent(getActivity(),
					BrowserActivity.class);
			browserIntent.putExtra("browser_url", WebViewState
					.getInstance().getUrl());
			browserIntent.putExtra("browser_content_type", 1);
			startActivity(browserIntent);
			break;
		/** shake click **/
		case R.id.img_shake:
			ActivityLauncher.open(getActivity(),
					ShakeEntityFragment.class.getName(), null, false);
			// pop_up animates the new screen in while keep holds the current one still.
			getActivity().overridePendingTransition(R.anim.pop_up, R.anim.keep);
			break;
		/** search click **/
		case R.id.img_search:
			ActivityLauncher.open(getActivity(),
					CommonSearchFragment.class.getName(), null, false);
			break;
		/** drawer click **/
		case R.id.img_drawer:
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).toggleDrawer();
			}
			break;
		/** write click **/
		case R.id.img_write:
			// Does nothing when the provider has no current entity.
			UserRelatedEntityProfile entryProfile = entityProvider
					.getCurrentEntity();
			if (entryProfile != null) {
				// For the four eids listed, writing is replaced by a dialog whose right button
				// offers to create an entity instead.
				if (entryProfile.entity.eid == 10002L
						|| entryProfile.entity.eid == 10001L
						|| entryProfile.entity.eid == 10000L
						|| entryProfile.entity.eid == 10003L) {
					EntitySimpleProfile profile = entryProfile.entity;
					getBaseActivity()
							.getMenuDialog()
							.setHeaderText(
									getString(R.string.alert_title_create_entity_or_not))
							.setMessage(
									getString(R.string.alert_msg_create_entity_or_not))
							.setRightText(getString(R.string.label_create))
							.setRightClickListener(
									new EntityOpenClickListener(this, profile))
							.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
				} else {
					// The publish screen gets the entity; when the entity's creator differs from
					// the signed-in uid, must_check_identity is added so that screen can verify
					// the user.
					Bundle bundle = new Bundle();
					bundle.putParcelable("entity_simple_profile",
							entryProfile.entity);
					if (entryProfile.createUid != SessionManager
							.getInstance().getSession().uid) {
						bundle.putBoolean(
								"must_check_identity", true);
					}
					ActivityLauncher.open(getActivity(),
							PublishSegmentFragment.class.getName(), bundle);
				}
			}
			break;
		/** collect click **/
		case R.id.img_collect:
			UserRelatedEntityProfile collectProfile = entityProvider
					.getCurrentEntity();
			if (collectProfile != null) {
				// Same four eids as the write button; here the create action goes through
				// EntityCardClickListener.
				if (collectProfile.entity.eid == 10002L
						|| collectProfile.entity.eid == 10001L
						|| collectProfile.entity.eid == 10000L
						|| collectProfile.entity.eid == 10003L) {
					EntitySimpleProfile profile = collectProfile.entity;
					getBaseActivity()
							.getMenuDialog()
							.setHeaderText(
									getString(R.string.alert_title_create_entity_or_not))
							.setMessage(
									getString(R.string.alert_msg_create_entity_or_not))
							.setRightText(getString(R.string.label_create))
							.setRightClickListener(
									new EntityCardClickListener(this, profile))
							.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
				} else {
					// For any other entity the collect button opens the website picker for it.
					Bundle bundle = new Bundle();
					bundle.putParcelable("entity_simple_profile",
							collectProfile.entity);
					ActivityLauncher.open(getActivity(),
							WebsitePickFragment.class.getName(), bundle);
				}
			}
			break;
		/** entity click **/
		case R.id.ll_entity:
			showRightList();
			break;
		/** manage entity click **/
		case R.id.img_manage_entity:
			ActivityLauncher.open(getActivity(),
					EntityManageFragment.class.getName(), null);
			break;
		/** add entity click **/
		case R.id.img_add_entity:
			ActivityLauncher.open(getActivity(),
					CreateEntityTypeFragment.class.getName(), null);
			break;
		default:
			break;
		}
	}

	/**
	 * clear background cache
	 */
	private void clearBlurCache() {
		// The cache file name is appended directly to the files directory string, and the same
		// expression appears in loadBlurBackground and resetState, so all three must change
		// together.
		File fBlured = new File(getActivity().getFilesDir() + "blured_ubg.png");
		if (fBlured.exists()) {
			fBlured.delete();
		}
	}

	/**
	 * blur background at some size
	 * 
	 * @param source file the blurred bitmap is written to
	 */
	void blurBackground(File source) {
		// inSampleSize:2
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 halves each dimension while decoding, so a 1000×800 source becomes
		// 500×400, a quarter of the pixels, before the blur.
		options.inSampleSize = 2;
		Bitmap bmBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.etype_friends, options);
		// Blurs with strength 12, then center crops to the full screen width and the screen height
		// minus dp_20, so the saved image already matches the background area.
		final Bitmap finalBmp = BitmapUtils.centerCropBitmap(
				BitmapUtils.blurBitmap(getActivity(), bmBg, 12),
				DeviceUtils.getScreenWidth(getActivity()),
				DeviceUtils.getScreenHeight(getActivity())
						- getResources()
								.getDimensionPixelSize(R.dimen.dp_20));
		FileUtils2.saveBitmapToFile(finalBmp, source);
		// The blur and file write run on the calling thread; only RefreshTask is posted to the UI
		// thread, so view updates stay there.
		getActivity().runOnUiThread(new RefreshTask(this));
	}

	/** apply a new user background **/
	private void setUserBackground(String sUrl) {
		// An empty or null URL leaves the current background untouched.
		if (!TextUtils.isEmpty(sUrl)) {
			clearBlurCache();
			new Thread(new BlurBackgroundTask(this, sUrl)).start();
			resetState();
		}
	}

	final void loadBlurBackground() {
		// decodeFile returns null when the file is missing or unreadable; the existing background
		// is then kept.
		Bitmap bgBitmap = BitmapFactory.decodeFile(getActivity().getFilesDir()
				+ "blured_ubg.png");
		if (bgBitmap != null) {
			bgView.setBitmap(bgBitmap);
		}
	}

	/** load the blurred background, creating it on a worker thread if missing **/
	public void resetState() {
		// When the cached file exists it is shown at once; otherwise FileCleanupTask gets the file
		// on a new thread so the UI thread is not blocked.
		File fBlured = new File(getActivity().getFilesDir() + "blured_ubg.png");
		if (!fBlured.exists()) {
			new Thread(new FileCleanupTask(this, fBlured)).start();
		} else {
			loadBlurBackground();
		}
	}

	/**
	 * start entity animation
	 */
	private void startEntityAnimation() {
		// All three animations scale only the Y axis between 0.2 and 1.0, pivoting on the bottom
		// center, so each bar grows and shrinks from its base.
		ScaleAnimation upAnimation = new ScaleAnimation(1.0f, 1.0f, 0.2f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
		ScaleAnimation downAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f,
				0.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
		ScaleAnimation delayUpAnimation = new ScaleAnimation(1.0f, 1.0f, 0.2f,
				1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
		upAnimation.setDuration(500);
		// INFINITE with REVERSE makes each bar swing between its two heights every 500 ms until
		// cleared.
		upAnimation.setRepeatCount(Animation.INFINITE);
		upAnimation.setRepeatMode(Animation.REVERSE);
		downAnimation.setDuration(500);
		downAnimation.setRepeatCount(Animation.INFINITE);
		downAnimation.setRepeatMode(Animation.REVERSE);
		delayUpAnimation.setDuration(500);
		delayUpAnimation.setRepeatCount(Animation.INFINITE);
		delayUpAnimation.setRepeatMode(Animation.REVERSE);
		animateImage1.startAnimation(upAnimation);
		// The second bar starts fully grown and shrinks while the first grows, so the two move in
		// opposite phase.
		animateImage2.startAnimation(downAnimation);
		// The third animation is handed to ScaleInRunnable posted 300 ms later, so it is offset in
		// time from the first two.
		ThreadHelper.postDelayed(300, new ScaleInRunnable(this,
				delayUpAnimation));
	}

	/**
	 * stop entity animation
	 */
	private void stopEntityAnimation() {
	}

	/**
	 * show right list
	 */
	private void showRightList() {
		// The list is made visible before the animators start so its scale-in is seen; the top
		// icons are hidden for the duration.
		rightListLayout.setVisibility(View.VISIBLE);
		searchImage.setVisibility(View.GONE);
		shakeImage.setVisibility(View.GONE);
		drawerImage.setVisibility(View.GONE);
		// The pager, write button, collect button and progress bar all slide left by dp_70 over
		// 500 ms so they move together; the pager slide also drives ShrinkUpdateListener.
		ObjectAnimator translateAnim = ObjectAnimator.ofFloat(viewPager,
				View.TRANSLATION_X, 0.0F, -getActivity().getResources().getDimension(
						R.dimen.dp_70));
		translateAnim.setDuration(500);
		translateAnim.addUpdateListener(new ShrinkUpdateListener(this));
		translateAnim.start();
		ObjectAnimator
				.ofFloat(writeImage, View.TRANSLATION_X, 0.0F,
						-getActivity().getResources().getDimension(R.dimen.dp_70))
				.setDuration(500).start();
		ObjectAnimator
				.ofFloat(collectImage, View.TRANSLATION_X, 0.0F,
						-getActivity().getResources().getDimension(R.dimen.dp_70))
				.setDuration(500).start();
		ObjectAnimator
				.ofFloat(getProgressBar(), View.TRANSLATION_X, 0.0F,
						-getActivity().getResources().getDimension(R.dimen.dp_70))
				.setDuration(500).start();
		// The entity avatar shrinks to nothing while the right list grows from nothing, both over
		// 300 ms, swapping one for the other.
		ObjectAnimator.ofFloat(entityLayout, View.SCALE_X, 1.0F, 0.0F)
				.setDuration(300).start();
		ObjectAnimator.ofFloat(entityLayout, View.SCALE_Y, 1.0F, 0.0F)
				.setDuration(300).start();
		ObjectAnimator.ofFloat(rightListLayout, View.SCALE_X, 0.0F, 1.0F)
				.setDuration(300).start();
		ObjectAnimator.ofFloat(rightListLayout, View.SCALE_Y, 0.0F, 1.0F)
				.setDuration(300).start();
	}

	/**
	 * hide right list
	 */
	private void hideRightList() {
		// The check skips the animations when the list is already gone, so a background tap with
		// the list closed does nothing.
		if (rightListLayout.getVisibility() != View.GONE) {
			// Mirrors showRightList: the same views slide back from −dp_70 to 0 and the avatar
			// scales back to full size.
			ObjectAnimator translateAnim = ObjectAnimator.ofFloat(viewPager,
					View.TRANSLATION_X, -getActivity().getResources().getDimension(
							R.dimen.dp_70), 0.0F);
			translateAnim.setDuration(500);
			translateAnim.addUpdateListener(new FadeUpdateListener(this));
			translateAnim.start();
			ObjectAnimator
					.ofFloat(writeImage, View.TRANSLATION_X,
							-getActivity().getResources().getDimension(R.dimen.dp_70), 0.0F)
					.setDuration(500).start();
			ObjectAnimator
					.ofFloat(collectImage, View.TRANSLATION_X,
							-getActivity().getResources().getDimension(R.dimen.dp_70), 0.0F)
					.setDuration(500).start();
			ObjectAnimator
					.ofFloat(getProgressBar(), View.TRANSLATION_X,
							-getActivity().getResources().getDimension(R.dimen.dp_70), 0.0F)
					.setDuration(500).start();
			ObjectAnimator.ofFloat(entityLayout, View.SCALE_X, 0.0F, 1.0F)
					.setDuration(300).start();
			ObjectAnimator.ofFloat(entityLayout, View.SCALE_Y, 0.0F, 1.0F)
					.setDuration(300).start();
			// A 1→0 value over 300 ms drives ScaleUpdateListener; it is a plain ValueAnimator
			// bound to no view property.
			ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
			alphaAnimator.setDuration(300);
			alphaAnimator.addUpdateListener(new ScaleUpdateListener(this));
			alphaAnimator.start();
		}
	}

	/**
	 * show loaded segments if they belong to the current entity
	 */
	void refreshEntityList(long eid) {
		// Segments are stored per eid in the provider, but only shown when they belong to the
		// selected card. Example: currentIndex 2 holds eid 7; a result for eid 9 is ignored and
		// the card keeps its segments.
		ArrayList<SegmentSummary> segmentSummaries = entityProvider
				.getSegments(eid);
		// The range check guards against a stale index after the entity list shrinks, and the
		// initial −1.
		if (currentIndex >= 0
				&& currentIndex < entityProvider.getEntities().size()) {
			if (entityProvider.getEntityAt(currentIndex).entity.eid == eid) {
				cardAdapter.setSegments(segmentSummaries);
				getProgressBar().setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSuccess(ProviderResults.Result result) {
		if (result != null) {
			// Request ids route results: the first group reloads the entity list, two ids refresh
			// the updates bubble, and 14008 delivers segments for one entity.
			switch (result.requestId) {
			/** SUCCESS **/
			case 11002:
			case 14013:
			case 14014:
				// Both adapters are refreshed from the provider's list before the index is read,
				// so the position set below already exists in them.
				getAdapter().replaceItems(entityProvider.getEntities());
				getAdapter().notifyDataSetChanged();
				cardAdapter.notifyDataSetChanged();
				// The provider decides the selection; −1 leaves the pager and avatar as they were.
				currentIndex = entityProvider.getCurrentIndex();
				if (currentIndex >= 0) {
					((UserEntityAdapter) getAdapter())
							.setCheckedPosition(currentIndex);
					cardAdapter.setSelectedPosition(currentIndex);
					// false jumps to the page without a scroll animation.
					viewPager.setCurrentItem(currentIndex, false);
					long eid = entityProvider.getEntityAt(currentIndex).entity.eid;
					entityProvider.openEntity(eid);
					// Guide entities draw their avatar through GuideEntityProvider; others load
					// avatarURL with the NORMAL image type.
					if (GuideEntityProvider.isGuideEntity(eid)) {
						GuideEntityProvider.showAvatar(eid, entityImage);
					} else {
						ImageLoader.getInstance()
								.displayImage(ImageType.NORMAL.withImageType(entityProvider
										.getEntityAt(currentIndex).entity.avatarURL), entityImage,
										ImageOptions.getDefaultOptions());
					}
				}
				break;
			// The updates count may have changed, so the bubble is reevaluated by the same rule as
			// onResume and list rows are redrawn.
			case 11003:
				if (entityProvider.countUpdates() > 0) {
					entityBubble.setVisibility(View.VISIBLE);
				} else {
					entityBubble.setVisibility(View.GONE);
				}
				getAdapter().notifyDataSetChanged();
				break;
			case 13011:
				if (entityProvider.countUpdates() > 0) {
					entityBubble.setVisibility(View.VISIBLE);
				} else {
					entityBubble.setVisibility(View.GONE);
				}
				getAdapter().notifyDataSetChanged();
				break;
			case 14008:
				// The eid comes from the original request bundle, so the result is matched to the
				// entity it was asked for.
				final long loadEid = result.request.getLong("eid");
				// Until entityLoaded is set, display is deferred 500 ms; each deferred run is kept
				// in delayedShows so onDestroy can cancel it.
				if (!entityLoaded) {
					DelayedShowRunnable show = new DelayedShowRunnable(this, loadEid);
					delayedShows.add(show);
					ThreadHelper.postDelayed(500, show);
				} else {
					refreshEntityList(loadEid);
				}
				break;
			}

		}
	}

	@Override
	public void onUpdate(ProviderResults.Result result) {
		if (result != null) {
			switch (result.requestId) {
			// Shows the progress bar while segments for the selected entity are loading; loads for
			// other entities leave it alone.
			case 14008:
				final long loadEid = result.request.getLong("eid");
				if (currentIndex >= 0
						&& currentIndex < entityProvider.getEntities().size()) {
					if (entityProvider.getEntityAt(currentIndex).entity.eid == loadEid) {
						getProgressBar().setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onError(ProviderResults.Result result) {
		if (result != null) {
			switch (result.requestId) {
			/** FAILED **/
			case 14008:
				// On failure the progress bar is hidden only if the failed load was for the
				// selected entity, matching onUpdate.
				final long loadEid = result.request.getLong("eid");
				if (currentIndex >= 0
						&& currentIndex < entityProvider.getEntities().size()) {
					if (entityProvider.getEntityAt(currentIndex).entity.eid == loadEid) {
						getProgressBar().setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	}

	/************************************************************************/
	/** view pager methods **/
	/************************************************************************/
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Forwards position and fractional offset so the card adapter can animate cards during a
		// drag.
		cardAdapter.onPageScrolled(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		// The pager is the source of the new selection here, and the list adapter, card adapter
		// and provider are updated from it.
		currentIndex = position;
		cardAdapter.setSelectedPosition(position);
		// Assumes position indexes a provider entity, since the pager and list share the
		// provider's list.
		cardAdapter.releaseHolder(position);
		((UserEntityAdapter) getAdapter()).setCheckedPosition(currentIndex);
		long eid = entityProvider.getEntityAt(currentIndex).entity.eid;
		entityProvider.openEntity(eid);
		if (GuideEntityProvider.isGuideEntity(eid)) {
			GuideEntityProvider.showAvatar(eid, entityImage);
		} else {
			ImageLoader.getInstance().displayImage(
					ImageType.NORMAL.withImageType(entityProvider
							.getEntityAt(currentIndex).entity.avatarURL), entityImage,
					ImageOptions.getDefaultOptions());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Once scrolling settles, segments for the next entity are loaded if not yet present, so
		// the following card is ready. Example: at index 3 of 5 entities, item 4 is loaded; at
		// index 4 the check 5 < 5 fails and nothing loads.
		if ((state == ViewPager.SCROLL_STATE_IDLE)
				&& (currentIndex + 1 < getAdapter().getCount())) {
			UserRelatedEntityProfile relatedEntity = ((UserEntityAdapter) getAdapter())
					.getItem(currentIndex + 1);
			entityProvider.loadSegmentsIfEmpty(relatedEntity.entity.eid);
		}
	}

	/*************************************************************************/
	/** segment action listener methods **/
	/*************************************************************************/
	@Override
	public void onSegmentClick(View v, SegmentSummary summary,
			SegmentProfile profile) {
		// The same four eids as the write and collect buttons get the create dialog instead of
		// opening the segment.
		if (profile.entity.eid == 10002L
				|| profile.entity.eid == 10001L
				|| profile.entity.eid == 10000L
				|| profile.entity.eid == 10003L) {
			getBaseActivity()
					.getMenuDialog()
					.setHeaderText(
							getString(R.string.alert_title_create_entity_or_not))
					.setMessage(
							getString(R.string.alert_msg_create_entity_or_not))
					.setRightText(getString(R.string.label_create))
					.setRightClickListener(
							new SegmentProfileClickListener(this, profile))
					.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
		} else {
			Bundle bundle = new Bundle();
			bundle.putLong("eid", profile.entity.eid);
			bundle.putParcelable("segment_profile",
					profile);
			// seg_from_out marks a segment whose own entity differs from the entity of the profile
			// it was reached through.
			if (summary.segment.entity.eid != profile.entity.eid) {
				bundle.putBoolean("seg_from_out",
						true);
			}
			ActivityLauncher.open(getActivity(),
					SegmentDetailFragment.class.getName(), bundle);
		}
	}

	@Override
	public void onLinkClick(View v, SegmentSummary summary,
			WebLinkDigest linkDigest) {
		// A null link digest is ignored.
		if (linkDigest != null) {
			Intent browserIntent = new Intent(getActivity(),
					BrowserActivity.class);
			// The cast selects the Parcelable overload of putExtra for the entity.
			browserIntent.putExtra("entity_simple_profile",
					(Parcelable) summary.segment.entity);
			browserIntent.putExtra("browser_url", linkDigest.url);
			browserIntent
					.putExtra("browser_content_type",
							linkDigest.content_type);
			startActivity(browserIntent);
		}
	}

	@Override
	public void onEntityProfileClick(View v, EntitySimpleProfile profile) {
		// Same four eids again; the create dialog's action goes through
		// EntityProfileClickListener.
		if (profile.eid == 10002L
				|| profile.eid == 10001L
				|| profile.eid == 10000L
				|| profile.eid == 10003L) {
			getBaseActivity()
					.getMenuDialog()
					.setHeaderText(
							getString(R.string.alert_title_create_entity_or_not))
					.setMessage(
							getString(R.string.alert_msg_create_entity_or_not))
					.setRightText(getString(R.string.label_create))
					.setRightClickListener(
							new EntityProfileClickListener(this, profile))
					.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
		} else {
			Bundle bundle = new Bundle();
			bundle.putParcelable("entity_simple_profile",
					profile);
			ActivityLauncher.open(getActivity(),
					EntityFragment.class.getName(), bundle);
		}
	}

	@Override
	public void onEntityCreate(View view, int type, int subtype, String name) {
		// Type 0 with subtype 0 opens the type picker; any other pair opens the creation form
		// prefilled with type, subtype and name.
		if (type == 0 && subtype == 0) {
			ActivityLauncher.open(getActivity(),
					CreateEntityTypeFragment.class.getName(), null);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("entity_type", type);
			bundle.putInt("entity_subtype", subtype);
			bundle.putString("entity_name", name);
			ActivityLauncher.open(getActivity(),
					CreateEntityFragment.class.getName(), bundle);
		}
	}

	@Override
	public void onEntityCancel(View view, int type, int subtype, String name) {
		// GuideEntityProvider maps the type and subtype to an eid; a value of zero or less means
		// no match, and nothing is deleted.
		long eid = GuideEntityProvider.getEntityId(type, subtype);
		if (eid > 0) {
			entityProvider.deleteEntity(eid);
		}
	}

	/*************************************************************************/
	/** message handler methods **/
	/*************************************************************************/
	@Override
	public void handleMessage2(Message2 msg, Bundle data) {
		switch (msg.type) {
		case PRE_SEGMENT_LIST_NEXT_PAGE:
			// Requests the next page for the provider's current eid, whichever card is visible.
			entityProvider.loadMoreSegments(entityProvider.getCurrentEid());
			break;
		case ENTITY_ADD_SUCCESS:
			// Unlike the background case, data is read without a null check, so senders of
			// ENTITY_ADD_SUCCESS must include a bundle.
			final UserRelatedEntityProfile userProfile = data
					.getParcelable("entity_relate_profile");
			if (userProfile != null) {
				long entityId = GuideEntityProvider.getEntityId(
						userProfile.entity.type, userProfile.entity.subType);
				// Any guide entity with the same type and subtype is removed before the real one
				// is added, so the two never appear side by side.
				if (entityId > 0) {
					entityProvider.deleteEntity(entityId);
				}
				entityProvider.addEntity(userProfile);
				entityProvider.openEntity(userProfile.entity.eid);
				// After opening the new entity, the provider's current index is copied into the
				// adapters and pager as in onSuccess.
				currentIndex = entityProvider.getCurrentIndex();
				if (currentIndex >= 0) {
					((UserEntityAdapter) getAdapter())
							.setCheckedPosition(currentIndex);
					cardAdapter.setSelectedPosition(currentIndex);
					viewPager.setCurrentItem(currentIndex, false);
					long eid = entityProvider.getEntityAt(currentIndex).entity.eid;
					entityProvider.openEntity(eid);
					if (GuideEntityProvider.isGuideEntity(eid)) {
						GuideEntityProvider.showAvatar(eid, entityImage);
					} else {
						ImageLoader.getInstance()
								.displayImage(ImageType.NORMAL.withImageType(entityProvider
										.getEntityAt(currentIndex).entity.avatarURL), entityImage,
										ImageOptions.getDefaultOptions());
					}
				}
			}
			break;
		case USER_UPDATE_BACKGROUND_SUCCESS:
			if (data != null) {
				// The new background arrives as a URL under user_bg; a missing bundle or empty URL
				// leaves the background unchanged.
				String url = data.getString("user_bg");
				if (!TextUtils.isEmpty(url)) {
					setUserBackground(url);
				}
			}
			break;
		}
	}

}
