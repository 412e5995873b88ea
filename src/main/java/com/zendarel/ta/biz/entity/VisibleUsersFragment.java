/*
 * Shows, in a grid, the users who can see one entity, which is passed under "entity_profile".
 * resetLoading sends one visible-range request for up to 200 users from offset 0. The type 14030
 * reply is prefixed with the entity's creator and replaces every grid item. The fragment is a
 * MessageHandler but handles no message types, and it removes itself from MessagePump when
 * destroyed.
 */
package com.zendarel.ta.biz.entity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.IconGridAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.GridFragment;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;

/**
 * 实体的可见用户列表
 */
public class VisibleUsersFragment extends GridFragment implements MessageHandler, RequestManager.RequestListener {

    protected EntitySimpleProfile entityProfile;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This fragment reads its profile from "entity_profile", not the "entity_simple_profile"
        // key the other fragments in this package use.
        entityProfile = getArguments().getParcelable("entity_profile");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        if(contentView == null){
            contentView = layoutInflater.inflate(R.layout.fragment_entity_visible_user_layout, container, false);
            // getGridView finds the grid inside contentView, so the adapter is bound only after
            // the layout is inflated.
            getGridView().setAdapter(getAdapter());
        }
        return super.onCreateView(layoutInflater, container, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2("谁可以看");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing this handler from every message type on destroy means the pump no longer holds
        // a reference to the fragment.
        MessagePump.getInstance().removeListenerFromAllTypes(this);
    }

    @Override
    protected void resetLoading() {
        super.resetLoading();
        Session session = SessionManager.getInstance().getSession();
        // One request covers offset 0 through 200 users; there is no paging, so users beyond the
        // first 200 are never requested.
        getApiClient().execute(ApiRequests.getVisibleRange(session.sessionId, session.uid, entityProfile.eid, 0, 200), this);
    }

    @Override
    protected GridView getGridView() {
        if(gridView == null){
            gridView = (GridView) contentView.findViewById(R.id.grid_view);
            gridView.setOnItemClickListener(new VisibleUserClickListener(this));
        }
        return gridView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        if(adapter == null){
            // The adapter is created once with grid type 3 and reused; onCreateView binds it to
            // the grid.
            adapter = new IconGridAdapter(getActivity());
            ((IconGridAdapter)adapter).setGridType(3);
        }
        return adapter;
    }

    @Override
    public void handleMessage2(Message2 message, Bundle args) {
        // 暂不处理任何消息
        switch (message.type) {
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int i, int i2) {
        getBaseActivity().getPopupDialog().dismiss();
        showRequestError(request, bundle, i, i2);
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        // The popup dialog is dismissed on every reply, as it is in onRequestError.
        getBaseActivity().getPopupDialog().dismiss();
        StateCode stateCode = bundle.getParcelable(ResponseKeys.retCode);
        if (stateCode.isSystemError()) {
            switch (request.getRequestType()) {
                case 14030:
                    // 获取可见用户
                    bundle.getInt("visible_type");
                    ArrayList<UserSimpleProfile> users = bundle.getParcelableArrayList("visible_users");
                    if (users == null) {
                        // A missing list becomes an empty one, so the grid still shows the creator
                        // alone.
                        users = new ArrayList<UserSimpleProfile>();
                    }
                    if (users != null) {
                        // The creator is inserted at index 0 so it always appears first; for
                        // example, a reply with 2 users produces 3 cells. replaceItems swaps in
                        // the whole list, so repeated loads do not pile up.
                        users.add(0, entityProfile.creator);
                        if (users != null && users.size() > 0) {
                            getAdapter().replaceItems(users);
                            getAdapter().notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Replies where isSystemError() is false are passed to handleServiceError, and the
            // grid keeps its current items.
            handleServiceError(request, bundle);
        }
    }
}
