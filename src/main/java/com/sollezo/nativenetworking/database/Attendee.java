/*
 * Holds one attendee's profile and builds instances from three sources: a ContentValues map, the
 * current row of a database Cursor, and a JSON object that may be wrapped under an "attendee" key.
 * The ContentValues and Cursor readers use upper-case column names and decode the same way: an
 * opted-out or hidden flag counts as true when it is "1" or missing, and websites are stored as
 * one "|"-joined string. The JSON reader starts from the attendee that AttendeeQueries already
 * holds for the uuid, if any, and overwrites only fields whose lower-case keys appear. Without an
 * etag it stops after the list-level fields, leaving images, bio and contact fields as they were.
 */
package com.sollezo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.tags.TagsManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class to encapsulate attendee data.
 */
public class Attendee {

    /**
     * Key for the database lookup in attendeeFromJSON, and also returned by getJabberId.
     */
    public String uuid = null;
    public String url = null;
    public String title = null;
    /**
     * Stored display name. attendeeFromJSON always recomputes it from title, first and last name,
     * while the Cursor, ContentValues and inbox readers copy it as stored.
     */
    public String fullName = null;
    public String firstName = null;
    /**
     * In the JSON path this holds the output of TagsManager.getSeparatedTags, not the raw tag
     * string.
     */
    public String tags = null;
    public String lastName = null;
    public String efn = null;
    public String company = null;
    public String position = null;
    public String tableImageUrl = null;
    /**
     * Replaced on every attendeeFromJSON call, with null when the two-argument overload is used.
     */
    public String etag = null;
    /**
     * Only attendeeFromJSON sets this, from "my_plan". The Cursor and ContentValues readers do not
     * read it, so it stays false there.
     */
    public boolean favorited = false;
    public String headerBackground = null;
    public String headerBackgroundUrl = null;

    /**
     * The Cursor, ContentValues and inbox readers set this to true when the stored flag is "1" or
     * empty. A missing column therefore reads as opted out.
     */
    public boolean optedOut = false;
    public boolean hidden = false;

    public String imageUrl = null;
    public String detailImageUrl = null;
    public String aboutMe = null;
    public String aboutMyCompany = null;
    public String phone = null;
    public String email = null;
    /**
     * The Cursor and ContentValues readers always set a list, empty when nothing is stored. The
     * inbox reader never sets it, and the JSON reader sets it only when "websites" is present, so
     * it can be null.
     */
    public ArrayList<String> webSites = null;
    public String twitter = null;
    public String xing = null;
    public String linkedIn = null;
    public String instagram = null;
    public String youtube = null;
    public String facebook = null;

    public Attendee() {
        super();
    }

    /**
     * Generate formatted full name
     */
    public static String formatFullName(String title, String firstName, String lastName) {
        // Builds the name by appending each non-empty part with a leading space. With no title,
        // first name "X" and last name "Y" therefore give " X Y", and callers trim the result.
        String attendeeFirstName = "";

        if (!TextUtils.isEmpty(title)) {
            // Titles longer than 8 characters keep their first 8, with trailing spaces trimmed,
            // plus "...". "Professor" (9 chars) becomes "Professo...", while an 8-character title
            // is kept whole.
            attendeeFirstName = attendeeFirstName.concat(title.length() > 8 ? (title.substring(0,8).trim()+"...") :title);
        }

        if (!TextUtils.isEmpty(firstName)) {
            attendeeFirstName = attendeeFirstName.concat(" " + firstName);
        }

        if (!TextUtils.isEmpty(lastName)) {
            attendeeFirstName = attendeeFirstName.concat(" " + lastName);
        }

        return attendeeFirstName;
    }

