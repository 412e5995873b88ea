/*
 * Shows a list of image paths as square thumbnails, sized from the given width and loaded from
 * remote or local URIs. Each getView call inflates a new item, stores its image view in an array
 * indexed by position and remembers it as the current image. replaceItems resets that array to the
 * new count and refreshes the list.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.UriPrefixes;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HorizontalImageAdapter extends ListDataAdapter {

	private final Context context;
	private LayoutInflater inflater;
	private List<String> paths;
	private ImageView currentImage;
	private int currentPosition;
	private View[] views;
	/**
	 * Width in dp; a third of it, after subtracting 10, sets each thumbnail side.
	 */
	private float width;

	public HorizontalImageAdapter(Context _context, float width) {
		this.width = width;
		context = _context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void replaceItems(List items) {
		if (items != null) {
			this.paths = items;
		} else if (this.paths != null) {
			this.paths.clear();
		}
		// The array is resized to the new count, dropping previously stored views.
		views = new View[getCount()];
		notifyDataSetChanged();
	}

	@Override
	public void addAllItems(List items) {
		// Neither notifies nor resizes the views array; getView grows the array when needed.
		if (items != null && !items.isEmpty()) {
			if (this.paths == null) {
				this.paths = new ArrayList<String>();
			}

			this.paths.addAll(items);
		}
	}

	@Override
	public List<String> getItems() {
		return this.paths;
	}

	@Override
	public void clearItems() {
		if (this.paths != null)
			this.paths.clear();
	}

	public void addPath(String path) {
		if (path != null) {
			if (this.paths == null) {
				this.paths = new ArrayList<String>();
			}

			this.paths.add(path);
		}
	}

	@Override
	public int getCount() {
		return this.paths == null ? 0 : paths.size();
	}

	@Override
	public String getItem(int position) {
		return (this.paths != null) ? paths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentPosition = position;
		float max = 100f;
		// Side in dp is (width - 10) / 3, capped at 100: a width of 250 gives 80, and a width of
		// 360 gives 116.67, which is capped to 100.
		float p = (width - 5 - 5) / 3;
		float px = p > max ? max : p;

		// A new view is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.horizontal_item_image, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DeviceUtils.dpToPx(context, px),
				DeviceUtils.dpToPx(context, px));
		currentImage = (ImageView) view.findViewById(R.id.item_image);
		currentImage.setLayoutParams(layoutParams);
		currentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String path = paths.get(currentPosition);
		// http paths load the NORMAL variant, file paths load as given, and any other path leaves
		// the image unset.
		if (path.startsWith(UriPrefixes.httpPrefix)) {
			ImageLoaderHelper.displayImage(ImageType.NORMAL.withImageType(path), currentImage,
					ImageOptions.getHeaderOptions());
		} else if (path.startsWith(UriPrefixes.filePrefix)) {
			ImageLoaderHelper.displayImage(path, currentImage, ImageOptions.getDefaultOptions());
		}
		if (views == null || views.length < getCount()) {
			// Grows the array to the current count while keeping stored views, since items added
			// after replaceItems can outrun its length.
			views = views == null ? new View[getCount()] : Arrays.copyOf(views, getCount());
		}
		views[position] = currentImage;
		return view;
	}

	@Override
	public void addItem(Object item) {
		this.addPath((String) item);

	}
}
