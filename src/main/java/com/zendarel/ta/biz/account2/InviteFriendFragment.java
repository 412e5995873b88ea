/*
 * Serves as a hub screen for adding friends, with three tap targets that all go through onClick.
 * The search field works as a button that opens UserSearchFragment, the contacts row opens
 * PhoneContactsFragment, and the rl_wx row calls ShareManager.trackInviteFriend.
 */
package com.zendarel.ta.biz.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.search.UserSearchFragment;
import com.zendarel.ta.biz.widget.ClearEditText;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.ShareManager;

public class InviteFriendFragment extends BaseFragment implements View.OnClickListener {

    private ClearEditText filterEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            // The layout is inflated with no parent and only once, because contentView is kept
            // across view recreation.
            contentView = inflater.inflate(R.layout.fragment_invite_friend_layout, null);
            filterEdit = (ClearEditText) contentView.findViewById(R.id.filter_edit);
            filterEdit.setHint(getString(R.string.hint_user));
            filterEdit.setOnClickListener(this);
            // With focus disabled, a tap reaches onClick instead of starting text entry, so the
            // field behaves as a button.
            filterEdit.setFocusable(false);
            contentView.findViewById(R.id.rl_contact).setOnClickListener(this);
            contentView.findViewById(R.id.rl_wx).setOnClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set in onStart, so it is applied again every time the fragment becomes
        // visible.
        setTitle2(getString(R.string.title_add_friend));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.filter_edit:
            Bundle args = new Bundle();
            // UserSearchFragment receives search_scope 2 and can_multi_page true.
            args.putInt("search_scope", 2);
            args.putBoolean("can_multi_page", true);
            ActivityLauncher.open(getActivity(), UserSearchFragment.class.getName(), args);
            break;
        case R.id.rl_contact:
            ActivityLauncher.open(getActivity(), PhoneContactsFragment.class.getName(), null);
            break;
        case R.id.rl_wx:
            ShareManager.trackInviteFriend();
            break;
        default:
            super.onClick(v);
            break;
        }
    }

}
