/*
 * Maps free-form entity names onto the DatabaseEntityAliases enum, maps those aliases onto
 * generated table entities, and builds SQL ORDER BY text for the tables. A string passes through
 * resolveToDatabaseEntity, resolveToEntity or resolveToTableEntity to become an alias, and
 * resolveEntity or getTableName turns the alias into a table name. The sort builders use those
 * names to produce clause text, and the session variants also read
 * CurrentEventConfigurationProvider to pick the tie-breaker order. getRelatedModeratorSortOrder
 * runs a query and turns the distinct moderator categories into a CASE expression. All members are
 * static and no mutable state is shared between calls.
 */
package com.sollezo.database;

import android.content.Context;
import android.database.Cursor;

import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.listview.ListQueryProvider;

import java.util.ArrayList;

/**
 * A static-only helper; nothing is cached, so every call recomputes its result from its arguments
 * and the current event configuration.
 */
public class DatabaseEntityHelper {

    /**
     * Mixes singular aliases, filter modes such as FAVORITES_ONLY and NOTES_ONLY, and a plural set
     * used by resolveToDatabaseEntityToPlural. Only some constants have a table in resolveEntity;
     * the rest resolve to null there.
     */
    public enum DatabaseEntityAliases {
        NONE, ATTENDEES, SCAN, SESSION, DOCUMENT, PRODUCT, PRODUCT_SPECIAL, BOOTH, SPEAKER, PERSON, PEOPLE, MODERATOR, RELATED_MODERATORS, TRACK,
        BOOTH_LOCATION, SESSION_LOCATION, EVENT_NEWS, EVENT_NEWS_ENCLOSURES, EVENT, MAP, MORE_TAB,
        VERSION, LOCATION, PRODUCT_CATEGORY, CONTACT_DETAIL, ANNOTATION, TOP_SPONSOR,
        FAVORITES_ONLY, NOTES_ONLY, FAVORITES_AND_NOTES, FAVORITES, NOTES, BRAND, LISTS, Conversation, Message,
        Meeting, Inbox,
        //pluralisation
        SESSIONS, SCANS, BRANDS, PAGES, DOCUMENTS, PRODUCTS, BOOTHS, LOCATIONS,
    }

    /**
     * Resolves through resolveToDatabaseEntity and returns false only for null or NONE. For
     * example "exhibitors" resolves to BOOTH and gives true, and an unmatched word gives NONE and
     * false. Filter words such as "notes" resolve to NOTES_ONLY and therefore also count as
     * entities.
     */
    public static boolean isEntity(String entity) {
        DatabaseEntityAliases dbEntity = resolveToDatabaseEntity(entity);

        if (dbEntity == null) {
            return false;
        }

        return !dbEntity.name().equalsIgnoreCase(DatabaseEntityAliases.NONE.name());
    }

    /**
     * Collapses several aliases onto one table entity and returns null for null input or for any
     * alias without a case, such as NONE, the filter modes, Conversation and every plural alias
     * like SESSIONS.
     */
    public static EntityColumns.Entities resolveEntity(DatabaseEntityAliases dbEntity) {
        if (dbEntity == null) {
            return null;
        }

        EntityColumns.Entities entityName = null;

        switch (dbEntity) {
            case SESSION:
                entityName = EntityColumns.Entities.SESSION;
                break;
            case DOCUMENT:
                entityName = EntityColumns.Entities.DOCUMENT;
                break;
            case PRODUCT:
            // Special products are stored in the product table; only their sort order differs, in
            // getSortOrder.
            case PRODUCT_SPECIAL:
                entityName = EntityColumns.Entities.PRODUCT;
                break;
            case BOOTH:
            case TOP_SPONSOR:
                entityName = EntityColumns.Entities.BOOTH;
                break;
            // Speakers, people and related moderators all read the person table, while MODERATOR
            // further down keeps its own entity.
            case PERSON:
            case PEOPLE:
            case SPEAKER:
            case RELATED_MODERATORS:
                entityName = EntityColumns.Entities.PERSON;
                break;
            case MORE_TAB:
                entityName = EntityColumns.Entities.MORE_TAB;
                break;
            // Map and session-location aliases share the location table; BOOTH_LOCATION has a
            // separate entity.
            case LOCATION:
            case SESSION_LOCATION:
            case MAP:
                entityName = EntityColumns.Entities.LOCATION;
                break;
            case PRODUCT_CATEGORY:
                entityName = EntityColumns.Entities.PRODUCT_CATEGORY;
                break;
            case ATTENDEES:
                entityName = EntityColumns.Entities.ATTENDEES;
                break;
            case SCAN:
                entityName = EntityColumns.Entities.SCAN;
                break;
            case BRAND:
                entityName = EntityColumns.Entities.BRAND;
                break;
            case ANNOTATION:
                entityName = EntityColumns.Entities.ANNOTATION;
                break;
            case EVENT_NEWS:
                entityName = EntityColumns.Entities.EVENT_NEWS;
                break;
            case BOOTH_LOCATION:
                entityName = EntityColumns.Entities.BOOTH_LOCATION;
                break;
            case EVENT:
                entityName = EntityColumns.Entities.EVENT;
                break;
            case TRACK:
                entityName = EntityColumns.Entities.TRACK;
                break;
            case LISTS:
                entityName = EntityColumns.Entities.LISTS;
                break;
            case EVENT_NEWS_ENCLOSURES:
                entityName = EntityColumns.Entities.EVENT_NEWS_ENCLOSURES;
                break;
            case VERSION:
                entityName = EntityColumns.Entities.VERSION;
                break;
            case CONTACT_DETAIL:
                entityName = EntityColumns.Entities.CONTACT_DETAIL;
                break;
            case MODERATOR:
                entityName = EntityColumns.Entities.MODERATOR;
                break;
            // Unlisted aliases leave entityName null, and getTableName passes that null on.
            default:
                break;
        }
        return entityName;
    }

