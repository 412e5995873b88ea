/*
 * Lets the user pick a birth year, either from a fixed preset list or through a custom entry
 * screen, and saves it to the server. A preset tap (through BirthAgeItemClickListener) or a
 * RESULT_OK from CustomBirthAgeFragment sets birthAge and calls updateAgeDisplay(true). That
 * method refreshes the custom row and the list, then sends ApiRequests.updateBirthAge with this
 * fragment as listener. The reply arrives in onRequestFinished, which shows a toast, broadcasts
 * the new year for request type 11010 and leaves the screen only when userChanged is true.
 * birthAge and userChanged are package-visible so the click listener can write them.
 */
package com.zendarel.ta.biz.account2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.OptionListAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.pojo.ImageInfo;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;

import java.util.ArrayList;
import java.util.Calendar;

public class BirthAgeFragment extends XListFragment implements View.OnClickListener,
        RequestManager.RequestListener {

    /**
     * Shared by every instance of this fragment and filled once, by the first getPresetOptions
     * call; it stays empty until then.
     */
    private static final ArrayList<ImageInfo> presetOptions = new ArrayList<ImageInfo>(0);

    private TextView ageLabel;
    private ImageView checkIcon;
    /**
     * Birth year being edited; a negative value means a year BC. It comes from the birth_age
     * argument, and Bundle.getInt returns 0 when that key is missing, which then displays as the
     * hundreds label with 0.
     */
    int birthAge = 0;
    /**
     * True only when the last value came from a preset tap. After a successful save,
     * onRequestFinished leaves the screen only in that case, so saving a custom value keeps the
     * screen open.
     */
    boolean userChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; a null Bundle here throws before any view
        // exists.
        Bundle arguments = getArguments();
        birthAge = arguments.getInt("birth_age");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView survives view recreation, so inflation and initViews run only the first
        // time, while the base onCreateView is called in both cases.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_user_edit_birth_age_layout, null);

            initViews(inflater);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.edit_birth_age_title));
    }

    protected void initViews(LayoutInflater inflater) {

        ageLabel = (TextView) contentView.findViewById(R.id.tv_custom_option);
        checkIcon = (ImageView) contentView.findViewById(R.id.iv_custom_check);
        contentView.findViewById(R.id.rl_custom_option).setOnClickListener(this);

        // The adapter is filled before it is attached. updateAgeDisplay(false) then marks the
        // starting value without sending any request.
        getAdapter().replaceItems(getPresetOptions());
        getListView().setAdapter(getAdapter());
        updateAgeDisplay(false);
    }

    @Override
    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.lv_option);
            // Item taps go to BirthAgeItemClickListener, which writes the chosen year back into
            // this fragment.
            listView.setOnItemClickListener(new BirthAgeItemClickListener(this));
        }
        return listView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        if (adapter == null) {
            adapter = new OptionListAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_custom_option:
                Bundle args = new Bundle();
                args.putInt("birth_age", birthAge);
                // Request code 1 is the one onActivityResult checks. The current year is passed
                // along so the custom screen can pre-fill it.
                ActivityLauncher.openForResult(this, CustomBirthAgeFragment.class.getName(), args, 1);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("Request Code: %d, Result Code: %d", requestCode, resultCode);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // If the extra is missing, the current value is kept. userChanged is cleared
                    // so that a custom save does not close this screen.
                    birthAge = data.getIntExtra("birth_age", birthAge);
                    userChanged = false;
                    updateAgeDisplay(true);
                }
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        StateCode stateCode = bundle.getParcelable(ResponseKeys.retCode);
        // The reply is treated as a saved edit only when isSystemError() returns true; any other
        // state goes to handleServiceError.
        if (stateCode.isSystemError()) {
            switch (request.getRequestType()) {
                // For type 11010, cache entry 11001 is dropped and the new year is posted under
                // user_age to MessagePump listeners.
                case 11010:
                    getApiClient().removeCache(11001);
                    Bundle value = new Bundle();
                    value.putInt("user_age", birthAge);
                    MessagePump.getInstance().post(Message2.MessageType.USER_UPDATE_AGE_SUCCESS, value);
                    break;
                default:
                    break;
            }
            ToastUtils.show(MyApplication.getInstance(), R.string.edit_success);
            if (userChanged) {
                getBaseActivity().onBackPressed();
            }
        } else {
            handleServiceError(request, bundle);
        }
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int i, int i1) {
        showRequestError(request, bundle, i, i1);
    }

    /**
     * Refreshes the custom-option row from birthAge and uploads the value when update is true.
     * Worked cases: -300 shows the BC label with 300, 500 the hundreds label and 1200 the
     * thousands label. 1985, or any year from 1950 up to the current one, shows the default label
     * and hides the check icon, which is the range the presets cover.
     */
    void updateAgeDisplay(boolean update) {
        // Negative values are years BC; years after the current one are shown as unknown
        if (birthAge < 0) {
            ageLabel.setText(String.format(getString(R.string.birth_age_custom_option_bc_label), -birthAge));
            checkIcon.setVisibility(View.VISIBLE);
        } else if (birthAge < 1000) {
            ageLabel.setText(String.format(getString(R.string.birth_age_custom_option_hundreds_label), birthAge));
            checkIcon.setVisibility(View.VISIBLE);
        } else if (birthAge < 1950) {
            ageLabel.setText(String.format(getString(R.string.birth_age_custom_option_thousands_label), birthAge));
            checkIcon.setVisibility(View.VISIBLE);
        } else if (birthAge <= Calendar.getInstance().get(Calendar.YEAR)) {
            ageLabel.setText(getString(R.string.birth_age_custom_option_default_label));
            checkIcon.setVisibility(View.INVISIBLE);
        } else {
            ageLabel.setText(getString(R.string.birth_age_custom_option_unknown_label));
            checkIcon.setVisibility(View.VISIBLE);
        }

        ((OptionListAdapter) getAdapter()).setSelectedPosition(birthAge);
        // setSelectedPosition receives the year itself, not a list index; the list is then
        // redrawn.
        getAdapter().notifyDataSetChanged();

        // When update is true, the value is also sent to the server. The reply arrives in
        // onRequestFinished.
        if (update) {
            Session session = SessionManager.getInstance().getSession();
            // A session must exist; its sessionId and uid go into the request.
            getApiClient().execute(ApiRequests.updateBirthAge(session.sessionId, session.uid, birthAge), this);
        }
    }

    /**
     * Fills the shared list on the first call only, with six entries each holding a label and a
     * range of years. The first entry's upper bound is the current year at the moment of filling.
     * It is not updated later, because a non-empty list is never refilled.
     */
    public static ArrayList<ImageInfo> getPresetOptions() {
        if (presetOptions.size() == 0) {
            presetOptions.add(new ImageInfo("00\u540e", 2000, Calendar.getInstance().get(Calendar.YEAR), 2000));
            presetOptions.add(new ImageInfo("90\u540e", 1990, 1999, 1990));
            presetOptions.add(new ImageInfo("80\u540e", 1980, 1989, 1980));
            presetOptions.add(new ImageInfo("70\u540e", 1970, 1979, 1970));
            presetOptions.add(new ImageInfo("60\u540e", 1960, 1969, 1960));
            presetOptions.add(new ImageInfo("50\u540e", 1950, 1959, 1950));
        }
        return presetOptions;
    }
}
