/*
 * Static helpers that turn authentication choices and local app data into network request bodies
 * and paths, and turn server message JSON back into stored inbox messages. For sign-in,
 * getSignupAndLoginAccessAndRefreshToken fills a Bundle under ACCESS_TOKEN and REFRESH_TOKEN,
 * buildAuthRequestJson turns that Bundle (or the email credentials in it) into a body, and
 * getAuthPathForService and getBroadcastActionForAuth pick the endpoint path and the event to
 * broadcast. The sync, attendee, availability and device builders read from singleton managers and
 * return a JSONObject. For the inbox, buildPushMessagesJson reports stored read states, while
 * processPushMessagesJson and processIncomingMessage store server messages through
 * storeMessageFromJson and then broadcast UPDATE_SHORTCUTS_ADAPTER and UPDATE_MENU. The class
 * keeps no state of its own; all shared state lives in those singletons.
 */
package com.sollezo.retrofit;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.sollezo.ApplicationManager;
import com.sollezo.Installation;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.Configuration;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.favorites.NotesManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.inbox.message.GenericMessage;
import com.sollezo.inbox.message.Message;
import com.sollezo.inbox.message.MessageManager;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.availability.AvailableTime;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.MessageQueries;
import com.sollezo.scan.ScansManager;
import com.sollezo.utils.BroadcastUtils;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.oauth.OAuth20Service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so it is never instantiated for its behaviour.
 */
public class NetworkingCallUtils {

    /**
     * These constants serve both as Bundle keys and as JSON keys. EMAIL_OR_USERNAME is only ever
     * read from a Bundle; its value is sent under "email" or "username", never under its own name.
     */
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String EMAIL_OR_USERNAME = "EMAIL_OR_USERNAME";
    public static final String PASSWORD = "password";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String EMAIL = "email";

    /**
     * Returns null for any pair without a mapping, for example Facebook with the dynamic type.
     * Closed and open sign-up share one action for every service except EMAIL. Dynamic exists only
     * for SOLLEZO, and Globit login only for EMAIL.
     */
    public static BroadcastEvent.BroadcastEventAction getBroadcastActionForAuth(NetworkingManager.NetworkingAuthenticationService service, NetworkingManager.NetworkingAuthenticationType type) {
        BroadcastEvent.BroadcastEventAction broadcastEventAction = null;
        if (service.equals(NetworkingManager.NetworkingAuthenticationService.SOLLEZO)) {
            // Sign-up is tested before login, so a type that matched both predicates would map to
            // the sign-up action.
            if (NetworkingManager.isClosedSignUpAuthenticationType(type) || NetworkingManager.isOpenSignUpAuthenticationType(type)) {
                broadcastEventAction = BroadcastEvent.BroadcastEventAction.SIGN_UP_WITH_SOLLEZO;
            } else if (NetworkingManager.isLoginAuthenticationType(type)) {
                broadcastEventAction = BroadcastEvent.BroadcastEventAction.LOGIN_WITH_SOLLEZO;
            } else if (NetworkingManager.isDynamicAuthenticationType(type)) {
                broadcastEventAction = BroadcastEvent.BroadcastEventAction.DYNAMIC_WITH_SOLLEZO;
            }
        } else if (service.equals(NetworkingManager.NetworkingAuthenticationService.FACEBOOK)) {
            if (NetworkingManager.isClosedSignUpAuthenticationType(type) || NetworkingManager.isOpenSignUpAuthenticationType(type)) {
                broadcastEventAction = BroadcastEvent.BroadcastEventAction.SIGN_UP_WITH_FACEBOOK;
            } else if (NetworkingManager.isLoginAuthenticationType(type)) {
                broadcastEventAction = BroadcastEvent.BroadcastEventAction.LOGIN_WITH_FACEBOOK;
            }
        } else if (service.equals(NetworkingManager.NetworkingAuthenticationService.LINKEDIN)) {
            if (NetworkingManager.isClosedSignUpAuthenticationType(type) || NetworkingManager.isOpenSignUpAuthenticationType(type)) {
                broadcastEventAction = BroadcastEvent.BroadcastEventAction.SIGN_UP_WITH_LINKEDIN;
            } else if (NetworkingManager.isLoginAuthenticationType(type)) {
                broadcastEventAction = BroadcastEvent.BroadcastEventAction.LOGIN_WITH_LINKEDIN;
            }
        } else if (service.equals(NetworkingManager.NetworkingAuthenticationService.EMAIL)){
            // Only EMAIL gives open and closed sign-up separate actions, so the open check must
            // stay ahead of the closed one to keep that split.
            if (NetworkingManager.isOpenSignUpAuthenticationType(type)) {
                broadcastEventAction = BroadcastEvent.BroadcastEventAction.OPEN_SIGN_UP_WITH_EMAIL_AND_PASSWORD;
            } else if (NetworkingManager.isClosedSignUpAuthenticationType(type)) {
                broadcastEventAction = BroadcastEvent.BroadcastEventAction.CLOSED_SIGN_UP_WITH_EMAIL_AND_PASSWORD;
            } else if (NetworkingManager.isLoginAuthenticationType(type)) {
                broadcastEventAction = BroadcastEvent.BroadcastEventAction.LOGIN_WITH_EMAIL_AND_PASSWORD;
            } else if (NetworkingManager.isGlobitLoginAuthenticationType(type)) {
                broadcastEventAction = BroadcastEvent.BroadcastEventAction.GLOBIT_LOGIN;
            }
        }
        return broadcastEventAction;
    }

