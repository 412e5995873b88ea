/*
 * A FrameLayout that inflates a tree layout and places four trunk lists, four labels, four small
 * update markers and a year label at fixed dp offsets, each multiplied by a screen scale factor.
 * The constructors call initView, which does all of this placement once; on small screens it also
 * swaps the tree drawable, shrinks heights and hides the year label. Callers set the listeners and
 * the data provider before calling refresh(). The first refresh builds four adapters and wires
 * them to the lists, and every refresh reloads data for trunks 1 to 4 and toggles their markers.
 * createLayoutParams computes a separate set of positions for trunk indices 1 to 4.
 */
package com.zendarel.ta.biz.widget.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.TrunkAdapter;
import com.zendarel.ta.biz.provider.TreeDataProvider;
import com.zendarel.ta.lib.util.ScreenUtils;
import com.zendarel.ta.lib.util.DensityUtils;

public class TreeView extends FrameLayout {

	/**
	 * Trunks are numbered 1 to 4, in the same order as the ids passed to the data provider and to
	 * setTrunkVisible.
	 */
	private TrunkListView	trunkList1;
	private TrunkListView	trunkList2;
	private TrunkListView	trunkList3;
	private TrunkListView	trunkList4;

	// 下面是文字
	private TextView		text1;
	private TextView		text2;
	private TextView		text3;
	private TextView		text4;
	private TextView		yearText;

	/**
	 * These stay null until the first refresh() creates them.
	 */
	private TrunkAdapter	adapter1;
	private TrunkAdapter	adapter2;
	private TrunkAdapter	adapter3;
	private TrunkAdapter	adapter4;

	public ImageView		treeImage;

	/**
	 * Each marker is 5dp square and is shown only when dataProvider.hasUpdate returns true for its
	 * trunk.
	 */
	private ImageView		trunkUpdate1;
	private ImageView		trunkUpdate2;
	private ImageView		trunkUpdate3;
	private ImageView		trunkUpdate4;

	/**
	 * Set in initView and reused by createLayoutParams; every dp constant is multiplied by it
	 * before dpToPx.
	 */
	private float			scale	= 1.0f;

	public TreeView(Context context) {
		super(context);
		initView(context);
	}

	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Read only during the first refresh(), which passes it to the adapter constructors, so set it
	 * before that call.
	 */
	TrunkAdapter.AdapterListener adapterListener;

	public void setAdapterListener(TrunkAdapter.AdapterListener adapterListener) {
		this.adapterListener = adapterListener;
	}

	/**
	 * Like the adapter listener, this is attached to the lists only on the first refresh().
	 */
	TrunkListView.TrunkListener trunkListener;

	public void setTrunkListener(TrunkListView.TrunkListener trunkListener) {
		this.trunkListener = trunkListener;
	}

	/**
	 * Attached to all four lists on the first refresh() only.
	 */
	AdapterView.OnItemClickListener itemClickListener;

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * refresh() uses this on every call, so it must be set before the first refresh.
	 */
	private TreeDataProvider dataProvider;

	public void setDataProvider(TreeDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	/**
	 * Placement depends on statement order: leftX and upY are reused as running cursors, and the
	 * small-screen branch sets values that the compact-margin check can still override.
	 */
	private void initView(Context context) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_tree_layout, this);

		treeImage = (ImageView) findViewById(R.id.img_tree);

		trunkList1 = (TrunkListView) findViewById(R.id.lv_trunk_1);
		trunkList2 = (TrunkListView) findViewById(R.id.lv_trunk_2);
		trunkList3 = (TrunkListView) findViewById(R.id.lv_trunk_3);
		trunkList4 = (TrunkListView) findViewById(R.id.lv_trunk_4);

		text1 = (TextView) findViewById(R.id.tv_text_1);
		text2 = (TextView) findViewById(R.id.tv_text_2);
		text3 = (TextView) findViewById(R.id.tv_text_3);
		text4 = (TextView) findViewById(R.id.tv_text_4);

