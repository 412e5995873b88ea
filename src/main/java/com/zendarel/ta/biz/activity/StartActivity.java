/*
 * Runs the launch screen: it shows a channel-specific splash logo and the guide on first launch,
 * then opens the login screen or MainActivity depending on the stored session. A request string
 * carried by the launch intent is kept in thirdPartyRequest, with the extra key it came under, and
 * is handed to MainActivity once. An intent with a data path opens BrowserActivity instead.
 * Third-party sign-in results from the sharing library come back as Messages to handleMessage,
 * which sends a login request. onRequestFinished then saves the returned session and opens
 * registration or the main screen.
 */
package com.zendarel.ta.biz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zendarel.ta.R;
import com.zendarel.ta.prefs.PrefsHelper;
import com.zendarel.ta.biz.account.LoginFragment;
import com.zendarel.ta.biz.account.RegisterProfileFragment;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.ChannelHelper;
import com.zendarel.ta.lib.util.EmojiLoader;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;

import java.util.HashMap;

public class StartActivity extends BaseActivity implements Handler.Callback, PlatformActionListener, BaseActivity.IntentHandler, RequestManager.RequestListener {

	ImageView splashLogo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start_layout);
		splashLogo = (ImageView) findViewById(R.id.splash_logo);
		Intent launchIntent = getIntent();
		// The third-app extra is preferred, with the push extra as fallback; handleIntent reads
		// both again just after.
		extraKey = FileUtils.isBlank(launchIntent.getStringExtra("thrid_app_to_ta_request")) ? "push_to_ta_request" : "thrid_app_to_ta_request";
		thirdPartyRequest = launchIntent.getStringExtra(extraKey);
		// On a later launch the app goes on at once, or after a 1-second splash when the channel
		// set longSplash. On a first launch the logo stays up and the delayed runnable queued in
		// setupSplashAndCheckFirstLaunch takes over.
		if(!setupSplashAndCheckFirstLaunch()) {
			if(!longSplash)
				openMainOrLogin();
			else {
				splashLogo.setVisibility(View.VISIBLE);
				ThreadHelper.postDelayed(1000, new SplashHideRunnable(StartActivity.this));
			}
		} else {
			splashLogo.setVisibility(View.VISIBLE);
		}
		// Lets a START_MAIN_ACTIVITY message trigger openMainOrLogin through handleMessage2;
		// onDestroy removes the listener.
		MessagePump.getInstance().addListener(Message2.MessageType.START_MAIN_ACTIVITY, this);
		handleIntent(launchIntent);

		EmojiLoader.initEmojiAsync(this);

	}
	
	@Override
	protected void onDestroy() {
		MessagePump.getInstance().removeListenerFromAllTypes(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	boolean needsLogin() {
		return false;
	}

	private boolean longSplash = false;
	/**
	 * A splash drawable is picked only when the FLASH_CHANNEL meta-data matches UMENG_CHANNEL,
	 * ignoring case, and one channel also sets longSplash. Returns true, and queues
	 * SplashStartRunnable after 2 seconds, when the first-launch preference is not set.
	 */
	private boolean setupSplashAndCheckFirstLaunch() {
		String umengChannel = ChannelHelper.getMetaData(this, "UMENG_CHANNEL");
		String flashChannel = ChannelHelper.getMetaData(this, "FLASH_CHANNEL");
		if(!FileUtils.isBlank(flashChannel) && flashChannel.equalsIgnoreCase(umengChannel)) {
			if(umengChannel.equalsIgnoreCase("360zhushou"))
				splashLogo.setImageResource(R.drawable.splash_360_logo);
			else if(umengChannel.equalsIgnoreCase("yingyongbao"))
				splashLogo.setImageResource(R.drawable.splash_yingyongbao_logo);
			else if(umengChannel.equalsIgnoreCase("baidu") ||
					umengChannel.equalsIgnoreCase("91zhushou") ||
					umengChannel.equalsIgnoreCase("anzhuo"))
				splashLogo.setImageResource(R.drawable.splash_baidu_logo);
			else if(umengChannel.equalsIgnoreCase("huawei"))
				splashLogo.setImageResource(R.drawable.splash_huawei_logo);
			else if(umengChannel.equalsIgnoreCase("meizu"))
				splashLogo.setImageResource(R.drawable.splash_meizu_logo);
			else if(umengChannel.equalsIgnoreCase("nearme"))
				splashLogo.setImageResource(R.drawable.splash_oppo_logo);
			else if(umengChannel.equalsIgnoreCase("ppzhushou")) {
				splashLogo.setImageResource(R.drawable.splash_ppzhushou_logo);
				longSplash = true;
			}
		}

		boolean firstLaunch = true;
		// The preference is written only in onActivityResult when the guide returns RESULT_OK, so
		// leaving the guide any other way shows it again on the next launch.
		if(PrefsHelper.getBoolean2(this, "pref_key_first_launch2")) {
			firstLaunch = false;
		} else {
			ThreadHelper.postDelayed(2000, new SplashStartRunnable(StartActivity.this));
		}
		return firstLaunch;
	}

	/**
	 * Without a valid session the login fragment opens and this activity stays. With one,
	 * MainActivity starts and this activity finishes. A pending request is passed once under its
	 * own key and then cleared, so a later call does not send it again.
	 */
	final void openMainOrLogin() {
		if (!SessionManager.getInstance().isSessionValid()) {
			ActivityLauncher.open(this, LoginFragment.class.getName(), null);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(this, MainActivity.class);
			if(!TextUtils.isEmpty(thirdPartyRequest)) {
				intent.putExtra(extraKey, thirdPartyRequest);
				thirdPartyRequest = null;
				extraKey = null;
				startActivity(intent);
				finish();
			} else {
				startActivity(intent);
				finish();
			}
		}
	}

	private String thirdPartyRequest;
	private String extraKey;
	@Override
	public void handleIntent(Intent intent) {
		setIntent(intent);
		// If neither request extra is set, thirdPartyRequest ends blank while extraKey keeps its
		// previous value.
		if(intent != null) {
			thirdPartyRequest = intent.getStringExtra("thrid_app_to_ta_request");
			if (!FileUtils.isBlank(thirdPartyRequest))
				extraKey = "thrid_app_to_ta_request";
			else {
				thirdPartyRequest = intent.getStringExtra("push_to_ta_request");
				if(!FileUtils.isBlank(thirdPartyRequest))
					extraKey = "push_to_ta_request";
			}

			Uri uri = intent.getData();
			// Only the first path segment of the data URI is appended to the fixed base URL; a
			// path of /abc/def sends base plus abc to BrowserActivity.
			if(uri != null && !uri.getPathSegments().isEmpty()) {
				String url = "http://www.app.example/" + uri.getPathSegments().get(0);
				Intent urlIntent = new Intent(StartActivity.this, BrowserActivity.class);
				urlIntent.putExtra("browser_url", url);
				startActivity(urlIntent);
			} else
				openFragmentFromIntent(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	final void openGuide() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(this, SlideActivity.class);

		int[] imageIds = new int[] { 
    			R.drawable.guide_1,
    			R.drawable.guide_2,
    			R.drawable.guide_3,
    			R.drawable.guide_4 };

		intent.putExtra("images", imageIds);
		// Request code 1 is the case matched in onActivityResult.
		startActivityForResult(intent, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The guide is marked as seen only when SlideActivity returned RESULT_OK, but the
				// launch continues either way.
				PrefsHelper.putBoolean(StartActivity.this, true, "pref_key_first_launch2");
			}
			splashLogo.setVisibility(View.GONE);
			openMainOrLogin();
			break;
		}
	}

	private long lastBackTime = 0;
	@Override
	public void onBackPressed() {
		// Presses are ignored while an exit is in progress, and with more than one back-stack
		// entry the top entry is popped. Otherwise the first press shows a toast, and a second
		// press within 2000 ms finishes the activity, reports the kill to the analytics agent and
		// ends the process.
		if (exitRequested)
			return;
		else if (getSupportFragmentManager().getBackStackEntryCount() > 1)
			getSupportFragmentManager().popBackStack();
		else if ((System.currentTimeMillis() - lastBackTime) > 2000) {
			lastBackTime = System.currentTimeMillis();
			ToastUtils.show(this, R.string.exit_message);
		} else {
			finish();
			com.umeng.analytics.MobclickAgent.onKillProcess(this);
			System.exit(0);
		}
	}

	@Override
	public void handleMessage2(Message2 message, Bundle data) {
		super.handleMessage2(message, data);
		switch(message.type)
		{
			case START_MAIN_ACTIVITY:
				openMainOrLogin();
				break;
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
		Message msg = new Message();
		// arg1 tells handleMessage the outcome (1 complete, 2 error, 3 cancel), arg2 carries the
		// action and obj the platform, and UIHandler hands the message back to this callback.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		com.mob.tools.utils.UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		com.mob.tools.utils.UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		com.mob.tools.utils.UIHandler.sendMessage(msg, this);
	}

	private String userId, userName, userIcon, openId;
	private String token;
	@Override
	public boolean handleMessage(Message msg) {
		Platform platform = (Platform) msg.obj;
		switch(msg.arg1) {
			case 1:
				// An invalid platform, or a blank user id or token, ends the sign-in with a toast.
				if(!platform.isValid()){
					Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
					return false;
				}
				// The progress dialog is dismissed in onRequestFinished or onRequestError.
				getPopupDialog().setMessage("正在登录..").show();
				this.userId = platform.getDb().getUserId();
				this.userName = platform.getDb().getUserName();
				this.token = platform.getDb().getToken();
				this.userIcon = platform.getDb().getUserIcon();
				this.openId = userId;
				if (FileUtils.isBlank(userId) || FileUtils.isBlank(token)){
					Toast.makeText(this, "授权数据异常", Toast.LENGTH_SHORT).show();
					return false;
				}

				// For Wechat, the stored unionid replaces userId before the request, while openId
				// keeps the earlier user id. Each login request reports back to onRequestFinished
				// or onRequestError.
				if(platform.getName() == Wechat.NAME) {
					userId = platform.getDb().get("unionid");
					RequestHub.getInstance(this).execute(ApiRequests.loginByWeixin(userId, token), this);
				} else if(platform.getName() == QQ.NAME) {
					RequestHub.getInstance(this).execute(ApiRequests.loginByQq(userId, token), this);
				} else if(platform.getName() == SinaWeibo.NAME) {
					RequestHub.getInstance(this).execute(ApiRequests.loginByWeibo(userId, token), this);
				} else if(platform.getName() == Douban.NAME) {
					RequestHub.getInstance(this).execute(ApiRequests.loginByDouban(userId, token), this);
				}
				return false;
			case 2:
				Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(this, "取消登录", Toast.LENGTH_SHORT).show();
				break;
		}

		return false;
	}

	/**
	 * Passes the third-party identity and the register type to RegisterProfileFragment through its
	 * launch arguments.
	 */
	private void openThirdPartyRegister(int registerType, String userId, String openId, String userName, String userAvatar, String userToken) {
		Bundle args = new Bundle();
		args.putInt("register_type", registerType);
		args.putString("register_third_user_id", userId);
		args.putString("register_third_open_id", openId);
		args.putString("register_third_user_name", userName);
		args.putString("register_third_user_avatar", userAvatar);
		args.putString("register_thrid_user_token", userToken);
		ActivityLauncher.open(StartActivity.this, RegisterProfileFragment.class.getName(), args);
	}

	@Override
	public void onRequestFinished(Request request, Bundle data) {
		getPopupDialog().dismiss();
		StateCode retCode = (StateCode) data.getParcelable(ResponseKeys.retCode);
		// The login cases run only when isSystemError returns true. Each case saves the session,
		// then either opens registration with its own register type for a new user or continues to
		// openMainOrLogin.
		if(retCode.isSystemError()) {

			switch (request.getRequestType()) {
				case 10015:
						Session sessionWechatLogin = data.getParcelable(ResponseKeys.session);
						SessionManager.getInstance().saveSession(sessionWechatLogin);
						if(data.getBoolean("is_new_user")) {
							// userId, openId, userName, userIcon and token are the values stored
							// by handleMessage for the sign-in that sent this request.
							openThirdPartyRegister(2, userId, openId, userName, userIcon, token);
						} else
							openMainOrLogin();
					break;
				case 10016:
						Session sessionQQLogin = data.getParcelable(ResponseKeys.session);
						SessionManager.getInstance().saveSession(sessionQQLogin);
						if(data.getBoolean("is_new_user")) {
							openThirdPartyRegister(1, userId, openId, userName, userIcon, token);
						} else
							openMainOrLogin();
					break;
				case 10017:
						Session sessionWeiboLogin = data.getParcelable(ResponseKeys.session);
						SessionManager.getInstance().saveSession(sessionWeiboLogin);
						if(data.getBoolean("is_new_user")) {
							openThirdPartyRegister(3, userId, openId, userName, userIcon, token);
						} else
							openMainOrLogin();
					break;
				case 10031:
						Session sessionDoubanLogin = data.getParcelable(ResponseKeys.session);
						SessionManager.getInstance().saveSession(sessionDoubanLogin);
						if(data.getBoolean("is_new_user")) {
							openThirdPartyRegister(4, userId, openId, userName, userIcon, token);
						} else
							openMainOrLogin();
					break;
			}
		}
	}

    @Override
    public void onRequestError(Request request, Bundle data, int errorCode, int retryType) {
	getPopupDialog().dismiss();
    }
}
