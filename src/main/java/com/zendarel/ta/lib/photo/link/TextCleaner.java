package com.zendarel.ta.lib.photo.link;

import java.util.regex.Pattern;

/**
 * Turns a piece of HTML matched by RegexExtractor into plain text: tags are dropped, the common
 * character entities decoded and runs of white space folded into one space.
 */
public class TextCleaner {

    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern SPACE = Pattern.compile("\\s+");

    /**
     * Null gives "".
     */
    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        String s = TAG.matcher(text).replaceAll(" ");
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return SPACE.matcher(s).replaceAll(" ").trim();
    }
}
