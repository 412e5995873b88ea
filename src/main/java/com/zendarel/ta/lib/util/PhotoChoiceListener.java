/*
 * Handles a row tapped in the dialog from PhotoPicker.showPickDialog. It launches either the
 * gallery pick with REQUEST_SELECT_FILE or the camera with REQUEST_DOWNLOAD_API10, from the stored
 * fragment and with the stored crop flag.
 */
package com.zendarel.ta.lib.util;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

final class PhotoChoiceListener implements DialogInterface.OnClickListener {
    final Fragment fragment;
    final boolean cropEnabled;

    PhotoChoiceListener(Fragment fragment, boolean cropEnabled) {
        this.fragment = fragment;
        this.cropEnabled = cropEnabled;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped row and must follow the order of PhotoPicker's option
        // array; any other index does nothing.
        switch (which) {
            case 0: {
                PhotoPicker.startGalleryPick(fragment, PhotoPicker.REQUEST_SELECT_FILE, cropEnabled);
                break;
            }
            case 1: {
                PhotoPicker.startCamera(fragment, PhotoPicker.REQUEST_DOWNLOAD_API10, cropEnabled);
                break;
            }
            default: {
                break;
            }
        }
    }
}
