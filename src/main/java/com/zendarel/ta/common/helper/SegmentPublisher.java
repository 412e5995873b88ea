/*
 * Queues segment publish requests, sends them when the network allows, and tracks each one through
 * a request DAO and app-wide messages. A publish call builds a Request and copies its images into
 * the image cache under names made from the request's hash. It then stores the request with state
 * 5 and either sends it or posts a waiting message. Sending marks state 1 and hands the request to
 * RequestHub with this object as listener. The callbacks then delete the stored request and its
 * images, or mark it failed or waiting. Network-available messages start a resend round, guarded
 * by resendScheduled.
 */
package com.zendarel.ta.common.helper;

import android.os.Bundle;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.db.DbManager;
import com.zendarel.ta.db.dao.RequestDao;
import com.zendarel.ta.cache.CacheEntry;
import com.zendarel.ta.prefs.PrefsHelper;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.network.NetworkType;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.entity.EntityRelatedEntityProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.entity.segment.SegmentTemplate;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.biz.pojo.param.UploadParam;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SegmentPublisher implements MessageHandler, RequestManager.RequestListener {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile SegmentPublisher instance;

    /**
     * Set once a resend round starts, and cleared when it has queued the stored requests or found
     * none (or a request callback arrives). Until then, network-available notices start nothing.
     */
    volatile boolean resendScheduled = false;

    /**
     * Runs only inside the locked creation in getInstance, so the singleton is notified of network
     * state changes from the moment it exists.
     */
    private SegmentPublisher() {
        MessagePump.getInstance().addListener(Message2.MessageType.NETWORK_STATE_CHANGED, this);
    }

    public static SegmentPublisher getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from creating two publishers.
        if (instance == null) {
            synchronized (SegmentPublisher.class) {
                if (instance == null) {
                    instance = new SegmentPublisher();
                    // Only on first creation is the DAO's exception state reset; a null DAO skips
                    // this step.
                    RequestDao dao = DbManager.getInstance().getOrCreate(RequestDao.class, true);
                    if (dao != null) {
                        dao.resetExceptionState();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Starts a round only when canPublishNow allows it and the session is valid; otherwise nothing
     * is queued and resendScheduled keeps its value.
     */
    public void resendPendingRequests() {
        if (canPublishNow()) {
            if (SessionManager.getInstance().isSessionValid()) {
                // Set before the task is queued, so a network notice handled in the meantime sees
                // a round as scheduled and does not start another.
                resendScheduled = true;
                ThreadHelper.execute(new PendingRequestResendTask(this));
            }
        }
    }

    /**
     * Builds, stores, and then sends or queues one segment publish request. Absent optional inputs
     * map to -1 (ids, file duration) or null (file fields, template). For example, a null
     * ref_segment gives ref_eid and ref_sid -1, while a ref_segment whose entity is null gives
     * ref_eid -1 but keeps its own sid.
     */
    public void publishSegment(String session_id,
                               long uid, long eid, EntitySimpleProfile rel_entity,
                               EntitySimpleProfile loc_entity, long utc_timestamp,
                               String[] topics, Attachment[] aimages, Attachment video,
                               int video_type, Attachment voice, int voice_duration,
                               UploadParam file, List<EntitySimpleProfile> ref_entities,
                               SegmentProfile ref_segment, SegmentTemplate template,
                               long[] gids, int seg_type, long[] vids, long[] lids, long[] tids,
                               boolean anonymous) {
        long rel_eid = rel_entity != null ? rel_entity.eid : -1;
        long loc_eid = loc_entity != null ? loc_entity.eid : -1;
        long ref_eid = ref_segment != null && ref_segment.entity != null ?
                ref_segment.entity.eid : -1;
        long ref_sid = ref_segment != null ? ref_segment.sid : -1;
        String url = file != null ? file.url : null;
        String title = file != null ? file.title : null;
        String ftype = file != null ? file.mimeType : null;
        Attachment afile = file != null ? file.attachment : null;
        // The upload's sortOrder is what gets passed as the file duration.
        int file_duration = file != null ? file.sortOrder : -1;
        String template_id = template != null ? template.id : null;
        String template_param = template != null ? template.content : null;
        long[] ref_eids = null;
        // A null list and an empty list both leave ref_eids null rather than an empty array.
        if (ref_entities != null && ref_entities.size() > 0) {
            ref_eids = new long[ref_entities.size()];
            for (int i = 0; i < ref_entities.size(); i++) {
                ref_eids[i] = ref_entities.get(i).eid;
            }
        }

        Request srequest = ApiRequests.publishOrTranspondSegment(session_id,
                uid, eid, rel_eid, loc_eid, utc_timestamp, topics, aimages, video, video_type,
                voice, voice_duration, url, title, ftype, afile, file_duration,
                ref_eids, ref_eid, ref_sid, template_id, template_param,
                gids, seg_type, vids, lids, tids, System.currentTimeMillis(), anonymous);
        srequest.setPending(true, 1, eid);
        srequest.setHighPriority(true);

        // Profile objects are attached to the request as JSON strings under fixed keys, each only
        // when present; ref_entities is serialized by its runtime class since no type is passed.
        com.google.gson.Gson json = new com.google.gson.Gson();
        if (rel_entity != null)
            srequest.put("rel_entity", json.toJson(rel_entity, EntitySimpleProfile.class));
        if (ref_entities != null && ref_entities.size() > 0)
            srequest.put("ref_entities", json.toJson(ref_entities));
        if (loc_entity != null)
            srequest.put("loc_entity", json.toJson(loc_entity, EntitySimpleProfile.class));
        if (ref_segment != null)
            srequest.put("ref_segment", json.toJson(ref_segment, SegmentProfile.class));

        // Taken after the JSON extras are added; it prefixes the cached image names, and
        // deleteImages later rebuilds those names from request.hashCode().
        int requestId = srequest.hashCode();

        // copy the image files to the cache dir
        if (aimages != null && aimages.length > 0) {
            // Image i is copied to <requestId>_simage<i>, e.g. request 12345 image 0 becomes
            // 12345_simage0. A null cache path skips the copy and a nonzero copy result is only
            // logged, so publishing goes on either way.
            for (int i = 0; i < aimages.length; i++) {
                String originalFilePath = aimages[i].filePath;
                String newFileName = SegmentPublisher.getSegmentImageName(requestId, i);
                String newFilePath = FileUtils2.getImageCachePath(MyApplication.getInstance(),
                        newFileName);
                if (newFilePath != null) {
                    int ret = FileUtils2.copyFile(originalFilePath, newFilePath);
                    if (ret != 0)
                        Logger.debug("copyFileData fail. srcFilePath: %s, destFilePath: %s",
                                originalFilePath, newFilePath);
                }
            }
        }

        RequestDao dao = (DbManager.getInstance().getOrCreate(RequestDao.class, true));
        Logger.debug("add request %s", srequest.hashCode());
        // The request is stored first and then marked waiting, so it is already in the store with
        // state 5 before any send or waiting notice.
        dao.insertRequest(uid, srequest);
        dao.updateState(srequest.hashCode(), 5); // 5: waiting
        // When canPublishNow refuses, the request stays stored as waiting and listeners receive
        // its hash in an ENTITY_ADD_SEG_WAITING message.
        if (canPublishNow()) {
            sendRequest(srequest);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("request_hash_code", srequest.hashCode());
            MessagePump.getInstance().post(Message2.MessageType.ENTITY_ADD_SEG_WAITING, bundle);
        }
    }

    /**
     * Same store-then-send flow as publishSegment, but for a hidden segment request. It takes
     * extra appearance, location and sharing inputs, has no location entity, and may carry a
     * background image that is copied beside the segment images.
     */
    public void publishRelatedSegment(
            String session_id, long uid, long eid,
            EntityRelatedEntityProfile rel_entity,
            long utc_timestamp, String[] topics, Attachment[] aimages, Attachment video,
            int video_type, Attachment voice, int voice_duration, UploadParam file,
            List<EntitySimpleProfile> ref_entities, SegmentProfile ref_segment,
            SegmentTemplate template, long[] gids, int seg_type,
            long[] vids, long[] lids, Attachment bg_image, String bg_color,
            int font_color, Location loc, int foursquare_loc_id, String weihao,
            boolean private_link, boolean publish_tweet) {
        // Unlike publishSegment, the id comes from the entity nested in rel_entity, so a non-null
        // rel_entity needs a non-null relatedEntity.
        long rel_eid = rel_entity != null ? rel_entity.relatedEntity.eid : -1;
        long ref_eid = ref_segment != null && ref_segment.entity != null ?
                ref_segment.entity.eid : -1;
        long ref_sid = ref_segment != null ? ref_segment.sid : -1;
        String url = file != null ? file.url : null;
        String title = file != null ? file.title : null;
        String ftype = file != null ? file.mimeType : null;
        Attachment afile = file != null ? file.attachment : null;
        int file_duration = file != null ? file.sortOrder : -1;
        String template_id = template != null ? template.id : null;
        String template_param = template != null ? template.content : null;
        long[] ref_eids = null;
        if (ref_entities != null && ref_entities.size() > 0) {
            ref_eids = new long[ref_entities.size()];
            for (int i = 0; i < ref_entities.size(); i++) {
                ref_eids[i] = ref_entities.get(i).eid;
            }
        }

        Request srequest = ApiRequests.publishHiddenSegment(session_id,
                uid, eid, rel_eid, utc_timestamp, topics, aimages, video, video_type,
                voice, voice_duration, url, title, ftype, afile, file_duration,
                ref_eids, ref_eid, ref_sid, template_id, template_param,
                gids, seg_type, vids, lids, bg_image, bg_color, font_color,
                loc, foursquare_loc_id, weihao, private_link, publish_tweet,
                System.currentTimeMillis());
        srequest.setPending(true, 1, eid);
        srequest.setHighPriority(true);

        com.google.gson.Gson json = new com.google.gson.Gson();
        if (rel_entity != null)
            srequest.put("rel_entity", json.toJson(rel_entity, EntityRelatedEntityProfile.class));
        if (ref_entities != null && ref_entities.size() > 0)
            srequest.put("ref_entities", json.toJson(ref_entities));
        if (ref_segment != null)
            srequest.put("ref_segment", json.toJson(ref_segment, SegmentProfile.class));

        int requestId = srequest.hashCode();

        // copy the image files to the cache dir
        if (aimages != null && aimages.length > 0) {
            for (int i = 0; i < aimages.length; i++) {
                String originalFilePath = aimages[i].filePath;
                String newFileName = SegmentPublisher.getSegmentImageName(requestId, i);
                String newFilePath = FileUtils2.getImageCachePath(MyApplication.getInstance(),
                        newFileName);
                if (newFilePath != null) {
                    int ret = FileUtils2.copyFile(originalFilePath, newFilePath);
                    if (ret != 0)
                        Logger.debug("copyFileData fail. srcFilePath: %s, destFilePath: %s",
                                originalFilePath, newFilePath);
                }
            }
        }
        // The background image is copied to <requestId>_discimage, e.g. 12345_discimage, the name
        // deleteImages also removes; a failed copy is only logged.
        if (bg_image != null) {
            String originalFilePath = bg_image.filePath;
            String newFileName = SegmentPublisher.getDiscImageName(requestId);
            String newFilePath = FileUtils2.getImageCachePath(MyApplication.getInstance(), newFileName);
            if (newFilePath != null) {
                int ret = FileUtils2.copyFile(originalFilePath, newFilePath);
                if (ret != 0)
                    Logger.debug("copyFileData fail. srcFilePath: %s, destFilePath: %s",
                            originalFilePath, newFilePath);
            }
        }


        RequestDao dao = (DbManager.getInstance().getOrCreate(RequestDao.class, true));
        Logger.debug("add request %s", srequest.hashCode());
        dao.insertRequest(uid, srequest);
        dao.updateState(srequest.hashCode(), 5); // 5: waiting
        if (canPublishNow()) {
            sendRequest(srequest);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("request_hash_code", srequest.hashCode());
            MessagePump.getInstance().post(Message2.MessageType.ENTITY_ADD_SEG_WAITING, bundle);
        }
    }


    /**
     * Sends only when the request is non-null and the session is valid; otherwise it returns
     * without touching the store or posting anything. Fresh publishes and requests deserialized
     * from the store both pass through here.
     */
    public void sendRequest(Request request) {
        if (request != null && SessionManager.getInstance().isSessionValid()) {
            RequestDao dao = (DbManager.getInstance().getOrCreate(RequestDao.class, true));
            dao.updateState(request.hashCode(), 1);        // 1: performing
            // The current session id overwrites whatever the request carried, so a stored request
            // goes out with the session in force at send time.
            request.put("session_id", SessionManager.getInstance().getSession().sessionId);
            // This publisher is the listener, so the result comes back through onRequestFinished
            // or onRequestError.
            RequestHub.getInstance(MyApplication.getInstance()).execute(request, this);

            Bundle extra = new Bundle();
            Logger.debug("requestID %s", request.hashCode());
            extra.putInt("request_hash_code", request.hashCode());
            // The eid posted with the sending message is read back from the request's own extras.
            extra.putLong("eid", request.getLong("eid"));
            MessagePump.getInstance().post(Message2.MessageType.ENTITY_ADD_SEG_SENDING, extra);
        }
    }

    /**
     * Re-sends one stored request by id. An unknown id or an entry without data does nothing, and
     * the send still passes through sendRequest's session check.
     */
    public void resendRequest(int requestId) {
        RequestDao dao = (DbManager.getInstance().getOrCreate(RequestDao.class, true));
        CacheEntry entry = dao.findById(requestId);
        if (entry != null && entry.data != null) {
            Request request = (Request) com.zendarel.ta.lib.datadroid.util.RequestSerializer.deserialize(entry.data);
            SegmentPublisher.getInstance().sendRequest(request);
        }
    }

    /**
     * Deletes stored requests of the three publish types for one user; each type key joins type
     * and uid, e.g. uid 42 gives 15001_42, 15002_42 and 16001_42.
     */
    public void clearCachedRequests(long uid) {
        RequestDao dao = (DbManager.getInstance().getOrCreate(RequestDao.class, true));
        dao.deleteByTypes("15001_" + uid,
                "15002_" + uid,
                "16001_" + uid);
    }

    /**
     * Removes one request's cached images. Indexes 0 to 29 are checked in order, and the loop
     * stops at the first missing file, so images after a gap stay in place. The background image
     * is checked separately afterwards. Any exception, such as a null cache path reaching new
     * File, is caught and only logged.
     */
    public void deleteImages(int requestId) {
        try {
            final int FILE_COUNTS = 30;
            for (int i = 0; i < FILE_COUNTS; i++) {
                String fileName = SegmentPublisher.getSegmentImageName(requestId, i);
                String filePath = FileUtils2.getImageCachePath(MyApplication.getInstance(), fileName);
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                } else {
                    break;
                }
            }
            String fileName = SegmentPublisher.getDiscImageName(requestId);
            String filePath = FileUtils2.getImageCachePath(MyApplication.getInstance(), fileName);
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception ex) {
            Logger.debug("delete image fail.");
        }
    }

    /**
     * Cache file name for one image position of a request, e.g. (12345, 2) gives 12345_simage2; a
     * negative hash keeps its sign, as in -7_simage0.
     */
    public static String getSegmentImageName(int requestId, int position) {
        return requestId + "_simage" + position;
    }

    public static String getDiscImageName(int requestId) {
        return requestId + "_discimage";
    }

    /**
     * RequestListener
     **/
    @Override
    public void onRequestFinished(Request request, Bundle response) {
        // Each callback clears the flag, so the next network-available notice may start a new
        // round even while queued resends are still in flight.
        resendScheduled = false;
        // The StateCode stored under ResponseKeys.retCode chooses the branch; only request types
        // 15001, 15002 and 16001 are acted on, and other types fall through untouched.
        StateCode retCode = response.getParcelable(ResponseKeys.retCode);
        // When isSystemError() is true, the request is handled as a completed publish: pub_seg_ok
        // is logged, the refresh cache is dropped, the stored row and images are deleted, and
        // success is posted with the returned segment summary.
        if (retCode.isSystemError()) {
            SessionManager sessionManager = SessionManager.getInstance();
            Session session = sessionManager.getSession();
            switch (request.getRequestType()) {
                case 15001:
                case 15002:
                case 16001:
                    long uid = request.getLong("uid");
                    long eid = request.getLong("eid");
                    long sid = 0;
                    int flag = 0;

                    // count of publish succeed
                    com.umeng.analytics.MobclickAgent.onEvent(MyApplication.getInstance(), "pub_seg_ok");

                    // A newest-segments request for the same uid and eid, with sid 0, flag 0 and
                    // 20, is built only for its hash; cache entries under that hash and under type
                    // 14008 are then removed.
                    Request refreshRequest = ApiRequests.getNewestSegments(
                            session.sessionId, uid, eid, sid, flag,
                            20);
                    RequestHub requestHub = RequestHub.getInstance(MyApplication.getInstance());
                    requestHub.removeCacheEntries(refreshRequest.hashCode(),
                            14008);

                    int requestId = request.hashCode();
                    RequestDao dao = (DbManager.getInstance().getOrCreate(RequestDao.class, true));
                    Logger.debug("requestID %s", request.hashCode());
                    dao.deleteById(requestId);

                    deleteImages(requestId);

                    SegmentSummary segment = response.getParcelable("segment_summary");
                    Bundle data = new Bundle();
                    data.putParcelable("segment_summary", segment);
                    data.putInt("request_hash_code", request.hashCode());
                    MessagePump.getInstance().post(Message2.MessageType.ENTITY_ADD_SEG_SUCCESS
                            , data);
                    break;
                default:
                    break;
            }
        } else {
            // Failure analytics carry the return code and the current network type.
            Map<String, String> eventValues = new HashMap<String, String>(2);
            eventValues.put("ret_code", String.valueOf(retCode.code));
            eventValues.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

            switch (request.getRequestType()) {
                case 15001:
                case 15002:
                case 16001:
                    // The stored request is kept rather than deleted, so resendRequest can still
                    // find it by its hash.
                    Bundle data = new Bundle();
                    Logger.debug("requestID %s", request.hashCode());
                    RequestDao dao = (DbManager.getInstance().getOrCreate(RequestDao.class, true));
                    dao.updateState(request.hashCode(), 3); // 3: failed
                    data.putInt("request_hash_code", request.hashCode());
                    MessagePump.getInstance().post(Message2.MessageType.ENTITY_ADD_SEG_FAILED,
                            data);
                    com.umeng.analytics.MobclickAgent.onEvent(MyApplication.getInstance(), "pub_seg_fail", eventValues);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestError(Request request, Bundle response, int error, int exception) {
        // For transport-level errors, the error argument fills the ret_code analytics value.
        resendScheduled = false;

        Map<String, String> eventValues = new HashMap<String, String>(2);
        eventValues.put("ret_code", String.valueOf(error));
        eventValues.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

        switch (request.getRequestType()) {
            case 15001:
            case 15002:
            case 16001:
                RequestDao dao = (DbManager.getInstance().getOrCreate(RequestDao.class, true));
                Bundle extra = new Bundle();
                Logger.debug("requestID %s", request.hashCode());
                extra.putInt("request_hash_code", request.hashCode());
                // With a network present the request is marked failed; without one it goes back to
                // state 5, the same state a fresh request gets while it cannot be published.
                if (NetworkStateMonitor.isNetworkAvailable()) {
                    dao.updateState(request.hashCode(), 3); // 3: failed
                    MessagePump.getInstance().post(Message2.MessageType.ENTITY_ADD_SEG_FAILED, extra);
                } else {
                    dao.updateState(request.hashCode(), 5); // 5: waiting
                    MessagePump.getInstance().post(Message2.MessageType.ENTITY_ADD_SEG_WAITING, extra);
                }
                com.umeng.analytics.MobclickAgent.onEvent(MyApplication.getInstance(), "pub_seg_fail", eventValues);
                break;
            default:
                break;
        }
    }

    /**
     * MessageHandler
     **/
    @Override
    public void handleMessage2(Message2 message, Bundle data) {
        // Only NETWORK_STATE_CHANGED is handled, the one type registered in the constructor.
        switch (message.type) {
            case NETWORK_STATE_CHANGED:
                // The value read is the network-available flag; a round starts only when it is
                // true and no round is already scheduled.
                boolean networkStateChanged = data.getBoolean("bundle_network_available");
                if (networkStateChanged && !resendScheduled) {
                    resendPendingRequests();
                }
                break;
        }
    }

    /**
     * Publishing needs an available network. A pref_key_pub_seg_only_wifi value of 0 allows any
     * network type and 1 allows only Wi-Fi. For example, 1 on a mobile network gives false, and
     * any other stored value, such as 2, also gives false.
     */
    private boolean canPublishNow() {
        int onlyWifi = PrefsHelper.getInt3(MyApplication.getInstance(),
                "pref_key_pub_seg_only_wifi", 0);
        return (NetworkStateMonitor.isNetworkAvailable() &&
                (onlyWifi == 0 ||
                        (onlyWifi == 1 &&
                                NetworkStateMonitor.getNetworkState() == NetworkType.WIFI)));
    }
}
