/*
 * Builds asset paths for bundled web templates by placing the template string before editor or
 * detail, e.g. abc/ gives webtpl/abc/editor/index.html.
 */
package com.zendarel.ta.common.helper;

/**
 * 提供获取模板url方法
 */
public class WebTemplateUrls {
    public static String buildEditorUrl(String template) {
        return String.format("file:///android_asset/webtpl/%seditor/index.html", template);
    }

    public static String buildDetailUrl(String template) {
        return String.format("file:///android_asset/webtpl/%sdetail/index.html", template);
    }
}
