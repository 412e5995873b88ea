// Stand-in for AMap search's Inputtips. No suggestion data: the only tip offered (code 0, on the main
// thread) is the keyword itself, and none for an empty keyword.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtips(String keyword, String city) throws AMapException {
        final List<Tip> tips = new ArrayList<Tip>();
        if (keyword != null && keyword.length() > 0) {
            tips.add(new Tip(keyword));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInputtips(tips, 0);
            }
        });
    }
}
