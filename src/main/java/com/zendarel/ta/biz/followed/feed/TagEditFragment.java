/*
 * Lets the user edit the labels of one segment. The top group holds the selected labels, and the
 * bottom group lists the event's labels, fetched when the view is first built. Toggling a bottom
 * label adds it to or removes it from selectedLabels and redraws the top group; a tag appended in
 * the top group is sent to the server, and the reply branch that reads label_id writes the id into
 * the last selected label. Save sends the selected ids and finishes with their count as
 * label_number, and is deferred through submitPending while the top group has pending changes.
 * Leaving by back deletes, on the server, selected labels absent from the event list and returns a
 * count of 0.
 */
package com.zendarel.ta.biz.followed.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BaseActivity;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.widget.TagGroup;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.entity.LabelsLoader;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.LabelProfile;

import java.util.ArrayList;

public class TagEditFragment extends BaseFragment implements View.OnClickListener, BaseActivity.BackPressListener, TagGroup.OnTagChangeListener, TagGroup.OnTagDragListener, RequestManager.RequestListener {

    /**
     * Page size for the single label request made in onCreateView.
     */
    private static int pageSize = 50;
    private TagGroup editTagGroup;
    private TagGroup chooseTagGroup;
    private long eventId;
    private long segmentId;
    /**
     * Value written to the result extra label_number: the selected count on save, 0 on back.
     */
    private int labelCount = 0;
    /**
     * Mirrors the labels in editTagGroup; it starts as the label_profiles argument and is reread
     * from editTagGroup after appends and deletes.
     */
    private ArrayList<LabelProfile> selectedLabels = new ArrayList<LabelProfile>(0);
    /**
     * Kept in the same order as chooseTagGroup's children, so index j here is used as child j
     * there when checking or unchecking a bottom tag.
     */
    private ArrayList<LabelProfile> allLabels = new ArrayList<LabelProfile>(0);
    /**
     * Set when save is pressed while editTagGroup has pending changes; the label_id reply branch
     * then finishes the save.
     */
    private boolean submitPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventId = getArguments().getLong("eid");
        segmentId = getArguments().getLong("sid");
        // label_profiles is expected in the arguments, because selectedLabels is used later
        // without a null check.
        selectedLabels = getArguments().getParcelableArrayList("label_profiles");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, listeners and the label request are set up only once; a recreated view reuses
        // contentView and does not fetch again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_add_tag_layout, container, false);
            contentView.findViewById(R.id.btn_left).setOnClickListener(this);
            contentView.findViewById(R.id.btn_right).setOnClickListener(this);

            editTagGroup = (TagGroup) contentView.findViewById(R.id.edit_tag_group);
            editTagGroup.setOnTagChangeListener(this);
            editTagGroup.setOnTagDragListener(this);
            editTagGroup.setTags(selectedLabels);

            chooseTagGroup = (TagGroup) contentView.findViewById(R.id.choose_tag_group);
            chooseTagGroup.setOnTagDragListener(this);
            chooseTagGroup.setOnTagChangeListener(this);

            Session session = SessionManager.getInstance().getSession();
            // The reply fills chooseTagGroup and checks every bottom tag whose id is already
            // selected.
            getApiClient().execute(ApiRequests.getLabels(session.sessionId, session.uid, eventId, 0, 0, pageSize), this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The right button is the save action handled in onClick.
        rightButton.setText("保存");
        setTitle2(getString(R.string.segment_tag));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back listener is registered only while resumed, so allowBackPress runs only for the
        // visible fragment.
        getBaseActivity().setBackPressListener(this);
    }

    @Override

