/*
 * Starts screens by class name: the name travels in the intent under "clazz" and the bundle under
 * "args". open lets a BaseActivity.IntentHandler context take the intent itself and otherwise
 * launches SubActivity; the ForResult variants launch SubActivity or FullScreenActivity from a
 * fragment.
 */
package com.zendarel.ta.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BaseActivity;
import com.zendarel.ta.biz.activity.FullScreenActivity;
import com.zendarel.ta.biz.activity.SubActivity;

public class ActivityLauncher {

    public static void open(final Context context, final String className, final Bundle args) {
	open(context, className, args, true);
    }

    public static void open(final Context context, final String className, Bundle args, boolean anim) {
	Intent intent = new Intent(Intent.ACTION_VIEW);
	// A null bundle is replaced; a bundle passed by the caller gets "anim" written into it.
	if (args == null) {
	    args = new Bundle();
	}
	intent.putExtra("clazz", className);
	args.putBoolean("anim", anim);
	intent.putExtra("args", args);

	if (context instanceof BaseActivity.IntentHandler) {
	    ((BaseActivity.IntentHandler) context).handleIntent(intent);
	} else {
	    intent.setClass(context, SubActivity.class);
	    context.startActivity(intent);
	    // This unbraced if covers the whole anim branch: only Activity contexts get a transition,
	    // slide in and out when anim is true and none (0, 0) when it is false.
	    if (context instanceof Activity)
		if (anim) {
		    ((Activity) context).overridePendingTransition(R.anim.open_slide_in, R.anim.open_slide_out);
		} else {
		    ((Activity) context).overridePendingTransition(0, 0);
		}
	}
    }

    /**
     * args goes in as given, possibly null, and no "anim" key is added.
     */
    public static void openForResult(final Fragment fragment, final String className, final Bundle args, final int requestCode) {
	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setClass(fragment.getActivity(), SubActivity.class);
	intent.putExtra("clazz", className);
	intent.putExtra("args", args);
	fragment.startActivityForResult(intent, requestCode);
    }

    public static void openFullScreenForResult(final Fragment fragment, final String className, final Bundle args, final int requestCode) {
	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setClass(fragment.getActivity(), FullScreenActivity.class);
	intent.putExtra("clazz", className);
	intent.putExtra("args", args);
	fragment.startActivityForResult(intent, requestCode);
    }
}
