package com.sollezo.favorites;

import android.database.Cursor;

import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.eventsmanager.Event;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a favorite item.
 * <p>
 * Contains the UUID, entity alias, favorited state, timestamp and event identifier
 * of a favorited object. The timestamp is kept in millis.
 */
public class FavoriteItem {
    /**
     * The object's default UUID
     */
    public String uuid;
    /**
     * The object's alias
     */
    public DatabaseEntityAliases alias;
    /**
     * The favoriting state
     */
    public boolean favorited;
    /**
     * The last update time of the favorite
     */
    public long timestampInMillis;

    /**
     * The event identifier of this favorite
     */
    public String eventIdentifier;

    /**
     * Creates a new favorite item object with the arguments given.
     *
     * @param uuid              - UUID for the object being favorited
     * @param timestampInMillis - The time when this object was favorited.
     */
    public FavoriteItem(String uuid,
                        long timestampInMillis,
                        boolean favorited,
                        DatabaseEntityAliases databaseEntityAliases,
                        Event event) {
        // eventIdentifier stays null when no event is given.
        this.uuid = uuid;
        this.timestampInMillis = timestampInMillis;
        this.favorited = favorited;
        this.alias = databaseEntityAliases;
        if (event != null) {
            this.eventIdentifier = event.getIdentifier();
        }
    }

    /**
     * Creates a new FavoriteItem object from a given {@link Cursor}
     *
     * @param cursor - The Cursor.
     */
    public FavoriteItem(Cursor cursor) {
        loadFromCursor(cursor);
    }

    /**
     * Reads only the first row. A null or empty cursor leaves the fields untouched, so a new item
     * keeps null, false and 0.
     */
    public final void loadFromCursor(Cursor cursor) {
        if (cursor == null) return;
        if (!cursor.moveToFirst()) return;
        uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        alias = DatabaseEntityHelper.resolveToDatabaseEntity(cursor.getString(cursor.getColumnIndex("entity")));
        // Any non-zero value counts as favorited.
        favorited = cursor.getInt(cursor.getColumnIndex("favorited")) != 0;
        timestampInMillis = cursor.getLong(cursor.getColumnIndex("timestamp"));
        eventIdentifier = cursor.getString(cursor.getColumnIndex("event_identifier"));
    }

    /**
     * Sets the favorite state timestamp.
     *
     * @param timestampInMillis - The timestamp in millis.
     */
    public void setTimestampInMillis(long timestampInMillis) {
        this.timestampInMillis = timestampInMillis;
    }

    /**
     * Converts the object into a JSON representation to save
     * favorite data and sync it with the server.
     *
     * @param timestampAsMillis - Whether we should save time info as millis, otherwise as seconds
     * @return JSONObject - Favorite item in JSON representation
     * @throws JSONException - In case there's a JSON related error.
     */
    public JSONObject toJson(boolean timestampAsMillis) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Seconds come from integer division and are truncated, e.g. 1999 ms becomes 1. The UUID,
        // alias and event identifier are not written.
        jsonObject.put(FavoritesManager.FAVORITES_JSON_KEY_TIMESTAMP, timestampAsMillis ? getTimestampInMillis() : getTimestampInMillis() / 1000);
        jsonObject.put(FavoritesManager.FAVORITES_JSON_KEY_FAVORITED, isFavorited());

        return jsonObject;
    }

    //region Getters

    public DatabaseEntityAliases getAlias() {
        return alias;
    }

    public String getEventIdentifier() {
        return eventIdentifier;
    }

    public long getTimestampInMillis() {
        return timestampInMillis;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isFavorited() {
        return favorited;
    }

    //endregion

    //region Setters

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    //endregion

    @NotNull
    @Override
    public String toString() {
        // Returns the UUID, which is null until one has been set.
        return uuid;
    }
}