    /**
     * Maps a singular alias to its plural alias; PERSON and PEOPLE both become PEOPLE, and
     * MORE_TAB becomes PAGES. The plural aliases have no case in resolveEntity, so the result must
     * not be passed to getTableName, which would return null for it.
     */
    public static DatabaseEntityAliases resolveToDatabaseEntityToPlural(DatabaseEntityAliases entity) {
        if (entity == null) {
            return null;
        }

        switch (entity) {
            case SESSION: {
                entity = DatabaseEntityAliases.SESSIONS;
                break;
            }
            case DOCUMENT: {
                entity = DatabaseEntityAliases.DOCUMENTS;
                break;
            }
            case PRODUCT: {
                entity = DatabaseEntityAliases.PRODUCTS;
                break;
            }
            case BOOTH: {
                entity = DatabaseEntityAliases.BOOTHS;
                break;
            }
            case PERSON:
            case PEOPLE:
                entity = DatabaseEntityAliases.PEOPLE;
                break;
            case SCAN:
                entity = DatabaseEntityAliases.SCANS;
                break;
            case BRAND:
                entity = DatabaseEntityAliases.BRANDS;
                break;
            case MORE_TAB:
                entity = DatabaseEntityAliases.PAGES;
                break;
            case LOCATION:
                entity = DatabaseEntityAliases.LOCATIONS;
                break;
            default:
                // other aliases have no plural form and are returned unchanged
                break;
        }

        return entity;
    }


    /**
     * Resolves names like resolveToDatabaseEntity but folds a few of them into broader aliases
     * first. "event_news_enclosures" becomes EVENT_NEWS, top sponsors become BOOTH, location names
     * become MAP, and speaker or moderator names become PERSON. For example "speakers" gives
     * PERSON here but SPEAKER from resolveToDatabaseEntity. Null gives NONE.
     */
    public static DatabaseEntityAliases resolveToEntity(String entityAsString) {
        DatabaseEntityAliases entityName = DatabaseEntityAliases.NONE;

        if (entityAsString == null) {
            return entityName;
        }

        // These checks must run before the delegation below, because resolveToDatabaseEntity would
        // return EVENT_NEWS_ENCLOSURES, TOP_SPONSOR, LOCATION, SPEAKER or MODERATOR for the same
        // words.
        if (entityAsString.equalsIgnoreCase("event_news_enclosures")) {
            entityName = DatabaseEntityAliases.EVENT_NEWS;

        } else if (entityAsString.equalsIgnoreCase("top_sponsor") || entityAsString.equalsIgnoreCase("top_sponsors")) {
            entityName = DatabaseEntityAliases.BOOTH;

        } else if (entityAsString.equalsIgnoreCase("location") || entityAsString.equalsIgnoreCase("locations")
                || entityAsString.equalsIgnoreCase("session_location") || entityAsString.equalsIgnoreCase("booth_location")) {
            entityName = DatabaseEntityAliases.MAP;

        } else if (entityAsString.equalsIgnoreCase("person") || entityAsString.equalsIgnoreCase("persons") || entityAsString.equalsIgnoreCase("people")
                || entityAsString.equalsIgnoreCase("related_moderators") || entityAsString.equalsIgnoreCase("speaker")
                || entityAsString.equalsIgnoreCase("speakers") || entityAsString.equalsIgnoreCase("moderator") || entityAsString.equalsIgnoreCase("moderators")) {

            entityName = DatabaseEntityAliases.PERSON;
        } else {
            entityName = resolveToDatabaseEntity(entityAsString);
        }

        return entityName;
    }


