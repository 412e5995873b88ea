/*
 * Shows a fullscreen tree picture with four text labels and eleven bubble menu items, animates the
 * bubbles into place, and returns RESULT_OK when the next button is tapped. onPostCreate first
 * runs bindViews, which fills the item list and hides every item. It then runs applyLayout, which
 * sizes and places all views from dp values multiplied by a screen scale factor, and finally
 * schedules a delayed task. animateItemsIn makes the items visible again and slides each one up
 * from below with a staggered start.
 */
package com.zendarel.ta.biz.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.widget.HomeMenuItemView;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.DensityUtils;
import com.zendarel.ta.lib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TreeShowActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout treeContainer;
    private ImageView treeImage;
    private TextView text1, text2, text3, text4;
    // 背景icon中的图标
    private int[] iconResIds = new int[] { R.drawable.default_eavatar_home, R.drawable.default_eavatar_child,
            R.drawable.default_eavatar_hobby, R.drawable.default_eavatar_reading, R.drawable.default_eavatar_tour,
            R.drawable.default_eavatar_lover, R.drawable.default_eavatar_pet, R.drawable.default_eavatar_collection,
            R.drawable.default_eavatar_class, R.drawable.default_eavatar_dorm, R.drawable.default_eavatar_friends, };
    // 文字
    private String[] labels = new String[] { "家", "孩子", "追求或爱好", "读书笔记", "行走记录", "爱的人", "宠物", "爱物集", "班级", "寝室", "亲密群体" };
    /**
     * Filled once in bindViews. Index i links an item to iconResIds[i], labels[i], the i-th margin
     * pair in applyLayout and offsets[i] in animateItemsIn, so all of these must keep eleven
     * entries in the same order.
     */
    private List<HomeMenuItemView> menuItems = new ArrayList<>();
    // 整棵树的放大因子
    private float scale = 1.0f;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request must come before setContentView, because window features are fixed
        // once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tree_show_layout);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        bindViews();
        applyLayout();
        // Runs after bindViews and applyLayout, so the task gets this activity 800 ms later with
        // every view already bound and sized.
        ThreadHelper.postDelayed(800, new DelayedStartTask(this));
    }

    private void bindViews() {
        treeContainer = (FrameLayout) findViewById(R.id.rl_tree);
        treeImage = (ImageView) findViewById(R.id.img_tree);
        text1 = (TextView) findViewById(R.id.tv_text_1);
        text2 = (TextView) findViewById(R.id.tv_text_2);
        text3 = (TextView) findViewById(R.id.tv_text_3);
        text4 = (TextView) findViewById(R.id.tv_text_4);

        menuItems.add((HomeMenuItemView) findViewById(R.id.item_01));
        menuItems.add((HomeMenuItemView) findViewById(R.id.item_02));
        menuItems.add((HomeMenuItemView) findViewById(R.id.item_03));
        menuItems.add((HomeMenuItemView) findViewById(R.id.item_04));
        menuItems.add((HomeMenuItemView) findViewById(R.id.item_05));
        menuItems.add((HomeMenuItemView) findViewById(R.id.item_06));
        menuItems.add((HomeMenuItemView) findViewById(R.id.item_07));
        menuItems.add((HomeMenuItemView) findViewById(R.id.item_08));
        menuItems.add((HomeMenuItemView) findViewById(R.id.item_09));
        menuItems.add((HomeMenuItemView) findViewById(R.id.item_10));
        menuItems.add((HomeMenuItemView) findViewById(R.id.item_11));
        // The loop bound comes from the list, so both arrays need at least as many entries as
        // there are items. All eleven items start GONE.
        for (int i = 0, count = menuItems.size(); i < count; i++) {
            menuItems.get(i).setIconAndLabel(iconResIds[i], labels[i]);
            menuItems.get(i).setTextColor(getResources().getColor(R.color.black));
            menuItems.get(i).setVisibility(View.GONE);
        }
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    private void applyLayout() {
        float w, h, bh, tm;
        // Heights in dp before scaling: th is the tree container and $th is the tree image. The
        // image also gets a 25 dp top margin, so 25 + 365 = 390 (or 25 + 325 = 350 on small
        // screens) puts the image's bottom exactly at the container's bottom edge.
        int th = 390, $th = 365;
        scale = ScreenUtils.getScale(this);
        if (ScreenUtils.isSmallScreen(this)) {
            th = 350;
            $th = 325;
            treeImage.setImageResource(R.drawable.tree_small);
        }
        // Each dp figure below is multiplied by scale before conversion to pixels. With scale 1.0,
        // the container is 305 x 390 dp, horizontally centred and 60 dp above its parent's bottom
        // edge.
        scale = ScreenUtils.getScale(this);
        // 树尺寸
        tm = toPixels(25 * scale);
        w = toPixels(305 * scale);
        h = toPixels(th * scale);
        bh = toPixels(60 * scale);
        float cw, ch;
        cw = toPixels(305 * scale);
        ch = toPixels($th * scale);
        FrameLayout.LayoutParams lp = null;
        // lp is reused for the container, the image, text1 and the first item, but each one gets a
        // freshly built params object, so no two views share one.
        lp = new FrameLayout.LayoutParams((int) w, (int) h, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.setMargins(0, 0, 0, (int) bh);
        treeContainer.setLayoutParams(lp);

        // 树图片
        lp = new FrameLayout.LayoutParams((int) cw, (int) ch);
        lp.setMargins(0, (int) tm, 0, 0);
        treeImage.setLayoutParams(lp);

        float t1l, t1t, t2l, t2t, t3l, t3t, t4l, t4t;
        t1l = toPixels(10 * scale);
        t1t = toPixels(75 * scale);
        t2l = toPixels(95 * scale);
        t2t = toPixels(8 * scale);
        t3l = toPixels(182 * scale);
        t3t = toPixels(8 * scale);
        // Unlike the other left offsets, text4's is measured back from the container's pixel width
        // w: with scale 1.0 it sits 305 - 35 = 270 dp from the left.
        t4l = w - toPixels(35 * scale);
        t4t = toPixels(75 * scale);
        // 四个文字
        lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) t1l, (int) t1t, 0, 0);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.setMargins((int) t2l, (int) t2t, 0, 0);
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.setMargins((int) t3l, (int) t3t, 0, 0);
        FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp4.setMargins((int) t4l, (int) t4t, 0, 0);

        text1.setLayoutParams(lp);
        text2.setLayoutParams(lp2);
        text3.setLayoutParams(lp3);
        text4.setLayoutParams(lp4);

        // 气泡icon
        float i01l, i01t, i02l, i02t, i03l, i03t, i04l, i04t, i05l, i05t, i06l, i06t, i07l, i07t, i08l, i08t, i09l, i09t, i10l, i10t, i11l, i11t;
        // 气泡大小和icon大小
        float iw, ih, ivw, ivh;
        // The negative left margin places the first bubble 5 dp (times scale) past the container's
        // left edge.
        i01l = toPixels(-5 * scale);
        i01t = toPixels(130 * scale);
        i02l = toPixels(15 * scale);
        i02t = toPixels(195 * scale);
        i03l = toPixels(80 * scale);
        i03t = toPixels(60 * scale);
        i04l = toPixels(80 * scale);
        i04t = toPixels(130 * scale);
        i05l = toPixels(87 * scale);
        i05t = toPixels(200 * scale);

        i06l = toPixels(160 * scale);
        i06t = toPixels(60 * scale);
        i07l = toPixels(165 * scale);
        i07t = toPixels(140 * scale);
        i08l = toPixels(150 * scale);
        i08t = toPixels(210 * scale);

        i09l = toPixels(240 * scale);
        i09t = toPixels(120 * scale);
        i10l = toPixels(225 * scale);
        i10t = toPixels(190 * scale);
        i11l = toPixels(195 * scale);
        i11t = toPixels(255 * scale);

        // Every bubble is a 65 dp square holding a 46 dp square icon. The left and top values
        // above are each bubble's top-left corner within the tree container.
        iw = toPixels(65 * scale);
        ih = iw;
        // icon大小
        ivw = toPixels(46 * scale);
        ivh = ivw;
        lp = new FrameLayout.LayoutParams((int) iw, (int) ih);
        FrameLayout.LayoutParams lp01 = new FrameLayout.LayoutParams((int) iw, (int) ih);
        FrameLayout.LayoutParams lp02 = new FrameLayout.LayoutParams((int) iw, (int) ih);
        FrameLayout.LayoutParams lp03 = new FrameLayout.LayoutParams((int) iw, (int) ih);
        FrameLayout.LayoutParams lp04 = new FrameLayout.LayoutParams((int) iw, (int) ih);
        FrameLayout.LayoutParams lp05 = new FrameLayout.LayoutParams((int) iw, (int) ih);
        FrameLayout.LayoutParams lp06 = new FrameLayout.LayoutParams((int) iw, (int) ih);
        FrameLayout.LayoutParams lp07 = new FrameLayout.LayoutParams((int) iw, (int) ih);
        FrameLayout.LayoutParams lp08 = new FrameLayout.LayoutParams((int) iw, (int) ih);
        FrameLayout.LayoutParams lp09 = new FrameLayout.LayoutParams((int) iw, (int) ih);
        FrameLayout.LayoutParams lp10 = new FrameLayout.LayoutParams((int) iw, (int) ih);
        lp.setMargins((int) i01l, (int) i01t, 0, 0);
        menuItems.get(0).setLayoutParams(lp);

        lp01.setMargins((int) i02l, (int) i02t, 0, 0);
        menuItems.get(1).setLayoutParams(lp01);

        lp02.setMargins((int) i03l, (int) i03t, 0, 0);
        menuItems.get(2).setLayoutParams(lp02);

        lp03.setMargins((int) i04l, (int) i04t, 0, 0);
        menuItems.get(3).setLayoutParams(lp03);

        lp04.setMargins((int) i05l, (int) i05t, 0, 0);
        menuItems.get(4).setLayoutParams(lp04);

        lp05.setMargins((int) i06l, (int) i06t, 0, 0);
        menuItems.get(5).setLayoutParams(lp05);

        lp06.setMargins((int) i07l, (int) i07t, 0, 0);
        menuItems.get(6).setLayoutParams(lp06);

        lp07.setMargins((int) i08l, (int) i08t, 0, 0);
        menuItems.get(7).setLayoutParams(lp07);

        lp08.setMargins((int) i09l, (int) i09t, 0, 0);
        menuItems.get(8).setLayoutParams(lp08);

        lp09.setMargins((int) i10l, (int) i10t, 0, 0);
        menuItems.get(9).setLayoutParams(lp09);

        lp10.setMargins((int) i11l, (int) i11t, 0, 0);
        menuItems.get(10).setLayoutParams(lp10);

        // icon
        for (HomeMenuItemView menuItem : menuItems) {
            LinearLayout.LayoutParams _lp = new LinearLayout.LayoutParams((int) ivw, (int) ivh);
            menuItem.getIconView().setLayoutParams(_lp);
        }
    }

    /**
     * Converts dp to pixels for this activity's display through DensityUtils. Callers pass values
     * that are already multiplied by scale.
     */
    public float toPixels(float dp) {
        return DensityUtils.dpToPx(this, dp);
    }

    /**
     * 气泡进动画
     */
    final void animateItemsIn() {
        Animation animation = null;
        // Horizontal start offsets as fractions of the parent width, one per item. Positive values
        // start an item to the right of its final spot and negative ones to the left, so the first
        // bubbles (0.5) and the last ones (-0.5) move in opposite directions.
        float[] offsets = { 0.5f, 0.5f, 0.2f, 0.2f, 0.2f, -0.2f, -0.2f, -0.2f, -0.5f, -0.5f, -0.5f };
        for (int i = 0, count = menuItems.size(), d = 0; i < count; i++) {
            HomeMenuItemView menuItem = menuItems.get(i);
            menuItem.setVisibility(View.VISIBLE);
            // Each item starts one full parent height below its laid-out position and moves to it
            // (delta 0 relative to itself) over 1000 ms, slowing as it arrives.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, offsets[i], Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(1000);
            // The start delay grows by 20 ms per item: item 0 starts at once and item 10 after 200
            // ms.
            animation.setStartOffset(d);
            // Keeps each item drawn at the animation's end position once it finishes.
            animation.setFillAfter(true);
            menuItem.startAnimation(animation);
            d += 20;
        }
    }

    @Override
    boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    boolean needsLogin() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_next:
            // Reports RESULT_OK to the activity that started this one for a result, then closes.
            setResult(RESULT_OK);
            finish();
            break;
        }

    }
}
