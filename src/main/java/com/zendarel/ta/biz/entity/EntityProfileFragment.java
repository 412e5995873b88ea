/*
 * Shows the detail page of one entity. It reads the full profile, the simple profile and the
 * viewer's identity from the arguments, inflates the page once, and routes taps to the photo
 * browser, creator info, settings, owner list, friend picker and merge chooser screens. Name and
 * avatar update messages from MessagePump refresh the header. The friend picker's result (request
 * code 1) triggers a recommend request, and a finished request of type 14045 shows the
 * recommend-success toast.
 */
package com.zendarel.ta.biz.entity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.biz.account2.FriendSelectFragment;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.emsg.ui.EntityOwnerFragment;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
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
import com.zendarel.ta.net.model.item.entity.EntityProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体详情的首页
 */
public class EntityProfileFragment extends BaseFragment implements View.OnClickListener,
        MessageHandler, RequestManager.RequestListener{

    /**
     * Full profile from the arguments; its name is overwritten in place when a name update message
     * arrives.
     */
    private EntityProfile entityProfile;
    /**
     * Passed on unchanged to the owner list and merge chooser screens.
     */
    private EntitySimpleProfile simpleProfile;
    /**
     * Defaults to 4 when the argument is absent. Only 1 and 2 keep the settings row visible, and
     * the value is forwarded to the merge chooser as is.
     */
    private int identityType;
    /**
     * Kept so that avatar refreshes and the photo browser snapshot both use the same view.
     */
    private ImageView avatarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Avatar and name updates are subscribed here. onDestroy removes this listener from all types,
        // which covers these registrations.
        MessagePump.getInstance().addListener(Message2.MessageType.ENTITY_UPDATE_AVATAR_SUCCESS, this);
        MessagePump.getInstance().addListener(Message2.MessageType.ENTITY_UPDATE_NAME, this);
        entityProfile = getArguments().getParcelable("entity_profile");
        simpleProfile = getArguments().getParcelable("entity_simple_profile");
        identityType = getArguments().getInt("identity", 4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // contentView is inherited and kept across calls, so inflation and listener wiring happen
        // only on the first call; later calls reuse the existing views.
        if(contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_entity_profile_layout, container, false);
            Session session = SessionManager.getInstance().getSession();
            // Identities 1 and 2 see the settings row and its two divider lines; the default 4 and
            // any other value hide all three.
            if(identityType != 1
                    && identityType != 2) {
                contentView.findViewById(R.id.rl_setting).setVisibility(View.GONE);
                contentView.findViewById(R.id.line_1).setVisibility(View.GONE);
                contentView.findViewById(R.id.line_2).setVisibility(View.GONE);
            }
            avatarView = (ImageView) contentView.findViewById(R.id.img_eavatar);
            ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(entityProfile.avatarURL), avatarView, ImageOptions.getCenterCropOptions());

            ((TextView) contentView.findViewById(R.id.tv_creator)).setText(String.format("创建者:%s", entityProfile.creator.name));
            // The creator label gets a click listener only when the session uid differs from the
            // creator's uid, so for the viewer's own entity it stays plain text.
            if(session.uid != entityProfile.creator.uid) {
                contentView.findViewById(R.id.tv_creator).setOnClickListener(this);
            }
            avatarView.setOnClickListener(this);
            contentView.findViewById(R.id.rl_setting).setOnClickListener(this);
            contentView.findViewById(R.id.rl_msg_list).setOnClickListener(this);
            contentView.findViewById(R.id.rl_recommend).setOnClickListener(this);
            contentView.findViewById(R.id.rl_merge_entity).setOnClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(entityProfile.name + "的详情");
    }

    @Override
    public void onDestroy() {
        MessagePump.getInstance().removeListenerFromAllTypes(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // One Bundle serves the creator, owner-list and merge cases. The settings row forwards
        // this fragment's own arguments, and the recommend row builds a separate bundle.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.img_eavatar:
                List<String> imageUrls = new ArrayList<String>();
                imageUrls.add(entityProfile.avatarURL);
                // The single avatar URL and a snapshot of avatarView let the browser open at index
                // 0.
                List<ViewSnapshot> views = ViewSnapshot.createFromViews(imageUrls, avatarView);
                PhotoBrowserLauncher.openPhotoBrowser(getActivity(), views, 0);
                break;
            case R.id.tv_creator:
                bundle.putParcelable("user_profile", entityProfile.creator);
                ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), bundle);
                break;
            case R.id.rl_setting:
                ActivityLauncher.open(getActivity(), EntitySettingFragment.class.getName(), getArguments());
                break;
            case R.id.rl_msg_list:
                bundle.putParcelable("entity_simple_profile", simpleProfile);
                ActivityLauncher.open(getActivity(), EntityOwnerFragment.class.getName(), bundle);
                break;
            case R.id.rl_recommend:
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", getString(R.string.at_label));
                // Request code 1 must match the case handled in onActivityResult, which sends the
                // recommendation.
                ActivityLauncher.openForResult(this, FriendSelectFragment.class.getName(), bundle1, 1);
                break;
            case R.id.rl_merge_entity:
                bundle.putParcelable("entity_simple_profile", simpleProfile);
                bundle.putInt("identity", identityType);
                ActivityLauncher.open(getActivity(), ChooseMergeFragment.class.getName(), bundle);
                break;
            default:
                super.onClick(v);
        }

    }

    @Override
    public void handleMessage2(Message2 message, Bundle extras) {
        switch (message.type) {
            case ENTITY_UPDATE_NAME:
                // The stored name is updated along with the label, so later uses of
                // entityProfile.name, such as the name forwarded to other screens, see the new
                // value.
                entityProfile.name = extras.getString("entity_name");
                ((TextView) contentView.findViewById(R.id.tv_img_ename)).setText(extras.getString("entity_name"));
                break;
            case ENTITY_UPDATE_AVATAR_SUCCESS:
                // The avatar is reloaded from entityProfile.avatarURL as it stands; no new URL is
                // read from the extras.
                ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(entityProfile.avatarURL), avatarView, ImageOptions.getCenterCropOptions());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("Request Code: %d, Result Code: %d", requestCode, resultCode);
        switch (requestCode) {
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    List<UserSimpleProfile> friends = data.getParcelableArrayListExtra("users");
                    // The list must be non-null and non-empty before any request is made. Each
                    // friend's uid is then copied in order into the array sent, so two picked
                    // friends give a two-element uids array.
                    if(friends != null && friends.size() > 0) {
                        long[] uids = null;
                        if(!friends.isEmpty()) {
                            uids = new long[friends.size()];
                            for (int i = 0; i < friends.size(); i++) {
                                uids[i] = friends.get(i).uid;
                            }
                        }
                        Session sesssion = SessionManager.getInstance().getSession();
                        getApiClient().execute(ApiRequests.recommendEntityToFriends(sesssion.sessionId, sesssion.uid, entityProfile.eid, uids), this);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle responseData) {
        // Responses where isSystemError() returns false go to handleServiceError. Only the other
        // branch dispatches on request type, and only type 14045 has an action here.
        StateCode stateCode = responseData.getParcelable(ResponseKeys.retCode);
        if(!stateCode.isSystemError()) {
            handleServiceError(request, responseData);
        } else {
            final int requestType = request.getRequestType();
            switch(requestType) {
                case 14045:
                    ToastUtils.show(getActivity(), getString(R.string.tips_recommend_to_friend_success));
                    break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle responseData, int failureMessageId, int responseCode) {
        // Failures are only reported through the base class helper; no local state needs rolling
        // back.
        showRequestError(request, responseData, failureMessageId, responseCode);
    }
}
