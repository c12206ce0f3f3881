package com.sollezo.favorites;

import android.content.Context;

import com.sollezo.LocalizationManager;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.Attendee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Favorite entity related utilities.
 */
public class FavoriteEntityUtils {
    /**
     * Splits the string representation of the UUID list, to the List<String>
     *
     * @param uuidList - List of UUIDs in string format
     *                 (uuid1,uuid2,uuid3,...)
     * @return List<String>
     */
    public static List<String> splitIdList(String uuidList) {
        // A null input gives a new, modifiable empty list. Otherwise the list is a fixed-size
        // Arrays.asList view, so add and remove throw. Empty tokens are dropped, e.g. "a,,b,"
        // gives [a, b].
        return uuidList == null ? new ArrayList<String>() : Arrays.asList(StringUtils.split(uuidList, ','));
    }

    /**
     * Get a list of {@link FavoriteEntity} objects for the entities listed in the favorites or notes tabs.
     * <p>
     * The name will be the actual translated value for each entity,
     * and the counter will be based of the {@link DatabaseEntityHelper.DatabaseEntityAliases} used.
     *
     * @param context               - {@link Context}
     * @param favoriteListViewType  - {@link DatabaseEntityHelper.DatabaseEntityAliases}
     * @return {@link java.util.List} {@link FavoriteEntity}
     */
    public static List<FavoriteEntity> getFavoriteEntities(Context context, DatabaseEntityHelper.DatabaseEntityAliases favoriteListViewType) {
        // NOTES_ONLY lists the notes tabs in their order. Every other type, including null, uses
        // the favorites tabs.
        final List<FavoriteEntity> favoriteEntities = new ArrayList<FavoriteEntity>();

        String[] favoriteListEntities;
        if (favoriteListViewType == DatabaseEntityHelper.DatabaseEntityAliases.NOTES_ONLY) {
            favoriteListEntities = NotesManager.getInstance(context).getNotesListTabsOrder();
        } else {
            favoriteListEntities = FavoritesManager.getInstance(context).getFavoritesListTabs();
        }

        for (String entity : favoriteListEntities) {
            DatabaseEntityHelper.DatabaseEntityAliases entityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(entity);

            String favoriteEntityName = databaseEntityToTitle(entityAlias);
            int favoriteEntityCount = getCountForEntity(context, entityAlias, favoriteListViewType);

            Attendee attendee = NetworkingManager.getInstance(context).getLoggedAttendee();

            // An attendee or scan entry that fails its own test is not listed.
            if (entityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)) {
                if (AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() &&
                    attendee != null && !attendee.isOptedOut()) {
                    favoriteEntities.add(new FavoriteEntity(entityAlias, favoriteEntityName, favoriteEntityCount));
                }
            } else if (entityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.SCAN)) {
                final FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
                final int favoritesCountForEntity = favoritesManager.getFavoritesCountForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SCAN);
                final NotesManager notesManager = NotesManager.getInstance(context);
                final int notesCountForEntity = notesManager.getNotesCountForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SCAN);

                // Scans are counted on both favorites and notes, whatever the list type, while the
                // shown count still follows favoriteListViewType.
                if (AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() &&
                    (favoritesCountForEntity > 0 || notesCountForEntity > 0)) {
                    favoriteEntities.add(new FavoriteEntity(entityAlias, favoriteEntityName, favoriteEntityCount));
                }
            } else {
                if (DatabaseUtils.isTablePopulated(context, entityAlias)) {
                    favoriteEntities.add(new FavoriteEntity(entityAlias, favoriteEntityName, favoriteEntityCount));
                }
            }
        }

        return favoriteEntities;
    }

    /**
     * Returns the actual translated value for the specific entity name
     *
     * @param databaseEntityAlias - The {@link DatabaseEntityHelper.DatabaseEntityAliases}
     * @return String - The name of the entity name
     */
    public static String databaseEntityToTitle(DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias) {
        // PERSON and PEOPLE share one title, and any other alias gets an empty title. A null alias
        // throws NullPointerException at the switch.
        String title;

        switch (databaseEntityAlias) {
            case ATTENDEES:
                title = LocalizationManager.getString("menu_section_networking_attendees");
                break;

            case BOOTH:
                title = LocalizationManager.getString("menu_section_your_event_exhibitors");
                break;

            case BRAND:
                title = LocalizationManager.getString("menu_section_your_event_brands");
                break;

            case PERSON:
            case PEOPLE:
                title = LocalizationManager.getString("menu_section_meg_persons");
                break;

            case PRODUCT:
                title = LocalizationManager.getString("menu_section_your_event_products");
                break;

            case SCAN:
                title = LocalizationManager.getString("scans");
                break;

            case SESSION:
                title = LocalizationManager.getString("menu_section_your_event_sessions");
                break;

            case SPEAKER:
                title = LocalizationManager.getString("menu_section_your_event_speakers");
                break;

            case DOCUMENT:
                title = LocalizationManager.getString("menu_section_your_event_documents");
                break;

            default:
                title = "";
                break;
        }

        return title;
    }

    /**
     * Gets the total amount of items of the given entity as per the
     * type defining the list being displayed in the dropdown.
     *
     * @param context            - Application's {@link Context}
     * @param databaseEntity     - The {@link DatabaseEntityHelper.DatabaseEntityAliases} of the entity
     * @param favoriteListViewType - The {@link DatabaseEntityHelper.DatabaseEntityAliases}
     * @return int - Based on the amount.
     */
    public static int getCountForEntity(Context context,
                                        DatabaseEntityHelper.DatabaseEntityAliases databaseEntity,
                                        DatabaseEntityHelper.DatabaseEntityAliases favoriteListViewType) {
        // Any type other than FAVORITES_ONLY or NOTES_ONLY, including null, takes the merged
        // branch. Only that branch drops UUIDs missing from the database.
        final FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
        final NotesManager notesManager = NotesManager.getInstance(context);

        int favoriteEntityCount;

        // The amount will be controlled by the favorite/notes list view type
        if (favoriteListViewType == DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_ONLY) {
            favoriteEntityCount = favoritesManager.getFavoritesCountForEntity(databaseEntity);
        } else if (favoriteListViewType == DatabaseEntityHelper.DatabaseEntityAliases.NOTES_ONLY) {
            favoriteEntityCount = notesManager.getNotesCountForEntity(databaseEntity);
        } else {
            // For the favorites and notes list, the favorites and the notes are merged
            // together, so the common ones are not counted twice.
            List<String> favoriteUUIDs = FavoriteEntityUtils.splitIdList(favoritesManager.getFavoriteUuidsStringForEntity(databaseEntity));
            ArrayList<String> noteUUIDs = notesManager.getNoteUuidsForEntity(databaseEntity);

            // Example: favorites a,b and notes b,c merge to {a,b,c}. If c is no longer in the
            // database, the count is 2.
            HashSet<String> favoriteNotesMerged = new HashSet<String>(favoriteUUIDs);
            favoriteNotesMerged.addAll(noteUUIDs);

            // Some of the local UUIDs might not be in the database anymore,
            // so only the ones that still exist are counted.
            final HashSet<String> intersectionSet = new HashSet<String>(favoriteNotesMerged);
            for (String uuid : favoriteNotesMerged) {
                if (!DatabaseUtils.uuidForEntityExistsInDB(context, databaseEntity, uuid)) {
                    intersectionSet.remove(uuid);
                }
            }

            favoriteEntityCount = intersectionSet.size();
        }

        return favoriteEntityCount;
    }

    /**
     * Get the proper query statement to be used for the proper filtering within the detail list. It'll depend on the
     * {@link DatabaseEntityHelper.DatabaseEntityAliases} type.
     *
     * @param context      - Application's {@link Context}
     * @param databaseEntityAliases  - {@link DatabaseEntityHelper.DatabaseEntityAliases}
     * @param favoritesListViewType  - {@link DatabaseEntityHelper.DatabaseEntityAliases}
     * @return String - SQL query statement
     */
    public static String getFavoriteListQuery(Context context,
                                              DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAliases,
                                              DatabaseEntityHelper.DatabaseEntityAliases favoritesListViewType) {
        final FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
        final NotesManager notesManager = NotesManager.getInstance(context);

        // A null list type gives a null query, and so does any type other than the three handled
        // below.
        if (favoritesListViewType == null) return null;

        String query = null;

        switch (favoritesListViewType) {
            case FAVORITES_ONLY:
                query = favoritesManager.getFavoriteUuidsQueryForEntity(databaseEntityAliases);
                break;

            case NOTES_ONLY:
                query = notesManager.buildUuidInClause(databaseEntityAliases);
                break;

            case FAVORITES_AND_NOTES:
                // Let's group favorites and notes under the same query
                String subQuery = "(" + favoritesManager.getFavoriteUuidsQueryForEntity(databaseEntityAliases);
                subQuery += " OR (";
                subQuery += notesManager.buildUuidInClause(databaseEntityAliases);
                subQuery += "))";
                query = subQuery;
                break;
        }

        return query;
    }
}
