// Stand-in for AMap search's GeocodeSearch. No address data: answers (code 0, on the main thread)
// come from the query itself. A point is described by its "latitude,longitude" text, and a name of
// that form geocodes to that point; any other name has no match.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
        String[] parts = query.locationName == null ? new String[0] : query.locationName.split(",");
        if (parts.length == 2) {
            try {
                LatLonPoint point = new LatLonPoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
                found.add(new GeocodeAddress(point.toString(), "", query.city, "", point));
            } catch (NumberFormatException e) {
                // not a point: no match
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(new GeocodeResult(found), 0);
                }
            }
        });
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    RegeocodeAddress address = new RegeocodeAddress(query.getPoint().toString(), "", "", "");
                    listener.onRegeocodeSearched(new RegeocodeResult(query, address), 0);
                }
            }
        });
    }
}
