/*
 * Lists the user's phone contacts in two phases and lets the user invite or follow them. While a
 * loading popup is shown, resetState requests the first getUnfriendUsersByMfs page. If the contact
 * upload is not valid, it instead runs ContactsRefreshTask and waits for CONTACTS_UPLOAD_SUCCESS
 * before making that request. A type-11026 reply shorter than getPageSize() turns unfriendMode on
 * and starts the getNotUsersByMfs phase, whose type-11027 pages continue through pull-to-load. A
 * successful invite of type 11021 asks for unfollowed entities, and their type-24008 reply fills a
 * dialog from which the user follows several entities in one batch.
 */
package com.zendarel.ta.biz.account2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.ContactListAdapter;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.SelectedEntityAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.provider.ContactUploader;
import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;
import com.zendarel.ta.biz.widget.LayoutDialog;
import com.zendarel.ta.biz.widget.alphabet.AlphabetIndexer;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.Contact;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;
import java.util.List;

public class PhoneContactsFragment extends XListFragment implements ContactListAdapter.InviteClickListener,
        MessageHandler, RequestManager.RequestListener {

    protected AlphabetIndexer alphabetIndexer;
    private GridView gridView;
    private ListDataAdapter selectedAdapter;
    /**
     * False while pages of unfriend_mobile_contacts are being loaded; set to true once that list
     * ends, after which onRefreshBlocked pages through not-user contacts.
     */
    boolean unfriendMode = false;
    /**
     * Number of rows added from unfriend pages; it is subtracted from the adapter count to get the
     * offset for not-user pages.
     */
    private int unfriendLoaded = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.header_listview_layout, null);

            setUpViews();

            // Registered only on first inflation; onDestroy removes this fragment from all message
            // types.
            MessagePump.getInstance()
                    .addListener(Message2.MessageType.CONTACTS_UPLOAD_SUCCESS, this);
            MessagePump.getInstance()
                    .addListener(Message2.MessageType.CONTACTS_UPLOAD_FAILED, this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle2("\u624b\u673a\u8054\u7cfb\u4eba");
    }

    @Override
    public void onDestroy() {
        MessagePump.getInstance().removeListenerFromAllTypes(this);
        super.onDestroy();
    }

    private void setUpViews() {

        alphabetIndexer = AlphabetIndexer.getInstance();
        getListView().setAdapter(getAdapter());

        // The loading popup stays up until a contact page arrives, a request fails or the upload
        // fails.
        getBaseActivity().getPopupDialog().setMessage(getResources()
                .getString(R.string.loading_msg)).show();
        resetState();
    }

    @Override
    protected int getPageSize() {
        // Page size for both phases, and also the threshold: a page with exactly this many rows
        // means more may follow.
        return 100;
    }

    /**
     * Starts loading only when the adapter is empty, so a repeat call after rows are shown sends
     * nothing. When the upload is not valid, the rows come later, from handleMessage2 on
     * CONTACTS_UPLOAD_SUCCESS.
     */
    public void resetState() {
        Session session = SessionManager.getInstance().getSession();
        String deviceName = DeviceUtils.getOsName();
        String deviceHash = DeviceUtils.getDeviceHash(getActivity());
        if (ContactUploader.isUploadValid()) {
            if (getAdapter().getCount() == 0) {
                getApiClient().execute(ApiRequests.getUnfriendUsersByMfs(session.sessionId, session.uid,
                        deviceName, deviceHash, 0, getPageSize()), this);
            }
        } else {
            ThreadHelper.execute(new ContactsRefreshTask(this));
        }
    }

    @Override
    protected ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
        }
        return progressBar;
    }

    @Override
    protected ListView getListView() {
        if (listView == null) {
            // Pull-to-load starts disabled and is turned on by the 11027 handler only after a full
            // page. Pull-to-refresh reports to this fragment.
            listView = (ListView) contentView.findViewById(R.id.list_view);
            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setPullRefreshEnable(true);
            ((XListView) listView).setXListViewListener(this);
        }
        return listView;
    }

    @Override
    protected ListDataAdapter<Contact> getAdapter() {
        if (adapter == null) {
            // The adapter reports invite taps to onInvite through setListener.
            adapter = new ContactListAdapter(getActivity());
            ((ContactListAdapter) adapter).setListener(this);
        }
        return adapter;
    }

    public void inviteBySms(String phoneNumber) {
        // Opens the SMS composer for one number, with invite text built from the app name and the
        // API host.
        Uri smsUri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", String.format(getActivity().getString(R.string.invite_contact_user_content),
                getActivity().getString(R.string.app_name_cn), UrlConfig.getInstance().apiHost()));
        startActivity(intent);
    }

    @Override
    public void onInvite(View view, Contact contact) {
        Session session = SessionManager.getInstance().getSession();
        // Two paths by status code. A matched user with status 2 gets an in-app friend invite. A
        // contact of type 1 with status 1 gets an SMS if a phone is found for its name and account
        // id, and nothing happens otherwise.
        if (contact.user != null && contact.status == 2) {
            Request request = ApiRequests.inviteFriend(session.sessionId, session.uid,
                    contact.user.uid, 1, null);
            // The Contact travels with the request so the success handler can update that same
            // row.
            request.put("user_profile", contact);
            getApiClient().execute(request, this);
        } else {
            if (contact.type == 1 && contact.status == 1) {
                String phone = ContactUploader.findMatchingPhone(contact.name, contact.acctId);
                if (!FileUtils.isBlank(phone)) {
                    inviteBySms(phone);
                }
            }
        }
    }

    @Override
    public String getDebugTag() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRequestFinished(Request request, Bundle data) {
        StateCode state = data.getParcelable(ResponseKeys.retCode);
        // Invite replies (type 11021) are logged as an analytics event before the state is
        // checked, so failed invites are counted too.
        HashMap<String, String> props = new HashMap<String, String>(3);
        props.put("ret_code", String.valueOf(state.code));
        props.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
        switch (request.getRequestType()) {
            case 11021:
                props.put("way", "app");
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "invite_friend", props);
                break;
            default:
                break;
        }
        if (state.isSystemError()) {
            Session session = SessionManager.getInstance().getSession();
            switch (request.getRequestType()) {
                case 11021:
                    ToastUtils.show(getActivity(), getBaseActivity()
                            .getString(R.string.add_friend_success));
                    Contact profile = (Contact) request.get("user_profile");
                    // Marks the row with status 4 in place and redraws it, then asks for up to 100
                    // unfollowed entities of the invited user, read from invited_uid on the
                    // request.
                    profile.status = 4;
                    getAdapter().notifyDataSetChanged();
                    getApiClient().execute(ApiRequests.getUnfollowedEntities(session
                            .sessionId, session.uid, request.getLong("invited_uid"), 0, 100), this);
                    break;
                case 11026:
                    // An offset of 0 or less means a first page, which replaces the whole list.
                    int offset = request.getInt("offset");
                    if (offset <= 0) {
                        getAdapter().clearItems();
                    }
                    List<Contact> unfriendList = data.getParcelableArrayList("unfriend_mobile_contacts");
                    if (unfriendList != null && unfriendList.size() > 0) {
                        unfriendLoaded += unfriendList.size();
                        getAdapter().addAllItems(unfriendList);
                    }
                    // A short page ends the unfriended users; continue with contacts who are not users
                    if (unfriendList == null || unfriendList.size() == 0
                            || unfriendList.size() < getPageSize()) {
                        unfriendMode = true;
                        // The not-user list starts at offset 0 however many unfriend rows are
                        // shown.
                        getApiClient().execute(ApiRequests.getNotUsersByMfs(session.sessionId,
                                session.uid, DeviceUtils.getOsName(),
                                DeviceUtils.getDeviceHash(getActivity()), 0, getPageSize()), this);
                    } else {
                        // A full page keeps unfriend mode on; the popup closes, and further pages
                        // come through onRefreshBlocked.
                        getBaseActivity().getPopupDialog().dismiss();
                        getAdapter().notifyDataSetChanged();
                    }
                    break;
                case 11027:
                    // Pull-to-load is turned off first and back on only when exactly getPageSize()
                    // rows arrive: 100 rows means another page may exist, while 40 rows ends the
                    // list.
                    setLoading(false);
                    ((XListView) getListView()).setPullLoadEnable(false);
                    List<Contact> notUserList = data.getParcelableArrayList("not_user_mobile_contacts");
                    if (notUserList != null && notUserList.size() > 0) {
                        getAdapter().addAllItems(notUserList);
                        if (notUserList.size() == getPageSize()) {
                            ((XListView) listView).setPullLoadEnable(true);
                            setLoading(true);
                        }
                    }
                    getAdapter().notifyDataSetChanged();
                    getBaseActivity().getPopupDialog().dismiss();

                    stopXListLoading();
                    break;
                case 24008:
                    // An empty reply shows no dialog. Otherwise the dialog and its grid share
                    // getSelectedAdapter(), so the grid shows the new entities after the refill
                    // and notifyDataSetChanged.
                    List<SelectedEntitySimpleProfile> data1 = data.getParcelableArrayList("entities");
                    if (data1 != null && data1.size() > 0) {
                        showSelectedDialog();
                        getSelectedAdapter().replaceItems(data1);
                        getSelectedAdapter().notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A non-success state also stops the loading indicator and closes the popup, so the
            // screen is not left waiting.
            handleServiceError(request, data);
            stopXListLoading();
            getBaseActivity().getPopupDialog().dismiss();
        }
    }

    @Override
    public void onRequestError(Request request, Bundle data, int operation, int error) {
        HashMap<String, String> props = new HashMap<String, String>(3);
        // Here ret_code carries the operation value instead of a server state code.
        props.put("ret_code", String.valueOf(operation));
        props.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
        switch (request.getRequestType()) {
            case 11021:
                props.put("way", "app");
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "invite_friend", props);
                break;
            default:
                break;
        }
        showRequestError(request, data, operation, error);
        getBaseActivity().getPopupDialog().dismiss();
        stopXListLoading();
    }

    @Override
    public void handleMessage2(Message2 message, Bundle data) {
        switch (message.type) {
            case CONTACTS_UPLOAD_SUCCESS:
                // Loads the first unfriend page only if nothing is shown yet, the same guard that
                // resetState uses.
                if (getAdapter().getCount() == 0) {
                    Session session = SessionManager.getInstance().getSession();
                    String deviceName = DeviceUtils.getOsName();
                    String deviceHash = DeviceUtils.getDeviceHash(getActivity());
                    getApiClient().execute(ApiRequests.getUnfriendUsersByMfs(session.sessionId, session.uid,
                            deviceName, deviceHash, 0, getPageSize()), this);
                }
                break;
            case CONTACTS_UPLOAD_FAILED:
                // On upload failure only the popup is closed; the list stays as it was.
                getBaseActivity().getPopupDialog().dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRefreshBlocked() {
        Session session = SessionManager.getInstance().getSession();
        // Worked example: after 130 unfriend rows (a page of 100, then 30) and one page of 100
        // not-user rows, the count is 230 and the next not-user offset is 230 - 130 = 100.
        int offset = getAdapter().getCount();
        // Not-user contacts are paged from their own offset, after the unfriended users already loaded
        if (!unfriendMode) {
            getApiClient().execute(ApiRequests.getUnfriendUsersByMfs(session.sessionId, session.uid,
                    DeviceUtils.getOsName(), DeviceUtils.getDeviceHash(getActivity()),
                    offset, getPageSize()), this);
        } else {
            getApiClient().execute(ApiRequests.getNotUsersByMfs(session.sessionId, session.uid,
                    DeviceUtils.getOsName(), DeviceUtils.getDeviceHash(getActivity()),
                    offset - unfriendLoaded, getPageSize()), this);
        }
    }

    /**
     * Created lazily and kept for the fragment's lifetime; the dialog grid, the 24008 handler and
     * both invite listeners use this accessor, so they all see the same list.
     */
    final ListDataAdapter getSelectedAdapter() {
        if (selectedAdapter ==
                null) {
            selectedAdapter = new SelectedEntityAdapter(getActivity());
        }
        return selectedAdapter;
    }

    private void showSelectedDialog() {
        // A new dialog is built for each 24008 reply. Grid taps toggle selection, and tv_confirm
        // sends the batch follow and dismisses the dialog.
        final LayoutDialog dialog = new LayoutDialog(getActivity(),
                R.style.MyDialogStyle, R.layout.mask_unfollowed_entities);
        dialog.show();

        gridView = (GridView) dialog.findViewById(R.id.grid_view);

        gridView.setAdapter(getSelectedAdapter());
        gridView.setOnItemClickListener(new InviteItemClickListener(this));
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(new InviteConfirmClickListener(this, dialog));
        dialog.findViewById(R.id.tv_clean).setOnClickListener(new SegmentFragment(this));
    }
}
