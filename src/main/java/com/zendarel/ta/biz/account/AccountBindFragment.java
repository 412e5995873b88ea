/*
 * Shows which login methods the account has bound and runs binding and unbinding for each.
 * onResume asks for the login account list, and updateBindingViews turns it into five bound flags
 * and button states. A third-party button opens a password dialog. Its listener either sends an
 * unbind request or validates the password with an action id. When the validation result arrives,
 * the password is stored and the matching platform's re-authorization starts. The platform
 * callbacks are passed to handleMessage on the UI thread, which sends the bind request with that
 * stored password. Bind and unbind results then flip the flags and buttons.
 */
package com.zendarel.ta.biz.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.biz.widget.share.DoubanShare;
import com.zendarel.ta.biz.widget.share.QQShare;
import com.zendarel.ta.biz.widget.share.SinaWeiboShare;
import com.zendarel.ta.biz.widget.share.WechatShare;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.account.LoginAccount;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the account's login bindings. Any third-party bind or unbind needs a bound mobile and the
 * account password. Results arrive in the two request callbacks and are keyed by request type.
 */
public class AccountBindFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, PlatformActionListener, RequestManager.RequestListener {
	
	/**
	 * These bound flags are reset in onCreateView and set by updateBindingViews and by bind or
	 * unbind results. onClick reads them to decide whether the mobile row binds or changes, and
	 * whether third-party rows are allowed. The listeners read them to choose between unbinding
	 * and validating.
	 */
	protected boolean mobileBound = false;
	protected boolean weiboBound = false; 
	protected boolean weixinBound = false;
	protected boolean qqBound = false;
	protected boolean doubanBound = false;
	
	private Button mobileButton;
	private Button weiboButton;
	private Button qqButton;
	private Button doubanButton;
	private Button weixinButton;
	
	private LinearLayout modifyPasswordLayout;
	
	private TextView mobileText;
	
	
	/**
	 * Filled in handleMessage from the platform's stored data. For WeChat, userId is replaced by
	 * the unionid, and the platform's own user id moves to rawUserId.
	 */
	private String userId;
	private String userName;
	private String rawUserId;
	
	private String accessToken;
	
	/**
	 * Set only when a password validation result (type 100037) arrives, and reused by every bind
	 * request in handleMessage. A bind therefore carries the password from the most recent
	 * validation on this instance.
	 */
	private String password;
	protected List<LoginAccount> loginAccounts;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
        	contentView = inflater.inflate(R.layout.fragment_account_layout, container, false);
        	
        	mobileButton = (Button)contentView.findViewById(R.id.btn_mobile);
        	weiboButton = (Button)contentView.findViewById(R.id.btn_weibo);
        	qqButton = (Button)contentView.findViewById(R.id.btn_qq);
        	doubanButton = (Button)contentView.findViewById(R.id.btn_douban);
        	weixinButton = (Button)contentView.findViewById(R.id.btn_weixin);
        	
        	mobileText = (TextView)contentView.findViewById(R.id.tv_mobile);
        	
        	modifyPasswordLayout = (LinearLayout)contentView.findViewById(R.id.ll_modify_pwd);
        	
        	mobileButton.setOnClickListener(this);
        	weiboButton.setOnClickListener(this);
        	qqButton.setOnClickListener(this);
        	doubanButton.setOnClickListener(this);
        	weixinButton.setOnClickListener(this);
        	