    /**
     * Builds the body for the token-based services. A null bundle gives an empty object, and each
     * token is added only when non-empty. For example, a bundle with access_token "abc" and no
     * refresh token under open sign-up gives {"access_token":"abc","legal_accepted":true}.
     */
    public static JSONObject buildTokenJson(NetworkingManager.NetworkingAuthenticationType type, Bundle bundle){
        JSONObject requestContent = new JSONObject();

        if (bundle == null){return requestContent;}

        try {
            // A missing key and an empty string both leave the field out of the body.
            String accessToken = bundle.keySet().contains(ACCESS_TOKEN) ? bundle.getString(ACCESS_TOKEN) : null;
            if (!TextUtils.isEmpty(accessToken)) {
                requestContent.put(ACCESS_TOKEN, accessToken);
            }

            String refreshToken = bundle.keySet().contains(REFRESH_TOKEN) ? bundle.getString(REFRESH_TOKEN) : null;
            if (!TextUtils.isEmpty(refreshToken)) {
                requestContent.put(REFRESH_TOKEN, refreshToken);
            }

            // Login and dynamic types send no legal_accepted flag; only the two sign-up types do.
            if (NetworkingManager.isClosedSignUpAuthenticationType(type) || NetworkingManager.isOpenSignUpAuthenticationType(type)){
                requestContent.put("legal_accepted", true);
            }
        } catch (JSONException exc){
            // On a JSON error the partly filled object is dropped, so the caller gets either the
            // full body or an empty one.
            requestContent = new JSONObject();
        }

        return requestContent;
    }

    /**
     * Returns null when no predicate matches the type. Closed sign-up maps to the "_add" path, and
     * the other service path helpers follow the same pattern.
     */
    public static String getSollezoAuthPath(NetworkingManager.NetworkingAuthenticationType type){
        String path = null;

        if (NetworkingManager.isClosedSignUpAuthenticationType(type)) {
            path = "sollezo_add";
        } else if (NetworkingManager.isLoginAuthenticationType(type)) {
            path = "sollezo_login";
        } else if (NetworkingManager.isOpenSignUpAuthenticationType(type)) {
            path = "sollezo_signup";
        } else if (NetworkingManager.isDynamicAuthenticationType(type)) {
            path = "sollezo_dynamic";
        }

        return path;
    }

