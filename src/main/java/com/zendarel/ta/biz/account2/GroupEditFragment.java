/*
 * Screen for creating a new friend group or editing an existing one, chosen by whether a Group
 * arrived in the arguments. With a group, each change (avatar, member removal, deletion) is sent
 * to the server as it happens and the save button is hidden; without one, name, avatar and members
 * are gathered locally and sent in one create request from the save button. The grid shows members
 * plus two placeholder entries and is rebuilt by attachScrollListener when members change. Server
 * replies reach onRequestFinished keyed by request type, and name changes arrive as
 * GROUP_UPDATE_NAME_SUCCESS messages.
 */
package com.zendarel.ta.biz.account2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.FriendGridAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.base.GridFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.IntValue;
import com.zendarel.ta.biz.provider.friend.FriendProvider;
import com.zendarel.ta.biz.widget.MessageBoxDialog.MessageBoxButtonMode;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.PhotoPicker;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.user.Friend;
import com.zendarel.ta.net.model.item.user.Group;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;

public class GroupEditFragment extends GridFragment implements View.OnClickListener, MessageHandler,
        RequestManager.RequestListener {

    /**
     * Null when creating a new group; most branches test it to choose between a server call and a
     * purely local change.
     */
    protected Group group;
    /**
     * Replaced by an empty list in onCreate when no members were passed; kept in the same order as
     * the grid's leading items.
     */
    protected ArrayList<Friend> members;
    ImageView avatarView;
    private TextView nameView;
    /**
     * Read from nameView only when the save button creates a group.
     */
    private String groupName;
    /**
     * Last picked avatar bitmap: a new group compresses it into the create request, an existing
     * group uploads it right after picking.
     */
    private Bitmap newAvatar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, or this call throws.
        group = getArguments().getParcelable("user_group");
        members = getArguments().getParcelableArrayList("group_members");
        if (members == null) {
            members = new ArrayList<Friend>();
        }
        // Registered here and removed in onDestroy, so name updates are received for the
        // fragment's whole lifetime.
        MessagePump.getInstance().addListener(Message2.MessageType.GROUP_UPDATE_NAME_SUCCESS, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused when the fragment's view is recreated, so listeners
        // and the member request are set up only on first inflation.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_edit_group_layout, container, false);

            avatarView = (ImageView) contentView.findViewById(R.id.img_group_avatar);

            nameView = (TextView) contentView.findViewById(R.id.tv_gname);
            contentView.findViewById(R.id.rl_gname).setOnClickListener(this);

            contentView.findViewById(R.id.rl_group_avatar).setOnClickListener(this);

            contentView.findViewById(R.id.btn_del_group).setOnClickListener(this);

            View navView = contentView.findViewById(R.id.header_nav);
            rightButton = (Button) navView.findViewById(R.id.btn_right);
            rightButton.setText(getString(R.string.label_save));
            rightButton.setOnClickListener(this);

            if (group != null) {
                // An existing group is saved action by action, so the save button only serves
                // group creation.
                rightButton.setVisibility(View.GONE);
                nameView.setText(group.name);
                ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(group.avatarURL),
                        avatarView, ImageOptions.getHeaderOptions());
                Session session = SessionManager.getInstance().getSession();
                // The reply is handled as request type 11042 in onRequestFinished, which replaces
                // members and rebuilds the grid.
                getApiClient().execute(ApiRequests.getGroupMembers(session.sessionId,
                        session.uid, group.gid, 0, 200), this);
            }

            // Calling getGridView here also attaches the item click listener on first use.
            getGridView().setAdapter(getAdapter());
            attachScrollListener();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.title_edit_group));
    }

    @Override
    public void onResume() {
        super.onResume();
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate so the pump keeps no reference to the destroyed
        // fragment.
        MessagePump.getInstance().removeListenerFromAllTypes(this);
        super.onDestroy();
    }

    // Refills the grid with the members followed by the "add" and "delete" entries
    private void attachScrollListener() {
        // Works on a copy so the placeholders never enter members; for example three members give
        // five grid items, with positions 3 and 4 being add and delete.
        ArrayList<Friend> friends = null;
        if (members != null) {
            friends = new ArrayList<Friend>(members);
        } else {
            friends = new ArrayList<Friend>();
        }

        Friend addMemberItem = new Friend();
        // Values 1 and 2 are what GridItemClickListener checks to open the friend picker or to
        // toggle delete mode.
        addMemberItem.bindedUIData = new IntValue(1);
        Friend delMemberItem = new Friend();
        delMemberItem.bindedUIData = new IntValue(2);

        friends.add(addMemberItem);
        friends.add(delMemberItem);

        getAdapter().replaceItems(friends);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected GridView getGridView() {
        if (gridView == null) {
            gridView = (GridView) contentView.findViewById(R.id.grid_view);
            // Created once on first call; the listener holds this fragment to reach members, group
            // and the adapter.
            gridView.setOnItemClickListener(new GridItemClickListener(this));
        }
        return gridView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        if (adapter == null) {
            // Created lazily as a FriendGridAdapter; GridItemClickListener casts to this type for
            // its delete-mode calls.
            adapter = new FriendGridAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    public void onClick(View v) {

        Bundle params = new Bundle();
        // Fetched up front for the branches that send a request or hand the session to the delete
        // listener.
        Session session = SessionManager.getInstance().getSession();
        switch (v.getId()) {

        case R.id.btn_right:
            // Only creation is handled; for an existing group the button is hidden, so this case
            // does nothing.
            if (group == null) {
                groupName = nameView.getText().toString();
                if (TextUtils.isEmpty(groupName)) {
                    ToastUtils.show(getActivity(), getString(R.string.tips_empty_group_name));
                    return;
                }

                Attachment avatar = null;
                if (newAvatar != null) {
                    // Compressed only at save time, so only the last picked bitmap is sent.
                    avatar = new Attachment("avatar.jpg", BitmapUtils.compressToJpegBytes(newAvatar));
                }

                // uids follows members in order; an empty member list sends an empty array.
                long[] uids = null;
                if (members != null) {
                    uids = new long[members.size()];
                    for (int i = 0; i < members.size(); i++) {
                        uids[i] = members.get(i).uid;
                    }
                }

                // The popup is dismissed again in onRequestFinished or onRequestError.
                getBaseActivity().getPopupDialog().setMessage(getString(R.string.tips_creating_group)).show();
                getApiClient().execute(
                        ApiRequests.addGroup(session.sessionId, session.uid, groupName, uids, avatar), this);
            }
            break;

        case R.id.rl_gname:
            params.putString("title", "编辑组名");
            // For a new group only the title and type are passed to the editor.
            if (group != null) {
                params.putString("edit_def_text", group.name);
                params.putParcelable("user_group", group);
            }
            params.putInt("type", 4);
            ActivityLauncher.open(getActivity(), UserFieldEditFragment.class.getName(), params);
            break;

        case R.id.rl_group_avatar:
            // The picked image comes back through onActivityResult's default branch, since every
            // request code other than 1 is treated as a photo pick.
            PhotoPicker.showPickDialog(this, "修改头像", true);
            break;

        case R.id.btn_del_group:
            // Deletion only exists for a saved group; the confirm listener sends the request and
            // success arrives as type 11041.
            if (group != null) {

                getBaseActivity().getMenuDialog().setHeaderText(getActivity().getString(R.string.delete_group_title))
                        .setMessage(getActivity().getString(R.string.delete_groups_tips))
                        .setRightClickListener(new DeleteGroupConfirmListener(this, session))
                        .setLeftClickListener(new DeleteDialogCancelListener(this))
                        .showWithMode(MessageBoxButtonMode.TWO_BUTTON);
            }
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        setTitle2(getString(R.string.title_edit_group));

        switch (requestCode) {

        // friends selected
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                // The returned selection replaces members entirely rather than being merged into
                // it.
                members.clear();
                ArrayList<UserSimpleProfile> users = data.getParcelableArrayListExtra("users");
                if (users != null) {
                    for (UserSimpleProfile u : users) {
                        // Only uid, avatar URL and name are copied into the new Friend entries.
                        Friend tmpUser = new Friend();
                        tmpUser.uid = u.uid;
                        tmpUser.avatarURL = u.avatarURL;
                        tmpUser.name = u.name;
                        members.add(tmpUser);
                    }
                    attachScrollListener();
                }

                // The same cancelGroupsRequest then loadGroups pair follows each successful group
                // change elsewhere in this class.
                if (group != null) {
                    FriendProvider.getInstance().cancelGroupsRequest();
                    FriendProvider.getInstance().loadGroups();
                }
            }
            break;

        default:
            // The photo picker may return null, in which case nothing is shown or sent.
            newAvatar = PhotoPicker.getPickedBitmap(this, data, requestCode, resultCode);
            if (newAvatar != null) {
                Session session = SessionManager.getInstance().getSession();

                if (group != null) {
                    // An existing group uploads at once; success arrives as type 11039, which
                    // clears the cached avatar images and schedules AvatarRefreshTask.
                    getBaseActivity().getPopupDialog().show();
                    getApiClient().execute(
                            ApiRequests.updateGroupAvatar(session.sessionId, session.uid, group.gid, new Attachment("avatar.jpg",
                                    BitmapUtils.compressToJpegBytes(newAvatar))), this);
                } else {
                    // A new group only previews the bitmap with the header displayer; the upload
                    // waits for the create request.
                    ImageOptions.getHeaderOptions().getDisplayer()
                    .display(newAvatar, new ImageViewAware(avatarView), LoadedFrom.NETWORK);
                }
            }
            break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle values) {
        // Dismissed for every reply, including requests that did not show the popup.
        getBaseActivity().getPopupDialog().dismiss();

        // values must carry a StateCode under retCode; when isSystemError() is true each request
        // type's result is applied below, otherwise handleServiceError takes over.
        StateCode result = values.getParcelable(ResponseKeys.retCode);
        if (result.isSystemError()) {
            switch (request.getRequestType()) {
            // group members loaded
            case 11042:
                members = values.getParcelableArrayList("members");
                attachScrollListener();
                // fall through
            // group members removed
            case 11045:
                // Only the first uid in the request's "guids" array is looked up; if the grid
                // click already removed it, index stays -1 and nothing is removed a second time.
                long[] kickouts = request.getLongArray("guids");
                if (kickouts != null && kickouts.length > 0) {
                    long toRemove = kickouts[0];
                    int index = -1;
                    if (members != null && members.size() > 0) {
                        for (int i = 0; i < members.size(); i++) {
                            if (members.get(i).uid == toRemove) {
                                index = i;
                                break;
                            }
                        }
                    }

                    if (index >= 0) {
                        members.remove(index);
                        // Removing the same index from the adapter keeps the grid aligned with
                        // members.
                        getAdapter().getItems().remove(index);
                        getAdapter().notifyDataSetChanged();
                    }
                }
                FriendProvider.getInstance().cancelGroupsRequest();
                FriendProvider.getInstance().loadGroups();
                break;

            // group created
            case 11038:
                ToastUtils.show(getActivity(), "成功创建分组");
                FriendProvider.getInstance().cancelGroupsRequest();
                FriendProvider.getInstance().loadGroups();
                // Back navigation closes the editor once the group list reload has been started.
                getBaseActivity().onBackPressed();
                break;

            // group deleted
            case 11041:
                ToastUtils.show(getActivity(), getString(R.string.tips_delete_group_success));
                FriendProvider.getInstance().cancelGroupsRequest();
                FriendProvider.getInstance().loadGroups();
                getBaseActivity().onBackPressed();
                break;

            // group avatar updated
            case 11039:
                // Each size variant of the avatar URL, plus the raw URL, is dropped from the
                // memory cache so the delayed redisplay does not reuse an old bitmap.
                MemoryCacheUtils.removeFromCache(ImageType.ORIG.withImageType(group.avatarURL), ImageLoader.getInstance().getMemoryCache());
                MemoryCacheUtils.removeFromCache(ImageType.THUMBNAILS.withImageType(group.avatarURL), ImageLoader.getInstance().getMemoryCache());
                MemoryCacheUtils.removeFromCache(ImageType.MIDDLE.withImageType(group.avatarURL), ImageLoader.getInstance().getMemoryCache());
                MemoryCacheUtils.removeFromCache(ImageType.NORMAL.withImageType(group.avatarURL), ImageLoader.getInstance().getMemoryCache());
                MemoryCacheUtils.removeFromCache(ImageType.LARGE.withImageType(group.avatarURL), ImageLoader.getInstance().getMemoryCache());
                MemoryCacheUtils.removeFromCache(group.avatarURL, ImageLoader.getInstance().getMemoryCache());
                // 500 ms later AvatarRefreshTask redisplays the avatar from group.avatarURL and
                // shows a success toast.
                ThreadHelper.postDelayed(500L, new AvatarRefreshTask(this));
                break;

            default:
                break;
            }
        } else {
            handleServiceError(request, values);
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorCode, int responseCode) {
        // The popup is dismissed on failure too, so it does not stay up after a failed request.
        getBaseActivity().getPopupDialog().dismiss();

        showRequestError(request, resultData, errorCode, responseCode);
    }

    @Override
    public void handleMessage2(Message2 msg, Bundle data) {
        switch (msg.type) {
        case GROUP_UPDATE_NAME_SUCCESS:
            // For a new group only the view text changes, and that text is what the save button
            // later reads as the name.
            String name = data.getString("group_name");
            if (group != null) {
                group.name = name;
            }
            // Looks the view up again from contentView instead of using nameView; both come from
            // R.id.tv_gname.
            TextView gNameView = (TextView) contentView.findViewById(R.id.tv_gname);
            gNameView.setText(name);
            break;

        default:
            break;
        }
    }
}