    /**
     * Compares the input case-insensitively against fixed spellings in order, and the first match
     * wins. Anything unmatched, including null, returns NONE, so this method never returns null.
     * FAVORITES, NOTES, PRODUCT_SPECIAL and the plural aliases are never produced here.
     */
    public static DatabaseEntityAliases resolveToDatabaseEntity(String entityAsString) {
        DatabaseEntityAliases entityName = DatabaseEntityAliases.NONE;

        if (entityAsString == null) {
            return entityName;
        }

        // "notes" selects NOTES_ONLY, not the NOTES constant.
        if (entityAsString.equalsIgnoreCase("notes") || entityAsString.equalsIgnoreCase("notes_only") || entityAsString.equalsIgnoreCase("notesonly")) {

            entityName = DatabaseEntityAliases.NOTES_ONLY;

        } else if (entityAsString.equalsIgnoreCase("favorites_only") || entityAsString.equalsIgnoreCase("favoritesonly")
                || entityAsString.equalsIgnoreCase("favoritesOnly")) {

            entityName = DatabaseEntityAliases.FAVORITES_ONLY;

        } else if (entityAsString.equalsIgnoreCase("favorites") || entityAsString.equalsIgnoreCase("favorites_and_notes")
                || entityAsString.equalsIgnoreCase("favoritesandnotes")) {

            // Plain "favorites" means favorites and notes together, not FAVORITES_ONLY.
            entityName = DatabaseEntityAliases.FAVORITES_AND_NOTES;
        } else if (entityAsString.equalsIgnoreCase("news") ||
                entityAsString.equalsIgnoreCase("event_news")) {

            entityName = DatabaseEntityAliases.EVENT_NEWS;
        } else if (entityAsString.equalsIgnoreCase("event_news_enclosures")) {

            entityName = DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES;
        } else if (entityAsString.equalsIgnoreCase("booth") || entityAsString.equalsIgnoreCase("booths")
                || entityAsString.equalsIgnoreCase("exhibitor") || entityAsString.equalsIgnoreCase("exhibitors")) {

            entityName = DatabaseEntityAliases.BOOTH;

        } else if (entityAsString.equalsIgnoreCase("top_sponsor") || entityAsString.equalsIgnoreCase("top_sponsors")) {

            entityName = DatabaseEntityAliases.TOP_SPONSOR;

        } else if (entityAsString.equalsIgnoreCase("map") || entityAsString.equalsIgnoreCase("maps")) {

            // "map" and "location" give different aliases here, although resolveEntity sends both
            // to the same LOCATION table.
            entityName = DatabaseEntityAliases.MAP;

        } else if (entityAsString.equalsIgnoreCase("location") || entityAsString.equalsIgnoreCase("locations")
                || entityAsString.equalsIgnoreCase("session_location") || entityAsString.equalsIgnoreCase("booth_location")) {

            entityName = DatabaseEntityAliases.LOCATION;

        } else if (entityAsString.equalsIgnoreCase("product") || entityAsString.equalsIgnoreCase("products")) {

            entityName = DatabaseEntityAliases.PRODUCT;

        } else if (entityAsString.equalsIgnoreCase("document") || entityAsString.equalsIgnoreCase("documents")) {

            entityName = DatabaseEntityAliases.DOCUMENT;

        } else if (entityAsString.equalsIgnoreCase("session") || entityAsString.equalsIgnoreCase("sessions")) {

            entityName = DatabaseEntityAliases.SESSION;

        } else if (entityAsString.equalsIgnoreCase("person") || entityAsString.equalsIgnoreCase("persons") || entityAsString.equalsIgnoreCase("people")
                || entityAsString.equalsIgnoreCase("related_moderators")) {

            // Person, speaker and moderator are separate aliases at this stage; resolveEntity
            // later sends SPEAKER to the person table and MODERATOR to its own table.
            entityName = DatabaseEntityAliases.PERSON;

        } else if (entityAsString.equalsIgnoreCase("speaker") || entityAsString.equalsIgnoreCase("speakers")) {

            entityName = DatabaseEntityAliases.SPEAKER;

        } else if (entityAsString.equalsIgnoreCase("moderator") || entityAsString.equalsIgnoreCase("moderators")) {

            entityName = DatabaseEntityAliases.MODERATOR;

        } else if (entityAsString.equalsIgnoreCase("track") || entityAsString.equalsIgnoreCase("tracks")) {

            entityName = DatabaseEntityAliases.TRACK;

        } else if (entityAsString.equalsIgnoreCase("more_tab") || entityAsString.equalsIgnoreCase("more_tab_item") || entityAsString.equalsIgnoreCase("more_tab_items")
                || entityAsString.equalsIgnoreCase("moretabitems")
                || entityAsString.equalsIgnoreCase("MoreTabItem")
                || entityAsString.equalsIgnoreCase("pages")
                || entityAsString.equalsIgnoreCase("page")
                || entityAsString.equalsIgnoreCase("newsfeeds")
                || entityAsString.equalsIgnoreCase("newsfeed")) {

            // Pages and newsfeeds share the MORE_TAB alias along with every spelling of more-tab
            // items.
            entityName = DatabaseEntityAliases.MORE_TAB;

        } else if (entityAsString.equalsIgnoreCase("list") || entityAsString.equalsIgnoreCase("lists")) {

            entityName = DatabaseEntityAliases.LISTS;
        } else if (entityAsString.equalsIgnoreCase("brand") || entityAsString.equalsIgnoreCase("brands")) {

            entityName = DatabaseEntityAliases.BRAND;
        } else if (entityAsString.equalsIgnoreCase("category") || entityAsString.equalsIgnoreCase("product_category") || entityAsString.equalsIgnoreCase("product_categories")
                || entityAsString.equalsIgnoreCase("productcategories") || entityAsString.equalsIgnoreCase("categories")) {

            entityName = DatabaseEntityAliases.PRODUCT_CATEGORY;
        } else if (entityAsString.equalsIgnoreCase("attendee") || entityAsString.equalsIgnoreCase("attendees")) {

            entityName = DatabaseEntityAliases.ATTENDEES;

        } else if (entityAsString.equalsIgnoreCase("scan") || entityAsString.equalsIgnoreCase("scans")
                || entityAsString.equalsIgnoreCase("coscans") || entityAsString.equalsIgnoreCase("coscan") || entityAsString.equalsIgnoreCase("co_scans") || entityAsString.equalsIgnoreCase("co_scan")) {

            // Co-scan spellings fold into SCAN, so they read the same table.
            entityName = DatabaseEntityAliases.SCAN;
        }


        // No branch matched, so the NONE set at the start is returned.
        return entityName;
    }


