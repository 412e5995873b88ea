/*
 * Keeps the signed-in user's related entities and each entity's segment list in memory, backed by
 * a local entity store and refreshed from the server through RequestHub. loadEntities fills the
 * sorted list from the store or, when the store is empty, requests it remotely; onRequestFinished
 * and onRequestError apply replies and release the busy flags that requestSegments and
 * loadMoreSegments set. handleMessage2 reacts to pump messages, mostly by clearing a segment
 * bucket and requesting its first page again. Observers learn of changes through notifySuccess,
 * notifyUpdate and notifyError carrying request type codes such as 11002 for the entity list and
 * 14008 for segments. Ids 10000 to 10003 get canned segments built locally and never reach the
 * network.
 */
package com.zendarel.ta.biz.provider.guide;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.provider.ObservableProvider;
import com.zendarel.ta.biz.provider.ProviderResults.Result;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.db.DbManager;
import com.zendarel.ta.db.dao.EntityDao;
import com.zendarel.ta.db.dao.RequestDao;
import com.zendarel.ta.prefs.PrefsHelper;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.segment.SegmentContentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;
import com.zendarel.ta.net.keys.ResponseKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself both as a message pump listener and as the listener for most of the requests it
 * executes, so replies to its own calls come back through onRequestFinished or onRequestError.
 */
public class RelatedEntityProvider extends ObservableProvider implements MessageHandler, RequestManager.RequestListener {

    protected static RelatedEntityProvider instance;
    /**
     * Becomes true once the list came from the store or from a successful 11002 reply; while
     * false, addEntity starts loadEntities instead of adding.
     */
    protected boolean loaded = false;

    /**
     * Persists the same profile objects that entities holds, so every in-memory edit below is
     * followed by a matching store call.
     */
    private EntityDao entityStore = DbManager.getInstance().getOrCreate(EntityDao.class, true);

    /**
     * Kept sorted by seqNo through sortEntities; entityMap indexes the very same profile objects
     * by eid, so both must be changed together or getCurrentIndex's indexOf lookup stops matching.
     */
    private List<UserRelatedEntityProfile> entities = new ArrayList();
    private HashMap<Long, UserRelatedEntityProfile> entityMap = new HashMap();
    /**
     * Created lazily by sortEntities on first use.
     */
    private SeqNoComparator comparator;

    /**
     * One paging state per entity eid; requestSegments creates a bucket only for eids present in
     * entityMap.
     */
    private HashMap<Long, SegmentBucket> segmentBuckets = new HashMap();
    /**
     * -1 means nothing selected in this process yet, and reset sets 0; for any value of 0 or less
     * getCurrentEid reads the persisted selection instead.
     */
    private long currentEid = -1;

    /**
     * Holds a single guide profile (id 10003) returned whenever there is no real entity to give
     * back.
     */
    private List<UserRelatedEntityProfile> defaultEntities = new ArrayList(1);

