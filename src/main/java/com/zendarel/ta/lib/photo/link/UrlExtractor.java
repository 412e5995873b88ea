/*
 * Splits input on single spaces and keeps, in order, each word that java.net.URL accepts.
 */
package com.zendarel.ta.lib.photo.link;

import java.net.URL;
import java.util.ArrayList;

/**
 * 利用空格分词，判断是否是URL
 */
public class UrlExtractor {
    public static ArrayList<String> extractUrls(String input) {
        return extractUrls(input, 0);
    }

    public static ArrayList<String> extractUrls(String input, int findFirst) {
        ArrayList<String> result = new ArrayList<String>();
        String[] words = input.split(" ");

        for (String word : words) {
            try {
                URL url = new URL(word);
                result.add(url.toString());
            } catch (Exception e) {
            }

            // Only findFirst == 1 stops early, with a one-element list; any other value scans
            // every word.
            if (findFirst == 1 && result.size() > 0) {
                return result;
            }
        }

        return result;
    }
}
