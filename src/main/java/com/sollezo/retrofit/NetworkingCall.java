/*
 * Sends the app's REST requests through Retrofit and turns each reply into app-wide broadcasts,
 * stored flags or follow-up work. Most methods gather the API key, session token and device
 * language from the manager singletons. They then create an APIInterface service from ApiClient
 * and enqueue the call, so the method returns before any result exists. An anonymous Callback maps
 * the HTTP status to a NetworkResult or a broadcast action, and a 401 usually also raises
 * SESSION_TOKEN_INVALID. Some flows chain further: push-message download can trigger the upload,
 * content and package downloads continue in AsyncJob background jobs, and favorites download hands
 * merging to a WorkManager worker.
 */
package com.sollezo.retrofit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.arasthel.asyncjob.AsyncJob;
import com.bumptech.glide.load.model.GlideUrl;
import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.favorites.NotesManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.favorites.workers.MergeFavoritesWorker;
import com.sollezo.inbox.message.MessageManager;
import com.sollezo.interfaces.AsyncResponse;
import com.sollezo.interfaces.SettingsPreferenceListener;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkingLogoutUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.availability.AvailableTime;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.packagemanager.PackageManager;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.push.sync.SyncMessagesManager;
import com.sollezo.scan.ScansManager;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.CustomHttpUrlFetcher;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.StorageUtils;
import com.sollezo.utils.StylesAndThemesUtils;
import com.sollezo.utils.UrlUtils;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * Holds only static request methods and keeps no fields. All state the callbacks change lives in
 * the manager singletons, and callers learn about results only through broadcasts, listeners or
 * those stored flags.
 */
public class NetworkingCall {


    /**
     * Upload push messages to server
     * @param context
     */
    public static void uploadPushMessages(Context context) {
        // Forwards unchanged to uploadPushMessagesToServer. syncDownloadPushMessages uses this
        // entry point when a usable download finds locally modified messages while the user is
        // logged in.
        uploadPushMessagesToServer(context);
    }

    /**
     * Access code signup and login method
     * @param context
     * @param code
     * @param addLoggedIn
     */
    public static void accessCodeAuthorization(final Context context, String code, final boolean addLoggedIn) {
        // A null context returns before any request, so no access-code broadcast follows. A caller
        // waiting on that broadcast must pass a context.
        if (context == null) {
            return;
        }

        //Session token
        String sessionToken = NetworkingManager.getInstance(context).getSessionToken();

        //Request params
        String apiKey = AppConfigurationProvider.getNetworkApiKey();
        String language = LocalizationManager.getDeviceLanguage();
        // The access code is the only request parameter; its value is not checked here, so null or
        // empty codes are still sent.
        Map<String, String> params = new HashMap<>();
        params.put("access_code", code);

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);

        //create call method
        Call<JsonElement> call = null;
        // addLoggedIn picks the endpoint. True calls addAccessCodeAuthorization with the API key,
        // the current session token, the language and the code. False calls
        // loginAccessCodeAuthorization with only the API key and the code. The same flag later
        // picks which broadcast action reports the outcome.
        if (addLoggedIn) {
            call = service.addAccessCodeAuthorization(apiKey, sessionToken, language, params);
        } else {
            call = service.loginAccessCodeAuthorization(apiKey, params);
        }

        //Make request
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {

                //Default values
                NetworkingConstants.NetworkResult result = NetworkingConstants.NetworkResult.RequestFailed;

                //Analyze response
                int statusCode = response.code();
                // result starts as RequestFailed. A 200 whose body cannot be parsed, or whose JSON
                // holds no session token, still reports RequestFailed; only a non-empty token
                // turns it into Succeeded.
                switch (statusCode){
                    case 200:
                        //Response succeeded
                        try {

                            //Retrieve session token
                            JSONObject responseJson = new JSONObject(Objects.requireNonNull(response.body()).toString());
                            // requireNonNull turns a missing body into an exception, and the catch
                            // below maps that to RequestFailed like any other parse error.
                            String sessionToken = NetworkingUtils.getSessionTokenFromJSONObject(responseJson);

                            // Only with a non-empty token are three steps run in order: store the
                            // token, parse the permissions, set the access-code flag. Permissions
                            // are parsed with false as the second argument, as in signupAndLogin,
                            // while fetchPermissions passes true for its public request.
                            if (!TextUtils.isEmpty(sessionToken)){

                                //Store session token
                                NetworkingManager.getInstance(context).setSessionToken(sessionToken);

                                //Permissions
                                JSONObject permissionsJSONObject = PermissionsManager.getEventsPermissionsFromJsonObject(responseJson);
                                PermissionsManager.getInstance(context).parsePermissions(permissionsJSONObject, false);

                                //Access code authenticated
                                NetworkingManager.getInstance(context).setAccessCodeAuthenticationSuccessful(true);

                                //Succeeded
                                result = NetworkingConstants.NetworkResult.Succeeded;
                            }

                        } catch (Exception ex){
                            result = NetworkingConstants.NetworkResult.RequestFailed;
                        }
                        break;

                    // 403 is not treated as an error. Both the access-code flag and the signed-up
                    // flag are set to true and the result is AlreadyActivated, although no new
                    // session token is stored on this path.
                    case 403:
                        //user already signed up
                        NetworkingManager.getInstance(context).setAccessCodeAuthenticationSuccessful(true);
                        NetworkingManager.getInstance(context).setAttendeeSignedUpSuccessfully(true);

                        //Already activated
                        result = NetworkingConstants.NetworkResult.AlreadyActivated;
                        break;

                    // 401 yields Failed, which is kept apart from RequestFailed, the result used
                    // for every status not listed here.
                    case 401:
                        //User not authenticated or not authorized or failed authorization
                        result = NetworkingConstants.NetworkResult.Failed;
                        break;

                    default:
                        result = NetworkingConstants.NetworkResult.RequestFailed;
                        break;
                }

                //Send broadcast message
                BroadcastEvent.BroadcastEventAction broadcastAction =
                        addLoggedIn ?
                                BroadcastEvent.BroadcastEventAction.ACCESS_CODE_CLOSED_NETWORKING_AUTHENTICATION_FINISHED :
                                BroadcastEvent.BroadcastEventAction.ACCESS_CODE_AUTHENTICATION_FINISHED;
                // Exactly one broadcast per response. With addLoggedIn true it is the
                // closed-networking action, otherwise the plain access-code action, each carrying
                // the result chosen above.
                BroadcastUtils.sendBroadcastWithResult(broadcastAction, result);
            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * User details update request
     * @param context
     * @param attendee
     * @param avatarFile
     * @param includeContacts
     * @param optOut
     */
    public static void attendeeDetailsUpdate(Context context, Attendee attendee, File avatarFile, boolean includeContacts, boolean optOut) {
        //Get logged attendee
        Attendee loggedAttendee = NetworkingManager.getInstance(context).getLoggedAttendee();
        // Without a logged attendee there is no uuid to address the request to, so nothing is sent
        // and no ATTENDEE_DETAILS_UPDATE_FINISHED follows. The uuid always comes from the logged
        // attendee; the attendee argument only supplies field values.
        if (loggedAttendee == null) {
            return;
        }

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);

        //Create call method
        Call<Void> call = null;

        //Create request
        if (optOut) {

            // Opt-out mode sends just the opted_out flag read from the attendee argument, as a
            // map. The other attendee fields, includeContacts and avatarFile are not used on this
            // path.
            Map<String, Boolean> params = new HashMap<>();
            params.put("opted_out", attendee.isOptedOut());
            call = service.attendeeOptOutDetailsUpdate(
                    AppConfigurationProvider.getNetworkApiKey(),
                    loggedAttendee.getUuid(),
                    NetworkingManager.getInstance(context).getSessionToken(),
                    LocalizationManager.getDeviceLanguage(),
                    params);
        } else {
            //build call
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    NetworkingCallUtils.attendeeToJson(attendee, includeContacts, avatarFile).toString());
            // Full update path. attendeeToJson serialises the attendee together with the contacts
            // switch and the avatar file, and that JSON text is sent as a UTF-8 application/json
            // body.
            call = service.attendeeDetailsUpdate(
                    AppConfigurationProvider.getNetworkApiKey(),
                    loggedAttendee.getUuid(),
                    NetworkingManager.getInstance(context).getSessionToken(),
                    LocalizationManager.getDeviceLanguage(),
                    body);
        }


