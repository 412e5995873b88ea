package com.zendarel.ta.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zendarel.ta.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the image and audio caches, the crash report directory, and reading, writing
 * and copying whole files. Failures are logged and reported through the return value.
 */
public class FileUtils2 {

    /**
     * The cache directory in external storage when there is one, else in internal storage; null
     * when the directory can't be made.
     */
    private static File getCacheDir(Context context, String name) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * Path of a file in the image cache; null when the cache directory can't be made.
     */
    public static String getImageCachePath(Context context, String name) {
        File dir = getCacheDir(context, "images");
        return dir != null ? new File(dir, name).getPath() : null;
    }

    /**
     * Path of a file in the audio cache; null when the cache directory can't be made.
     */
    public static String getAudioCachePath(Context context, String name) {
        File dir = getCacheDir(context, "audio");
        return dir != null ? new File(dir, name).getPath() : null;
    }

    public static void deleteAudioCache(Context context, String name) {
        String path = getAudioCachePath(context, name);
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Directory that crash reports are written to and uploaded from.
     */
    public static File getCrashDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Replaces the file's content. Returns false when the write fails.
     */
    public static boolean writeBytesToFile(byte[] data, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger.warn(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The whole file, or null when it can't be read.
     */
    public static byte[] readFileBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Logger.warn(e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Returns 0 when the copy succeeds and -1 when it fails. srcPath may be a plain path or a
     * "file://" uri (an attachment's filePath, as the segment publisher passes it).
     */
    public static int copyFile(String srcPath, String dstPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath.startsWith("file://") ? srcPath.substring("file://".length()) : srcPath);
            out = new FileOutputStream(dstPath);
            copy(in, out);
            return 0;
        } catch (IOException e) {
            Logger.warn(e);
            return -1;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * A file uri gives its path, a content uri the file path the media store keeps for it. Null
     * when the uri has no local file.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Logger.warn(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Writes the bitmap as PNG when the file name ends in .png, else as JPEG. Returns false when
     * the write fails.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Logger.warn(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Adds the bitmap to the device's picture gallery. Returns 0 on success and -1 on failure.
     */
    public static int saveBitmapToMedia(Context context, Bitmap bitmap) {
        try {
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    String.valueOf(System.currentTimeMillis()), null);
            return url != null ? 0 : -1;
        } catch (Exception e) {
            Logger.warn(e);
            return -1;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
