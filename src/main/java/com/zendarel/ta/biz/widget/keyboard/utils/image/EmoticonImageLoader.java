package com.zendarel.ta.biz.widget.keyboard.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Puts emoticon icons from assets, files or drawables into image views.
 */
public class EmoticonImageLoader {

    private static EmoticonImageLoader instance;

    private final Context context;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

    private EmoticonImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized EmoticonImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new EmoticonImageLoader(context);
        }
        return instance;
    }

    public void displayImage(String path, ImageView imageView) throws IOException {
        IconSource.IconSourceType type = IconSource.IconSourceType.fromPath(path);
        switch (type) {
            case DRAWABLE:
                String name = type.crop(path);
                int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                if (id == 0) {
                    try {
                        id = Integer.parseInt(name);
                    } catch (NumberFormatException e) {
                        throw new IOException("no drawable " + name);
                    }
                }
                imageView.setImageResource(id);
                break;
            case ASSETS:
            case FILE:
                Bitmap cached = cache.get(path);
                if (cached != null) {
                    imageView.setImageBitmap(cached);
                    break;
                }
                InputStream in = type == IconSource.IconSourceType.ASSETS
                        ? context.getAssets().open(type.crop(path)) : new FileInputStream(type.crop(path));
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        throw new IOException("not an image: " + path);
                    }
                    cache.put(path, bitmap);
                    imageView.setImageBitmap(bitmap);
                } finally {
                    in.close();
                }
                break;
            default:
                throw new IOException("unknown icon source: " + path);
        }
    }
}
