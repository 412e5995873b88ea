package com.zendarel.ta.biz.widget.alphabet;

import java.io.UnsupportedEncodingException;

/**
 * Turns names into index letters: Latin letters stay, and each common Chinese character (GB2312
 * level 1, which is ordered by pinyin) becomes the initial of its pinyin. Other characters stay
 * as they are.
 */
public class AlphabetIndexer {

    /** First GB2312 code of each initial below; the last entry ends level 1. */
    private static final int[] BOUNDARIES = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614,
            48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980,
            53689, 54481, 55290};
    private static final char[] INITIALS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    private static AlphabetIndexer instance;

    private AlphabetIndexer() {
    }

    public static synchronized AlphabetIndexer getInstance() {
        if (instance == null) {
            instance = new AlphabetIndexer();
        }
        return instance;
    }

    public String toLetters(String text) {
        StringBuilder letters = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            letters.append(toLetter(text.charAt(i)));
        }
        return letters.toString();
    }

    private char toLetter(char c) {
        if (c < 0x80) {
            return c;
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
                for (int i = 0; i < INITIALS.length; i++) {
                    if (code >= BOUNDARIES[i] && code < BOUNDARIES[i + 1]) {
                        return INITIALS[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // no GB2312 on this platform: the character is kept
        }
        return c;
    }
}