    /**
     * Only this method is synchronized; the lists and maps below have no locking of their own.
     */
    public static synchronized RelatedEntityProvider getInstance() {
        if (instance == null) {
            instance = new RelatedEntityProvider(MyApplication.getInstance());
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Removes this instance from every message type it was registered for in initialize.
        MessagePump.getInstance().removeListenerFromAllTypes(this);
    }

    /**
     * Each constructed instance registers its own set of pump listeners through initialize.
     */
    public RelatedEntityProvider(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        loaded = false;
        requesting = false;
        // Used as the page length by fetchEntityList.
        pageSize = 500;

        // This guide profile is the fallback for getCurrentEntity, getEntityAt and getEntities
        // when the real list has nothing to offer.
        defaultEntities.add(GuideEntityProvider.createProfile(10003L));

        //entity message handling
        MessagePump.getInstance().addListener(MessageType.ENTITY_LIST_SHOULD_REFRESH, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_UPDATE_SHOULD_CLEAR, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_ADD_SEG_SENDING, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_ADD_SEG_SUCCESS, this);
        MessagePump.getInstance().addListener(MessageType.SEG_UPDATE_SEGMENT_SUCCESS, this);
        MessagePump.getInstance().addListener(MessageType.SEG_DEL_SUCCESS, this);
        MessagePump.getInstance().addListener(MessageType.SEG_LIST_SHOULD_REFRESH, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_DEL_SUCCESS, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_UPDATE_AVATAR_SUCCESS, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_UPDATE_NAME, this);
        MessagePump.getInstance().addListener(MessageType.ENTITY_MOVE_SUCCESS, this);
    }

    /**
     * Drops the in-memory list and the stored rows, clears the selection and removes the cached
     * 11002 response, so the next loadEntities finds an empty store and asks the server again;
     * segment buckets are left as they are.
     */
    @Override
    public void reset() {

        loaded = false;
        requesting = false;

        entityMap.clear();
        entities.clear();
        entityStore.clearEntities();

        // Sets currentEid to 0 and persists 0, so getCurrentEid returns 0 and the next load picks
        // the first entity.
        selectEntity(0);

        // Removing this per-user flag lets an empty 11002 reply seed the three guide entities
        // again; for uid 42 the key is "pref_key_is_old_user_42".
        String isOldUserKey = String.format("%s_%s", "pref_key_is_old_user", SessionManager.getInstance().getSession().uid);
        PrefsHelper.remove(context, isOldUserKey);

        RequestHub.getInstance(context).removeCache(11002);
    }

    /**
     * Also persists the choice, and when switching away trims the previous entity's bucket to at
     * most 20 segments, so reopening it shows one page and loadMoreSegments continues from offset
     * 20; for example a bucket of 55 segments keeps its first 20, while one of 8 keeps all 8.
     */
    public void selectEntity(long eid) {

        if (currentEid != eid) {
            if (currentEid > 0) {
                SegmentBucket bucket = segmentBuckets.get(currentEid);
                if (bucket != null && bucket.segments.size() > 0) {
                    int number = 20 > bucket.segments.size() ? bucket.segments.size() : 20;
                    bucket.segments = bucket.segments.subList(0, number);
                }
            }

            // Stored under "<fully qualified class name>_index_eid" so getCurrentEid can restore
            // the selection in a new process.
            PrefsHelper.putLong(context, eid,
                    String.format("%s_index_eid", RelatedEntityProvider.class.getName()));

            currentEid = eid;
        }
    }

    /**
     * Returns the in-memory id when positive, otherwise the persisted one, which covers both the
     * initial -1 and the 0 left by reset.
     */
    public long getCurrentEid() {
        return (currentEid > 0) ? currentEid :
                PrefsHelper.getLong2(context, String.format("%s_index_eid", RelatedEntityProvider.class.getName()));
    }

    /**
     * Returns 0 when the current eid is unknown, so an unknown id and the first position look the
     * same to callers.
     */
    public int getCurrentIndex() {

        long eid = getCurrentEid();
        UserRelatedEntityProfile profile = entityMap.get(eid);

        return profile != null ? entities.indexOf(profile) : 0;
    }

    public UserRelatedEntityProfile getCurrentEntity() {
        UserRelatedEntityProfile profile = entityMap.get(getCurrentEid());

        // Falls back to the 10003 guide profile when the current eid has no profile in the map.
        return (profile != null) ? profile : defaultEntities.get(0);
    }

    public UserRelatedEntityProfile getEntityAt(int index) {
        // Any index at or past the end yields the guide profile rather than throwing; a negative
        // index is passed to the list as is.
        return (index < entities.size()) ? entities.get(index) : defaultEntities.get(0);
    }

    /**
     * Orders profiles by ascending seqNo; Collections.sort is stable, so profiles with equal seqNo
     * keep their current relative order.
     */
    class SeqNoComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return compareSeqNo((UserRelatedEntityProfile) object1, (UserRelatedEntityProfile) object2);
        }

