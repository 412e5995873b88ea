/*
 * Keeps the user's related entities in memory, split into branch lists 1 to 4, indexed by entity
 * id, and with a has-update flag per branch. A response of type 11002 rebuilds all three
 * structures, 11003 marks listed entities as updated, 11055 gives one entity a new branch and
 * sequence number, and pump messages clear an update flag or drop the 11002 cache. Observers are
 * told through notifySuccess after these changes, and getInstance lazily creates a shared
 * instance.
 */
package com.zendarel.ta.biz.provider;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class RelatedEntityProvider extends ObservableProvider implements MessageHandler, RequestManager.RequestListener {
    protected static RelatedEntityProvider instance;
    /**
     * Keys 1 to 4 are created in init and never removed; reset and the 11002 handler only clear
     * the lists, so get(1) to get(4) never return null.
     */
    HashMap<Integer, ArrayList<UserRelatedEntityProfile>> entitiesByBranch = new HashMap<Integer, ArrayList<UserRelatedEntityProfile>>();
    HashMap<Integer, Boolean> hasUpdateByBranch = new HashMap<Integer, Boolean>();
    /**
     * Holds the same objects as the branch lists, so flag changes made through this map show in
     * the lists too.
     */
    HashMap<Long, UserRelatedEntityProfile> entitiesById = new HashMap<>();
    protected boolean loaded = false;
    private boolean refreshing = false;
    private long latestSeq = 0;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static RelatedEntityProvider getInstance(Context ctx) {
        if (instance == null) {
            instance = new RelatedEntityProvider(ctx);
        }

        return instance;
    }

    public RelatedEntityProvider(Context ctx) {
        super(ctx);
        init();
        // The constructor listens for list-refresh messages and init for update-clear messages;
        // both arrive in handleMessage2.
        MessagePump.getInstance().addListener(Message2.MessageType.ENTITY_LIST_SHOULD_REFRESH, this);
    }

    private void init() {
        loaded = false;
        requesting = false;
        entitiesByBranch.put(1, new ArrayList<UserRelatedEntityProfile>());
        entitiesByBranch.put(2, new ArrayList<UserRelatedEntityProfile>());
        entitiesByBranch.put(3, new ArrayList<UserRelatedEntityProfile>());
        entitiesByBranch.put(4, new ArrayList<UserRelatedEntityProfile>());
        hasUpdateByBranch.put(1, new Boolean(false));
        hasUpdateByBranch.put(2, new Boolean(false));
        hasUpdateByBranch.put(3, new Boolean(false));
        hasUpdateByBranch.put(4, new Boolean(false));
        // Every fetch passes 500 as the page size instead of the base default of 20.
        pageSize = 500;
        MessagePump.getInstance().addListener(Message2.MessageType.ENTITY_UPDATE_SHOULD_CLEAR, this);
    }

    @Override
    public void reset() {
        loaded = false;
        requesting = false;
        entitiesByBranch.get(1).clear();
        entitiesByBranch.get(2).clear();
        entitiesByBranch.get(3).clear();
        entitiesByBranch.get(4).clear();
        hasUpdateByBranch.put(1, new Boolean(false));
        hasUpdateByBranch.put(2, new Boolean(false));
        hasUpdateByBranch.put(3, new Boolean(false));
        hasUpdateByBranch.put(4, new Boolean(false));
        entitiesById.clear();
        // Also removes the RequestHub cache under request type 11002, as the update and message
        // handlers below do when the list changes.
        RequestHub.getInstance(this.context).removeCache(11002);
    }

    public void fetchEntities() {
        Session session = SessionManager.getInstance().getSession();
        // Requires a current session, since its id and uid are read without a null check; the
        // response arrives in onRequestFinished.
        Request r = ApiRequests.getAllUpdatedMessages(session.sessionId, session.uid, 0, false, 0, pageSize);
        RequestHub.getInstance(this.context).execute(r, this);
    }

    public boolean containsEntity(long eid) {
        return entitiesById.containsKey(eid);
    }

    private SeqNoComparator comparator;

    private void sortByBranch() {
        if (comparator == null) {
            comparator = new SeqNoComparator();
        }

        // Each branch is sorted on its own by ascending seqNo.
        Collections.sort(entitiesByBranch.get(1), comparator);
        Collections.sort(entitiesByBranch.get(2), comparator);
        Collections.sort(entitiesByBranch.get(3), comparator);
        Collections.sort(entitiesByBranch.get(4), comparator);
    }

    @Override
    public void onRequestFinished(Request request, Bundle data) {
        StateCode code = data.getParcelable(ResponseKeys.retCode);
        if (!code.isSystemError()) {
            switch (request.getRequestType()) {
                case 11002:
                    this.requesting = false;
                    break;
                default:
                    notifyError(new Result(request, data, code, 0));
                    break;
            }
        }

        switch (request.getRequestType()) {
            case 11002:
                this.requesting = false;
                // Everything is cleared before refilling, so a response replaces the old state
                // rather than adding to it; a null list leaves all branches empty.
                entitiesById.clear();
                entitiesByBranch.get(1).clear();
                entitiesByBranch.get(2).clear();
                entitiesByBranch.get(3).clear();
                entitiesByBranch.get(4).clear();

                ArrayList<UserRelatedEntityProfile> entities = data.getParcelableArrayList("related_entity_profiles");

                if (entities != null) {
                    for (int i = 0; i < entities.size(); i++) {
                        UserRelatedEntityProfile uep = entities.get(i);
                        uep.ebranch = 1; //目前全部先放在第一个分支里
                        if (uep.ebranch >= 1 && uep.ebranch <= 4) {
                            entitiesByBranch.get(uep.ebranch).add(uep);
                            // A repeated eid overwrites the map entry, but both objects stay in
                            // the branch list.
                            entitiesById.put(uep.entity.eid, uep);
                        }
                    }

                    sortByBranch();
                }
                // loaded stays true until reset; observers are notified after the rebuild and
                // sort, so they read the new lists.
                loaded = true;
                fetchEntities();
                notifySuccess(new Result(request, data, code, 0));
                break;
            case 11003:
                //更新数据，设置has_update属性
                long[] eids = data.getLongArray("update_entities");
                if (eids != null) {
                    for (int i = 0; i < eids.length; i++) {
                        long eid = eids[i];
                        UserRelatedEntityProfile uep = entitiesById.get(eid);
                        if (uep != null) {
                            uep.has_update = true;
                            hasUpdateByBranch.put(uep.ebranch, true);
                            RequestHub.getInstance(this.context).removeCache(11002);
                        }
                    }
                    notifySuccess(new Result(request, data, code, 0));
                }
                break;
            case 11004:
                RequestHub.getInstance(this.context).removeCache(11002);
                break;
            case 11055:
                // The entity id and target branch come from the request's own parameters and the
                // new sequence number from the response; an unknown id changes nothing and
                // notifies no one.
                long eid = request.getLong("eid");
                int ebranch = request.getInt("ebranch");
                long seqNo = data.getLong("seq_num");
                UserRelatedEntityProfile uep = entitiesById.get(eid);
                if(uep != null){
                    uep.ebranch = ebranch;
                    uep.seqNo = seqNo;
                    sortByBranch();
                    notifySuccess(new Result(request, data, code, 0));
                }

                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle data, int errorCode, int retries) {
        switch (request.getRequestType()) {
            case 11002:
                this.requesting = false;
                break;
        }

        // Every error, whatever its type, reaches observers with the error code wrapped in a
        // StateCode and the retry count.
        notifyError(new Result(request, data, new StateCode(errorCode), retries));
    }

    @Override
    public void handleMessage2(Message2 msg, Bundle data) {
        switch (msg.type) {
            case ENTITY_UPDATE_SHOULD_CLEAR:
                long eid = data.getLong("eid");
                UserRelatedEntityProfile uep = entitiesById.get(eid);
                if (uep != null) {
                    // Clears the flag for the entity and for its whole branch, then notifies with
                    // a null result, so onSuccess must accept null.
                    uep.has_update = false;
                    hasUpdateByBranch.put(uep.ebranch, false);
                    notifySuccess(null);
                    RequestHub.getInstance(this.context).removeCache(11002);
                }
                break;
            case ENTITY_LIST_SHOULD_REFRESH:
                RequestHub.getInstance(this.context).removeCache(11002);
                break;
        }
    }

    class SeqNoComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareSeqNo((UserRelatedEntityProfile) o1, (UserRelatedEntityProfile) o2);
        }

        public int compareSeqNo(UserRelatedEntityProfile o1, UserRelatedEntityProfile o2) {
            // Compares rather than subtracts, so long seqNo values cannot overflow an int result;
            // e.g. 5 against 9 gives -1 and 5 sorts first.
            return o1.seqNo > o2.seqNo ? 1 : (o1.seqNo < o2.seqNo ? -1 : 0);
        }
    }
}
