package com.zendarel.ta.biz.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.prefs.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Uploads the phone's contacts (request 11028) so the server can tell which of them use the app.
 * The file is a JSON array with one object per phone number: "acct_id" (the contact's id in the
 * phone book), "name" and "mobile". The server sends acct_id back with each contact it lists,
 * which findMatchingPhone turns into a number again. The outcome is posted as
 * CONTACTS_UPLOAD_SUCCESS or CONTACTS_UPLOAD_FAILED. An upload stays valid for a day.
 */
public class ContactUploader implements RequestManager.RequestListener {

    private static final String KEY_UPLOADED = "pref_key_contacts_uploaded";
    private static final String KEY_UPLOAD_TIME = "pref_key_contacts_upload_time";
    private static final String KEY_ALERTED = "pref_key_contacts_upload_alerted";
    private static final long UPLOAD_VALID_MS = 24L * 60 * 60 * 1000;
    private static final String FILE_NAME = "mobile_friendships.json";

    private static ContactUploader instance;

    private final Context context;

    private ContactUploader(Context context) {
        this.context = context;
    }

    public static synchronized ContactUploader getInstance() {
        if (instance == null) {
            instance = new ContactUploader(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Cleared on logout, so the next user uploads again.
     */
    public static void setUploadedFlag(boolean uploaded) {
        Context context = MyApplication.getInstance();
        PrefsHelper.putBoolean(context, uploaded, KEY_UPLOADED);
        PrefsHelper.putLong(context, uploaded ? System.currentTimeMillis() : 0L, KEY_UPLOAD_TIME);
    }

    public static boolean hasUploadedContacts() {
        return PrefsHelper.getBoolean2(MyApplication.getInstance(), KEY_UPLOADED);
    }

    /**
     * Uploaded, and less than a day ago.
     */
    public static boolean isUploadValid() {
        long uploadTime = PrefsHelper.getLong2(MyApplication.getInstance(), KEY_UPLOAD_TIME);
        return hasUploadedContacts()
                && System.currentTimeMillis() - uploadTime < UPLOAD_VALID_MS;
    }

    /**
     * Whether the user has already been asked to upload the contacts.
     */
    public static boolean hasAlertedUpload() {
        return PrefsHelper.getBoolean2(MyApplication.getInstance(), KEY_ALERTED);
    }

    public static void setAlertedUpload(boolean alerted) {
        PrefsHelper.putBoolean(MyApplication.getInstance(), alerted, KEY_ALERTED);
    }

    /**
     * The phone number of the phone book contact with that id and name, or null when the contact
     * is gone or renamed.
     */
    public static String findMatchingPhone(String name, String acctId) {
        Cursor cursor = MyApplication.getInstance().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND "
                        + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?",
                new String[]{acctId, name}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the phone book and uploads it unless a valid upload exists. Reads the phone book on
     * the calling thread, so it is called from a worker thread.
     */
    public void uploadIfNeeded() {
        if (isUploadValid()) {
            return;
        }
        byte[] data;
        try {
            data = readContacts().toString().getBytes(Charset.forName("UTF-8"));
        } catch (Exception e) {
            // no permission to read the contacts, or a row that can't be encoded
            Logger.warn(e);
            MessagePump.getInstance().post(Message2.MessageType.CONTACTS_UPLOAD_FAILED, new Bundle());
            return;
        }
        Session session = SessionManager.getInstance().getSession();
        RequestHub.getInstance(context).execute(ApiRequests.updateMobileFriendships(
                session.sessionId, session.uid, DeviceUtils.getOsName(),
                DeviceUtils.getDeviceHash(context), new Attachment(FILE_NAME, data)), this);
    }

    private JSONArray readContacts() throws JSONException {
        JSONArray contacts = new JSONArray();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                JSONObject contact = new JSONObject();
                contact.put("acct_id", cursor.getString(0));
                contact.put("name", cursor.getString(1));
                contact.put("mobile", cursor.getString(2));
                contacts.put(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        StateCode code = resultData.getParcelable(ResponseKeys.retCode);
        if (code != null && code.isSystemError()) {
            setUploadedFlag(true);
            MessagePump.getInstance().post(Message2.MessageType.CONTACTS_UPLOAD_SUCCESS, new Bundle());
        } else {
            MessagePump.getInstance().post(Message2.MessageType.CONTACTS_UPLOAD_FAILED, new Bundle());
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        MessagePump.getInstance().post(Message2.MessageType.CONTACTS_UPLOAD_FAILED, new Bundle());
    }
}
