/*
 * Shows a full-screen pager of images taken from the arguments: a URL list under slide_images, or
 * a bitmap list under slide_bitmaps. The URL list is used whenever it is present. Null entries are
 * dropped before the adapter receives the list. A circle indicator is bound to the pager and
 * starts at slide_position. The adapter reports a tap, which acts as back, and a long press, which
 * opens a save/cancel dialog handled by SaveImageClickListener through slideAdapter.
 */
package com.zendarel.ta.biz.segment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.PhotoPagerAdapter;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.widget.MyViewPager;
import com.zendarel.ta.biz.widget.pageindicator.CirclePageIndicator;
import com.zendarel.ta.biz.widget.pageindicator.PageIndicator;

import java.util.ArrayList;

public class SlideImageFragment extends BaseFragment implements
		PhotoPagerAdapter.PhotoPagerListener {
	
	/**
	 * Package-visible so SaveImageClickListener can fetch the bitmap. Stays null when neither
	 * argument list is present.
	 */
	PhotoPagerAdapter slideAdapter;
	PageIndicator indicator;
	MyViewPager slidePager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once; later calls reuse the cached contentView.
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.fragment_slide_layout, null);

			ArrayList<String> slideImageUrlss = getArguments().getStringArrayList("slide_images");
			ArrayList<Bitmap> slideBitmaps = getArguments().getParcelableArrayList("slide_bitmaps");

			if (slideImageUrlss != null) {	// show slide images by url.
				slideAdapter = new PhotoPagerAdapter(
						getActivity(),
						filterNonNullStrings(slideImageUrlss));
				slideAdapter.setListener(this);
			} else if (slideBitmaps != null) {	// show slide bitmaps.
				slideAdapter = new PhotoPagerAdapter(
						getActivity(),
						filterNonNullBitmaps(slideBitmaps));
				slideAdapter.setListener(this);
			} 

			// Bundle.getInt returns 0 when the key is absent, so the pager then starts at the
			// first page.
			int slidePosition = getArguments().getInt("slide_position");

			slidePager = (MyViewPager) contentView.findViewById(R.id.pager);
			slidePager.setAdapter(slideAdapter);

			indicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);
			indicator.setViewPager(slidePager);
			indicator.setCurrentItem(slidePosition);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
		
	}

	/*
	 * Copies the non-null items into an array; null if none remain.
	 */
	private String[] filterNonNullStrings(ArrayList<String> dataSet) {

		String []res = null;
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < dataSet.size(); ++i) {
			if (dataSet.get(i) != null) {
				data.add(dataSet.get(i));
			}
		}

		// For example, [a, null, b] yields an array of length 2. An input that is all null or
		// empty yields null, not an empty array.
		if (data.size() > 0) {
			res = new String[data.size()];
			data.toArray(res);
		}

		return res;
	}

	/**
	 * Same filtering as filterNonNullStrings, applied to bitmaps; returns null when no bitmap
	 * remains.
	 */
	private Bitmap[] filterNonNullBitmaps(ArrayList<Bitmap> dataSet) {

		Bitmap []res = null;
		ArrayList<Bitmap> data = new ArrayList<Bitmap>();
		for (int i = 0; i < dataSet.size(); ++i) {
			if (dataSet.get(i) != null) {
				data.add(dataSet.get(i));
			}
		}

		if (data.size() > 0) {
			res = new Bitmap[data.size()];
			data.toArray(res);
		}

		return res;
	}


	@Override
	public void onImageTap() {
		// A tap acts as the back button and closes the viewer.
		getActivity().onBackPressed();
	}

	@Override
	public void onImageLongClick(int position) {
		showSaveDialog(position);
	}

	private void showSaveDialog(int position) {
		// Item 0 is save and item 1 is cancel; the listener receives the long-pressed position.
		new AlertDialog.Builder(getActivity())
        	.setItems(new String[] { "保存", "取消" }, new SaveImageClickListener(this, position))
			.show();
	}

}
