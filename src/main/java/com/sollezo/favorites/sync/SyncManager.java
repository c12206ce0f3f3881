/*
 * Keeps the favorites sync settings in the app's shared preferences and decides whether a sync can
 * run. When it can, startSync hands off to NetworkingCall to download; when it cannot, it shows a
 * login or offline reminder and broadcasts SYNC_FAILED. One shared instance, built by getInstance,
 * holds weak references to the first context passed in and to its application context. Most
 * preference methods return a default or do nothing once that context is gone. A Timer can delay
 * startSync by five seconds, and both sync broadcast methods stop that timer first, so a finished
 * or failed sync also cancels any pending delayed run.
 */
package com.sollezo.favorites.sync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sollezo.ApplicationManager;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.DateTimeUtils;

import java.lang.ref.WeakReference;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SyncManager {

    //Shared preferences keys
    public static final String SHARED_PREFERENCE_LAST_SYNC_TIMESTAMP = "SHARED_PREFERENCE_LAST_SYNC_TIMESTAMP";
    public static final String SHARED_PREFERENCE_SYNC_LOGIN_REMINDER = "SHARED_PREFERENCE_SYNC_LOGIN_REMINDER";
    public static final String SHARED_PREFERENCE_SYNC_OFFLINE_REMINDER = "SHARED_PREFERENCE_SYNC_OFFLINE_REMINDER";
    public static final String SHARED_PREFERENCE_SYNC_DEVICE = "SHARED_PREFERENCE_SYNC_DEVICE";
    public static final String PREFERENCE_SYNC = "PREFERENCE_SYNC";

    // Key Parameters for the response
    public static  String FAVORITES_KEY_PARAMETER = "favorites";
    public static  String NOTES_KEY_PARAMETER = "notes";
    public static  String CATEGORIES_KEY_PARAMETER = "categories";
    public static  String DELETION_KEY_PARAMETER = "deletions";
    public static  String LAST_SYNC_KEY_PARAMETER = "last_sync";
    public static  String DEVICE_KEY_PARAMETER = "device_id";

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object rather than a partly initialised one.
     */
    public static volatile SyncManager instance = null;
    /**
     * Held weakly, so this long-lived singleton does not stop the passed context from being
     * garbage-collected; getContext returns null after that, which is why most methods check it
     * first.
     */
    public final WeakReference<Context> contextReference;
    public final WeakReference<Context> appContextReference;
    /**
     * Non-null from startSyncTaskWithTimer until stopSyncTaskWithTimer clears it, even after the
     * task has run; while it is non-null, further start calls do nothing.
     */
    public Timer syncTimer;
    public TimerTask syncTimerTask;

    public SyncManager(Context context){
        contextReference = new WeakReference<>(context);
        appContextReference = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance. Only the
     * first caller's context is kept; context arguments on later calls are ignored.
     */
    public static SyncManager getInstance(Context context){
        if (instance == null) {
            synchronized (NetworkingManager.class) {
                if (instance == null)
                    instance = new SyncManager(context);
            }
        }

        return instance;
    }

    /**
     * Returns true as soon as one condition fails, checked in this order: attendee management
     * disabled, attendee not logged in, no network. It does not look at the user's sync switch,
     * unlike canPerformContentSync.
     */
    public final boolean isSyncUnavailable(){
        if(!AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()){
            return true;
        }

        if(!NetworkingManager.getInstance(getContext()).isAttendeeLogged()){ // Is the user Logged in
            return true;
        }

        return !NetworkStateManager.getInstance().isConnectedToNetwork(getContext());
        // Does the user have Connectivity
    }

    public final boolean isSyncLoginReminderDisplayed(){
        if(getContext() == null){
            return false;
        }

        SharedPreferences sharedPreferences = ApplicationManager.getInstance(getContext()).getAppSharedPreferences();
        return sharedPreferences.getBoolean(SHARED_PREFERENCE_SYNC_LOGIN_REMINDER, false);
    }

    public final boolean isSyncOfflineReminderDisplayed(){
        if(getContext() == null){
            return false;
        }

        SharedPreferences sharedPreferences = ApplicationManager.getInstance(getContext()).getAppSharedPreferences();
        return sharedPreferences.getBoolean(SHARED_PREFERENCE_SYNC_OFFLINE_REMINDER, false);
    }

    /**
     * Differs from isSyncUnavailable by requiring the user's sync switch and by not checking
     * login; connectivity is checked with the application context.
     */
    public boolean canPerformContentSync(){
        return AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() &&
                NetworkStateManager.getInstance().isConnectedToNetwork(appContextReference.get()) &&
                isSyncEnabled();
    }

    public final void setSyncLoginReminderDisplayed(boolean displayed){
        if(getContext() == null){
            return;
        }

        SharedPreferences sharedPreferences = ApplicationManager.getInstance(getContext()).getAppSharedPreferences();
        sharedPreferences.edit().putBoolean(SHARED_PREFERENCE_SYNC_LOGIN_REMINDER, displayed).apply();
    }

    public Context getContext(){
        return contextReference.get();
    }

    /**
     * Returns an empty string once the context is gone; otherwise formats the stored timestamp in
     * the device's default time zone.
     */
    public String getLastSyncDateAndTime(){
        if(getContext() == null){
            return "";
        }

        long lastSyncTimestamp = getLastSyncTimestamp();
        return DateTimeUtils.fromMillisToDate(getContext(), lastSyncTimestamp, TimeZone.getDefault());
    }

    /**
     * Defaults to 0 when no sync has been recorded, and resetSyncManager writes 0 back.
     */
    public long getLastSyncTimestamp(){
        SharedPreferences sharedPreferences = ApplicationManager.getInstance(getContext()).getAppSharedPreferences();
        return sharedPreferences.getLong(SHARED_PREFERENCE_LAST_SYNC_TIMESTAMP, 0);
    }

    /**
     * Returns an empty string when the context or preferences are unavailable, but null when
     * preferences exist and no device has been stored yet.
     */
    public String getSyncDevice(){
        if(getContext() == null){
            return "";
        }

        if(ApplicationManager.getInstance(getContext()).getAppSharedPreferences() == null){
            return "";
        }

        SharedPreferences sharedPreferences = ApplicationManager.getInstance(getContext()).getAppSharedPreferences();
        return sharedPreferences.getString(SHARED_PREFERENCE_SYNC_DEVICE, null);
    }

    /**
     * Defaults to true, so sync counts as on until the user turns it off.
     */
    public boolean isSyncEnabled() {
        if(getContext() == null){
            return false;
        }

        SharedPreferences sharedPreferences = ApplicationManager.getInstance(getContext()).getAppSharedPreferences();
        return sharedPreferences.getBoolean(PREFERENCE_SYNC, true);
    }

    /**
     * Restores every sync preference to its starting state: sync on, both reminders allowed to
     * show again, and no last sync recorded.
     */
    public void resetSyncManager(){
        setSyncEnabled(true);
        setSyncOfflineReminderDisplayed(false);
        setSyncLoginReminderDisplayed(false);
        setLastSyncTimestamp(0);
    }

    /**
     * Maps an entity kind to the plural key used in sync JSON; any kind not listed here yields
     * null, so callers must handle null.
     */
    public String resolveToJsonObjectAlias(DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias){

        String jsonAlias = null;

        switch (databaseEntityAlias){
            case BRAND: {
                jsonAlias = "brands"; // Json Alias
                break;
            }

            case PRODUCT: {
                jsonAlias = "products"; // Json Alias
                break;
            }

            case BOOTH: {
                jsonAlias = "booths"; // Json Alias
                break;
            }

            case SESSION: {
                jsonAlias = "sessions"; // Json Alias
                break;
            }

            case PERSON: {
                jsonAlias = "people"; // Json Alias
                break;
            }

            case DOCUMENT: {
                jsonAlias = "documents"; // Json Alias
                break;
            }

            case SCAN: {
                jsonAlias = "scans"; // Json Alias
                break;
            }

            case ATTENDEES: {
                jsonAlias = "attendees"; // Json Alias
                break;
            }

            default:
                jsonAlias = null;

        }

        return jsonAlias;
    }

    /**
     * Cancels any pending delayed sync before broadcasting, so a scheduled retry cannot fire after
     * the failure is reported. If the context is gone, it neither stops the timer nor broadcasts.
     */
    public void sendBroadcastSyncFailed(boolean tokenInvalid, boolean triggeredByUser){
        if(getContext() == null){
            return;
        }

        stopSyncTaskWithTimer();
        Bundle extras = new Bundle();
        extras.putBoolean("BROADCAST_PARAM", tokenInvalid);
        extras.putBoolean("BROADCAST_SECOND_PARAM", triggeredByUser);
        BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.SYNC_FAILED, extras);
    }

    /**
     * Like the failure path, stops the delayed-sync timer before broadcasting, and does nothing at
     * all once the context is gone.
     */
    public void sendBroadcastSyncFinished(){
        if(getContext() == null){
            return;
        }

        stopSyncTaskWithTimer();
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SYNC_FINISHED);
    }

    public void setLastSyncTimestamp(long timestamp){
        if(getContext() == null){
            return;
        }

        SharedPreferences sharedPreferences = ApplicationManager.getInstance(getContext()).getAppSharedPreferences();
        sharedPreferences.edit().putLong(SHARED_PREFERENCE_LAST_SYNC_TIMESTAMP, timestamp).apply();
    }

    public void setSyncDevice(String syncDevice){
        if(getContext() == null){
            return;
        }

        if(ApplicationManager.getInstance(getContext()).getAppSharedPreferences() == null){
            return;
        }

        SharedPreferences sharedPreferences = ApplicationManager.getInstance(getContext()).getAppSharedPreferences();
        sharedPreferences.edit().putString(SHARED_PREFERENCE_SYNC_DEVICE, syncDevice).apply();
    }

    public void setSyncEnabled(boolean enabled){
        if(getContext() == null){
            return;
        }

        SharedPreferences sharedPreferences = ApplicationManager.getInstance(getContext()).getAppSharedPreferences();
        sharedPreferences.edit().putBoolean(PREFERENCE_SYNC, enabled).apply();
    }

    public void setSyncOfflineReminderDisplayed(boolean displayed){
        if(getContext() == null){
            return;
        }

        SharedPreferences sharedPreferences = ApplicationManager.getInstance(getContext()).getAppSharedPreferences();
        sharedPreferences.edit().putBoolean(SHARED_PREFERENCE_SYNC_OFFLINE_REMINDER, displayed).apply();
    }

    /**
     * Returns true only when it displayed a reminder. It acts only when the user triggered the
     * sync, attendee management is on, the sync switch is on and isSyncUnavailable is true.
     * Example: logged out, login reminder already shown, force false: no dialog and false is
     * returned. Same case with force true: the dialog shows again and SYNC_FAILED is broadcast
     * with tokenInvalid true.
     */
    public boolean showContentSyncDialog(Context context, boolean triggeredByUser, boolean force){

        if(!triggeredByUser || !AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() || !isSyncEnabled() || !isSyncUnavailable()){
            //if triggeredByUser = false, content sync is off or sync is available == do nothing
            return false;
        }

        else {

            // Re-reads login and connectivity to tell which reason made sync unavailable; login is
            // tested first, so a logged-out user who is also offline only sees the login reminder.
            boolean attendeeLogged = NetworkingManager.getInstance(getContext()).isAttendeeLogged();
            boolean isNetworkConnected = NetworkStateManager.getInstance().isConnectedToNetwork(getContext());

            if(!attendeeLogged){
                // If attendee is not logged in
                // Show reminder to log in if reminder not already displayed
                if(!isSyncLoginReminderDisplayed() || force){

                    // The context is cast to Activity here, so a caller reaching this branch must
                    // pass an Activity; the offline dialog below takes a plain Context.
                    MegDialogManager.showSyncLoginReminderDialog((Activity) context);

                    // we save here to prevent from displaying the reminder again
                    if(!isSyncLoginReminderDisplayed()){
                        setSyncLoginReminderDisplayed(true);
                    }

                    if(force){
                        // broadcast Failed if force was true
                        sendBroadcastSyncFailed(true, triggeredByUser);
                    }

                    return true;

                }

            }else {

                // Otherwise if attendee is log in
                // Do connectivity check
                if(!isNetworkConnected){

                    // Show reminder to go online if reminder not already displayed
                    if(!isSyncOfflineReminderDisplayed() || force){

                        MegDialogManager.showSyncOfflineReminderDialog(context);

                        // we save here to prevent from displaying the reminder again
                        if(!isSyncOfflineReminderDisplayed()){
                            setSyncOfflineReminderDisplayed(true);
                        }

                        if(force){
                            // broadcast Failed if force was true
                            sendBroadcastSyncFailed(true, triggeredByUser);
                        }

                        return true;

                    }

                }

            }
        }

        return false;
    }

    /**
     * When sync cannot run, shows a reminder with force false, so each reminder appears at most
     * once until it is reset. It then broadcasts failure with tokenInvalid set from
     * isSyncUnavailable. Example: logged in, online, sync switched off: unavailable is false, no
     * dialog shows, and failure is broadcast with tokenInvalid false.
     */
    public void startSync(boolean triggeredByUser) {
        if(canPerformContentSync()){
            NetworkingCall.syncFavoritesDownload(getContext(), triggeredByUser);

        }else{
            boolean unavailable = isSyncUnavailable();
            showContentSyncDialog(getContext(), triggeredByUser, false);
            sendBroadcastSyncFailed(unavailable, triggeredByUser);

        }
    }

    /**
     * Schedules a single startSync(true) run after 5000 ms on the Timer's own background thread;
     * the early return stops repeated calls from stacking runs.
     */
    public void startSyncTaskWithTimer(){
        if(syncTimer != null){
            return;
        }

        syncTimer = new Timer();

        syncTimerTask = new TimerTask() {
            @Override
            public void run() {
                // always triggered by user if sync task with timer
                startSync(true);
            }
        };

        syncTimer.schedule(syncTimerTask, 5*1000);
    }

    /**
     * A cancelled Timer cannot schedule again, so both fields are cleared here; the next
     * startSyncTaskWithTimer then creates a fresh Timer instead of returning early.
     */
    public void stopSyncTaskWithTimer(){
        if(syncTimer != null){
            syncTimer.cancel();
        }

        if(syncTimerTask != null){
            syncTimerTask.cancel();
        }

        syncTimer = null;
        syncTimerTask = null;
    }

}
