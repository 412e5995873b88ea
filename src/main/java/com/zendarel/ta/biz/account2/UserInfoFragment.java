/*
 * Shows another user's profile page and drives friend actions through a chain of asynchronous
 * requests whose results arrive in onRequestFinished, dispatched by request type. Creating the
 * view issues basic-info and relationship requests; the relationship result sets up the action
 * button and requests the private setting, and either of those may request the related entities
 * shown in the pager. Invite and accept results, and memo-name updates, lead to an
 * unfollowed-entities request whose non-empty result opens a selection dialog, shared with the
 * listener classes through getSelectedEntityAdapter(). Results from a pushed blacklist screen and
 * the back press report changes to the calling activity.
 */
package com.zendarel.ta.biz.account2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BaseActivity;
import com.zendarel.ta.biz.adapter.EntityPagerAdapter2;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.SelectedEntityAdapter;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;
import com.zendarel.ta.biz.widget.EditBoxDialog;
import com.zendarel.ta.biz.widget.LayoutDialog;
import com.zendarel.ta.biz.widget.pageindicator.CirclePageIndicator;
import com.zendarel.ta.biz.widget.pageindicator.PageIndicator;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.Friend;
import com.zendarel.ta.net.model.item.user.Relationship;
import com.zendarel.ta.net.model.item.user.UserPrivateSetting;
import com.zendarel.ta.net.model.item.user.UserProfile;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener, EntityPagerAdapter2.OnEntityClickListener, BaseActivity.BackPressListener, RequestManager.RequestListener{

    /**
     * Filled by the basic-info result, where its uid is overwritten with simpleProfile.uid; the
     * memo-name, accept and remark paths read it, so they need that result to have arrived first.
     */
    UserProfile userProfile;
    /**
     * Profile passed in the arguments under "user_profile"; its uid identifies the viewed user in
     * most requests this fragment sends.
     */
    UserSimpleProfile simpleProfile;
    /**
     * Set from the private-setting result and null until then, in which case tapping the action
     * button invites without the verification dialog.
     */
    private UserPrivateSetting privateSetting;
    private ImageView avatarView;
    private TextView nameView;
    private ViewPager viewPager;
    private PageIndicator pageIndicator;
    private TextView moodView;
    private Button actionButton;
    private TextView entityTipsView;
    private EntityPagerAdapter2 relatedEntityAdapter;
    private ArrayList<UserRelatedEntityProfile> relatedEntities;
    private ProgressBar centerProgressBar;

    private GridView entityGridView;
    /**
     * Set by the relationship result, the accept result and pushed-screen results; it gates the
     * action button and whether the private-setting branch fetches related entities.
     */
    private boolean isFriend = false;
    private boolean isBlack = false;
    /**
     * When true on another user's profile, the action button is hidden.
     */
    private boolean isBlackMe = false;

    // 3: send an invitation, 4: accept a received invitation
    private int inviteType = 3;

    /**
     * Created lazily by getSelectedEntityAdapter() and shared with the selection dialog's grid and
     * its listeners, which toggle and read item selection.
     */
    private ListDataAdapter selectedEntityAdapter;

    /**
     * Becomes true when a pushed screen reports a blacklist state different from isBlack;
     * allowBackPress returns it to the caller as "is_change".
     */
    private boolean resultChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the viewed profile; onCreateView dereferences simpleProfile.uid, so the fragment
        // depends on this argument.
        if (getArguments() != null) {
            simpleProfile = getArguments().getParcelable("user_profile");
        }

        // Only a positive "friend_invite_type" overrides the default of 3; a missing key yields 0
        // from the Bundle and keeps the default.
        int type = getArguments().getInt("friend_invite_type");
        if (type > 0) {
            inviteType = type;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are built and the first two requests sent only while contentView is still null, so
        // a view recreated from an existing contentView does not repeat them.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_user_detail_information_layout, container, false);

            avatarView = (ImageView)contentView.findViewById(R.id.img_uavatar);
            avatarView.setOnClickListener(this);

            actionButton = (Button)contentView.findViewById(R.id.btn_action);
            actionButton.setOnClickListener(this);

            nameView = (TextView)contentView.findViewById(R.id.tv_uname);
            moodView = (TextView)contentView.findViewById(R.id.tv_mood);
            entityTipsView = (TextView)contentView.findViewById(R.id.tv_entity_tips);
            viewPager = (ViewPager)contentView.findViewById(R.id.view_pager);
            // The pager adapter wraps the same list that the related-entities result clears and
            // fills.
            viewPager.setAdapter(getRelatedEntityAdapter());
            pageIndicator = (CirclePageIndicator)contentView.findViewById(R.id.indicator);
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setCurrentItem(0);

            Session session = SessionManager.getInstance().getSession();
            // The basic-info and relationship requests are sent independently; each result is
            // handled by its own request type in onRequestFinished.
            getApiClient().execute(ApiRequests.getBasicInfo(session.sessionId, session.uid, simpleProfile.uid), this);

            getApiClient().execute(ApiRequests.getFriendship(session.sessionId, session.uid, simpleProfile.uid), this);

        }

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.title_user_info));
        setRightIcon(R.drawable.ic_nav_more_white_selector, this);
    }

    /**
     * Pairs with onPause(), which sets the back-press listener to null again.
     */
    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setBackPressListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        getBaseActivity().setBackPressListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Lazily creates the pager adapter over getRelatedEntities(), so changing that list and
     * calling notifyDataSetChanged updates the pager.
     */
    protected EntityPagerAdapter2 getRelatedEntityAdapter() {
        if (relatedEntityAdapter == null) {
            relatedEntityAdapter = new EntityPagerAdapter2(getActivity(), getRelatedEntities(), this);
        }
        return relatedEntityAdapter;
    }

    protected ArrayList<UserRelatedEntityProfile> getRelatedEntities() {
        if (relatedEntities == null) {
            relatedEntities = new ArrayList<UserRelatedEntityProfile>();
        }
        return relatedEntities;
    }

    /**
     * Looked up on first use, which requires contentView to be inflated; onCreateView inflates it
     * before any request is sent.
     */
    protected ProgressBar getProgressBar() {
		if (centerProgressBar == null) {
			centerProgressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
		}
		return centerProgressBar;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one used when the right button opens UserChooseBlackFragment.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Missing extras default to false.
                    boolean isBlackNew = data.getBooleanExtra("is_black", false);
                    boolean isFriendNew = data.getBooleanExtra("is_friend", false);

                    if (isBlackNew != isBlack) {
                        resultChanged = true;
                    }

                    // The button is restyled only when the friend state actually changes; becoming
                    // a non-friend also resets inviteType to 3, so the next tap sends an
                    // invitation instead of accepting one.
                    if (isFriendNew != isFriend) {
                        isFriend = isFriendNew;
                        if (isFriend) {
                            actionButton.setEnabled(false);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_selector);
                            actionButton.setTextColor(getResources().getColor(R.color.text_color_gray_selector));
                            actionButton.setText(getString(R.string.label_already_friend));
                        } else {
                            actionButton.setEnabled(true);
                            actionButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_selector);
                            actionButton.setTextColor(getResources().getColor(R.color.white_color));
                            actionButton.setText(getString(R.string.label_add_friend));
                            inviteType = 3;
                        }
                    }
                }

                break;
        }
    }


    @Override
    public boolean allowBackPress() {
        // Sets RESULT_OK with "is_change" each time back is pressed, so the caller can tell
        // whether the blacklist state changed while this screen was open, then returns true.
        Intent intent = new Intent();
        intent.putExtra("is_change", resultChanged);
        getActivity().setResult(Activity.RESULT_OK, intent);
        return true;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        Session session = SessionManager.getInstance().getSession();

        switch (v.getId()) {
            case R.id.img_uavatar:
                // userProfile is null until basic info arrives, so taps before then do nothing;
                // the browser opens a one-image list at index 0.
                if (userProfile != null) {
                    ArrayList<String> imgUrls = new ArrayList<String>();
                    imgUrls.add(userProfile.avatarURL);
                    List<ViewSnapshot> snaptshots = ViewSnapshot.createFromViews(imgUrls, avatarView);
                    PhotoBrowserLauncher.openPhotoBrowser(getActivity(), snaptshots, 0);
                }
                break;

            case R.id.btn_right:
                args.putParcelable("user_profile", simpleProfile);
                // Request code 1 routes the pushed screen's result to onActivityResult.
                ActivityLauncher.openForResult(this, UserChooseBlackFragment.class.getName(), args, 1);
                break;

            case R.id.btn_action:
                // Nothing happens once isFriend is true; the button is also disabled in that
                // state.
                if (!isFriend) {
                    // inviteType 4 means an invitation was received, so the tap accepts it
                    // directly with no dialog.
                    if (inviteType == 4) {
                        getApiClient().execute(ApiRequests.acceptFriend(session.sessionId, session.uid, simpleProfile.uid), this);
                    } else {
                        // A verification message is asked for only when the loaded private setting
                        // requires it; if the setting has not arrived yet, the invite goes out
                        // without one.
                        if (privateSetting != null && privateSetting.friendVerifiable) {
                            final EditText text = new EditText(getActivity());
                            // Caps the verification message at 30 characters.
                            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                            text.setHint(getActivity().getString(R.string.invite_verify_msg_hint));
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getActivity().getString(R.string.invite_verify_msg_title));
                            builder.setMessage(getActivity().getString(R.string.invite_verify_msg_desc));
                            builder.setView(text);

                            builder.setPositiveButton(getActivity().getString(R.string.label_confirm), new InviteVerifyClickListener(this, text, session));

                            builder.setNegativeButton(getActivity().getString(R.string.label_cancel), new CancelDialogClickListener(this));
                            builder.create().show();
                        } else {
                            // Sends type 3 with a null message, whereas the dialog path passes the
                            // typed text.
                            getApiClient().execute(ApiRequests.inviteFriend(session.sessionId, session.uid, simpleProfile.uid, 3, null), this);
                        }
                    }

                }
                break;

            default:
                // Other ids go to the base fragment's handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onEntityClick(UserRelatedEntityProfile profile) {
        Bundle args = new Bundle();
        // The opened EntityFragment receives the profile's entity under "entity_simple_profile".
        args.putParcelable("entity_simple_profile", profile.entity);
        ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), args);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // The return code is read first because both the analytics step and the outcome branches
        // depend on it.
        StateCode code = resultData.getParcelable(ResponseKeys.retCode);
        // Builds the analytics payload from the return code and network type, adding "way" for
        // invitations; events for invite and accept requests are sent whatever the outcome.
        final HashMap<String, String> map = new HashMap<String, String>(3);
        map.put("ret_code", String.valueOf(code.code));
        map.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

        Session session = SessionManager.getInstance().getSession();
        switch (request.getRequestType()) {
            case 11021: // invite friend
                map.put("way", "app");
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "invite_friend", map);
                break;
            case 11022: // accept friend
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "accept_friend", map);
                break;
            default:
                break;
        }

        // Result-specific handling runs only when isSystemError() returns true; any other code
        // goes to the empty no-rights branch or to handleServiceError.
        if (code.isSystemError()) {
            switch (request.getRequestType()) {
                case 11001: // basic info
                    userProfile = resultData.getParcelable("user_profile");
                    // A missing mood is replaced by a fixed placeholder text before it is shown
                    // and before the memo-name path copies it into a Friend.
                    if (userProfile.mood == null) {
                        userProfile.mood = "这家伙还没有写下任何心情";
                    }

                    // Forces userProfile.uid to the viewed user's uid, since the memo-name, accept
                    // and remark paths read userProfile.uid.
                    userProfile.uid = simpleProfile.uid;
                    moodView.setText(userProfile.mood);
                    nameView.setText(userProfile.name);
                    ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(userProfile.avatarURL), avatarView, ImageOptions.getFadeOptions());

                    // Gender value 2 picks the female icon and pronoun label; every other value
                    // uses the male ones.
                    switch (userProfile.gender) {
                        case 2://female
                            Drawable drawable2 = getResources().getDrawable(R.drawable.ic_profile_woman);
                            // setCompoundDrawables needs explicit bounds, so the drawable's
                            // minimum size is set first.
                            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                            nameView.setCompoundDrawables(null, null, drawable2, null);
                            entityTipsView.setText(String.format("  %s的可见果实  ", getString(R.string.label_she)));
                            break;

                        default:
                            Drawable drawable1 = getResources().getDrawable(R.drawable.ic_profile_man);
                            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                            nameView.setCompoundDrawables(null, null, drawable1, null);
                            entityTipsView.setText(String.format("  %s的可见果实  ", getString(R.string.label_he)));
                            break;
                    }

                    break;

                case 11030: // relationship
                    Relationship relationship = resultData.getParcelable("relationship");
                    isFriend = relationship.isFriend;
                    isBlackMe = relationship.isBlackMe;

                    // On one's own profile the fragment loads one's own related entities with -1L
                    // as the target and hides both the right button and the action button.
                    if (session.uid == simpleProfile.uid) {
                        getProgressBar().setVisibility(View.VISIBLE);
                        getApiClient().execute(ApiRequests.getUserRelatedEntities(session.sessionId, session.uid, -1L, 0L), this);
                        rightButton.setVisibility(View.GONE);
                        actionButton.setVisibility(View.GONE);
                    } else {
                        rightButton.setVisibility(View.VISIBLE);

                        // A user who has blacklisted the viewer gets no action button, and this
                        // branch sends no entity request.
                        if (isBlackMe) {
                            actionButton.setVisibility(View.GONE);
                        } else {
                            // For a friend the disabled button is shown and entities are fetched
                            // here, because the private-setting branch fetches only for
                            // non-friends.
                            if (isFriend) {
                                actionButton.setEnabled(false);
                                actionButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_selector);
                                actionButton.setTextColor(getResources().getColor(R.color.gray_text_color));
                                actionButton.setText(getString(R.string.label_already_friend));

                                getProgressBar().setVisibility(View.VISIBLE);
                                getApiClient().execute(ApiRequests.getUserRelatedEntities(session.sessionId, session.uid, simpleProfile.uid, 0L), this);

                                // When the page was opened to accept an invitation from someone
                                // already a friend, a toast is shown in place of an accept button.
                                if (inviteType == 4) {
                                    ToastUtils.show(getActivity(), getBaseActivity().getString(R.string.tips_already_friend));
                                }
                            } else {
                                actionButton.setVisibility(View.VISIBLE);
                                if (inviteType == 4) {
                                    actionButton.setText(getString(R.string.label_accept_friend));
                                } else {
                                    actionButton.setText(getString(R.string.label_add_friend));
                                }
                            }
                        }
                    }

                    // The private setting is requested after every relationship result, so its
                    // handler can rely on isFriend already being set.
                    getApiClient().execute(ApiRequests.getPrivateSetting(session.sessionId, simpleProfile.uid), this);

                    break;

                case 11047: // private setting
                    privateSetting = resultData.getParcelable("user_private_setting");

                    // Non-friends see related entities only if the user allows visits from
                    // non-friends.
                    if (!isFriend && privateSetting != null && privateSetting.unFriendVisitable) {
                        getProgressBar().setVisibility(View.VISIBLE);
                        getApiClient().execute(ApiRequests.getUserRelatedEntities(session.sessionId, session.uid, simpleProfile.uid, 0L), this);
                    }
                    break;

                case 11018: // memo name updated
                    // Refreshes the unfollowed-entity offer, then posts a Friend built from
                    // userProfile, with the new memo name taken from the request's
                    // "friend_memo_name", so other screens can update; this needs userProfile from
                    // the basic-info result.
                    getApiClient().execute(ApiRequests.getUnfollowedEntities(session.sessionId, session.uid, userProfile.uid, 0, 100), this);

                    String newName = request.getString("friend_memo_name");

                    Friend friend = new Friend();
                    friend.uid = userProfile.uid;
                    friend.name = userProfile.name;
                    friend.avatarURL = userProfile.avatarURL;
                    friend.mood = userProfile.mood;
                    friend.memoName = newName;
                    Bundle args2 = new Bundle();
                    args2.putParcelable("friend", friend);
                    MessagePump.getInstance().post(Message2.MessageType.USER_UPDATE_MEMO_SUCCESS, args2);

                    break;

                case 11002: // related entities
                    getProgressBar().setVisibility(View.GONE);

                    ArrayList<UserRelatedEntityProfile> relations = resultData.getParcelableArrayList("related_entity_profiles");

                    // An offset of 0 or less means a first page: the list is cleared before
                    // appending, so repeated first-page loads do not duplicate entries, and a null
                    // result leaves it empty.
                    int offset = request.getInt("offset");
                    if (offset <= 0) {
                        getRelatedEntities().clear();
                        getRelatedEntityAdapter().notifyDataSetChanged();
                    }

                    if (relations != null) {
                        getRelatedEntities().addAll(relations);
                        getRelatedEntityAdapter().notifyDataSetChanged();
                    }
                    break;

                // Disables the button with the already-invited label; the follow-up
                // unfollowed-entities request uses the "invited_uid" stored in the request, not
                // userProfile.
                case 11021: // invite friend
                    ToastUtils.show(getActivity(), getBaseActivity().getString(R.string.add_friend_success));
                    actionButton.setEnabled(false);
                    actionButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_selector);
                    actionButton.setTextColor(getResources().getColor(R.color.text_color_gray_selector));
                    actionButton.setText(getString(R.string.label_already_invite));

                    getApiClient().execute(ApiRequests.getUnfollowedEntities(session.sessionId, session.uid, request.getLong("invited_uid"), 0, 100), this);

                    break;

                case 11022: // accept friend
                    // isFriend is set here as well, so later taps and pushed-screen results see
                    // the new state.
                    isFriend = true;
                    actionButton.setEnabled(false);
                    actionButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_selector);
                    actionButton.setTextColor(getResources().getColor(R.color.text_color_gray_selector));
                    actionButton.setText(getString(R.string.label_already_friend));

                    Bundle args3 = new Bundle();
                    // Posts userProfile itself, not a Friend, as the "friend" payload.
                    args3.putParcelable("friend", userProfile);
                    MessagePump.getInstance().post(Message2.MessageType.USER_ADD_FRIEND_SUCCESS, args3);
                    ToastUtils.show(getActivity(), getBaseActivity().getString(R.string.tips_already_friend));

                    // Opens the remark dialog prefilled with the user's name and limited to 15
                    // characters; its right button goes to RemarkConfirmClickListener and its left
                    // button to RefreshFriendListClickListener, and both paths end in an
                    // unfollowed-entities request.
                    EditBoxDialog dialog = getBaseActivity().getBottomDialog();
                    dialog.setHeaderText(getString(R.string.set_remark_name_title));
                    dialog.setMaxLength(15);
                    dialog.setInputText(userProfile.name);

                    dialog.setRightClickListener(new RemarkConfirmClickListener(this, dialog, session));

                    dialog.setLeftClickListener(new RefreshFriendListClickListener(this, session));

                    dialog.showWithMode(EditBoxDialog.ButtonMode.TWO_BUTTON);
                    break;

                case 24008: // unfollowed entities
                    ArrayList<SelectedEntitySimpleProfile> unfollowedProfiles = resultData.getParcelableArrayList("entities");
                    // The dialog opens only for a non-empty list; its grid uses the same adapter,
                    // so replacing the items after showing it fills the grid.
                    if (unfollowedProfiles != null && unfollowedProfiles.size() > 0) {
                        showEntitySelectDialog();

                        getSelectedEntityAdapter().replaceItems(unfollowedProfiles);
                        getSelectedEntityAdapter().notifyDataSetChanged();
                    }
                    break;
            }
        } else if (code.isNoRights()) {


        } else {
            handleServiceError(request, resultData);
        }

    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int mErrorCode, int requestErrorType) {
        // Same analytics payload as onRequestFinished, but built from the error code.
        final HashMap<String, String> map = new HashMap<String, String>(3);
        map.put("ret_code", String.valueOf(mErrorCode));
        map.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

        SessionManager.getInstance().getSession();
        switch (request.getRequestType()) {

            case 11002: // related entities
                // Hides the progress bar for failed entity loads so it is not left visible.
                getProgressBar().setVisibility(View.GONE);
                break;

            case 11021: // invite friend
                map.put("way", "app");
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "invite_friend", map);
                break;
            case 11022: // accept friend
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "accept_friend", map);
                break;
            default:
                break;
        }

        // Every failed request, whatever its type, ends in the shared error display.
        showRequestError(request, resultData, mErrorCode, requestErrorType);
    }


    /**
     * Creates one SelectedEntityAdapter per fragment instance; EntityItemClickListener and
     * EntitySelectConfirmClickListener reach it through this method.
     */
    final ListDataAdapter getSelectedEntityAdapter() {
        if (selectedEntityAdapter == null) {
            selectedEntityAdapter = new SelectedEntityAdapter(getActivity());
        }
        return selectedEntityAdapter;
    }

    private void showEntitySelectDialog() {
        // A new dialog is built for each non-empty unfollowed-entities result, and it is shown
        // before its views are looked up.
        LayoutDialog entityDialog = new LayoutDialog(getActivity(), R.style.MyDialogStyle, R.layout.mask_unfollowed_entities);
        entityDialog.show();

        entityGridView = (GridView)entityDialog.findViewById(R.id.grid_view);
        entityGridView.setAdapter(getSelectedEntityAdapter());
        // Taps toggle item selection; confirm sends a batch follow of the selected eids and
        // dismisses the dialog.
        entityGridView.setOnItemClickListener(new EntityItemClickListener(this));

        entityDialog.findViewById(R.id.tv_confirm).setOnClickListener(new EntitySelectConfirmClickListener(this, entityDialog));

        entityDialog.findViewById(R.id.tv_clean).setOnClickListener(new EntitySelectCleanClickListener(this));

    }

}
