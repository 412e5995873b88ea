/*
 * Carries one real scene: its id, the discover link, its location, a distance type, a start time,
 * a duration type and a repeatable flag. It can be built from JSON through parse or passed between
 * components as a Parcelable, and it also implements Serializable. DistanceType and DurationType
 * list the named integer values for the two type fields.
 */
package com.zendarel.ta.net.model.item.entity.hidden;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.lbs.Location;

import java.io.Serializable;

import org.json.JSONObject;

public class RealScene implements Parcelable, Serializable {

    /**
     * 真景ID
     */
    public long rsid;
    /**
     * 参与真景的地址
     */
    public String discoverURL;
    /**
     * 真景位置
     */
    public Location location;
    /**
     * 取值参考{@link DistanceType}
     */
    public int distanceType;
    /**
     * 真景开始时间
     */
    public String startTime;
    /**
     * 真景时长
     */
    public int durationType;
    /**
     * 是否可重复发现
     */
    boolean repeatable;

    protected RealScene(JSONObject json) {
        // Numeric fields that are missing get -1 here, while repeatable defaults to false.
        rsid = json.optLong("rsid", -1);
        discoverURL = !json.isNull("discover_url") ? json.optString("discover_url", null) : null;
        // Location.parse receives the whole object, not a nested key.
        location = Location.parse(json);
        distanceType = json.optInt("distance_type", -1);
        // The isNull guard keeps a JSON null start time as Java null instead of the text "null";
        // discoverURL above uses the same guard.
        startTime = !json.isNull("start_time") ? json.optString("start_time", null) : null;
        durationType = json.optInt("duration_type", -1);
        // Any non-zero value of "can_discover_repeatedly" sets repeatable, and 0 or a missing key
        // leaves it false. The field has package access, so only code in this package reads it
        // directly.
        repeatable = json.optInt("can_discover_repeatedly", 0) != 0;
    }

    public static RealScene parse(JSONObject json) {
        if (json == null || json == JSONObject.NULL) return null;
        else return new RealScene(json);
    }

    public RealScene() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.rsid);
        dest.writeString(this.discoverURL);
        dest.writeParcelable(this.location, 0);
        dest.writeInt(this.distanceType);
        dest.writeString(this.startTime);
        dest.writeInt(this.durationType);
        // The boolean travels as a byte and is the last value written, which matches the final
        // read in the Parcel constructor.
        dest.writeByte(this.repeatable ? (byte) 1 : (byte) 0);
    }

    protected RealScene(Parcel in) {
        this.rsid = in.readLong();
        this.discoverURL = in.readString();
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.distanceType = in.readInt();
        this.startTime = in.readString();
        this.durationType = in.readInt();
        this.repeatable = in.readByte() != 0;
    }

    public static final Creator<RealScene> CREATOR = new Creator<RealScene>() {
        @Override
        public RealScene createFromParcel(Parcel source) {
            return new RealScene(source);
        }

        @Override
        public RealScene[] newArray(int size) {
            return new RealScene[size];
        }
    };

    /**
     * Values for distanceType run from 1 AT_HAND up to 5 PROVINCE, with 99 ANYWHERE set apart.
     * Parsing keeps whatever integer arrives, and -1 means the key was missing.
     */
    public static final class DistanceType {
        /**
         * 正在现场
         */
        public final static int AT_HAND = 1;
        /**
         * 正在周边
         */
        public final static int NEARBY = 2;
        /**
         * 正在区域
         */
        public final static int AREA = 3;
        /**
         * 正在城市
         */
        public final static int CITY = 4;
        /**
         * 正在省份
         */
        public final static int PROVINCE = 5;
        /**
         * 异地发起
         */
        public final static int ANYWHERE = 99;
    }

    /**
     * Values for durationType are 1 through 7 for spans that grow from a moment to a year, plus 99
     * ANYTIME. A missing key leaves -1, which matches none of them.
     */
    public static final class DurationType {
        /**
         * 一刻
         */
        public final static int MONMENT = 1;
        /**
         * 片刻
         */
        public final static int WHILE = 2;
        /**
         * 一小时
         */
        public final static int HOUR = 3;
        /**
         * 一天
         */
        public final static int DAY = 4;
        /**
         * 一周
         */
        public final static int WEEK = 5;
        /**
         * 一个月
         */
        public final static int MONTH = 6;
        /**
         * 一年
         */
        public final static int YEAR = 7;
        /**
         * 随时间
         */
        public final static int ANYTIME = 99;
    }
}