		trunkUpdate1 = (ImageView) findViewById(R.id.img_trunk_update1);
		trunkUpdate2 = (ImageView) findViewById(R.id.img_trunk_update2);
		trunkUpdate3 = (ImageView) findViewById(R.id.img_trunk_update3);
		trunkUpdate4 = (ImageView) findViewById(R.id.img_trunk_update4);

		yearText = (TextView) findViewById(R.id.tv_year);
		yearText.setVisibility(View.VISIBLE);

		// Default sizes in dp, before scaling; the small-screen branch replaces them.
		int treeImageH = 365;
		int yearH = 48;
		int bottomMargin = 48;
		scale = ScreenUtils.getScale(context);
		int treeViewH;
		if (!ScreenUtils.isSmallScreen(context)) {
			treeViewH = 438;
		}
		else {
			// 小屏
			treeImageH = 325;
			treeViewH = 350;
			bottomMargin = 48;
			// A zero height together with GONE means the year label's layout params are built but
			// never applied.
			yearH = 0;
			yearText.setVisibility(View.GONE);
			treeImage.setImageResource(R.drawable.tree_small);
		}

		// init margin
		float leftX = dpToPx(2 * scale);
		float topY = dpToPx(25 * scale);

		// This check runs after the small-screen branch, so a compact margin of 8 applies to both
		// screen sizes.
		if (ScreenUtils.useCompactMargin(context)) {
			bottomMargin = 8;
		}

		float treeViewW = dpToPx(305 * scale);
		float treeViewHeight = dpToPx(treeViewH * scale);

