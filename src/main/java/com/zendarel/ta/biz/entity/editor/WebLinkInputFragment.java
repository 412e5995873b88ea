/*
 * First step of adding a web link: it normalizes an address typed or pasted by the user and opens
 * EditWebLinkFragment with it. It then passes that screen's successful result back to its own
 * caller and closes.
 */
package com.zendarel.ta.biz.entity.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.lib.util.StringUtils;

public class WebLinkInputFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {
	private EditText linkEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_web_link_layout, container,
					false);
			linkEdit=(EditText)contentView.findViewById(R.id.et_link);
			linkEdit.setOnEditorActionListener(this);

			contentView.findViewById(R.id.btn_left).setOnClickListener(this);
			contentView.findViewById(R.id.btn_right).setOnClickListener(this);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setRightIcon(R.drawable.ic_nav_finish_white_selector, this);
		setTitle2("输入/粘贴链接");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			submitLink();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void submitLink() {
			// A null or empty result from normalizeUrl counts as invalid and only shows a toast.
			// Otherwise the box shows the normalized form, which is handed on under "browser_url",
			// the key EditWebLinkFragment reads in onCreate.
			String url = StringUtils.normalizeUrl(linkEdit.getText().toString());
			if ((url != null) && !url.isEmpty()) {
				linkEdit.setText(url);
				Bundle bundle = new Bundle();
				bundle.putString("browser_url", url);
				ActivityLauncher.openForResult(this,
						EditWebLinkFragment.class.getName(), bundle, 8);

			} else {
				ToastUtils.show(MyApplication.getInstance(),
						R.string.input_weblink_valid_fail);
			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK is forwarded whatever the request code, so the digest under "weblink"
		// reaches this activity's caller and this screen closes as well.
		if (resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Next IME action submits, and returning true consumes it. Other actions return
		// false and get the default handling.
		if (actionId == EditorInfo.IME_ACTION_NEXT)
		{
			submitLink();
			return true;
		}
		return false;
	}
}
