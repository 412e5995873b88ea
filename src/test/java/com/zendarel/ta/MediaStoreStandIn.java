package com.zendarel.ta;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric doesn't have: it
 * keeps the images "on the device" (files under the app's external files dir), answers the image
 * queries the app makes (Images.Media rows: _id, _data, bucket_display_name, date_modified; one
 * row by id), opens an image or its thumbnail by id, takes a new image (insertImage, a photo
 * saved to the gallery), and does the platform's "scan_file" call (a camera intent with a file://
 * output gets it, as on a device).
 */
public final class MediaStoreStandIn extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};

    private final List<Object[]> rows = new ArrayList<Object[]>();
    private long nextId = 1;

    /** Puts the media store in place for the running test and returns it. */
    public static MediaStoreStandIn install() {
        return Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get();
    }

    /** A photo taken on the device: a small JPEG of one colour in the album (bucket) given; returns its path. */
    public String addPhoto(String bucket, String name, int color) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/" + bucket);
        dir.mkdirs();
        File f = new File(dir, name);
        writeJpeg(f, color);
        add(f, bucket);
        return f.getPath();
    }

    /** Writes a small JPEG of one colour (what a camera app would write to its output). */
    public static void writeJpeg(File f, int color) throws IOException {
        f.getParentFile().mkdirs();
        Bitmap bm = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    private synchronized long add(File f, String bucket) {
        long id = nextId++;
        rows.add(new Object[] {id, f.getPath(), bucket, System.currentTimeMillis() / 1000 + id});
        return id;
    }

    private synchronized Object[] row(long id) {
        for (Object[] r : rows) {
            if ((Long) r[0] == id) {
                return r;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] cols = projection == null ? COLUMNS : projection;
        MatrixCursor c = new MatrixCursor(cols);
        List<Object[]> found = new ArrayList<Object[]>();
        long id = idOf(uri);
        for (Object[] r : rows) {
            if (id < 0 || (Long) r[0] == id) {
                found.add(r);
            }
        }
        // newest modified first, the order the app asks for
        java.util.Collections.sort(found, (a, b) -> Long.compare((Long) b[3], (Long) a[3]));
        for (Object[] r : found) {
            Object[] out = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                int k = java.util.Arrays.asList(COLUMNS).indexOf(cols[i]);
                out[i] = k < 0 ? null : r[k];
            }
            c.addRow(out);
        }
        return c;
    }

    private static long idOf(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] r = row(idOf(uri));
        if (r == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return ParcelFileDescriptor.open(new File((String) r[1]), mode.contains("w")
                ? ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                : ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("scan_file".equals(method)) {
            Uri file = extras == null ? null : (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
            long id = add(new File(file != null ? file.getPath() : arg), "Camera");
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
            return out;
        }
        return null;
    }

    /** The file behind a content uri this store handed out (e.g. a camera intent's output), or null. */
    public String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Object[] r = row(idOf(uri));
        return r == null ? null : (String) r[1];
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /** A new image row (MediaStore.Images.Media.insertImage): its file, under Pictures, is written through openFile. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Pictures");
        dir.mkdirs();
        String name = values != null && values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) != null
                ? values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) : String.valueOf(nextId);
        long id = add(new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".jpg"), "Pictures");
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The paths of the images in this album (bucket), oldest first. */
    public synchronized List<String> album(String bucket) {
        List<String> out = new ArrayList<String>();
        for (Object[] r : rows) {
            if (bucket.equals(r[2])) {
                out.add((String) r[1]);
            }
        }
        return out;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
