/*
 * Stores attendee profiles and their links to labelled sections of the current event in the shared
 * user database, and reads them back. A single instance wraps UserDatabaseHelper. Incoming JSON
 * attendees are converted to ContentValues, updated by UUID or inserted, linked to a section row
 * in ATTENDEE_SECTION_ATTENDEES, and attendees of that label no longer present are then deleted.
 * Reads join ATTENDEES through the link table to ATTENDEE_SECTIONS filtered by label and the
 * current event's UUID, so most methods do nothing or return null when EventsManager has no
 * current event. Writes notify observers by key ("allConversations", a label or an attendee UUID)
 * on the UI thread.
 */
package com.sollezo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.detailview.sections.ProfileImage;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.user_database.UserDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeQueries {

    /**
     * Shared database helper; every query and write in this class goes through it.
     */
    public final UserDatabaseHelper databaseHelper;
    public Context context;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile AttendeeQueries instance;

    public AttendeeQueries(Context context) {
        databaseHelper = UserDatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Lazily creates the single instance; the context passed on the first call is the one kept,
     * and later contexts are ignored.
     */
    public static AttendeeQueries getInstance(Context context) {
        if (instance == null) {
            synchronized (AttendeeQueries.class) {
                if (instance == null)
                    instance = new AttendeeQueries(context);
            }
        }
        return instance;
    }


    /**
     * The list of columns for the 'ATTENDEES' table
     */
    public static final String[] columns = {

            "_id INTEGER",

            "UUID TEXT PRIMARY KEY ON CONFLICT REPLACE",
            "EFN TEXT",
            "TITLE TEXT",
            "FULL_NAME TEXT",
            "FIRST_NAME TEXT",
            "LAST_NAME TEXT",
            "COMPANY TEXT",
            "POSITION TEXT",
            "TAGS TEXT",
            "URL TEXT",

            "TABLE_IMAGE_URL TEXT",
            "OPTED_OUT INTEGER",

            "HIDDEN_IN_APP INTEGER",

            "IMAGE_URL TEXT",
            "DETAIL_IMAGE_URL TEXT",

            "ABOUT_ME TEXT",
            "ABOUT_MY_COMPANY TEXT",

            "PHONE TEXT",
            "EMAIL TEXT",
            "WEBSITES TEXT",

            "TWITTER TEXT",
            "XING TEXT",
            "LINKEDIN TEXT",
            "FACEBOOK TEXT",
            "YOUTUBE TEXT",
            "INSTAGRAM TEXT",

            "HEADER_BACKGROUND_URL TEXT",
            "HEADER_BACKGROUND TEXT",

            "ETAG TEXT",
            "DETAILS_FETCHED INTEGER"
    };

    /**
     * Wraps the value in single quotes and doubles any embedded quotes; a null value becomes the
     * text 'null', not SQL NULL, because of String.valueOf.
     */
    private static String quoteLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds the body of an ORDER BY with a leading space and locale-aware ascending collation per
     * column, e.g. {"LAST_NAME","UUID"} gives " LAST_NAME COLLATE LOCALIZED ASC, UUID COLLATE
     * LOCALIZED ASC".
     */
    public final String buildOrderClause(String[] columns) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sb.append(" ");
            sb.append(columns[i]);
            sb.append(" COLLATE LOCALIZED ASC");
            if (i != (columns.length - 1))
                sb.append(",");
        }

        return sb.toString();
    }

    /**
     * Maps an attendee onto ATTENDEES columns, booleans as 1/0; returns null for a null attendee.
     */
    public final ContentValues attendeeToContentValues(Attendee attendee) {
        ContentValues values = new ContentValues();

        if (attendee == null)
            return null;

        values.put("UUID", attendee.getUuid());
        values.put("EFN", attendee.getEfn());
        values.put("TITLE", attendee.getTitle());
        values.put("FULL_NAME", attendee.getFullName());
        values.put("FIRST_NAME", attendee.getFirstName());
        values.put("LAST_NAME", attendee.getLastName());
        values.put("COMPANY", attendee.getCompany());
        values.put("POSITION", attendee.getPosition());
        values.put("URL", attendee.getUrl());

        values.put("TABLE_IMAGE_URL", attendee.getTableImageUrl());
        values.put("OPTED_OUT", attendee.isOptedOut() ? 1 : 0);
        values.put("HIDDEN_IN_APP", attendee.isHidden() ? 1 : 0);

        values.put("IMAGE_URL", attendee.getImageUrl());
        values.put("DETAIL_IMAGE_URL", attendee.getDetailImageUrl());
        values.put("ABOUT_ME", attendee.getAboutMe());
        values.put("ABOUT_MY_COMPANY", attendee.getAboutMyCompany());

        values.put("TAGS", attendee.getTags());

        values.put("PHONE", attendee.getPhone());
        values.put("EMAIL", attendee.getEmail());

        // WEBSITES is written only when the list exists, joined with "|"; otherwise the key is
        // absent, so an update keeps the stored value.
        if (attendee.getWebSites() != null)
        values.put("WEBSITES", NetworkingUtils.arrayListToString(attendee.getWebSites(), "|"));

        values.put("TWITTER", attendee.getTwitter());
        values.put("XING", attendee.getXing());
        values.put("LINKEDIN", attendee.getLinkedIn());
        values.put("FACEBOOK", attendee.getFacebook());
        values.put("YOUTUBE", attendee.getYoutube());
        values.put("INSTAGRAM", attendee.getInstagram());

        values.put("HEADER_BACKGROUND_URL", attendee.getHeaderBackgroundUrl());
        values.put("HEADER_BACKGROUND", attendee.getHeaderBackground());

        values.put("ETAG", attendee.getEtag());
        // Always marks the row as having full details, whatever the attendee object contains.
        values.put("DETAILS_FETCHED", 1);

        return values;
    }

    /**
     * Inserts a new row and notifies "allConversations" only when the insert succeeded (insert
     * returns -1 on failure).
     */
    public final void insertAttendee(Attendee attendee) {

        if (attendee == null)
            return;

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = attendeeToContentValues(attendee);

        if (values == null)
            return;

        if (db.insert("ATTENDEES", null, values) == -1)
            return;
        else
            databaseHelper.notifyObserversOnUIThread("allConversations");
    }

    /**
     * Updates the row whose UUID matches the attendee; returns true only if at least one row
     * changed, which insertOrUpdateAttendee uses to decide whether to insert.
     */
    public final boolean updateAttendee(Attendee attendee) {

        if (attendee == null)
            return false;

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = attendeeToContentValues(attendee);

        if (values == null)
            return false;

        return db.update("ATTENDEES", values, "UUID = ? ", new String[]{attendee.getUuid()}) == 0 ? false : true;
    }

    /**
     * Clears the link table first, then sections, then attendees, emptying all attendee data for
     * every event.
     */
    public void deleteAttendeeDatabaseContents() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("ATTENDEE_SECTION_ATTENDEES", null, null);
        db.delete("ATTENDEE_SECTIONS", null, null);
        db.delete("ATTENDEES", null, null);
    }

    /**
     * Deletes visible attendees linked to any section with this label in the current event;
     * idsToLeave is a comma-separated list of already quoted UUIDs that are kept. Does nothing
     * without a current event.
     */
    public void deleteAttendeesByLabel(String label, String idsToLeave) {
        StringBuilder clauses = new StringBuilder();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if(currentEvent == null) return;
        clauses.append("HIDDEN_IN_APP= 0 AND UUID IN (SELECT ATTENDEE_UUID FROM ATTENDEE_SECTION_ATTENDEES WHERE ATTENDEE_SECTION_UUID IN (SELECT UUID FROM ATTENDEE_SECTIONS WHERE LABEL=? AND EVENT_UUID=?)");
        if(idsToLeave != null) {
            // The list is inserted verbatim inside the still-open subquery, so it must already be
            // quoted SQL literals, as insertAttendees builds them.
            clauses.append("AND UUID NOT IN (" + idsToLeave + ")");
        }
        // Closes the outer IN subquery opened in the base clause.
        clauses.append(");");
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("ATTENDEES", clauses.toString(),
                new String[]{String.valueOf(label), String.valueOf(currentEvent.getUuid())});
    }

    /**
     * Returns the first matching attendee or null when the cursor is null or empty; the cursor is
     * closed on every path that obtained one.
     */
    public Attendee getAttendeeFromUuid(String attendeeUuid) {
        String clauses = " WHERE UUID=" + quoteLiteral(attendeeUuid);
        Cursor cursor = databaseHelper.rawQuery("ATTENDEES", clauses);
        if (cursor == null)
            return null;

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        Attendee attendee = Attendee.attendeeFromCursor(cursor);
        cursor.close();
        return attendee;
    }

    /**
     * Resolves the attendee's header background drawable by name, falling back to
     * "profile_header_background_1" when the attendee or its header name is missing.
     */
    public ProfileImage getAttendeeProfileImage(Context context, String attendeeUuid) {
        ProfileImage profileImage;
        int resId;
        String headerBackground = "profile_header_background_1";

        try {

            Attendee attendee = getAttendeeFromUuid(attendeeUuid);
            if(attendee == null) {
                resId = R.drawable.profile_header_background_1;
            } else {

                headerBackground = attendee.getHeaderBackground();
                if (headerBackground == null)
                    headerBackground = "profile_header_background_1";

                // getIdentifier looks the drawable up by name and returns 0 when no drawable with
                // that name exists.
                resId = context.getResources().getIdentifier(headerBackground, "drawable", context.getPackageName());
            }


        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the default drawable is used, but headerBackground keeps whatever
            // name was read before the exception.
            resId = R.drawable.profile_header_background_1;
        }

        profileImage = new ProfileImage(headerBackground, resId);

        return profileImage;
    }

    /**
     * Returns a cursor over attendees in the labelled section of the current event, or null if
     * label, logged-in attendee or current event is missing. The caller owns and must close the
     * cursor.
     */
    public Cursor getAttendeesWithSectionLabel(Context context, String label, String search) {
        if (label == null) {
            return null;
        }
        Attendee loggedUser = NetworkingManager.getInstance(context).getLoggedAttendee();
        if (loggedUser == null) {
            return null;
        }

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null)
            return null;
        String currentEventId = currentEvent.getUuid();

        Cursor cursor;
        String query = "SELECT ATTENDEES.* FROM "
                + "ATTENDEES"
                + " INNER JOIN "
                + "ATTENDEE_SECTION_ATTENDEES"
                + " ON "
                + "ATTENDEES.UUID=ATTENDEE_SECTION_ATTENDEES.ATTENDEE_UUID"
                + " INNER JOIN "
                + "ATTENDEE_SECTIONS"
                + " ON "
                + "ATTENDEE_SECTION_ATTENDEES.ATTENDEE_SECTION_UUID=ATTENDEE_SECTIONS.UUID"
                + " WHERE "
                + " (HIDDEN_IN_APP = 0 "
                + " OR ATTENDEES.UUID IN (" + quoteLiteral(loggedUser.getUuid()) + ")) "
                + "AND "
                + "ATTENDEE_SECTIONS.LABEL=" + quoteLiteral(label) + " AND "
                + "ATTENDEE_SECTIONS.EVENT_UUID=" + quoteLiteral(currentEventId);

        // search is an SQL boolean expression appended as written, wrapped in parentheses and
        // ANDed with the other conditions.
        if (!TextUtils.isEmpty(search)) {
            query += " AND (";
            query += search;
            query += ")";
        }
        // Sorted by last name, then first name, with UUID as the final tiebreaker for a stable
        // order.
        query += " ORDER BY" + buildOrderClause(new String[]{"LAST_NAME", "FIRST_NAME", "UUID"});

        cursor = databaseHelper.rawQuery(query);
        return cursor;
    }

    /**
     * Syncs one section from a JSON array: each parsed attendee updates its favorite state, is
     * upserted and linked to sectionUuid, and its quoted UUID is collected. Attendees of this
     * label that are not in the array are then deleted.
     */
    public void insertAttendees(String sectionUuid, String label, JSONArray jsonAttendeeArray, boolean notifyObservers) throws JSONException {
        StringBuilder idsToLeave = new StringBuilder();
        for (int i = 0; i < jsonAttendeeArray.length(); i++) {
            JSONObject jsonAttendee = jsonAttendeeArray.optJSONObject(i);
            Attendee attendee = Attendee.attendeeFromJSON(context, jsonAttendee);
            if (attendee != null) {
                FavoritesManager.getInstance(context).updateFavoriteState(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, attendee.getUuid(), 0L, attendee.isFavorited());

                insertOrUpdateAttendee(attendee);
                insertOrReplaceAttendeeSection(attendee, sectionUuid, notifyObservers);

                // Builds e.g. "'a','b'," for UUIDs a and b; the trailing comma is removed below.
                idsToLeave.append(quoteLiteral(attendee.getUuid()) + ",");
            }
        }

        // When no attendee was parsed, nothing is deleted, so an empty array leaves the section's
        // existing attendees in place.
        if (idsToLeave.length() > 0) {
            idsToLeave.deleteCharAt(idsToLeave.length() - 1);
            deleteAttendeesByLabel(label, idsToLeave.toString());
        }


        if (notifyObservers)
            databaseHelper.notifyObserversOnUIThread(label);
    }

    /**
     * Links the attendee to a section, skipping the link when either UUID is empty; observers
     * keyed by the attendee UUID are notified either way when requested.
     */
    public void insertOrReplaceAttendeeSection(Attendee attendee, String attendeeSectionUuid, boolean notifyObservers) {

        if (attendee == null)
            return;

        String uuid = attendee.getUuid();

        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(attendeeSectionUuid)) {
            ContentValues values = new ContentValues();
            values.put("ATTENDEE_UUID", uuid);
            values.put("ATTENDEE_SECTION_UUID", attendeeSectionUuid);

            databaseHelper.insertOrReplace("ATTENDEE_SECTION_ATTENDEES", values);
        }

        if (notifyObservers)
            databaseHelper.notifyObserversOnUIThread(uuid);
    }

    /**
     * Tries an update by UUID first and inserts only when no row matched.
     */
    public void insertOrUpdateAttendee(Attendee attendee) {
        boolean isUpdated = updateAttendee(attendee);
        if (!isUpdated) {
            insertAttendee(attendee);
        }
    }
}