    /**
     * Exchanges an OAuth authorization code for tokens. EMAIL returns null, not an empty Bundle,
     * because it authenticates with credentials rather than a code.
     */
    public static Bundle getSignupAndLoginAccessAndRefreshToken(NetworkingManager.NetworkingAuthenticationService service, OAuth20Service oAuthService, String authorizationCode){
        Bundle bundle = new Bundle();
        if (service.equals(NetworkingManager.NetworkingAuthenticationService.EMAIL)){
            return null;
        } else {
            try {
                // scribejava's getAccessToken performs a blocking HTTP request, so this method
                // must not run on the main thread.
                OAuth2AccessToken oAuth2AccessToken = oAuthService.getAccessToken(authorizationCode);
                String accessToken = oAuth2AccessToken.getAccessToken();
                String refreshToken = oAuth2AccessToken.getRefreshToken();
                if (!TextUtils.isEmpty(accessToken)){
                    bundle.putString(ACCESS_TOKEN, accessToken);
                }
                if (!TextUtils.isEmpty(refreshToken)){
                    bundle.putString(REFRESH_TOKEN, refreshToken);
                }
            } catch (Exception exc){
                // Any failure is swallowed and the Bundle comes back empty. buildTokenJson then
                // sends a body without tokens, so an absent key is the only sign that the exchange
                // failed.
                exc.printStackTrace();
            }
        }
        return bundle;
    }

    /**
     * Has no dynamic path, which matches getBroadcastActionForAuth giving Facebook no dynamic
     * action; a dynamic type yields null.
     */
    public static String getFacebookAuthPath(NetworkingManager.NetworkingAuthenticationType type){
        String path = null;

        if (NetworkingManager.isClosedSignUpAuthenticationType(type)) {
            path = "facebook_add";
        } else if (NetworkingManager.isLoginAuthenticationType(type)) {
            path = "facebook_login";
        } else if (NetworkingManager.isOpenSignUpAuthenticationType(type)) {
            path = "facebook_signup";
        }

        return path;
    }

    /**
     * Builds the credential body for the EMAIL service. Names are sent only for open sign-up.
     * Globit login sends "username" instead of "email" and adds the device id. For example, Globit
     * login with "u1" and "pw" gives device_id, username "u1", password "pw" and legal_accepted
     * true.
     */
    public static JSONObject buildSignUpOrLoginJson(Context context, NetworkingManager.NetworkingAuthenticationType type, String firstName, String lastName, String email, String password) {
        JSONObject requestContent = new JSONObject();

        try {
            if (NetworkingManager.isOpenSignUpAuthenticationType(type)){
                // Android's JSONObject.put removes the key when the value is null, so a missing
                // first or last name leaves the key out of the body rather than sending null.
                requestContent.put(FIRST_NAME, firstName);
                requestContent.put(LAST_NAME, lastName);
            }

            String emailOrUsernameKeyString = EMAIL;
            if (NetworkingManager.isGlobitLoginAuthenticationType(type)){
                emailOrUsernameKeyString = "username";
                requestContent.put("device_id", Installation.id(context));
            }
            requestContent.put(emailOrUsernameKeyString, email);
            requestContent.put(PASSWORD, password);

            // Plain login is the only email type that sends no legal_accepted flag.
            if (NetworkingManager.isOpenSignUpAuthenticationType(type) || NetworkingManager.isClosedSignUpAuthenticationType(type) || NetworkingManager.isGlobitLoginAuthenticationType(type)) {
                requestContent.put("legal_accepted", true);
            }
        } catch (JSONException exc){
            requestContent = new JSONObject();
        }

        return requestContent;
    }

    /**
     * Globit login is reachable only through EMAIL, because the other service helpers have no
     * branch for it and return null.
     */
    public static String getEmailAuthPath(NetworkingManager.NetworkingAuthenticationType type){
        String path = null;

        if (NetworkingManager.isOpenSignUpAuthenticationType(type)) {
            path = "email_signup";
        } else if (NetworkingManager.isClosedSignUpAuthenticationType(type)) {
            path = "email_add";
        } else if (NetworkingManager.isLoginAuthenticationType(type)) {
            path = "email_login";
        } else if (NetworkingManager.isGlobitLoginAuthenticationType(type)) {
            path = "globit_login";
        }

        return path;
    }

