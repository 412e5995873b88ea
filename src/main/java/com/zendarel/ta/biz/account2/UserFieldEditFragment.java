/*
 * The fragment reads its setup from arguments: "type", "entity_simple_profile", "edit_def_text",
 * "title" and, for group names, "user_group". Types 0, 2 and 4 are names, limited to 15 characters
 * and refused when blank. Types 1 and 3 are moods, limited to 30 characters, and blank values are
 * sent. The keyboard is shown on every resume and hidden on every pause. onRequestFinished matches
 * on request type to choose which MessagePump message to post and which cached entries to drop.
 */
package com.zendarel.ta.biz.account2;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.user.Group;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;

/**
 * Edits one text field picked by the "type" argument. Save sends the matching update request, and
 * on success the new value is posted through MessagePump before the back stack is popped.
 */
public class UserFieldEditFragment extends BaseFragment implements View.OnClickListener, RequestManager.RequestListener {

    /**
     * A missing "type" reads as 0 through Bundle.getInt, so the screen then behaves as a nickname
     * edit.
     */
    private int fieldType;             // 0: 用户昵称；1：用户心情；2: 实体名称；3: 实体心情；4：群组名称
    /**
     * This is dereferenced only for types 2 and 3, and may be null for the other types.
     */
    private EntitySimpleProfile profile;  // 需要修改的实体
    private EditText editText;
    /**
     * The text is captured when save runs and reused in onRequestFinished, so the posted value
     * matches what was sent even if the field changes in between.
     */
    private String value;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fieldType = getArguments().getInt("type");
        profile = getArguments().getParcelable("entity_simple_profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_user_edit_text_layout, null);
            editText = ((EditText) contentView.findViewById(R.id.et_field));
            String editDefText = getArguments().getString("edit_def_text");
            // A missing default text becomes an empty field.
            editDefText = editDefText == null ? "" : editDefText;
            editText.setText(editDefText);
            InputFilter.LengthFilter lengthFilter = null;
            // setFilters replaces any existing filters. Types 0, 2 and 4 cap input at 15
            // characters, types 1 and 3 at 30, and any other type gets no cap.
            switch(fieldType) {
            case 0:
                lengthFilter = new InputFilter.LengthFilter(15);
                editText.setFilters(new InputFilter[]{lengthFilter});
                break;
            case 1:
                lengthFilter = new InputFilter.LengthFilter(30);
                editText.setFilters(new InputFilter[]{lengthFilter});
                break;
            case 2:
                lengthFilter = new InputFilter.LengthFilter(15);
                editText.setFilters(new InputFilter[]{lengthFilter});
                break;
            case 3:
                lengthFilter = new InputFilter.LengthFilter(30);
                editText.setFilters(new InputFilter[]{lengthFilter});
                break;
            case 4:
                lengthFilter = new InputFilter.LengthFilter(15);
                editText.setFilters(new InputFilter[]{lengthFilter});
                break;
            }

            contentView.findViewById(R.id.btn_save).setOnClickListener(this);

        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getArguments().getString("title");
        setTitle2(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_save:
            save(fieldType);
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    private void save(int type) {
        Session session = SessionManager.getInstance().getSession();
        value = editText.getText().toString();
        switch (type) {
        case 0:
            // A blank name shows a toast and breaks out of the switch without sending a request.
            if (FileUtils.isBlank(value)) {
                ToastUtils.show(getActivity(), getResources().getString(R.string.empty_name));
                break;
            }
            getApiClient().execute(ApiRequests.updateNickname(session.sessionId, session.uid, value), this);
            break;
        case 1:
            // Moods have no blank check, so empty text is sent as the new mood.
            getApiClient().execute(ApiRequests.updateMood(session.sessionId, session.uid, value), this);
            break;
        case 2:
            if (FileUtils.isBlank(value)) {
                ToastUtils.show(getActivity(), getResources().getString(R.string.empty_name));
                break;
            }
            // This needs profile to be non-null, and the same holds for type 3.
            getApiClient().execute(ApiRequests.updateEntityName(session.sessionId, session.uid, profile.eid, value), this);
            break;
        case 3:
            getApiClient().execute(ApiRequests.updateEntityMood(session.sessionId, session.uid, profile.eid, value), this);
            break;
        case 4:
            if (FileUtils.isBlank(value)) {
                ToastUtils.show(getActivity(), getResources().getString(R.string.empty_name));
                break;
            }
            Group group = getArguments().getParcelable("user_group");
            if (group != null) {    // 正常的有gid的情况
                getApiClient().execute(ApiRequests.updateGroupName(session.sessionId, session.uid, group.gid, value), this);
            } else {    // 未创建群组的情况
                // Without a group no request is made. The name is posted locally and the fragment
                // is popped, which mirrors the success path of request 11040.
                ToastUtils.show(MyApplication.getInstance(), R.string.edit_success);
                Bundle data = new Bundle();
                data.putString("group_name", value);
                MessagePump.getInstance().post(MessageType.GROUP_UPDATE_NAME_SUCCESS, data);
                getFragmentManager().popBackStack();
            }
            break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle result) {
        // When isSystemError() returns false, the result goes to handleServiceError and the method
        // returns. Only the other case reaches the per-type handling below.
        if (((StateCode) result.getParcelable(ResponseKeys.retCode)).isSystemError() == false) {
            handleServiceError(request, result);
            return;
        }
        Bundle data = new Bundle();
        // An id not listed here still falls through to the success toast and popBackStack after the
        // switch.
        switch (request.getRequestType()) {
        case 11008:    // 昵称
            // Each success case drops the cached entries for the listed request types. For a
            // nickname that is 11001, and for an entity name it is 14002 and 11002.
            getApiClient().removeCache(11001);
            data.putString("user_name", value);
            MessagePump.getInstance().post(MessageType.USER_UPDATE_NICKNAME_SUCCESS, data);
            // The session's user name is taken from the field's current text rather than from
            // value.
            SessionManager.getInstance().setUname(editText.getText().toString());
            break;
        case 11005:    // 心情
            getApiClient().removeCache(11001);
            data.putString("user_mood", value);
            MessagePump.getInstance().post(MessageType.USER_UPDATE_MOOD_SUCCESS, data);
            break;
        case 14017:    // 实体名称
            data.putString("entity_name", value);
            // The eid goes with the new name so that receivers can tell which entity changed.
            data.putLong("eid", profile.eid);
            MessagePump.getInstance().post(MessageType.ENTITY_UPDATE_NAME, data);
            getApiClient().removeCache(14002);
            getApiClient().removeCache(11002);
            break;
        case 14018:    // 实体心情
            data.putString("entity_mood", value);
            data.putLong("eid", profile.eid);
            getApiClient().removeCache(14002);
            MessagePump.getInstance().post(MessageType.ENTITY_UPDATE_MOOD, data);
            break;
        case 11040:    // 群组名称
            data.putString("group_name", value);
            MessagePump.getInstance().post(MessageType.GROUP_UPDATE_NAME_SUCCESS, data);
            break;
        }
        ToastUtils.show(MyApplication.getInstance(), R.string.edit_success);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onRequestError(Request request, Bundle result, int errorCode, int statusCode) {
        // Errors do not pop the back stack, so the screen stays up with the typed text still in
        // the field.
        showRequestError(request, result, errorCode, statusCode);
    }

    /**
     * Show input method.
     */
    private  void showKeyboard() {
        // Focus is requested first because the soft input is shown for the focused editText.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, 0);
    }

    /**
     * Hide input method.
     */
    private  void hideKeyboard() {
        editText.clearFocus();
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The editText's window token is used, and the call happens after focus is cleared.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
