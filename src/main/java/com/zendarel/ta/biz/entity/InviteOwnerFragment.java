/*
 * Shows an invitation screen for adding an owner to an entity. It displays the entity's avatar,
 * its name and a type-specific help text beside the signed-in user's avatar, plus buttons to share
 * the invitation through ShareManager or to pick friends in FriendSelectFragment. The entity
 * profile and invitation code come from the arguments, and a type 14042 reply can replace the
 * code. The hosting BaseActivity's exitRequested flag is set true when the view is created and on
 * each resume, and every button that leaves the screen clears it first.
 */
package com.zendarel.ta.biz.entity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BaseActivity;
import com.zendarel.ta.biz.account2.FriendSelectFragment;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.provider.guide.GuideEntityProvider;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.ShareManager;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

/**
 * 指定ta登录邀请
 */
public class InviteOwnerFragment extends BaseFragment implements View.OnClickListener, RequestManager.RequestListener {

    private ImageView entityAvatarView;
    private ImageView userAvatarView;
    private TextView nameView;
    private TextView tipsView;

    /**
     * Replaced in onCreate by the argument value, which is null when the key is absent, and later
     * by the code from a 14042 reply.
     */
    private String invitationCode = "";
    // 实体Profile
    private EntitySimpleProfile entityProfile;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        // Both the profile and the code are read only when arguments exist; otherwise the fields
        // keep their initial values.
        if (args != null) {
            entityProfile = args.getParcelable("entity_simple_profile");
            invitationCode = args.getString("invitation_code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        if (contentView == null) {
            contentView = layoutInflater.inflate(R.layout.fragment_invite_owner, container, false);
            // 初始化
            entityAvatarView = (ImageView) contentView.findViewById(R.id.img_eavatar);
            userAvatarView = (ImageView) contentView.findViewById(R.id.img_uavatar);
            nameView = (TextView) contentView.findViewById(R.id.tv_ename);
            tipsView = (TextView) contentView.findViewById(R.id.tv_tips);
            // 微信邀请
            contentView.findViewById(R.id.btn_invite_wx).setOnClickListener(this);
            // 系统好友邀请
            contentView.findViewById(R.id.btn_invite_sys).setOnClickListener(this);

            // 显示实体头像和名称
            Session session = SessionManager.getInstance().getSession();
            nameView.setText(entityProfile.name);
            // The help text is a format string filled with the label resource that
            // GuideEntityProvider picks for the entity's type and subtype; the first element of
            // the returned pair is used as a string resource id.
            tipsView.setText(String.format(getString(R.string.label_invite_owner_help_info), getString(GuideEntityProvider.getEntityByType(entityProfile.type, entityProfile.subType).first)));
            // The user's avatar is loaded at the NORMAL size and the entity's at the LARGE size,
            // both with the fade display options.
            ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(session.avatarUrl), userAvatarView, ImageOptions.getFadeOptions());
            ImageLoader.getInstance().displayImage(ImageType.LARGE.withImageType(entityProfile.avatarURL), entityAvatarView, ImageOptions.getFadeOptions());
            ((BaseActivity) getActivity()).exitRequested = true;
        }
        return super.onCreateView(layoutInflater, container, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The right icon acts as the finish button and is handled by the btn_right case in
        // onClick; the left button is hidden, so that icon is the screen's way out.
        setRightIcon(R.drawable.ic_nav_finish_white_selector, this);

        // 标题
        setTitle2(getBaseActivity().getString(R.string.title_add_owner));
        hideLeftButton();
    }

    @Override
    public void onResume() {
        // The flag is set again on resume because the share and friend-picking buttons clear it
        // before leaving the screen.
        super.onResume();
        ((BaseActivity) getActivity()).exitRequested = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Each case that leaves this screen clears exitRequested before doing so; this one
            // closes the hosting activity.
            case R.id.btn_right:
                ((BaseActivity)getActivity()).exitRequested = false;
                getActivity().finish();
                break;
            case R.id.btn_invite_wx:
                ((BaseActivity)getActivity()).exitRequested = false;
                // The share uses the current invitationCode, which may already have been replaced
                // by a 14042 reply.
                ShareManager.shareOwnerInvite(entityProfile, invitationCode);
                break;
            case R.id.btn_invite_sys: {// 系统好友列表选择邀请人
                ((BaseActivity)getActivity()).exitRequested = false;
                Bundle bundle = new Bundle();
                bundle.putLong("eid", entityProfile.eid);
                // The friend picker receives the entity id and selection type 3.
                bundle.putInt("select_friends_type", 3);
                ActivityLauncher.open(getActivity(), FriendSelectFragment.class.getName(), bundle);
                break;
            }
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        // The popup dialog is dismissed before the state code is read, so it closes on every
        // reply.
        getBaseActivity().getPopupDialog().dismiss();
        StateCode stateCode = bundle.getParcelable(ResponseKeys.retCode);
        if(!stateCode.isSystemError()){
            handleServiceError(request, bundle);
        }
        else{
            switch(request.getRequestType()){
                case 14042:
                    // A successful 14042 reply replaces the stored code that later shares use; the
                    // case then falls into default, which only breaks.
                    invitationCode = bundle.getString("invitation_code");
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int i, int i2) {
        getBaseActivity().getPopupDialog().dismiss();
        showRequestError(request, bundle, i, i2);
    }
}