    /**
     * Like getFacebookAuthPath, it has no dynamic branch, and all three paths use the
     * "linkedin_v2_" prefix.
     */
    public static String getLinkedInAuthPath(NetworkingManager.NetworkingAuthenticationType type){
        String path = null;

        if (NetworkingManager.isClosedSignUpAuthenticationType((type))) {
            path = "linkedin_v2_add";
        } else if (NetworkingManager.isLoginAuthenticationType(type)) {
            path = "linkedin_v2_login";
        } else if (NetworkingManager.isOpenSignUpAuthenticationType(type)) {
            path = "linkedin_v2_signup";
        }

        return path;
    }

    /**
     * Unlike buildTokenJson, this method calls keySet on the bundle directly, so it needs a
     * non-null bundle. The EMAIL_OR_USERNAME value becomes the email argument, which
     * buildSignUpOrLoginJson sends as "username" for Globit login.
     */
    public static JSONObject buildAuthRequestJson(Context context, NetworkingManager.NetworkingAuthenticationService service, NetworkingManager.NetworkingAuthenticationType type, Bundle bundle){
        String firstName = bundle.keySet().contains(FIRST_NAME) ? bundle.getString(FIRST_NAME) : null;
        String lastName = bundle.keySet().contains(LAST_NAME) ? bundle.getString(LAST_NAME) : null;
        String userName = bundle.keySet().contains(EMAIL_OR_USERNAME) ? bundle.getString(EMAIL_OR_USERNAME) : null;
        String password = bundle.keySet().contains(PASSWORD) ? bundle.getString(PASSWORD) : null;

        JSONObject requestContent;
        if (service.equals(NetworkingManager.NetworkingAuthenticationService.EMAIL)){
            requestContent = buildSignUpOrLoginJson(context, type, firstName, lastName, userName, password);
        } else {
            // For token services the whole bundle is handed on, so the name and password entries
            // read above go unused here.
            requestContent = buildTokenJson(type, bundle);
        }

        return requestContent;
    }

    /**
     * Any service other than SOLLEZO, Facebook or LinkedIn falls through to the email paths.
     */
    public static String getAuthPathForService(NetworkingManager.NetworkingAuthenticationService service, NetworkingManager.NetworkingAuthenticationType type){
        String path = null;

        if (service.equals(NetworkingManager.NetworkingAuthenticationService.SOLLEZO)){
            path = getSollezoAuthPath(type);
        } else if (service.equals(NetworkingManager.NetworkingAuthenticationService.FACEBOOK)){
            path = getFacebookAuthPath(type);
        } else if (service.equals(NetworkingManager.NetworkingAuthenticationService.LINKEDIN)){
            path = getLinkedInAuthPath(type);
        } else {
            path = getEmailAuthPath(type);
        }

        return path;
    }

    /**
     * performDownLoad is passed through unchanged to the next upload.
     */
    public static void handleSuccessSyncFavorites(Context context, boolean performDownLoad) {
        //If the data was modified during the uploading and downloading process, we have to perform an upload
        if (FavoritesManager.getInstance(context).isFavoritesModified() || NotesManager.getInstance(context).isNotesModified() || ScansManager.getInstance(context).isScansCategoryModified() || ScansManager.getInstance(context).isScansDeletionModified()){
            NetworkingCall.syncFavoritesUpload2(context, performDownLoad);
        } else {
            // The finished broadcast goes out from here only when all four modified flags read
            // false.
            SyncManager.getInstance(context).sendBroadcastSyncFinished();
        }
    }

