/*
 * Lays out lists of image URIs as tables of at most three cells per row and wires each cell to the
 * photo browser; the public view fields are not touched by these static methods. fillImageTable
 * sizes cells from a quarter of the screen width, and fillPaddedImageTable from a third of the
 * width left after fixed paddings. Otherwise both follow the same steps: hide on empty input,
 * clear old rows, choose one shared set of layout params, cap the count, build the cells and flush
 * rows of three. The shorter overloads pass -1 for no cap.
 */
package com.zendarel.ta.biz.pojo.imagegrid;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.UriPrefixes;
import com.zendarel.ta.biz.widget.MediaLinkView;
import com.zendarel.ta.biz.widget.MediaPlayView;
import com.zendarel.ta.biz.widget.SegmentImageView;
import com.zendarel.ta.biz.widget.browser.BridgeWebView;
import com.zendarel.ta.biz.widget.horizontalListView.AutoHorizontalListView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 填充图片列表会用到的 Helper 类
 */
public class ImageGridHelper {
    public RelativeLayout headerBar;
    public TextView nameView;
    public TextView dateView;
    public TextView timeView;
    public ImageView levelIcon;
    public ImageView genderIcon;
    public ImageView verifiedIcon;
    public ImageView avatarView;
    public ImageView thumbIcon;
    public TextView descriptionView;
    public MediaPlayView playView;
    public MediaLinkView linkView;
    public RelativeLayout topBar;
    public ImageView topIcon;
    public TextView topTitle;
    public TextView topSubtitle;
    public MediaPlayView topPlayView;
    public AutoHorizontalListView horizontalList;
    public TableLayout imageTable;
    public TextView captionView;
    public BridgeWebView webView;
    public RelativeLayout bottomBar;
    public TextView bottomTitle;
    public TextView bottomSubtitle;
    public LinearLayout footerContainer;
    public TextView footerText;
    public TextView contentView;
    public TextView extraView;
    public TextView countView;

    public AutoHorizontalListView secondHorizontalList;
    public AutoHorizontalListView topHorizontalList;
    public AutoHorizontalListView bottomHorizontalList;
    public LinearLayout leftContainer;
    public LinearLayout rightContainer;
    public TableLayout secondImageTable;
    public TableLayout thirdImageTable;

