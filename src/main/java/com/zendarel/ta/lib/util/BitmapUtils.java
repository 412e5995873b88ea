package com.zendarel.ta.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.zendarel.ta.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, EXIF rotation, cropping, blurring and encoding of bitmaps.
 */
public class BitmapUtils {

    /** JPEG quality of encoded uploads. */
    private static final int JPEG_QUALITY = 85;
    /** Longest side of an image decoded for upload by loadScaledBitmap. */
    private static final int UPLOAD_MAX_SIDE = 1280;

    public static byte[] compressToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least reqWidth by
     * reqHeight. Null when the file can't be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes an image for upload, sampled down towards UPLOAD_MAX_SIDE on its longest side.
     */
    public static Bitmap loadScaledBitmap(String path) {
        return decodeSampledBitmap(path, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
    }

    /**
     * The EXIF orientation tag of the file (an ExifInterface.ORIENTATION_* value);
     * ORIENTATION_NORMAL when the file has none or can't be read.
     */
    public static int readExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Turns the bitmap upright for an EXIF orientation value. The bitmap itself is returned when
     * nothing needs to change; otherwise the source is recycled if recycleSource is set.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int exifOrientation, boolean recycleSource) {
        Matrix matrix = new Matrix();
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        if (recycleSource && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Turns a bitmap decoded from path upright by the file's EXIF orientation. The source is
     * recycled when a new bitmap is made. Null in, null out.
     */
    public static Bitmap rotateByExif(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        return rotateBitmap(bitmap, readExifRotation(path), true);
    }

    /**
     * Scales the bitmap to cover width by height and cuts the middle out.
     */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(),
                (float) height / bitmap.getHeight());
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2,
                width, height);
    }

    /**
     * A blurred copy of the bitmap: three box blur passes of the given radius each way, which
     * comes close to a Gaussian blur. Null when the bitmap is null.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from src into dst. Edge pixels are
     * repeated past the border.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[index(line, clamp(i, length), w, horizontal)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int in = src[index(line, clamp(i + radius + 1, length), w, horizontal)];
                int out = src[index(line, clamp(i - radius, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Returns false when the file can't be written.
     */
    public static boolean saveBitmapAsPng(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.warn(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
