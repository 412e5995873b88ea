/*
 * Shows a full-screen, swipeable gallery of images passed in the launching intent, opening on a
 * chosen page and animating out of that page on back. loadArguments reads the snapshot list and
 * start index from the intent. initViews then builds one ItemHolder per image, so holders and
 * images stay index-aligned, and the adapter and exitWithTransform both look up holders by page
 * position. The adapter inflates each page, gives its SmoothImageView the snapshot's bounds for
 * the transform, and loads the image through the shared ImageLoader. Listener classes receive the
 * activity or adapter so they can act on it. Back presses are throttled by ClickGuard and routed
 * through the transform-out animation.
 */
package com.zendarel.ta.biz.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.UriPrefixes;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.biz.widget.MyViewPager;
import com.zendarel.ta.biz.widget.SmoothImageView;
import com.zendarel.ta.biz.widget.pageindicator.CirclePageIndicator;
import com.zendarel.ta.biz.widget.pageindicator.PageIndicator;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.ClickGuard;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class NormalPhotoBrowserActivity extends BaseActivity {

    /**
     * Snapshots of the images to show; loadArguments replaces this list with the intent extra, and
     * its size sets the page count.
     */
    List<ViewSnapshot> images = new ArrayList<ViewSnapshot>();
    public MyViewPager pager;
    PhotoPagerAdapter adapter;
    /**
     * Page to open on; it is also the only page whose holder starts with loaded set, which selects
     * the first-page loading path in instantiateItem.
     */
    public int startIndex = 0;
    /**
     * One holder per image, in image order, filled before the adapter is set, so index i always
     * maps to page i.
     */
    private List<ItemHolder> holders = new ArrayList<ItemHolder>();
    private PageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_slide_layout);
        loadArguments();
        // With nothing to show, the activity finishes instead of staying on an empty pager.
        if (images.size() == 0) {
            finish();
        }
        initViews();
    }

    @Override
    boolean needsLogin() {
        return false;
    }

    public void loadArguments() {
        images = (List<ViewSnapshot>) getIntent().getSerializableExtra("slide_images");
        // start_index defaults to 0 when the extra is absent.
        startIndex = getIntent().getIntExtra("start_index", 0);
    }

    public void initViews() {
        pager = (MyViewPager) findViewById(R.id.pager);
        // Holders exist before the adapter so instantiateItem can fetch one by position; with 4
        // images and startIndex 2, only holders[2] gets loaded set to true.
        for (int i = 0; i < images.size(); i++) {
            ItemHolder holder = new ItemHolder();
            if (i == startIndex) {
                holder.loaded = true;
            }
            holders.add(holder);
        }

        adapter = new PhotoPagerAdapter(NormalPhotoBrowserActivity.this);
        pager.setAdapter(adapter);
        // The pager is moved to startIndex before the indicator is linked, so both show the same
        // page.
        pager.setCurrentItem(startIndex);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(startIndex);
    }

    class PhotoPagerAdapter extends PagerAdapter {

        /** The activity that owns this pager; the extracted listeners reach it here. */
        final NormalPhotoBrowserActivity activity = NormalPhotoBrowserActivity.this;

        LayoutInflater inflater;

        PhotoPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ViewSnapshot viewSnapshot = images.get(position);
            View view = inflater.inflate(R.layout.normal_photo_browser_item_view, null);
            // A rebuilt page reuses the holder at its position and points it at the newly inflated
            // views, so the holder always refers to the latest view for that page.
            final ItemHolder holder = holders.get(position);
            holder.photoView = (SmoothImageView) view.findViewById(R.id.photo_view);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            holder.photoView.setTransformEnabled(true);
            // The snapshot's size and position are the image's origin rectangle, which the
            // transform animation uses to start from and return to.
            holder.photoView.setOriginalInfo(viewSnapshot.width, viewSnapshot.height, viewSnapshot.x, viewSnapshot.y);

            holder.photoView.setListener(new PhotoTapListener(this, position));
            // loaded is true only on the start page's first build and is cleared at once, so later
            // rebuilds of that page, and every other page, go through loadImage.
            if (startIndex == position) {
                if (holder.loaded) {
                    // The first page shown uses a cached original if there is one, else a normal-size image first
                    holder.loaded = false;
                    final String label = viewSnapshot.label;
                    if (label.startsWith(UriPrefixes.httpPrefix)) {
                        // If the ORIG variant is already cached, the label itself is displayed.
                        // Otherwise the NORMAL variant is shown first, centred inside the view,
                        // and PhotoLoadedListener receives the snapshot, holder and position.
                        if (ImageLoaderHelper.hasCachedImage(ImageType.ORIG.withImageType(viewSnapshot.label))) {
                            ImageLoaderHelper.displayImageWithListener(label, holder.photoView, ImageOptions.getHeaderSampledOptions(), new PhotoDisplayListener(this, holder));
                        } else {
                            String thumbnail = ImageType.NORMAL.withImageType(viewSnapshot.label);
                            holder.photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            ImageLoaderHelper.displayImageWithListener(thumbnail, holder.photoView, ImageOptions.getHeaderSampledOptions(), new PhotoLoadedListener(this, viewSnapshot, holder, position));
                        }
                    } else {
                        // Labels that do not start with the http prefix are displayed as they are.
                        ImageLoaderHelper.displayImageWithListener(label, holder.photoView, ImageOptions.getHeaderSampledOptions(), new PhotoPreloadListener(this, holder));
                    }
                } else {
                    loadImage(viewSnapshot, holder, position);
                }
            } else {
                loadImage(viewSnapshot, holder, position);
            }
            // holders already has one entry per image from initViews, so this add happens only for
            // a holder not yet in the list.
            if (!holders.contains(holder)) {
                holders.add(holder);
            }
            // Each page is sized to the full screen width and height.
            container.addView(view, DeviceUtils.getScreenWidth(NormalPhotoBrowserActivity.this),
                    DeviceUtils.getScreenHeight(NormalPhotoBrowserActivity.this));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed on
            // notifyDataSetChanged, so pages are rebuilt rather than kept.
            return POSITION_NONE;
        }

        /**
         * Returns a bitmap for the image at index, trying in order: the snapshot's thumbnail, a
         * file label loaded as it is, or the ORIG variant of the label. It returns null for an
         * out-of-range index or when neither thumbnail nor label is set. loadImageSync blocks the
         * calling thread until the image is decoded.
         */
        public Bitmap getBitmap(int index) {

            if (images != null && images.size() > index) {

                ViewSnapshot image = images.get(index);
                if (image.thumbnail != null)
                    return image.thumbnail;
                else if (image.label != null) {

                    if (image.label.startsWith(UriPrefixes.filePrefix))
                        return ImageLoader.getInstance().loadImageSync(image.label);

                    String url = image.label;
                    url = ImageType.ORIG.withImageType(url);

                    if (url != null)
                        return ImageLoader.getInstance().loadImageSync(url);
                }

            }

            return null;
        }

    }

    /**
     * http labels are switched to their ORIG variant and other labels are used unchanged;
     * PhotoLoadingListener gets the holder to update.
     */
    void loadImage(final ViewSnapshot viewSnapshot, final ItemHolder holder, final int position) {
        final String label = viewSnapshot.label;
        final String url = label.startsWith(UriPrefixes.httpPrefix) ? ImageType.ORIG.withImageType(viewSnapshot.label) : label;
        ImageLoader.getInstance().displayImage(url, holder.photoView, ImageOptions.getHeaderSampledOptions(), new PhotoLoadingListener(this, holder));
    }

    void showSaveDialog(final int position) {
        // Two items are shown as a list dialog; SaveImageDialogListener receives the page position
        // it acts on.
        new AlertDialog.Builder(this).setItems(new String[]{"保存", "取消"}, new SaveImageDialogListener(this, position)).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press counts, and a press inside ClickGuard's fast-click
        // window is ignored by returning false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (ClickGuard.isFastClick())
                return false;
            else
                exitWithTransform();
        }
        // Every back key reports handled, so the default back handling is skipped and
        // exitWithTransform runs instead.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    protected void exitWithTransform() {
        // The holder for the current page is used, so the animation runs on the image being
        // viewed.
        ItemHolder holder = holders.get(pager.getCurrentItem());
        holder.photoView.setOnTransformListener(new ExitAnimationListener(this));
        holder.photoView.transformOut();
    }

    /**
     * Per-page view references plus the one-time loaded flag used only by the start page.
     */
    class ItemHolder {
        SmoothImageView photoView;
        ProgressBar progressBar;
        boolean loaded = false;

        private ItemHolder() {}
    }
}