    /**
     * 填充图片列表。maxCount 为 -1 时不限制数量。
     */
    public static void fillImageTable(Context context, TableLayout imageTable, ArrayList<String> items, int maxCount) {
        // Null or empty input hides the table and returns before removeAllViews, so any earlier
        // rows stay inside the hidden table.
        if (items == null || items.size() == 0) {
            imageTable.setVisibility(View.GONE);
            return;
        }

        final int count = items.size();
        imageTable.setVisibility(View.VISIBLE);
        // Without this, a refill would add new rows under the ones from the previous fill.
        imageTable.removeAllViews();
        // A quarter of the screen width in dp, capped at 100dp: a 360dp screen gives 90dp cells,
        // while a 480dp screen gives 120 and is capped to 100.
        final int width = DeviceUtils.pxToDp(context, DeviceUtils.getScreenWidth(context)) / 4;
        final int imageWidth = DeviceUtils.dpToPx(context, width > 100 ? 100 : width);
        final int singleWidth = context.getResources().getDimensionPixelSize(R.dimen.single_image_width);
        final int margin = context.getResources().getDimensionPixelSize(R.dimen.layout_margin_tiny);

        TableRow.LayoutParams lp = null;
        if (count == 1) {
            if (items.get(0).startsWith(UriPrefixes.filePrefix)) {
                lp = new TableRow.LayoutParams(singleWidth, TableRow.LayoutParams.WRAP_CONTENT);
            }
            else {
                lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            }
        }
        else {
            lp = new TableRow.LayoutParams(imageWidth, imageWidth);
        }
        // Only right and bottom margins are set, so cells sit flush to the left and top; this one
        // params object is shared by every cell in the table.
        lp.setMargins(0, 0, margin, margin);

        TableRow tableRow = new TableRow(context);
        // A value of -1 shows every item; otherwise at most maxCount cells are built, so 12 items
        // with maxCount 9 give 9 cells, and maxCount 0 leaves a visible but empty table.
        int number = count;
        if (maxCount != -1) {
            number = Math.min(maxCount, count);
        }
        for (int i = 0; i < number; i++) {
            final RoundedImageView imageView;
            // With more than nine items and a cap, the last visible cell becomes a
            // SegmentImageView labelled with the total: 12 items capped at 9 show items 0 to 7,
            // then item 8 marked with 12. With -1, every cell is a plain image.
            if ((count > 9) && (i == number - 1) && (maxCount != -1)) {
                SegmentImageView view = new SegmentImageView(context);
                view.setLayoutParams(lp);
                view.showTips(String.format(context.getString(R.string.segment_total_photo_num), count));
                view.loadImage(items.get(i));
                // As with the plain cells, the listener gets the whole list and this cell's index,
                // so the browser can page past the visible cells.
                view.setOnClickListener(new SegmentClickListener(items, view, context, i));
                tableRow.addView(view);
            }
            else {
                imageView = new RoundedImageView(context);
                imageView.setCornerRadiusDimen(R.dimen.image_round_corner);
                imageView.setLayoutParams(lp);
                imageView.setOnClickListener(new ImageClickListener(items, imageView, context, i));
                // Several images are cropped to fill their square; a lone image is scaled to fit
                // within singleWidth on each side.
                if (count > 1) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setMaxWidth(singleWidth);
                    imageView.setMaxHeight(singleWidth);
                }
                String avatar = items.get(i);
                if (avatar.startsWith(UriPrefixes.httpPrefix) || avatar.startsWith("https://")) {
                    ImageLoaderHelper.displayImage(ImageType.NORMAL.withImageType(avatar), imageView,
                            ImageOptions.getHeaderOptions());
                }
                else if (avatar.startsWith(UriPrefixes.filePrefix)) {
                    ImageLoaderHelper.displayImage(avatar, imageView,
                            ImageOptions.getDefaultOptions());
                }
                tableRow.addView(imageView);
            }
            // Closes a row after every third cell: i equal to 2, 5 and 8 each end a row of three.
            if ((i + 1) % 3 == 0) {
                imageTable.addView(tableRow);
                tableRow = new TableRow(context);
            }
        }
        // Adds the last partial row, for example the lone seventh cell of seven items; an empty
        // trailing row is skipped.
        if (tableRow.getChildCount() > 0) {
            imageTable.addView(tableRow);
        }
    }

    /**
     * 填充图片列表
     */
    public static void fillImageTable(Context context, TableLayout imageTable, ArrayList<String> items) {
        // With -1 there is no cap, so the summary cell never appears.
        fillImageTable(context, imageTable, items, -1);
    }

    /**
     * 填充图片列表,padding
     */
    public static void fillPaddedImageTable(Context context, TableLayout imageTable, ArrayList<String> items,
            int maxCount) {
        if (items == null || items.size() == 0) {
            imageTable.setVisibility(View.GONE);
            return;
        }
        final int count = items.size();
        imageTable.setVisibility(View.VISIBLE);
        imageTable.removeAllViews();
        final int width = context.getResources().getDimensionPixelSize(R.dimen.padding_l4);
        final int width2 = context.getResources().getDimensionPixelSize(R.dimen.padding_l4);
        final int width3 = context.getResources().getDimensionPixelSize(R.dimen.margin_l6);
        // The cell side is the screen width minus two padding_l4 and two margin_l6, divided by
        // three in dp, with no upper cap: if the paddings were 16dp and the margins 8dp, a 360dp
        // screen would leave 312dp and give 104dp cells.
        final int imageWidth = DeviceUtils.dpToPx(context,
                DeviceUtils.pxToDp(context, DeviceUtils.getScreenWidth(context) - width - width2 - width3 * 2) / 3);
        final int singleWidth = context.getResources().getDimensionPixelSize(R.dimen.single_image_width);
        // The gap between cells is margin_l6, the same dimension taken off twice in the width
        // above.
        final int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_l6);
        TableRow.LayoutParams lp = null;
        // Uses the same single-versus-several sizing rule as fillImageTable.
        if (count == 1) {
            if (items.get(0).startsWith(UriPrefixes.filePrefix)) {
                lp = new TableRow.LayoutParams(singleWidth, TableRow.LayoutParams.WRAP_CONTENT);
            }
            else {
                lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            }
        }
        else {
            lp = new TableRow.LayoutParams(imageWidth, imageWidth);
        }
        lp.setMargins(0, 0, margin, margin);
        TableRow tableRow = new TableRow(context);

        int number = count;
        if (maxCount != -1) {
            number = Math.min(maxCount, count);
        }
        for (int i = 0; i < number; i++) {
            final RoundedImageView imageView;
            // Uses the same summary-cell rule as fillImageTable, but with the padded listener
            // classes.
            if ((count > 9) && (i == number - 1) && (maxCount != -1)) {
                SegmentImageView view = new SegmentImageView(context);
                view.setLayoutParams(lp);
                view.showTips(String.format(context.getString(R.string.segment_total_photo_num), count));
                view.loadImage(items.get(i));
                view.setOnClickListener(new PaddedSegmentClickListener(items, view, context, i));
                tableRow.addView(view);
            }
            else {
                imageView = new RoundedImageView(context);
                imageView.setCornerRadiusDimen(R.dimen.image_round_corner);
                imageView.setLayoutParams(lp);
                imageView.setOnClickListener(new PaddedImageClickListener(items, imageView, context, i));
                if (count > 1) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setMaxWidth(singleWidth);
                    imageView.setMaxHeight(singleWidth);
                }
                String avatar = items.get(i);
                if (avatar.startsWith(UriPrefixes.httpPrefix) || avatar.startsWith("https://")) {
                    ImageLoaderHelper.displayImage(ImageType.NORMAL.withImageType(avatar), imageView,
                            ImageOptions.getHeaderOptions());
                }
                else if (avatar.startsWith(UriPrefixes.filePrefix)) {
                    ImageLoaderHelper.displayImage(avatar, imageView,
                            ImageOptions.getDefaultOptions());
                }
                tableRow.addView(imageView);
            }
            // Rows of three are closed and flushed exactly as in fillImageTable.
            if ((i + 1) % 3 == 0) {
                imageTable.addView(tableRow);
                tableRow = new TableRow(context);
            }
        }
        if (tableRow.getChildCount() > 0) {
            imageTable.addView(tableRow);
        }
    }

    /**
     * 填充图片列表,padding，不限制数量。
     */
    public static void fillPaddedImageTable(Context context, TableLayout imageTable, ArrayList<String> items) {
        // A value of -1 means no cap, so no summary cell is ever built.
        fillPaddedImageTable(context, imageTable, items, -1);
    }
}
