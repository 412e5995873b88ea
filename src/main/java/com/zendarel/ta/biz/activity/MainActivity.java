package com.zendarel.ta.biz.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.account.AboutFragment;
import com.zendarel.ta.biz.account.AccountBindFragment;
import com.zendarel.ta.biz.account2.PrivateSettingFragment;
import com.zendarel.ta.biz.account2.UserProfileFragment;
import com.zendarel.ta.biz.detail.listeners.ScanEntityFragment;
import com.zendarel.ta.biz.emsg.ui.EmsgActiveListFragment;
import com.zendarel.ta.biz.entity.relation.DiscoverFragment;
import com.zendarel.ta.biz.entity.relation.FriendWorldFragment;
import com.zendarel.ta.biz.entity.relation.IndexFragment;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.biz.provider.friend.FriendProvider;
import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.helper.VersionUpdateManager;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

/**
 * Main screen: four tabs (home, discover, friends, messages), a scan button between them and a
 * drawer with the user's own screens. On creation it checks for a new version, registers with the
 * push agent and takes the payload StartActivity or a push notification hands it.
 */
public class MainActivity extends TabBaseActivity implements View.OnClickListener, RequestManager.RequestListener {

    private static MainActivity instance;

    Handler handler = new Handler();
    DrawerLayout drawerLayout;
    View drawerContainer;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main_layout);

        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        drawerContainer = findViewById(R.id.main_drawer_container);
        drawerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new DrawerWidthListener(this,
                DeviceUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.dp_70)));
        ((TextView) findViewById(R.id.drawer_about)).setText(
                String.format(getString(R.string.title_about), getString(R.string.app_name_cn)));
        int[] ids = { R.id.tab_index, R.id.tab_discover, R.id.tab_scan, R.id.tab_friend, R.id.tab_emsg,
                R.id.drawer_profile, R.id.drawer_private_setting, R.id.drawer_account, R.id.drawer_about };
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }

        addTab("index", IndexFragment.class, null, R.id.main_tab_container);
        addTab("discover", DiscoverFragment.class, null, R.id.main_tab_container);
        addTab("friend", FriendWorldFragment.class, null, R.id.main_tab_container);
        addTab("emsg", EmsgActiveListFragment.class, null, R.id.main_tab_container);
        switchTab("index");

        VersionUpdateManager.getInstance().init(this);
        PushAgent.getInstance(this).enable(new PushMessageListener(this));
        // The friends tab's "new friends" badge shows the count of friend requests waiting.
        FriendProvider.getInstance().fetchNewFriendCount();
        takePayload(getIntent());
    }

    /** The one main screen (singleTask) is brought back: a notification or StartActivity hands it a payload. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        takePayload(intent);
    }

    private void takePayload(Intent intent) {
        // An owner invitation shared by WechatShare.shareInviteEntity carries
        // "sat=5&share_type=1&code=<invitation code>".
        String thirdPartyRequest = intent.getStringExtra("thrid_app_to_ta_request");
        if (!TextUtils.isEmpty(thirdPartyRequest)) {
            Uri payload = Uri.parse("?" + thirdPartyRequest);
            if ("5".equals(payload.getQueryParameter("sat"))) {
                Session session = SessionManager.getInstance().getSession();
                RequestHub.getInstance(this).execute(ApiRequests.verifyInvitationCode(session.sessionId,
                        session.uid, payload.getQueryParameter("code")), this);
            }
        }
        // A push opened from the notification bar goes where PushMessageTask sends in-app ones.
        if (!TextUtils.isEmpty(intent.getStringExtra("push_to_ta_request"))) {
            MessagePump.getInstance().post(MessageType.UMENG_PUSH_MSG, intent.getExtras());
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawer(drawerContainer);
        } else {
            drawerLayout.openDrawer(drawerContainer);
        }
    }

    void uploadDeviceToken() {
        Session session = SessionManager.getInstance().getSession();
        RequestHub.getInstance(this).execute(ApiRequests.updateDeviceToken(session.sessionId, session.uid,
                PushAgent.getInstance(this).getRegistrationId()), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_index:
                switchTab("index");
                break;
            case R.id.tab_discover:
                switchTab("discover");
                break;
            case R.id.tab_scan:
                // Scan for hidden items, or hide one on any of the user's entities (the screen lists
                // them), full screen as the entity message list opens it.
                startActivity(new Intent(this, FullScreenActivity.class).putExtra("clazz",
                        ScanEntityFragment.class.getName()));
                break;
            case R.id.tab_friend:
                switchTab("friend");
                break;
            case R.id.tab_emsg:
                switchTab("emsg");
                break;
            case R.id.drawer_profile:
                ActivityLauncher.open(this, UserProfileFragment.class.getName(), null);
                break;
            case R.id.drawer_private_setting:
                ActivityLauncher.open(this, PrivateSettingFragment.class.getName(), null);
                break;
            case R.id.drawer_account:
                ActivityLauncher.open(this, AccountBindFragment.class.getName(), null);
                break;
            case R.id.drawer_about:
                ActivityLauncher.open(this, AboutFragment.class.getName(), null);
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        StateCode retCode = resultData.getParcelable(ResponseKeys.retCode);
        if (!retCode.isSystemError()) {
            Logger.warn("request %d failed. retCode: %d", request.getRequestType(), retCode.code);
            return;
        }
        switch (request.getRequestType()) {
            case 14044: {
                // Invitation code verified: the entity joins the home list, then one of the two dialogs.
                UserRelatedEntityProfile relatedEntityProfile = resultData.getParcelable("related_entity_profile");
                if (relatedEntityProfile != null) {
                    if (!RelatedEntityProvider.getInstance().containsEntity(relatedEntityProfile.entity.eid)) {
                        RelatedEntityProvider.getInstance().addEntity(relatedEntityProfile);
                    }
                    if (retCode.isTokenExpired()) {
                        showMoveDialog(relatedEntityProfile);
                    } else {
                        showAgreeDialog(relatedEntityProfile);
                    }
                }
                break;
            }
            case 15016: {
                // The move guide asked for by SessionDialogClickListener.
                SegmentProfile segment = resultData.getParcelable("segment_profile");
                if (segment != null) {
                    Bundle args = new Bundle();
                    args.putParcelable("segment_profile", segment);
                    args.putBoolean("seg_from_out", true);
                    ActivityLauncher.open(this, SegmentDetailFragment.class.getName(), args);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        Logger.warn("request %d error. statusCode: %d, errorType: %d", request.getRequestType(), statusCode,
                errorType);
    }

    private void showAgreeDialog(UserRelatedEntityProfile relatedEntityProfile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(String.format(getString(R.string.alert_title_agree_to_own), relatedEntityProfile.entity.name));
        builder.setMessage(String.format(getString(R.string.alert_msg_agree_to_own), relatedEntityProfile.entity.name));
        builder.setPositiveButton(getString(R.string.button_i_know),
                new ProfileDialogClickListener(this, relatedEntityProfile));
        builder.show();
    }

    private void showMoveDialog(UserRelatedEntityProfile relatedEntityProfile) {
        String kind;
        if (relatedEntityProfile.entity.subType == 1) {
            kind = "家";
        } else if (relatedEntityProfile.entity.subType == 7) {
            kind = "寝室";
        } else if (relatedEntityProfile.entity.subType == 8) {
            kind = "班级";
        } else {
            kind = "群体";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.has_been_owner));
        builder.setMessage(String.format(getString(R.string.move_notice), kind, kind));
        builder.setPositiveButton(getString(R.string.button_how_to_move),
                new SessionDialogClickListener(this, SessionManager.getInstance().getSession()));
        builder.setNegativeButton(getString(R.string.button_i_know), new EmptyDialogClickListener(this));
        builder.show();
    }
}
