/*
 * Holds one user note tied to an entity type and, optionally, an event, and moves it between a
 * database cursor, JSON and plain fields. A note can be built from a cursor row, from explicit
 * values or from a JSON object. toJson writes it back out with the timestamp converted to seconds.
 * Fields are public and mutable, and no validation is done on any of them.
 */
package com.sollezo.favorites;

import android.database.Cursor;

import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.Event;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class Note {

    /**
     * Key names shared by the JSON constructor and toJson. They are non-final statics, so
     * reassigning one changes both reading and writing.
     */
    public static String JSON_KEY_UUID = "uuid";
    public static String JSON_KEY_TITLE = "title";
    public static String JSON_KEY_BODY = "body";
    public static String JSON_KEY_TIMESTAMP = "timestamp";

    public String uuid;
    public DatabaseEntityHelper.DatabaseEntityAliases alias;
    public String title;
    public String body;
    public long timestampInMillis;
    public String eventIdentifier;

    public Note(Cursor cursor) {

        loadFromCursor(cursor);
    }

    /**
     * Reads every field by column name from the cursor's current row. The cursor must already be
     * positioned on a row and must expose the uuid, entity, title, body, timestamp and
     * event_identifier columns. The method is final because a constructor calls it, which keeps
     * subclasses from overriding it.
     */
    public final void loadFromCursor(Cursor cursor) {
        uuid = cursor.getString(cursor
                .getColumnIndex("uuid"));
        alias = DatabaseEntityHelper
                .resolveToDatabaseEntity(cursor
                        .getString(cursor.getColumnIndex("entity")));
        title = cursor.getString(cursor.getColumnIndex("title"));
        body = cursor.getString(cursor.getColumnIndex("body"));
        timestampInMillis = cursor.getLong(cursor
                .getColumnIndex("timestamp"));
        eventIdentifier = cursor.getString(cursor
                .getColumnIndex("event_identifier"));
    }

    /**
     * eventIdentifier stays null when no event is given.
     */
    public Note(String uuid, String title, String body, long timestamp,DatabaseEntityHelper.DatabaseEntityAliases alias,Event event){
        this.uuid = uuid;
        setTitle(title);
        setBody(body);
        setTimestampInMillis(timestamp);
        this.alias = alias;
        if(event != null) this.eventIdentifier = event.getIdentifier();
    }

    public Note(JSONObject json,DatabaseEntityHelper.DatabaseEntityAliases alias,Event event){
        // Missing keys fall back to an empty string or 0. The timestamp value is stored as read,
        // with no unit conversion.
        this.uuid = json.optString(JSON_KEY_UUID, "");
        setTitle(json.optString(JSON_KEY_TITLE, ""));
        setBody(json.optString(JSON_KEY_BODY, ""));
        setTimestampInMillis(json.optLong(JSON_KEY_TIMESTAMP, 0));
        this.alias = alias;
        if(event != null) this.eventIdentifier = event.getIdentifier();
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestampInMillis(long timestampInMillis) {
        this.timestampInMillis = timestampInMillis;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_KEY_UUID, getUuid());
        json.put(JSON_KEY_TITLE, getTitle());
        json.put(JSON_KEY_BODY, getBody());
        // exported timestamp is in seconds
        json.put(JSON_KEY_TIMESTAMP, getTimestampInMillis() / 1000);
        return json;
    }

    public DatabaseEntityHelper.DatabaseEntityAliases getAlias() {
        return alias;
    }

    public String getBody() {
        return body;
    }

    public String getEventIdentifier() {
        return eventIdentifier;
    }

    public long getTimestampInMillis() {
        return timestampInMillis;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns only the uuid, which is null for a note built with a null uuid.
     */
    @NotNull
    @Override
    public String toString() {
        return uuid;
    }
}
