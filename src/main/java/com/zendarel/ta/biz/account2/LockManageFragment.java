/*
 * Lets the user create, change or clear a lock gesture stored through LockPrefs. The label text
 * and the visibility of the clear row follow whether LockPrefs holds a non-empty key. Tapping
 * create/modify starts LockActivity with lock_mode 1 when no key exists, or 2 when one does.
 * Tapping the clear row opens a dialog whose LockCleanListener sets the key to null and calls
 * updateLockState.
 */
package com.zendarel.ta.biz.account2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.LockActivity;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.lib.util.LockPrefs;

public class LockManageFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_lock_manage_layout, container, false);
            contentView.findViewById(R.id.rl_create_or_modify).setOnClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        // State is reread from LockPrefs on every onResume, so a gesture set or cleared elsewhere
        // shows up here.
        updateLockState();
        super.onResume();
    }

    /**
     * Package-private so LockCleanListener can call it after clearing the key. An empty or null
     * key hides rl_clean and shows the create text. Any other key shows rl_clean and the modify
     * text.
     */
    final void updateLockState() {
        if (TextUtils.isEmpty(LockPrefs.getLockKey(getActivity()))) {
            contentView.findViewById(R.id.rl_clean).setVisibility(View.GONE);
            ((TextView) contentView.findViewById(R.id.tv_create_or_modify))
                    .setText(getString(R.string.create_lock_gesture));
        } else {
            contentView.findViewById(R.id.rl_clean).setVisibility(View.VISIBLE);
            // The click listener is attached whenever the row is made visible, and setting it
            // again simply replaces the previous one.
            contentView.findViewById(R.id.rl_clean).setOnClickListener(this);
            ((TextView) contentView.findViewById(R.id.tv_create_or_modify))
                    .setText(getString(R.string.modify_lock_gesture));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.mange_lock_gesture));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The key is read at click time, so lock_mode matches what is stored at that moment.
        String lockKey = LockPrefs.getLockKey(getActivity());
        switch (v.getId()) {
        case R.id.rl_create_or_modify:
            intent.setClass(getActivity(), LockActivity.class);
            if (!TextUtils.isEmpty(lockKey)) {
                intent.putExtra("lock_mode", 2);
            } else {
                intent.putExtra("lock_mode", 1);
            }

            startActivity(intent);
            break;
        case R.id.rl_clean:
            // The item order matters, because LockCleanListener treats index 0 as the clean
            // button.
            new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.title_clean_lock_gesture))
            .setItems(new String[] {
            getString(R.string.clean_btn),
            getString(R.string.label_cancel)
            },
            new LockCleanListener(this))
             .show();
            break;
        default:
            super.onClick(v);
            break;
        }
    }

}
