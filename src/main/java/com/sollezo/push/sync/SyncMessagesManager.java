/*
 * Lazily creates one process-wide manager that holds the application context weakly and gates
 * push-message sync on two conditions: a non-empty SNS ARN from ApplicationManager and an active
 * network connection. When both hold, it hands the downloads to NetworkingCall. It also keeps a
 * push-messages ETag in the app's shared preferences under a single key. Login status is reported
 * as attendee-management being enabled together with an attendee being logged in.
 */
package com.sollezo.push.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollezo.ApplicationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.interfaces.AsyncResponse;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.retrofit.NetworkingCall;

import java.lang.ref.WeakReference;

public class SyncMessagesManager {

    public static volatile SyncMessagesManager instance;

    public final WeakReference<Context> contextRef;

    public SyncMessagesManager(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads. Only the first caller's context is used, and later contexts are ignored.
     */
    public static SyncMessagesManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncMessagesManager.class) {
                if (instance == null) {
                    // Keeps the application context rather than the caller's context, so the
                    // singleton does not refer to the Activity or Service that first asked for it.
                    instance = new SyncMessagesManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public final boolean isAvailableForSync() {
        return !TextUtils.isEmpty(ApplicationManager.getInstance(contextRef.get()).getAmazonSnsArn()) &&
                NetworkStateManager.getInstance().isConnectedToNetwork(contextRef.get());
    }

    public String getPushMessagesEtag() {
        SharedPreferences sharedPreferences = ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences();
        // Returns null until an ETag has been saved.
        return sharedPreferences.getString("SYNC_PUSH_MESSAGES_ETAG", null);
    }

    public void setPushMessagesEtag(String pushMessagesEtag) {
        SharedPreferences sharedPreferences = ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences();
        // apply() writes to disk asynchronously, but the new value is readable at once through the
        // same preferences.
        sharedPreferences.edit().putString("SYNC_PUSH_MESSAGES_ETAG", pushMessagesEtag).apply();
    }

    public void syncPushMessageDetails(String pushMessageUuid, AsyncResponse asyncResponse) {

        // When sync is unavailable or the context is gone, the method returns without invoking
        // asyncResponse, so callers get no callback at all.
        if (!isAvailableForSync()) {
            return;
        }

        if (contextRef.get() == null) {
            return;
        }

        // download notification message details
        NetworkingCall.syncDownloadPushMessageDetails(contextRef.get(), pushMessageUuid, asyncResponse);
    }

    /**
     * The result only says whether a download was started, not whether it succeeded.
     */
    public boolean syncPushMessages() {
        if (!isAvailableForSync()) {
            return false;
        }

        // download push messages from the server
        NetworkingCall.syncDownloadPushMessages(contextRef.get());

        return true;
    }

    public boolean userIsLoggedIn() {
        return AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() &&
                NetworkingManager.getInstance(contextRef.get()).isAttendeeLogged();
    }
}