        public int compareSeqNo(UserRelatedEntityProfile e1, UserRelatedEntityProfile e2) {
            // Uses ordering tests instead of returning a subtracted value, so the result sign
            // stays right for any pair of long seqNos.
            return (e1.seqNo > e2.seqNo) ? 1 : (e1.seqNo < e2.seqNo) ? -1 : 0;
        }
    }

    /**
     * Takes one of three paths: a list already in memory only triggers an 11002 notification;
     * stored rows are indexed, sorted and shown, after which update flags and publishable entities
     * are fetched in the background; an empty store announces an update and asks the server for
     * the whole list, whose reply is applied in onRequestFinished.
     */
    public void loadEntities() {
        if (entities.size() > 0) {
            notifySuccess(new Result(11002, null, null, null, 0));
        } else {
            // Replaces the list object with whatever the store returns, so the map is rebuilt from
            // that list just below.
            entities = entityStore.loadEntities();
            if (entities != null && entities.size() != 0) {

                loaded = true;

                for (UserRelatedEntityProfile ep : entities) {
                    entityMap.put(ep.entity.eid, ep);
                }

                sortEntities();

                // Keeps a previously persisted selection and only picks the first entity when none
                // was stored.
                if (getCurrentEid() <= 0) {
                    selectEntity(entities.get(0).entity.eid);
                }

                notifySuccess(new Result(11002, null, null, null, 0));
                // Notifies first so the stored list shows at once, then asks the server for
                // updated messages with pageSize (500) rows.
                fetchEntityList();

                //pre-fetch the entities that current user can publish
                Session session = SessionManager.getInstance().getSession();
                // Executed with a null listener, so this class never sees that reply.
                RequestHub.getInstance(context).execute(
                        ApiRequests.getPublishableEntities(session.sessionId, session.uid, 0, 100), null);

            } else {
                notifyUpdate(new Result(11002, null, null, null, 0));

                Session session = SessionManager.getInstance().getSession();
                // While set, deleteEntity and addEntity do nothing; it is cleared by the 11002
                // reply on either the success or the error path.
                requesting = true;
                RequestHub.getInstance(context).execute(
                        ApiRequests.getUserRelatedEntities(session.sessionId, session.uid, 0L, 0L), this);
            }
        }
    }

    public List<UserRelatedEntityProfile> getEntities() {
        // Hands back the live list itself when it has entries, otherwise the one-item guide list.
        return entities.size() > 0 ? entities : defaultEntities;
    }

    /**
     * Selection comes first so selectEntity trims the previously shown entity's bucket before the
     * new request starts.
     */
    public void openEntity(long eid) {
        selectEntity(eid);
        requestSegments(eid);
    }

    public void loadSegmentsIfEmpty(long eid) {

        // ids 10000 to 10003 are the built-in guide entities
        if (eid != 10002L &&
                eid != 10001L &&
                eid != 10000L &&
                eid != 10003L) {

            // A bucket that exists but is empty is treated like a missing one and requested again.
            SegmentBucket bucket = segmentBuckets.get(eid);
            if (bucket == null || bucket.segments.size() == 0) {
                //load from local, or load from server
                requestSegments(eid);
            }
        }
    }

    /**
     * Requests the next page of 20 starting at the number of segments already held; with 20 loaded
     * the request uses offset 20 and length 20. It expects requestSegments to have created the
     * bucket for this eid.
     */
    public void loadMoreSegments(long eid) {

        if (eid != 10002L &&
                eid != 10001L &&
                eid != 10000L &&
                eid != 10003L) {
            Session session = SessionManager.getInstance().getSession();
            SegmentBucket bucket = segmentBuckets.get(eid);

            // The loading flag keeps a second page request from starting while one is in flight;
            // hasMore turns false after a short or empty page, which stops further paging.
            if (bucket.hasMore && !bucket.loading) {
                bucket.loading = true;
                RequestHub.getInstance(context).execute(
                        ApiRequests.getNewestSegments(session.sessionId, session.uid, eid, 0L,
                                bucket.segments.size(), 20), this);
            }
        }
    }

    /**
     * For an entity with a bucket, merges locally cached request rows ahead of the server
     * segments; for the four guide ids without a bucket, builds one canned segment of content type
     * 99 with a localized text; any other eid without a bucket yields null.
     */
    public ArrayList<SegmentSummary> getSegments(long eid) {
        ArrayList<SegmentSummary> segments = null;
        SegmentBucket bucket = segmentBuckets.get(eid);

        if (bucket != null) {
            segments = new ArrayList();
            // Locally cached rows are added before server segments, so they come first in the
            // returned list.
            segments.addAll(loadCachedSegments(eid));
            segments.addAll(bucket.segments);

        } else if (eid == 10000L) {
            segments = new ArrayList();

            SegmentSummary ss = new SegmentSummary();
            ss.segment = new SegmentProfile();
            ss.segment.entity = GuideEntityProvider.createProfile(eid).entity;
            ss.segment.content = new SegmentContentProfile();
            ss.segment.content.type = 99;
            ss.segment.content.text = context.getString(R.string.label_guide_segment_self);
            ss.segment.content.imageURLs = new ArrayList<String>();
            ss.segment.content.imageURLs.add(ss.segment.entity.avatarURL);
            segments.add(ss);
        } else if (eid == 10001L) {
            segments = new ArrayList();

            SegmentSummary ss = new SegmentSummary();
            ss.segment = new SegmentProfile();
            ss.segment.entity = GuideEntityProvider.createProfile(eid).entity;
            ss.segment.content = new SegmentContentProfile();
            ss.segment.content.type = 99;
            ss.segment.content.text = context.getString(R.string.label_guide_segment_home);
            ss.segment.content.imageURLs = new ArrayList<String>();
            ss.segment.content.imageURLs.add(ss.segment.entity.avatarURL);
            segments.add(ss);

        } else if (eid == 10002L) {
            segments = new ArrayList();

            SegmentSummary ss = new SegmentSummary();
            ss.segment = new SegmentProfile();
            ss.segment.entity = GuideEntityProvider.createProfile(eid).entity;
            ss.segment.content = new SegmentContentProfile();
            ss.segment.content.type = 99;
            ss.segment.content.text = context.getString(R.string.label_guide_segment_friend);
            ss.segment.content.imageURLs = new ArrayList<String>();
            ss.segment.content.imageURLs.add(ss.segment.entity.avatarURL);
            segments.add(ss);

        } else if (eid == 10003L) {
            segments = new ArrayList();

            SegmentSummary ss = new SegmentSummary();
            ss.segment = new SegmentProfile();
            ss.segment.entity = GuideEntityProvider.createProfile(eid).entity;
            ss.segment.content = new SegmentContentProfile();
            ss.segment.content.type = 99;
            // Unlike the other three guide cases, no image list is assigned here.
            ss.segment.content.text = context.getString(R.string.label_guide_segment_empty);
            segments.add(ss);
        }

        return segments;
    }

    /**
     * For a known real entity, makes sure a bucket exists and, unless a load is running, starts a
     * fresh first page (offset 0, length 20). Guide ids skip the network and report success at
     * once with a bare 14008 request carrying the eid, so observers re-read getSegments.
     */
    private void requestSegments(long eid) {
        if (eid != 10002L &&
                eid != 10001L &&
                eid != 10000L &&
                eid != 10003L) {

            UserRelatedEntityProfile profile = entityMap.get(eid);
            //only handle for local entities
            if (profile != null) {

                SegmentBucket bucket = segmentBuckets.get(eid);

                if (bucket == null) {
                    bucket = new SegmentBucket();
                    segmentBuckets.put(eid, bucket);
                }

                // When a load is already running, nothing happens and that reply will refill the
                // bucket.
                if (!bucket.loading) {

                    bucket.loading = true;
                    Session session = SessionManager.getInstance().getSession();
                    Request request = ApiRequests.getNewestSegments(session.sessionId, session.uid,
                            eid, 0L, 0, 20);

                    // Clearing the update flag also runs cancelSegmentRequest, which drops the
                    // hub's cached entries for this same first-page request before it is executed
                    // below.
                    if (profile.has_update) {
                        acknowledgeUpdate(eid);
                    }

                    //load from local first
                    notifyUpdate(new Result(14008, request, null, null, 0));

                    RequestHub.getInstance(context).execute(request, this);
                }

            }

        } else {
            Request request = new Request(14008);
            request.put("eid", eid);

            notifySuccess(new Result(14008, request, null, null, 0));
        }
    }

    /**
     * Rebuilds the exact first-page request that requestSegments sends, so its hashCode matches
     * the key the hub used; the arguments (offset 0, length 20) must stay in step with
     * requestSegments or no entry is removed.
     */
    private void cancelSegmentRequest(long eid) {
        Session session = SessionManager.getInstance().getSession();
        int key = ApiRequests.getNewestSegments(session.sessionId, session.uid,
                eid, 0L, 0, 20).hashCode();
        RequestHub.getInstance(context).removeCacheEntries(key, 14008);
    }

    /**
     * Applies seqNos pairwise to the first len eids, so both arrays must hold at least len
     * elements; eids not in the map are skipped locally but the full arrays are still sent to the
     * server. The list is re-sorted and announced without waiting for the server reply.
     */
    public void reorderEntities(long[] eids, long[] seqNos, int len) {

        for (int i = 0; i < len; i++) {
            UserRelatedEntityProfile profile = entityMap.get(eids[i]);
            if (profile != null) {
                profile.seqNo = seqNos[i];
                entityStore.updateEntity(profile);
            }
        }

        Session session = SessionManager.getInstance().getSession();
        RequestHub.getInstance(context).execute(ApiRequests.updateEntitiesSeqNum(session.sessionId, session.uid,
                eids, seqNos), this);

        sortEntities();

        notifySuccess(new Result(11002, null, null, null, 0));
    }

    public boolean containsEntity(long eid) {
        return entityMap.containsKey(eid);
    }

    /**
     * Ignored while the 11002 list request is running. After removal the next entity slides into
     * the freed index and is selected; if the removed one was last, the new last is chosen. With
     * [A, B, C], deleting B at index 1 selects C, deleting C at index 2 selects B, and deleting
     * the only entity selects 0.
     */
    public void deleteEntity(long eid) {

        if (!requesting) {
            UserRelatedEntityProfile profile = entityMap.get(eid);
            if (profile != null) {

                entityStore.deleteEntity(eid);
                int index = entities.indexOf(profile);
                entities.remove(profile);
                entityMap.remove(eid);

                segmentBuckets.remove(eid);

                // Drops any queued publish requests for this entity.
                SegmentPublisher.getInstance().clearCachedRequests(eid);

                sortEntities();
                //select another to show
                if (currentEid == eid) {
                    if (entities.size() > 0) {
                        if (index < entities.size()) {
                            selectEntity(entities.get(index).entity.eid);
                        } else if (entities.size() > 0) {
                            selectEntity(entities.get(entities.size() - 1).entity.eid);
                        }
                    } else {
                        selectEntity(0);
                    }
                }

                notifySuccess(new Result(14014, null, null, null, 0));
            }
        }
    }

    /**
     * When nothing has been loaded yet, it starts loadEntities and the passed profile is not
     * stored by this call. An eid already present is not added twice, but 14013 is still
     * announced.
     */
    public void addEntity(UserRelatedEntityProfile profile) {
        if (profile != null && profile.entity != null) {
            if (!loaded) {
                loadEntities();
            } else {
                if (!requesting) {

                    if (!containsEntity(profile.entity.eid)) {
                        entityStore.saveEntity(profile);
                        entityMap.put(profile.entity.eid, profile);
                        entities.add(profile);
                        sortEntities();
                    }

                    notifySuccess(new Result(14013, null, null, null, 0));
                }
            }
        }
    }

    /**
     * Does nothing unless the flag is set; otherwise it persists the cleared flag, drops the
     * cached first-page segments, tells the server and announces 13011.
     */
    public void acknowledgeUpdate(long eid) {
        UserRelatedEntityProfile profile = entityMap.get(eid);
        if (profile != null) {
            if (profile.has_update) {
                profile.has_update = false;
                entityStore.updateEntity(profile);
                cancelSegmentRequest(eid);

                Session session = SessionManager.getInstance().getSession();
                RequestHub.getInstance(context).execute(ApiRequests.clearEntityUpdated(session.sessionId, session.uid,
                        eid), this);

                notifySuccess(new Result(13011, null, null, null, 0));
            }
        }
    }

    private void sortEntities() {
        if (comparator == null) {
            comparator = new SeqNoComparator();
        }

        if (entities != null && entities.size() > 0) {
            // Re-sorts the shared list in place, so positions read earlier through getEntityAt or
            // getCurrentIndex can change after any add, delete or reorder.
            Collections.sort(entities, comparator);
        }
    }

    public void fetchEntityList() {
        Session session = SessionManager.getInstance().getSession();
        // Requests the first pageSize (500) rows of updated messages for the current session.
        RequestHub.getInstance(context).execute(ApiRequests.getAllUpdatedMessages(session.sessionId, session.uid, 0,
                false, 0, pageSize), this);
    }

    /**
     * Counts only real entities in the list, never the guide fallback; three flagged profiles out
     * of five give 3.
     */
    public int countUpdates() {
        int count = 0;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).has_update) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads rows stored under three request types suffixed with the eid; for eid 7 the types are
     * "15001_7", "15002_7" and "16001_7".
     */
    private List<SegmentSummary> loadCachedSegments(long eid) {

        RequestDao dao = DbManager.getInstance().getOrCreate(RequestDao.class, true);

        return SegmentSummary.convert(dao.getRequestsByTypes("15001_" + eid, "15002_" + eid, "16001_" + eid));
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {

        StateCode sc = resultData.getParcelable(ResponseKeys.retCode);
        // When the code is not a system error, request types other than 11002 and 14008 are
        // reported through notifyError. A 14008 reply releases its bucket for another load. The
        // second switch below runs only when the code is a system error (success).
        if (!sc.isSystemError()) {
            switch (request.getRequestType()) {
                case 11002:
                    requesting = false;
                    break;
                case 14008: {
                    long eid = request.getLong("eid");
                    SegmentBucket bucket = segmentBuckets.get(eid);
                    bucket.loading = false;
                    // hasMore is also set back to true so loadMoreSegments may try the page again.
                    bucket.hasMore = true;
                    break;
                }
                default:
                    notifyError(new Result(request, resultData, sc, 0));
                    break;
            }
            return;
        }

        // Only 11002, 11003 and 14008 change state on this path; other successful replies, such as
        // the sequence update or the clear-updated call, are not reported.
        switch (request.getRequestType()) {
            case 11002: {
                requesting = false;

                // The server list fully replaces both the in-memory list and the stored rows.
                entities.clear();
                entityMap.clear();
                entityStore.clearEntities();

                List<UserRelatedEntityProfile> ret = resultData.getParcelableArrayList("related_entity_profiles");
                if (ret != null && ret.size() > 0) {
                    for (int i = 0; i < ret.size(); i++) {
                        UserRelatedEntityProfile ep = ret.get(i);
                        // Every profile from this reply gets ebranch 2 before it is indexed and
                        // saved.
                        ep.ebranch = 2;

                        entityMap.put(ep.entity.eid, ep);
                        entities.add(ep);
                    }

                    entityStore.saveEntities(entities);
                    sortEntities();
                    fetchEntityList();
                } else {
                    // Seeds the three guide entities 10000, 10001 and 10002 only the first time
                    // this user gets an empty list; the flag stops later empty replies from
                    // seeding them again until reset removes it.
                    String isOldUserKey = String.format("%s_%s", "pref_key_is_old_user", SessionManager.getInstance().getSession().uid);
                    if (!PrefsHelper.getBoolean2(context, isOldUserKey)) {
                        UserRelatedEntityProfile guideEntity = GuideEntityProvider.createProfile(10000L);
                        entityMap.put(10000L, guideEntity);
                        entities.add(entityMap.get(10000L));

                        guideEntity = GuideEntityProvider.createProfile(10001L);
                        entityMap.put(10001L, guideEntity);
                        entities.add(entityMap.get(10001L));

                        guideEntity = GuideEntityProvider.createProfile(10002L);
                        entityMap.put(10002L, guideEntity);
                        entities.add(entityMap.get(10002L));

                        entityStore.saveEntity(entityMap.get(10000L));
                        entityStore.saveEntity(entityMap.get(10001L));
                        entityStore.saveEntity(entityMap.get(10002L));

                        PrefsHelper.putBoolean(context, true, isOldUserKey);
                    }
                }

                //pre-fetch the entities that current user can publish
                Session session = SessionManager.getInstance().getSession();
                RequestHub.getInstance(context).execute(
                        ApiRequests.getPublishableEntities(session.sessionId, session.uid, 0, 100), null);

                // Marked loaded on both branches, after which observers hear of the reply and the
                // first entity is opened; for a guide id that open immediately reports 14008
                // success.
                loaded = true;

                notifySuccess(new Result(request, resultData, sc, 0));

                if (entities.size() > 0) {
                    openEntity(entities.get(0).entity.eid);
                }

                break;
            }
            case 11003: {

                // Each listed eid known locally gets its update flag set and persisted, and its
                // cached first-page segments dropped so the next open fetches fresh data; unknown
                // ids are skipped, and nothing is announced when the array is missing.
                long[] updates = resultData.getLongArray("update_entities");
                if (updates != null) {
                    for (int i = 0; i < updates.length; i++) {
                        long eid = updates[i];
                        UserRelatedEntityProfile profile = entityMap.get(eid);

                        if (profile != null) {
                            profile.has_update = true;
                            entityStore.updateEntity(profile);
                            cancelSegmentRequest(profile.entity.eid);
                        }
                    }

                    notifySuccess(new Result(request, resultData, sc, 0));
                }

                break;
            }
            case 14008: {

                long eid = request.getLong("eid");

                // The requested page length, read as an int and widened so it can be compared with
                // the reply size below.
                long count = request.getInt("len");
                SegmentBucket bucket = segmentBuckets.get(eid);

                int offset = request.getInt("offset");
                List<SegmentSummary> segments = resultData.getParcelableArrayList("newest_segments");
                // A first-page reply replaces the bucket contents instead of appending to them.
                if (offset == 0) {
                    if (bucket.segments != null) {
                        bucket.segments.clear();
                    }
                    segmentBuckets.put(eid, bucket);
                }

                if (segments != null) {
                    bucket.segments.addAll(segments);
                    // A full page means more may follow: asking 20 and receiving 20 keeps paging
                    // on, receiving 13 stops it, and a missing list also stops it.
                    if (segments.size() == count) {
                        bucket.hasMore = true;
                    } else {
                        bucket.hasMore = false;
                    }
                } else {
                    bucket.hasMore = false;
                }

                bucket.loading = false;
                notifySuccess(new Result(request, resultData, sc, 0));

                break;
            }
        }
    }

    /**
     * Releases the same flags as the non-success path of onRequestFinished, but here every request
     * type, 11002 and 14008 included, is also reported through notifyError with a StateCode built
     * from the service error code.
     */
    @Override
    public void onRequestError(Request request, Bundle resultData, int serviceErrorCode, int httpErrorCode) {
        switch (request.getRequestType()) {
            case 11002: {
                requesting = false;
                break;
            }
            case 14008: {
                long eid = request.getLong("eid");
                SegmentBucket bucket = segmentBuckets.get(eid);
                bucket.loading = false;
                bucket.hasMore = true;
                break;
            }
        }

        notifyError(new Result(request, resultData,
                new StateCode(serviceErrorCode),
                httpErrorCode));
    }

    @Override
    public void handleMessage2(Message2 message, Bundle state) {
        // Segment-changing messages clear the affected bucket and request its first page again; if
        // that entity's load is already in flight, requestSegments does nothing and the bucket
        // stays empty until that reply refills it.
        switch (message.type) {
            case ENTITY_ADD_SEG_SENDING:
            case ENTITY_ADD_SEG_WAITING:
            case ENTITY_ADD_SEG_FAILED: {
                // Only announces 14008 for the eid, so observers re-read getSegments, which merges
                // the locally cached request rows.
                long eid = state.getLong("eid");
                Request request = new Request(14008);
                request.put("eid", eid);
                notifySuccess(new Result(14008, request, null, null, 0));
                break;
            }
            case ENTITY_ADD_SEG_SUCCESS:
            {
                SegmentSummary ss = state.getParcelable("segment_summary");
                if (ss != null && ss.segment.entity != null) {
                    SegmentBucket bucket = segmentBuckets.get(ss.segment.entity.eid);
                    if (bucket != null && bucket.segments != null) {
                        bucket.segments.clear();
                    }

                    requestSegments(ss.segment.entity.eid);
                }

                break;
            }
            case SEG_UPDATE_SEGMENT_SUCCESS: {
                SegmentProfile ss = state.getParcelable("segment_profile");
                if (ss != null && ss.entity != null) {
                    SegmentBucket bucket = segmentBuckets.get(ss.entity.eid);
                    if (bucket != null && bucket.segments != null) {
                        bucket.segments.clear();
                    }
                    requestSegments(ss.entity.eid);
                }
                break;
            }
            case SEG_LIST_SHOULD_REFRESH: {
                // Unlike the other segment cases, this one requests nothing when no bucket exists
                // for the eid yet.
                long eid = state.getLong("eid");
                SegmentBucket bucket = segmentBuckets.get(eid);
                if (bucket != null) {
                    if (bucket.segments != null) {
                        bucket.segments.clear();
                    }
                    requestSegments(eid);
                }
                break;
            }
            case SEG_DEL_SUCCESS: {
                SegmentProfile ss = state.getParcelable("segment_profile");
                if (ss != null && ss.entity != null) {
                    SegmentBucket bucket = segmentBuckets.get(ss.entity.eid);
                    if (bucket != null && bucket.segments != null) {
                        bucket.segments.clear();
                    }
                    requestSegments(ss.entity.eid);
                }
                break;
            }
            case SEG_UPDATE_VISIBLE_SUCCESS: {
                long eid = state.getLong("eid");
                SegmentBucket bucket = segmentBuckets.get(eid);
                if (bucket != null && bucket.segments != null) {
                    bucket.segments.clear();
                }
                requestSegments(eid);
                break;
            }
            case ENTITY_UPDATE_SHOULD_CLEAR: {
                // Clears the update flag locally only and announces 11003, without the server call
                // that acknowledgeUpdate makes.
                long eid = state.getLong("eid");
                UserRelatedEntityProfile profile = entityMap.get(eid);
                if (profile != null) {
                    profile.has_update = false;
                    entityStore.updateEntity(profile);
                    notifySuccess(new Result(11003, null, null, null, 0));
                }
                break;
            }
            case ENTITY_LIST_SHOULD_REFRESH: {
                // reset also removes this cache, then empties list and store, so the next
                // loadEntities goes to the server.
                RequestHub.getInstance(context).removeCache(11002);
                reset();

                break;
            }
            case ENTITY_DEL_SUCCESS: {
                long eid = state.getLong("eid");
                // Subject to deleteEntity's rule of doing nothing while the list request is
                // running.
                deleteEntity(eid);
                break;
            }
            case ENTITY_UPDATE_AVATAR_SUCCESS: {
                long eid = state.getLong("eid");
                String avatarURL = state.getString("entity_avatar");
                UserRelatedEntityProfile profile = entityMap.get(eid);
                if (profile != null) {
                    // The change is persisted and announced as 11002 so list views redraw the
                    // entity.
                    profile.entity.avatarURL = avatarURL;
                    entityStore.updateEntity(profile);
                    notifySuccess(new Result(11002, null, null, null, 0));
                }
                break;
            }
            case ENTITY_UPDATE_NAME: {
                long eid = state.getLong("eid");
                String name = state.getString("entity_name");
                UserRelatedEntityProfile profile = entityMap.get(eid);
                if (profile != null) {
                    // Same pattern as the avatar case: update the shared profile, persist it and
                    // announce 11002.
                    profile.entity.name = name;
                    entityStore.updateEntity(profile);
                    notifySuccess(new Result(11002, null, null, null, 0));
                }
                break;
            }
            case ENTITY_MOVE_SUCCESS: {
                // Both the source and the target entity get their segment lists refreshed, each
                // only when that entity is known locally.
                long fromEid = state.getLong("eid");
                long toEid = state.getLong("target_eid");

                UserRelatedEntityProfile fromEntity = entityMap.get(fromEid);
                if (fromEntity != null) {
                    SegmentBucket bucket = segmentBuckets.get(fromEid);
                    if (bucket != null && bucket.segments != null) {
                        bucket.segments.clear();
                    }

                    requestSegments(fromEid);
                }

                UserRelatedEntityProfile toEntity = entityMap.get(toEid);
                if (toEntity != null) {
                    SegmentBucket bucket = segmentBuckets.get(toEid);
                    if (bucket != null && bucket.segments != null) {
                        bucket.segments.clear();
                    }

                    requestSegments(toEid);
                }

                break;
            }
        }
    }

    /**
     * Paging state for one entity: the segments held so far, whether a request is in flight, and
     * whether another page may exist.
     */
    class SegmentBucket {
        List<SegmentSummary> segments;
        boolean loading;
        boolean hasMore;

        public SegmentBucket() {
            segments = new ArrayList();
            loading = false;
            // Starts with hasMore true so the first loadMoreSegments is allowed; loading is set by
            // requestSegments or loadMoreSegments and cleared by the reply or the error.
            hasMore = true;
        }
    }
}