    /**
     * Create attendee from contentvalues
     */
    public static Attendee attendeeFromContentValues(ContentValues values) {

        // Keys are the upper-case column names. A key that is absent gives null, and each setter
        // below stores that null.
        String uuid = values.getAsString("UUID");
        String efn = values.getAsString("EFN");
        String title = values.getAsString("TITLE");
        String fullName = values.getAsString("FULL_NAME");
        String firstName = values.getAsString("FIRST_NAME");
        String lastName = values.getAsString("LAST_NAME");
        String company = values.getAsString("COMPANY");
        String position = values.getAsString("POSITION");
        String url = values.getAsString("URL");
        String tableImageUrl = values.getAsString("TABLE_IMAGE_URL");

        boolean optedOut = false;
        String optedOutString = values.getAsString("OPTED_OUT");
        // True for "1" or for a null or empty value, so a row without the column counts as opted
        // out. Any other value, such as "0", gives false.
        optedOut = "1".equalsIgnoreCase(optedOutString) || TextUtils.isEmpty(optedOutString);

        boolean hidden = false;
        String hiddenString = values.getAsString("HIDDEN_IN_APP");
        // Same rule as OPTED_OUT: "1", null or empty makes the attendee hidden.
        hidden = "1".equalsIgnoreCase(hiddenString) || TextUtils.isEmpty(hiddenString);

        String imageUrl = values.getAsString("IMAGE_URL");
        String detailImageUrl = values.getAsString("DETAIL_IMAGE_URL");
        String aboutMe = values.getAsString("ABOUT_ME");
        String tags = values.getAsString("TAGS");
        String aboutMyCompany = values.getAsString("ABOUT_MY_COMPANY");
        String phone = values.getAsString("PHONE");
        String email = values.getAsString("EMAIL");
        String websites = values.getAsString("WEBSITES");
        ArrayList<String> webSites;
        // Websites are kept as a single "|"-delimited string. Null or empty yields an empty list
        // instead of null, so this path always leaves a non-null list.
        if (!TextUtils.isEmpty(websites)) {
            webSites = NetworkingUtils.stringToArrayList(websites, "|");
        } else {
            webSites = new ArrayList<String>(0);
        }
        String twitter = values.getAsString("TWITTER");
        String xing = values.getAsString("XING");
        String instagram = values.getAsString("INSTAGRAM");
        String youtube = values.getAsString("YOUTUBE");
        String linkedIn = values.getAsString("LINKEDIN");
        String facebook = values.getAsString("FACEBOOK");
        String etag = values.getAsString("ETAG");

        // Favorited is not among the columns read, so it keeps its default false.
        Attendee attendee = new Attendee();
        attendee.setUuid(uuid);
        attendee.setTitle(title);
        attendee.setFullName(fullName);
        attendee.setFirstName(firstName);
        attendee.setLastName(lastName);
        attendee.setCompany(company);
        attendee.setPosition(position);
        attendee.setUrl(url);
        attendee.setTableImageUrl(tableImageUrl);
        attendee.setTags(tags);
        attendee.setEtag(etag);
        attendee.setOptedOut(optedOut);
        attendee.setHidden(hidden);
        attendee.setImageUrl(imageUrl);
        attendee.setDetailImageUrl(detailImageUrl);
        attendee.setAboutMe(aboutMe);
        attendee.setAboutMyCompany(aboutMyCompany);
        attendee.setPhone(phone);
        attendee.setEmail(email);
        attendee.setWebSites(webSites);
        attendee.setTwitter(twitter);
        attendee.setXing(xing);
        attendee.setLinkedIn(linkedIn);
        attendee.setInstagram(instagram);
        attendee.setYoutube(youtube);
        attendee.setFacebook(facebook);

        attendee.setHeaderBackground(values.getAsString("HEADER_BACKGROUND"));
        attendee.setHeaderBackgroundUrl(values.getAsString("HEADER_BACKGROUND_URL"));
        attendee.setEfn(efn);

        return attendee;
    }