    /**
     * Builds one sync body with four sections, each stored under a SyncManager key, plus the
     * last-sync timestamp. Each section maps an entity name to a database alias, asks its manager
     * for that entity's JSON, and stores it under the JSON alias that SyncManager resolves.
     */
    public static JSONObject buildSyncFavoritesJson(Context context){

        final String[] favoriteEntities = FavoritesManager.favoriteEntities;
        final String[] noteEntities = NotesManager.noteEntities;
        final String[] scanEntities = ScansManager.categoryEntities;
        final String[] deletionEntities = ScansManager.deletionEntities;

        JSONObject jsonRequestContent = new JSONObject();
        JSONObject jsonFavoritesContent = new JSONObject();
        JSONObject jsonNoteContent = new JSONObject();
        JSONObject jsonScanContent = new JSONObject();
        JSONObject jsonDeletionContent = new JSONObject();

        try {

            JSONObject childJson;

            for (String alias: favoriteEntities) {
                DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(alias);
                childJson = FavoritesManager.getInstance(context).getJsonObjectForFavoriteEntity(databaseEntityAlias, false);
                // Reassigning the loop variable only renames the output key; it does not affect
                // iteration. Entities whose JSON alias resolves to empty are left out of the
                // section.
                alias = SyncManager.getInstance(context).resolveToJsonObjectAlias(databaseEntityAlias);
                if (!TextUtils.isEmpty(alias)) {jsonFavoritesContent.put(alias, childJson);}
            }
            jsonRequestContent.put(SyncManager.FAVORITES_KEY_PARAMETER, jsonFavoritesContent);

            for (String alias: noteEntities) {
                DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(alias);
                childJson = NotesManager.getInstance(context).getJsonObjectForNoteEntity(databaseEntityAlias);
                alias = SyncManager.getInstance(context).resolveToJsonObjectAlias(databaseEntityAlias);
                if (!TextUtils.isEmpty(alias)) { jsonNoteContent.put(alias, childJson);}
            }
            jsonRequestContent.put(SyncManager.NOTES_KEY_PARAMETER, jsonNoteContent);

            for (String alias: scanEntities){
                DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(alias);
                childJson = ScansManager.getInstance(context).getJsonObjectForCategoryEntity(databaseEntityAlias);
                alias = SyncManager.getInstance(context).resolveToJsonObjectAlias(databaseEntityAlias);
                if (!TextUtils.isEmpty(alias)) {
                    jsonScanContent.put(alias, childJson);
                }
            }
            jsonRequestContent.put(SyncManager.CATEGORIES_KEY_PARAMETER, jsonScanContent);

            for (String alias: deletionEntities) {
                DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(alias);
                childJson = ScansManager.getInstance(context).getJsonObjectForDeletionEntity(databaseEntityAlias);
                alias = SyncManager.getInstance(context).resolveToJsonObjectAlias(databaseEntityAlias);
                if (!TextUtils.isEmpty(alias)) {
                    jsonDeletionContent.put(alias, childJson);
                }
            }
            jsonRequestContent.put(SyncManager.DELETION_KEY_PARAMETER, jsonDeletionContent);

            jsonRequestContent.put(SyncManager.LAST_SYNC_KEY_PARAMETER, SyncManager.getInstance(context).getLastSyncTimestamp());
        } catch(Exception exc){
            exc.printStackTrace();
        }

        return jsonRequestContent;
    }


    /**
     * A null event gives an empty object. Otherwise each configuration becomes {"key": package
     * name, "version": string}, so packageVersion 7 is sent as "7". No configurations gives an
     * empty event_file_info array.
     */
    public static JSONObject buildEventFilesInfoJson(Event event) {
        JSONObject jsonRequestContent = new JSONObject();
        JSONArray jsonEventFileArray = new JSONArray();

        if (event != null) {
            try {
                List<Configuration> configurations = event.getConfigurations();
                JSONObject innerJson;
                for (Configuration configuration : configurations) {
                    innerJson = new JSONObject();
                    innerJson.put("key", configuration.getPackageName());
                    innerJson.put("version",Integer.valueOf(configuration.packageVersion).toString());
                    jsonEventFileArray.put(innerJson);
                }
                jsonRequestContent.put("event_file_info", jsonEventFileArray);
            } catch (JSONException exc) {
                // The error is only logged on screen, and the object may come back without
                // event_file_info.
                OnScreenLogging.logOnScreen("Check for Updates Request Content error");
            }
        }

        return jsonRequestContent;
    }

