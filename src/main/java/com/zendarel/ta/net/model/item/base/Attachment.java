package com.zendarel.ta.net.model.item.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file to upload, under the file name the server gets. It holds either the bytes (fileData) or
 * a path (filePath) to read them from. scheme is the URI prefix of filePath, such as "http://"
 * for an image already on the server or "file://" for a local one, and null for a bare path.
 */
public class Attachment implements Parcelable {
    public String fileName;
    public byte[] fileData;
    public String filePath;
    public String scheme;

    public Attachment(String fileName, byte[] fileData) {
        this.fileName = fileName;
        this.fileData = fileData;
    }

    public Attachment(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
        int end = filePath != null ? filePath.indexOf("://") : -1;
        this.scheme = end > 0 ? filePath.substring(0, end + 3) : null;
    }

    /**
     * The local file path: filePath without its "file://" prefix.
     */
    public String absolutePath() {
        if (filePath != null && "file://".equals(scheme)) {
            return filePath.substring(scheme.length());
        }
        return filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeByteArray(this.fileData);
        dest.writeString(this.filePath);
        dest.writeString(this.scheme);
    }

    protected Attachment(Parcel in) {
        this.fileName = in.readString();
        this.fileData = in.createByteArray();
        this.filePath = in.readString();
        this.scheme = in.readString();
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new AttachmentCreator();
}
