package com.zendarel.ta.lib.util.link;

import android.util.LruCache;

import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.photo.link.LinkCallback;
import com.zendarel.ta.lib.photo.link.LinkInfo;
import com.zendarel.ta.lib.photo.link.RegexExtractor;
import com.zendarel.ta.lib.thread.ThreadHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a web page and digests it into a LinkInfo: title, description, the page's images and its
 * address as source. onFetchStart runs on the calling thread; the page is loaded on a worker
 * thread and onDigestLoaded runs on the main thread, with null when the page could not be read.
 * Digests are kept in memory, so a page fetched again is answered from there.
 */
public class LinkFetcher {

    private static final int TIMEOUT_MS = 15000;
    /** Only the head of large pages is read; title, description and the first images are there. */
    private static final int MAX_PAGE_BYTES = 512 * 1024;

    private static final LruCache<String, LinkInfo> cache = new LruCache<String, LinkInfo>(20);

    private static final Pattern CHARSET = Pattern.compile("charset=[\"']?([\\w-]+)",
            Pattern.CASE_INSENSITIVE);

    public void fetch(final LinkCallback callback, final String url) {
        callback.onFetchStart();
        LinkInfo cached = url != null ? cache.get(url) : null;
        if (cached != null) {
            callback.onDigestLoaded(cached, true);
            return;
        }
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                final LinkInfo info = load(url);
                if (info != null && info.isValid()) {
                    cache.put(url, info);
                }
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDigestLoaded(info, false);
                    }
                });
            }
        });
    }

    private static LinkInfo load(String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            byte[] body = readHead(connection.getInputStream());
            String html = decode(body, connection.getContentType());
            // after redirects, the page's own address
            return digest(connection.getURL().toString(), html);
        } catch (IOException e) {
            Logger.warn(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readHead(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while (out.size() < MAX_PAGE_BYTES && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Uses the charset of the Content-Type header, else the one the page declares, else UTF-8.
     */
    private static String decode(byte[] body, String contentType) {
        String charset = null;
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) {
                charset = m.group(1);
            }
        }
        if (charset == null) {
            Matcher m = CHARSET.matcher(new String(body, 0, Math.min(body.length, 4096),
                    java.nio.charset.Charset.forName("ISO-8859-1")));
            if (m.find()) {
                charset = m.group(1);
            }
        }
        try {
            return new String(body, charset != null ? charset : "UTF-8");
        } catch (IOException e) {
            return new String(body, java.nio.charset.Charset.forName("UTF-8"));
        }
    }

    private static LinkInfo digest(String pageUrl, String html) {
        LinkInfo info = new LinkInfo();
        info.setUrl(pageUrl);
        info.setSource(pageUrl);
        info.setTitle(RegexExtractor.extractFirst(html, "(?is)<title[^>]*>(.*?)</title>", 1));
        info.setDescription(RegexExtractor.extractFirst(html,
                "(?is)<meta[^>]+name=[\"']description[\"'][^>]*content=[\"']([^\"']*)[\"']", 1));
        List<String> images = new ArrayList<String>();
        for (String src : RegexExtractor.extractAll(html,
                "(?is)<img[^>]+src=[\"']([^\"']+)[\"']", 1)) {
            String absolute = resolve(pageUrl, src);
            if (absolute != null && !images.contains(absolute)) {
                images.add(absolute);
            }
        }
        info.setImages(images);
        if (!images.isEmpty()) {
            info.setImageUrl(images.get(0));
        }
        info.setValid(info.getTitle().length() > 0 || !images.isEmpty());
        return info;
    }

    private static String resolve(String pageUrl, String src) {
        try {
            return new URL(new URL(pageUrl), src).toString();
        } catch (IOException e) {
            return null;
        }
    }
}
