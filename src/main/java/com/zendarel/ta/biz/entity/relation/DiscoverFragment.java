/*
 * Shows the discover screen with two entries: the followed-entities feed and one fixed entity
 * page. Each resume sends request 24006 to ask whether followed entities have updates. When the
 * reply says so and carries an avatar, the avatar and new-text badge appear and hasUpdate is
 * recorded, then passed to the feed when it is opened. The message listener is added in onCreate
 * and removed in onDestroy.
 */
package com.zendarel.ta.biz.entity.relation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.followed.feed.FollowedFeedFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

/**
 * 发现导航界面。
 */
public  class DiscoverFragment extends BaseFragment implements View.OnClickListener, MessageHandler, RequestManager.RequestListener {

  private ImageView followedAvatar;
  private TextView followedNewText;
  /**
   * Result of the last handled 24006 reply; false until one arrives, and sent as has_update when
   * the feed opens.
   */
  private boolean hasUpdate = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered in onCreate, not with the view, so messages reach the fragment for its whole life
    // until onDestroy, even while its view is gone.
    MessagePump.getInstance().addListener(Message2.MessageType.ENTITY_HAS_FOWLLOWED_UPDATE, this);
  }

  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept in contentView and reused, so child lookups and click listeners
    // are only set up the first time.
    if (contentView == null) {
      contentView = inflater.inflate(R.layout.fragment_discover_layout, container, false);
      followedNewText = (TextView) contentView.findViewById(R.id.tv_followed_new);
      followedAvatar = (ImageView) contentView.findViewById(R.id.img_followed_eavatar);
      contentView.findViewById(R.id.rl_discover_followed_dynamic).setOnClickListener(this);
      contentView.findViewById(R.id.rl_product_strategy).setOnClickListener(this);
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setTitle2(getString(R.string.title_discover));
    leftButton.setVisibility(View.GONE);
  }

  @Override
  public void onResume() {
    super.onResume();
    Session session = SessionManager.getInstance().getSession();
    // Sent on every resume, so the badge is re-checked each time the screen returns; the session's
    // fields are read without a null check, so a session must exist.
    getApiClient().execute(ApiRequests.hasFollowedEntityUpdate(session.sessionId,session.uid), this);
  }

  @Override
  public void onDestroy() {
    MessagePump.getInstance().removeListenerFromAllTypes(this);
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    Bundle bundle = new Bundle();
    switch (v.getId()) {
    case R.id.rl_discover_followed_dynamic:
      // Opening the feed hides the badge at once, but hasUpdate keeps its value until the next
      // 24006 reply.
      followedAvatar.setVisibility(View.GONE);
      followedNewText.setVisibility(View.GONE);
      bundle.putBoolean("has_update", hasUpdate);
      ActivityLauncher.open(getActivity(), FollowedFeedFragment.class.getName(), bundle);
      break;
    case R.id.rl_product_strategy:
      EntitySimpleProfile entityProfile = new EntitySimpleProfile();
      // Only eid is set on the profile, so the entity screen always opens this one fixed id.
      entityProfile.eid = 299163080690937856L;
      bundle.putParcelable("entity_simple_profile", entityProfile);
      ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), bundle);
      break;
    default:
      super.onClick(v);
      break;
    }
  }

  @Override
  public void onRequestFinished(Request request, Bundle bundle) {
    // retCode is read without a null check, so every reply bundle must carry it.
    StateCode stateCode = bundle.getParcelable(ResponseKeys.retCode);
    // Replies for which isSystemError() is false take this branch: 24006 only logs the code and
    // other types go to handleServiceError. Replies where it is true fall through to the handling
    // below.
    if (!stateCode.isSystemError()) {
      switch (request.getRequestType()) {
      case 24006:
        Logger.warn("hasFollowedEntityUpdateRequest() error. retCode: %d", stateCode.code);
        break;
      default:
        handleServiceError(request, bundle);
        break;
      }
      return;
    }

    switch (request.getRequestType()) {
      case 24006:
        boolean has_update = bundle.getBoolean("has_update");
        String eavatar = bundle.getString("eavatar");
        // The badge needs both a true flag and a non-empty avatar; e.g. has_update true with an
        // empty eavatar hides the badge and sets hasUpdate to false.
        if (has_update && !TextUtils.isEmpty(eavatar)) {
          followedAvatar.setVisibility(View.VISIBLE);
          followedNewText.setVisibility(View.VISIBLE);
          // The thumbnail form of the avatar URL is shown with center-crop options.
          ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(eavatar), followedAvatar, ImageOptions.getCenterCropOptions());
          hasUpdate = true;
        } else {
          followedAvatar.setVisibility(View.GONE);
          followedNewText.setVisibility(View.GONE);
          hasUpdate = false;
        }
        break;
    }
  }

  @Override
  public void onRequestError(Request request, Bundle bundle, int statusCode, int errorType) {
    // A failed update check is only logged and leaves the badge as it was; other request types use
    // the shared error display.
    switch (request.getRequestType()) {
      case 24006:
        Logger.warn("hasFollowedEntityUpdateRequest() error. statusCode: %d, errorType: %d",
                statusCode, errorType);
        break;
      default:
        showRequestError(request, bundle, statusCode, errorType);
        break;
    }
  }

  @Override
  public void handleMessage2(Message2 message, Bundle extras) {
    SessionManager.getInstance().getSession();
    switch (message.type) {
      case ENTITY_HAS_FOWLLOWED_UPDATE:
        // A followed-update message drops the cached 24006 reply, so the badge is refreshed
        // from the server on the next request.
        getApiClient().removeCache(24006);
        break;
    }
  }
  
}
