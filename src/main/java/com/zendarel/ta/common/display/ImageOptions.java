package com.zendarel.ta.common.display;

import android.graphics.Bitmap;

import com.nostra13.uil.core.a.d;
import com.nostra13.uil.core.c_2;
import com.nostra13.uil.core.display.e;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.model.Session;

import java.util.HashMap;
import java.util.Map;

public class ImageOptions {
    static c_2 defaultOptions;
    static c_2 thumbOptions;
    static c_2 listOptions;
    static c_2 centerCropOptions;
    static c_2 fadeOptions;
    static c_2 headerOptions;
	static c_2 headerSampledOptions;
    static c_2 rgbOptions;
    static c_2 plainOptions;
    static c_2 headerResizeOptions;

    private static int maxSize = 100;

	public static c_2 getDefaultOptions() {
		if (defaultOptions == null) {
			defaultOptions = new c_2.a_2()
					.c(R.drawable.default_loading)
					.a(R.drawable.default_loading)
					.d(true).b(true).c(true)
					.d(maxSize)
					.a();
		}
		return defaultOptions;
	}

    public static c_2 getThumbOptions() {
        if (thumbOptions == null) {
            thumbOptions = new c_2.a_2()
                    .c(R.drawable.default_loading)
                    .d(true)
                    .b(true)
                    .c(true)
                    .d(maxSize)
                    .a();
        }
        return thumbOptions;
    }

    public static c_2 getListOptions() {
        if (listOptions == null) {
            listOptions = new c_2.a_2()
                    .c(R.drawable.default_loading)
                    .d(true)
                    .b(true)
                    .c(true)
                    .d(maxSize)
                    .a();
        }
        return listOptions;
    }

    public static c_2 getCenterCropOptions() {
        if (centerCropOptions == null) {
            centerCropOptions = new c_2.a_2()
                    .d(true).b(true).c(true)
                    .a(R.drawable.default_loading)
                    .c(R.drawable.default_loading)
                    .d(maxSize)
                    .a();
        }
        return centerCropOptions;
    }

    public static c_2 getFadeOptions() {
        if (fadeOptions == null) {
            fadeOptions = new c_2.a_2()
                    .d(true).b(true).c(true)
                    .a(R.drawable.default_loading)
                    .c(R.drawable.default_loading)
                    .d(maxSize)
                    .a();
        }
        return fadeOptions;
    }

    public static c_2 getHeaderOptions() {
        if (headerOptions == null) {
            Map<String, Map<String, String>> extra = new HashMap<String, Map<String, String>>(0);
            Map<String, String> header = new HashMap<String, String>(0);
            header.put("User-Agent", com.zendarel.ta.lib.datadroid.c.c.a(MyApplication.getInstance()));
            extra.put("header", header);

            Map<String, String> parameters = new HashMap<String, String>(0);
            Session session = SessionManager.getInstance().getSession();
            parameters.put("session_id", session.sessionId);
            parameters.put("uid", String.valueOf(session.uid));
            extra.put("parameters", parameters);

            headerOptions = new c_2.a_2()
                            .b(true).c(true).d(true)
                            .a(true)
                            .a(extra)
                            .a(R.color.gray_bg_color)
                            .b(R.color.gray_bg_color)
                            .c(R.drawable.default_loading)
                            .d(maxSize)
                            .a();
        }
        return headerOptions;
    }
	
	public static c_2 getHeaderSampledOptions() {
        if (headerSampledOptions == null) {
        	Map<String, Map<String, String>> extra = new HashMap<String, Map<String, String>>(0);
        	Map<String, String> header = new HashMap<String, String>(0);
        	header.put("User-Agent", com.zendarel.ta.lib.datadroid.c.c.a(MyApplication.getInstance()));
    		extra.put("header", header);
    		
    		Map<String, String> parameters = new HashMap<String, String>(0);
    		Session session = SessionManager.getInstance().getSession();
    		parameters.put("session_id", session.sessionId);
    		parameters.put("uid", String.valueOf(session.uid));
    		extra.put("parameters", parameters);
    		
            headerSampledOptions = new c_2.a_2()
			            		   .d(true)
			            		   .a(extra)
			                       .b(true).c(true)
			                       .a(R.color.black_color)
			                       .b(R.drawable.default_loading)
			                       .c(R.drawable.default_loading)
			                       .a(d.IN_SAMPLE_INT)
			                       .a();
        }
        return headerSampledOptions;
	}

    public static void resetHeaderOptions() {
        headerOptions = null;
    }

    public static c_2 getRgbOptions() {
        if (rgbOptions == null) {
            rgbOptions = new c_2.a_2()
                    .a(Bitmap.Config.RGB_565)
                    .a(R.color.gray_bg_color)
                    .b(R.drawable.default_loading)
                    .a(d.IN_SAMPLE_INT)
                    .d(maxSize)
                    .d(true)
                    .b(true)
                    .c(true)
                    .a(new e())
                    .a();
        }
        return rgbOptions;
    }

    public static c_2 getPlainOptions() {
        if (plainOptions == null) {
            plainOptions = new c_2.a_2()
                    .d(true)
                    .b(true)
                    .c(true)
                    .d(maxSize)
                    .a();
        }
        return plainOptions;
    }

    public static c_2 getHeaderResizeOptions() {
        if (headerResizeOptions == null) {
            Map<String, Map<String, String>> extra = new HashMap<String, Map<String, String>>(0);
            Map<String, String> header = new HashMap<String, String>(0);
            header.put("User-Agent", com.zendarel.ta.lib.datadroid.c.c.a(MyApplication.getInstance()));
            extra.put("header", header);
    
            Map<String, String> parameters = new HashMap<String, String>(0);
            Session session = SessionManager.getInstance().getSession();
            parameters.put("session_id", session.sessionId);
            parameters.put("uid", String.valueOf(session.uid));
            extra.put("parameters", parameters);
            
            headerResizeOptions = new c_2.a_2()
            								.b(true).c(true).d(true)
            								.a(true)
            								.a(extra)
            								.d(maxSize)
            								.a();
        }
        return headerResizeOptions;
    }

}