    /**
     * Create attendee from cursor
     */
    public static Attendee attendeeFromCursor(Cursor cursor) {
        // Only a null cursor is rejected. Otherwise the cursor must already sit on a row, and
        // every column named below must be in its projection.
        if (cursor == null)
            return null;

        String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
        String efn = cursor.getString(cursor.getColumnIndex("EFN"));
        String title = cursor.getString(cursor.getColumnIndex("TITLE"));
        String fullName = cursor.getString(cursor.getColumnIndex("FULL_NAME"));
        String firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
        String lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
        String company = cursor.getString(cursor.getColumnIndex("COMPANY"));
        String position = cursor.getString(cursor.getColumnIndex("POSITION"));
        String url = cursor.getString(cursor.getColumnIndex("URL"));
        String tableImageUrl = cursor.getString(cursor.getColumnIndex("TABLE_IMAGE_URL"));

        boolean optedOut = false;
        String optedOutString = cursor.getString(cursor.getColumnIndex("OPTED_OUT"));
        // Decoded exactly like the ContentValues path: "1" or an empty value means opted out.
        optedOut = "1".equalsIgnoreCase(optedOutString) || TextUtils.isEmpty(optedOutString);

        boolean hidden = false;
        String hiddenString = cursor.getString(cursor.getColumnIndex("HIDDEN_IN_APP"));
        // Same rule: a null or empty HIDDEN_IN_APP counts as hidden.
        hidden = "1".equalsIgnoreCase(hiddenString) || TextUtils.isEmpty(hiddenString);

        String imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
        String detailImageUrl = cursor.getString(cursor.getColumnIndex("DETAIL_IMAGE_URL"));
        String aboutMe = cursor.getString(cursor.getColumnIndex("ABOUT_ME"));
        String tags = cursor.getString(cursor.getColumnIndex("TAGS"));
        String aboutMyCompany = cursor.getString(cursor.getColumnIndex("ABOUT_MY_COMPANY"));
        String phone = cursor.getString(cursor.getColumnIndex("PHONE"));
        String email = cursor.getString(cursor.getColumnIndex("EMAIL"));
        String websites = cursor.getString(cursor.getColumnIndex("WEBSITES"));
        ArrayList<String> webSites;
        // Same "|" split as attendeeFromContentValues, with an empty list for null or empty input.
        if (!TextUtils.isEmpty(websites)) {
            webSites = NetworkingUtils.stringToArrayList(websites, "|");
        } else {
            webSites = new ArrayList<String>(0);
        }
        String twitter = cursor.getString(cursor.getColumnIndex("TWITTER"));
        String xing = cursor.getString(cursor.getColumnIndex("XING"));
        String youtube = cursor.getString(cursor.getColumnIndex("YOUTUBE"));
        String instagram = cursor.getString(cursor.getColumnIndex("INSTAGRAM"));
        String linkedin = cursor.getString(cursor.getColumnIndex("LINKEDIN"));
        String facebook = cursor.getString(cursor.getColumnIndex("FACEBOOK"));
        String etag = cursor.getString(cursor.getColumnIndex("ETAG"));

        Attendee attendee = new Attendee();
        attendee.setUuid(uuid);
        attendee.setTitle(title);
        attendee.setFullName(fullName);
        attendee.setFirstName(firstName);
        attendee.setLastName(lastName);
        attendee.setCompany(company);
        attendee.setPosition(position);
        attendee.setUrl(url);
        attendee.setTableImageUrl(tableImageUrl);
        attendee.setTags(tags);
        attendee.setEtag(etag);
        attendee.setOptedOut(optedOut);
        attendee.setHidden(hidden);
        attendee.setImageUrl(imageUrl);
        attendee.setDetailImageUrl(detailImageUrl);
        attendee.setAboutMe(aboutMe);
        attendee.setAboutMyCompany(aboutMyCompany);
        attendee.setPhone(phone);
        attendee.setEmail(email);
        attendee.setWebSites(webSites);
        attendee.setTwitter(twitter);
        attendee.setXing(xing);
        attendee.setLinkedIn(linkedin);
        attendee.setInstagram(instagram);
        attendee.setYoutube(youtube);
        attendee.setFacebook(facebook);

        attendee.setHeaderBackground(cursor.getString(cursor.getColumnIndex("HEADER_BACKGROUND")));
        attendee.setHeaderBackgroundUrl(cursor.getString(cursor.getColumnIndex("HEADER_BACKGROUND_URL")));
        attendee.setEfn(efn);

        return attendee;
    }

    /**
     * Passes a null etag, so only the list-level fields are parsed and the stored etag is cleared.
     */
    public static Attendee attendeeFromJSON(Context context, JSONObject jsonObject) throws JSONException {
        return attendeeFromJSON(context, jsonObject, null);
    }

