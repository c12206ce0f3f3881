/*
 * Stand-in for the maker's content and networking REST servers, for this app's runs and tests
 * (see StubServer): accounts, sign-in, the own profile and permissions.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in by e-mail and password or by access code. The OAuth services (LinkedIn, Facebook, the
 * vendor's own login) are not rebuilt: their tokens can't be checked here, so those sign-ins are
 * refused with 401. Mails (verification link, access code, new password, data export) are printed
 * and kept in State.mails.
 */
public class AccountHandler {

    /**
     * The profile fields PUT attendees/{uuid} may change.
     */
    public static final String[] PROFILE_KEYS = {"title", "first_name", "last_name", "company", "position", "opted_out",
            "about_me", "about_my_company", "phone", "email", "twitter", "xing", "linkedin", "instagram", "facebook",
            "youtube", "header_background", "websites"};

    public static final String[] IMAGE_KEYS = {"image_full_url", "meg_table_image_full_url", "meg_basic_detail_image_full_url"};

    /**
     * POST/PUT/DELETE /v1/networks/{key}/auth/{action}.
     */
    public static void auth(Exchange ex) throws IOException {
        State state = ex.state;
        JsonObject body = ex.body();
        JsonObject me = ex.session();
        String action = ex.segment(4);
        switch (action) {
            case "email_login":
            case "globit_login": {
                JsonObject attendee = state.byLogin(State.str(body, action.equals("email_login") ? "email" : "username"));
                String password = State.str(body, "password");
                if (attendee == null || password == null || !password.equals(State.str(attendee, "password"))) {
                    ex.error(401, "login_failure");
                } else {
                    ex.reply(200, state.login(attendee, false));
                }
                break;
            }
            case "email_signup": {
                String email = State.str(body, "email");
                String password = State.str(body, "password");
                if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
                    ex.error(422, "signup_failure_invalid");
                } else if (state.byLogin(email) != null) {
                    ex.error(409, "signup_failure_email_already_taken");
                } else {
                    JsonObject attendee = new JsonObject();
                    attendee.addProperty("uuid", UUID.randomUUID().toString());
                    attendee.addProperty("first_name", State.str(body, "first_name"));
                    attendee.addProperty("last_name", State.str(body, "last_name"));
                    attendee.addProperty("email", email);
                    attendee.addProperty("access_code", State.newCode(8));
                    attendee.add("events", new JsonArray());
                    attendee.add("tags", new JsonObject());
                    attendee.add("websites", new JsonArray());
                    attendee.addProperty("opted_out", false);
                    attendee.addProperty("hidden_in_app", false);
                    state.attendees.put(State.str(attendee, "uuid"), attendee);
                    state.setCredentials(attendee, email, password);
                    ex.reply(200, state.login(attendee, true));
                }
                break;
            }
            case "email_add": {
                // closed sign-up: the e-mail and password join the account of the access code
                String email = State.str(body, "email");
                JsonObject owner = state.byLogin(email);
                if (me == null) {
                    ex.error(401, "invalid_session_token");
                } else if (email == null || email.isEmpty() || State.str(body, "password") == null) {
                    ex.error(422, "signup_failure_invalid");
                } else if (owner != null && owner != me) {
                    ex.error(409, "signup_failure_email_already_taken");
                } else {
                    state.setCredentials(me, email, State.str(body, "password"));
                    ex.reply(200, state.login(me, true));
                }
                break;
            }
            case "access_code_login": {
                // an attendee's own code signs in once, before the account has an e-mail login
                String code = State.str(body, "access_code");
                JsonObject attendee = null;
                for (JsonObject candidate : state.attendees.values()) {
                    if (code != null && code.equalsIgnoreCase(State.str(candidate, "access_code"))) {
                        attendee = candidate;
                    }
                }
                if (attendee == null) {
                    ex.error(401, "access_code_invalid");
                } else if (State.str(attendee, "login") != null) {
                    ex.error(403, "access_code_already_activated");
                } else {
                    ex.reply(200, state.login(attendee, false));
                }
                break;
            }
            case "access_code_add": {
                // an event's code of networking.json opens that event's closed networking
                String code = String.valueOf(State.str(body, "access_code")).toUpperCase();
                String eventUuid = State.str(State.object(state.networking, "access_codes"), code);
                if (me == null || eventUuid == null) {
                    ex.error(401, me == null ? "invalid_session_token" : "access_code_invalid");
                } else {
                    if (!state.isMember(me, eventUuid)) {
                        me.getAsJsonArray("events").add(eventUuid);
                    }
                    JsonObject reply = new JsonObject();
                    reply.addProperty("session_token", ex.header("X-Session-Token"));
                    reply.add("permissions", state.permissionsFor(me));
                    ex.reply(200, reply);
                }
                break;
            }
            case "access_code_resend":
            case "password_reset": {
                JsonObject attendee = state.byLogin(State.str(body, "email"));
                if (attendee == null) {
                    ex.error(404, "email_not_found");
                } else if (action.equals("access_code_resend")) {
                    String code = State.str(attendee, "access_code");
                    state.mail(State.str(attendee, "login"), "Your access code", "Your access code: " + code);
                    ex.reply(200, new JsonObject());
                } else {
                    String password = State.newCode(10).toLowerCase();
                    attendee.addProperty("password", password);
                    state.mail(State.str(attendee, "login"), "Your new password", "Your new password: " + password);
                    ex.reply(200, new JsonObject());
                }
                break;
            }
            case "change_password":
                if (me == null) {
                    ex.error(401, "invalid_session_token");
                } else if (!State.str(me, "password").equals(State.str(body, "old_password")) || State.str(body, "new_password") == null) {
                    ex.error(422, "password_change_failure");
                } else {
                    me.add("password", body.get("new_password"));
                    ex.reply(200, new JsonObject());
                }
                break;
            case "email_delete":
                // cancels an e-mail that is still unverified: the account is back to its access code
                if (me == null) {
                    ex.error(401, "invalid_session_token");
                } else if (State.bool(me, "verified")) {
                    ex.error(422, "email_already_verified");
                } else {
                    me.remove("login");
                    me.remove("password");
                    state.sessions.values().removeIf(State.str(me, "uuid")::equals);
                    ex.reply(200, new JsonObject());
                }
                break;
            case "logout":
                if (me == null) {
                    ex.error(401, "invalid_session_token");
                } else {
                    state.sessions.remove(ex.header("X-Session-Token"));
                    ex.reply(204, null);
                }
                break;
            default:
                ex.error(401, "oauth_not_available");
        }
    }

    /**
     * GET defaultpermissions (the public token or a session) and mypermissions (a session), with
     * ETag and 304.
     */
    public static void permissions(Exchange ex) throws IOException {
        String token = ex.header("X-Session-Token");
        JsonObject me = ex.state.sessionAttendee(token);
        boolean personal = ex.segment(3).equals("mypermissions");
        if (personal ? me == null : me == null && !ex.state.isPublicToken(token)) {
            ex.error(401, "invalid_session_token");
            return;
        }
        JsonObject permissions = ex.state.permissionsFor(personal ? me : null);
        ex.reply(200, permissions, State.etag(permissions));
    }

    /**
     * The own account: me, attendee_delete, email_opt_out, register_device, unregister_device,
     * attendee_download.
     */
    public static void account(Exchange ex, JsonObject me) throws IOException {
        State state = ex.state;
        String uuid = State.str(me, "uuid");
        switch (ex.segment(3)) {
            case "me": {
                JsonObject reply = new JsonObject();
                reply.add("attendee", state.attendeeJson(me, me));
                ex.reply(200, reply, State.etag(reply));
                break;
            }
            case "attendee_delete":
                state.deleteAttendee(uuid);
                ex.reply(204, null);
                break;
            case "email_opt_out": {
                boolean optedOut = State.bool(ex.body(), "opted_out");
                if (optedOut == State.bool(me, "email_opt_out")) {
                    ex.reply(304, null);
                } else {
                    me.addProperty("email_opt_out", optedOut);
                    ex.reply(200, new JsonObject());
                }
                break;
            }
            case "register_device":
            case "unregister_device": {
                String arn = State.str(ex.body(), "arn");
                state.devices.computeIfAbsent(uuid, key -> new ArrayList<>()).remove(arn);
                if (ex.segment(3).equals("register_device") && arn != null) {
                    state.devices.get(uuid).add(arn);
                }
                ex.reply(200, new JsonObject());
                break;
            }
            case "attendee_download": {
                // the data the server keeps about the attendee goes out by mail
                JsonObject export = me.deepCopy();
                export.remove("password");
                JsonObject kept = new JsonObject();
                state.syncStores.forEach((key, store) -> {
                    if (key.startsWith(uuid + "/")) {
                        kept.add(key.substring(uuid.length() + 1), store);
                    }
                });
                export.add("favorites_and_notes", kept);
                JsonArray meetings = new JsonArray();
                state.meetings.values().stream()
                        .filter(meeting -> uuid.equals(State.str(meeting, "initiator")) || uuid.equals(State.str(meeting, "invitee")))
                        .forEach(meetings::add);
                export.add("meetings", meetings);
                JsonArray scans = new JsonArray();
                state.scans.getOrDefault(uuid, Map.of()).values().forEach(scans::add);
                export.add("scans", scans);
                state.mail(State.str(me, "login"), "Your data", export.toString());
                ex.reply(200, new JsonObject());
                break;
            }
            default:
                ex.error(404, "not_found");
        }
    }

    /**
     * PUT /v1/networks/{key}/attendees/{uuid}: the attendee's own profile, with an optional image
     * {filename, content_type, base64_encoded_data} (JSON null removes it).
     */
    public static void update(Exchange ex, JsonObject me) throws IOException {
        String uuid = State.str(me, "uuid");
        if (!uuid.equals(ex.segment(4))) {
            ex.error(403, "not_own_profile");
            return;
        }
        JsonObject body = ex.body();
        for (String key : PROFILE_KEYS) {
            if (body.has(key)) {
                me.add(key, body.get(key));
            }
        }
        JsonElement image = body.get("image");
        if (image != null) {
            String url = null;
            if (image.isJsonObject()) {
                String data = State.str(image.getAsJsonObject(), "base64_encoded_data");
                String name = uuid + "-" + State.newCode(6).toLowerCase() + ".jpg";
                ex.state.uploads.put(name, Base64.getMimeDecoder().decode(data.getBytes(StandardCharsets.US_ASCII)));
                url = ex.state.base + "/uploads/" + name;
            }
            for (String key : IMAGE_KEYS) {
                me.addProperty(key, url);
            }
        }
        ex.reply(200, new JsonObject());
    }

    /**
     * GET /verify/{code}: the link of the verification mail, opened in a browser.
     */
    public static void verify(Exchange ex) throws IOException {
        JsonObject attendee = ex.state.attendees.get(ex.state.verificationCodes.remove(ex.segment(1)));
        if (attendee != null) {
            attendee.addProperty("verified", true);
        }
        String text = attendee != null ? "Your e-mail address is verified." : "This link is not valid.";
        ex.send(attendee != null ? 200 : 404, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
