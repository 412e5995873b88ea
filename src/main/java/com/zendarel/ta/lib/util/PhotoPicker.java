/*
 * Launches image capture or gallery pick for a fragment and turns the result into a Bitmap.
 * showPickDialog leads to startGalleryPick or startCamera, which store the crop flag in static
 * state and start an activity for a request code. The fragment then passes its result to
 * getPickedBitmap, which either decodes the image, rotates it by its EXIF value and returns it, or
 * starts the crop screen and returns null. The crop screen's result then comes back through
 * getPickedBitmap with REQUEST_CROP_FILE. Apart from this, a lazily created shared instance keeps
 * a list of selected ProfileItems matched by item id.
 */
package com.zendarel.ta.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.profile.ProfileItem;
import com.zendarel.ta.biz.widget.CropImageView.CropImageActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义常量
 * 设置是否允许裁剪
 * 弹出选择照片工具
 * 拍照获取
 * 照片生成
 * 捕捉内存不足异常
 */

public class PhotoPicker {
    /**
     * These request codes are what getPickedBitmap and getPickedPath switch on, so they must stay
     * distinct from each other and from the fragment's other request codes.
     */
    public static final int REQUEST_DOWNLOAD_API10 = 10000;//调用相机拍照
    public static final int REQUEST_SELECT_FILE = 10001;//获取选择的照片
    public static final int REQUEST_CROP_FILE = 10002;

    private static PhotoPicker instance = null;
    public static synchronized PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    /**
     * Row order matters: PhotoChoiceListener treats index 0 as gallery and index 1 as camera.
     */
    private static final String[] pickOptions = {"从相册中取", "直接拍照"};
    /**
     * Set by each launch method and read later when the result arrives, so a launch made in
     * between overwrites the choice that the earlier launch made.
     */
    private static boolean cropEnabled = false;
    /**
     * Every launcher here sets this to false; startCrop forwards it, and the crop result's copy
     * decides the decode bounds.
     */
    private static boolean fullscreenCrop = false;
    /**
     * The output target for both startCamera and startGalleryPick; getPickedBitmap reads a camera
     * photo back from here for REQUEST_DOWNLOAD_API10.
     */
    public static final Uri tempImageUri = FileUtils.getCacheUri(MyApplication
            .getInstance(), "/temp.jpg");

    /**
     * setSelected keeps at most one entry per item id.
     */
    private List<ProfileItem> selectedItems;

    public PhotoPicker() {
        this.selectedItems = new ArrayList<ProfileItem>();
    }

    /**
     * A null item is ignored. An existing id is replaced in place when selected is true, or
     * removed when it is false. An unknown id is appended only when selected. Example: [A(id 3)]
     * with setSelected(B(id 3), true) gives [B].
     */
    public void setSelected(ProfileItem item, boolean selected) {
        if (item == null) {
            return;
        }

        boolean exist = false;

        for (int i = 0; i < selectedItems.size(); i++) {
            ProfileItem pi = selectedItems.get(i);
            if (pi.getItemId() == item.getItemId()) {
                exist = true;
                if (selected) {
                    selectedItems.set(i, item);
                } else {
                    selectedItems.remove(pi);
                }
                // Stopping at the first match also avoids going on with the loop after remove has
                // shifted the indexes.
                break;
            }
        }

        if (!exist && selected) {
            selectedItems.add(item);
        }
    }

