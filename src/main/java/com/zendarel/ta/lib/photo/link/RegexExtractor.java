/*
 * Runs a regular expression over text and returns the chosen capture group, passing each result
 * through TextCleaner.clean. extractFirst gives the first match, or the cleaned "" when nothing
 * matches. extractAll gives every match in order, or an empty list. The pattern is compiled again
 * on every call, and pos must be a valid group index.
 */
package com.zendarel.ta.lib.photo.link;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 利用正则匹配信息
 */
public class RegexExtractor {
    public static String extractFirst(String text, String pattern, int pos) {
        Pattern title = Pattern.compile(pattern);
        Matcher m = title.matcher(text);
        String t = m.find() ? m.group(pos) : "";
        return TextCleaner.clean(t);
    }

    public static List<String> extractAll(String text, String pattern, int pos) {
        List<String> results = new ArrayList<String>();
        Pattern title = Pattern.compile(pattern);
        Matcher m = title.matcher(text);
        while (m.find()) {
            String t = m.group(pos);
            results.add(TextCleaner.clean(t));
        }
        return results;
    }
}
