/*
 * Searches segments in one of two scopes, shows them in a pull-to-load list and handles the
 * actions on each row. Scope 1 sends searchRefRecomSegs requests and uses a SegmentListAdapter2,
 * whose quote action returns the segment to the caller. Scope 2 searches inside the entity from
 * the entity_profile argument and uses a SegmentListAdapter4. onKeywordCleared and
 * onRefreshBlocked send the first page or the next page at the current item count, and
 * onRequestFinished replaces or appends the results and applies like-state changes. Row actions
 * open detail, user, entity, location and browser screens, and picks in the share dialog reach
 * onSelect.
 */
package com.zendarel.ta.biz.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.SegmentListAdapter2;
import com.zendarel.ta.biz.adapter.SegmentListAdapter4;
import com.zendarel.ta.biz.account2.ComplaintFragment;
import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.biz.base.SearchFragment;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.entity.LocationPickerFragment;
import com.zendarel.ta.biz.followed.feed.EntityReferFragment;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.biz.widget.pulltorefresh.XListView;
import com.zendarel.ta.biz.widget.share.ShareDialog;
import com.zendarel.ta.biz.widget.share.ShareItem;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntityProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;
import com.zendarel.ta.net.search.SegmentSearchProcessor;

import java.util.ArrayList;