    /**
     * Gives the alias whose table a title is stored in, collapsing variants more coarsely than the
     * other resolvers. Enclosures become EVENT_NEWS, top sponsors become BOOTH, maps and locations
     * become LOCATION, and speakers and moderators become PERSON. Tracks, attendees, scans and
     * filter words match nothing here and return NONE.
     */
    public static DatabaseEntityAliases resolveToTableEntity(String title) {
        DatabaseEntityAliases entityName = DatabaseEntityAliases.NONE;

        if (title == null) {
            return entityName;
        }

        if (title.equalsIgnoreCase("news") ||
                title.equalsIgnoreCase("event_news")) {

            entityName = DatabaseEntityAliases.EVENT_NEWS;
        } else if (title.equalsIgnoreCase("event_news_enclosures")) {

            entityName = DatabaseEntityAliases.EVENT_NEWS;
        } else if (title.equalsIgnoreCase("booth") || title.equalsIgnoreCase("booths")
                || title.equalsIgnoreCase("exhibitor") || title.equalsIgnoreCase("exhibitors")
                || title.equalsIgnoreCase("top_sponsor") || title.equalsIgnoreCase("top_sponsors")) {

            entityName = DatabaseEntityAliases.BOOTH;

        } else if (title.equalsIgnoreCase("map") || title.equalsIgnoreCase("maps") || title.equalsIgnoreCase("location")
                || title.equalsIgnoreCase("locations") || title.equalsIgnoreCase("session_location") || title.equalsIgnoreCase("booth_location")) {

            entityName = DatabaseEntityAliases.LOCATION;

        } else if (title.equalsIgnoreCase("product") || title.equalsIgnoreCase("products")) {

            entityName = DatabaseEntityAliases.PRODUCT;

        } else if (title.equalsIgnoreCase("document") || title.equalsIgnoreCase("documents")) {

            entityName = DatabaseEntityAliases.DOCUMENT;

        } else if (title.equalsIgnoreCase("session") || title.equalsIgnoreCase("sessions")) {

            entityName = DatabaseEntityAliases.SESSION;

        } else if (title.equalsIgnoreCase("person") || title.equalsIgnoreCase("persons") || title.equalsIgnoreCase("people")
                || title.equalsIgnoreCase("related_moderators")
                || title.equalsIgnoreCase("speaker") || title.equalsIgnoreCase("speakers") || title.equalsIgnoreCase("moderator")
                || title.equalsIgnoreCase("moderators")) {

            entityName = DatabaseEntityAliases.PERSON;

        } else if (title.equalsIgnoreCase("more_tab") || title.equalsIgnoreCase("more_tab_item") || title.equalsIgnoreCase("more_tab_items")
                || title.equalsIgnoreCase("moretabitems")
                || title.equalsIgnoreCase("MoreTabItem")
                || title.equalsIgnoreCase("pages")
                || title.equalsIgnoreCase("page")
                || title.equalsIgnoreCase("newsfeeds")
                || title.equalsIgnoreCase("newsfeed")) {

            entityName = DatabaseEntityAliases.MORE_TAB;

        } else if (title.equalsIgnoreCase("list") || title.equalsIgnoreCase("lists")) {

            entityName = DatabaseEntityAliases.LISTS;
        } else if (title.equalsIgnoreCase("brand") || title.equalsIgnoreCase("brands")) {

            entityName = DatabaseEntityAliases.BRAND;

        } else if (title.equalsIgnoreCase("category") || title.equalsIgnoreCase("product_category") || title.equalsIgnoreCase("product_categories")
                || title.equalsIgnoreCase("productcategories") || title.equalsIgnoreCase("categories")) {

            entityName = DatabaseEntityAliases.PRODUCT_CATEGORY;
        }

        return entityName;
    }