		// The view sizes itself, centred horizontally and pinned to the parent's bottom.
		FrameLayout.LayoutParams lps = //
			new LayoutParams((int) treeViewW, (int) treeViewHeight, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		lps.setMargins(0, 0, 0, (int) dpToPx(bottomMargin * scale));
		setLayoutParams(lps);
		//
		lps =
			new LayoutParams((int) dpToPx(305 * scale), (int) dpToPx(treeImageH * scale));
		lps.setMargins(0, (int) topY, 0, 0);
		treeImage.setLayoutParams(lps);

		// 主干
		float upY = dpToPx(110 * scale) + topY;
		lps =
			new LayoutParams((int) dpToPx(150 * scale), (int) dpToPx(186 * scale));
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		trunkList1.setLayoutParams(lps);
		//
		leftX = dpToPx(85 * scale) + leftX;
		upY = dpToPx(45 * scale) + topY;
		lps =
			new LayoutParams((int) dpToPx(58 * scale), (int) dpToPx(186 * scale));
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		trunkList2.setLayoutParams(lps);
		//
		leftX = dpToPx(70 * scale) + leftX;
		upY = dpToPx(45 * scale) + topY;
		lps =
			new LayoutParams((int) dpToPx(58 * scale), (int) dpToPx(186 * scale));
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		trunkList3.setLayoutParams(lps);
		//
		leftX = treeViewW - (dpToPx(120 * scale) + dpToPx(46 * scale));
		upY = dpToPx(110 * scale) + topY;
		lps =
			new LayoutParams((int) dpToPx(150 * scale), (int) dpToPx(186 * scale));
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		trunkList4.setLayoutParams(lps);

		// text
		leftX = dpToPx(10 * scale);
		upY = dpToPx(75 * scale);
		lps =
			new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		text1.setLayoutParams(lps);

		leftX = dpToPx(95 * scale);
		upY = dpToPx(8 * scale);
		lps =
			new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		text2.setLayoutParams(lps);

		leftX = dpToPx(182 * scale);
		upY = dpToPx(8 * scale);
		lps =
			new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		text3.setLayoutParams(lps);

		// At scale 1 this is 305-35 = 270dp from the left.
		leftX = treeViewW - dpToPx(35 * scale);
		upY = dpToPx(75 * scale);
		lps =
			new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		text4.setLayoutParams(lps);

		// updateFlag
		leftX = dpToPx(129 * scale);
		upY = dpToPx(287 * scale) + topY;
		lps =
			new LayoutParams((int) dpToPx(5 * scale), (int) dpToPx(5 * scale));
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		trunkUpdate1.setLayoutParams(lps);
		//
		leftX = dpToPx(132 * scale);
		upY = dpToPx(253 * scale) + topY;
		lps =
			new LayoutParams((int) dpToPx(5 * scale), (int) dpToPx(5 * scale));
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		trunkUpdate2.setLayoutParams(lps);
		//
		leftX = dpToPx(159 * scale);
		upY = dpToPx(253 * scale) + topY;
		lps =
			new LayoutParams((int) dpToPx(5 * scale), (int) dpToPx(5 * scale));
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		trunkUpdate3.setLayoutParams(lps);
		//
		leftX = dpToPx(169 * scale);
		upY = dpToPx(281 * scale) + topY;
		lps =
			new LayoutParams((int) dpToPx(5 * scale), (int) dpToPx(5 * scale));
		lps.setMargins(
			(int) leftX,//
			(int) upY,
			0,
			0);
		trunkUpdate4.setLayoutParams(lps);
		// 年份文字贴在树视图底部
		float yearHeight = dpToPx(yearH * scale);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT, (int) yearHeight);
		lp.setMargins(0, (int) (treeViewHeight - yearHeight), 0, 0);
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		if (yearText.getVisibility() == View.VISIBLE)
			yearText.setLayoutParams(lp);
	}

	public float dpToPx(float dp) {
		return DensityUtils.dpToPx(getContext(), dp);
	}

	/**
	 * Returns null for any position outside 1 to 4. Sizes are not multiplied by scale. With scale
	 * at or below 1 they shrink by 30dp, giving 220dp for positions 1 and 4 and 260dp for
	 * positions 2 and 3.
	 */
	public LayoutParams createLayoutParams(int position) {
		final float scaleFactor = scale;
		float markx = dpToPx(305 * scaleFactor);
		float marky = dpToPx(28 * scaleFactor);
		// Small screens push every position 10dp further down, so position 1's top at scale 1 goes
		// from 80+28 = 108dp to 118dp.
		if (ScreenUtils.isSmallScreen(getContext())) {
			marky += dpToPx(10 * scaleFactor);
		}
		float offsetX = dpToPx(12 * scaleFactor);
		int sizeOff;
		if (scaleFactor > 1)
			sizeOff = 0;
		else
			sizeOff = 30;
		int size_1 = (int) dpToPx(250 - sizeOff);
		FrameLayout.LayoutParams l = null;
		switch (position) {
			case 1:
				l = new FrameLayout.LayoutParams(size_1, size_1);
				l.setMargins((int) (dpToPx(17 * scaleFactor) + offsetX), (int) (dpToPx(80 * scaleFactor) + marky), 0, 0);
				break;
			case 2: {
				int size_2 = (int) dpToPx(290 - sizeOff);
				l = new FrameLayout.LayoutParams(size_2, size_2);
				l.setMargins((int) (dpToPx(96 * scaleFactor) + offsetX), (int) (dpToPx(scaleFactor * 8) + marky), 0, 0);
				break;
			}
			case 3: {
				int size_2 = (int) dpToPx(290 - sizeOff);
				l = new FrameLayout.LayoutParams(size_2, size_2);
				l.setMargins((int) (dpToPx(183 * scaleFactor) + offsetX), (int) (dpToPx(scaleFactor * 8) + marky), 0, 0);
				break;
			}
			case 4:
				l = new FrameLayout.LayoutParams(size_1, size_1);
				// Position 4 starts right of the full tree width: at scale 1, 12+305-2 = 315dp.
				l.setMargins((int) (offsetX + markx - dpToPx(2 * scaleFactor)), (int) (dpToPx(75 * scaleFactor) + marky), 0, 0);
				break;
		}
		return l;
	}

	public ImageView getTreeImage() {
		return treeImage;
	}

	public TrunkListView getTrunkList1() {
		return trunkList1;
	}

	public TrunkListView getTrunkList2() {
		return trunkList2;
	}

	public TrunkListView getTrunkList3() {
		return trunkList3;
	}

	public TrunkListView getTrunkList4() {
		return trunkList4;
	}

	public TrunkAdapter getAdapter1() {
		return adapter1;
	}

	public TrunkAdapter getAdapter2() {
		return adapter2;
	}

	public TrunkAdapter getAdapter3() {
		return adapter3;
	}

	public TextView getYearText() {
		return yearText;
	}

	/**
	 * Each call reloads all four trunks, sets the markers, then notifies the adapters, so each
	 * list redraws with the data just set.
	 */
	public void refresh() {
		// adapter1 stands in for all four adapters, because they are always created together in
		// this block.
		if (adapter1 == null) {
			adapter1 = new TrunkAdapter(getContext(), adapterListener);
			adapter2 = new TrunkAdapter(getContext(), adapterListener);
			adapter3 = new TrunkAdapter(getContext(), adapterListener);
			adapter4 = new TrunkAdapter(getContext(), adapterListener);

			// One entity image is looked up here and shared by all four lists' trunk listeners.
			final ImageView entityImage = (ImageView) findViewById(R.id.img_entity);
			trunkList1.setAdapter(adapter1);
			trunkList1.setTrunkListener(entityImage, trunkListener);
			trunkList1.setOnItemClickListener(itemClickListener);
			trunkList2.setAdapter(adapter2);
			trunkList2.setTrunkListener(entityImage, trunkListener);
			trunkList2.setOnItemClickListener(itemClickListener);
			trunkList3.setAdapter(adapter3);
			// Trunks 3 and 4 get setType(1), and trunks 1 and 2 keep their default type.
			trunkList3.setType(1);
			trunkList3.setTrunkListener(entityImage, trunkListener);
			trunkList3.setOnItemClickListener(itemClickListener);
			trunkList4.setAdapter(adapter4);
			trunkList4.setType(1);
			trunkList4.setTrunkListener(entityImage, trunkListener);
			trunkList4.setOnItemClickListener(itemClickListener);
		}
		// Trunk ids 1 to 4 map directly onto adapters 1 to 4.
		adapter1.setData(dataProvider.getTrunkData(1));
		adapter2.setData(dataProvider.getTrunkData(2));
		adapter3.setData(dataProvider.getTrunkData(3));
		adapter4.setData(dataProvider.getTrunkData(4));
		setTrunkVisible(1, dataProvider.hasUpdate(1));
		setTrunkVisible(2, dataProvider.hasUpdate(2));
		setTrunkVisible(3, dataProvider.hasUpdate(3));
		setTrunkVisible(4, dataProvider.hasUpdate(4));
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		adapter3.notifyDataSetChanged();
		adapter4.notifyDataSetChanged();
	}

	/**
	 * Must run after refresh(), because the adapters are created there.
	 */
	public void setEnabledState(boolean enabled) {
		adapter1.setEnabledState(enabled);
		adapter2.setEnabledState(enabled);
		adapter3.setEnabledState(enabled);
		adapter4.setEnabledState(enabled);
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		adapter3.notifyDataSetChanged();
		adapter4.notifyDataSetChanged();
	}

	/**
	 * GONE takes the marker out of layout instead of only hiding it. Ids other than 1 to 4 fall
	 * through the switch and change nothing.
	 */
	private void setTrunkVisible(int id, boolean visible) {
		switch (id) {
			case 1:
				if (visible)
					trunkUpdate1.setVisibility(View.VISIBLE);
				else
					trunkUpdate1.setVisibility(View.GONE);
				break;
			case 2:
				if (visible)
					trunkUpdate2.setVisibility(View.VISIBLE);
				else
					trunkUpdate2.setVisibility(View.GONE);
				break;
			case 3:
				if (visible)
					trunkUpdate3.setVisibility(View.VISIBLE);
				else
					trunkUpdate3.setVisibility(View.GONE);
				break;
			case 4:
				if (visible)
					trunkUpdate4.setVisibility(View.VISIBLE);
				else
					trunkUpdate4.setVisibility(View.GONE);
				break;
		}
	}

}
