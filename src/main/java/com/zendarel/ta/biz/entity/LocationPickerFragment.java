/*
 * Fragment that shows an AMap 2D map and lets the user pick a location, which it returns when
 * confirm is pressed. A point can come from the fragment arguments, a map long press, the locate
 * button or a typed search. Each point is resolved by asynchronous geocoding: reverse results pass
 * through onRegeocodeSearched and showRegeocodeResult, and search results through
 * onGeocodeSearched and showGeocodeResult. Both draw a marker and overwrite the shared
 * selectedLocation. On confirm, a set eid leads through a dialog and an update request whose reply
 * reaches onRequestFinished. Without an eid, the location is posted at once through MessagePump
 * and the fragment leaves. MapView lifecycle calls are forwarded from the fragment's own.
 */
package com.zendarel.ta.biz.entity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.widget.ClearEditText;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.CoordinateConverter;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.lbs.Location;

/**
 * LBS 控制类
 */
public class LocationPickerFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, com.amap.api.location.AMapLocationListener,
        com.amap.api.maps2d.AMap.InfoWindowAdapter, com.amap.api.maps2d.AMap.OnInfoWindowClickListener, com.amap.api.maps2d.AMap.OnMapLongClickListener, com.amap.api.maps2d.AMap.OnMarkerDragListener,
        com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener, RequestManager.RequestListener {

    /**
     * Read from the update_coords argument; when false the confirm bar is hidden and the confirm
     * button case does nothing.
     */
    public boolean updateCoords;
    /**
     * Entity id from the eid argument; above 0 the confirm goes through a dialog and a server
     * update, otherwise the location is only posted locally.
     */
    public long eid;
    /**
     * Coordinate system of the incoming longitude and latitude arguments; only the value 1
     * converts the start point with wgsToGcj.
     */
    public int coordinateType;

    private MapView mapView;
    private RelativeLayout confirmBar;
    /**
     * Package-visible so InputTipsListener can attach the suggestion adapter to it.
     */
    ClearEditText searchEdit;

    private com.amap.api.maps2d.AMap aMap;

    /**
     * Starts as (0,0), which initFromArguments treats as "no point"; each successful reverse
     * geocode replaces it with the query point.
     */
    public LatLonPoint centerPoint = new LatLonPoint(0, 0);
    private com.amap.api.services.geocoder.GeocodeSearch geocodeSearch;
    /**
     * Marker for the first search match, drawn in showGeocodeResult.
     */
    private com.amap.api.maps2d.model.Marker geocodeMarker;
    /**
     * Marker for the latest reverse-geocoded point, drawn in showRegeocodeResult.
     */
    private com.amap.api.maps2d.model.Marker regeocodeMarker;
    /**
     * Created on demand in startLocating, then destroyed and set to null in onPause and onDestroy.
     */
    private com.amap.api.location.LocationManagerProxy locationClient;
    /**
     * Set by a long press so that the next reverse geocode result keeps the camera where the user
     * is looking; cleared after each shown result.
     */
    private boolean userMovedMap;

    /**
     * Value handed back on confirm. Each geocode or reverse geocode result overwrites it. Until
     * then its latitude and longitude stay 0, which the confirm check treats as empty.
     */
    public Location selectedLocation = new Location();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, wires listeners and reads the arguments; later calls keep
        // the existing contentView, so initFromArguments runs once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_location_setting, null);
            searchEdit = (ClearEditText) contentView.findViewById(R.id.filter_edit);
            confirmBar = (RelativeLayout) contentView.findViewById(R.id.rl_confirm_bar);
            searchEdit.addTextChangedListener(this);
            searchEdit.setOnEditorActionListener(this);
            mapView = (MapView) contentView.findViewById(R.id.map);
            // The map view receives onCreate before initFromArguments takes its AMap and sets it
            // up.
            mapView.onCreate(savedInstanceState);
            initFromArguments();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.title_location));
    }

    @Override
    public void onResume() {
        super.onResume();
        // 地图生命周期管理
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 地图生命周期管理
        mapView.onPause();
        // Updates stop whenever the fragment pauses; nulling the client makes the next
        // startLocating build a new one.
        if (locationClient != null) {
            locationClient.removeUpdates(this);
            locationClient.destroy();
        }
        locationClient = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // toggleSoftInput flips the keyboard's visibility each time the fragment starts.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state goes into the same bundle that onCreateView later passes to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 地图生命周期管理
        mapView.onDestroy();
        // Usually already null after onPause; the check keeps a second destroy from running on a
        // null client.
        if (locationClient != null) {
            locationClient.removeUpdates(this);
            locationClient.destroy();
        }
        locationClient = null;
    }

    /**
     * Needs non-null fragment arguments; each missing key falls back to its default. Without
     * longitude and latitude, the first reverse geocode is therefore skipped.
     */
    private void initFromArguments() {
        userMovedMap = false;
        eid = getArguments().getLong("eid", 0L);
        updateCoords = getArguments().getBoolean("update_coords", false);
        coordinateType = getArguments().getInt("coordinate_type", 0);
        centerPoint.setLongitude(getArguments().getDouble("longitude", 0.0));
        centerPoint.setLatitude(getArguments().getDouble("latitude", 0.0));
        contentView.findViewById(R.id.btn_location)
                .setOnClickListener(this);
        contentView.findViewById(R.id.btn_confirm)
                .setOnClickListener(this);
        // INVISIBLE hides the confirm bar but keeps its space in the layout.
        if (!updateCoords) contentView.findViewById(R.id.rl_confirm_bar).setVisibility(View.INVISIBLE);
        // 初始化geocodeSearch
        geocodeSearch = new com.amap.api.services.geocoder.GeocodeSearch(getActivity());
        // 设置回调监听
        geocodeSearch.setOnGeocodeSearchListener(this);

        // aMap must be assigned before setupMapUi, which registers listeners on it.
        aMap = mapView.getMap();
        setupMapUi();

        // 初始化坐标
        if (centerPoint.getLongitude() > 0 && centerPoint.getLatitude() > 0) {
            // Only type 1 is converted; other positive types use the argument values as given.
            if (coordinateType > 0) {
                if (coordinateType == 1) {
                    centerPoint =
                            CoordinateConverter.wgsToGcj(centerPoint.getLatitude(), centerPoint.getLongitude());
                }
            }

            // 反地理编码
            reverseGeocode(centerPoint);
        }
    }

    /**
     * This fragment becomes the handler for info windows, long presses and marker drags on this
     * map.
     */
    private void setupMapUi() {
        // 设置 AMap 监听
        aMap.setOnInfoWindowClickListener((com.amap.api.maps2d.AMap.OnInfoWindowClickListener) this);
        aMap.setInfoWindowAdapter((com.amap.api.maps2d.AMap.InfoWindowAdapter) this);
        aMap.setOnMapLongClickListener((com.amap.api.maps2d.AMap.OnMapLongClickListener) this);
        aMap.setOnMarkerDragListener((com.amap.api.maps2d.AMap.OnMarkerDragListener) this);

        // 地图控件设置
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * =====================================================================
     * 地图操作相关
     */

    /**
     * 显示反地理编码结果
     */
    private void showRegeocodeResult(com.amap.api.services.geocoder.RegeocodeResult res) {
        // Clearing also removes the search marker, though geocodeMarker keeps its reference until
        // the next search result replaces it.
        aMap.clear();// 清空地图上的所有覆盖物
        if (regeocodeMarker != null) {
            regeocodeMarker.remove();
            regeocodeMarker = null;
        }
        // Hue 0 marks reverse geocode results, against hue 240 for search results; the anchor
        // centres the icon on the point.
        regeocodeMarker = aMap.addMarker(
                new MarkerOptions().anchor(0.5f, 0.5f)
                        .icon(com.amap.api.maps2d.model.BitmapDescriptorFactory.defaultMarker(0.0f)));
        // The camera moves to the point at zoom 15, except right after a long press, where the
        // point is already in view.
        if (!userMovedMap) {
            aMap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.newLatLngZoom(LocationService.toLatLng(res.getRegeocodeQuery().getPoint()), 15));
        }

        // Resetting here means only one result follows a long press without a camera move. A
        // failed request leaves the flag set, so the next successful result also keeps the camera.
        userMovedMap = false;

        // The position comes from the query point rather than the address, so the marker stays
        // exactly where it was requested.
        regeocodeMarker.setPosition(LocationService.toLatLng(res.getRegeocodeQuery().getPoint()));
        String address = res.getRegeocodeAddress().getCity();
        String detail = res.getRegeocodeAddress().getFormatAddress();
        // City as title and formatted address as snippet; showInfoWindow renders them through
        // getInfoContents and render.
        regeocodeMarker.setTitle(address);
        regeocodeMarker.setSnippet(detail);
        regeocodeMarker.setDraggable(true);
        regeocodeMarker.showInfoWindow();

        // Every field of selectedLocation is replaced, with coordinateType fixed at 2 for results
        // stored here.
        selectedLocation.province = res.getRegeocodeAddress().getProvince();
        selectedLocation.city = res.getRegeocodeAddress().getCity();
        selectedLocation.region = res.getRegeocodeAddress().getDistrict();
        selectedLocation.address = res.getRegeocodeAddress().getFormatAddress();
        selectedLocation.coordinateType = 2;
        // Coordinates are those of the query point, matching the marker position.
        selectedLocation.latitude = res.getRegeocodeQuery().getPoint().getLatitude();//  维度
        selectedLocation.longitude = res.getRegeocodeQuery().getPoint().getLongitude();//  经度
    }

    /**
     * 显示编码结果
     */
    private void showGeocodeResult(com.amap.api.services.geocoder.GeocodeResult res) {
        // 有返回结果
        if (!res.getGeocodeAddressList().isEmpty()) {
            // As on the reverse path, clearing removes the other marker as well.
            aMap.clear();// 清空地图上的所有覆盖物
            if (geocodeMarker != null) {
                geocodeMarker.remove();
                geocodeMarker = null;
            }

            // Hue 240 tells a search result apart from the hue 0 reverse geocode marker.
            geocodeMarker = aMap.addMarker(
                    new MarkerOptions().anchor(0.5f, 0.5f)
                            .icon(com.amap.api.maps2d.model.BitmapDescriptorFactory.defaultMarker(240.0f)));
            // Only the first match in the list is shown and stored; any further candidates are
            // ignored.
            GeocodeAddress address = res.getGeocodeAddressList().get(0);
            // Unlike reverse results, a search result always moves the camera, whatever
            // userMovedMap holds.
            aMap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.newLatLngZoom(LocationService.toLatLng(address.getLatLonPoint()), 15));
            geocodeMarker.setPosition(LocationService.toLatLng(address.getLatLonPoint()));
            String title = address.getCity();
            String snippet = address.getFormatAddress();
            geocodeMarker.setTitle(title);
            geocodeMarker.setSnippet(snippet);
            geocodeMarker.setDraggable(true);
            geocodeMarker.showInfoWindow();

            // Confirming after a search returns this first match, until a long press or a location
            // fix replaces it.
            selectedLocation.province = address.getProvince();
            selectedLocation.city = address.getCity();
            selectedLocation.region = address.getDistrict();
            selectedLocation.address = address.getFormatAddress();
            selectedLocation.coordinateType = 2;
            selectedLocation.latitude = address.getLatLonPoint().getLatitude();//  维度
            selectedLocation.longitude = address.getLatLonPoint().getLongitude();//  经度
        }
    }

    /**
     * Reuses the client while one exists. Fixes arrive in onLocationChanged, which starts a reverse
     * geocode.
     */
    public void startLocating() {
        // 初始化定位
        if (locationClient == null) {
            // One client is kept and reused while it exists.
            locationClient = com.amap.api.location.LocationManagerProxy.getInstance(getActivity());
        }
        // Removing this listener before requesting means repeated taps on the locate button leave
        // only one registration active.
        locationClient.removeUpdates(this);
        locationClient.setGpsEnable(true);
        // Updates at most every 2000 ms and 10 m apart; onLocationChanged unregisters on the first
        // non-null fix, so a single fix is used.
        locationClient.requestLocationData("lbs", 2000, 10, this);
        ToastUtils.show(getActivity(), getString(R.string.getting_location_tips));
    }

    /**
     * 地址搜索
     */
    public void searchAddress(String name) {
        // The result comes back in onGeocodeSearched; an empty search text is still sent as a
        // query.
        com.amap.api.services.geocoder.GeocodeQuery query = new com.amap.api.services.geocoder.GeocodeQuery(name, "");
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    /**
     * 反地址搜索
     */
    public void reverseGeocode(LatLonPoint point) {
        // 200 is the search radius given with the point; the answer comes back in
        // onRegeocodeSearched.
        com.amap.api.services.geocoder.RegeocodeQuery query =
                new com.amap.api.services.geocoder.RegeocodeQuery(point, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * ================================================================================
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The locate button starts a fix, which in turn starts a reverse geocode.
            case R.id.btn_location:
                startLocating();
                break;
            case R.id.btn_confirm:
                // Confirm acts only in update mode; otherwise the bar is hidden and the case ends
                // without effect.
                if (updateCoords) {
                    // Both coordinates must be above 0. Before any result, selectedLocation is
                    // still (0,0), so the one-button empty-coordinate dialog is shown instead.
                    if (selectedLocation.longitude > 0 && selectedLocation.latitude > 0) {
                        // With an entity id, the dialog's right button sends the update through
                        // UpdateConfirmClickListener. The fragment leaves only when
                        // onRequestFinished handles the reply.
                        if (eid > 0) {
                            getBaseActivity().getMenuDialog()
                                    .setHeaderText(getActivity().getString(R.string.confirm_update_coord_title))
                                    .setMessage(getActivity().getString(R.string.confirm_update_coord_tips))
                                    .setRightClickListener(new UpdateConfirmClickListener(this))
                                    .setLeftClickListener(new CancelClickListener(this))
                                    .showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
                        } else {
                            // 更新位置成功
                            Bundle data = new Bundle();
                            // Without an entity id, nothing is sent to the server; listeners get
                            // the location without an eid, and the picker closes right away.
                            data.putParcelable("location", selectedLocation);
                            MessagePump.getInstance().post(Message2.MessageType.LOCATION_UPDATE_SUCCESS, data);
                            getActivity().onBackPressed();
                        }
                    } else {
                        getBaseActivity().getMenuDialog()
                                .setHeaderText(getActivity().getString(R.string.confirm_update_empty_coord_title))
                                .setMessage(getActivity().getString(R.string.confirm_update_empty_coord_tips))
                                .setRightClickListener(new EmptyCoordClickListener(this))
                                .showWithMode(MessageBoxDialog.MessageBoxButtonMode.ONE_BUTTON);
                    }
                }
                break;
            // Other clicked views, such as those BaseFragment wires to this listener, go to the
            // base handler, and the keyboard is then hidden if an input view is active.
            default:
                super.onClick(v);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
    }

    /**
     * onEditorAction 搜索回车事件.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        boolean handled = false;
        // A null event means an IME action from the soft keyboard. For key events, only
        // ACTION_DOWN counts, so one Enter press does not search twice.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            // Either the keyboard's search action or a hardware Enter key starts the search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                searchAddress(v.getText().toString());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning true consumes the action; any other action or key returns false and
                // keeps its default handling.
                handled = true;
            }
        }
        return handled;
    }

    /**
     * 地址编译回调
     */
    @Override
    public void onGeocodeSearched(com.amap.api.services.geocoder.GeocodeResult res, int rCode) {
        // Code 0 is success; 27 and 32 get the network and key messages shown below, and any other
        // code is shown as a number.
        if (rCode == 0) {
            // A success with a null or empty address list only shows the empty-result toast and
            // leaves the map and selectedLocation unchanged.
            if (res != null && res.getGeocodeAddressList() != null
                    && res.getGeocodeAddressList().size() > 0) {
                showGeocodeResult(res);// 显示结果
                GeocodeAddress address = res.getGeocodeAddressList().get(0);
                // The toast shows the point through LatLonPoint's string form, followed by the
                // formatted address of the first match.
                String addressName = "经纬度值:" + address.getLatLonPoint()
                        + "\n位置描述:" + address.getFormatAddress();
                ToastUtils.show(getActivity(), addressName);
            } else {
                ToastUtils.show(getActivity(), "empty result");
            }
        } else if (rCode == 27) {
            ToastUtils.show(getActivity(), "network error");
        } else if (rCode == 32) {
            ToastUtils.show(getActivity(), "error key");
        } else {
            ToastUtils.show(getActivity(), "error:" + rCode);
        }
    }

    /**
     * 反地址编译回调
     */
    @Override
    public void onRegeocodeSearched(com.amap.api.services.geocoder.RegeocodeResult res, int rCode) {
        if (rCode == 0) {
            // A result counts only if it has a formatted address; otherwise the map, centerPoint
            // and selectedLocation keep their previous values.
            if (res != null && res.getRegeocodeAddress() != null
                    && res.getRegeocodeAddress().getFormatAddress() != null) {
                showRegeocodeResult(res);
                // centerPoint follows each shown reverse result, so it always holds the last point
                // that was resolved.
                centerPoint = res.getRegeocodeQuery().getPoint();
                String addressName = res.getRegeocodeAddress().getFormatAddress();
                ToastUtils.show(getActivity(), addressName);
            } else {
                ToastUtils.show(getActivity(), "empty result");
            }
        } else if (rCode == 27) {
            ToastUtils.show(getActivity(), "network error");
        } else if (rCode == 32) {
            ToastUtils.show(getActivity(), "error key");
        } else {
            ToastUtils.show(getActivity(), "error:" + rCode);
        }
    }

    /**
     * 地图点击回调
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        // The flag is set before the request, so the result drawn for this point leaves the camera
        // where it is.
        userMovedMap = true;
        reverseGeocode(LocationService.toLatLonPoint(latLng));
    }

    /**
     * 地址 marker拖拽 Begin-drag-end
     */
    @Override
    public void onMarkerDragStart(com.amap.api.maps2d.model.Marker marker) {

    }

    @Override
    public void onMarkerDrag(com.amap.api.maps2d.model.Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(com.amap.api.maps2d.model.Marker marker) {

    }

    /**
     * 监听点击infowindow窗口事件回调
     */
    @Override
    public void onInfoWindowClick(com.amap.api.maps2d.model.Marker marker) {
        // The toast text includes the marker title, which is the city set by either result method.
        ToastUtils.show(getActivity(),
                "你点击了infoWindow窗口" + marker.getTitle()
        );
    }

    /**
     * 自定义infowindow回调，不提供整个窗口
     */
    @Override
    public View getInfoWindow(com.amap.api.maps2d.model.Marker marker) {
        // Returning null keeps AMap's default window frame, which then asks getInfoContents for
        // the inside.
        return null;
    }

    /**
     * 自定义infowindow回调，返回窗口内容
     */
    @Override
    public View getInfoContents(com.amap.api.maps2d.model.Marker marker) {
        // A new view is inflated each time a window is shown, and render fills it from the marker.
        View infoContent = LayoutInflater.from(getActivity()).inflate(
                R.layout.amap_custom_window, null);
        render(marker, infoContent);
        return infoContent;
    }

    /**
     * 自定义infowinfow窗口
     */
    public void render(com.amap.api.maps2d.model.Marker marker, View view) {

        // A null title or snippet shows as empty text; set values use sizes 15 and 12.
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.tv_title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.tv_snippet));
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetUi.setTextSize(12);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
    }

    /**
     * ======================================================================
     * 定位回调相关
     */
    @Override
    public void onProviderDisabled(String provider) {
        Logger.debug("onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.debug("onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.debug("onStatusChanged");
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        // This overload only logs; fixes are handled by the AMapLocation overload below.
        Logger.debug("onLocationChanged");
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        // A null fix is ignored and updates stay registered, so the next fix is still taken.
        if (loc != null) {
            if (locationClient != null) {
                // Unregistering on the first fix turns the periodic request into a one-shot
                // lookup.
                locationClient.removeUpdates(this);
            }
            Double geoLat = loc.getLatitude();
            Double geoLng = loc.getLongitude();
            // LatLonPoint takes latitude first, then longitude.
            LatLonPoint point = new LatLonPoint(geoLat, geoLng);
            reverseGeocode(point);
        }
    }

    /**
     * ===========================================================
     * 输入诱导回调 TextWatcher
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Every text change, including one that leaves the field empty, sends a new tip request
        // with the trimmed text.
        String newText = s.toString().trim();
        // A new Inputtips and listener are made per change; each reply installs its own adapter on
        // searchEdit.
        com.amap.api.services.help.Inputtips inputTips = new com.amap.api.services.help.Inputtips(getActivity(), new InputTipsListener(this));
        try {
            inputTips.requestInputtips(newText, "");// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
        } catch (com.amap.api.services.core.AMapException e) {
            // On an AMapException the error is only logged and the current suggestions stay.
            Logger.error(e.getErrorMessage());
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Closes the loading dialog that UpdateConfirmClickListener opened before sending the
        // request.
        getBaseActivity().getPopupDialog().dismiss();
        StateCode stateCode = resultData.getParcelable(ResponseKeys.retCode);
        if (!stateCode.isSystemError()) {
            handleServiceError(request, resultData);
        } else {
            switch (request.getRequestType()) {
                // Only this request type is acted on; other types pass through without effect.
                case 14020: // 更新实体位置请求
                    // 更新位置成功
                    Bundle data = new Bundle();
                    data.putParcelable("location", selectedLocation);
                    // Unlike the local confirm path, this message also carries the entity id the
                    // server updated.
                    data.putLong("eid", eid);
                    MessagePump.getInstance().post(Message2.MessageType.LOCATION_UPDATE_SUCCESS, data);
                    // The picker closes only after the update request has come back.
                    getActivity().onBackPressed();
                    break;
            }
        }

    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorCode, int requestState) {
        // The error path also closes the loading dialog before the base class shows the error.
        getBaseActivity().getPopupDialog().dismiss();
        showRequestError(request, resultData, errorCode, requestState);
    }
}
