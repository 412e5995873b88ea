package com.zendarel.ta.lib.datadroid.requestmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the server: its type (the code RequestFactory dispatches on), the API path and the
 * typed parameters, plus the cache and retry settings read by CachedRequestTask.
 * <p>
 * hashCode and equals depend only on the type, the path and the parameters, and are the same in
 * every instance and process: the hash is the response-cache key, the row id of a stored request
 * and the id of a pending request.
 */
public final class Request implements Parcelable {

    private final int requestType;
    private String apiName;
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    private boolean cacheEnabled;
    private boolean cacheStoredInDb;
    private int cacheExpireSeconds;

    private boolean retryEnabled;
    private int retryCount;
    private long ownerId;
    private boolean highPriority;

    public Request(int requestType) {
        this.requestType = requestType;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getApiName() {
        return apiName;
    }

    // ---- cache and retry settings

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Whether the cached response is also written to the database.
     */
    public void setCacheStoredInDb(boolean cacheStoredInDb) {
        this.cacheStoredInDb = cacheStoredInDb;
    }

    public boolean isCacheStoredInDb() {
        return cacheStoredInDb;
    }

    public void setCacheExpireSeconds(int cacheExpireSeconds) {
        this.cacheExpireSeconds = cacheExpireSeconds;
    }

    public int getCacheExpireSeconds() {
        return cacheExpireSeconds;
    }

    /**
     * Settings of a request that is stored until it is sent (a publish): whether it is sent again
     * after a connection error and how often, and the id (the entity) its stored row is filed
     * under.
     */
    public void setPending(boolean retryEnabled, int retryCount, long ownerId) {
        this.retryEnabled = retryEnabled;
        this.retryCount = retryCount;
        this.ownerId = ownerId;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The type of the stored row: the request type and the owner id, e.g. "15001_42".
     */
    public String getPendingType() {
        return requestType + "_" + ownerId;
    }

    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }

    /**
     * The priority of the stored row: 1 if high, else 0.
     */
    public int getPriority() {
        return highPriority ? 1 : 0;
    }

    // ---- parameters; a put replaces an earlier value of the same key

    public Request put(String name, String value) {
        params.put(name, value);
        return this;
    }

    public Request put(String name, int value) {
        params.put(name, value);
        return this;
    }

    public Request put(String name, long value) {
        params.put(name, value);
        return this;
    }

    public Request put(String name, boolean value) {
        params.put(name, value);
        return this;
    }

    public Request put(String name, double value) {
        params.put(name, value);
        return this;
    }

    public Request put(String name, int[] value) {
        params.put(name, value);
        return this;
    }

    public Request put(String name, long[] value) {
        params.put(name, value);
        return this;
    }

    public Request put(String name, String[] value) {
        params.put(name, value);
        return this;
    }

    public Request put(String name, Parcelable value) {
        params.put(name, value);
        return this;
    }

    public Request put(String name, Parcelable[] value) {
        params.put(name, value);
        return this;
    }

    public Object get(String name) {
        return params.get(name);
    }

    /**
     * @return the value as a String (a number or boolean in its decimal/"true" form), or null
     */
    public String getString(String name) {
        Object value = params.get(name);
        return value == null ? null : value.toString();
    }

    public int getInt(String name) {
        Object value = params.get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getIntAsString(String name) {
        return String.valueOf(getInt(name));
    }

    public long getLong(String name) {
        Object value = params.get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public String getLongAsString(String name) {
        return String.valueOf(getLong(name));
    }

    public double getDouble(String name) {
        Object value = params.get(name);
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    public String getDoubleAsString(String name) {
        return String.valueOf(getDouble(name));
    }

    public boolean getBoolean(String name) {
        Object value = params.get(name);
        return value instanceof Boolean && (Boolean) value;
    }

    public String getBooleanAsString(String name) {
        return String.valueOf(getBoolean(name));
    }

    public int[] getIntArray(String name) {
        return (int[]) params.get(name);
    }

    public long[] getLongArray(String name) {
        return (long[]) params.get(name);
    }

    public String[] getStringArray(String name) {
        return (String[]) params.get(name);
    }

    public Parcelable getParcelable(String name) {
        return (Parcelable) params.get(name);
    }

    public Parcelable[] getParcelableArray(String name) {
        return (Parcelable[]) params.get(name);
    }

    // ---- identity

    @Override
    public int hashCode() {
        int hash = requestType;
        hash = 31 * hash + (apiName == null ? 0 : apiName.hashCode());
        // A sum, so the order of the puts does not count.
        int paramsHash = 0;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            paramsHash += entry.getKey().hashCode() ^ valueHash(entry.getValue());
        }
        return 31 * hash + paramsHash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Request)) {
            return false;
        }
        Request other = (Request) o;
        if (requestType != other.requestType
                || (apiName == null ? other.apiName != null : !apiName.equals(other.apiName))
                || params.size() != other.params.size()) {
            return false;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (!other.params.containsKey(entry.getKey())
                    || !valueEquals(entry.getValue(), other.params.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Arrays by content, Parcelables by their parcelled bytes, so that equal content gives the
     * same hash in every instance and process.
     */
    private static int valueHash(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof int[]) {
            return Arrays.hashCode((int[]) value);
        } else if (value instanceof long[]) {
            return Arrays.hashCode((long[]) value);
        } else if (value instanceof String[]) {
            return Arrays.hashCode((String[]) value);
        } else if (value instanceof Parcelable[]) {
            int hash = 1;
            for (Parcelable item : (Parcelable[]) value) {
                hash = 31 * hash + valueHash(item);
            }
            return hash;
        } else if (value instanceof Parcelable) {
            return Arrays.hashCode(marshall((Parcelable) value));
        }
        return value.hashCode();
    }

    private static boolean valueEquals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        } else if (a instanceof int[] && b instanceof int[]) {
            return Arrays.equals((int[]) a, (int[]) b);
        } else if (a instanceof long[] && b instanceof long[]) {
            return Arrays.equals((long[]) a, (long[]) b);
        } else if (a instanceof String[] && b instanceof String[]) {
            return Arrays.equals((String[]) a, (String[]) b);
        } else if (a instanceof Parcelable[] && b instanceof Parcelable[]) {
            Parcelable[] pa = (Parcelable[]) a;
            Parcelable[] pb = (Parcelable[]) b;
            if (pa.length != pb.length) {
                return false;
            }
            for (int i = 0; i < pa.length; i++) {
                if (!valueEquals(pa[i], pb[i])) {
                    return false;
                }
            }
            return true;
        } else if (a instanceof Parcelable && b instanceof Parcelable) {
            return Arrays.equals(marshall((Parcelable) a), marshall((Parcelable) b));
        }
        return a.equals(b);
    }

    private static byte[] marshall(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public String toString() {
        return "Request(" + requestType + ", " + apiName + ", " + params.keySet() + ")";
    }

    // ---- Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestType);
        dest.writeString(apiName);
        dest.writeInt(cacheEnabled ? 1 : 0);
        dest.writeInt(cacheStoredInDb ? 1 : 0);
        dest.writeInt(cacheExpireSeconds);
        dest.writeInt(retryEnabled ? 1 : 0);
        dest.writeInt(retryCount);
        dest.writeLong(ownerId);
        dest.writeInt(highPriority ? 1 : 0);
        dest.writeInt(params.size());
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

    private Request(Parcel in) {
        requestType = in.readInt();
        apiName = in.readString();
        cacheEnabled = in.readInt() == 1;
        cacheStoredInDb = in.readInt() == 1;
        cacheExpireSeconds = in.readInt();
        retryEnabled = in.readInt() == 1;
        retryCount = in.readInt();
        ownerId = in.readLong();
        highPriority = in.readInt() == 1;
        int size = in.readInt();
        ClassLoader loader = Request.class.getClassLoader();
        for (int i = 0; i < size; i++) {
            String name = in.readString();
            params.put(name, in.readValue(loader));
        }
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
