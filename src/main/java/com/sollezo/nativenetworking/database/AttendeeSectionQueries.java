/*
 * Stores the labelled attendee sections of the current event and reads a single section back as
 * ContentValues. Sections arrive as a JSON array and each becomes a row whose UUID combines the
 * event UUID and the label, so re-importing the same label replaces the existing row. Writes go
 * through the shared UserDatabaseHelper's insertOrReplace and notify observers keyed
 * "sectionInfo".
 */
package com.sollezo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.user_database.UserDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeeSectionQueries {

    public final UserDatabaseHelper databaseHelper;

    /**
     * Volatile so the double-checked locking in getInstance publishes the constructed instance
     * safely.
     */
    public static volatile AttendeeSectionQueries instance;

    public AttendeeSectionQueries(Context context) {
        databaseHelper = UserDatabaseHelper.getInstance(context);
    }

    public static AttendeeSectionQueries getInstance(Context context) {
        if (instance == null) {
            synchronized (AttendeeSectionQueries.class) {
                if (instance == null)
                    instance = new AttendeeSectionQueries(context);
            }
        }
        return instance;
    }

    /**
     * UUID is declared primary key with ON CONFLICT REPLACE, which makes insertOrReplace calls
     * with the same UUID overwrite a section.
     */
    public static final String[] columns = {
            "_id INTEGER",
            "UUID TEXT PRIMARY KEY NOT NULL ON CONFLICT REPLACE",
            "LABEL TEXT",
            "EVENT_UUID TEXT",
            "DISPLAY_ORDER INTEGER",

            "ITEMS_COUNT INTEGER",
            "URL TEXT",
            "ETAG TEXT",
            "ITEMS_FETCHED INTEGER"
    };

    /**
     * Copies the cursor's current row into ContentValues by runtime column type; integers are read
     * with getInt (32-bit), and NULL or blob values fall to getString.
     */
    public final ContentValues cursorToContentValues(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        ContentValues values = new ContentValues();
        for (String columnName : columnNames) {
            int colIdx = cursor.getColumnIndex(columnName);
            switch (cursor.getType(colIdx)) {
                case Cursor.FIELD_TYPE_STRING:
                    values.put(columnName, cursor.getString(colIdx));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(columnName, cursor.getFloat(colIdx));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(columnName, cursor.getInt(colIdx));
                    break;
                default:
                    values.put(columnName, cursor.getString(colIdx));
                    break;
            }
        }
        return values;
    }

    /**
     * Reads label, count and url from the JSON object; optString yields "" for a missing key, and
     * the count is stored as text.
     */
    public final ContentValues jsonToContentValues(JSONObject jsonObject) {
        ContentValues values = new ContentValues();
        values.put("LABEL", jsonObject.optString("label"));
        values.put("ITEMS_COUNT", jsonObject.optString("count"));
        values.put("URL", jsonObject.optString("url"));
        return values;
    }

    /**
     * Returns null without a current event, an empty ContentValues when no section with this label
     * exists, otherwise the first matching row.
     */
    public ContentValues getSection(String label) {
        ContentValues values;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            Cursor cursor = db.query("ATTENDEE_SECTIONS",
                    null,
                    "LABEL=? AND EVENT_UUID=?",
                    new String[]{String.valueOf(label), String.valueOf(currentEvent.getUuid())},
                    null,
                    null,
                    null);
            values = new ContentValues();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    values = cursorToContentValues(cursor);
                }
                cursor.close();
            }
        } else {
            values = null;
        }
        return values;
    }

    /**
     * Stores each section with its array index as DISPLAY_ORDER and UUID "eventUuid_label", e.g.
     * event "e1" and label "Speakers" give "e1_Speakers". Nothing happens without a current event.
     */
    public void insertAttendeeSections(JSONArray jsonAttendeeSectionsArray) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            String eventUuid = currentEvent.getUuid();
            for (int i = 0; i < jsonAttendeeSectionsArray.length(); i++) {
                JSONObject jsonSectionObject = jsonAttendeeSectionsArray.optJSONObject(i);
                ContentValues values = jsonToContentValues(jsonSectionObject);
                values.put("DISPLAY_ORDER", i);
                values.put("EVENT_UUID", eventUuid);
                values.put("UUID", eventUuid + "_" + values.getAsString("LABEL"));
                databaseHelper.insertOrReplace("ATTENDEE_SECTIONS", values);
            }

            // Notified once after the whole array is stored, not per section.
            databaseHelper.notifyObserversOnUIThread("sectionInfo");
        }
    }

    /**
     * Writes the whole row back through insertOrReplace, so a row with the same UUID is replaced.
     */
    public void updateSection(ContentValues values, boolean notifyObservers) {
        databaseHelper.insertOrReplace("ATTENDEE_SECTIONS", values);

        if (notifyObservers)
            databaseHelper.notifyObserversOnUIThread("sectionInfo");
    }


}