        //Make request
        call.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {

                //Analyze response
                int statusCode = response.code();
                // 200 reports Succeeded. 401 sends two broadcasts in order: first the update
                // result Invalid, then SESSION_TOKEN_INVALID.
                switch (statusCode){
                    case 200:
                        BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.ATTENDEE_DETAILS_UPDATE_FINISHED,
                                NetworkingConstants.NetworkResult.Succeeded);
                        break;

                    case 401:
                        BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.ATTENDEE_DETAILS_UPDATE_FINISHED,
                                NetworkingConstants.NetworkResult.Invalid);
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID);
                        break;

                    default:
                        // Any other status depends on the mode. An opt-out request reports
                        // Unchanged and a full update reports RequestFailed. For example, a 500
                        // during opt-out reaches listeners as Unchanged.
                        if (optOut) {
                            BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.ATTENDEE_DETAILS_UPDATE_FINISHED,
                                    NetworkingConstants.NetworkResult.Unchanged);
                        } else {
                            BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.ATTENDEE_DETAILS_UPDATE_FINISHED,
                                    NetworkingConstants.NetworkResult.RequestFailed);
                        }
                        break;
                }
            }

            // A transport failure reports RequestFailed in both modes, so listeners always get one
            // ATTENDEE_DETAILS_UPDATE_FINISHED once the request was sent.
            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {

                //Send broadcast message
                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.ATTENDEE_DETAILS_UPDATE_FINISHED,
                        NetworkingConstants.NetworkResult.RequestFailed);

                //Cancel call
                call.cancel();
            }
        });
    }

    /**
     * Sync Favorites Upload 2
     * @param context
     * @param triggeredByUser
     */
    public static void syncFavoritesUpload2(final Context context, final boolean triggeredByUser) {
        // The upload is addressed by the current event's uuid. With no current event the method
        // returns, and no sync finished or failed broadcast is sent.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return;
        }

        // The body is whatever buildSyncFavoritesJson returns at this moment, serialised before
        // the call is queued. Local changes made afterwards are not part of this request.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                NetworkingCallUtils.buildSyncFavoritesJson(context).toString());

        //Make request
        APIInterface apiInterface =  ApiClient.getNetworkingClient().create(APIInterface.class);
        Call<Void> call = apiInterface.syncFavoritesUpload(AppConfigurationProvider.getNetworkApiKey(),
                currentEvent.getUuid(),
                NetworkingManager.getInstance(context).getSessionToken(),
                LocalizationManager.getDeviceLanguage(),
                body);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {

                int statusCode = response.code();
                switch (statusCode) {

                    // Success clears each of the four modified flags that is set: favorites,
                    // notes, scans category and scans deletion. Only then does it report sync
                    // finished through SyncManager.
                    case 200:
                        //Favorites
                        if (FavoritesManager.getInstance(context).isFavoritesModified()) {
                            FavoritesManager.getInstance(context).setFavoritesModified(false);
                        }

                        //Favorite notes
                        if (NotesManager.getInstance(context).isNotesModified()) {
                            NotesManager.getInstance(context).setNotesModified(false);
                        }

                        //Modified scans
                        if (ScansManager.getInstance(context).isScansCategoryModified()) {
                            ScansManager.getInstance(context).setScansCategoryModified(false);
                        }
                        if (ScansManager.getInstance(context).isScansDeletionModified()) {
                            ScansManager.getInstance(context).setScansDeletionModified(false);
                        }

                        SyncManager.getInstance(context).sendBroadcastSyncFinished();
                        break;

                    // 401 raises SESSION_TOKEN_INVALID and also reports a failed sync. Every
                    // failure path here passes true as the first argument and forwards
                    // triggeredByUser unchanged.
                    case 401:
                        //Session token invalid
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID);
                        SyncManager.getInstance(context).sendBroadcastSyncFailed(true, triggeredByUser);
                        break;

                    default:
                        SyncManager.getInstance(context).sendBroadcastSyncFailed(true, triggeredByUser);
                        break;
                }
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                // A transport failure is reported the same way as a non-200 status: a failed sync
                // with the caller's trigger flag.
                SyncManager.getInstance(context).sendBroadcastSyncFailed(true, triggeredByUser);
                call.cancel();
            }
        });
    }

    /**
     * Sync Push messages upload
     * @param context
     */
    public static void uploadPushMessagesToServer(final Context context) {
        // A null context returns before anything is built, so no SYNC_MESSAGES_FINISHED is sent
        // for it.
        if (context == null) {
            return;
        }

        //Session token
        String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
        // The push-message calls take their key from ApplicationManager.getApiKey, unlike the
        // networking calls, which use AppConfigurationProvider.getNetworkApiKey.
        String apiKey = ApplicationManager.getInstance(context).getApiKey();

        // requireNonNull makes a null result from buildPushMessagesJson throw here, before any
        // request exists. In that case neither the upload nor the finished broadcast happens.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Objects.requireNonNull(NetworkingCallUtils.buildPushMessagesJson(context)).toString());

        //Make request
        APIInterface apiInterface =  ApiClient.getNetworkingClient().create(APIInterface.class);
        Call<Void> call = apiInterface.syncUploadPushMessages(sessionToken,
                apiKey, sessionToken,
                LocalizationManager.getDeviceLanguage(),
                body);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                int statusCode = response.code();
                switch (statusCode) {
                    // 200 has no break, so it falls into the 304 branch. Both clear the local
                    // messages-modified flag.
                    case 200:
                        //Push messages were uploaded to server
                    case 304:
                        //Push messages were not modified since last request
                        MessageManager.getInstance(context).setMessagesModified(false);
                        break;

                    // 401 only raises SESSION_TOKEN_INVALID and leaves the modified flag set.
                    // syncDownloadPushMessages will therefore still see modified messages on its
                    // next run and call this upload again.
                    case 401:
                        //Session token not valid
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID);
                        break;

                    // 400, 404 and unknown statuses also leave the modified flag untouched; they
                    // differ from each other only in the comments.
                    case 400:
                        //Bad request
                    case 404:
                        //Not found
                        break;

                    default:
                        //unknown error
                        break;
                }

                // SYNC_MESSAGES_FINISHED is sent after every response whatever its status, and
                // also from onFailure. A sync that handed over to this upload ends with this
                // broadcast.
                BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SYNC_MESSAGES_FINISHED);
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SYNC_MESSAGES_FINISHED);
                call.cancel();
            }
        });
    }

    /**
     * Change password request
     * @param context
     * @param oldPassword
     * @param newPassword
     */
    public static void changePassword(final Context context, String oldPassword, String newPassword) {
        // A null context returns without a CHANGE_PASSWORD_FINISHED broadcast.
        if (context == null) {
            return;
        }

        //Request params
        Map<String, String> params = new HashMap<>();
        // Both passwords go into the request map unchanged. No length, emptiness or equality check
        // is made here.
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);

        //create call method
        Call<Void> call = service.changePassword(
                AppConfigurationProvider.getNetworkApiKey(),
                NetworkingManager.getInstance(context).getSessionToken(),
                LocalizationManager.getDeviceLanguage(),
                params);


        //Make request
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                int statusCode = response.code();

                //Password change
                if (statusCode == 200) {
                    //Change password success
                    BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.
                                    CHANGE_PASSWORD_FINISHED,
                            NetworkingConstants.NetworkResult.Succeeded);

                } else {
                    // Only an exact 200 counts as success. Every other status, including 401,
                    // reports RequestFailed, and unlike most calls here no SESSION_TOKEN_INVALID
                    // is raised.
                    BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.
                                    CHANGE_PASSWORD_FINISHED,
                            NetworkingConstants.NetworkResult.RequestFailed);
                }
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.
                                CHANGE_PASSWORD_FINISHED,
                        NetworkingConstants.NetworkResult.RequestFailed);
                call.cancel();
            }
        });
    }

    /**
     * Delete user profile
     * @param activity
     */
    public static void deleteUserProfile(Activity activity) {
        // The progress dialog is shown before the request and closed from the callback.
        // setCancelable(true) lets the user dismiss it early, but that does not cancel the
        // request, so the callback's broadcast still follows.
        final ProgressDialog progressDialog = new ProgressDialog(StylesAndThemesUtils.getProgressDialogTheme(activity));
        progressDialog.setMessage(LocalizationManager.getString("delete"));
        progressDialog.setCancelable(true);
        progressDialog.show();

        //Make request
        APIInterface apiInterface =  ApiClient.getNetworkingClient().create(APIInterface.class);
        // The call is typed to JSONObject, but no branch reads the body; only the status decides
        // the outcome.
        Call<JSONObject> call = apiInterface.deleteUserProfile(
                AppConfigurationProvider.getNetworkApiKey(),
                NetworkingManager.getInstance(activity).getSessionToken(),
                LocalizationManager.getDeviceLanguage());

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(@NotNull Call<JSONObject> call, @NotNull Response<JSONObject> response) {

                dismissProgressDialog();

                if (response == null) {
                    return;
                }

                // Any 2xx status counts as success here, unlike the methods that test for exactly
                // 200. 401 raises only SESSION_TOKEN_INVALID, without DELETE_FAILED; any other
                // status reports DELETE_FAILED.
                if (response.isSuccessful()) {
                    BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.DELETE_SUCCESSFUL, null);

                } else if (response.code() == 401) {

                    BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID);

                } else {
                    BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.DELETE_FAILED, null);
                }
            }

            // Both callbacks share this helper, so the dialog closes however the request ends. The
            // isShowing check skips a dialog the user has already dismissed.
            private void dismissProgressDialog() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(@NotNull Call<JSONObject> call, @NotNull Throwable t) {
                dismissProgressDialog();

                //Broadcast error to subscribers
                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.DELETE_FAILED, null);
                call.cancel();
            }
        });
    }

    /**
     * Downloads app packages from the url bundled with the specified event uuid
     * @param context
     * @param eventUuid
     */
    public static void downloadAndExtractAppPackages(final Context context, final String eventUuid, final boolean triggeredByUser, boolean triggeredByExtractionFail) {
        // A null context returns without any configuration broadcast.
        if (context == null) {
            return;
        }

        //Request params
        String apiKey = ApplicationManager.getInstance(context).getApiKey();

        //Create async task
        APIInterface service =  ApiClient.getContentClient().create(APIInterface.class);
        // Uses the content client rather than the networking client. Only the API key and the
        // event uuid are sent; no session token is involved.
        Call<JsonElement> call = service.downloadAndExtractAppPackages(apiKey, eventUuid);

        //Make request
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {
                try{

                    // Anything that throws while reading the reply lands in the catch below and is
                    // reported as NO_UPDATE_FINISHED, not as a failure. This includes a missing
                    // body or a missing version or url key.
                    JSONObject responseJson = new JSONObject(Objects.requireNonNull(response.body()).toString());
                    int packageVersion = responseJson.getInt("version");
                    // Only a strictly newer server version triggers a download. Server 5 against
                    // local 4 fetches the package; 4 against 4, or 3 against 4, just broadcasts
                    // NO_UPDATE_FINISHED.
                    if (packageVersion > EventsManager.getInstance().getConfiguration(eventUuid).getPackageVersion()) {

                        //Package url
                        String packageUrl = responseJson.getString("url");

                        //Async download and extraction
                        new AsyncJob.AsyncJobBuilder<Boolean>()
                                .doInBackground(() -> FileUtils.downloadAppPackage(context, packageUrl))
                                .doWhenFinished(isDownloaded -> {
                                    // Download and extraction run as two chained background jobs,
                                    // and the extraction job starts only after the download job
                                    // returns true. A failed download is reported as
                                    // NO_UPDATE_FINISHED, not as FAILED.
                                    if (!isDownloaded) {
                                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_NO_UPDATE_FINISHED);
                                    } else {
                                        new AsyncJob.AsyncJobBuilder<Boolean>()
                                                .doInBackground(() -> PackageManager.getInstance().extractAppPackage(eventUuid))
                                                .doWhenFinished(isExtracted -> {

                                                    //Extra params
                                                    Bundle params = new Bundle();

                                                    BroadcastEvent.BroadcastEventAction broadcastEventAction;
                                                    // The two outcome bundles differ. Success carries
                                                    // only the extraction-fail trigger flag with
                                                    // CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED.
                                                    // Failure carries both the user trigger flag and the
                                                    // extraction-fail flag with the FAILED action.
                                                    if (isExtracted) {
                                                        //Extracted
                                                        params.putBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", triggeredByExtractionFail);
                                                        broadcastEventAction = BroadcastEvent.BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED;
                                                    } else {
                                                        //Download failed - extraction failed
                                                        params.putBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", triggeredByUser);
                                                        params.putBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", triggeredByExtractionFail);
                                                        broadcastEventAction = BroadcastEvent.BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED;
                                                    }
                                                    BroadcastUtils.sendBroadcastWithBundle(broadcastEventAction, params);

                                                })
                                                .create().start();
                                    }
                                })
                                .create().start();
                    } else {
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_NO_UPDATE_FINISHED);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                    BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_NO_UPDATE_FINISHED);
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {
                BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_NO_UPDATE_FINISHED);
                call.cancel();
            }
        });
    }

    /**
     * Download and extract event content
     * @param context
     * @param event
     * @param meglink
     */
    public static void downloadAndExtractEventContent(final Context context, final Event event, final Meglink meglink) {
        // Only the context is checked. event must not be null, because its uuid is read
        // immediately below.
        if (context == null) {
            return;
        }

        //Create async task
        APIInterface service =  ApiClient.getContentClient().create(APIInterface.class);
        // The content endpoint is addressed by the event uuid alone. Its JSON reply must contain a
        // url key naming the zip archive to download.
        Call<JsonElement> call = service.downloadAndExtractEventContent(event.getUuid());

        //Make request
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {
                try{
                    // A missing body or a missing url key throws here. The catch then reports
                    // DOWNLOAD_EVENT_CONTENT_FAILED with no bundle and shows the error toast,
                    // whereas the failure from the background job carries the event identifier.
                    final JSONObject responseJson = new JSONObject(Objects.requireNonNull(response.body()).toString());
                    final String zipFileUrl = responseJson.getString("url");

                    //Async download and extraction
                    new AsyncJob.AsyncJobBuilder<Boolean>()
                            .doInBackground(() -> downloadFile(event, zipFileUrl))
                            .doWhenFinished(result -> {
                                // Runs once downloadFile has returned. False sets
                                // ContentNotOnDevice and broadcasts DOWNLOAD_EVENT_CONTENT_FAILED.
                                // True sets ContentOnDevice and adds the meglink under
                                // BROADCAST_PARAM. Both bundles carry the event identifier, and
                                // progress is reset to 0 either way.
                                Bundle broadcastParams = new Bundle();
                                broadcastParams.putString("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
                                if (!result) {
                                    //Failed download or extraction
                                    event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
                                    BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.DOWNLOAD_EVENT_CONTENT_FAILED, broadcastParams);
                                } else {
                                    //Download succeeded
                                    event.setContentStatus(Event.EventContentStatus.ContentOnDevice);

                                    //Meglink params
                                    broadcastParams.putParcelable("BROADCAST_PARAM", meglink);
                                    BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.DOWNLOAD_AND_EXTRACT_EVENT_CONTENT_FINISHED, broadcastParams);
                                }
                                //Reset progress value
                                event.setDownloadProgress(0f);
                            })
                            .create().start();

                } catch (Exception ex){
                    // This path does not change the event's content status, because no download
                    // was started.
                    ex.printStackTrace();
                    BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.DOWNLOAD_EVENT_CONTENT_FAILED, null);
                    DialogUtils.showToast(context, LocalizationManager.getString("event_content_download_error"), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {
                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.DOWNLOAD_EVENT_CONTENT_FAILED, null);
                DialogUtils.showToast(context, LocalizationManager.getString("event_content_download_error"), Toast.LENGTH_SHORT);
                call.cancel();
            }

            // Runs inside the background job. It marks the event Downloading at progress 0 and
            // broadcasts DOWNLOAD_EVENT_CONTENT_STARTED before touching the network, then
            // downloads the zip and extracts it. It returns true only when both steps succeed.
            private boolean downloadFile(Event event, String zipFileUrl) {

                //Set download progress to 0%
                event.setContentStatus(Event.EventContentStatus.Downloading);
                event.setDownloadProgress(0f);

                //Notify receivers
                Bundle startBroadcastParams = new Bundle();
                startBroadcastParams.putString("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
                BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.DOWNLOAD_EVENT_CONTENT_STARTED, startBroadcastParams);

                // The file name is taken from the URL as received, before spaces are encoded. A
                // URL ending in /pack 1.zip is therefore saved as pack 1.zip while the request
                // asks for pack%201.zip.
                final String fileName = FilenameUtils.getName(zipFileUrl);
                final File destination = new File(StorageUtils.getInstance().getEventContentStoragePath());
                // mkdir creates only the last folder level and its result is ignored. If the
                // folder still does not exist, the FileOutputStream below throws and the catch
                // returns false.
                if(!destination.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    destination.mkdir();
                }

                File downloadedFile = new File(destination, fileName);
                // Only spaces are percent-encoded; every other character of the URL is passed as
                // it is.
                String downloadUrl = zipFileUrl.replaceAll(" ", "%20");

                CustomHttpUrlFetcher httpUrlFetcher = null;
                InputStream input = null;
                OutputStream output = null;
                try {
                    // The URL gets its headers from UrlUtils.getUrlWithHeaders.
                    // CustomHttpUrlFetcher then supplies both the input stream and the content
                    // length that the progress calculation divides by.
                    GlideUrl glideUrl = UrlUtils.getUrlWithHeaders(context, downloadUrl);
                    httpUrlFetcher = new CustomHttpUrlFetcher(glideUrl);
                    CustomHttpUrlFetcher.HttpUrlFetcher result = httpUrlFetcher.loadData();

                    input = result.getInputStream();
                    long fileLength = result.getContentLength();

                    output = new FileOutputStream(downloadedFile);

                    // Copies in 1024-byte chunks and stores progress as a fraction, not a percent.
                    // After 512 of 2048 bytes it is 0.25, and at the end it is 1.0.
                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        float percentage = (float) total / fileLength;
                        event.setDownloadProgress(percentage);
                        output.write(data, 0, count);
                    }
                    // On this path the streams are flushed and closed in order before the finished
                    // broadcast.
                    output.flush();
                    output.close();
                    input.close();

                    //Stop download animation
                    Bundle parameters = new Bundle();
                    parameters.putString("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
                    // DOWNLOAD_EVENT_CONTENT_FINISHED marks only the end of the transfer.
                    // Extraction has not started yet, and the overall result comes later from the
                    // job's completion handler.
                    BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.DOWNLOAD_EVENT_CONTENT_FINISHED, parameters);

                } catch (Exception ex) {
                    // Any failure during the transfer closes both streams quietly, cleans up the
                    // fetcher if it was created, shows the error toast and returns false, so
                    // extraction never runs.
                    ex.printStackTrace();
                    IOUtils.closeQuietly(output);
                    IOUtils.closeQuietly(input);
                    if (httpUrlFetcher != null) {
                        httpUrlFetcher.cleanup();
                    }
                    DialogUtils.showToast(context, LocalizationManager.getString("event_content_download_error"), Toast.LENGTH_SHORT);
                    return false;
                }

                //Extract downloaded package
                return extractDownloadedFile(downloadedFile);
            }

            // Extracts into the folder that holds the zip, overwriting existing files. On failure
            // the error toast is posted to the main looper with a 500 ms delay, because this
            // method runs inside the background job; it then sets ContentNotOnDevice and returns
            // false.
            private boolean extractDownloadedFile(File zipFile) {
                try {
                    File outputFolder = zipFile.getParentFile();
                    boolean overwriteFiles = true;
                    PackageManager.getInstance().extractPackageToDirectory(zipFile, outputFolder, overwriteFiles);

                    //Extraction succeeded
                    return true;

                } catch (Exception ex) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> DialogUtils.showToast(context, LocalizationManager.getString("event_content_download_error"), Toast.LENGTH_SHORT), 500);
                    event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Update email opt out attribute
     * @param context
     * @param isOptedOut
     * @param settingsPreferenceListener
     */
    public static void emailOptOut(final Context context, final boolean isOptedOut, SettingsPreferenceListener settingsPreferenceListener) {

        //Request params
        Map<String, Boolean> params = new HashMap<>();
        // The requested opt-out value is sent as opted_out. Local notification state is changed
        // only once the outcome is known, in the callbacks below.
        params.put("opted_out", isOptedOut);

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);
        Call<Void> call = service.emailOptOut(
                AppConfigurationProvider.getNetworkApiKey(),
                NetworkingManager.getInstance(context).getSessionToken(),
                LocalizationManager.getDeviceLanguage(),
                params);

        //Make request
        call.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {

                final NetworkingConstants.NetworkResult result;

                //Analyze response
                int statusCode = response.code();
                // 401 maps to Invalid, 200 to Succeeded, 304 to Unchanged, and anything else to
                // RequestFailed. Unchanged is then handled exactly like Succeeded.
                switch (statusCode){
                    case 401:
                        result = NetworkingConstants.NetworkResult.Invalid;
                        break;
                    case 200:
                        result = NetworkingConstants.NetworkResult.Succeeded;
                        break;
                    case 304:
                        result = NetworkingConstants.NetworkResult.Unchanged;
                        break;
                    default:
                        result = NetworkingConstants.NetworkResult.RequestFailed;
                        break;
                }

                // On success or 304, email notifications are set to the opposite of isOptedOut, so
                // opting out disables them. On any other status they are set to isOptedOut itself,
                // and the listener gets the localized failure text, a colon and the HTTP reason
                // message.
                if (result == NetworkingConstants.NetworkResult.Succeeded || result == NetworkingConstants.NetworkResult.Unchanged) {
                    EventsManager.getInstance().setEmailNotificationsEnabled(!isOptedOut);
                } else {
                    EventsManager.getInstance().setEmailNotificationsEnabled(isOptedOut);
                    final String message =
                            LocalizationManager.getString("error_message_request_failed").
                            concat(":").
                            concat(response.message());
                    // settingsPreferenceListener is used without a null check on both failure
                    // paths. Callers must pass one whenever the request can fail.
                    settingsPreferenceListener.onEmailOptOutFailed(message);
                }
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                // A transport failure sets the same local value as a failed status. The listener
                // gets only the localized text, because there is no response message.
                EventsManager.getInstance().setEmailNotificationsEnabled(isOptedOut);
                final String message = LocalizationManager.getString("error_message_request_failed");
                settingsPreferenceListener.onEmailOptOutFailed(message);
                call.cancel();
            }
        });
    }

    /**
     * Upload current content info version for an event and broadcast the updated versions available
     * @param event
     * @param updatedByUser
     */
    public static void eventContentUpdate(Event event, boolean updatedByUser) {
        //*** Build request ***

        JSONObject requestBody = NetworkingCallUtils.buildEventFilesInfoJson(event);
        // The body is the file-info JSON that buildEventFilesInfoJson builds from the event, sent
        // as UTF-8 application/json. It is serialised now, before the call is queued.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                requestBody.toString());

        //*** Make request ***
        String eventUuid = event != null ? event.getUuid() : "";

        //Create async task
        APIInterface service =  ApiClient.getContentClient().create(APIInterface.class);
        // A null event falls back to an empty uuid string in the request.
        Call<JsonElement> call = service.eventContentUpdate(eventUuid, body);

        //Make request
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {

                try{
                    final JSONArray responseJson = new JSONArray(Objects.requireNonNull(response.body()).toString());
                    // The reply is parsed as a JSON array. An empty array becomes NO_UPDATES only
                    // when the user asked for the check; for a background check the empty array is
                    // still broadcast with updatedByUser false, so listeners must handle zero
                    // entries.
                    if (responseJson.length() == 0 && updatedByUser) {
                        //No update needed
                        BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_CONTENT,
                                "BROADCAST_PARAM_EVENT_NO_UPDATES"));
                        return;
                    }

                    BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_CONTENT,
                            responseJson, updatedByUser));

                } catch (Exception ex){
                    // A missing body or one that is not a JSON array is broadcast as UPDATE_ERROR,
                    // whatever the status code was.
                    BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_CONTENT,
                            "BROADCAST_PARAM_EVENT_UPDATE_ERROR"));
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Fetch meetings availability
     * @param context
     */
    public static void fetchMeetingsAvailability(final Context context) {
        // Needs a current event because availability is fetched by its uuid. With none the method
        // returns without any broadcast.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return;
        }

        //Request params
        String eventUuid = currentEvent.getUuid();

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);
        Call<JsonElement> call = service.fetchMeetingsAvailability(AppConfigurationProvider.getNetworkApiKey(),
                eventUuid,
                NetworkingManager.getInstance(context).getSessionToken(),
                LocalizationManager.getDeviceLanguage());

        //Make request
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {

                // A missing body is reported as the not-fetched failure before the status code is
                // examined.
                if (response.body() == null) {
                    BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE);
                    return;
                }

                // The failure broadcast is the default, and each handled outcome clears this flag.
                // A 200 whose body is not a JSON object keeps it true, so exactly one failure
                // broadcast goes out; an unlisted status such as 500 does the same.
                boolean dispatchFailBroadcast = true;

                //Analyze response
                int statusCode = response.code();
                switch (statusCode){
                    case 200:
                        try {
                            JSONObject responseJSON = new JSONObject(response.body().toString());
                            String availabilityJson = responseJSON.toString();
                            // The availability is passed on as JSON text re-serialised from the
                            // parsed object, not as parsed objects.
                            BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER, availabilityJson);
                            dispatchFailBroadcast = false;

                        } catch (Exception ex){
                        }
                        break;

                    case 401:

                        //Session token invalid
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID);
                        dispatchFailBroadcast = false;
                        break;

                    // 403 raises ATTENDEE_NOT_ACTIVATED instead of the generic failure broadcast.
                    case 403:
                        //User not activated
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.ATTENDEE_NOT_ACTIVATED);

                        dispatchFailBroadcast = false;
                        break;
                }

                if (dispatchFailBroadcast) {
                    BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE);
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {
                BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE);
                call.cancel();
            }
        });
    }

    /**
     * Fetch permissions request
     * @param context
     */
    public static void fetchPermissions(final Context context) {

        // A null context returns before any request or broadcast.
        if (context == null) {
            return;
        }

        String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
        // Without a session token the request is public. It uses the public networking token and
        // fetches default permissions, and the etag handling and the parse call below follow the
        // same public or personal split.
        boolean isPublicRequest = TextUtils.isEmpty(sessionToken);
        if (isPublicRequest) {
            sessionToken = AppConfigurationProvider.getPublicNetworkingApiToken();
        }

        //Request params
        String apiKey = AppConfigurationProvider.getNetworkApiKey();
        String language = LocalizationManager.getDeviceLanguage();

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);

        //Set current etag
        Call<JsonElement> call;
        if (isPublicRequest) {

            // Each kind of permissions keeps its own stored etag, which is passed with the
            // request. A 304 reply ends with no parsing and no broadcast.
            String currentEtag = PermissionsManager.getInstance(context).getDefaultPermissionsEtag();
            call = service.fetchDefaultPermissions(apiKey, sessionToken, language, currentEtag);
        } else {
            String currentEtag = PermissionsManager.getInstance(context).getPermissionsEtag();
            call = service.fetchMyPermissions(apiKey, sessionToken, language, currentEtag);
        }


        //Make request
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {

                boolean tokenInvalid = false;
                boolean permissionsFetched = false;

                //Analyze response
                int statusCode = response.code();
                switch (statusCode) {
                    case 200:
                        try {
                            JSONObject responseJSON = new JSONObject(Objects.requireNonNull(response.body()).toString());

                            // An empty JSON object counts as nothing fetched: no etag update, no
                            // parsing and no UPDATE_PERMISSIONS_FINISHED.
                            if (responseJSON.length() != 0) {

                                permissionsFetched = true;

                                String etag = response.headers().get("ETag");
                                String storedEtag = "";
                                if (isPublicRequest) {
                                    storedEtag = PermissionsManager.getInstance(context).getDefaultPermissionsEtag();
                                } else {
                                    storedEtag = PermissionsManager.getInstance(context).getPermissionsEtag();
                                }

                                // Parses only when no etag is stored or the ETag header differs
                                // from it. With stored A and header B it stores B and reparses;
                                // with stored B and header B it skips parsing but still broadcasts
                                // finished, because permissionsFetched is already true.
                                if (TextUtils.isEmpty(storedEtag) || !storedEtag.equals(etag)) {
                                    //Set etags
                                    if (isPublicRequest) {
                                        PermissionsManager.getInstance(context).setDefaultPermissionsEtag(etag);
                                    } else {
                                        PermissionsManager.getInstance(context).setPermissionsEtag(etag);
                                    }

                                    //Get permissions
                                    JSONObject permissionsJSONObject = PermissionsManager.getEventsPermissionsFromJsonObject(responseJSON);
                                    // The new etag is stored before parsing, so if parsing throws,
                                    // the catch clears permissionsFetched while the new etag stays
                                    // saved.
                                    PermissionsManager.getInstance(context).parsePermissions(permissionsJSONObject, isPublicRequest);
                                }
                            }
                        } catch (Exception ex) {
                            permissionsFetched = false;
                        }

                        break;

                    case 304:
                        //Permissions were not modified since last request
                        break;


                    case 401:
                        //Session token invalid
                        tokenInvalid = true;
                        break;
                }

                // Only two outcomes are broadcast: permissions fetched without a token problem, or
                // a 401. A 304, an empty body, a parse error, any other status and a transport
                // failure send nothing.
                if (!tokenInvalid && permissionsFetched) {
                    BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_PERMISSIONS_FINISHED);

                } else if (tokenInvalid) {
                    BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID);
                }

            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Fetch tags request
     * @param context
     */
    public static void fetchTags(final Context context) {
        // Tags are fetched for the current event's uuid. With no current event the method returns
        // without a broadcast.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return;
        }

        //Request params
        String eventUuid = currentEvent.getUuid();

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);
        Call<JsonElement> call = service.fetchTags(AppConfigurationProvider.getNetworkApiKey(), eventUuid, NetworkingManager.getInstance(context).getSessionToken(), LocalizationManager.getDeviceLanguage());

        //Make request
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {

                //Analyze response
                int statusCode = response.code();
                switch (statusCode){
                    case 200:
                        try {
                            //Get tags json array
                            JSONObject responseJSON = new JSONObject(Objects.requireNonNull(response.body()).toString());

                            // A 200 with an empty object is a failure. A non-empty object is
                            // broadcast only through its tags member, passed on as JSON text.
                            if (responseJSON.length() == 0) {
                                BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.TAGS_FETCHED_FROM_SERVER_FAILURE);
                                return;
                            }

                            if (responseJSON.has("tags")) {
                                JSONObject tagsJSONObject = responseJSON.getJSONObject("tags");
                                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.TAGS_FETCHED_FROM_SERVER, tagsJSONObject.toString());
                            }

                        } catch (Exception ex){
                            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.TAGS_FETCHED_FROM_SERVER_FAILURE);
                        }
                        break;

                    case 401:

                        //Session token invalid
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID);
                        break;

                    // 403 raises ATTENDEE_NOT_ACTIVATED; 401 and 403 send no
                    // TAGS_FETCHED_FROM_SERVER_FAILURE.
                    case 403:
                        //User not activated
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.ATTENDEE_NOT_ACTIVATED);
                        break;

                    default:
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.TAGS_FETCHED_FROM_SERVER_FAILURE);
                        break;
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {
                BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.TAGS_FETCHED_FROM_SERVER_FAILURE);
                call.cancel();
            }
        });
    }

    /**
     * Logout user
     * @param activity
     */
    public static void logoutUser(Activity activity) {
        // When isGlobitApp() is false, logout is handed entirely to NetworkingLogoutUtils, and no
        // dialog or request from this method is used.
        if (!AppConfigurationProvider.isGlobitApp()) {
            NetworkingLogoutUtils.logoutUser(activity);
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(StylesAndThemesUtils.getProgressDialogTheme(activity));
        progressDialog.setMessage(LocalizationManager.getString("logout"));
        progressDialog.setCancelable(true);
        progressDialog.show();

        //Make request
        APIInterface apiInterface =  ApiClient.getNetworkingClient().create(APIInterface.class);
        // The request carries the API key, the session token, the language and the JSON built by
        // buildDeviceIdJson for this activity.
        Call<JSONObject> call = apiInterface.logoutUser(
                AppConfigurationProvider.getNetworkApiKey(),
                NetworkingManager.getInstance(activity).getSessionToken(),
                LocalizationManager.getDeviceLanguage(),
                NetworkingCallUtils.buildDeviceIdJson(activity));

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(@NotNull Call<JSONObject> call, @NotNull Response<JSONObject> response) {

                dismissProgressDialog();

                if (response == null) {
                    return;
                }

                // Any 2xx status is success. 401 raises only SESSION_TOKEN_INVALID, without
                // LOGOUT_FAILED, and every other status reports LOGOUT_FAILED.
                if (response.isSuccessful()) {
                    BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.LOGOUT_SUCCESSFUL, null);

                } else if (response.code() == 401) {

                    BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID);

                } else {
                    BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.LOGOUT_FAILED, null);
                }
            }

            // Shared by both callbacks so the dialog closes on every outcome; the isShowing check
            // skips a dialog the user already dismissed.
            private void dismissProgressDialog() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(@NotNull Call<JSONObject> call, @NotNull Throwable t) {
                dismissProgressDialog();

                //Broadcast error to subscribers
                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.LOGOUT_FAILED, null);
                call.cancel();
            }
        });
    }

    /**
     * Update availability times of the logged attendee
     * @param context
     * @param addedAvailableTimes
     */
    public static void meetingsAvailabilityUpdate(final Context context, ArrayList<AvailableTime> addedAvailableTimes) {

        // Availability is stored per event, so with no current event nothing is sent and no
        // ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED follows.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return;
        }

        //Request params
        String eventUuid = currentEvent.getUuid();
        // The added times are serialised by availabilityToJson right now. Changes made to the list
        // after this call do not affect the request.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                NetworkingCallUtils.availabilityToJson(addedAvailableTimes).toString());

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);
        Call<Void> call = service.meetingsAvailabilityUpdate(
                AppConfigurationProvider.getNetworkApiKey(),
                eventUuid,
                NetworkingManager.getInstance(context).getSessionToken(),
                LocalizationManager.getDeviceLanguage(),
                body);

        //Make request
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {

                final NetworkingConstants.NetworkResult result;

                //Analyze response
                int statusCode = response.code();
                // 200 gives Succeeded, 401 gives Invalid and anything else gives RequestFailed.
                // Unlike most calls here, 401 does not raise SESSION_TOKEN_INVALID.
                switch (statusCode){
                    case 200:
                        result = NetworkingConstants.NetworkResult.Succeeded;
                        break;

                    case 401:
                        result = NetworkingConstants.NetworkResult.Invalid;
                        break;
                    default:
                        result = NetworkingConstants.NetworkResult.RequestFailed;
                        break;
                }

                //Send broadcast message
                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED, result);
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {

                //Send broadcast message
                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED,
                        NetworkingConstants.NetworkResult.RequestFailed);
                call.cancel();
            }
        });
    }

    /**
     * Register device
     * @param context
     * @param action
     */
    public static void registerUnregisterDevice(final Context context, final NetworkingManager.NETWORK_DEVICE_ACTION action) {
        if (context == null) {
            return;
        }

        //Request params
        String endpointArn = ApplicationManager.getInstance(context).getAppSharedPreferences().getString("SHARED_PREFS_KEY_ENDPOINT_ARN", null);
        Map<String, String> params = new HashMap<>();
        if (endpointArn != null) {
            params.put("arn", endpointArn);
        }

        //Action type
        String actionType = "";
        // Any action other than REGISTER, including null, is sent as unregister_device.
        if (action == NetworkingManager.NETWORK_DEVICE_ACTION.REGISTER) {
            actionType = "register_device";
        } else {
            actionType = "unregister_device";
        }

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);
        Call<Void> call = service.registerUnregisterDevice(
                AppConfigurationProvider.getNetworkApiKey(),
                actionType,
                NetworkingManager.getInstance(context).getSessionToken(),
                LocalizationManager.getDeviceLanguage(),
                params);


        //Make request
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {

                //Analyze response
                int statusCode = response.code();

                //Registration allowed
                if (statusCode == 200 && action == NetworkingManager.NETWORK_DEVICE_ACTION.REGISTER) {
                    // The registered flag is true only after a 200 on a register request. Every
                    // unregister response, even a 200, every other status and every failure store
                    // false; a 201 on register, for example, stores false.
                    ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putBoolean("SHARED_PREFS_DEVICE_TOKEN_REGISTERED", true).apply();
                } else {
                    ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putBoolean("SHARED_PREFS_DEVICE_TOKEN_REGISTERED", false).apply();
                }
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                //Failed registration
                ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putBoolean("SHARED_PREFS_DEVICE_TOKEN_REGISTERED", false).apply();
                call.cancel();
            }
        });
    }

    /**
     * Request access code
     * @param email
     */
    public static void requestAccessCode(String email) {

        // A null email returns without ACCESS_CODE_RESEND_FINISHED. An empty string is not caught
        // here and is still sent.
        if (email == null) {
            return;
        }

        //Request params
        Map<String, String> params = new HashMap<>();
        params.put("email", email);

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);
        Call<Void> call = service.requestAccessCode(AppConfigurationProvider.getNetworkApiKey(), params);

        //Make request
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {

                //Default values
                NetworkingConstants.NetworkResult result;

                //Analyze response
                int statusCode = response.code();
                // 404 means the server found no matching email and is reported as EmailNotFound.
                // Only 200 is success, and every other status, including 401, is RequestFailed.
                switch (statusCode){
                    case 404:
                        //Corresponding email not found
                        result = NetworkingConstants.NetworkResult.EmailNotFound;
                        break;

                    case 200:
                        result = NetworkingConstants.NetworkResult.Succeeded;
                        break;

                    default:
                        result = NetworkingConstants.NetworkResult.RequestFailed;
                        break;
                }

                //Send broadcast message
                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.ACCESS_CODE_RESEND_FINISHED, result);
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {

                //Send broadcast message
                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.ACCESS_CODE_RESEND_FINISHED, NetworkingConstants.NetworkResult.RequestFailed);
                call.cancel();
            }
        });
    }

    /**
     * Request password
     * @param email
     */
    public static void requestPassword(String email) {

        // Same contract as requestAccessCode: a null email returns without
        // PASSWORD_RESEND_FINISHED, and an empty string is still sent.
        if (email == null) {
            return;
        }

        //Request params
        Map<String, String> params = new HashMap<>();
        params.put("email", email);

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);
        Call<Void> call = service.requestPassword(AppConfigurationProvider.getNetworkApiKey(), params);

        //Make request
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {

                //Default values
                NetworkingConstants.NetworkResult result;

                //Analyze response
                int statusCode = response.code();
                // 404 maps to EmailNotFound and 200 to Succeeded; every other status reports
                // RequestFailed.
                switch (statusCode){
                    case 404:
                        //Corresponding email not found
                        result = NetworkingConstants.NetworkResult.EmailNotFound;
                        break;

                    case 200:
                        result = NetworkingConstants.NetworkResult.Succeeded;
                        break;

                    default:
                        result = NetworkingConstants.NetworkResult.RequestFailed;
                        break;
                }

                //Send broadcast message
                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.PASSWORD_RESEND_FINISHED, result);
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {

                //Send broadcast message
                BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.PASSWORD_RESEND_FINISHED, NetworkingConstants.NetworkResult.RequestFailed);
                call.cancel();
            }
        });
    }

    /**
     * Signup & Login request
     * @param context
     * @param loginCredentials
     * @param service
     * @param type
     */
    public static void signupAndLogin(final Context context, Bundle loginCredentials, final NetworkingManager.NetworkingAuthenticationService service, final NetworkingManager.NetworkingAuthenticationType type) {
        if (context == null) {
            return;
        }

        // Missing credentials end the method without a broadcast, just like a null context.
        if (loginCredentials == null) {
            return;
        }

        //Request params
        JSONObject requestBody = NetworkingCallUtils.buildAuthRequestJson(context, service, type, loginCredentials);
        // buildAuthRequestJson turns the credentials bundle into the JSON body for the given
        // service and type, sent as UTF-8 application/json.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                requestBody.toString());

        Call<JsonElement> call;

        //Create async task
        APIInterface apiService =  ApiClient.getNetworkingClient().create(APIInterface.class);

        //Create call method
        if (!NetworkingManager.isClosedSignUpAuthenticationType(type)) {
            // Closed-signup types use closedSignupAndLogin and need the existing session token.
            // Every other type uses signupAndLogin without one, and both take their path from
            // getAuthPathForService.
            call = apiService.signupAndLogin(AppConfigurationProvider.getNetworkApiKey(),
                    NetworkingCallUtils.getAuthPathForService(service, type),
                    LocalizationManager.getDeviceLanguage(),
                    body);
        } else {
            String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
            call = apiService.closedSignupAndLogin(AppConfigurationProvider.getNetworkApiKey(),
                    NetworkingCallUtils.getAuthPathForService(service, type),
                    sessionToken,
                    LocalizationManager.getDeviceLanguage(),
                    body);
        }

        //Make request
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {

                //Default values
                NetworkingConstants.NetworkResult result = NetworkingConstants.NetworkResult.RequestFailed;
                Meglink meglink = null;
                String errorMessage = null;

                //Analyze response
                int statusCode = response.code();
                switch (statusCode) {
                    case 200:

                        //Succeeded
                        try {

                            // A 200 is Succeeded only if the reply carries a non-empty session
                            // token. Otherwise, or when parsing throws, the result falls back to
                            // RequestFailed.
                            JSONObject responseJSON = new JSONObject(Objects.requireNonNull(response.body()).toString());

                            result = NetworkingConstants.NetworkResult.Succeeded;

                            //Set session token
                            String sessionToken = NetworkingUtils.getSessionTokenFromJSONObject(responseJSON);
                            if (!TextUtils.isEmpty(sessionToken)) {
                                // With a valid token the steps run in this order: store the token,
                                // parse the permissions, decide the meglink, set the
                                // authentication flags, then delete the local event news table
                                // contents.
                                NetworkingManager.getInstance(context).setSessionToken(sessionToken);

                                //Permissions
                                JSONObject permissionsJSONObject = PermissionsManager.getEventsPermissionsFromJsonObject(responseJSON);
                                PermissionsManager.getInstance(context).parsePermissions(permissionsJSONObject, false);

                                //Meglink to edit attendee profile
                                boolean isNewUser = responseJSON.has("new_user") && responseJSON.getBoolean("new_user") && !service.equals(NetworkingManager.NetworkingAuthenticationService.LINKEDIN) && !service.equals(NetworkingManager.NetworkingAuthenticationService.FACEBOOK) && !service.equals(NetworkingManager.NetworkingAuthenticationService.SOLLEZO);
                                if (isNewUser) {
                                    meglink = new Meglink("meglink://networking/edit_profile");
                                }

                                //Set authentication successful
                                if (NetworkingManager.isDynamicAuthenticationType(type)) {

                                    //Single step login
                                    NetworkingManager.getInstance(context).setAttendeeSignedUpSuccessfully(true);
                                    // Flags by type, tested in order. Dynamic types set signed-up,
                                    // logged-in and email-authenticated. Open or closed signup set
                                    // signed-up and logged-in, plus email-authenticated except for
                                    // EMAIL. Login types set logged-in and email-authenticated. A
                                    // type matching none sets no flag.
                                    NetworkingManager.getInstance(context).setAttendeeLoggedInSuccessfully(true);
                                    NetworkingManager.getInstance(context).setAttendeeEmailAuthenticatedSuccessfully(true);
                                } else if (NetworkingManager.isOpenSignUpAuthenticationType(type) || NetworkingManager.isClosedSignUpAuthenticationType(type)) {

                                    //Signup
                                    NetworkingManager.getInstance(context).setAttendeeSignedUpSuccessfully(true);
                                    NetworkingManager.getInstance(context).setAttendeeLoggedInSuccessfully(true);
                                    if (!service.equals(NetworkingManager.NetworkingAuthenticationService.EMAIL)) {
                                        NetworkingManager.getInstance(context).setAttendeeEmailAuthenticatedSuccessfully(true);
                                    }
                                } else if (NetworkingManager.getInstance(context).isLoginNetworkingAuthenticationType(type)) {

                                    //Login
                                    NetworkingManager.getInstance(context).setAttendeeLoggedInSuccessfully(true);
                                    NetworkingManager.getInstance(context).setAttendeeEmailAuthenticatedSuccessfully(true);
                                }

                                //Delete local feed content
                                DatabaseUtils.deleteEventNewsTableContents(context);
                            } else {
                                result = NetworkingConstants.NetworkResult.RequestFailed;
                            }

                        } catch (Exception ex) {
                            result = NetworkingConstants.NetworkResult.RequestFailed;
                        }
                        break;

                    case 401:
                        //User not authenticated or not authorized or failed authorization
                        result = NetworkingConstants.NetworkResult.Invalid;
                        break;

                    // 422 adds the identity-taken text as the broadcast's second message and keeps
                    // RequestFailed; the check below can still change the result.
                    case 422:
                        errorMessage = LocalizationManager.getString("signup_failure_identity_already_taken");
                        result = NetworkingConstants.NetworkResult.RequestFailed;
                        break;

                    default:
                        result = NetworkingConstants.NetworkResult.RequestFailed;
                        break;
                }

                //Failed signup - check whether the email is already taken
                if (statusCode != 200 && statusCode != 401
                        && (NetworkingManager.isClosedSignUpAuthenticationType(type) || NetworkingManager.isOpenSignUpAuthenticationType(type))) {
                    // For signup types, every status other than 200 and 401 reads the error body's
                    // code. A 422 with code signup_failure_email_already_taken becomes EmailTaken
                    // and still carries the identity-taken text. A missing or non-JSON error body
                    // leaves the result unchanged.
                    try {
                        JSONObject error = new JSONObject(Objects.requireNonNull(response.errorBody()).string());
                        String errorCode = null;
                        try {
                            errorCode = error.getString("code");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (errorCode != null && errorCode.equals("signup_failure_email_already_taken")) {
                            result = NetworkingConstants.NetworkResult.EmailTaken;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                //Send broadcast message
                BroadcastEvent.BroadcastEventAction broadcastAction = NetworkingCallUtils.getBroadcastActionForAuth(service, type);
                // If getBroadcastActionForAuth gives no action for this service and type, nothing
                // is broadcast, although a stored token and flags stay set.
                if (broadcastAction == null) {
                    return;
                }
                BroadcastEvent broadcastEvent = new BroadcastEvent();
                broadcastEvent.setBroadcastEventAction(broadcastAction);
                broadcastEvent.setMessage(result);
                broadcastEvent.setMeglink(meglink);
                if (errorMessage != null) {
                    broadcastEvent.setSecondMessage(errorMessage);
                }
                BroadcastUtils.sendBroadcastEvent(broadcastEvent);
            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {

                // A transport failure reports RequestFailed with the generic localized failure
                // text as second message, under the same action rule as above.
                BroadcastEvent.BroadcastEventAction broadcastAction = NetworkingCallUtils.getBroadcastActionForAuth(service, type);
                if (broadcastAction == null) {
                    return;
                }
                BroadcastEvent broadcastEvent = new BroadcastEvent();
                broadcastEvent.setBroadcastEventAction(broadcastAction);
                broadcastEvent.setMessage(NetworkingConstants.NetworkResult.RequestFailed);
                broadcastEvent.setSecondMessage(LocalizationManager.getString("error_message_request_failed"));
                BroadcastUtils.sendBroadcastEvent(broadcastEvent);
                call.cancel();
            }
        });
    }

    /**
     * Sync download the details of a specified message
     * @param context
     * @param messageUuid
     * @param asyncResponse
     */
    public static void syncDownloadPushMessageDetails(final Context context, String messageUuid, final AsyncResponse asyncResponse) {
        // The caller's AsyncResponse, if given, is notified after every response and every
        // failure, but not for a null context, because the method returns before any request.
        if (context == null) {
            return;
        }

        //Request params
        String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
        // As with the other push-message calls, the key comes from ApplicationManager.getApiKey.
        String apiKey = ApplicationManager.getInstance(context).getApiKey();

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);
        Call<JsonElement> call = service.syncDownloadPushMessageDetails(
                messageUuid, sessionToken,
                apiKey, NetworkingManager.getInstance(context).getSessionToken(),
                LocalizationManager.getDeviceLanguage());

        //Make request
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {

                //Analyze response
                int statusCode = response.code();
                switch (statusCode) {
                    case 200:
                        //Push message details downloaded
                        try {
                            JSONObject responseJSON = new JSONObject(Objects.requireNonNull(response.body()).toString());
                            // Only a non-empty object is handed to processIncomingMessage; parse
                            // or processing errors are only logged, and the caller is still
                            // notified below.
                            if (responseJSON.length() != 0) {
                                //Process new incoming message
                                NetworkingCallUtils.processIncomingMessage(context, responseJSON);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;

                    // 401 raises SESSION_TOKEN_INVALID but still lets the notification below run.
                    case 401:
                        //Session token not valid
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID);
                        break;

                    case 404:
                        //Not found
                        break;

                    default:
                        //unknown error
                        break;
                }

                //Notify caller
                if (asyncResponse != null) {
                    asyncResponse.onAsyncResponseProcessFinish();
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {

                //Notify caller
                if (asyncResponse != null) {
                    asyncResponse.onAsyncResponseProcessFinish();
                }
                call.cancel();
            }
        });
    }

    /**
     * Sync download push messages
     * @param context
     */
    public static void syncDownloadPushMessages(final Context context) {
        //Request params
        String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
        // Without a session token the public networking token is used, so the request is still
        // made for a logged-out user.
        if (TextUtils.isEmpty(sessionToken)) {
            sessionToken = AppConfigurationProvider.getPublicNetworkingApiToken();
        }
        // The stored push-message etag goes with the request, and a 304 reply is treated as a
        // usable answer.
        String etag = SyncMessagesManager.getInstance(context).getPushMessagesEtag();
        String apiKey = ApplicationManager.getInstance(context).getApiKey();

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);

        Call<JsonElement> call;

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // With a current event the event-scoped endpoint is used with its uuid; otherwise the
        // general endpoint is used.
        if (currentEvent != null) {
            call = service.syncDownloadPushMessagesWithEvent(sessionToken,
                    apiKey, currentEvent.getUuid(),
                    sessionToken,
                    LocalizationManager.getDeviceLanguage(),
                    etag);
        } else {
            call = service.syncDownloadPushMessages(sessionToken,
                    apiKey, sessionToken,
                    LocalizationManager.getDeviceLanguage(),
                    etag);
        }

        // Login state is read before the request, so the upload decision below uses the state at
        // call time, not at response time.
        final boolean userLoggedIn = SyncMessagesManager.getInstance(context).userIsLoggedIn();

        //Make request
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {

                boolean valid = false;

                //Analyze response
                int statusCode = response.code();
                switch (statusCode) {
                    case 200:
                        // valid marks a usable reply. A 200 sets it and a parse exception clears
                        // it again; a 304 also sets it.
                        valid = true;

                        try {
                            JSONObject responseJSON = new JSONObject(Objects.requireNonNull(response.body()).toString());
                            if (responseJSON.length() != 0) {
                                if (responseJSON.length() != 0) {

                                    //Store etag
                                    String etag = response.headers().get("ETag");
                                    // The new etag is stored as soon as the reply parses and is
                                    // non-empty, before the messages are processed.
                                    SyncMessagesManager.getInstance(context).setPushMessagesEtag(etag);

                                    //Process incoming push messages json on a background thread
                                    final JSONObject finalResponseJSON = responseJSON;
                                    // processPushMessagesJson runs on a background job that
                                    // nothing waits for. The finished broadcast or the upload
                                    // below can happen before processing ends.
                                    new AsyncJob.AsyncJobBuilder<Boolean>()
                                            .doInBackground(() -> {
                                                NetworkingCallUtils.processPushMessagesJson(context, finalResponseJSON);
                                                return true;
                                            }).create().start();
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            valid = false;
                        }

                        break;

                    // 401 sends its own SYNC_MESSAGES_FINISHED here, and the statusCode != 401
                    // test below keeps it from being sent a second time.
                    case 401:
                        //Session token not valid
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID);
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SYNC_MESSAGES_FINISHED);
                        break;

                    case 304:
                        //Push messages not modified since last request
                        valid = true;
                        break;

                    default:
                        //Download push messages bad request
                        break;
                }

                // When the reply was valid, the user was logged in and messages are modified, the
                // upload starts and its callback sends SYNC_MESSAGES_FINISHED. Otherwise it is
                // sent here, except for 401. So a 304 with no local changes broadcasts here, and a
                // 304 with changes uploads.
                if (valid && userLoggedIn && MessageManager.getInstance(context).isMessagesModified()) {

                    //Modified messages need to be updated to server
                    NetworkingCall.uploadPushMessages(context);
                } else if (statusCode != 401) {
                    //No message to be uploaded
                    BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SYNC_MESSAGES_FINISHED);
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {
                // A transport failure ends the sync with the finished broadcast and never starts
                // an upload.
                BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SYNC_MESSAGES_FINISHED);
                call.cancel();
            }
        });
    }

    /**
     * Sync Favorites Download
     * @param context
     * @param triggeredByUser
     */
    public static void syncFavoritesDownload(final Context context, final boolean triggeredByUser) {
        // Favorites are downloaded for the current event's uuid. With no current event the method
        // returns without a sync broadcast.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return;
        }

        //Request params
        String eventUuid = currentEvent.getUuid();

        //Create async task
        APIInterface service =  ApiClient.getNetworkingClient().create(APIInterface.class);
        Call<JsonElement> call = service.syncFavoritesDownload(AppConfigurationProvider.getNetworkApiKey(),
                eventUuid,
                NetworkingManager.getInstance(context).getSessionToken(),
                LocalizationManager.getDeviceLanguage());

        //Make request
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {

                // invalid starts true. Any status other than 200 or 401, and a 200 whose parse or
                // enqueue fails, therefore ends with sendBroadcastSyncFailed.
                boolean invalid = true;

                //Analyze response
                int statusCode = response.code();
                switch (statusCode){
                    case 200:

                        try {
                            JSONObject responseJSON = new JSONObject(Objects.requireNonNull(response.body()).toString());
                            // An empty object means the server holds no favorites, and success is
                            // handled directly by handleSuccessSyncFavorites.
                            if (responseJSON.length() == 0) {
                                //There are no favorites in the response json
                                NetworkingCallUtils.handleSuccessSyncFavorites(context, triggeredByUser);
                                invalid = false;
                            } else {

                                //Start work to merge offline added favorites with the ones added in the server
                                Data inputData = new Data.Builder().putAll(new HashMap<String, Object>() {
                                    {
                                        // The raw reply text and the trigger flag become the
                                        // worker's input. WorkManager limits the size of Data, so
                                        // a reply too large for it makes build() throw; the catch
                                        // swallows that, invalid stays true and sync failed is
                                        // broadcast.
                                        put("sync_favorites_download_response", responseJSON.toString());
                                        put("triggered_by_user", triggeredByUser);
                                    }
                                }).build();
                                // After the merge work is enqueued, this method sends no further
                                // broadcast on this path; any completion report is left to
                                // MergeFavoritesWorker.
                                OneTimeWorkRequest mergeFavoritesWorkRequest = new OneTimeWorkRequest.Builder(MergeFavoritesWorker.class)
                                        .setInputData(inputData)
                                        .build();
                                WorkManager.getInstance(context).enqueue(mergeFavoritesWorkRequest);
                                invalid = false;
                            }

                        } catch (Exception ex){
                        }
                        break;

                    // 401 raises SESSION_TOKEN_INVALID and clears invalid, so no sync-failed
                    // broadcast follows.
                    case 401:

                        //Session token invalid
                        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID);
                        invalid = false;
                        break;

                }

                if (invalid) {
                    SyncManager.getInstance(context).sendBroadcastSyncFailed(true, triggeredByUser);
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {
                // A transport failure reports a failed sync with the caller's trigger flag, like
                // an unusable response.
                SyncManager.getInstance(context).sendBroadcastSyncFailed(true, triggeredByUser);
                call.cancel();
            }
        });
    }
}
