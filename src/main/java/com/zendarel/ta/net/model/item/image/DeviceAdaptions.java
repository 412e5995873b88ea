/*
 * Parses a device adaptation block from JSON into a list of screen sizes and an array of
 * resolution multipliers, and carries both across Android parcels. parse rejects a null or
 * JSON-null object, then the JSON constructor hands each array to its own private parser. Both
 * parsers log and skip bad entries rather than throwing, so a malformed item does not abort the
 * whole object. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.zendarel.ta.net.model.item.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.model.item.base.ScreenSize;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceAdaptions implements Parcelable {

    /** 屏幕尺寸列表，如：["240x320", "320x480"] */
    public ArrayList<ScreenSize> screenSizes;
    /** 分辨率倍数列表，取每项 "x" 之前的数字 */
    public int[] resolutionTimes;

    public DeviceAdaptions() {
    }

    /**
     * Expects a non-null object, which parse checks before calling it. A missing or non-array key
     * leaves the matching field null.
     */
    protected DeviceAdaptions(JSONObject json) {
        super();
        screenSizes = parseScreenSizes(json.optJSONArray("screen_sizes"));
        resolutionTimes = parseResolutionTimes(json.optJSONArray("resolution_times"));
    }

    public static DeviceAdaptions parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new DeviceAdaptions(json) : null;
    }

    /**
     * Each item must be WIDTHxHEIGHT: "240x320" splits into ["240","320"] and becomes a ScreenSize
     * of 240 by 320. Items that are null, have the wrong number of parts or have non-numeric parts
     * are logged and dropped, so the result can be shorter than the input array.
     */
    private static ArrayList<ScreenSize> parseScreenSizes(JSONArray array) {
        if (array != null && array != JSONObject.NULL) {
            ArrayList<ScreenSize> sizes = new ArrayList<ScreenSize>(array.length());
            for (int i = 0; i < array.length(); ++i) {
                String sizeItem = null;
                if (!array.isNull(i)) {
                    sizeItem = array.optString(i, null);
                }
                if (sizeItem != null) {
                    String[] items = sizeItem.split("x");
                    // Exactly two parts are required, so "240x320x2" gives three parts and is
                    // rejected.
                    if (items.length == 2) {
                        try {
                            int width = Integer.parseInt(items[0]);
                            int height = Integer.parseInt(items[1]);
                            sizes.add(new ScreenSize(width, height));
                        } catch (NumberFormatException ex) {
                            Logger.warn("Invalid screen_sizes format at screen_sizes[%d]: %s", i, sizeItem);
                        }
                    } else {
                        Logger.warn("Invalid screen_sizes format at screen_sizes[%d]: %s", i, sizeItem);
                    }
                } else {
                    Logger.warn("Invalid screen_sizes format at screen_sizes[%d]: null", i);
                }
            }
            return sizes;
        }
        return null;
    }

    /**
     * Keeps only the number before the first "x": "2x" splits into ["2"] and gives 2. The output
     * has one slot per input item, so a bad item leaves its slot at 0 and does not shift later
     * values.
     */
    private static int[] parseResolutionTimes(JSONArray array) {
        if (array != null && array != JSONObject.NULL) {
            int[] times = new int[array.length()];
            for (int i = 0; i < array.length(); ++i) {
                String item = null;
                if (!array.isNull(i)) {
                    item = array.optString(i, null);
                }
                if (item != null) {
                    String[] items = item.split("x");
                    // split drops trailing empty parts, so an item such as "x" yields no parts and
                    // reaches the else branch.
                    if (items.length > 0) {
                        try {
                            int time = Integer.parseInt(items[0]);
                            times[i] = time;
                        } catch (NumberFormatException ex) {
                            Logger.warn("Invalid resolution_times format at resolution_times[%d]: %s", i, item);
                        }
                    } else {
                        Logger.warn("Invalid resolution_times format at resolution_times[%d]: %s", i, item);
                    }
                } else {
                    Logger.warn("Invalid resolution_times format at resolution_times[%d]: null", i);
                }
            }
            return times;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(screenSizes);
        dest.writeIntArray(resolutionTimes);
    }

    protected DeviceAdaptions(Parcel in) {
        // The ScreenSize class loader is used to rebuild the list elements that writeList stored.
        screenSizes = in.readArrayList(ScreenSize.class.getClassLoader());
        resolutionTimes = in.createIntArray();
    }

    /**
     * Lets Android rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<DeviceAdaptions> CREATOR = new Parcelable.Creator<DeviceAdaptions>() {
        public DeviceAdaptions createFromParcel(Parcel source) {
            return new DeviceAdaptions(source);
        }

        public DeviceAdaptions[] newArray(int size) {
            return new DeviceAdaptions[size];
        }
    };
}
