// Stand-in for Umeng push's UTrack: message clicks are only kept in this process (clickedMessages).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UTrack {

    public static final List<UMessage> clickedMessages = Collections.synchronizedList(new ArrayList<UMessage>());

    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        clickedMessages.add(msg);
    }
}
