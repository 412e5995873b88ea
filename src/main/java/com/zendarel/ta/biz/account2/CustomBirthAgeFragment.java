/*
 * Lets the user type any birth year and returns it to BirthAgeFragment. The field is pre-filled
 * from the birth_age argument, and the soft keyboard is shown while the fragment is resumed and
 * hidden on pause. On save, the text is checked and, if it parses to a year from -5000 up to the
 * current year, the activity finishes with RESULT_OK and a birth_age extra. BirthAgeFragment reads
 * that extra in onActivityResult under request code 1.
 */
package com.zendarel.ta.biz.account2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.ToastUtils;

import java.util.Calendar;

public class CustomBirthAgeFragment extends BaseFragment implements View.OnClickListener {
    private EditText ageInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_user_edit_custom_birth_age_layout, container, false);

            ageInput = (EditText) contentView.findViewById(R.id.et_custom_birth_age);
            int birthAge = getArguments().getInt("birth_age");
            // Years after the current one show as unknown in BirthAgeFragment, so they leave the
            // field empty rather than showing a number. A 0 from a missing argument is still
            // filled in.
            if (birthAge <= Calendar.getInstance().get(Calendar.YEAR)) {
                ageInput.setText(String.valueOf(birthAge));
            }

            contentView.findViewById(R.id.btn_save).setOnClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.edit_birth_age_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested before showSoftInput so the keyboard attaches to ageInput; onPause
        // undoes both steps.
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
                String tmp = ageInput.getText().toString();
                // Blank input shows the hint text as a toast and keeps the screen open.
                if (FileUtils.isBlank(tmp)) {
                    ToastUtils.show(getActivity(), getResources()
                            .getString(R.string.edit_custom_birth_age_hint));
                } else {
                    try {
                        int birthAge = Integer.parseInt(tmp);
                        // Worked cases: 1985 and -300 pass. -6000 and any year after the current
                        // one show the error toast. Text such as 19a5, or a number beyond int
                        // range, throws NumberFormatException and shows the same toast.
                        if (birthAge < -5000 || birthAge > Calendar.getInstance()
                                .get(Calendar.YEAR)) {
                            ToastUtils.show(getActivity(), getResources()
                                    .getString(R.string.edit_custom_birth_age_error));
                        } else {
                            Intent data = new Intent();
                            data.putExtra("birth_age", birthAge);
                            // The result is set on the host activity, so finishing that activity
                            // delivers birth_age to the caller's onActivityResult.
                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        }
                    } catch (NumberFormatException e) {
                        ToastUtils.show(getActivity(), getResources()
                                .getString(R.string.edit_custom_birth_age_error));
                    }
                }
                break;
            default:
                super.onClick(v);
        }
    }

    private void showKeyboard() {
        ageInput.requestFocus();
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(ageInput, 0);
    }

    private void hideKeyboard() {
        ageInput.clearFocus();
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(ageInput.getWindowToken(), 0);
    }
}
