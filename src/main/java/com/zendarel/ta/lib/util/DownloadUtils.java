package com.zendarel.ta.lib.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads a new app version through the system download manager. The download runs in the
 * background with a notification, and tapping the finished notification opens the installer.
 */
public class DownloadUtils {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Returns the download manager's id for the download.
     */
    public static long startDownload(Context context, String url) {
        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();
        if (fileName == null || !fileName.endsWith(".apk")) {
            fileName = "update.apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType(APK_MIME_TYPE);
        request.setTitle(fileName);
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
