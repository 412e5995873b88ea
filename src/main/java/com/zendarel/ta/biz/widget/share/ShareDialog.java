/*
 * A bottom-sheet share chooser run as a mob FakeActivity. show() initialises the SDK, and onCreate
 * builds a full-screen frame with a white vertical panel at the bottom that holds the platform
 * grid and a cancel button, then slides the panel in. shareWithPlatform handles a chosen SDK
 * platform and sendToItem handles an item added through addItem; both dispatch on shareType and
 * then call finish(). onFinish plays the slide-out on its first pass and lets the base class close
 * on a later pass. Taps outside the panel, the cancel button and the back key mark the dialog as
 * cancelled.
 */
package com.zendarel.ta.biz.widget.share;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.FakeActivity;
import com.zendarel.ta.R;
import com.zendarel.ta.lib.util.ShareManager;
import com.zendarel.ta.net.model.item.entity.EntityProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import java.util.ArrayList;

public class ShareDialog extends FakeActivity implements View.OnClickListener {
	private PlatformGridView platformGrid;
	private Button cancelButton;
	private Animation enterAnimation;
	private Animation exitAnimation;
    FrameLayout rootLayout;
    /**
     * Set once closing has begun, so that the next onFinish lets the base class close instead of
     * animating again.
     */
    private boolean closing;
    /**
     * True when the user dismissed the dialog without choosing; onFinish then logs the cancel
     * event.
     */
    private boolean cancelled;
    private int shareType;//分享类型, 0:分享实体,1:分享观点,2:分享文本
    private String textContent;//自己本身的分享
    private EntityProfile entityProfile;//需要分享的实体
    private SegmentProfile segmentProfile;//需要分享的观点

    /**
     * Wraps the bitmap, label and callback in a ShareItem. The list is handed to the grid in
     * onCreate.
     */
    public void addItem(Bitmap bitmap, String label, ShareItem.OnSelectListener callback) {
        ShareItem item = new ShareItem();
        item.label = label;
        item.icon = bitmap;
        item.callback = callback;
        shareItems.add(item);
    }
    
    private ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();

    /**
     * Initialises ShareSDK with the caller's context before the base class shows the dialog.
     */
    public void show(Context context) {
        ShareSDK.initSDK(context);
        super.show(context, null);
    }

    /**
     * Switches the content to an opinion segment. shareType otherwise stays at its default of 0,
     * the entity case.
     */
    public void setSegment(SegmentProfile segmentProfile){
        shareType = 1;
        this.segmentProfile = segmentProfile;
    }

	@Override
	public void onCreate() {
        closing = false;
        cancelled = false;
        buildViews();
        createAnimations();

		activity.setContentView(rootLayout);
		platformGrid.setShareItems(shareItems);
		platformGrid.setParent(this);
		cancelButton.setOnClickListener(this);

		// 执行进入动画
		rootLayout.clearAnimation();
		rootLayout.startAnimation(enterAnimation);
		ShareSDK.logDemoEvent(1, null);
	}

	private void buildViews() {
		// Panel layout: full width and content height, pinned to the bottom of the root frame by
		// the gravity set below.
		FrameLayout.LayoutParams lpWW = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		// 创建对话框的根布局
		rootLayout = new FrameLayout(getContext());
		// A click on the root frame, which means outside the panel, cancels the dialog in onClick.
		// The panel consumes its own touches, so taps on it do not land here.
		rootLayout.setOnClickListener(this);

		// 创建对话框主体
		LinearLayout body = new ShareDialogLayout(this, getContext());
		body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(getContext().getResources().getColor(R.color.share_white_bg));
		lpWW.gravity = Gravity.BOTTOM;
		body.setLayoutParams(lpWW);
		rootLayout.addView(body);

		// 添加平台宫格
		platformGrid = new PlatformGridView(getContext());
		LinearLayout.LayoutParams lpGrid = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		platformGrid.setLayoutParams(lpGrid);
		body.addView(platformGrid);


		// 创建取消按钮

        cancelButton = new Button(getContext());
        cancelButton.setTextColor(getContext().getResources().getColor(R.color.app_default_color));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        cancelButton.setText(getContext().getString(R.string.label_cancel));
        cancelButton.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.dp_5));
        cancelButton.setBackgroundColor(getContext().getResources().getColor(R.color.white_color));


		// Full width and dp_45 tall, with dp_10 margins on every side.
		LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources()
				.getDimensionPixelSize(R.dimen.dp_45));
		int p = getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
		lpButton.setMargins(p, p, p, p);
		cancelButton.setLayoutParams(lpButton);
		body.addView(cancelButton);
	}

	private void createAnimations() {
		// The enter animation moves the panel up from one full height of itself below to its
		// place. The exit animation is the reverse, and both last 300 ms.
		this.enterAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
	            Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0);
        this.enterAnimation.setDuration(300);
		this.exitAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
	            Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f);
        this.exitAnimation.setDuration(300);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(rootLayout) || v.equals(cancelButton)) {
			cancelled = true;
			finish();
		}
	}

	// 触发返回键
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Back only flags the cancel here; the key is still passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelled = true;
		}
		return super.onKeyEvent(keyCode, event);
	}

	// 设备横竖屏切换时引发重新布局
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rotation can arrive before the views exist, so the grid is checked for null first.
		if (platformGrid != null) {
			platformGrid.refreshLayout();
		}
	}

	@Override
	public boolean onFinish() {
        boolean isFinished;
		// Second pass: the exit has already started, so the base class does the real finish.
		if (closing) {
			isFinished = super.onFinish();
		} else {
			// With no exit animation, the dialog closes at once.
			if (exitAnimation == null) {
				closing = true;
				super.finish();
				isFinished = super.onFinish();
				return isFinished;
			}

			// 标记正在关闭
			if (cancelled) {
				ShareSDK.logDemoEvent(2, null);
			}
			closing = true;

			// 添加退出动画监听
			exitAnimation.setAnimationListener(new DismissAnimationListener(this));

			// 执行动画
			rootLayout.clearAnimation();
			rootLayout.startAnimation(exitAnimation);
			isFinished = true;
		}

		return isFinished;
	}
	
	public void shareWithPlatform(int position, Platform platform){
        // Shows the "sharing" notice, then hands the platform id and the current content to
        // ShareManager. If the content for the current type is null, nothing is shared, but the
        // dialog still closes.
        ShareManager.getInstance().showNotification(2000, getContext().getString(R.string.sharing),ShareManager.getInstance());
        switch (shareType){
            case 0:
                if (entityProfile != null) {
                    ShareManager.getInstance().shareEntity(platform.getId(), entityProfile);
                }
                break;
            case 1:
                if (segmentProfile != null) {
                    ShareManager.getInstance().shareSegment(platform.getId(), segmentProfile);
                }
                break;
            case 2:
                if (textContent != null) {
                    ShareManager.getInstance().shareToPlatform(platform.getId(), "", textContent);
                }
                break;
            default:
                break;
        }
		finish();
	}
	
	public void sendToItem(int position, ShareItem item) {
		// Index among the added items, which follow the platforms: with 6 platforms, position 7
		// gives 1. Type 2 text has no case here, so it closes without a callback.
		int hotItemCount = position - platformGrid.getPlatformCount();
        switch (shareType){
            case 0:
                if (entityProfile != null) {
                    item.callback.onSelect(entityProfile, hotItemCount);
                }
                break;
            case 1:
                if (segmentProfile != null) {
                    item.callback.onSelect(segmentProfile, hotItemCount);
                }
                break;
            default:
                break;
        }
        finish();
	}
}
