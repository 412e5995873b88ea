/*
 * Absolute paths on external storage, computed once when the class loads. CROP_IMAGE_DIR ends with
 * a slash; APP_DATA_DIR does not.
 */
package com.zendarel.ta.biz.app;

import android.os.Environment;

public class StoragePaths {

    public static final String APP_DATA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/ZendaRel";

    public static final String CROP_IMAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/cropImage/";


}
