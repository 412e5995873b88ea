/*
 * Lets the user crop a picture given by a file path and return the crop to the caller. onCreate
 * reads the path and fullscreen flag from the intent extras, decodes a downsampled, EXIF-rotated
 * bitmap and shows it in the ClipImageView. The save button takes the cropped bitmap and either
 * returns it inline in the result intent or writes it as JPEG to a timestamped file through a
 * CropSaveTask background job. The static storage helpers only warn with a toast; they do not stop
 * the crop.
 */
package com.zendarel.ta.biz.widget.CropImageView;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.widget.Toast;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.app.StoragePaths;
import com.zendarel.ta.biz.widget.simplecropimage.MonitoredActivity;
import com.zendarel.ta.biz.widget.simplecropimage.CropImageUtils;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropImageActivity2 extends MonitoredActivity implements View.OnClickListener{
    /**
     * Longest side, in pixels, above which loadBitmap decodes with a power-of-two sample size.
     */
    final int maxSize=1024;
    private String sourcePath;
    private Bitmap sourceBitmap;
    /**
     * Set by the first cropAndSave call so that repeated save taps return early.
     */
    boolean saving;
    private Bitmap.CompressFormat compressFormat=Bitmap.CompressFormat.JPEG;
    /**
     * Target file for saveBitmap, built in onCreate from the source file name; stays null when the
     * intent has no extras.
     */
    private Uri saveUri=null;
    ContentResolver contentResolver;
    private boolean fullScreen=false;
    private ClipImageView clipImageView;

    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, and passed
     * to startBackgroundJob for the save.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_layout);
        checkStorage(this);
        contentResolver = getContentResolver();
        initViews();

        // Without extras nothing is loaded, sourceBitmap stays null and the activity finishes
        // below.
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            sourcePath=extras.getString("image-path");
            fullScreen=extras.getBoolean("fullscreen-crop");
            saveUri=createSaveUri(new File(sourcePath).getName());
            // Fullscreen mode makes the clip view square, hides the clipview overlay and gives the
            // toolbar the transparent_30 color.
            clipImageView.setSquare(fullScreen);
            if(fullScreen){
                findViewById(R.id.clipview).setVisibility(View.GONE);
                findViewById(R.id.rl_toolbar).setBackgroundColor(getResources().getColor(R.color.transparent_30));
            }
            try {
                sourceBitmap=loadBitmap(sourcePath);
                sourceBitmap= BitmapUtils.rotateByExif(sourceBitmap, sourcePath);
            } catch (OutOfMemoryError e){
                MyApplication.getInstance().onLowMemory();
                ToastUtils.show(this, "当前内存过低，请清理一些后台程序的内存占用~");
                onBackPressed();
            }
        }
        // Covers both missing extras and a failed decode, which makes loadBitmap return null.
        if (sourceBitmap==null){
            finish();
        }else {
            clipImageView.setImageBitmap(sourceBitmap);
        }
    }

    private void initViews(){
        clipImageView=(ClipImageView)findViewById(R.id.src_pic);
        findViewById(R.id.btn_discard).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Discard returns RESULT_CANCELED. Any exception from cropAndSave closes the activity with
        // whatever result was already set, which is RESULT_CANCELED by default.
        switch (view.getId()){
            case  R.id.btn_discard:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case  R.id.btn_save:
                try{
                    cropAndSave();
                } catch (Exception e){
                    finish();
                }
                break;
        }
    }

    private Uri createSaveUri(String fileName){
        File cacheDir = new File(StoragePaths.CROP_IMAGE_DIR);
        if(!cacheDir.exists()) {
            try{
                cacheDir.mkdirs();
            } catch (Exception exception) {
                Logger.debug("getSaveImageUri", "Create file fail");
            }
        }
        // The name is the crop directory constant, the current time in milliseconds and the source
        // file name joined with no separator added, so repeated crops of one source get distinct
        // files; a failed mkdirs is only logged.
        String uriStr=StoragePaths.CROP_IMAGE_DIR.concat(String.valueOf(System.currentTimeMillis()).concat(fileName));
        return Uri.fromFile(new File(uriStr));
    }

    private Uri getUriFromPath(String path){
        return Uri.fromFile(new File(path));
    }

    /**
     * Decodes twice: first with inJustDecodeBounds to read only the dimensions, then for real with
     * the chosen inSampleSize. A missing or unreadable file is logged and gives null.
     */
    private Bitmap loadBitmap(String path){
        Bitmap bmp = null;
        Uri uri=getUriFromPath(path);
        try {
            InputStream in = contentResolver.openInputStream(uri);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int scale = 1;
            // The sample size is 2 to the power round(log2(longest side / 1024)). For 4000x3000,
            // 1024/4000 = 0.256 gives about 1.97, rounded to 2, so scale 4 and a 1000x750 decode.
            // Rounding can leave the result above 1024: a 2800 side gives about 1.45, rounded to
            // 1, so scale 2 and 1400 pixels.
            if (o.outHeight > maxSize || o.outWidth > maxSize) {
                scale = (int) Math.pow(
                        2,
                        (int) Math.round(Math.log(maxSize / (double) Math.max(o.outHeight,
                                o.outWidth)) / Math.log(0.5)));
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            in = contentResolver.openInputStream(uri);
            try {
                bmp = BitmapFactory.decodeStream(in, null, o2);
            } finally {
                CropImageUtils.closeSilently(in);
            }
        } catch (FileNotFoundException e) {
            Logger.debug("file " + path
                    + " not found");
        } catch (IOException e) {
            Logger.debug("file " + path
                    + " not found");
        }
        return bmp;
    }

    private void cropAndSave(){
        // The flag is set before cropping starts, so a second tap during the save does nothing.
        if (saving){
            return;
        }else {
            saving=true;
        }

        Bitmap croppedBmp;
        try {
            croppedBmp = clipImageView.getCroppedBitmap();
        }catch (Exception e){
            throw e;
        }
        if (croppedBmp!=null){
            Bundle extras = getIntent().getExtras();
            // When the caller passed a data parcelable or asked for return-data, the bitmap itself
            // goes back in an inline-data result. Otherwise it is written on a background job that
            // shows a saving message. A null crop leaves the activity open.
            if (extras != null && (extras.getParcelable("data") != null || extras.getBoolean("return-data"))) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", croppedBmp);
                bundle.putBoolean("fullscreen-crop", fullScreen);
                setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(bundle));
                finish();
            }else {
                CropImageUtils.startBackgroundJob(this, null, getString(R.string.crop_image_saving_image), new CropSaveTask(this, croppedBmp), handler);
            }
        }

    }

    /**
     * Writes the cropped bitmap to the save uri and returns its path as the result.
     *
     * @param croppedBmp The cropped bitmap
     */
    void saveBitmap(Bitmap croppedBmp){
        OutputStream outputStream = null;
        Bundle bundle=new Bundle();
        if(saveUri!=null){
            try {
                outputStream = contentResolver.openOutputStream(saveUri);
                if (outputStream != null) {
                    // Written as JPEG at quality 90. Failing to open the stream cancels the result
                    // and finishes.
                    croppedBmp.compress(compressFormat, 90, outputStream);
                }
            } catch (IOException ex) {
                Logger.debug("Cannot open file: " + saveUri, ex);
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                CropImageUtils.closeSilently(outputStream);
            }
            // The result intent's action is the save URI string. It carries the file path, the
            // fullscreen flag and the orientation from getOrientationInDegrees.
            Intent intent=new Intent(saveUri.toString());
            intent.putExtras(bundle);
            intent.putExtra("fullscreen-crop", fullScreen);
            intent.putExtra("image-path", saveUri.getPath());
            intent.putExtra("orientation_in_degrees", CropImageUtils.getOrientationInDegrees(this));
            setResult(RESULT_OK,intent);
        }else {
            Logger.debug("not defined image url");
        }
        // Recycled after writing, and also when saveUri is null, so the bitmap must not be used
        // after this call.
        croppedBmp.recycle();
        finish();
    }

    public static void checkStorage(Activity context) {
        int availableSpace = getAvailableSpace(context);
        showStorageError(context, availableSpace);
    }

    /**
     * A status of -1 chooses the preparing-card or no-card message from the current external
     * storage state. Any other value below 1, such as the -2 from getAvailableSpace, shows
     * not-enough-space. A status of 1 or more shows nothing.
     */
    public static void showStorageError(Activity context, int status) {
        int message = 0;
        if (status == -1) {
            String status2 = Environment.getExternalStorageState();
            if (status2.equals(Environment.MEDIA_CHECKING)) {
                message = R.string.crop_image_preparing_card;
            } else {
                message = R.string.crop_image_no_storage_card;
            }
        } else if (status < 1) {
            message = R.string.crop_image_not_enough_space;
        }

        if (message != 0) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns free space in whole units of 400000 bytes. It measures external storage when that is
     * mounted and the app files directory otherwise. The float product avoids int overflow of
     * blocks times block size, and any failure returns -2.
     */
    public static int getAvailableSpace(Activity activity) {
        try {
            String storageDirectory;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                storageDirectory = Environment.getExternalStorageDirectory()
                        .toString();
            } else {
                storageDirectory = activity.getFilesDir().toString();
            }
            StatFs stat = new StatFs(storageDirectory);
            float remaining = ((float) stat.getAvailableBlocks()
                    * stat.getBlockSize()) / 400000F;
            return (int) remaining;
        } catch (Exception ex) {
            return -2;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded source; the cropped bitmap is handed back in the result or recycled by
        // saveBitmap.
        if (sourceBitmap!=null){
            sourceBitmap.recycle();
        }
    }
}