    public void onPause() {
        super.onPause();
        getBaseActivity().setBackPressListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean allowBackPress() {
        Session session = SessionManager.getInstance().getSession();
        // selected labels missing from the full label list are deleted again
        for (int i = 0; i < selectedLabels.size(); i++) {
            boolean hasSame = false;
            for (int j = 0; j < allLabels.size(); j++) {
                if (selectedLabels.get(i).labelId == allLabels.get(j).labelId) {
                    hasSame = true;
                    break;
                }
            }
            if (!hasSame) {
                getApiClient().execute(ApiRequests.delLabel(session.sessionId, session.uid, selectedLabels.get(i).labelId), null);
            }
        }
        // Back always returns RESULT_OK with label_number 0, whatever is selected, and returning
        // true lets the back press go ahead.
        Intent intent = new Intent();
        labelCount = 0;
        intent.putExtra("label_number", labelCount);
        getActivity().setResult(Activity.RESULT_OK, intent);
        return true;
    }

    @Override
    public void onClick(View v) {
        Session session = SessionManager.getInstance().getSession();
        switch (v.getId()) {
            case R.id.btn_right:
                // saving waits until the tag being edited has its id
                if (editTagGroup.hasPendingChanges()) {
                    submitPending = true;
                    break;
                }
                // Example: selected labels with ids 7 and 12 become {7, 12}, and label_number is
                // 2.
                long[] labels = new long[selectedLabels.size()];
                for (int i = 0; i < selectedLabels.size(); i++) {
                    labels[i] = selectedLabels.get(i).labelId;
                }
                // No listener is passed, and the activity finishes right away without waiting for
                // the update's reply.
                getApiClient().execute(ApiRequests.updateSegLabels(session.sessionId, session.uid, eventId, segmentId, labels), null);
                Intent intent = new Intent();
                labelCount = selectedLabels.size();
                intent.putExtra("label_number", labelCount);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onAppend(TagGroup tagGroup, TagGroup.TagView tagView) {
        LabelProfile labelProfile = (LabelProfile) tagView.getTag();
        // selectedLabels is reread from editTagGroup so it includes the new tag.
        selectedLabels = editTagGroup.getTags();
        Session session = SessionManager.getInstance().getSession();
        // The tag's label text is sent, with this fragment as listener; the reply branch assumes
        // the appended tag is still last in selectedLabels.
        getApiClient().execute(ApiRequests.addLabel(session.sessionId, session.uid, eventId, labelProfile.label), this);
    }

    @Override
    public boolean canDelete(TagGroup tagGroup, TagGroup.TagView tagView) {
        // Only tags in the top group can be deleted; the bottom list changes only by toggling.
        return tagGroup == editTagGroup;
    }

    public boolean canEditTag(TagGroup tagGroup, TagGroup.TagView tagView) {
        return true;
    }

    @Override
    public void onDelete(TagGroup tagGroup, TagGroup.TagView tagView) {
        LabelProfile labelProfile = (LabelProfile) tagView.getTag();
        boolean hasSame = false;
        for (int i = 0; i < allLabels.size(); i++) {
            if (labelProfile.labelId == allLabels.get(i).labelId) {
                hasSame = true;
                break;
            }
        }
        // A removed label whose id is not in the event list is deleted on the server.
        if (!hasSame) {
            Session session = SessionManager.getInstance().getSession();
            getApiClient().execute(ApiRequests.delLabel(session.sessionId, session.uid, labelProfile.labelId), this);
        }
        // Reread after the deletion so selectedLabels matches the top group.
        selectedLabels = editTagGroup.getTags();
        // Unchecks the matching bottom tag by using its allLabels index as the child index; for
        // example, a label at allLabels[3] unchecks child 3.
        for (int i = 0; i < allLabels.size(); i++) {
            if (labelProfile.labelId == allLabels.get(i).labelId) {
                ((TagGroup.TagView) (chooseTagGroup.getChildAt(i))).setChecked(false);
                break;
            }
        }
    }

    @Override
    public boolean onTagDragStart(TagGroup tagGroup, TagGroup.TagView tagView) {
        return false;
    }

    @Override
    public void onTagDragEnd(TagGroup tagGroup, TagGroup.TagView tagView) {
    }

    @Override
    public void onTagToggled(TagGroup tagGroup, TagGroup.TagView tagView) {
        // Only toggles in the bottom group change the selection.
        if (tagGroup == chooseTagGroup) {
            LabelProfile labelProfile = (LabelProfile) tagView.getTag();
            boolean canAdd = true;
            // A label already selected is unchecked and removed, and otherwise it is checked and
            // appended; for example, toggling id 5 with selection {5, 9} leaves {9}.
            for (int i = 0; i < selectedLabels.size(); i++) {
                if (labelProfile.labelId == selectedLabels.get(i).labelId) {
                    canAdd = false;
                    tagView.setChecked(false);
                    selectedLabels.remove(i);
                    // The top group is redrawn from the whole list after each change.
                    editTagGroup.setTags(selectedLabels);
                    break;
                }
            }
            if (canAdd) {
                tagView.setChecked(true);
                selectedLabels.add(labelProfile);
                editTagGroup.setTags(selectedLabels);
            }
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        if (!((StateCode) resultData.getParcelable(ResponseKeys.retCode)).isSystemError()) {
            handleServiceError(request, resultData);
        }

        // Replies of any other type are not handled past the call above.
        switch (request.getRequestType()) {
            case 14057:
                // the last selected label is the one just added; drop it if its id is already selected
                selectedLabels.get(selectedLabels.size() - 1).labelId = resultData.getLong("label_id");
                boolean hasSame = false;
                // The new id is compared only with earlier entries; for example, with ids {4, 8}
                // and a returned id of 4, the last entry is dropped, leaving {4}.
                for (int i = 0; i < selectedLabels.size() - 1; i++) {
                    if (selectedLabels.get(selectedLabels.size() - 1).labelId == selectedLabels.get(i).labelId) {
                        hasSame = true;
                        break;
                    }
                }
                if (hasSame) {
                    selectedLabels.remove(selectedLabels.size() - 1);
                    editTagGroup.setTags(selectedLabels);
                } else {
                    // Bottom tags are only checked here, never unchecked.
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        for (int j = 0; j < allLabels.size(); j++) {
                            if (selectedLabels.get(i).labelId == allLabels.get(j).labelId) {
                                ((TagGroup.TagView) (chooseTagGroup.getChildAt(j))).setChecked(true);
                            }
                        }
                    }
                }
                // A save deferred in onClick is completed here with the same steps as the save
                // button.
                if (submitPending) {
                    long[] labels = new long[selectedLabels.size()];
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        labels[i] = selectedLabels.get(i).labelId;
                    }
                    Session session = SessionManager.getInstance().getSession();
                    getApiClient().execute(ApiRequests.updateSegLabels(session.sessionId, session.uid, eventId, segmentId, labels), null);
                    Intent intent = new Intent();
                    labelCount = selectedLabels.size();
                    intent.putExtra("label_number", labelCount);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                break;
            case 14059:
                ArrayList<LabelProfile> labels = resultData.getParcelableArrayList(LabelsLoader.labelsKey);
                // A null list keeps the previous allLabels, which starts empty.
                if (labels != null) {
                    allLabels = resultData.getParcelableArrayList(LabelsLoader.labelsKey);
                }
                // The loops below treat child j of chooseTagGroup as allLabels[j].
                chooseTagGroup.setTags(allLabels);
                for (int i = 0; i < selectedLabels.size(); i++) {
                    for (int j = 0; j < allLabels.size(); j++) {
                        if (selectedLabels.get(i).labelId == allLabels.get(j).labelId) {
                            ((TagGroup.TagView) (chooseTagGroup.getChildAt(j))).setChecked(true);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorCode, int errorSub) {
        // Errors are only shown; the lists stay as they were.
        showRequestError(request, resultData, errorCode, errorSub);
    }
}
