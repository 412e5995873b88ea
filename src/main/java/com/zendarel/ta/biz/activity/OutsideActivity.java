/*
 * Hosts one fragment whose class name and arguments come from the intent, inside a screen with its
 * own title bar, and sends the user to the main or start screen on leaving. Both onCreate and
 * onNewIntent pass the intent to handleIntent. handleIntent reads the class name from the clazz
 * extra and the title, cache and anim flags from the args bundle, then pushes the fragment into
 * the container.
 */
package com.zendarel.ta.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.log.Logger;

public class OutsideActivity extends BaseActivity implements View.OnClickListener, BaseActivity.IntentHandler{
	
	private Button rightButton;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_sub_layout);
		setLoadingVisible(false);
		findViewById(R.id.btn_left).setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.btn_right);
		handleIntent(getIntent());
	}

	@Override
	boolean needsLogin() { return false; }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void handleIntent(Intent intent) {
		// The intent is stored so later getIntent calls see the newest one.
		setIntent(intent);
		String title = null;
		try {
			// An unknown class name is caught below and only logged, leaving the container
			// unchanged.
			Class<?> clazz = Class.forName(intent.getStringExtra("clazz"));
			
			Bundle args = intent.getBundleExtra("args");
			boolean addToBackstack = false;
			boolean addWithAnim = false;
			if (args != null) {
				title = args.getString("title");
				// cache decides whether the push is added to the back stack; with no args bundle,
				// both flags stay false.
				addToBackstack = args.getBoolean("cache");
				addWithAnim = args.getBoolean("anim");
            }
			
			if (!TextUtils.isEmpty(title)) {
				setActivityTitle(title);
			}
			
			if (!addWithAnim) {
				Logger.debug("push fragment %s, cache %s, anim %s", clazz, addToBackstack, false);
				pushFragment(clazz, args, R.id.container, addToBackstack, false);
			} else {
				// Animation is used only when a fragment is already in the container, so the first
				// fragment always appears without it.
				Fragment afragment = getSupportFragmentManager().findFragmentById(R.id.container);
				if (afragment == null) {
					Logger.debug("push fragment %s, cache %s, anim %s", clazz, addToBackstack, false);
					pushFragment(clazz, args, R.id.container, addToBackstack, false);
				} else {
					Logger.debug("push fragment %s, cache %s, anim %s", clazz, addToBackstack, true);
					pushFragment(clazz, args, R.id.container, addToBackstack, true);
				}
			}
		} catch (ClassNotFoundException ex) {
			Logger.error(ex);
		}
		
	}
	
	@Override
	public void setActivityTitle(String title) {
		TextView titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(title);
	}	
	
	/**
	 * Finishes, then opens MainActivity when the session is valid and StartActivity otherwise.
	 */
	public void onBackPressed() {
		finish();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (SessionManager.getInstance().isSessionValid()) {
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		} else {
			intent.setClass(OutsideActivity.this, StartActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void setLoadingVisible(boolean visable) {
		// The top navigation bar shows and hides together with the loading indicator, so onCreate
		// hides both.
		super.setLoadingVisible(visable);
		if(visable)
			findViewById(R.id.top_nav).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.top_nav).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
