/*
 * Shows the images from the slide_images argument in a swipeable pager with a page indicator,
 * starting at slide_position. Tapping a photo toggles the header and bottom bar with 100 ms slide
 * animations and switches the background between white and black. The confirm button returns
 * RESULT_OK with an empty intent and finishes the activity. activeStates holds one flag per image,
 * all true at creation; onPageSelected copies the current flag to the right button's activated
 * state.
 */
package com.zendarel.ta.biz.segment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.PhotoPreviewAdapter;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.widget.pageindicator.CirclePageIndicator;
import com.zendarel.ta.biz.widget.pageindicator.PageIndicator;
import com.zendarel.ta.lib.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImagePreviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, PhotoPreviewAdapter.OnPhotoTapListener {

    private int imageCount;
    ViewPager pager;
    PageIndicator indicator;
    private RelativeLayout functionBar;

    PhotoPreviewAdapter adapter;
    private ArrayList<String> imageUrls;
    /**
     * hideBars sets this to true and showBars sets it to false, so it is true while the bars are
     * hidden. Starting false, the first tap hides the bars.
     */
    boolean barsVisible = false;
    // 每张图片的选中状态
    private Map<Integer, Boolean> activeStates = new HashMap<Integer, Boolean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per instance; later calls reuse contentView and skip reading the arguments.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_preview_layout, null);
            imageUrls = getArguments().getStringArrayList("slide_images");
            imageCount = imageUrls.size();
            if (imageUrls != null) {
                adapter = new PhotoPreviewAdapter(getActivity(), imageUrls);
                adapter.setOnPhotoTapListener(this);
                // Indices match pager positions, and every image starts active.
                for (int index = 0; index < imageUrls.size(); index++) {
                    activeStates.put(index, true);
                }
            }
            // A missing slide_position gives 0, the first image.
            int position = getArguments().getInt("slide_position");
            pager = (ViewPager) contentView.findViewById(R.id.pager);
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(this);
            contentView.findViewById(R.id.btn_confirm).setOnClickListener(this);
            indicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);
            indicator.setViewPager(pager);
            indicator.setCurrentItem(position);
            functionBar = (RelativeLayout) contentView.findViewById(R.id.rl_fuction);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2("预览");
        // Both bars start shown, which matches barsVisible being false.
        rightButton.setVisibility(View.GONE);
        functionBar.setVisibility(View.VISIBLE);
        headerNav.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Unboxing throws if a position has no entry. Each pager position has one, because
        // onCreateView filled the map for every URL.
        boolean active = activeStates.get(position);
        rightButton.setActivated(active);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPhotoTap() {
        if (barsVisible) {
            showBars();
        } else {
            hideBars();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                Intent data = new Intent();
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * The header slides in from -top_nav_height to 0 and the bottom bar from
     * +bottom_bar_small_height to 0, each over 100 ms, and the background turns white.
     * setAnimation only attaches an animation, which plays from the next frame the view draws.
     */
    private void showBars() {
        headerNav.setVisibility(View.VISIBLE);
        TranslateAnimation topbarAnimation = new TranslateAnimation(0, 0, -getActivity().getResources().getDimension(R.dimen.top_nav_height), 0);
        topbarAnimation.setDuration(100L);

        functionBar.setVisibility(View.VISIBLE);
        TranslateAnimation bottombarAnimation = new TranslateAnimation(0, 0, getActivity().getResources().getDimension(R.dimen.bottom_bar_small_height), 0);
        bottombarAnimation.setDuration(100L);


        contentView.setBackgroundColor(getResources().getColor(R.color.white_normal));
        TranslateAnimation backgroundAnimation = new TranslateAnimation(0, 0, getActivity().getResources().getDimension(R.dimen.bottom_bar_small_height), 0);
        backgroundAnimation.setDuration(100L);

        headerNav.setAnimation(topbarAnimation);
        functionBar.setAnimation(bottombarAnimation);
        contentView.setAnimation(backgroundAnimation);

        barsVisible = false;
    }

    /**
     * Mirror of showBars: the header slides from 0 up to -top_nav_height and the bar from 0 down
     * by bottom_bar_small_height. INVISIBLE keeps their layout space, so the pager is not resized.
     */
    private void hideBars() {
        headerNav.setVisibility(View.INVISIBLE);
        TranslateAnimation topbarAnimation = new TranslateAnimation(0, 0, 0, -getActivity().getResources().getDimension(R.dimen.top_nav_height));
        topbarAnimation.setDuration(100L);

        functionBar.setVisibility(View.INVISIBLE);
        TranslateAnimation bottombarAnimation = new TranslateAnimation(0, 0, 0, getActivity().getResources().getDimension(R.dimen.bottom_bar_small_height));
        bottombarAnimation.setDuration(100L);


        contentView.setBackgroundColor(getResources().getColor(R.color.black_normal));
        // The background slides up from below here as well, the same direction as in showBars;
        // only the colour, now black, differs.
        TranslateAnimation backgroundAnimation = new TranslateAnimation(0, 0, getActivity().getResources().getDimension(R.dimen.bottom_bar_small_height), 0);
        backgroundAnimation.setDuration(100L);

        headerNav.setAnimation(topbarAnimation);
        functionBar.setAnimation(bottombarAnimation);
        contentView.setAnimation(backgroundAnimation);

        barsVisible = true;
    }
}
