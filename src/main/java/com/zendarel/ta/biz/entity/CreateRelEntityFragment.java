/*
 * Creates an open entity (place type 4, book 6, music 7 or movie 8) from a name and, for places, a
 * location. Type, subtype, name and location come from the arguments; for a place with no
 * location, onResume asks LocationService, and LOCATION_UPDATE_SUCCESS messages, subscribed in
 * onCreate and removed in onDestroy, fill it in. The create button checks the input and sends
 * createOpenEntity. A successful 14012 reply opens a confirm dialog whose ConfirmClickListener
 * returns the new entity to the calling activity.
 */
package com.zendarel.ta.biz.entity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager.RequestListener;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.lbs.Location;

/**
 * 创建与我有关的实体
 *
 */
public class CreateRelEntityFragment extends BaseFragment implements OnClickListener, MessageHandler,
                                                                 RequestListener {
    private int entityType, entitySubtype;
    private EditText nameEdit;
    private TextView locationText;
    private String entityName;
    /**
     * Comes from the arguments or from LOCATION_UPDATE_SUCCESS messages; a place cannot be
     * submitted while it is null.
     */
    private Location location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Without arguments the fields keep their defaults, so entityType is 0 and no type-specific
	// setup happens.
	if (null != getArguments()) {
	    location = getArguments().getParcelable("location");
	    entityType = getArguments().getInt("entity_type");
	    entitySubtype = getArguments().getInt("entity_subtype");
	    entityName = getArguments().getString("entity_name");
	}
	// Paired with removeListenerFromAllTypes in onDestroy.
	MessagePump.getInstance().addListener(Message2.MessageType.LOCATION_UPDATE_SUCCESS, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// Inflated once and reused, so the listeners are attached a single time.
	if (null == contentView) {
	    contentView = inflater.inflate(R.layout.fragment_create_rel_entity_layout, container, false);
	    contentView.findViewById(R.id.btn_create).setOnClickListener(this);
	    locationText = (TextView) contentView.findViewById(R.id.tv_location);
	    locationText.setOnClickListener(this);
	    contentView.findViewById(R.id.ll_location).setOnClickListener(this);
	    nameEdit = (EditText) contentView.findViewById(R.id.et_ename);
	}
	return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	setupViews();
    }

    private void setupViews() {
	if (!FileUtils.isBlank(entityName)) {
	    nameEdit.setText(entityName);
	}
	// The location row is hidden first and shown only for places; types other than 4, 6, 7 and 8
	// keep the layout's own hint and title.
	contentView.findViewById(R.id.ll_location).setVisibility(View.GONE);
	if (entityType == 4) {
	    contentView.findViewById(R.id.ll_location).setVisibility(View.VISIBLE);
	    if (null != location && !FileUtils.isBlank(location.address)) {
		locationText.setText(location.address);
	    }
	    nameEdit.setHint(R.string.hint_place_name);
	    setTitle2(getString(R.string.hint_place_name));
	} else if (entityType == 6) {
	    nameEdit.setHint(R.string.hint_book_name);
	    setTitle2(getString(R.string.hint_book_name));
        }  else if (entityType == 7) {
            nameEdit.setHint(R.string.hint_music_name);
            setTitle2(getString(R.string.hint_music_name));
        }  else if (entityType == 8) {
            entityType = 8;
            nameEdit.setHint(R.string.hint_movie_name);
            setTitle2(getString(R.string.hint_movie_name));
        }
    }

    @Override
    public void onResume() {
	super.onResume();
	// Asked on every resume until a location arrives, and only for places.
	if (entityType == 4 && location == null) {
	    LocationService.getInstance().requestLocation(getActivity());
	}
    }

    @Override
    public void onPause() {
	super.onPause();
    }

    @Override
    public void onDestroy() {
	MessagePump.getInstance().removeListenerFromAllTypes(this);
	super.onDestroy();
    }

    @Override
    public void onClick(View v) {
	// The fragment's own arguments bundle is reused, so update_coords and the coordinates written
	// below stay in it and go to the picker.
	Bundle args = getArguments();
	switch (v.getId()) {
	case R.id.tv_location:
	case R.id.ll_location:
	    args.putBoolean("update_coords", true);
	    if (null != location) {
		args.putInt("coordinate_type", location.coordinateType);
		args.putDouble("latitude", location.latitude);
		args.putDouble("longitude", location.longitude);
	    }
	    // Opened without a result code; this fragment learns a new location only through
	    // handleMessage2.
	    ActivityLauncher.open(getActivity(), LocationPickerFragment.class.getName(), args);
	    break;

	case R.id.btn_create:
	    entityName = nameEdit.getText().toString();
	    // The blank-name check runs first; a place then also needs a location before the request
	    // is sent.
	    if (FileUtils.isBlank(entityName)) {
		ToastUtils.show(getActivity(), getString(R.string.input_ename_tips));
	    } else if (entityType == 4 && null == location) {
		ToastUtils.show(getActivity(), getString(R.string.set_location_tips));
	    } else {
		Session session = SessionManager.getInstance().getSession();
		getApiClient().execute(
			ApiRequests.createOpenEntity(session.sessionId, session.uid, entityType, entitySubtype, entityName,
				location), this);
		getBaseActivity().getPopupDialog().show();
	    }

	    break;

	default:
	    super.onClick(v);
	    break;
	}
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
	getBaseActivity().getPopupDialog().dismiss();
	StateCode code = resultData.getParcelable(ResponseKeys.retCode);
	// When isSystemError() is true the reply is handled as success; otherwise it goes to
	// handleServiceError.
	if (code.isSystemError()) {
	    switch (request.getRequestType()) {
	    case 14012:
		String message = getString(R.string.create_public_entity_success);
		// Movies (8) and any other type keep the generic success message.
		switch (entityType) {
		case 4:
		    message = getString(R.string.create_public_entity_place_success);
		    break;
		case 6:
		    message = getString(R.string.create_public_entity_book_success);
		    break;
                case 7:
                    message = getString(R.string.create_public_entity_music_success);
                    break;
                case 8:
                    break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		// The whole response bundle is passed on; the listener pulls "entity_profile" from it on
		// confirm.
		builder.setPositiveButton(getString(R.string.label_confirm), new ConfirmClickListener(this,
				resultData));
		builder.create().show();
		break;
	    }
	} else {
	    handleServiceError(request, resultData);
	}
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int requestErrorType) {
	// Only the popup needs undoing here, because the create button is never disabled.
	showRequestError(request, resultData, statusCode, requestErrorType);
	getBaseActivity().getPopupDialog().dismiss();

    }

    @Override
    public void handleMessage2(Message2 message, Bundle bundle) {
	switch (message.type) {
	case LOCATION_UPDATE_SUCCESS:
	    // A message without a location sets the field back to null but leaves the last address
	    // text shown.
	    location = bundle.getParcelable("location");
	    if (null != location) {
		locationText.setText(location.address);
	    }
	    break;

	default:
	    break;
	}
    }

}
