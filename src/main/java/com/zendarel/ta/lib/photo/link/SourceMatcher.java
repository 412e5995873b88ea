/*
 * Classifies a page URL as music or not, and picks one image from that page's candidate image
 * URLs. Two static ordered maps link a numeric key to URL substrings, and initSources fills them
 * the first time either public method runs. matchSource returns 1 when the URL contains any music
 * substring. pickImageUrl uses that result to choose which map to scan, and the key of the first
 * entry that matches picks a per-site rule. Iteration follows insertion order, so when two entries
 * could match, the one inserted earlier wins.
 */
package com.zendarel.ta.lib.photo.link;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片匹配
 */
public class SourceMatcher {
    /**
     * Keys choose the rule in pickImageUrl's music switch: key 1 has its own pick, while keys 2, 3
     * and 99 end with the default of the second candidate.
     */
    private static LinkedHashMap<Integer, ArrayList<String>> musicSources = new LinkedHashMap<Integer, ArrayList<String>>();
    /**
     * Keys 1, 2 and 7 have their own rules in pickImageUrl; keys 3 to 6 keep the default pick.
     */
    private static LinkedHashMap<Integer, ArrayList<String>> newsSources = new LinkedHashMap<Integer, ArrayList<String>>();

    //定义图片链接的来源
    private static void initSources() {
        // Each map is filled only while it is empty, so later calls reuse the entries already
        // built.
        if (musicSources.size() == 0) {
            ArrayList<String> a1 = new ArrayList<String>();
            a1.add("http://i.y.qq.com");
            musicSources.put(1, a1);

            ArrayList<String> a2 = new ArrayList<String>();
            a2.add("http://m.xiami.com/song");
            musicSources.put(2, a2);

            ArrayList<String> a3 = new ArrayList<String>();
            a3.add("http://music.163.com/song");
            a3.add("http://music.163.com/m/song");
            musicSources.put(3, a3);

            ArrayList<String> a99 = new ArrayList<String>();
            a99.add("http://t.kugou.com/");
            a99.add("http://m.kugou.com/");
            a99.add("http://player.kuwo.cn/webmusic");
            a99.add("http://m.kuwo.cn/");
            a99.add("http://m.dongting.com/");
            musicSources.put(99, a99);
        }

        if (newsSources.size() == 0) {
            ArrayList<String> a1 = new ArrayList<String>();
            a1.add("news.qq.com/");
            newsSources.put(1, a1);


            ArrayList<String> a2 = new ArrayList<String>();
            a2.add("mp.weixin.qq.com/");
            newsSources.put(2, a2);


            ArrayList<String> a3 = new ArrayList<String>();
            a3.add("163.com/");
            newsSources.put(3, a3);


            ArrayList<String> a4 = new ArrayList<String>();
            a4.add("sina.com/");
            newsSources.put(4, a4);

            ArrayList<String> a5 = new ArrayList<String>();
            a5.add("zhihu.com/");
            newsSources.put(5, a5);


            ArrayList<String> a7 = new ArrayList<String>();
            a7.add("movie.douban.com/");
            newsSources.put(7, a7);

            //这个必须放在下面，否则如果字符串域名是movie.douban.com，结果也会被匹配到douban.com上了
            ArrayList<String> a6 = new ArrayList<String>();
            a6.add("douban.com/");
            newsSources.put(6, a6);
        }
    }

    public static int matchSource(String url) {
        initSources();
        int source = 0;
        Iterator iter = musicSources.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            int key = (Integer) entry.getKey();
            ArrayList<String> params = (ArrayList<String>) entry.getValue();
            for (int i = 0; i < params.size(); i++) {
                if (url.contains(params.get(i))) {
                    source = 1;
                    break;
                }
            }
            // The inner break only leaves the for loop; this check is what ends the scan over the
            // map entries.
            if (source == 1) {
                break;
            }
        }
        return source;
    }

    //网站图片抓取
    public static String pickImageUrl(String url, List<String> urls) {
        // Returns "" when urls is null or empty; otherwise the result is always one of the
        // candidates, and url must be non-null.
        initSources();
        String imageUrl = "";
        if (urls != null && urls.size() > 0) {
            // Music pages take this branch; every other URL is handled by the news map in the else
            // branch.
            if (matchSource(url) == 1) {
                //如果是乐库
                imageUrl = urls.size() >= 2 ? urls.get(1) : urls.get(0);
                //查阅乐库
                Iterator iter = musicSources.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    int key = (Integer) entry.getKey();
                    ArrayList<String> params = (ArrayList<String>) entry.getValue();
                    for (int i = 0; i < params.size(); i++) {
                        if (url.contains(params.get(i))) {
                            // Key 1 takes the first candidate. Every other music key keeps the
                            // second-or-first default, so for [a, b] the result is b.
                            switch (key) {
                                case 1:
                                    //QQ音乐取第一张图
                                    imageUrl = urls.get(0);
                                    break;
                                case 2:
                                    //虾米默认取第2张
                                    imageUrl = urls.size() >= 2 ? urls.get(1) : urls.get(0);
                                    break;
                                case 3:
                                    break;
                                default:
                                    break;
                            }
                            // The music URL already matched in matchSource, so this return is
                            // reached on the first matching entry.
                            return imageUrl;
                        }
                    }
                }
            } else {
                // Default for non-music pages: [a, b, c] gives b and [a] gives a. The default is
                // kept when no news substring matches.
                imageUrl = urls.size() >= 2 ? urls.get(1) : urls.get(0);
                Iterator iter = newsSources.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    int key = (int) entry.getKey();
                    ArrayList<String> params = (ArrayList<String>) entry.getValue();
                    for (int i = 0; i < params.size(); i++) {
                        if (url.contains(params.get(i))) {
                            // Key 1 takes the first candidate. Keys 2 and 7 return the first
                            // candidate that contains their image substring and fall back to the
                            // default when none does. Every other key keeps the default.
                            switch (key) {
                                case 1:
                                    imageUrl = urls.get(0);
                                    break;
                                case 2:
                                    //vx的查找和"qpic.cn"有关的图
                                    for (int j = 0; j < urls.size(); j++) {
                                        String uri = urls.get(j);
                                        if (uri.contains("qpic.cn")) {
                                            return uri;
                                        }
                                    }
                                    break;
                                case 7:
                                    //豆瓣如果是电影页，则找和豆瓣海报图相关的图
                                    for (int j = 0; j < urls.size(); j++) {
                                        String uri = urls.get(j);
                                        if (uri.contains("douban.com/view/movie_poster_cover")) {
                                            return uri;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Reached by any matching key whose case did not return; break only
                            // leaves the switch.
                            return imageUrl;
                        }
                    }
                }
            }
        }
        return imageUrl;
    }
}
