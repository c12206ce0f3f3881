/*
 * Declares the REST calls the app makes to one server as a Retrofit service interface; Retrofit
 * builds the implementation at runtime, and each method returns an unstarted Call that the caller
 * runs with execute or enqueue. Every method carries the same four fixed headers (Accept,
 * User-Agent, Content-Type and Accept-Encoding). Many calls also put an API key in the path and
 * send a session token and client language as headers. Every path starts with a slash, so it
 * resolves against the host of the base URL and replaces any path the base URL has. Replies come
 * back as a Gson JsonElement tree, as Void where only the status matters, or as JSONObject.
 */
package com.sollezo.retrofit;

import com.google.gson.JsonElement;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIInterface {

    /**
     * The string map is serialized by that converter into a flat JSON object of string fields, and
     * the JSON reply is kept as an untyped JsonElement tree for the caller to read.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @POST("/v1/networks/{apiKey}/auth/access_code_add")
    Call<JsonElement> addAccessCodeAuthorization(
            @Path("apiKey") String apiKey,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Body Map<String, String> parameters
    );

    /**
     * A RequestBody argument is sent byte for byte without passing through the converter, so the
     * caller must already have built the JSON.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @PUT("/v1/networks/{apiKey}/attendees/{attendeeUuid}")
    Call<Void> attendeeDetailsUpdate(
            @Path("apiKey") String apiKey,
            @Path("attendeeUuid") String attendeeUUuid,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Body RequestBody parameters
    );

    /**
     * Same URL and method as attendeeDetailsUpdate, but the body is a map of boolean flags that
     * the converter serializes; a map with one key mapped to false becomes a one-field JSON
     * object.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @PUT("/v1/networks/{apiKey}/attendees/{attendeeUuid}")
    Call<Void> attendeeOptOutDetailsUpdate(
            @Path("apiKey") String apiKey,
            @Path("attendeeUuid") String attendeeUUuid,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Body Map<String, Boolean> parameters
    );


    /**
     * Returns Void, so the outcome is read only from the response status code.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @PUT("/v1/networks/{apiKey}/auth/change_password")
    Call<Void> changePassword(
            @Path("apiKey") String apiKey,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Body Map<String, String> parameters
    );

    /**
     * subUrl fills a single path segment and is percent-encoded, so a slash inside it becomes %2F
     * rather than adding a segment. Unlike signupAndLogin, this variant also sends the session
     * token header.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @POST("/v1/networks/{apiKey}/auth/{subUrl}")
    Call<JsonElement> closedSignupAndLogin(
            @Path("apiKey") String apiKey,
            @Path("subUrl") String subUrl,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Body RequestBody parameters
    );

    @DELETE("/v1/networks/{apiKey}/attendee_delete/")
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    Call<JSONObject> deleteUserProfile(
            @Path("apiKey") String apiKey,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage
    );

    /**
     * Sends no session or language header; only the API key and packageName, which names the file
     * segment, select what is returned.
     */
    @GET("/v1/apps/{apiKey}/files/{packageName}")
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8",
    })
    Call<JsonElement> downloadAndExtractAppPackages(
            @Path("apiKey") String apiKey,
            @Path("packageName") String packageName
    );

    /**
     * The file segment is fixed, so eventUuid alone picks the bundle, and no session header is
     * sent.
     */
    @GET("/v1/events/{eventUuid}/files/android_event_bundle")
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8",
    })
    Call<JsonElement> downloadAndExtractEventContent(@Path("eventUuid") String eventUuid);

    /**
     * Posts the boolean map as a JSON object and returns Void.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @POST("/v1/networks/{apiKey}/email_opt_out/")
    Call<Void> emailOptOut(
            @Path("apiKey") String apiKey,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Body Map<String, Boolean> parameters
    );

    /**
     * The caller-built RequestBody is posted to check_status with no session or language header;
     * the reply is a JsonElement.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @POST("/v1/events/{eventUuid}/files/check_status")
    Call<JsonElement> eventContentUpdate(
            @Path("eventUuid") String eventIdUuid,
            @Body RequestBody parameters
    );

    /**
     * Passing null for etag omits If-None-Match, so the server answers unconditionally. A 304
     * reply falls outside 2xx, so Retrofit reports the response as unsuccessful and body() returns
     * null.
     */
    @GET("/v1/networks/{apiKey}/defaultpermissions")
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    Call<JsonElement> fetchDefaultPermissions(
            @Path("apiKey") String apiKey,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Header("If-None-Match") String etag
    );

    /**
     * Reads from the same blocked_times resource that meetingsAvailabilityUpdate writes, but this
     * path keeps a trailing slash that the PUT path lacks.
     */
    @GET("/v1/networks/{apiKey}/blocked_times/{eventUuid}/")
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    Call<JsonElement> fetchMeetingsAvailability(
            @Path("apiKey") String apiKey,
            @Path("eventUuid") String eventUuid,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage
    );

    /**
     * Same etag handling as fetchDefaultPermissions: null means no If-None-Match header.
     */
    @GET("/v1/networks/{apiKey}/mypermissions")
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    Call<JsonElement> fetchMyPermissions(
            @Path("apiKey") String apiKey,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Header("If-None-Match") String etag
    );

    /**
     * Tags are fetched per event by putting eventUuid into the path after the API key.
     */
    @GET("/v1/networks/{apiKey}/tags/{eventUuid}")
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    Call<JsonElement> fetchTags(
            @Path("apiKey") String apiKey,
            @Path("eventUuid") String eventUuid,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage
    );

    /**
     * Sends neither a session token nor a language header, only the API key and the string map.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @POST("/v1/networks/{apiKey}/auth/access_code_login")
    Call<JsonElement> loginAccessCodeAuthorization(
            @Path("apiKey") String apiKey,
            @Body Map<String, String> parameters
    );

    @HTTP(method = "DELETE", path = "/v1/networks/{apiKey}/auth/logout/", hasBody = true)
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    Call<JSONObject> logoutUser(
            @Path("apiKey") String apiKey,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Body JSONObject body
    );

    /**
     * The PUT path has no trailing slash, unlike the GET in fetchMeetingsAvailability, so the two
     * requests target different URL strings.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @PUT("/v1/networks/{apiKey}/blocked_times/{eventUuid}")
    Call<Void> meetingsAvailabilityUpdate(
            @Path("apiKey") String apiKey,
            @Path("eventUuid") String eventUuid,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Body RequestBody parameters
    );

    /**
     * action fills one encoded path segment directly under the API key, so a single method serves
     * both the register and unregister endpoints.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @POST("/v1/networks/{apiKey}/{action}")
    Call<Void> registerUnregisterDevice(
            @Path("apiKey") String apiKey,
            @Path("action") String action,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Body Map<String, String> parameters
    );

    /**
     * Carries only the API key and the string map; no session or language header is sent.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @PUT("/v1/networks/{apiKey}/auth/access_code_resend")
    Call<Void> requestAccessCode(
            @Path("apiKey") String apiKey,
            @Body Map<String, String> parameters
    );

    /**
     * Like requestAccessCode, this sends only the API key and the body map.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @PUT("/v1/networks/{apiKey}/auth/password_reset")
    Call<Void> requestPassword(
            @Path("apiKey") String apiKey,
            @Body Map<String, String> parameters
    );

    /**
     * Shares the auth/{subUrl} path with closedSignupAndLogin but omits X-Session-Token, so it can
     * be called before any token exists.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8",
    })
    @POST("/v1/networks/{apiKey}/auth/{subUrl}")
    Call<JsonElement> signupAndLogin(
            @Path("apiKey") String apiKey,
            @Path("subUrl") String subUrl,
            @Header("X-Client-Language") String clientLanguage,
            @Body RequestBody parameters
    );

    /**
     * The apiKey argument fills the session_token query parameter and familyUuid fills uuid; a
     * null for either drops that parameter from the URL.
     */
    @GET("/v1/push_messages/{messageUuid}")
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    Call<JsonElement> syncDownloadPushMessageDetails(
            @Path("messageUuid") String messageUuid,
            @Query("session_token") String apiKey,
            @Query("uuid") String familyUuid,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage
    );

    /**
     * Same etag rule as the permission fetches: null skips If-None-Match, and a 304 reply yields a
     * null body.
     */
    @GET("/v1/push_messages")
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    Call<JsonElement> syncDownloadPushMessages(
            @Query("session_token") String apiKey,
            @Query("uuid") String familyUuid,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Header("If-None-Match") String etag
    );

    @GET("/v1/push_messages")
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    Call<JsonElement> syncDownloadPushMessagesWithEvent(
            @Query("session_token") String apiKey,
            @Query("uuid") String familyUuid,
            @Query("event_uuid") String eventUuid,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Header("If-None-Match") String etag
    );

    /**
     * The GET path has no trailing slash, while syncFavoritesUpload posts to the same path with
     * one.
     */
    @GET("/v1/networks/{apiKey}/sync/{eventUuid}")
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    Call<JsonElement> syncFavoritesDownload(
            @Path("apiKey") String apiKey,
            @Path("eventUuid") String eventUuid,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage
    );

    /**
     * Uploads a caller-built RequestBody and returns Void, so only the status code signals
     * success.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @POST("/v1/networks/{apiKey}/sync/{eventUuid}/")
    Call<Void> syncFavoritesUpload(
            @Path("apiKey") String apiKey,
            @Path("eventUuid") String eventUuid,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Body RequestBody parameters
    );

    /**
     * PATCH sends the same session_token and uuid query parameters as the downloads, with the
     * caller-built body unchanged.
     */
    @Headers({
            "Accept: */*",
            "User-Agent: Mozilla/4.0",
            "Content-Type: application/json",
            "Accept-Encoding: UTF-8"
    })
    @PATCH("/v1/push_messages")
    Call<Void> syncUploadPushMessages(
            @Query("session_token") String apiKey,
            @Query("uuid") String familyUuid,
            @Header("X-Session-Token") String sessionToken,
            @Header("X-Client-Language") String clientLanguage,
            @Body RequestBody parameters
    );
}
