package com.zendarel.ta.lib.util;

import android.content.Context;

import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The emoji set of the comment keyboard: one icon per image file in the assets' emoji folder,
 * addressed as "assets://emoji/<file>" and ordered by file name. The list is read once; start-up
 * reads it on a worker thread so the first keyboard opens without waiting.
 */
public class EmojiLoader {

    private static final String EMOJI_DIR = "emoji";
    private static final String ASSETS_PREFIX = "assets://";

    private static volatile List<String> emojiPaths;

    public static void initEmojiAsync(Context context) {
        final Context appContext = context.getApplicationContext();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                loadEmojiKeyboard(appContext);
            }
        });
    }

    /**
     * The icon paths of the emoji keyboard, read now if start-up has not read them yet.
     */
    public static synchronized List<String> loadEmojiKeyboard(Context context) {
        if (emojiPaths == null) {
            List<String> paths = new ArrayList<String>();
            try {
                String[] files = context.getAssets().list(EMOJI_DIR);
                if (files != null) {
                    Arrays.sort(files);
                    for (String file : files) {
                        paths.add(ASSETS_PREFIX + EMOJI_DIR + "/" + file);
                    }
                }
            } catch (IOException e) {
                Logger.warn(e);
            }
            emojiPaths = Collections.unmodifiableList(paths);
        }
        return emojiPaths;
    }
}
