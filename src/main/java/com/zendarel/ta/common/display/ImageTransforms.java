/*
 * Provides a Picasso transformation that passes each decoded bitmap, with a crop mode, to
 * BitmapUtils.rotateByExif.
 */
package com.zendarel.ta.common.display;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.zendarel.ta.lib.util.BitmapUtils;

/**
 * 图片转换助手类。
 */
public class ImageTransforms {

    public static SquareTransformation createSquare(String cropMode) {
        return new SquareTransformation(cropMode);
    }

    public static class SquareTransformation implements Transformation {
        String cropMode;
        SquareTransformation(String cropMode) {
            this.cropMode = cropMode;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = BitmapUtils.rotateByExif(source, this.cropMode);
            // Picasso requires the source to be recycled when a different bitmap is returned.
            // Recycling it when the same bitmap comes back would destroy the result.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Including cropMode keeps Picasso's cached results for different modes apart.
            return "square(" + cropMode + ")";
        }
    }
}
