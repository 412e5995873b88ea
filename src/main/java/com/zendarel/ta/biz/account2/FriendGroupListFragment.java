/*
 * Shows the user's friend groups, each with its members, in a pull-to-refresh list, and opens the
 * group editor or a member's profile when tapped. The fragment registers itself as an observer of
 * the shared FriendProvider when it first builds its view, and removes itself in onDestroy. A
 * reload goes through the provider with loadGroups. The provider then reports back through
 * onUpdate, onSuccess or onError, and only request id 11037 is acted on. On success the adapter's
 * items are replaced with the provider's getGroups(). When the activity result has request code 1
 * and RESULT_OK, any pending request is cancelled and the groups are loaded again.
 */
package com.zendarel.ta.biz.account2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.GroupListAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.provider.ProviderResults;
import com.zendarel.ta.biz.provider.friend.FriendProvider;
import com.zendarel.ta.biz.provider.ObservableProvider.ProviderObserver;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.user.Group;
import com.zendarel.ta.net.model.item.user.GroupMember;
import com.zendarel.ta.net.model.item.user.GroupWithMembers;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupListFragment extends XListFragment implements View.OnClickListener,
        GroupListAdapter.OnGroupClickListener, GroupListAdapter.OnMemberClickListener, ProviderObserver {

    /**
     * Holds the singleton from FriendProvider.getInstance() and is set only inside the first
     * onCreateView. onDestroy and stopLoading both dereference it, so they depend on that call
     * having run.
     */
    protected FriendProvider groupProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView survives view recreation, so inflating, attaching the adapter and
        // registering with the provider happen once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.header_listview_layout, container, false);
            contentView.setBackgroundColor(getResources().getColor(R.color.light_gray_bg_color));
            // This must come after contentView is assigned, because getListView looks up list_view
            // inside contentView.
            getListView().setAdapter(getAdapter());

            groupProvider = FriendProvider.getInstance();
            // Registered once, with contentView, and paired with removeObserver in onDestroy.
            // Any extra registration would need its own removal.
            groupProvider.addObserver(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        groupProvider.removeObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.friend_group_title));
        setRightIcon(R.drawable.ic_add_white_selector, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the current items without asking the provider for new data.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected ListView getListView() {
        // The list is created lazily, and the first call must happen after contentView is
        // inflated. Pull-to-refresh is on and load-more is off, with this fragment as the
        // XListView listener. The top margin_l3 margin is applied only on this first call.
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.list_view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_l3), 0, 0);
            listView.setLayoutParams(params);
            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setPullRefreshEnable(true);
            ((XListView) listView).setXListViewListener(this);
            listView.setFocusable(false);
        }
        return listView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        // The adapter is created lazily and given this fragment as both its group and member click
        // listener, which routes taps to onGroupClick and onMemberClick.
        if (adapter == null) {
            adapter = new GroupListAdapter(getActivity());
            ((GroupListAdapter) adapter).setGroupListener(this);
            ((GroupListAdapter) adapter).setMemberListener(this);
        }
        return adapter;
    }

    @Override
    protected ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
        }
        return progressBar;
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();
        // Each stopLoading asks the provider for a fresh group list, and the result arrives later
        // through onSuccess.
        groupProvider.loadGroups();
    }

    @Override
    public void onSuccess(ProviderResults.Result result) {
        if (result == null) {
            return;
        }

        // Any request id other than 11037 is ignored here, as it is in onUpdate and onError.
        switch (result.requestId) {
        case 11037:    // 群组列表
            getProgressBar().setVisibility(View.GONE);
            // The items come from the provider's current state rather than from result.
            List<GroupWithMembers> items = groupProvider.getGroups();
            setLoading(false);
            ((XListView) getListView()).setPullLoadEnable(false);
            getAdapter().replaceItems(items);
            getAdapter().notifyDataSetChanged();
            getBaseActivity().getPopupDialog().dismiss();
            stopXListLoading();
            break;
        }
    }

    @Override
    public void onUpdate(ProviderResults.Result result) {
        if (result == null) {
            return;
        }

        switch (result.requestId) {
        case 11037:
            // Progress is shown while the provider reports the request as updating, and hidden
            // again by onSuccess or onError.
            getProgressBar().setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    public void onError(ProviderResults.Result result) {
        if (result == null) {
            return;
        }

        switch (result.requestId) {
        case 11037:
            // On error only the spinner is hidden, and the previously shown groups stay in the
            // adapter.
            getProgressBar().setVisibility(View.GONE);
            break;
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The title is set again on every activity result, whatever the request code.
        setTitle2(getString(R.string.friend_group_title));
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                // Any pending groups request is cancelled before a new load is issued.
                groupProvider.cancelGroupsRequest();
                groupProvider.loadGroups();
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_right:
            // The right icon opens GroupEditFragment with a null bundle, so neither a group nor
            // members are passed.
            ActivityLauncher.open(getActivity(), GroupEditFragment.class.getName(), null);
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    public void onGroupClick(View view, Group group, ArrayList<GroupMember> members) {
        // Logs -1 as the gid when no group was supplied.
        Logger.debug("Item's Group Click, gid: %d", group != null ? group.gid : -1L);
        if (group != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("user_group", group);
            // Members go along only when the list is non-null and has fewer than 8 entries. For
            // example, 7 members are passed on, while with 8 or more GroupEditFragment receives
            // just "user_group".
            if (null != members && members.size() < 8) {
                bundle.putParcelableArrayList("group_members", members);
            }
            ActivityLauncher.open(getActivity(), GroupEditFragment.class.getName(), bundle);
        }
    }

    @Override
    public void onMemberClick(View view, GroupMember member) {
        Logger.debug("Item's GroupMember Click, memberUid: %d", member != null ? member.uid : -1L);
        if (member != null) {
            Bundle bundle = new Bundle();
            // The tapped member is passed to UserInfoFragment under the key "user_profile".
            bundle.putParcelable("user_profile", member);
            ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), bundle);
        }
    }
}
