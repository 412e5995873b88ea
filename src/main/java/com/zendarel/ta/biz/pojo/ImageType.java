/*
 * Maps image sizes to codes 0 to 4 and edits URL query strings with them: withImageType appends
 * image_type, withImageTypeAndSession also appends the current session's uid and session_id, and
 * stripImageType cuts the parameter back off.
 */
package com.zendarel.ta.biz.pojo;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.net.model.Session;

/**
 * 图片类型。
 */
public enum ImageType {
    ORIG(0),
    LARGE(1),
    NORMAL(2),
    MIDDLE(3),
    THUMBNAILS(4);

    private int code;

    private ImageType(int code) {
        this.code = code;
    }

    /**
     * 生成 ImageType 字符串。
     */
    public String withImageType(String path) {
        if (FileUtils.isBlank(path)) {
            return "";
        }

        StringBuilder builder = FileUtils.getBuilder();
        builder.append(path);
        if (path.contains("?")) {
            builder.append("&");
        }
        else {
            builder.append("?");
        }
        builder.append("image_type").append("=").append(code);
        String result = builder.toString();
        builder.delete(0, builder.length());
        return result;
    }

    /**
     * 生成 ImageType 加 Session 字符串。
     */
    public String withImageTypeAndSession(String path) {
        if (FileUtils.isBlank(path)) {
            return "";
        }

        StringBuilder builder = FileUtils.getBuilder();
        builder.append(path);
        if (path.contains("?")) {
            builder.append("&");
        }
        else {
            builder.append("?");
        }
        builder.append("image_type").append("=").append(code);

        // 如果不存在 uid 则加上 uid 和 session Id
        if (!path.contains("uid")) {
            Session session = SessionManager.getInstance().getSession();
            builder.append("&").append("uid").append("=").append(Long.toString(session.uid));
            builder.append("&").append("session_id").append(
                    "=").append(session.sessionId);
        }
        String result = builder.toString();
        builder.delete(0, builder.length());
        return result;
    }

    /**
     * 除去 ImageType 字符串。
     */
    public static String stripImageType(String path) {
        if (FileUtils.isBlank(path)) {
            return "";
        }

        // 剥去 imageType
        if (path.contains("image_type")) {
            path = path.substring(0, path.indexOf("image_type"));
        }
        return path;
    }
}