    /**
     * On failure the caller gets an empty object rather than an exception, so the request goes out
     * without device_id.
     */
    public static JSONObject buildDeviceIdJson(Context context){
        JSONObject jsonRequestContent = new JSONObject();
        try {
            jsonRequestContent.put("device_id", Installation.id(context));
        } catch (Exception exc) {
            jsonRequestContent = new JSONObject();
        }
        return jsonRequestContent;
    }

    /**
     * Serialises an attendee profile. A null attendee gives an empty object, and profile getters
     * that return null drop their keys, because Android's put removes a key set to null.
     */
    public static JSONObject attendeeToJson(Attendee attendee, boolean includeImage, File imageFile) {
        JSONObject jsonAttendee = new JSONObject();

        if (attendee == null) {
            return jsonAttendee;
        }

        try {
            jsonAttendee.put("title", attendee.getTitle());
            jsonAttendee.put(FIRST_NAME, attendee.getFirstName());
            jsonAttendee.put(LAST_NAME, attendee.getLastName());
            jsonAttendee.put("company", attendee.getCompany());
            jsonAttendee.put("position", attendee.getPosition());

            // opted_out is a boolean and is always present once the attendee is non-null.
            jsonAttendee.put("opted_out", attendee.isOptedOut());

            jsonAttendee.put("about_me", attendee.getAboutMe());
            jsonAttendee.put("about_my_company", attendee.getAboutMyCompany());

            jsonAttendee.put("phone", attendee.getPhone());
            jsonAttendee.put(EMAIL, attendee.getEmail());

            jsonAttendee.put("twitter", attendee.getTwitter());
            jsonAttendee.put("xing", attendee.getXing());
            jsonAttendee.put("linkedin", attendee.getLinkedIn());
            jsonAttendee.put("instagram", attendee.getInstagram());
            jsonAttendee.put("facebook", attendee.getFacebook());
            jsonAttendee.put("youtube", attendee.getYoutube());

            jsonAttendee.put("header_background", attendee.getHeaderBackground());

            ArrayList<String> websites = attendee.getWebSites();
            JSONArray jsonWebsites = new JSONArray();
            for (String website: websites) {
                jsonWebsites.put(website);
            }
            jsonAttendee.put("websites", jsonWebsites);

            // When includeImage is false, the "image" key is absent altogether. When it is true
            // but no image can be encoded, the key is sent as an explicit JSON null, so the two
            // cases reach the server differently.
            if (includeImage) {

                JSONObject imageObject = new JSONObject();

                String base64EncodedImage = null;

                if (imageFile != null) {
                    base64EncodedImage = encodeBitmapFileToBase64(imageFile.getAbsolutePath());
                }

                // A non-null encoding means imageFile was non-null, so getName is safe here.
                if (base64EncodedImage != null) {

                    imageObject.put("filename", imageFile.getName());
                    // The content type is always "image/jpeg", whatever the file extension,
                    // because the encoded data itself is always JPEG, from
                    // encodeBitmapFileToBase64.
                    imageObject.put("content_type", "image/jpeg");
                    imageObject.put("base64_encoded_data", base64EncodedImage);
                    jsonAttendee.put("image", imageObject);
                }
                else {
                    jsonAttendee.put("image", JSONObject.NULL);
                }

            }

        } catch (JSONException exc) {
            exc.printStackTrace();
            // A JSON error discards every field set so far and returns an empty object.
            jsonAttendee = new JSONObject();
        }

        return jsonAttendee;
    }

    /**
     * Wraps the blocked spans as {"availability":{"blocked_time_spans":[...]}} with times in
     * seconds. Integer division truncates, so 1,500 ms becomes 1 and 59,999 ms becomes 59. An
     * empty list gives an empty array.
     */
    public static JSONObject availabilityToJson(ArrayList<AvailableTime> availableTimes){

        JSONObject jsonContent = new JSONObject();
        try{

            JSONObject availabilityJson = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            for (AvailableTime element: availableTimes) {
                JSONObject timeSpanJson = new JSONObject();
                timeSpanJson.put("start_time", (element.getStartTimeMillis()/1000));
                timeSpanJson.put("end_time", (element.getEndTimeMillis()/1000));
                jsonArray.put(timeSpanJson);
            }

            availabilityJson.put("blocked_time_spans", jsonArray);

            jsonContent.put("availability", availabilityJson);

        } catch (JSONException exc) {
            jsonContent = new JSONObject();
        }

        return jsonContent;
    }