    public static Attendee attendeeFromJSON(Context context, JSONObject jsonObject, String etag) throws JSONException {
        if(jsonObject == null){
            return null;
        }

        // Accepts either the bare attendee object or one wrapped under "attendee". Every later
        // lookup uses the unwrapped object.
        if(jsonObject.has("attendee")){
            jsonObject = jsonObject.getJSONObject("attendee");
        }

        Attendee attendee = new Attendee();
        String uuid = null;
        // JSON keys are the lower-case forms of the column names, e.g. "UUID" becomes "uuid".
        if(jsonObject.has("UUID".toLowerCase(Locale.ROOT))){
            uuid = jsonObject.getString("UUID".toLowerCase(Locale.ROOT));
            attendee.setUuid(uuid);
        }

        // When the store already has this uuid, the returned object replaces the fresh one. Fields
        // whose keys are absent from the JSON then keep their stored values. When "uuid" is
        // missing, the lookup still runs with null.
        Attendee existingAttendee = AttendeeQueries.getInstance(context).getAttendeeFromUuid(uuid);
        if(existingAttendee != null){
            attendee = existingAttendee;
        }

        // Always overwritten, so a stored etag is replaced even when the caller passes null.
        attendee.setEtag(etag);

        if(jsonObject.has("URL".toLowerCase())){
            // The isNull check stores Java null for a JSON null instead of the text "null" that
            // getString would return for it.
            attendee.setUrl(jsonObject.isNull("URL".toLowerCase()) ? null : jsonObject.getString("URL".toLowerCase()));
        }

        if(jsonObject.has("TITLE".toLowerCase(Locale.ROOT))){
            attendee.setTitle(jsonObject.isNull("TITLE".toLowerCase(Locale.ROOT)) ? null : jsonObject.getString("TITLE".toLowerCase(Locale.ROOT)));
        }

        if(jsonObject.has("FIRST_NAME".toLowerCase(Locale.ROOT))){
            attendee.setFirstName(jsonObject.isNull("FIRST_NAME".toLowerCase(Locale.ROOT)) ? null : jsonObject.getString("FIRST_NAME".toLowerCase(Locale.ROOT)));
        }

        if(jsonObject.has("LAST_NAME".toLowerCase())){
            attendee.setLastName(jsonObject.isNull("LAST_NAME".toLowerCase()) ? null : jsonObject.getString("LAST_NAME".toLowerCase()));
        }
        // Runs even when no name keys were present, recomputing from stored values. getTitle
        // already shortens the title, e.g. "Professor" to "Professo...". formatFullName cuts that
        // 11-character result again to the same "Professo...". trim drops the leading space left
        // when there is no title.
        attendee.setFullName(formatFullName(attendee.getTitle(), attendee.getFirstName(), attendee.getLastName()).trim());

        if(jsonObject.has("EFN".toLowerCase())){
            attendee.setEfn(jsonObject.isNull("EFN".toLowerCase()) ? null : jsonObject.getString("EFN".toLowerCase()));
        }

        if(jsonObject.has("MY_PLAN".toLowerCase())){
            // No isNull guard here: the value must be a boolean or the text "true"/"false",
            // otherwise the JSONException propagates.
            attendee.setFavorited(jsonObject.getBoolean("MY_PLAN".toLowerCase()));
        }

        if(jsonObject.has("COMPANY".toLowerCase())){
            attendee.setCompany(jsonObject.isNull("COMPANY".toLowerCase()) ? null : jsonObject.getString("COMPANY".toLowerCase()));
        }

        if(jsonObject.has("POSITION".toLowerCase(Locale.ROOT))){
            attendee.setPosition(jsonObject.isNull("POSITION".toLowerCase(Locale.ROOT)) ? null : jsonObject.getString("POSITION".toLowerCase(Locale.ROOT)));
        }

        if(jsonObject.has("TAGS".toLowerCase())){
            String jsonTags = jsonObject.isNull("TAGS".toLowerCase()) ? null : jsonObject.getString("TAGS".toLowerCase());
            // A JSON null is passed on as null to getSeparatedTags, and its result is stored as
            // is.
            String tags = TagsManager.getSeparatedTags(jsonTags);
            attendee.setTags(tags);
        }

        if(jsonObject.has("OPTED_OUT".toLowerCase())){
            // Like "my_plan", a null or non-boolean value throws instead of being skipped.
            boolean optedOut = jsonObject.getBoolean("OPTED_OUT".toLowerCase());
            attendee.setOptedOut(optedOut);
        }

        if(jsonObject.has("HIDDEN_IN_APP".toLowerCase(Locale.ROOT))){
            boolean hidden = jsonObject.getBoolean("HIDDEN_IN_APP".toLowerCase(Locale.ROOT));
            attendee.setHidden(hidden);
        }

        // The list thumbnail comes from "meg_table_image_full_url", not from a key named like the
        // field.
        if(jsonObject.has("MEG_TABLE_IMAGE_FULL_URL".toLowerCase(Locale.ROOT))){
            attendee.setTableImageUrl(jsonObject.isNull("MEG_TABLE_IMAGE_FULL_URL".toLowerCase(Locale.ROOT)) ? null : jsonObject.getString("MEG_TABLE_IMAGE_FULL_URL".toLowerCase(Locale.ROOT)));
        }

        if(jsonObject.has("HEADER_BACKGROUND".toLowerCase())){
            attendee.setHeaderBackground(jsonObject.isNull("HEADER_BACKGROUND".toLowerCase()) ? null : jsonObject.getString("HEADER_BACKGROUND".toLowerCase()));
        }

        if(jsonObject.has("HEADER_BACKGROUND_URL".toLowerCase())){
            attendee.setHeaderBackgroundUrl(jsonObject.isNull("HEADER_BACKGROUND_URL".toLowerCase()) ? null : jsonObject.getString("HEADER_BACKGROUND_URL".toLowerCase()));
        }

        // Without an etag the detail fields below are skipped, and an existing attendee keeps
        // whatever detail values it already had.
        if(etag == null){
            return attendee;
        }

        if(jsonObject.has("IMAGE_FULL_URL".toLowerCase(Locale.ROOT))){
            attendee.setImageUrl(jsonObject.isNull("IMAGE_FULL_URL".toLowerCase(Locale.ROOT)) ? null : jsonObject.getString("IMAGE_FULL_URL".toLowerCase(Locale.ROOT)));
        }

        if(jsonObject.has("MEG_BASIC_DETAIL_IMAGE_FULL_URL".toLowerCase(Locale.ROOT))){
            attendee.setDetailImageUrl(jsonObject.isNull("MEG_BASIC_DETAIL_IMAGE_FULL_URL".toLowerCase(Locale.ROOT)) ? null : jsonObject.getString("MEG_BASIC_DETAIL_IMAGE_FULL_URL".toLowerCase(Locale.ROOT)));
        }

        if(jsonObject.has("ABOUT_ME".toLowerCase())){
            attendee.setAboutMe(jsonObject.isNull("ABOUT_ME".toLowerCase()) ? null : jsonObject.getString("ABOUT_ME".toLowerCase()));
        }

        if(jsonObject.has("ABOUT_MY_COMPANY".toLowerCase())){
            attendee.setAboutMyCompany(jsonObject.isNull("ABOUT_MY_COMPANY".toLowerCase()) ? null : jsonObject.getString("ABOUT_MY_COMPANY".toLowerCase()));
        }

        if(jsonObject.has("PHONE".toLowerCase())){
            attendee.setPhone(jsonObject.isNull("PHONE".toLowerCase()) ? null : jsonObject.getString("PHONE".toLowerCase()));
        }

        if(jsonObject.has("EMAIL".toLowerCase(Locale.ROOT))){
            attendee.setEmail(jsonObject.isNull("EMAIL".toLowerCase(Locale.ROOT)) ? null : jsonObject.getString("EMAIL".toLowerCase(Locale.ROOT)));
        }

        // Expects a JSON array. Any failure, such as a null or a plain string, stores an empty
        // list instead of aborting the parse.
        if(jsonObject.has("WEBSITES".toLowerCase(Locale.ROOT))){
            ArrayList<String> webSites;
            try {
                webSites = NetworkingUtils.jsonArrayToArrayListOfStrings(jsonObject.getJSONArray("WEBSITES".toLowerCase(Locale.ROOT)));
            } catch (Exception e) {
                e.printStackTrace();
                webSites = new ArrayList<>();
            }
            attendee.setWebSites(webSites);
        }

        if(jsonObject.has("TWITTER".toLowerCase(Locale.ROOT))){
            attendee.setTwitter(jsonObject.isNull("TWITTER".toLowerCase(Locale.ROOT)) ? null : jsonObject.getString("TWITTER".toLowerCase(Locale.ROOT)));
        }

        if(jsonObject.has("XING".toLowerCase(Locale.ROOT))){
            attendee.setXing(jsonObject.isNull("XING".toLowerCase(Locale.ROOT)) ? null : jsonObject.getString("XING".toLowerCase(Locale.ROOT)));
        }

        if(jsonObject.has("LINKEDIN".toLowerCase(Locale.ROOT))){
            attendee.setLinkedIn(jsonObject.isNull("LINKEDIN".toLowerCase(Locale.ROOT)) ? null : jsonObject.getString("LINKEDIN".toLowerCase(Locale.ROOT)));
        }

        if(jsonObject.has("INSTAGRAM".toLowerCase(Locale.ROOT))){
            attendee.setInstagram(jsonObject.isNull("INSTAGRAM".toLowerCase(Locale.ROOT)) ? null : jsonObject.getString("INSTAGRAM".toLowerCase(Locale.ROOT)));
        }

        if(jsonObject.has("YOUTUBE".toLowerCase())){
            attendee.setYoutube(jsonObject.isNull("YOUTUBE".toLowerCase()) ? null : jsonObject.getString("YOUTUBE".toLowerCase()));
        }

        if(jsonObject.has("FACEBOOK".toLowerCase())){
            attendee.setFacebook(jsonObject.isNull("FACEBOOK".toLowerCase()) ? null : jsonObject.getString("FACEBOOK".toLowerCase()));
        }

        return attendee;
    }