        	contentView.findViewById(R.id.btn_logout).setOnClickListener(this);
        }
        
        // Every view creation marks all rows unbound and disables the modify-password row. They
        // stay that way until the list requested in onResume arrives.
        mobileBound = false;
	    weiboBound = false; 
		qqBound = false;
		doubanBound = false;
		weixinBound = false;
		
		mobileText.setText(null);
		
		modifyPasswordLayout.setClickable(false);
		modifyPasswordLayout.setOnClickListener(null);
		
		
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.title_account));
    }
    
	@Override
	public void onResume() {
		super.onResume();
		Session session = SessionManager.getInstance().getSession();
		// The list is requested on every resume, so the rows are rebuilt after returning from
		// another screen, such as BindMobileFragment.
		getApiClient().execute(ApiRequests.getLoginAccounts(session.sessionId, session.uid), this);
	}

	@Override
	public void onClick(View v) {
		Session session = SessionManager.getInstance().getSession();
		
		switch (v.getId()) {
		case R.id.btn_mobile:
			// With no mobile bound, this opens BindMobileFragment as a first bind. Otherwise the
			// password dialog's listener validates with action id 1, and the result opens
			// BindMobileFragment with the password.
			if (!mobileBound) {
				Bundle args = new Bundle();
				args.putBoolean("is_first_bind_mobile_key", true);
				ActivityLauncher.open(getActivity(), BindMobileFragment.class.getName(), args);
			}
			else {
				getBaseActivity().getMenuDialog()
						.setMessage(getString(R.string.alert_msg_input_password))
						.setRightText(getString(R.string.label_confirm))
						.setRightClickListener(new MobilePasswordListener(this, session))
						.setInputVisible(true)
						.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
			}
			break;
			
		case R.id.btn_weibo:
			// Third-party rows need a bound mobile. Without one, only a one-button notice is shown
			// and no request is sent.
			if (mobileBound) {
				getBaseActivity().getMenuDialog()
				.setMessage(getString(R.string.alert_msg_input_password))
				.setRightText(getString(R.string.label_confirm))
				.setRightClickListener(new WeiboBindListener(this, session))
				.setInputVisible(true)
				.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
			}
			else {
				getBaseActivity().getMenuDialog()
				.setMessage(getString(R.string.alert_msg_bind_mobile))
				.setRightText(getString(R.string.label_ok))
				.showWithMode(MessageBoxDialog.MessageBoxButtonMode.ONE_BUTTON);
			}
			break;
			
		case R.id.btn_qq:
			if (mobileBound) {
				getBaseActivity().getMenuDialog()
				.setMessage(getString(R.string.alert_msg_input_password))
				.setRightText(getString(R.string.label_confirm))
				.setRightClickListener(new QqBindClickListener(this,  session))
				.setInputVisible(true)
				.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
			}
			else {
				getBaseActivity().getMenuDialog()
				.setMessage(getString(R.string.alert_msg_bind_mobile))
				.setRightText(getString(R.string.label_ok))
				.showWithMode(MessageBoxDialog.MessageBoxButtonMode.ONE_BUTTON);
			}
			break;
			
		case R.id.btn_douban:
			if (mobileBound) {
				getBaseActivity().getMenuDialog()
				.setMessage(getString(R.string.alert_msg_input_password))
				.setRightText(getString(R.string.label_confirm))
				.setRightClickListener(new DoubanBindClickListener(this, session))
				.setInputVisible(true)
				.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
			}
			else {
				getBaseActivity().getMenuDialog()
				.setMessage(getString(R.string.alert_msg_bind_mobile))
				.setRightText(getString(R.string.label_ok))
				.showWithMode(MessageBoxDialog.MessageBoxButtonMode.ONE_BUTTON);
			}
			break;
			
		case R.id.btn_weixin:
			if (mobileBound) {
				getBaseActivity().getMenuDialog()
				.setMessage(getString(R.string.alert_msg_input_password))
				.setRightText(getString(R.string.label_confirm))
				.setRightClickListener(new WeixinBindListener(this, session))
				.setInputVisible(true)
				.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
			}
			else {
				getBaseActivity().getMenuDialog()
				.setMessage(getString(R.string.alert_msg_bind_mobile))
				.setRightText(getString(R.string.label_ok))
				.showWithMode(MessageBoxDialog.MessageBoxButtonMode.ONE_BUTTON);
			}
			break;
			
		case R.id.ll_modify_pwd:
			// The waiting dialog shows after the captcha request is sent. Both request callbacks
			// dismiss it.
			getApiClient().execute(ApiRequests.setPwdByMobile(session.sessionId, session.uid), this);
			getBaseActivity().getPopupDialog()
				.setMessage(getString(R.string.captcha_sending))
				.show();
			break;

		case R.id.btn_logout:
			// The logout request has no listener, so its result is never seen here. The local
			// logout message is posted with priority 2 only when SessionManager is not yet ready,
			// and the manager is marked ready first.
			getApiClient().execute(ApiRequests.logout(session.sessionId, session.uid), null);
			if (!SessionManager.getInstance().isReady()) {
				SessionManager.getInstance().setReady(true);
				MessagePump.getInstance().postWithPriority(Message2.MessageType.ACCOUNT_LOGOUT_SUCCESS, null, 2);
			}
			break;
			
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// The waiting dialog is dismissed before any result is examined, whatever the request
		// type.
		getBaseActivity().getPopupDialog().dismiss();
		
		StateCode state = (StateCode)resultData.getParcelable(ResponseKeys.retCode);
		Bundle args = new Bundle();
		
		// When isSystemError() is true, the result is applied according to request type. Otherwise
		// it goes to handleServiceError.
		if (state.isSystemError()) {
			switch (request.getRequestType()) {
			case 10011:
				int timeout = resultData.getInt(ResponseKeys.timeout);
				args.putInt("timeout", timeout);
				// The timeout from the result is forwarded to ResetPasswordFragment under
				// "timeout".
				ActivityLauncher.open(getActivity(), ResetPasswordFragment.class.getName(), args);
				break;

			case 10014:
				// The stored list is replaced by the server's list, and all five rows are redrawn
				// from it.
				loginAccounts = resultData.getParcelableArrayList("login_accounts");
				updateBindingViews();
				break;

			case 100037:
				password = request.getString("password");
				// The password and action id are read back from the validation request itself, as
				// put there by the dialog listener. Ids 2 to 5 start WeChat, Weibo, QQ or Douban
				// re-authorization, whose callbacks come back to this fragment. Id 1 opens the
				// mobile binding screen.
				int actionIndex = (Integer)request.get("param_action_id_key");

				// Action id set by the password dialog that started the validation
				switch (actionIndex) {
				case 5:
					DoubanShare.reauthorize(this);
					break;

				case 1:
					args.putString("password", password);
					ActivityLauncher.open(getActivity(), BindMobileFragment.class.getName(), args);
					break;

				case 2:
					WechatShare.reauthorize(this);
					break;

				case 3:
					SinaWeiboShare.reauthorize(this);
					break;

				case 4:
					QQShare.reauthorize(this);
					break;

				default:
					break;
				}
				break;

			case 100027:
				// The mobile unbind result clears the mobile number and detaches the
				// modify-password row, the reverse of what updateBindingViews does for type 1.
				mobileBound = false;
				mobileButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_selector);
				mobileButton.setText(getBaseActivity().getString(R.string.label_bind));
				
				modifyPasswordLayout.setClickable(false);
				modifyPasswordLayout.setOnClickListener(null);
				
				mobileText.setText(null);
				break;

			case 100034:
				// For these unbind results, each case resets one flag, so the next tap on that row
				// validates the password for a new bind instead of unbinding.
				weixinBound = false;
				weixinButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_selector);
				weixinButton.setText(getBaseActivity().getString(R.string.label_bind));
				break;

			case 100028:
				weiboBound = false;
				weiboButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_selector);
				weiboButton.setText(getBaseActivity().getString(R.string.label_bind));
				break;

			case 100029:
				getBaseActivity().getPopupDialog().dismiss();
				qqBound = false;
				qqButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_selector);
				qqButton.setText(getBaseActivity().getString(R.string.label_bind));
				break;

			case 100030:
				doubanBound = false;
				doubanButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_selector);
				doubanButton.setText(getBaseActivity().getString(R.string.label_bind));
				break;

			case 100025:
				// For these bind results, each case sets one flag and switches its button to the
				// unbind style. 100025 is QQ, 100024 Weibo, 100026 Douban and 100033 WeChat.
				qqBound = true;
				qqButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_small_selector);
				qqButton.setText(getBaseActivity().getString(R.string.label_unbind));
				break;

			case 100024:
				weiboBound = true;
				weiboButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_small_selector);
				weiboButton.setText(getBaseActivity().getString(R.string.label_unbind));
				break;

			case 100026:
				doubanBound = true;
				doubanButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_small_selector);
				doubanButton.setText(getBaseActivity().getString(R.string.label_unbind));
				break;

			case 100033:
				weixinBound = true;
				weixinButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_small_selector);
				weixinButton.setText(getBaseActivity().getString(R.string.label_unbind));
				break;

			default:
				break;
			}
		}
		else {
			// Every request type, listed or not, ends in handleServiceError.
			switch (request.getRequestType()) {
			case 10011:
			case 100024:
			case 100025:
			case 100026:
			case 100027:
			case 100028:
			case 100029:
			case 100030:
			case 100037:
				handleServiceError(request, resultData);
				break;

			default:
				handleServiceError(request, resultData);
				break;
			}
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int errorCode, int reasonCode) {
		getBaseActivity().getPopupDialog().dismiss();
		
		// Every request type, listed or not, ends in showRequestError.
		switch (request.getRequestType()) {
		case 10011:
		case 100024:
		case 100025:
		case 100026:
		case 100027:
		case 100028:
		case 100029:
		case 100030:
		case 100033:
		case 100034:
			showRequestError(request, resultData, errorCode, reasonCode);
			break;

		default:
			showRequestError(request, resultData, errorCode, reasonCode);
			break;
		}
	}
	
	/**
	 * Two passes. The loop marks bound each type present in the list: 1 mobile, 2 weibo, 3 qq, 4
	 * douban, 5 weixin; other types are ignored. Then each row whose flag is still false gets the
	 * bind style. For example, a list of types 1 and 3 shows the mobile number with a change-bind
	 * button and an unbind button for QQ, while the other three read bind. An empty list leaves
	 * every row unbound.
	 */
	private void updateBindingViews() {
		for (LoginAccount item : loginAccounts) {
			switch (item.type) {
			case 1:
				mobileBound = true;
				mobileButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_small_selector);
				mobileButton.setText(getBaseActivity().getString(R.string.label_change_bind));
				
				// The modify-password row becomes clickable only here and is detached whenever
				// mobile is unbound. So the ll_modify_pwd branch of onClick is reached only with a
				// bound mobile.
				modifyPasswordLayout.setClickable(true);
				modifyPasswordLayout.setOnClickListener(this);
				
				mobileText.setText(item.account);
				break;

			case 2:
				weiboBound = true;
				weiboButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_small_selector);
				weiboButton.setText(getBaseActivity().getString(R.string.label_unbind));
				break;

			case 3:
				qqBound = true;
				qqButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_small_selector);
				qqButton.setText(getBaseActivity().getString(R.string.label_unbind));
				break;

			case 4:
				doubanBound = true;
				doubanButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_small_selector);
				doubanButton.setText(getBaseActivity().getString(R.string.label_unbind));
				break;

			case 5:
				weixinBound = true;
				weixinButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_small_selector);
				weixinButton.setText(getBaseActivity().getString(R.string.label_unbind));
				break;

			default:
				break;
			}
		}
		
		if (!mobileBound) {
			mobileButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_selector);
			mobileButton.setText(getBaseActivity().getString(R.string.label_bind));
			
			modifyPasswordLayout.setClickable(false);
			modifyPasswordLayout.setOnClickListener(null);
			
			mobileText.setText(null);
		}
		if (!weiboBound) {
			weiboButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_selector);
			weiboButton.setText(getBaseActivity().getString(R.string.label_bind));
		}
		if (!qqBound) {
			qqButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_selector);
			qqButton.setText(getBaseActivity().getString(R.string.label_bind));
		}
		if (!doubanBound) {
			doubanButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_selector);
			doubanButton.setText(getBaseActivity().getString(R.string.label_bind));
		}
		if (!weixinBound) {
			weixinButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_selector);
			weixinButton.setText(getBaseActivity().getString(R.string.label_bind));
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// The platform callbacks are handed to handleMessage through UIHandler, with arg1 as the
		// outcome: 1 complete, 2 error, 3 cancel. arg2 carries the action and obj the platform.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Platform platform = (Platform)msg.obj;
		
		switch (msg.arg1) {
		case 1:
			// A completed authorization counts only if the platform reports itself valid;
			// otherwise only a toast is shown.
			if (platform.isValid()) {
				getBaseActivity().getPopupDialog().setMessage("正在绑定..").show();
				
				userId = platform.getDb().getUserId();
				userName = platform.getDb().getUserName();
				accessToken = platform.getDb().getToken();
				
				// Both the user id and the token must be non-blank before any bind request is
				// sent. Otherwise the binding dialog is dismissed and a toast is shown.
				if (!FileUtils.isBlank(userId) && !FileUtils.isBlank(accessToken)) {
					Session session = SessionManager.getInstance().getSession();
					
					// The bind request is chosen by comparing the platform name with each SDK
					// constant. Each sends the password stored by the last validation.
					if (platform.getName() == QQ.NAME) {
						getApiClient().execute(ApiRequests.bindQq(session.sessionId, session.uid, password, userId, accessToken), this);
					}
					else if (platform.getName() == SinaWeibo.NAME) {
						getApiClient().execute(ApiRequests.bindWeibo(session.sessionId, session.uid, password, userId, accessToken), this);
					}
					else if (platform.getName() == Douban.NAME) {
						getApiClient().execute(ApiRequests.bindDouban(session.sessionId, session.uid, password, userId, accessToken), this);
					}
					else if (platform.getName() == Wechat.NAME) {
						// For WeChat, the unionid is sent as the user id and the platform's own id
						// as the raw id.
						rawUserId = userId;
						userId = platform.getDb().get("unionid");
						getApiClient().execute(ApiRequests.bindWeixin(session.sessionId, session.uid, password, userId, rawUserId, accessToken), this);
					}
				}
				else {
					getBaseActivity().getPopupDialog().dismiss();
					Toast.makeText(getActivity(), "授权数据异常", 0).show();
				}
			}
			else {
				Toast.makeText(getActivity(), "授权失败", 0).show();
			}
			break;
			
		case 2:
			Toast.makeText(getActivity(), "绑定失败", 0).show();
			break;
			
		case 3:
			Toast.makeText(getActivity(), "取消绑定", 0).show();
			break;
		}

		// Always returns false after handling.
		return false;
	}
}