public class SegmentSearchFragment2 extends SearchFragment implements
        SegmentListAdapter4.OnSegmentActionListener, SegmentListAdapter2.OnSegmentClickListener, ShareItem.OnSelectListener,
        RequestManager.RequestListener {

    /**
     * Read once in onCreate. Scope 2 needs it for the hint, the adapter and every request, and it
     * also supplies the owner count and the browser extra.
     */
    private EntityProfile entityProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            entityProfile = (EntityProfile) getArguments().getParcelable(
                    "entity_profile");
        }
    }

    @Override
    protected void initSearchViews() {
        super.initSearchViews();
        // Scope 2 formats the entity name into the hint, so it relies on the "entity_profile"
        // argument read in onCreate. Other scopes leave the hint unchanged here.
        switch (searchScope) {
            case 1:
                searchEdit.setHint(getString(R.string.hint_content));
                break;
            case 2:
                searchEdit.setHint(String.format(
                        getString(R.string.hint_search_content_in_entity),
                        entityProfile.name));
                break;
        }
    }

    /**
     * Created lazily from the content view with pull-to-load and pull-to-refresh both off; only a
     * full page of results later turns pull-to-load on.
     */
    @Override
    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.list_view);
            // FOCUS_AFTER_DESCENDANTS gives focus to views inside the rows before the list itself,
            // so clickable parts of a row can take it.
            listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            ((XListView) listView).setPullLoadEnable(false);
            ((XListView) listView).setPullRefreshEnable(false);
            ((XListView) listView).setXListViewListener(this);
        }
        return listView;
    }

    @Override
    protected ListDataAdapter getAdapter() {
        // The adapter is built once, from the scope at first use, and later scope changes do not
        // replace it. Scopes other than 1 and 2 leave it null. Both adapters report their row
        // actions to this fragment.
        if (adapter == null) {
            switch (searchScope) {
                case 1:
                    adapter = new SegmentListAdapter2(getActivity());
                    ((SegmentListAdapter2) adapter).setClickListener(this);
                    break;
                case 2:
                    adapter = new SegmentListAdapter4(getActivity());
                    ((SegmentListAdapter4) adapter).setListener(this);
                    ((SegmentListAdapter4) adapter).setEntity(entityProfile);
                    break;
            }
        }
        return adapter;
    }

    @Override
    public void onKeywordCleared() {
        // Offset 0 makes onRequestFinished clear the list before adding. A scope other than 1 or 2
        // sends nothing.
        Session session = SessionManager.getInstance().getSession();
        switch (searchScope) {
            case 1:
                getApiClient().execute(
                        ApiRequests.searchRefRecomSegs(session.sessionId,
                                session.uid, keyword, 0, getPageSize()),
                        this);
                break;
            case 2:
                getApiClient().execute(
                        ApiRequests.searchEntityInsideSegs(session.sessionId,
                                session.uid, entityProfile.eid, keyword, 0,
                                getPageSize()), this);
                break;
        }

    }

    @Override
    protected void onRefreshBlocked() {
        // The item count is the offset, so after one full page of 20 the request asks from 20 and
        // the reply is appended.
        Session session = SessionManager.getInstance().getSession();
        switch (searchScope) {
            case 1:
                getApiClient().execute(
                        ApiRequests.searchRefRecomSegs(session.sessionId,
                                session.uid, keyword, getItemCount(),
                                getPageSize()), this);
                break;
            case 2:
                getApiClient().execute(
                        ApiRequests.searchEntityInsideSegs(session.sessionId,
                                session.uid, entityProfile.eid, keyword,
                                getItemCount(), getPageSize()), this);
                break;
        }

    }

    @Override
    protected int getPageSize() {
        // Fixed at 20; the full-page checks in onRequestFinished compare against it.
        return 20;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Every request sent with this listener ends here, like and unlike included. Request types
        // other than the four below pass the status check and are then ignored.
        StateCode sc = (StateCode) resultData.getParcelable(ResponseKeys.retCode);
        if (!sc.isSystemError()) {
            handleServiceError(request, resultData);
            getProgressBar().setVisibility(View.GONE);
            stopXListLoading();
            return;
        }
        final ArrayList<SegmentProfile> segments = new ArrayList<SegmentProfile>();
        // Read from the request that was sent: 0 means a fresh search that replaces the list, and
        // anything larger means a next page that is appended.
        final int offset = request.getInt("offset");
        switch (request.getRequestType()) {
            // Reads the results under entity_inside_segments and adjusts their entity type before
            // they are added.
            case 18006:
                ArrayList<SegmentSummary> insideSegSums = resultData
                        .getParcelableArrayList("entity_inside_segments");
                setLoading(false);
                ((XListView) getListView()).setPullLoadEnable(false);

                if (offset <= 0) {
                    getAdapter().clearItems();
                }
                if (insideSegSums != null) {
                    // segments of an entity with several owners are shown with type 2
                    for (SegmentSummary segSum : insideSegSums) {
                        // Example: with ownerCount 3, a segment whose entityVtype is 1 is changed
                        // to 2 before display; with ownerCount 1 it stays 1. The received objects
                        // themselves are changed.
                        if (segSum.segment.entityVtype == 1
                                && entityProfile.ownerCount > 1) {
                            segSum.segment.entityVtype = 2;
                        }
                    }
                    getAdapter().addAllItems(insideSegSums);
                    // Pull-to-load is turned on only when a full page came back. With a page size
                    // of 20, a page of 20 enables it and a page of 13 leaves it off, as set above.
                    if (insideSegSums.size() == getPageSize()) {
                        ((XListView) getListView()).setPullLoadEnable(true);
                        setLoading(true);
                    }
                }
                getAdapter().notifyDataSetChanged();
                getProgressBar().setVisibility(View.GONE);
                stopXListLoading();
                break;
            // Same paging steps as the branch above, reading the list under
            // SegmentSearchProcessor.segmentsKey.
            case 18004:
                ArrayList<SegmentSummary> segSums = resultData
                        .getParcelableArrayList(SegmentSearchProcessor.segmentsKey);

                setLoading(false);
                ((XListView) getListView()).setPullLoadEnable(false);

                if (offset <= 0) {
                    getAdapter().clearItems();
                }
                if (segSums != null) {
                    getAdapter().addAllItems(segSums);
                    if (segSums.size() == getPageSize()) {
                        ((XListView) getListView()).setPullLoadEnable(true);
                        setLoading(true);
                    }
                }
                getAdapter().notifyDataSetChanged();
                getProgressBar().setVisibility(View.GONE);
                stopXListLoading();
                break;
            case 15007: {
                // Reads back the summary that onLikeClick stored on the request and marks it liked
                // with one more like.
                SegmentSummary summary = (SegmentSummary) request.getParcelable("segment_summary");
                summary.isLiked = true;
                summary.stats.likeCount++;
                getAdapter().notifyDataSetChanged();
                break;
            }
            case 15008: {
                SegmentSummary summary = (SegmentSummary) request.getParcelable("segment_summary");
                summary.isLiked = false;
                // Clamped so that a count already at 0 stays 0 and does not become -1.
                summary.stats.likeCount = Math.max(0, summary.stats.likeCount - 1);
                getAdapter().notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData,
            int errorType, int errorCode) {
        showRequestError(request, resultData, errorType, errorCode);
        getProgressBar().setVisibility(View.GONE);
        stopXListLoading();
    }

    @Override
    public void onSelect(Object tag, int position) {
        // An EntityProfile tag opens a type 1 complaint for that entity. A SegmentProfile tag
        // opens the reference screen for position 0 and a type 2 complaint for the segment at any
        // other position. Tags of any other class do nothing.
        if (tag instanceof EntityProfile) {
            EntityProfile profile = (EntityProfile) tag;
            Bundle extra = new Bundle();
            extra.putLong("eid", profile.eid);
            extra.putInt("type", 1);
            ActivityLauncher.open(getActivity(),
                    ComplaintFragment.class.getName(), extra);
        } else if (tag instanceof SegmentProfile) {
            Bundle args = new Bundle();
            SegmentProfile profile = (SegmentProfile) tag;
            switch (position) {
                case 0:
                    args.putParcelable("segment_profile", profile);
                    ActivityLauncher.open(getActivity(), EntityReferFragment.class
                            .getName(), args);
                    break;
                default:
                    args.putLong("eid", profile.entity.eid);
                    args.putLong("sid", profile.sid);
                    args.putInt("type", 2);
                    ActivityLauncher.open(getActivity(),
                            ComplaintFragment.class.getName(), args);
                    break;
            }

        }

    }

    /** Scope 1 (opened by the segment picker): a quoted segment goes back to the picker. */
    @Override
    public void onSubItemClick(View view, int id, SegmentProfile segment) {
        // Other sub-item ids are ignored.
        if (id == R.id.tv_quote) {
            Intent result = new Intent();
            result.putExtra("segment_profile", segment);
            getActivity().setResult(android.app.Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }

    @Override
    public void onLikeClick(View view, SegmentSummary segSum) {
        Request request;
        Session session = SessionManager.getInstance().getSession();
        // The current isLiked state picks the request: an unliked segment sends likeSegment and a
        // liked one sends unlikeSegment. The summary goes along on the request so that
        // onRequestFinished can update it when the reply arrives.
        if (!segSum.isLiked) {
            request = ApiRequests.likeSegment(session.sessionId, session.uid,
                    segSum.segment.entity.eid,
                    segSum.segment.sid);
            request.put("segment_summary", segSum);
            getApiClient().execute(request, this);
        } else {
            request = ApiRequests.unlikeSegment(session.sessionId, session.uid,
                    segSum.segment.entity.eid,
                    segSum.segment.sid);
            request.put("segment_summary", segSum);
            getApiClient().execute(request, this);
        }
    }

    @Override
    public void onCommentClick(View view, SegmentSummary segSum) {
        Bundle args = new Bundle();
        // Opens the segment detail for the row's segment with click_comment set to true.
        args.putLong("eid", segSum.segment.entity.eid);
        args.putParcelable("segment_profile", segSum.segment);
        args.putBoolean("click_comment", true);
        ActivityLauncher.open(getActivity(),
                SegmentDetailFragment.class.getName(), args);
    }

    private void showShareDialog(SegmentProfile profile) {

        // Both items take this fragment as their listener, so a pick in the dialog lands in
        // onSelect.
        ShareDialog sharedDialog = new ShareDialog();

        sharedDialog.addItem(com.makeramen.roundedimageview.RoundedDrawable.drawableToBitmap(getActivity().getResources().getDrawable(
                R.drawable.ic_trans_seg)), getActivity().getResources().getString(R.string.transpond), this);
        sharedDialog.addItem(com.makeramen.roundedimageview.RoundedDrawable.drawableToBitmap(getActivity().getResources()
                .getDrawable(R.drawable.ic_complain)), getActivity().getResources()
                .getString(R.string.complain), this);

        sharedDialog.setSegment(profile);
        sharedDialog.show(getActivity());
    }

    @Override
    public void onShareClick(View view, SegmentSummary segSum) {
        showShareDialog(segSum.segment);
    }

    @Override
    public void onReferenceClick(View view, SegmentSummary segSum,
            SegmentProfile rel) {
        Bundle args = new Bundle();
        args.putLong("eid", rel.entity.eid);
        args.putParcelable("segment_profile", rel);
        // seg_from_out is set when the referenced segment belongs to another entity than the one
        // being searched, or when there is no entityProfile at all.
        if (entityProfile == null || rel.entity.eid != entityProfile.eid) {
            args.putBoolean("seg_from_out", true);
        }
        ActivityLauncher.open(getActivity(),
                SegmentDetailFragment.class.getName(), args);
    }

    @Override
    public void onUserClick(View view, SegmentSummary segSum,
            UserSimpleProfile user) {
        Bundle args = new Bundle();
        args.putParcelable("user_profile", user);
        ActivityLauncher.open(getActivity(),
                UserInfoFragment.class.getName(), args);
    }

    @Override
    public void onWebLinkClick(View view, SegmentSummary segSum,
            WebLinkDigest webDigest) {
        // A null digest opens nothing. entityProfile is passed as it is and is null when no
        // entity_profile argument was given.
        if (webDigest != null) {
            Intent intent = new Intent(getActivity(),
                    BrowserActivity.class);
            intent.putExtra("entity_simple_profile",
                    (Parcelable) entityProfile);
            intent.putExtra("browser_url", webDigest.url);
            intent.putExtra("browser_content_type",
                    webDigest.content_type);
            startActivity(intent);
        }
    }

    @Override
    public void onEntityClick(View view, SegmentSummary segSum,
            EntitySimpleProfile entity) {
        Bundle args = new Bundle();
        args.putParcelable("entity_simple_profile", entity);
        ActivityLauncher.open(getActivity(), EntityFragment.class.getName(),
                args);

    }

    @Override
    public void onLocationClick(View view, SegmentSummary segSum, Location loc) {

        Bundle args = new Bundle();
        // Only the coordinate type, latitude and longitude are passed, so the picker opens at that
        // point.
        args.putInt("coordinate_type", loc.coordinateType);
        args.putDouble("latitude", loc.latitude);
        args.putDouble("longitude", loc.longitude);
        ActivityLauncher.open(getActivity(),
                LocationPickerFragment.class.getName(), args);

    }

}
