/*
 * Screen for picking a website to open, with a URL or search box above a grid of the user's saved
 * sites. resetLoading requests the saved list, and onRequestFinished shows it with two placeholder
 * cells added at the end; WebsiteItemClickListener handles grid taps. A site added through the
 * link input screen comes back in onActivityResult and is sent to the server, and the responses to
 * adding or deleting also drop the cached result of request type 27001. Typed text opens in
 * BrowserActivity, together with the entity profile when one was passed in.
 */
package com.zendarel.ta.biz.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.WebsiteGridAdapter;
import com.zendarel.ta.biz.base.GridFragment;
import com.zendarel.ta.biz.pojo.IntValue;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.StringUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.collection.CommonWebsite;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WebsitePickFragment extends GridFragment implements View.OnClickListener, TextView.OnEditorActionListener,
        RequestManager.RequestListener {
    private EditText urlEditText;
    private ImageButton okButton;
    EntitySimpleProfile entityProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was opened with arguments; the profile may be absent, and later
        // code only attaches it to the browser intent when it is not null.
        entityProfile = getArguments().getParcelable("entity_simple_profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_pick_website_layout, container, false);
            urlEditText = (EditText) contentView.findViewById(R.id.et_weblink);
            urlEditText.setOnEditorActionListener(this);
            okButton = (ImageButton) contentView.findViewById(R.id.img_weblink_ok);
            okButton.setOnClickListener(this);
            getGridView().setAdapter(getAdapter());
            // Pan mode keeps the URL box visible above the keyboard instead of resizing the grid.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.pick_website_title));
    }

    @Override
    protected void resetLoading() {
        super.resetLoading();
        Session session = SessionManager.getInstance().getSession();
        // Reads the session at each reload, so the request uses the current session id and uid.
        getApiClient().execute(ApiRequests.getMyCommonWebsites(session.sessionId, session.uid), this);
    }

    @Override
    protected ListDataAdapter getAdapter() {
        if (adapter == null)
            adapter = new WebsiteGridAdapter(getActivity());
        return adapter;
    }

    @Override
    protected GridView getGridView() {
        if (gridView == null) {
            gridView = (GridView) contentView.findViewById(R.id.gv_websites);
            Session session = SessionManager.getInstance().getSession();
            // The listener keeps the session read on the first call, because the grid view and its
            // listener are created only once.
            gridView.setOnItemClickListener(new WebsiteItemClickListener(this, session));
        }
        return gridView;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        StateCode retCode = resultData.getParcelable(ResponseKeys.retCode);
        // Results are applied when isSystemError() returns true; otherwise the response goes to
        // handleServiceError, as in the shake screen.
        if (retCode.isSystemError())
            switch (request.getRequestType()) {
                case 27001: {
                    getAdapter().clearItems();
                    // Two trailing cells: one to add a website, one to toggle edit mode
                    CommonWebsite add = new CommonWebsite();
                    add.bindedUIData = new IntValue(1);
                    CommonWebsite edit = new CommonWebsite();
                    edit.bindedUIData = new IntValue(2);
                    ArrayList<CommonWebsite> list = resultData.getParcelableArrayList("my_common_websites");
                    if (list != null) {
                        list.add(add);
                        list.add(edit);
                        getAdapter().replaceItems(list);
                        getAdapter().notifyDataSetChanged();
                    } else {
                        list = new ArrayList<>();
                        list.add(add);
                        list.add(edit);
                        getAdapter().replaceItems(list);
                        getAdapter().notifyDataSetChanged();
                    }
                }
                break;
                case 27002: {
                    // The new cell is built from the request's own parameters, not from the
                    // response.
                    CommonWebsite entity = new CommonWebsite();
                    entity.name = request.getString("website_name");
                    entity.url = request.getString("website_url");
                    Attachment icon = (Attachment) request.get("website_icon");
                    if (icon != null) {
                        entity.iconURL = icon.filePath;
                    }
                    getAdapter().addItem(entity);
                    getAdapter().notifyDataSetChanged();
                    // Dropping the cached list result makes the next list request reflect the
                    // change.
                    RequestHub.getInstance(getActivity()).removeCache(27001);
                }
                break;
                case 27003:
                    getAdapter().notifyDataSetChanged();
                    RequestHub.getInstance(getActivity()).removeCache(27001);
                    break;
                default:
                    break;
            }
        else
            handleServiceError(request, resultData);
    }

    @Override
    public void onRequestError(Request rq, Bundle rsp, int failureCode, int statusCode) {
        showRequestError(rq, rsp, failureCode, statusCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_weblink_ok: {
                String url = urlEditText.getText().toString();
                if (url != null && !url.isEmpty()) {
                    url = StringUtils.normalizeUrl(url);
                    if (url == null || url.isEmpty()) {
                        // Not a link: search the input instead
                        url = urlEditText.getText().toString();
                        try {
                            url = "https://www.baidu.com/s?wd=" + URLEncoder.encode(url, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            url = "https://www.baidu.com/s?wd=" + urlEditText.getText().toString();
                        }
                    } else {
                        // A valid link is written back into the box in its normalized form before
                        // the browser opens.
                        urlEditText.setText(url);
                    }
                    InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("browser_url", url);
                    if (entityProfile != null) {
                        intent.putExtra("entity_simple_profile", (Parcelable) entityProfile);
                    }
                    this.startActivity(intent);

                } else {
                    // Empty input opens nothing and only shows a toast.
                    ToastUtils.show(MyApplication.getInstance(), R.string.input_website_valid_fail);
                }
            }
            break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Both the search action and a hardware Enter key go through okButton.performClick, so the
        // keyboard path and the button share one code path.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            okButton.performClick();
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            // Returning true consumes the action, so the editor does not handle it again.
            handled = true;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session session = SessionManager.getInstance().getSession();
        switch (requestCode) {
            case 1: {
                // Only request code 1 with RESULT_OK is handled; a cancelled input screen adds
                // nothing.
                if (resultCode == Activity.RESULT_OK) {
                    WebLinkDigest digest = data.getParcelableExtra("weblink");
                    if (digest != null) {
                        Attachment icon = null;
                        if (digest.imageURL != null) {
                            // The icon is only attached when the digest has an image URL, so a
                            // link saved without an image gets no icon.
                            icon = new Attachment("weblink.png", digest.imageURL);
                        }
                        getApiClient().execute(ApiRequests.addMyCommonWebsite(session.sessionId, session.uid,
                                digest.title, digest.url, icon), this);
                    }
                }
            }
            break;
            default:
                break;
        }
    }
}
