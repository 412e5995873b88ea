package com.zendarel.ta.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final String[]   letters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z"};
    private static final int[]      codes   = new int[]{1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};

    /**
     * 计算字符串的 MD5 值
     *
     * @param input The string
     * @return The md5 digest
     */
    public static String md5(String input) {
	MessageDigest md5;

	try {
	    md5 = MessageDigest.getInstance("MD5");
	} catch (Exception e) {
	    e.printStackTrace();
	    return "";
	}
	// The string's UTF-8 bytes are hashed, so ASCII text such as 'A' (0x41) hashes as before.
	// Returns "" when MD5 is unavailable. The 16 digest bytes give 32 hex characters.
	byte[] a = input.getBytes(Charset.forName("UTF-8"));
	byte[] b = md5.digest(a);
	StringBuffer hexString = new StringBuffer();
	for (int i = 0; i < b.length; i++) {
	    int value = b[i] & 0xFF;
	    if (value < 16) {
		hexString.append("0"); // 在16进制下（0....F）只占一位,为满足需要的32位,在前面补零.
	    }
	    hexString.append(Integer.toHexString(value));
	}
	return hexString.toString();

    }

    /**
     * 将查询字符串化为PARAMETER HASHMAP
     *
     * @param s The query string
     * @return parsed query string in HashMap form
     * @throws java.io.UnsupportedEncodingException If charset UTF-8 is not supported
     */
    public static HashMap<String, String> parseQuery(String s) throws UnsupportedEncodingException {
	// Null input gives null. Empty pieces, as from "a=1&&b=2", are skipped. For a repeated key the
	// last value wins: "a=1&a=2" gives a -> "2".
	if (s == null) {
	    return null;
	}
	HashMap<String, String> params = new HashMap<String, String>();
	String[] strs = s.split("&");
	if (strs != null && strs.length > 0) {
	    for (String str : strs) {
		if (str != null && !"".equals(str)) {
		    int pos = str.indexOf("=");
		    params.put(URLDecoder.decode(pos < 0 ? str : str.substring(0, pos), "UTF-8"), pos < 0 ? "" : URLDecoder.decode(str.substring(pos + 1), "UTF-8"));
		}
	    }
	}
	return params;
    }

    public static String replaceByRegex(String content, String regex, String target) {
	Pattern p;
	Matcher m;
	String r = content;
	p = Pattern.compile(regex);
	m = p.matcher(content);

	if (m.find()) {
	    r = m.replaceAll(target);
	}
	return r;
    }

    /**
     * 该文件是否是图片文件
     *
     * @param filename The filename
     * @return Is image
     */
    public static boolean isImageFile(String filename) {
	boolean isImage = false;

	// The extension includes the dot and is compared ignoring case, so "photo.JPG" counts. A name
	// with no dot gives false.
	int pos = filename.lastIndexOf('.');
	String ext = pos >= 0 ? filename.substring(pos) : null;
	if (ext != null) {
	    if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".png")) {
		isImage = true;
	    }
	}
	return isImage;
    }


    public static String normalizeUrl(String text) {
	String url = null;
	Pattern pattern = Pattern.compile("((http[s]{0,1}|ftp)://)?[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?(\\?[a-zA-Z0-9$\\-_\\.+!*'\\(\\),%]*)?");
	Pattern pattern2 = Pattern.compile("^(http[s]{0,1}|ftp)://");

	if (text != null) {
	    Matcher matcher = pattern.matcher(text);

	    if (matcher.find()) {
		url = matcher.group(0).trim();
		Matcher m = pattern2.matcher(url);
		if (!m.find()) {
		    url = "http://" + url;
		}
	    }
	}
	return url;
    }

}
