/*
 * Shows a segment's place, visibility and label count, and lets the user edit them. onCreate reads
 * the segment profile from the arguments and subscribes to location and visibility-update
 * messages. onCreateView inflates one of two layouts depending on segment type, fills in the place
 * and visibility text, and sends the labels request; it also sends the visible-range request when
 * visibility type is 2. Row clicks open the place picker, the tag editor or the friend selector.
 * Their results return through onActivityResult (place and tag) or through the message pump
 * (visibility). Server replies are routed by request type in onRequestFinished.
 */
package com.zendarel.ta.biz.segment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.account2.FriendSelectFragment;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.entity.PlacePickFragment;
import com.zendarel.ta.biz.followed.feed.TagEditFragment;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.LongArrayUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.LabelProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.hidden.RealScene;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.entity.action.LabelsLoader;

import java.util.ArrayList;
import java.util.List;

public class SegmentSettingFragment extends BaseFragment implements
		View.OnClickListener, MessageHandler, RequestManager.RequestListener {
	/**
	 * Stays null when the inflated layout has no rl_place view, which is why onCreateView checks
	 * it before use.
	 */
	private RelativeLayout placeLayout;

	/**
	 * Starts from the profile and is later replaced by the visible-range reply or by a
	 * SEG_UPDATE_VISIBLE_SUCCESS message. It is shown through getVisibleTypeName.
	 */
	private int visibleType;

	private SegmentProfile segmentProfile; // 此片段的基本信息

	/**
	 * Filled only by LOCATION_UPDATE_SUCCESS. While it is null, onResume asks for a location
	 * again, and the place picker may be opened with a null location.
	 */
	private Location location;

	private int segmentType; // 片段类型

	/**
	 * Kept after the picker returns so the 15019 reply can broadcast it. It is null when the user
	 * cleared the place.
	 */
	private EntitySimpleProfile selectedPlace;

	private ArrayList<UserSimpleProfile> selectedUsers; // 片段可见列表

	/**
	 * Null until the visible-range reply or a visibility message supplies it. It is converted to a
	 * long array for the friend selector.
	 */
	private List<Long> groupIds = null;

	/**
	 * Displayed in tv_tag. If the tag editor's result lacks label_number, the value becomes -1 and
	 * the labels are not reloaded.
	 */
	private int labelCount = 0;
	/**
	 * Starts empty rather than null, so the clear() in the no-labels branch of onRequestFinished
	 * always has a list to work on.
	 */
	private ArrayList<LabelProfile> labelProfiles = new ArrayList<LabelProfile>(
			0);

	/**
	 * If the arguments carry no segment_profile, segmentType and visibleType keep their default of
	 * 0. For visibleType, 0 falls to the default label in getVisibleTypeName.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		segmentProfile = bundle.getParcelable("segment_profile");
		if (segmentProfile != null) {
			segmentType = segmentProfile.type;
			visibleType = segmentProfile.visibleType;
		}

		// Registered here and removed in onDestroy, so messages are received for the whole
		// fragment lifetime, even across view recreation.
		MessagePump.getInstance().addListener(MessageType.LOCATION_UPDATE_SUCCESS, this);
		MessagePump.getInstance().addListener(MessageType.SEG_UPDATE_VISIBLE_SUCCESS, this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// contentView is built once and reused, so the layout is inflated and the requests are
		// sent only on the first call.
		if (contentView == null) {
			// type 3: hidden segment
			if (segmentType == 3) {
				contentView = inflater.inflate(
						R.layout.fragment_hidden_setting_layout, container,
						false);

				View realSceneLayout = contentView
						.findViewById(R.id.rl_realscene);
				realSceneLayout.setOnClickListener(this);
			} else {
				contentView = inflater.inflate(
						R.layout.fragment_segment_setting_layout, container,
						false);
			}

			// rl_visible and rl_relation are used without null checks, so both layouts must
			// contain them.
			View visibleLayout = contentView
					.findViewById(R.id.rl_visible);
			visibleLayout.setOnClickListener(this);

			View relationLayout = contentView
					.findViewById(R.id.rl_relation);
			relationLayout.setOnClickListener(this);

			placeLayout = (RelativeLayout) contentView
					.findViewById(R.id.rl_place);
			if (placeLayout != null) {
				placeLayout.setOnClickListener(this);
				if (segmentProfile.placeEntity != null) {
					final TextView placeTxtView = (TextView) contentView
							.findViewById(R.id.tv_place);
					placeTxtView.setText(segmentProfile.placeEntity.name);
				}
			}

			String visibleName = getVisibleTypeName(visibleType);
			TextView visibleTxtView = (TextView) contentView
					.findViewById(R.id.tv_visible);
			visibleTxtView.setText(visibleName);

			// The same session supplies the ids for the visible-range request and the labels
			// request.
			Session session = SessionManager.getInstance().getSession();

			if (visibleType == 2) {
				// get visible range if is specifc friend
				Request request = ApiRequests.getSegVisibleRange(
						session.sessionId, session.uid,
						segmentProfile.entity.eid, segmentProfile.sid,
						0, 200);
				getApiClient().execute(request, this);
			}

			// 获取资源的标签
			Request request = ApiRequests.getSegLabels(session.sessionId,
					session.uid, segmentProfile.entity.eid,
					segmentProfile.sid);
			// The reply (type 15021) enables the tag row and attaches its click listener, so the
			// row cannot be tapped before labels load.
			getApiClient().execute(request, this);

			RelativeLayout tagRelativeLayout = (RelativeLayout) contentView
					.findViewById(R.id.rl_tag);
			tagRelativeLayout.setEnabled(false);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.setTitle2("片段设置");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Asks for a location again on every resume until one arrives. The answer comes back as a
		// LOCATION_UPDATE_SUCCESS message, not as a return value.
		if (location == null) {
			LocationService.getInstance().requestLocation(getActivity());
		}
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so that no pump message reaches this fragment after
		// destruction.
		MessagePump.getInstance().removeListenerFromAllTypes(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Only the place and tag rows use request codes (9 and 1), which onActivityResult matches.
		// The visibility screen is opened without a result; it reports back through
		// SEG_UPDATE_VISIBLE_SUCCESS.
		switch (view.getId()) {
			case R.id.rl_place: {

				Bundle bundle = new Bundle();
				bundle.putParcelable("location", location);
				ActivityLauncher.openForResult(this, PlacePickFragment.class.getName(),
						bundle, 9);
			}
			break;

			case R.id.rl_tag: {

				Bundle bundle = new Bundle();
				bundle.putLong("eid", segmentProfile.entity.eid);
				bundle.putLong("sid", segmentProfile.sid);
				bundle.putParcelableArrayList("label_profiles",
						labelProfiles);
				ActivityLauncher.openForResult(this, TagEditFragment.class.getName(),
						bundle, 1);
			}
			break;

			case R.id.rl_visible: {
				Bundle bundle = new Bundle();
				bundle.putLong("eid", segmentProfile.entity.eid);
				bundle.putLong("sid", segmentProfile.sid);

				bundle.putParcelableArrayList("users", selectedUsers);
				bundle.putInt("visible_type", visibleType);
				// Only the first real scene's rsid is passed on.
				List<RealScene> realScenes = segmentProfile.realScenes;
				if (realScenes != null && !realScenes.isEmpty()) {
					bundle.putLong("rsid",
							realScenes.get(0).rsid);
				}
				bundle.putLongArray("gids",
						LongArrayUtils.toLongArray(groupIds));

				bundle.putBoolean("show_group", true);
				bundle.putBoolean("show_type", true);
				bundle.putBoolean("can_cancle_preselected", true);
				// Segment type 3 uses select_friends_type 7 and hides the entity; every other type
				// uses 5 and shows it.
				if (segmentType == 3) {
					bundle.putInt("select_friends_type",
							7);
					bundle.putBoolean("show_with_entity", false);
				} else {
					bundle.putInt("select_friends_type",
							5);
					bundle.putBoolean("show_with_entity", true);
				}

				ActivityLauncher.open(getActivity(), FriendSelectFragment.class.getName(), bundle);
			}
			break;

			default:
				// Clicks on any other view are handed to BaseFragment.
				super.onClick(view);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		Session session = SessionManager.getInstance().getSession();
		switch (requestCode) {

			// 增加标签操作请求
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// The -1 default separates a result without label_number from a real count of
					// 0.
					labelCount = intent.getIntExtra("label_number",
							-1);
					if (labelCount != -1) {

						// 获取资源的标签
						RelativeLayout tagRelativeLayout = (RelativeLayout) contentView
								.findViewById(R.id.rl_tag);
						// The tag row is disabled again until the reloaded labels arrive in
						// onRequestFinished.
						tagRelativeLayout.setEnabled(false);

						Request request = ApiRequests.getSegLabels(
								session.sessionId, session.uid,
								segmentProfile.entity.eid, segmentProfile.sid);
						getApiClient().execute(request, SegmentSettingFragment.this);
					}
				}
				break;

			// 更新片段所在POI
			case 9:
				if (resultCode == Activity.RESULT_OK) {
					selectedPlace = intent
							.getParcelableExtra("entity_simple_profile");

					// Nothing is sent when both places are null or both have the same eid. For
					// example, a pick with eid 42 over a current place with eid 42 does nothing. A
					// null pick over an existing place clears the text and sends the update.
					if (!((selectedPlace == null && segmentProfile.placeEntity == null) ||
							(selectedPlace != null && segmentProfile.placeEntity != null && selectedPlace.eid == segmentProfile.placeEntity.eid))) {

						TextView entityText = (TextView) contentView
								.findViewById(R.id.tv_place);
						if (selectedPlace != null) {
							entityText.setText(selectedPlace.name);
							// The local profile and the text change right away, before the server
							// replies.
							segmentProfile.placeEntity = selectedPlace;
						} else {
							entityText.setText("");
							segmentProfile.placeEntity = null;
						}

						// When the pick is cleared, peid stays 0, and that value is what
						// updateSegPlace receives.
						long peid = 0;
						if (selectedPlace != null) {
							peid = selectedPlace.eid;
						}

						Request request = ApiRequests.updateSegPlace(
								session.sessionId, session.uid, segmentProfile.sid, peid);
						getApiClient().execute(request, SegmentSettingFragment.this);
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void handleMessage2(Message2 message, Bundle bundle) {
		switch (message.type) {
			case SEG_UPDATE_VISIBLE_SUCCESS: {
				// Falls back to 4 when visible_type is absent. The profile is updated as well, so
				// it holds the new type.
				visibleType = bundle.getInt("visible_type", 4);
				selectedUsers = bundle.getParcelableArrayList("users");
				groupIds = LongArrayUtils.toLongList(bundle.getLongArray("gids"));

				String visibleName = getVisibleTypeName(visibleType);
				segmentProfile.visibleType = visibleType;
				TextView t = (TextView) contentView.findViewById(R.id.tv_visible);
				t.setText(visibleName);
				break;
			}
			case LOCATION_UPDATE_SUCCESS:
				// Once this is set, onResume stops requesting locations.
				location = bundle.getParcelable("location");
				break;

			default:
				break;
		}
	}

	/**
	 * Maps codes 1 to 4 to their labels. Any other code, including 0, gets the same label as 4.
	 */
	private String getVisibleTypeName(int visibleType) {
		String name = null;
		switch (visibleType) {
			case 1:
				name = getString(R.string.label_visible_private);
				break;

			case 4:
				name = getString(R.string.label_with_ta);
				break;

			case 2:
				name = getString(R.string.label_visible_special);
				break;

			case 3:
				name = getString(R.string.label_visible_public);
				break;

			default:
				name = getString(R.string.label_with_ta);
				break;
		}

		return name;
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {

		// When isSystemError() is false, the reply goes to handleServiceError and none of the
		// per-type handling below runs.
		StateCode stateCode = resultData
				.getParcelable(ResponseKeys.retCode);
		if (!stateCode.isSystemError()) {
			handleServiceError(request, resultData);
			return;
		}

		switch (request.getRequestType()) {
			// segment labels loaded
			case 15021:
				contentView.findViewById(R.id.rl_tag)
						.setOnClickListener(this);

				// 获取资源的标签
				ArrayList<LabelProfile> userLabels = resultData
						.getParcelableArrayList(LabelsLoader.labelsKey);
				// A missing label list clears the stored profiles and sets the count to 0, so the
				// tag row shows 0.
				if (userLabels != null) {
					this.labelProfiles = resultData
							.getParcelableArrayList(LabelsLoader.labelsKey);
					labelCount = this.labelProfiles.size();
				} else {
					this.labelProfiles.clear();
					labelCount = 0;
				}
				RelativeLayout tagRelativeLayout = (RelativeLayout) contentView
						.findViewById(R.id.rl_tag);
				tagRelativeLayout.setEnabled(true);

				TextView tagCountTextView = (TextView) contentView
						.findViewById(R.id.tv_tag);
				tagCountTextView.setText(Integer.toString(labelCount));
				contentView.findViewById(R.id.rl_tag).setOnClickListener(this);

				break;

			// segment place updated
			case 15019: {
				ToastUtils.show(getActivity(), "修改位置成功");
				// Broadcasts the chosen place, which is null if it was cleared, so other listeners
				// can refresh.
				Bundle b = new Bundle();
				b.putParcelable("entity_simple_profile", selectedPlace);
				MessagePump.getInstance().post(MessageType.SEG_UPDATE_SEG_PLACE_SUCCESS, b);
			}
			break;

			// segment visible range loaded
			case 15004: {
				// Replaces the users, type and group ids that the friend selector will receive the
				// next time the visibility row is tapped.
				selectedUsers = resultData
						.getParcelableArrayList("visible_users");
				visibleType = resultData
						.getInt("visible_type");
				groupIds = LongArrayUtils.toLongList(resultData.getLongArray("visible_gids"));
			}
			break;

			default:
				break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData,
				  int httpErrorCode, int errorType) {

		// Error display is left to BaseFragment.
		showRequestError(request, resultData, httpErrorCode, errorType);
	}

}
