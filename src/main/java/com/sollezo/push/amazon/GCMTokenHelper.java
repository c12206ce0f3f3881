package com.sollezo.push.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sollezo.ApplicationManager;
import com.sollezo.logging.OnScreenLogging;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches this device's push token for the configured sender and tells its observers about it.
 * The last token is kept in the app preferences, so an observer learns whether it changed.
 * Fetching blocks, so init runs on a background thread (AWSMobileClient is built in one).
 */
public class GCMTokenHelper {

    /**
     * Observers are told once per init: the token and whether it differs from the stored one, or
     * that no token could be had.
     */
    public interface GCMTokenUpdateObserver {
        void onGCMTokenUpdate(String token, boolean force);

        void onGCMTokenUpdateFailed();
    }

    public final Context context;
    public final List<GCMTokenUpdateObserver> observers = new ArrayList<>();
    public volatile String deviceToken;

    public GCMTokenHelper(Context context) {
        this.context = context.getApplicationContext();
        this.deviceToken = ApplicationManager.getInstance(context).getAppSharedPreferences().getString(AWSConfiguration.SHARED_PREFS_DEVICE_TOKEN, null);
    }

    public void registerObserver(GCMTokenUpdateObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void init() {
        String newToken;
        try {
            // Throws without an initialised FirebaseApp or without Play services; no token then.
            newToken = FirebaseInstanceId.getInstance().getToken(AWSConfiguration.GOOGLE_CLOUD_MESSAGING_SENDER_ID, FirebaseMessaging.INSTANCE_ID_SCOPE);
        } catch (Exception e) {
            Log.e("GCM", "Push token could not be fetched: " + e);
            newToken = null;
        }

        List<GCMTokenUpdateObserver> current;
        synchronized (observers) {
            current = new ArrayList<>(observers);
        }

        if (TextUtils.isEmpty(newToken)) {
            OnScreenLogging.logOnScreen("GCM: no device token.");
            for (GCMTokenUpdateObserver observer : current) {
                observer.onGCMTokenUpdateFailed();
            }
            return;
        }

        boolean tokenChanged = !newToken.equals(deviceToken);
        deviceToken = newToken;
        if (tokenChanged) {
            SharedPreferences preferences = ApplicationManager.getInstance(context).getAppSharedPreferences();
            preferences.edit().putString(AWSConfiguration.SHARED_PREFS_DEVICE_TOKEN, newToken).apply();
        }

        for (GCMTokenUpdateObserver observer : current) {
            observer.onGCMTokenUpdate(newToken, tokenChanged);
        }
    }
}
