/*
 * Shows nearby hidden items as custom markers on an AMap 2D map around the user's position, with a
 * location marker that turns with the compass. onCreate subscribes to location updates; the first
 * fix stores currentLocation and sends a nearby request, and later camera moves past a drift
 * threshold or zoom changes send area requests. Replies reach onRequestFinished, which replaces
 * nearbyHiddens and redraws through addNearbyMarkers; type 16011 also picks a zoom from the
 * farthest result. Selection mode lets the user draw on a mask view, which onRegionSelected turns
 * into a centre and radius. onResume restarts location and sensor tracking; onPause stops both and
 * clears the map.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.app.AlertDialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.followed.feed.NearbyHiddenFragment;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.widget.drawableview.DrawStyle;
import com.zendarel.ta.biz.widget.drawableview.DrawableView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.CoordinateConverter;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.ImageLoaderHelper;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.hidden.HiddenProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.entity.action.HiddenProfilesLoader;

import java.util.ArrayList;

public class NearbyHiddenMapFragment
		extends BaseFragment implements
		View.OnClickListener,
		AMap.InfoWindowAdapter,
		AMap.OnCameraChangeListener,
		AMap.OnInfoWindowClickListener,
		AMap.OnMapClickListener,
		AMap.OnMapLongClickListener,
		AMap.OnMarkerClickListener,
		DrawableView.OnDrawListener,
		MessageHandler,
		RequestManager.RequestListener,
		ComponentCallbacks,
		SensorEventListener {
	/**
	 * Drawing overlay above the map. Drawing is on only in selection mode, and a finished stroke
	 * arrives in onRegionSelected.
	 */
	private DrawableView maskView;
	/**
	 * Minimum milliseconds between handled compass events in onSensorChanged.
	 */
	final private int refreshInterval = 100;
	/**
	 * Set only after a bearing change is applied, so events dropped for a change under 3 degrees
	 * do not restart the throttle window.
	 */
	private long lastSensorTime = 0l;
	/**
	 * Last applied heading in degrees, folded into -180..180; the location marker is rotated by
	 * its negation.
	 */
	private float bearing;

	private MapView mapView;
	private AMap aMap;
	/**
	 * Replaced whole by each list reply. Bundle.getParcelableArrayList returns null when the key
	 * is absent, which is why addNearbyMarkers and onCameraChangeFinish test for null.
	 */
	private ArrayList<HiddenProfile> nearbyHiddens = new ArrayList<HiddenProfile>();
	/**
	 * Set only by the first location update. While it is null, the next update sends the nearby
	 * request; later updates move the marker but leave this value.
	 */
	private Location currentLocation;
	/**
	 * Point from which camera drift is measured in onCameraChangeFinish, and the target of the
	 * camera move after a 16011 reply.
	 */
	private LatLng currentLatLng;
	/**
	 * 0 means no baseline yet, and onCameraChangeFinish then takes the camera's level.
	 */
	private float zoomLevel = 15f;
	/**
	 * Largest distance among the drawn items. It is only ever raised inside addNearbyMarkers and
	 * feeds the zoom fitting for type 16011.
	 */
	private double maxDistance = 0;
	private Circle accuracyCircle;
	private Marker selectedMarker;
	/**
	 * Drift distance that triggers a new area request; recomputed from the scale on each finished
	 * camera change.
	 */
	private double moveThreshold = 100;
	private Marker locationMarker;
	private TextView locationTips;

	private SensorManager sensorManager;
	private Sensor compassSensor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MessagePump.getInstance().addListener(Message2.MessageType.LOCATION_UPDATE_SUCCESS, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and map are built once and reused, so a second onCreateView keeps the same
		// MapView and its markers' map.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_hidden_map, null);
			rightButton = (Button) contentView.findViewById(R.id.header_nav).findViewById(R.id.btn_right);
			rightButton.setText("圈选");
			rightButton.setOnClickListener(this);
			mapView = (MapView) contentView.findViewById(R.id.map);
			// MapView needs its lifecycle calls forwarded; onResume, onPause, onSaveInstanceState,
			// onLowMemory and onDestroy do the rest.
			mapView.onCreate(savedInstanceState);
			// Registers for application-level callbacks so onLowMemory can clear image and map
			// caches; undone in onDestroy.
			MyApplication.getInstance().registerComponentCallbacks(this);
			maskView = (DrawableView) contentView.findViewById(R.id.mask_view);
			maskView.setOnDrawListener(this);
			// Drawing stays off until toggleSelectionMode switches it on.
			maskView.setDrawEnabled(false);
			locationTips = (TextView) contentView.findViewById(R.id.tv_location_tips);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle2(getString(R.string.title_hidden_nearby));
		// aMap is obtained here; onResume and onPause use it, so this must run before them.
		setupMapView();
	}

	@Override
	public void onResume() {
		super.onResume();

		mapView.onResume();

		// Order matters: the location request and sensor registration start first, then markers
		// are rebuilt from the cached list because onPause cleared the map.
		refreshLocation();
		addNearbyMarkers();
		aMap.invalidate();
	}

	@Override
	public void onPause() {
		super.onPause();

		mapView.onPause();
		stopTracking();
		// Clearing removes the circle and all markers; onResume redraws them from nearbyHiddens.
		aMap.clear();
		clearMaskDrawing();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// The sensor is detached before the map is destroyed so no late compass event rotates a
		// marker on a destroyed map.
		unregisterSensorListener();

		mapView.onDestroy();
		aMap.clear();
		aMap = null;

		MyApplication.getInstance().unregisterComponentCallbacks(this);
		MessagePump.getInstance().removeListenerFromAllTypes(this);
		super.onDestroy();
	}

	private void setupMapView() {
		contentView.findViewById(R.id.btn_location).setOnClickListener(this);

		aMap = mapView.getMap();

		setupMapListeners();
	}

	private void setupMapListeners() {
		// TYPE_ORIENTATION is the platform's orientation sensor, whose values[0] is the azimuth in
		// degrees used by onSensorChanged.
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// The fragment is every map listener and the info window adapter, so all map events land
		// in this class.
		aMap.setOnMapClickListener((AMap.OnMapClickListener) this);
		aMap.setOnMarkerClickListener((AMap.OnMarkerClickListener) this);
		aMap.setOnMapLongClickListener((AMap.OnMapLongClickListener) this);
		aMap.setOnCameraChangeListener((AMap.OnCameraChangeListener) this);
		aMap.setOnInfoWindowClickListener((AMap.OnInfoWindowClickListener) this);
		aMap.setInfoWindowAdapter((AMap.InfoWindowAdapter) this);

		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);

		// With a cached fix, the camera starts at zoom 15 on it; otherwise it stays at the map's
		// default view until a location arrives.
		if (LocationService.getInstance().location != null) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationService.getInstance().location.latitude,
					LocationService.getInstance().location.longitude), 15));
		}
	}

	/**
	 * Flips between drawing and normal mode; the button label and mask visibility follow, and
	 * leaving the mode wipes any partial drawing.
	 */
	public void toggleSelectionMode() {
		if (maskView.isDrawEnabled()) {
			maskView.setDrawEnabled(false);
			rightButton.setText("圈选");
			maskView.setVisibility(View.GONE);
			clearMaskDrawing();
		} else {
			rightButton.setText("退出圈选");
			maskView.setVisibility(View.VISIBLE);
			maskView.setDrawEnabled(true);

			// The style is built once, on the first entry, and its canvas size is the mask's size
			// at that moment; later entries reuse it.
			if (drawStyle == null) {
				drawStyle = new DrawStyle();
				drawStyle.setStrokeColor(getResources().getColor(R.color.light_red_color));
				drawStyle.setShowCanvasBounds(true);
				drawStyle.setStrokeWidth(20f);
				drawStyle.setMinZoom(1.0f);
				drawStyle.setMaxZoom(3f);
				drawStyle.setCanvasHeight(maskView.getHeight());
				drawStyle.setCanvasWidth(maskView.getWidth());
				maskView.setDrawStyle(drawStyle);

			}
		}

	}

	/**
	 * 选择区域
	 */
	DrawStyle drawStyle;

	@Override
	public void onClick(View view) {
		// One handler serves the header button, the location button and the views inflated in
		// getInfoContents; those info-window cases rely on selectedProfile set by onMarkerClick.
		switch (view.getId()) {
			case R.id.btn_right:
				toggleSelectionMode();
				break;
			case R.id.img_more:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setItems(new String[] { getString(R.string.complain), getString(R.string.label_cancel) },
						new EntityActionClickListener(this));
				builder.show();
				break;
			case R.id.img_eavatar:
			case R.id.tv_ename:
				Bundle params = new Bundle();
				params.putParcelable("entity_simple_profile", selectedProfile.entity);
				ActivityLauncher.open(getActivity(), EntityFragment.class.getName(), params);
				break;
			case R.id.btn_location:
				// A zoom level below 10 is reset to 15 so recentring brings the user back to
				// street scale.
				if (zoomLevel < 10) {
					zoomLevel = 15;
				}
				refreshLocation();
				break;
			case R.id.img_scan:
				if (selectedProfile != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("scan_default_mode", 1);
					bundle.putString("scan_tips", selectedProfile.discoverURL);
					ActivityLauncher.open(getActivity(), ScanEntityFragment.class.getName(), bundle);
				}
				break;
			case R.id.tv_cname:
				Bundle params1 = new Bundle();
				params1.putParcelable("user_profile", selectedProfile.creator);
				ActivityLauncher.open(getActivity(), UserInfoFragment.class.getName(), params1);
				break;
			default:
				// Any other click goes to the base class, then the soft keyboard is toggled closed
				// if an input method is active.
				super.onClick(view);
				InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (manager.isActive()) {
					manager.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
		}
	}

	@Override
	public void onMapLongClick(LatLng latLng) {

	}

	// 收起当前选中标记的信息窗
	@Override
	public void onMapClick(LatLng latLng) {
		// Clears both the marker and its profile so onClick cases reading selectedProfile see no
		// stale choice.
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
			selectedMarker = null;
			selectedProfile = null;
		}
	}

	// 再次点击同一标记时收起信息窗，否则选中该标记并显示信息窗
	@Override
	public boolean onMarkerClick(Marker marker) {
		HiddenProfile profile = (HiddenProfile) marker.getObject();
		// Items are matched by hid, so a second tap on the same item closes its window even if the
		// marker was rebuilt.
		if (selectedProfile != null && selectedProfile.hid == profile.hid) {
			selectedProfile = null;
			marker.hideInfoWindow();
			selectedMarker = null;
		} else {
			selectedProfile = profile;
			selectedMarker = marker;
			marker.showInfoWindow();
		}
		// Returning true marks the click as handled, so the map does not run its own default
		// marker handling.
		return true;
	}

	final void addNearbyMarkers() {
		// Clearing first prevents duplicate markers, since this runs on every resume and every
		// list reply.
		aMap.clear();

		if (currentLocation != null) {
			// The circle is a fixed 20 m around the position, not a measured accuracy.
			accuracyCircle = aMap.addCircle(new CircleOptions()
					.center(new com.amap.api.maps2d.model.LatLng(currentLocation.latitude, currentLocation.longitude))
					.radius(20.0)
					.fillColor(getResources().getColor(R.color.trans_blue))
					.strokeColor(getResources().getColor(R.color.trans_blue))
					.strokeWidth(3f));
			locationMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.ic_location_marker))).anchor(0.5f, 0.5f));
			locationMarker.setPosition(new LatLng(currentLocation.latitude, currentLocation.longitude));
		}

		try {
			if (nearbyHiddens != null) {

				for (int i = 0; i < nearbyHiddens.size(); i++) {
					HiddenProfile hiddenProfile = nearbyHiddens.get(i);
					// A fresh bubble layout per item is filled and then turned into a bitmap icon
					// by fromView, so later changes to the view do not affect the marker.
					View bubbleView = LayoutInflater.from(getActivity()).inflate(R.layout.amap_custom_hidden_window, null);

					TextView tv = (TextView) bubbleView.findViewById(R.id.tv_title);
					ImageView img_hidden = (ImageView) bubbleView.findViewById(R.id.img_hidden);
					ImageView img_icon = (ImageView) bubbleView.findViewById(R.id.img_icon);
					RelativeLayout rl_bubble = (RelativeLayout) bubbleView.findViewById(R.id.rl_bubble);

					// Background colour by type: 3 is green, 2 is orange, any other type blue.
					if (hiddenProfile.type == 3) {
						rl_bubble.setBackgroundResource(R.drawable.green_bubble_arrow_down);
					} else if (hiddenProfile.type == 2) {
						rl_bubble.setBackgroundResource(R.drawable.orange_bubble_arrow_down);
					} else {
						rl_bubble.setBackgroundResource(R.drawable.blue_bubble_arrow_down);
					}

					if (hiddenProfile.hasDiscovered) {
						img_icon.setImageResource(R.drawable.ic_hidden_discovered);
					} else {
						img_icon.setImageResource(R.drawable.ic_hidden_to_discover);
					}

					if (hiddenProfile != null && !TextUtils.isEmpty(hiddenProfile.message)) {
						tv.setVisibility(View.VISIBLE);
						tv.setText(hiddenProfile.message);
					} else {
						tv.setVisibility(View.GONE);
					}
					ImageLoaderHelper.displayImage(ImageType.THUMBNAILS.withImageType(hiddenProfile.discoverURL),
							img_hidden, ImageOptions.getHeaderOptions());
					// Marker icon is centred on the point because of the 0.5, 0.5 anchor.
					Marker marker = aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromView(bubbleView)));
					// Type 1 coordinates go through wgsToGcj before placing. All other types are
					// placed as stored.
					if (hiddenProfile.location.coordinateType == 1) {
						LatLonPoint converted = CoordinateConverter.wgsToGcj(hiddenProfile.location.latitude,
								hiddenProfile.location.longitude);
						marker.setPosition(new LatLng(converted.getLatitude(), converted.getLongitude()));
					} else {
						marker.setPosition(new LatLng(hiddenProfile.location.latitude, hiddenProfile.location.longitude));
					}

					marker.setTitle(hiddenProfile.location.address);
					// The profile is attached so click and info-window callbacks can read it back
					// with getObject.
					marker.setObject(hiddenProfile);
					marker.setDraggable(false);

					if (hiddenProfile.distance > maxDistance) {
						maxDistance = hiddenProfile.distance;
					}
				}
			}
		} catch (OutOfMemoryError err) {
			Logger.error("initMapMarkers:%s", err.getMessage());
			MyApplication.getInstance().onLowMemory();
		}
	}

	HiddenProfile selectedProfile;

	// 请求该标记对应的片段详情
	@Override
	public void onInfoWindowClick(Marker marker) {
		HiddenProfile profile = (HiddenProfile) marker.getObject();

		Session session = SessionManager.getInstance().getSession();

		// Reply arrives as request type 15016 in onRequestFinished, which opens the segment
		// detail.
		getApiClient().execute(ApiRequests.getSegProfile(session.sessionId, session.uid, profile.hid), this);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null here lets the map draw its standard window frame around the view from
		// getInfoContents.
		return null;
	}

	// 信息窗内容
	@Override
	public View getInfoContents(Marker marker) {
		HiddenProfile profile = (HiddenProfile) marker.getObject();
		// A new window view is inflated on every call, so listeners are wired again each time.
		View infoWindow = LayoutInflater.from(getActivity()).inflate(R.layout.hidden_nearyby_info_window_layout, null);
		ImageView img_hidden_background = (ImageView) infoWindow.findViewById(R.id.img_hidden_background);
		ImageView img_eavatar = (ImageView) infoWindow.findViewById(R.id.img_eavatar);
		ImageView img_scan = (ImageView) infoWindow.findViewById(R.id.img_scan);
		TextView tv_cname = (TextView) infoWindow.findViewById(R.id.tv_cname);
		TextView tv_address = (TextView) infoWindow.findViewById(R.id.tv_adress);
		TextView tv_ename = (TextView) infoWindow.findViewById(R.id.tv_ename);
		TextView tv_message = (TextView) infoWindow.findViewById(R.id.hidden_message);

		infoWindow.findViewById(R.id.img_more).setOnClickListener(this);
		tv_ename.setOnClickListener(this);
		img_eavatar.setOnClickListener(this);
		tv_cname.setOnClickListener(this);
		img_scan.setOnClickListener(this);

		ImageLoaderHelper.displayImage(ImageType.ORIG.withImageType(profile.discoverURL), img_hidden_background,
				ImageOptions.getHeaderOptions());
		ImageLoaderHelper.displayImage(ImageType.NORMAL.withImageType(profile.entity.avatarURL), img_eavatar,
				ImageOptions.getCenterCropOptions());

		if (FileUtils.isBlank(profile.message)) {
			String tips = null;
			// Types other than 1, 2 and 3 leave tips null, so the text view shows nothing.
			switch (profile.type) {
				case 3:
					tips = getString(R.string.hidden_nearby_passerby_desc);
					break;
				case 1:
					tips = getString(R.string.hidden_nearby_private_desc);
					break;
				case 2:
					tips = getString(R.string.hidden_nearby_special_desc);
					break;
			}
			tv_message.setText(tips);
		} else {
			tv_message.setText(profile.message);
		}
		return infoWindow;
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		getBaseActivity().getTipDialog().hide();

		StateCode code = resultData.getParcelable(ResponseKeys.retCode);
		// Processing continues only when isSystemError() returns true; any other code is passed to
		// handleServiceError and the reply is dropped.
		if (!code.isSystemError()) {
			handleServiceError(request, resultData);
			return;
		}

		switch (request.getRequestType()) {
			case 15020:
				nearbyHiddens = resultData.getParcelableArrayList(HiddenProfilesLoader.hiddenProfilesKey);
				addNearbyMarkers();
				break;
			case 15016:
				SegmentProfile segment = resultData.getParcelable("segment_profile");
				if (segment != null) {
					Bundle params = new Bundle();
					params.putParcelable("segment_profile", segment);
					params.putBoolean("seg_from_out", true);
					ActivityLauncher.open(getActivity(), SegmentDetailFragment.class.getName(), params);
				}

				break;

			case 16011:
				nearbyHiddens = resultData.getParcelableArrayList("nearby_hiddens");
				addNearbyMarkers();

				// Worked case: maxDistance 5400 over a 1080 px screen gives targetZoom 5; at scale
				// 1.2 the ratio is about 4.17, log2 about 2.06, rounded up to 3, so zoom 16
				// becomes 13, never below 3.
				float targetZoom = 0;
				float zoom = aMap.getScalePerPixel();
				float targetDis = (float) maxDistance;
				float screenWidth = DeviceUtils.getScreenWidth(getActivity());
				// targetZoom is the farthest hidden distance spread over the screen width in
				// pixels, compared with zoom on the same scale. With no results maxDistance
				// stays 0, targetZoom is 0, and zoomLevel is left unchanged.
				targetZoom = targetDis / screenWidth;
				if (zoom > 0 && targetZoom > 0) {
					zoomLevel = aMap.getCameraPosition().zoom;
					if (zoom < targetZoom) {
						/**
						 * 当前地图中的点显示的比例尺级别比期望的大，表明地图离用户过校，点看起来不够集中
						 */
						double ratio = (targetZoom / zoom);// 期望比例尺与当前比例尺之比
						double level = Math.log10(ratio) / Math.log10(2);// 取对数得到等级之间的差距
						level = Math.ceil(level);

						zoomLevel -= level;
						if (zoomLevel > 3) {
						} else {
							zoomLevel = 3;
						}
					} else if (zoom > targetZoom) {
						/**
						 * 当前地图中的点显示的比例尺级别比期望的小，地图在用户远处
						 */
						double ratio = (zoom / targetZoom);
						double level = Math.log10(ratio) / Math.log10(2);
						level = Math.ceil(level);
						zoomLevel += level;
						if (zoomLevel < 20) {
						} else {
							zoomLevel = 20;
						}
					}
				}
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomLevel));
				// Posts a RefreshRunnable for this fragment after 500 ms.
				ThreadHelper.postDelayed(500, new RefreshRunnable(this));
				break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int error, int extendedInfo) {
		getBaseActivity().getTipDialog().hide();

		showRequestError(request, resultData, error, extendedInfo);
	}

	private void clearMaskDrawing() {
		maskView.clear();
	}

	@Override
	public void onRegionSelected(int x1, int y1, int x2, int y2) {
		// The stroke's start becomes the centre and the straight-line distance to its end, in
		// metres, becomes the radius; a zero radius, such as a tap without a drag, is ignored.
		LatLng p1 = aMap.getProjection().fromScreenLocation(new Point(x1, y1));
		LatLng p2 = aMap.getProjection().fromScreenLocation(new Point(x2, y2));

		int radius = (int) AMapUtils.calculateLineDistance(p1, p2);

		if (radius > 0) {
			Bundle params = new Bundle();
			params.putInt("radius", radius);
			Location location = new Location();
			// Same coordinate type as every other location built from map coordinates in this
			// class.
			location.coordinateType = 2;
			location.latitude = p1.latitude;
			location.longitude = p1.longitude;
			params.putParcelable("location", location);
			ActivityLauncher.open(getActivity(), NearbyHiddenFragment.class.getName(), params);

			// Selection mode is on while a region can be drawn, so this call turns it off and
			// restores the button label.
			toggleSelectionMode();
			clearMaskDrawing();
		}
	}

	@Override
	public void onLowMemory() {
		ImageLoader.getInstance().clearMemoryCache();
		mapView.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void handleMessage2(Message2 msg, Bundle bundle) {
		switch (msg.type) {
			case LOCATION_UPDATE_SUCCESS:
				Location loc = (Location) bundle.getParcelable("location");

				// Both the marker and the circle are created together in addNearbyMarkers, so a
				// non-null marker means the circle exists too.
				if (locationMarker != null) {
					LatLng pos = new LatLng(loc.latitude, loc.longitude);
					locationMarker.setPosition(pos);
					accuracyCircle.setCenter(pos);
				}

				if (currentLocation == null) {
					// A zero zoom level is replaced with 15 before the first request.
					zoomLevel = zoomLevel != 0 ? zoomLevel : 15;
					currentLatLng = new LatLng(loc.latitude, loc.longitude);
					currentLocation = loc;
					Session session = SessionManager.getInstance().getSession();
					getApiClient().execute(
							ApiRequests.getRealscenesNearby(session.sessionId, session.uid, currentLocation, 0, 10), this);
				} else if (locationTips.getVisibility() == View.VISIBLE) {

				}

				// The waiting tip from refreshLocation is hidden on every successful update.
				locationTips.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Shows the waiting tip, asks LocationService for a fix and starts the compass; the camera
	 * jumps only when a location is already known.
	 */
	public void refreshLocation() {
		locationTips.setVisibility(View.VISIBLE);
		LocationService.getInstance().requestLocation(getActivity(), false);
		registerSensorListener();
		if (currentLocation != null) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.latitude, currentLocation.longitude),
					zoomLevel));
		}
	}

	public void stopTracking() {
		LocationService.getInstance().stopLocation();
		unregisterSensorListener();
	}

	public void registerSensorListener() {
		// Unregistering first keeps repeated calls from onResume and the location button from
		// adding the listener twice.
		unregisterSensorListener();
		sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unregisterSensorListener() {
		sensorManager.unregisterListener(this, compassSensor);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events within 100 ms of the last applied change are dropped.
		if (System.currentTimeMillis() - lastSensorTime < refreshInterval) {
			return;
		}

		switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				// Worked cases: azimuth 350 with rotation 90 gives 440 % 360 = 80; azimuth 350 at
				// rotation 0 gives 350, folded to -10; azimuth 10 at rotation -90 stays -80, since
				// Java's % keeps the sign.
				float filteredX = (event.values[0] + getDisplayRotation(getActivity())) % 360;
				if (filteredX > 180) {
					filteredX -= 360;
				} else if (filteredX < -180) {
					filteredX += 360;
				}

				// The difference is not wrapped, so 179 against -179 counts as a 358 degree change
				// and is applied.
				float diff = Math.abs(bearing - filteredX);

				if (diff < 3) {
					return;
				}
				bearing = filteredX;

				if (locationMarker != null) {
					locationMarker.setRotateAngle(-bearing);
					aMap.invalidate();
				}
				lastSensorTime = System.currentTimeMillis();
				break;
		}
	}

	/**
	 * Maps the display rotation constant to degrees added to the azimuth; 270 is returned as -90
	 * so the sum stays nearer the -180..180 range.
	 */
	public static int getDisplayRotation(Context context) {
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();

		switch (rotation) {
			case Surface.ROTATION_0:
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = -90;
				break;
			default:
				rotation = 0;
				break;
		}
		return rotation;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	// 地图移动超过可漂移距离或缩放级别变化后，重新请求可视区域内的内容
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		Session session = SessionManager.getInstance().getSession();
		// Scale in map units per screen pixel; multiplying by pixel sizes gives the area sizes
		// below.
		float zoom = aMap.getScalePerPixel();
		// The drift threshold is a third of the screen width times zoom. The request area adds
		// it to each screen side. For example, width 1080 and zoom 2 give a threshold of 720 and
		// an area width of 1080 × 2 + 720 = 2880; the log labels these as metres.
		moveThreshold = DeviceUtils.getScreenWidth(getActivity()) * zoom / 3;
		double screenWidth = DeviceUtils.getScreenWidth(getActivity()) * zoom + moveThreshold;
		double screenHeight = DeviceUtils.getScreenHeight(getActivity()) * zoom + moveThreshold;
		if (zoomLevel == 0) {
			zoomLevel = cameraPosition.zoom;
			currentLatLng = cameraPosition.target;
			// On the first baseline an area request is sent only if no items are loaded yet.
			if (nearbyHiddens == null || nearbyHiddens.size() == 0) {
				Location loc = new Location();
				loc.coordinateType = 2;
				loc.latitude = currentLatLng.latitude;
				loc.longitude = currentLatLng.longitude;
				RequestHub.getInstance(getActivity()).execute(
						ApiRequests.getRealscenesInArea(session.sessionId, session.uid, screenWidth, screenHeight, loc), this);
			}
			Logger.debug("屏幕宽:%f米,高:%f米,可漂移距离:%f米", screenWidth, screenHeight, moveThreshold);
		} else {
			if (currentLatLng == null) {
				currentLatLng = cameraPosition.target;
			}

			// Distance is truncated to whole metres before it is compared with the threshold.
			int dis = (int) AMapUtils.calculateLineDistance(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude), currentLatLng);
			if (dis >= moveThreshold) {
				Logger.debug("可漂移距离：%f米,当前偏移了：%d米", moveThreshold, dis);
				zoomLevel = cameraPosition.zoom;
				currentLatLng = cameraPosition.target;
				Location loc = new Location();
				loc.coordinateType = 2;
				loc.latitude = currentLatLng.latitude;
				loc.longitude = currentLatLng.longitude;
				RequestHub.getInstance(getActivity()).execute(
						ApiRequests.getRealscenesInArea(session.sessionId, session.uid, screenWidth, screenHeight, loc), this);
			} else if (zoomLevel != cameraPosition.zoom) {
				zoomLevel = cameraPosition.zoom;
				currentLatLng = cameraPosition.target;
				Location loc = new Location();
				loc.coordinateType = 2;
				loc.latitude = currentLatLng.latitude;
				loc.longitude = currentLatLng.longitude;
				RequestHub.getInstance(getActivity()).execute(
						ApiRequests.getRealscenesInArea(session.sessionId, session.uid, screenWidth, screenHeight, loc), this);
				Logger.debug("屏幕宽:%f米,高:%f米,缩放级别有变化：%f", screenWidth, screenHeight, zoomLevel);
			}
		}
	}

}