    /**
     * A deleted message reports "deleted" even when it is also read. On a JSON error this returns
     * null, unlike the other builders, and buildPushMessagesJson skips those messages.
     */
    public static JSONObject messageStatusToJson(Message message){
        JSONObject jsonContent = new JSONObject();
        try {
            String readStatus = message.isRead() ? "read" : "unread";
            if (message.isDeleted()) {readStatus = "deleted";}
            jsonContent.put("read_status", readStatus);
            jsonContent.put("uuid", message.getUuid());
        } catch (JSONException exc) {
            jsonContent = null;
        }
        return jsonContent;
    }

    /**
     * Reports the read state of the stored inbox messages. With no messages it returns an empty
     * object, without even a session token or uuid.
     */
    public static JSONObject buildPushMessagesJson(Context context){
        JSONObject jsonRequestContent = new JSONObject();

        ArrayList<Message> messages = getInboxMessages(context);

        if (messages == null){return jsonRequestContent;}

        if (messages.size() == 0){return jsonRequestContent;}

        String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
        // The top-level "uuid" carries the application API key, while each entry's "uuid" is that
        // message's own id.
        String uuid = ApplicationManager.getInstance(context).getApiKey();
        JSONArray jsonMessages = new JSONArray();
        JSONObject jsonMessage;
        try {
            for (Message message: messages) {
                jsonMessage = messageStatusToJson(message);
                if (jsonMessage == null){continue;}
                jsonMessages.put(jsonMessage);
            }
            jsonRequestContent.put("push_messages", jsonMessages);
            jsonRequestContent.put("session_token", sessionToken);
            jsonRequestContent.put("uuid", uuid);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return jsonRequestContent;
    }

    /**
     * A null body or one without "push_messages" returns early with no broadcast.
     */
    public static void processPushMessagesJson(Context context, JSONObject jsonObject) {

        if (jsonObject == null) {
            return;
        }

        boolean newMessagesReceived = false;

        try {

            if (!jsonObject.has("push_messages")) {
                return;
            }

            JSONArray jsonArray = jsonObject.getJSONArray("push_messages");
            // storeMessagesFromArray returns true whenever its loop finishes, even for an empty
            // array, so both broadcasts fire in that case too.
            newMessagesReceived = storeMessagesFromArray(context, jsonArray);

        } catch(Exception exc) {
            exc.printStackTrace();
        }

        if(newMessagesReceived){
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
        }

    }

    /**
     * Returns null rather than an empty list both when the query gives no cursor and when it has
     * no rows, so callers must check for null. The cursor is closed on each normal return.
     */
    public static ArrayList<Message> getInboxMessages(Context context) {
        ArrayList<Message> messages = new ArrayList<>();

        // The arguments are passed unchanged to MessageQueries; the same 3 is also the type passed
        // when storeMessageFromJson builds a Message.
        Cursor cursor = MessageQueries.getInstance(context).getInboxMessagesCursor(null, 3, false);
        if (cursor == null) {return null;}
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        do {
            Message oneMessage = new Message(cursor);
            messages.add(oneMessage);
        } while (cursor.moveToNext());
        cursor.close();

        return messages;
    }

    /**
     * A null context returns null, which storeMessageFromJson treats as no existing message.
     */
    public static Message getMessageByUuid(Context context, String uuid){
        if (context == null) {return null;}
        return MessageQueries.getInstance(context).getMessageFromUuid(uuid);
    }

    /**
     * Builds a Message from server JSON, merges it with any stored message of the same uuid, and
     * stores or updates it. It returns true after storing, whether the message is new or not, and
     * false on a JSON error.
     */
    public static boolean storeMessageFromJson(Context context, JSONObject jsonObject) {

        try {

            String uuid = (jsonObject.has("uuid")) ? jsonObject.getString("uuid") : null;
            String title = (jsonObject.has("title")) ? jsonObject.getString("title") : null;
            String body = (jsonObject.has("body")) ? jsonObject.getString("body") : null;
            String longBody = (jsonObject.has("long_text")) ? jsonObject.getString("long_text") : null;
            String meglink = (jsonObject.has("meglink")) ? jsonObject.getString("meglink") : null;
            String eventUuid = (jsonObject.has("event_uuid")) ? jsonObject.getString("event_uuid") : null;
            String readStatus = (jsonObject.has("read_status")) ? jsonObject.getString("read_status") : "unread";

            // Any status other than "unread" counts as read. For example, "deleted" gives isRead
            // true and isDeleted true, and a missing status defaults to "unread".
            boolean isRead = !readStatus.equals("unread");
            boolean isDeleted = readStatus.equals("deleted");

            String tableImage = (jsonObject.has("table_image")) ? jsonObject.getString("table_image") : null;
            String detailImage = (jsonObject.has("basic_detail_image")) ? jsonObject.getString("basic_detail_image") : null;

            // delivery_time is in seconds and is converted to milliseconds in long arithmetic, so
            // 5 becomes 5000. Without it the message is stamped with the current time.
            long timestamp = (jsonObject.has("delivery_time")) ? 1000 * jsonObject.getLong("delivery_time") : Calendar.getInstance().getTimeInMillis();

            boolean isDisplayed = false;
            GenericMessage existingMessage = getMessageByUuid(context, uuid);
            // Merging only moves the read and deleted flags from false to true, so a server
            // "unread" cannot undo a local read or delete. The displayed flag always comes from
            // the stored copy, and the stored table image is kept when the server sends none.
            if (existingMessage != null){
                isDeleted = isDeleted || existingMessage.isDeleted();
                isRead = isRead || existingMessage.isRead();
                isDisplayed = existingMessage.isDisplayed();
                tableImage = (tableImage == null) ? existingMessage.getTableImage() : tableImage;
            }

            // The event is looked up by the raw event_uuid; it may be null when the field is
            // absent.
            Event associatedEvent = EventsManager.getInstance().getEventWithUuid(eventUuid);

            Message messageToBeStored = new Message(uuid, 3, timestamp, title, body, longBody, meglink, isRead, isDeleted, isDisplayed, tableImage, detailImage, associatedEvent);

            //Store or update message in dB
            MessageManager.getInstance(context).storeOrUpdateMessage(messageToBeStored, false);
            return true;
        } catch(JSONException exc) {
            return false;
        }
    }

    /**
     * Each element's result is ignored. A JSON error on one element stops the loop and returns
     * false, but the elements before it stay stored.
     */
    public static boolean storeMessagesFromArray(Context context, JSONArray jsonArray) {

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject element = jsonArray.getJSONObject(i);
                if (element == null) { continue; }
                storeMessageFromJson(context, element);
            }
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Handles a single message object. The two broadcasts fire only when storeMessageFromJson
     * returns true.
     */
    public static void processIncomingMessage(Context context, JSONObject jsonObject) {
        if (context == null) { return; }

        if (jsonObject == null){return;}

        boolean newMessagesReceived = false;

        try {
            newMessagesReceived = storeMessageFromJson(context, jsonObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (newMessagesReceived) {
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
        }

    }

    /**
     * Decodes the whole file into a Bitmap and re-encodes it as JPEG at quality 100, so a PNG
     * source also comes out as JPEG. Returns null for a null path or an undecodable file.
     */
    public static String encodeBitmapFileToBase64(String fileString){
        if (fileString == null) {return null;}
        Bitmap bitmap = BitmapFactory.decodeFile(fileString);
        if (bitmap == null) {return null;}
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT wraps the output into lines of at most 76 characters, with newlines
        // included in the string.
        String base64Data = Base64.encodeToString(bytes, Base64.DEFAULT);
        return base64Data;
    }

}