    //not filtered with current language
    public static String getDefaultSessionSort() {
        // Orders preview sessions first and then by start time. Either title then location or
        // location then title follows, chosen by the event configuration. The location title is
        // ordered by length before text, so "Room 9" (6 characters) comes before "Room 10" (7),
        // which plain text order would reverse.
        String SORT_ORDER = EntityColumns.Entities.SESSION + "." + EntityColumns.PREVIEW_SESSION + " DESC, ";
        SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, ";

        // The flag is read on every call, so a configuration change affects the next clause built.
        if (CurrentEventConfigurationProvider.isSessionOrderByTitleEnabled()) {
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder() + ", ";
            // The final term in each branch has no trailing comma because the string is used as a
            // complete clause.
            SORT_ORDER += " length(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")," +
                    "  upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")" + defaultSortOrder();

        } else {
            SORT_ORDER += " length(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")," +
                    "  upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")" + defaultSortOrder() + ", ";

            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder();
        }

        return SORT_ORDER;
    }

    //not filtered with current language
    public static String getSessionSortByOrder() {
        // Same as getDefaultSessionSort with SESSION_ORDER inserted after start time, so sessions
        // that start together follow their explicit order before the title and location
        // tie-breakers apply.
        String SORT_ORDER = EntityColumns.Entities.SESSION + "." + EntityColumns.PREVIEW_SESSION + " DESC, ";
        SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, ";
        SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.SESSION_ORDER + " ASC, ";

        if (CurrentEventConfigurationProvider.isSessionOrderByTitleEnabled()) {
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder() + ", ";
            SORT_ORDER += " length(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")," +
                    "  upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")" + defaultSortOrder();
        } else {
            SORT_ORDER += " length(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")," +
                    "  upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")" + defaultSortOrder() + ", ";
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder();
        }

        return SORT_ORDER;
    }


    //use actual filter, if the filter is null or empty, we use the default session sort
    //not filtered with current language
    public static String getSessionSortByRank(String sortByFilter) {

        // Null falls back to the default sort. An empty or unrecognized filter reaches the final
        // else below and also returns the default.
        if (sortByFilter == null) {
            return getDefaultSessionSort();
        }

        boolean previewAlreadyAdded = false;
        String SORT_ORDER = "";

        // Filtering by first letter or preview suppresses both the leading preview term and the
        // start-time term added after the switch.
        if (sortByFilter.equalsIgnoreCase(EntityColumns.FIRST_LETTER) || sortByFilter.equalsIgnoreCase(EntityColumns.PREVIEW_SESSION)) {

            previewAlreadyAdded = true;
        }

        // preview sessions come first unless the filter already orders by them or by recommendation
        if (!previewAlreadyAdded && !sortByFilter.equalsIgnoreCase(EntityColumns.RECOMMENDED)) {
            SORT_ORDER = EntityColumns.Entities.SESSION + "." + EntityColumns.PREVIEW_SESSION + " DESC, ";
        }

        // For RECOMMENDED the result starts with rank, then start time, then the shared tail. Rank
        // is ascending, so rank 1 comes before rank 2.
        if (sortByFilter.equalsIgnoreCase(EntityColumns.RECOMMENDED)) {
            SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.RANK + " ASC, ";

        } else if (sortByFilter.equalsIgnoreCase(EntityColumns.START_TIME_EPOCH)) {
            SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.START_DAY_EPOCH + " ASC, ";
            SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.START_TIME + " ASC, ";
            SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.RANK + " ASC, ";

        } else if (sortByFilter.equalsIgnoreCase(EntityColumns.SESSION.START_DAY_EPOCH)) {
            SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.START_DAY_EPOCH + " ASC, ";
            SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.RANK + " ASC, ";

        } else if (sortByFilter.equalsIgnoreCase(EntityColumns.FIRST_LETTER)) {
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";
            SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.RANK + " ASC, ";

        } else if (sortByFilter.equalsIgnoreCase(EntityColumns.PREVIEW_SESSION)) {
            // In this branch rank leads, followed by first letter; no preview column term is
            // written.
            SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.RANK + " ASC, ";
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";

        } else {
            // Any other filter discards the partial string and returns the full default clause.
            return getDefaultSessionSort();
        }

        // Start time is a tie-breaker only for filters that kept the preview logic.
        if (!previewAlreadyAdded) {
            SORT_ORDER += EntityColumns.Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, ";
        }

        // Same configuration-dependent tail as getDefaultSessionSort, so ties end up ordered the
        // same way whichever filter was used.
        if (CurrentEventConfigurationProvider.isSessionOrderByTitleEnabled()) {
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder() + ", ";
            SORT_ORDER += " length(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")," +
                    "  upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")" + defaultSortOrder();
        } else {
            SORT_ORDER += " length(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")," +
                    "  upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE + ")" + defaultSortOrder() + ", ";
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";
            SORT_ORDER += " upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder();
        }

        return SORT_ORDER;
    }


    //not filtered with current language
    public static String getRecommendedSortOrder(DatabaseEntityAliases entityName) {
        // Builds the clause for recommended lists. Sessions sort by rank, booths and top sponsors
        // put recommendation priority descending ahead of the normal booth order, and the listed
        // aliases fall back to getSortOrder. Other aliases, and null, give null. CONTACT_DETAIL,
        // MODERATOR and RELATED_MODERATORS are routed to getSortOrder but have no case there, so
        // they also get null.
        String sortOrder = null;

        if (entityName == null) {
            return sortOrder;
        }

        switch (entityName) {
            case SESSION: {
                sortOrder = getSessionSortByRank(EntityColumns.RECOMMENDED);

                break;
            }
            case BOOTH:
            case TOP_SPONSOR: {
                // Higher recommendation priority comes first; equal priorities then follow the
                // same first letter, title and UUID order as getSortOrder.
                sortOrder = EntityColumns.Entities.BOOTH + "." + EntityColumns.RECOMMENDATION_PRIORITY + " DESC, ";
                sortOrder += EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_LETTER + DatabaseEntityHelper.defaultSortOrder() + ", ";
                sortOrder += EntityColumns.Entities.BOOTH + "." + EntityColumns.TITLE + DatabaseEntityHelper.defaultSortOrder() + ", ";
                sortOrder += EntityColumns.Entities.BOOTH + "." + EntityColumns.UUID + DatabaseEntityHelper.defaultSortOrder();

                break;
            }

            case SPEAKER:
            case PERSON:
            case DOCUMENT:
            case PRODUCT:
            case PEOPLE:
            case MODERATOR:
            case PRODUCT_SPECIAL:
            case PRODUCT_CATEGORY:
            case TRACK:
            case SESSION_LOCATION:
            case MAP:
            case BOOTH_LOCATION:
            case LOCATION:
            case CONTACT_DETAIL:
            case LISTS:
            case MORE_TAB:
            case BRAND:
            case RELATED_MODERATORS: {
                sortOrder = getSortOrder(entityName);

                break;
            }
            default: {
                break;
            }

        }

        return sortOrder;
    }

    /**
     * Returns the normal ORDER BY text for one alias, or null for null and for aliases without a
     * case. Table prefixes come from getTableName or from EntityColumns.Entities.
     */
    public static String getSortOrder(DatabaseEntityAliases entityName) {
        String sortOrder = null;

        if (entityName == null) {
            return sortOrder;
        }

        switch (entityName) {
            case SESSION: {
                sortOrder = getDefaultSessionSort();
                break;
            }
            case DOCUMENT: {
                // The first letter is compared in upper case and the title with localized
                // collation.
                sortOrder = "upper(" + getTableName(DatabaseEntityAliases.DOCUMENT) + "." + EntityColumns.FIRST_LETTER + ")" +
                        ", " + EntityColumns.TITLE + DatabaseEntityHelper.defaultSortOrder();
                break;
            }
            case PRODUCT_SPECIAL: {
                // Premium products come first, then titles in localized order.
                sortOrder = getTableName(DatabaseEntityAliases.PRODUCT_SPECIAL) + "." + EntityColumns.PREMIUM + " DESC, ";
                sortOrder += getTableName(DatabaseEntityAliases.PRODUCT_SPECIAL) + "." + EntityColumns.TITLE + defaultSortOrder();
                break;
            }
            case PRODUCT: {
                sortOrder = "upper(" + getTableName(DatabaseEntityAliases.PRODUCT) + "." + EntityColumns.TITLE + ") "
                        + DatabaseEntityHelper.defaultSortOrder();
                break;
            }
            case PERSON:
            case PEOPLE:
            case SPEAKER: {
                // Orders people by first letter, last name, first name, ROW_TOP and finally UUID.
                // The UUID term keeps two people with identical names in a fixed order.
                sortOrder = "upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.FIRST_LETTER + ") " +
                        DatabaseEntityHelper.defaultSortOrder() + ", upper(" +
                        getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.LAST_NAME + ")" + DatabaseEntityHelper.defaultSortOrder() + ", upper(" +
                        getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.FIRST_NAME + ")" + DatabaseEntityHelper.defaultSortOrder() + ", upper(" +
                        getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.ROW_TOP + ")" + DatabaseEntityHelper.defaultSortOrder() + ", upper(" +
                        getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.UUID + ")" + DatabaseEntityHelper.defaultSortOrder();

                break;
            }

            case BOOTH:
            case TOP_SPONSOR: {
                // Booth columns get localized collation without upper(), unlike the person and
                // product clauses.
                sortOrder = EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_LETTER + DatabaseEntityHelper.defaultSortOrder() + ", ";
                sortOrder += EntityColumns.Entities.BOOTH + "." + EntityColumns.TITLE + DatabaseEntityHelper.defaultSortOrder() + ", ";
                sortOrder += EntityColumns.Entities.BOOTH + "." + EntityColumns.UUID + DatabaseEntityHelper.defaultSortOrder();

                break;
            }
            case LOCATION:
            case SESSION_LOCATION:
            case MAP: {
                // Multiplying the floor by 1 makes SQLite compare it as a number. Text floors '2'
                // and '10' would sort as '10', '2', but numerically they sort 2 then 10.
                sortOrder = getTableName(DatabaseEntityAliases.MAP) + "." + EntityColumns.MAPFLOOR + " * 1, " +
                        getTableName(DatabaseEntityAliases.MAP) + "." + EntityColumns.LOWER_SHORT + " ASC";

                break;
            }
            case BOOTH_LOCATION: {
                // Booth numbers are compared in upper case with default collation, not the
                // localized one.
                sortOrder = "upper(" + getTableName(DatabaseEntityAliases.BOOTH_LOCATION) + "." + EntityColumns.BOOTH_NUMBER + ") ASC ";
                break;
            }
            case PRODUCT_CATEGORY: {
                sortOrder = getTableName(DatabaseEntityAliases.PRODUCT_CATEGORY) + "." + EntityColumns.FIRST_LETTER + defaultSortOrder() + ", ";
                sortOrder += getTableName(DatabaseEntityAliases.PRODUCT_CATEGORY) + "." + EntityColumns.TITLE + defaultSortOrder();
                break;
            }
            case TRACK: {

                // The explicit track order leads and the title breaks ties.
                sortOrder = getTableName(DatabaseEntityAliases.TRACK) + "." + EntityColumns.TRACK.TRACK_ORDER + " ASC, ";
                sortOrder += getTableName(DatabaseEntityAliases.TRACK) + "." + EntityColumns.TITLE + defaultSortOrder();
                break;
            }
            case BRAND: {
                sortOrder = EntityColumns.Entities.BRAND + "." + EntityColumns.NAME + DatabaseEntityHelper.defaultSortOrder();
                break;
            }
            case MORE_TAB: {
                // Only the bare item-order column is used, so SQLite applies its default ascending
                // order.
                sortOrder = EntityColumns.ITEM_ORDER;
                break;
            }
            case LISTS: {
                // The title column is unqualified, so the clause relies on the query having only
                // one TITLE column.
                sortOrder = EntityColumns.TITLE + DatabaseEntityHelper.defaultSortOrder();
                break;
            }
            default: {
                break;
            }
        }

        return sortOrder;
    }


    /**
     * Queries the moderator category column with the caller's list query and builds a CASE
     * expression. Each distinct non-null category is numbered in order of first appearance. For
     * rows Chair, Panel, Chair, null the result is "case when <category> = 'Chair' then 1 when
     * <category> = 'Panel' then 2 end ASC". Rows whose category has no WHEN get NULL, which SQLite
     * sorts first in ascending order. Returns null when the cursor is null or the query returns no
     * rows.
     */
    public static String getRelatedModeratorSortOrder(Context context, ListQueryProvider listQueryProvider) {


        String sortOrder = null;

        String columnCategoryName = EntityColumns.MODERATOR + "." + EntityColumns.CATEGORY;
        // The projection is replaced on a new provider built from the caller's, so the passed-in
        // provider's projection field is left as it was.
        ListQueryProvider variableListQueryProvider = new ListQueryProvider(listQueryProvider);
        variableListQueryProvider.projection = new String[]{columnCategoryName};

        Cursor cursor = DBQueriesProvider.getQueryForListQueryProvider(context, variableListQueryProvider, null, null).toCursor(context);

        if (cursor == null) {
            return sortOrder;
        }

        // An empty result closes the cursor and returns null rather than an empty CASE.
        if (!cursor.moveToFirst()) {

            cursor.close();

            return sortOrder;
        }

        sortOrder = "case ";
        // Rewinding to -1 after moveToFirst lets the loop's first moveToNext land on row 0;
        // without it the first category would be skipped.
        cursor.moveToPosition(-1);
        int itemPosition = 0;
        ArrayList<String> sortOrderContent = new ArrayList<>();

        while (cursor.moveToNext()) {

            String modCategory = cursor.getString(cursor.getColumnIndex(EntityColumns.CATEGORY));

            if (modCategory != null) {
                // Duplicates are skipped, so each category keeps the number of its first
                // appearance and the numbers stay consecutive.
                if (!sortOrderContent.contains(modCategory)) {
                    sortOrderContent.add(modCategory);
                    itemPosition++;

                    // Single quotes are doubled for the SQL literal, so O'Brien is written as
                    // 'O''Brien'.
                    sortOrder = sortOrder.concat(" when ")
                            .concat(columnCategoryName)
                            .concat(" = '")
                            .concat(modCategory.replace("'", "''"))
                            .concat("' then ")
                            .concat(Integer.toString(itemPosition));
                }
            }
        }

        sortOrder = sortOrder.concat(" end ASC ");

        // The cursor is closed on every path that reached a non-null cursor.
        cursor.close();

        return sortOrder;
    }


    //not filtered with language
    public static String getTableName(DatabaseEntityAliases entityName) {
        // Returns the enum constant name of the table entity, for example TOP_SPONSOR gives
        // "BOOTH". Aliases that resolveEntity does not map give null.
        EntityColumns.Entities dbEntityName = resolveEntity(entityName);

        return dbEntityName != null ? dbEntityName.name() : null;
    }

    public static String defaultSortOrder() {
        // The leading space lets callers append this directly after a column name. The text
        // already ends in ASC, so it cannot be combined with DESC.
        return " COLLATE LOCALIZED ASC";
    }
}
