package com.zendarel.ta.biz.pojo.param;

import com.zendarel.ta.net.model.item.base.Attachment;

/**
 * A web link or file to publish with a segment: its URL, title, type, a number (a web link's
 * content type, a file's duration) and an attachment (a web link's thumbnail).
 */
public class UploadParam {
    public String url;
    public String title;
    public String mimeType;
    public int sortOrder;
    public Attachment attachment;
}
