/*
 * Shows the user's related entities in a drag-sortable list backed by the shared
 * RelatedEntityProvider, and turns drags and delete taps into provider or server calls. Each
 * successful provider load rebuilds the adapter from the provider's full list. A drop turns the
 * moved range into parallel arrays of entity ids and sequence numbers for reorderEntities. A
 * delete tap opens a confirm dialog whose handler classes send unpick or delete requests with this
 * fragment as listener, and a successful reply of type 11033 or 14014 then removes the entity from
 * the provider.
 */
package com.zendarel.ta.biz.entity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.ProfileListAdapter;
import com.zendarel.ta.biz.provider.ObservableProvider;
import com.zendarel.ta.biz.provider.ProviderResults;
import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.widget.TagDragSortController;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;
import com.zendarel.ta.net.keys.ResponseKeys;

import java.util.List;

public class EntityManageFragment extends
		XListFragment implements
		DragSortListView.DropListener,
		ProfileListAdapter.ProfileDeleteListener,
		ObservableProvider.ProviderObserver,
		TagDragSortController.DragPredicate,
		RequestManager.RequestListener {

	/**
	 * shared provider instance; this fragment observes it from the first onCreateView to onDestroy.
	 */
	private RelatedEntityProvider entityProvider;

	/**
	 * Returns the same lazily created ProfileListAdapter that resetState returns.
	 */
	@Override
	protected ListDataAdapter getAdapter() {
		return resetState();
	}

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		// Guarded by contentView being null, so inflation, observer registration and adapter
		// wiring happen only on the first call, and the observer is not added twice.
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.entity_management_header_listview_layout, null);
			entityProvider = RelatedEntityProvider.getInstance();
			entityProvider.addObserver(this);
			getListView().setAdapter(resetState());

		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.setTitle2(getActivity().getString(R.string.title_entity_management));

		// Each view creation asks the provider to load; the result arrives through the
		// ProviderObserver callbacks below.
		entityProvider.loadEntities();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the addObserver call made in onCreateView.
		entityProvider.removeObserver(this);
	}

	@Override
	protected ListView getListView() {
		// Built on first use; the cast assumes list_view in the inflated layout is a
		// DragSortListView, and the controller is both the touch listener and the float view
		// manager, with this fragment as drop listener and drag predicate.
		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.list_view);
			listView.setBackgroundColor(getResources().getColor(R.color.light_gray_bg_color));
			DragSortListView dslv = ((DragSortListView) listView);
			dslv.setDragFeedbackEnabled(false);
			dslv.setHideDraggedItem(false);

			TagDragSortController controller = new TagDragSortController(
					(DragSortListView) listView, getActivity(),
					R.id.rl_item_entity_management);
			controller.setFloatView((ImageView) contentView
					.findViewById(R.id.img_item));
			controller.setSortEnabled(true);
			controller.setDragInitMode(2);
			controller.setDragHandleId(R.id.rl_item_entity_management);

			controller.setDragPredicate(this);

			listView.setOnTouchListener(controller);
			dslv.setFloatViewManager(controller);
			dslv.setDropListener(this);

		}

		return listView;
	}

	/**
	 * Creates the ProfileListAdapter on the first call and returns that same instance afterwards;
	 * despite the name, it never clears items.
	 */
	protected ProfileListAdapter resetState() {
		if (adapter == null) {
			adapter = new ProfileListAdapter(getActivity(),
					this);
		}
		return (ProfileListAdapter) adapter;
	}

	@Override
	public void onSuccess(ProviderResults.Result result) {
		if (result != null) {
			switch (result.requestId) {

				// related entities loaded
				case 11002:

					// The list is rebuilt from scratch on each load; a null or empty provider list
					// leaves it empty.
					resetState().clearItems();

					List<UserRelatedEntityProfile> userrs = entityProvider.getEntities();

					if (userrs != null && userrs.size() > 0) {
						for (int i = 0; i < userrs.size(); i++) {
							UserRelatedEntityProfile u = userrs.get(i);
							long tempeid = u.entity.eid;
							// built-in entities are not listed
							if (tempeid == 10002 || tempeid == 10001 || tempeid == 10000 || tempeid == 10003) {
								continue;
							}
							resetState().addProfile(u);
						}
					}

					// One notify after all adds, then the XList loading indicator is stopped.
					resetState().notifyDataSetChanged();
					this.stopXListLoading();

					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onUpdate(ProviderResults.Result result) {
	}

	@Override
	public void onError(ProviderResults.Result result) {
	}

	@Override
	public void drop(int from, int to) {

		// Both positions are shifted up by one before being used as adapter indices; equal
		// positions mean nothing moved.
		from++;
		to++;

		if (from == to) {
			return;
		}

		// Upward move, e.g. from 5 to 2: eids = [e5, e2, e3, e4] and seqNums = [s2, s3, s4, s5],
		// so the moved item takes slot 2's sequence number and each displaced item takes the
		// following slot's; the count passed is 4.
		if (from > to) {
			long[] eids = new long[from - to + 1];
			long[] seqNums = new long[from - to + 1];

			eids[0] = resetState().getProfile(from).entity.eid;
			seqNums[0] = resetState().getProfile(to).seqNo;
			for (int i = 1; i <= from - to; i++) {
				eids[i] = resetState().getProfile(to + i - 1).entity.eid;
				seqNums[i] = resetState().getProfile(to + i).seqNo;
			}

			entityProvider.reorderEntities(eids, seqNums, 1 + from - to);
		}

		else {
			// Downward move, e.g. from 2 to 5: the moved item goes last, eids = [e3, e4, e5, e2]
			// with seqNums = [s2, s3, s4, s5], so each shifted item takes the previous slot's
			// number.
			long[] eids = new long[to - from + 1];
			long[] seqNums = new long[to - from + 1];
			eids[to - from] = resetState().getProfile(from).entity.eid;
			seqNums[to - from] = resetState().getProfile(to).seqNo;
			for (int i = 0; i <= to - from - 1; i++) {
				eids[i] = resetState().getProfile(from + i + 1).entity.eid;
				seqNums[i] = resetState().getProfile(from + i).seqNo;
			}

			entityProvider.reorderEntities(eids, seqNums, 1 + to - from);
		}

	}

	@Override
	public boolean isDraggable(int position) {
		// Positions outside the adapter count as draggable; inside it, only rows with a positive
		// createUid can be dragged.
		if (position < 0 || position >= resetState().getCount()) {
			return true;
		} else {
			UserRelatedEntityProfile profile = resetState().getProfile(position);
			if (profile.createUid > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void onDelete(View view, UserRelatedEntityProfile profile) {

		final Session session = SessionManager.getInstance().getSession();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The checkbox sits in a vertical LinearLayout with a 25-pixel left margin, since
		// setMargins takes pixels.
		final CheckBox checkBox = new CheckBox(getActivity());

		builder.setTitle(getActivity().getResources()
				.getString(R.string.alert_title_unpick_entity_confirm));
		builder.setMessage(getActivity().getString(R.string.alert_msg_unpick_entity_confirm));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(params);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(25, 0, 0, 0);
		checkBox.setLayoutParams(params2);
		ll.addView(checkBox);
		builder.setView(ll);

		// For the creator of a non-open entity, the checkbox starts unchecked and confirming leads
		// to a further choice dialog; anyone else gets a checked box whose state is passed
		// straight to the unpick request.
		if (session.uid == profile.createUid && !profile.isOpen) {

			checkBox.setText(getActivity().getResources().getString(
					R.string.alert_msg_unpick_entity_confirm_del_check));

			checkBox.setChecked(false);

			builder.setPositiveButton(getActivity().getResources().getString(R.string.label_confirm), new UnpickChoiceListener(
					this, checkBox, session, profile));
			builder.setNegativeButton(getActivity().getResources().getString(R.string.label_cancel), null);

			builder.create().show();
		} else {

			checkBox.setText(getActivity()
					.getResources()
					.getString(R.string.unpick_entity_confirm_followed_check_msg));

			checkBox.setChecked(true);

			builder.setPositiveButton(getActivity().getResources().getString(R.string.label_confirm), new UnpickWithCheckListener(
					this, session, profile, checkBox));
			builder.setNegativeButton(getActivity().getResources().getString(R.string.label_cancel), null);

			builder.create().show();
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle bundle) {
		final StateCode sc = bundle.getParcelable(ResponseKeys.retCode);
		SessionManager.getInstance().getSession();
		// Replies where isSystemError() is false go to handleServiceError; only the other case
		// applies the result.
		if (!sc.isSystemError()) {
			this.handleServiceError(request, bundle);

		} else {
			switch (request.getRequestType()) {

				// entity removed on the server
				case 11033: {
					// The eid comes from the request's own parameters, not the reply bundle.
					long eid = request.getLong("eid");

					entityProvider.deleteEntity(eid);

					break;
				}

				// Handled the same way as 11033: the entity is removed from the shared provider by
				// eid.
				case 14014: {
					long eid = request.getLong("eid");
					entityProvider.deleteEntity(eid);
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public void onRequestError(Request request, Bundle bundle, int progress, int max) {
	}
}