    public boolean isSelected(ProfileItem item) {
        if (item == null) {
            return false;
        }

        for (int i = 0; i < selectedItems.size(); i++) {
            ProfileItem pi = selectedItems.get(i);
            if (pi.getItemId() == item.getItemId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the live list, so changes by the caller alter the selection.
     */
    public List<ProfileItem> getSelectedItems() {
        return selectedItems;
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    /**
     * 选择照片类型
     */
    public static void showPickDialog(Fragment fragment, String title, boolean crop) {
        // Stored for the later result handling, and also given to the listener, which passes it on
        // to the launcher it calls.
        cropEnabled = crop;
        fullscreenCrop = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setItems(pickOptions, new PhotoChoiceListener(fragment, crop));
        builder.create().show();
    }

    /**
     * 调用照相
     */
    public static void startCamera(Fragment fragment, int request, boolean crop) {
        cropEnabled = crop;
        fullscreenCrop = false;
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
        camera.putExtra("return-data", false);
        fragment.startActivityForResult(camera, request);
    }

    /**
     * The leading "/" is added so that "a/b.jpg" and "/a/b.jpg" resolve to the same cache
     * location. Read the result with getPickedPath and the same targetPath, because
     * getPickedBitmap reads tempImageUri instead.
     */
    public static void startCameraTo(Fragment fragment, int request, boolean crop, String targetPath) {
        if (!targetPath.startsWith("/")) {
            targetPath = "/" + targetPath;
        }

        Uri targetUri = FileUtils.getCacheUri(MyApplication.getInstance(), targetPath);
        cropEnabled = crop;
        fullscreenCrop = false;
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
        camera.putExtra("return-data", false);
        fragment.startActivityForResult(camera, request);
    }

    /**
     * 从相册获取
     */
    public static void startGalleryPick(Fragment fragment, int request, boolean crop) {
        cropEnabled = crop;
        fullscreenCrop = false;
        // The chosen image comes back as data.getData() in the REQUEST_SELECT_FILE branch of
        // getPickedBitmap.
        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setType("image/*");
        gallery.putExtra("scale", true);
        gallery.putExtra("scaleUpIfNeeded", true);
        gallery.putExtra("return-data", false);
        gallery.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
        gallery.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        gallery.putExtra("noFaceDetection", true);
        fragment.startActivityForResult(gallery, request);
    }

    /**
     * 启动裁剪页面
     */
    private static void startCrop(Fragment fragment, String path) {
        // The crop result is read from the returned intent's "image-path" and "fullscreen-crop"
        // extras, so the crop activity must send them back.
        Intent i = new Intent(fragment.getActivity(), CropImageActivity2.class);
        i.putExtra("image-path", path);
        i.putExtra("fullscreen-crop", fullscreenCrop);
        fragment.startActivityForResult(i, REQUEST_CROP_FILE);
    }

    /**
     * Handles only REQUEST_DOWNLOAD_API10 with RESULT_OK; any other code or result gives null. The
     * "/" normalization matches startCameraTo, so both resolve the same URI.
     */
    public static String getPickedPath(Fragment fragment, Intent data, int requestCode, int resultCode, String targetPath) {
        String path = null;
        switch (requestCode) {
            case REQUEST_DOWNLOAD_API10: {
                if (resultCode == Activity.RESULT_OK) {
                    if (!targetPath.startsWith("/")) {
                        targetPath = "/" + targetPath;
                    }
                    Uri uri = FileUtils.getCacheUri(MyApplication.getInstance(), targetPath);
                    String selectedPath = FileUtils2.getFilePathFromUri(MyApplication.getInstance(), uri);
                    path = selectedPath;
                }
                break;
            }
        }
        return path;
    }

    /**
     * Returns null when crop was started (the bitmap arrives later through REQUEST_CROP_FILE),
     * when the result is not OK, for unknown codes, and when OutOfMemoryError is caught and
     * dropped.
     */
    public static Bitmap getPickedBitmap(Fragment fragment, Intent data, int requestCode, int resultCode) {
        Bitmap bitmap = null;
        switch (requestCode) {
            case REQUEST_DOWNLOAD_API10: {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        String path = FileUtils2.getFilePathFromUri(MyApplication.getInstance(), tempImageUri);
                        if (cropEnabled) {
                            startCrop(fragment, path);
                        } else {
                            // The image is decoded with getCropSize() as both bounds, then rotated
                            // only when EXIF reports a turn other than normal.
                            bitmap = BitmapUtils.decodeSampledBitmap(path, getCropSize(), getCropSize());
                            int exifRotation = BitmapUtils.readExifRotation(path);
                            if (bitmap != null && exifRotation != ExifInterface.ORIENTATION_NORMAL) {
                                bitmap = BitmapUtils.rotateBitmap(bitmap, exifRotation, false);
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {

                }
                break;
            }
            case REQUEST_CROP_FILE: {
                try {
                    // This branch checks that data is present but does not look at resultCode.
                    if (data != null) {
                        String path = data.getStringExtra("image-path");
                        // Fullscreen crop decodes within screen width on both sides; otherwise
                        // within screen width by screen height.
                        if (data.getBooleanExtra("fullscreen-crop", false)) {
                            bitmap = BitmapUtils.decodeSampledBitmap(path, DeviceUtils.getScreenWidth(MyApplication.getInstance()), DeviceUtils.getScreenWidth(MyApplication.getInstance()));
                        } else {
                            bitmap = BitmapUtils.decodeSampledBitmap(path, DeviceUtils.getScreenWidth(MyApplication.getInstance()), DeviceUtils.getScreenHeight(MyApplication.getInstance()));
                        }
                    }
                } catch (OutOfMemoryError e) {

                }
                break;
            }
            case REQUEST_SELECT_FILE: {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        String path = FileUtils2.getFilePathFromUri(MyApplication.getInstance(), data.getData());
                        if (cropEnabled) {
                            startCrop(fragment, path);
                        } else {
                            // With crop off, a path starting with "http" shows a toast and returns
                            // null instead of decoding.
                            if (path.startsWith("http")) {
                                ToastUtils.show(fragment.getActivity(), "无法处理网络图片，请重新选择");
                            } else {
                                bitmap = BitmapUtils.decodeSampledBitmap(path, getCropSize(), getCropSize());
                                int exifRotation = BitmapUtils.readExifRotation(path);
                                if (bitmap != null && exifRotation != ExifInterface.ORIENTATION_NORMAL) {
                                    bitmap = BitmapUtils.rotateBitmap(bitmap, exifRotation, false);
                                }
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {

                }
                break;
            }
        }
        return bitmap;
    }

    /**
     * The dimension resource is read in pixels and used as both width and height bounds when
     * decoding without crop.
     */
    public static int getCropSize() {
        return MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.photo_crop_size);
    }
}