    /**
     * Reads a joined row: the uuid comes from REMOTE_PARTICIPANT_UUID and the attendee fields
     * carry an "ATTENDEES." prefix. URL is forced to null, and etag, images, bio, contacts and
     * websites stay unset, so getWebSites returns null for these objects. Flags follow the same
     * "1"-or-empty rule.
     */
    public static Attendee initForInbox(ContentValues attendeeJSON) {
        String uuid = attendeeJSON.getAsString("REMOTE_PARTICIPANT_UUID");
        String company = attendeeJSON.getAsString("ATTENDEES." + "COMPANY");
        String position = attendeeJSON.getAsString("ATTENDEES." + "POSITION");
        String tableImageUrl = attendeeJSON.getAsString("ATTENDEES." + "TABLE_IMAGE_URL");
        String fullName = attendeeJSON.getAsString("ATTENDEES." + "FULL_NAME");
        String title = attendeeJSON.getAsString("ATTENDEES." + "TITLE");
        String firstName = attendeeJSON.getAsString("ATTENDEES." + "FIRST_NAME");
        String lastName = attendeeJSON.getAsString("ATTENDEES." + "LAST_NAME");
        String tags = attendeeJSON.getAsString("ATTENDEES." + "TAGS");
        String optedOutString = attendeeJSON.getAsString("ATTENDEES." + "OPTED_OUT");
        boolean optedOut = "1".equalsIgnoreCase(optedOutString) || TextUtils.isEmpty(optedOutString);

        String hiddenString = attendeeJSON.getAsString("ATTENDEES." + "HIDDEN_IN_APP");
        boolean hidden = "1".equalsIgnoreCase(hiddenString) || TextUtils.isEmpty(hiddenString);

        Attendee attendee = new Attendee();
        attendee.setUuid(uuid);
        attendee.setTitle(title);
        attendee.setFullName(fullName);
        attendee.setFirstName(firstName);
        attendee.setLastName(lastName);
        attendee.setCompany(company);
        attendee.setPosition(position);
        attendee.setUrl(null);
        attendee.setTableImageUrl(tableImageUrl);
        attendee.setTags(tags);
        attendee.setOptedOut(optedOut);
        attendee.setHidden(hidden);

        attendee.setHeaderBackground(attendeeJSON.getAsString("ATTENDEES." + "HEADER_BACKGROUND"));
        attendee.setHeaderBackgroundUrl(attendeeJSON.getAsString("ATTENDEES." + "HEADER_BACKGROUND_URL"));
        attendee.setEfn(attendeeJSON.getAsString("ATTENDEES." + "EFN"));

        return attendee;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getAboutMyCompany() {
        return aboutMyCompany;
    }

    /**
     * Unlike formatFullName, the result is not trimmed here, so with no title it starts with a
     * space. getTitle also shortens the stored title as a side effect.
     */
    public String getAttendeeFullName() {
        String attendeeFirstName = "";

        if (!TextUtils.isEmpty(getTitle())) {
            attendeeFirstName = attendeeFirstName.concat(getTitle());
        }

        if (!TextUtils.isEmpty(getFirstName())) {
            attendeeFirstName = attendeeFirstName.concat(" " + getFirstName());
        }

        if (!TextUtils.isEmpty(getLastName())) {
            attendeeFirstName = attendeeFirstName.concat(" " + getLastName());
        }

        return attendeeFirstName;
    }

    public String getCompany() {
        return company;
    }

    public String getDetailImageUrl() {
        return detailImageUrl;
    }

    public String getEfn() {
        return efn;
    }

    public String getEmail() {
        return email;
    }

    public String getEtag() {
        return etag;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getHeaderBackground() {
        return headerBackground;
    }

    public String getHeaderBackgroundUrl() {
        return headerBackgroundUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Takes the first character of each name that is non-empty and not the literal text "null".
     * First "X" with no last name gives "X", and neither gives "". "NO" is returned only if
     * building the initials throws.
     */
    public String getInitials() {
        try {
            String attendeeInitials = "";

            // The "null" check guards against the text "null" being stored as a name, so it is not
            // shown as "n".
            if (!TextUtils.isEmpty(getFirstName()) && !getFirstName().equalsIgnoreCase("null")) {
                attendeeInitials = attendeeInitials.concat(getFirstName().substring(0, 1));
            }

            if (!TextUtils.isEmpty(getLastName()) && !getLastName().equalsIgnoreCase("null")) {
                attendeeInitials = attendeeInitials.concat(getLastName().substring(0, 1));
            }

            return attendeeInitials;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "NO";
    }

    public String getInstagram() {
        return instagram;
    }

    /**
     * The jabber id is the uuid itself, with no separate field.
     */
    public String getJabberId() {
        return uuid;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public String getPhone() {
        return phone;
    }

    public String getPosition() {
        return position;
    }

    public String getTableImageUrl() {
        return tableImageUrl;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        // Rewrites the field itself, so the shortened title sticks and is what later reads or
        // saves see. A second call on "Professo..." (11 chars) cuts again to "Professo" plus
        // "...", so the value stays the same.
        if (title != null && title.length() > 8) {
            title = title.substring(0,8).trim()+"...";
        }
        return title;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Can be null for inbox-built attendees and for JSON-built ones that lacked "websites".
     */
    public ArrayList<String> getWebSites() {
        return webSites;
    }

    public String getXing() {
        return xing;
    }

    public String getYoutube() {
        return youtube;
    }

    public final void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public final void setHeaderBackgroundUrl(String headerBackgroundUrl) {
        this.headerBackgroundUrl = headerBackgroundUrl;
    }

    /**
     * Only meaningful after attendeeFromJSON. Cursor- and ContentValues-built attendees always
     * report false.
     */
    public boolean isFavorited() {
        return favorited;
    }

    /**
     * A missing HIDDEN_IN_APP value in the database readers also yields true here.
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * True also when the database row had no OPTED_OUT value, per the decoding in the readers
     * above.
     */
    public boolean isOptedOut() {
        return optedOut;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setAboutMyCompany(String aboutMyCompany) {
        this.aboutMyCompany = aboutMyCompany;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDetailImageUrl(String detailImageUrl) {
        this.detailImageUrl = detailImageUrl;
    }

    public void setEfn(String efn) {
        this.efn = efn;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * attendeeFromJSON uses a non-null etag passed to it as the signal to parse the detail fields,
     * and always stores the etag it was given.
     */
    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHeaderBackground(String headerBackground) {
        this.headerBackground = headerBackground;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

    public void setOptedOut(boolean optedOut) {
        this.optedOut = optedOut;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setTableImageUrl(String tableImageUrl) {
        this.tableImageUrl = tableImageUrl;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Stores the title uncut. The 8-character limit is applied only later, by getTitle or
     * formatFullName.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Keeps the caller's list object, so later changes to it by the caller show up in this
     * attendee.
     */
    public void setWebSites(ArrayList<String> webSites) {
        this.webSites = webSites;
    }

    public void setXing(String xing) {
        this.xing = xing;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }
}
