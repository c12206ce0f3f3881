/*
 * Builds the SQL used to read the app's entity tables, either as DBQuery objects holding an entity
 * alias, projection, selection and sort, or as bare selection strings that callers combine. Most
 * builders form a selection from their arguments, pass it through getAccessQuery to add an "access
 * = 1" filter when the table has that column, and store the parts in a new DBQuery. When a builder
 * writes a whole select statement itself, it puts the statement in wherePart and sets the sort to
 * "raw". getQueryForListQueryProvider follows the same convention when it has to expand a join.
 * getEntityDocumentsList reads rows through a cursor and deleteEventNewsEnclosures deletes through
 * the content resolver, while the other methods only build strings; all members are static and
 * share no state.
 */
package com.sollezo.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sollezo.database.generated.EntityColumns;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class DBQueriesProvider {

    /**
     * Returns contact-detail rows for one entity row. It joins the contact table to the entity's
     * table where a contact row's uuid equals the entity row's uuid, and adds the entity's title
     * column. The caller's condition mquery is pasted in directly after "and", so it must be
     * non-empty SQL. The column names are static fields read through a null-typed cast, which Java
     * resolves at compile time without touching the null reference.
     */
    public static DBQuery getBoothContactDetailQuery(String uuid, DatabaseEntityHelper.DatabaseEntityAliases dbEntity, String mquery) {

        String tableName = DatabaseEntityHelper.getTableName(dbEntity);
        String contactTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        String query = " select " + contactTableName + ".*," + tableName + "." + ((EntityColumns.BOOTH) null).TITLE + "  from " + tableName + " join " + contactTableName
                + " on " + contactTableName + "." + EntityColumns.UUID + "=" + tableName + "." + ((EntityColumns.BOOTH) null).UUID + " where " + tableName + "."
                + ((EntityColumns.PERSON) null).UUID + " ='" + uuid + "' and " + mquery;
        // The access filter is appended after the caller's condition, so entity rows hidden in
        // this event never produce contact rows.
        query = query.concat(" and (" + tableName + "." + ((EntityColumns.PERSON) null).ACCESS + " = 1)");

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.wherePart = query;
        // Marks wherePart as a full select with no separate sort; getQueryForListQueryProvider
        // sets the same marker after it builds a whole statement.
        result.orderByPart = "raw";
        return result;
    }

    /**
     * Copies the entity, selection, projection and sort from a ListQueryProvider. Its join,
     * group-by and filter settings are not carried over. getListQueryProviderFromDBQuery maps the
     * same four fields back.
     */
    public static DBQuery getDBQueryFromListQueryProvider(ListQueryProvider qProvider) {
        DBQuery result = new DBQuery();
        result.alias = qProvider.dbEntity;
        result.wherePart = qProvider.query;
        result.selectPart = qProvider.projection;
        result.orderByPart = qProvider.sortOrder;
        return result;
    }

    /**
     * Only the alias is set; the selection, projection and sort stay at DBQuery's defaults.
     */
    public static DBQuery getVersionQuery() {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.VERSION;
        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        return result;
    }

    /**
     * Collects the document uuids referenced by rows of one entity. The documents column holds
     * space-separated uuids, and each non-empty token becomes a quoted item followed by a comma,
     * so the values "a b" and "c" yield "'a','b','c',". The trailing comma is left for
     * documentsQuery to strip. Returns an empty string when the cursor is null or has no rows.
     */
    public static String getEntityDocumentsList(Context context, DatabaseEntityHelper.DatabaseEntityAliases entity) {
        StringBuilder uuids = new StringBuilder();

        uuids.append("");
        // Only rows whose documents column is neither null nor empty are read, and
        // getQueryForEntity also adds the access filter for the entity.
        String selection = EntityColumns.DOCUMENTS + " is not null and " + EntityColumns.DOCUMENTS + " not LIKE ''";
        DBQuery query = getQueryForEntity(context, entity, new String[]{EntityColumns._ID, EntityColumns.DOCUMENTS}, selection, null);
        Cursor cursor = query.toCursor(context);
        if (cursor == null) {
            return uuids.toString();
        }

        // An empty cursor is closed here because the do-while below reads a row before it checks
        // moveToNext.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return uuids.toString();
        }

        do {
            String list = cursor.getString(cursor.getColumnIndex(EntityColumns.DOCUMENTS));
            if (!TextUtils.isEmpty(list)) {
                // Splitting on single spaces leaves empty tokens where spaces repeat, and the
                // emptiness check below drops them.
                String[] ups = list.split(" ");
                for (String up : ups) {
                    if (!TextUtils.isEmpty(up)) {
                        uuids.append("'").append(up).append("',");
                    }
                }
            }
        }
        while (cursor.moveToNext());
        cursor.close();

        return uuids.toString();
    }

    /**
     * Deletes every enclosure row tied to the given event news uuid. Any exception from the
     * resolver is printed and swallowed, so the caller gets no signal of failure.
     */
    public static void deleteEventNewsEnclosures(Context context, String eventNewsUuid) {
        String selection = EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID + "='" + eventNewsUuid + "'";
        try {
            //noinspection ConstantConditions
            context.getContentResolver().delete(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES),
                    selection, null);
        } catch (Exception e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
    }

    /**
     * Builds a clause that excludes every document referenced by booths, sessions, persons or
     * products. Each part ends with a comma, so the last comma is removed before the list is
     * wrapped: the parts "'a','b'," and "'c'," give "<UUID> not in ('a','b','c')". When no entity
     * references a document the builder is empty and null is returned, which means no exclusion.
     */
    public static String documentsQuery(Context context) {
        StringBuilder uuids = new StringBuilder();
        uuids.append(getEntityDocumentsList(context, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH));
        uuids.append(getEntityDocumentsList(context, DatabaseEntityHelper.DatabaseEntityAliases.SESSION));
        uuids.append(getEntityDocumentsList(context, DatabaseEntityHelper.DatabaseEntityAliases.PERSON));
        uuids.append(getEntityDocumentsList(context, DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT));
        String where = null;
        if (uuids.length() > 0) {
            uuids.deleteCharAt(uuids.length() - 1);
            //noinspection StringBufferReplaceableByString
            where = uuids.insert(0, EntityColumns.UUID + " not in (").append(")").toString();
        }

        return where;
    }

    /**
     * Returns the more-tab row with the given uuid only when it has a non-empty phone, email or
     * website, so an empty result means there is no contact information to show.
     */
    public static DBQuery getMoreTabContactDetailQuery(String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB;
        String tableName = DatabaseEntityHelper.getTableName(dbEntity);
        // length() of a null column is null, which SQL treats as false, so a null phone, email or
        // website counts the same as an empty one.
        String mquery = " (length(" + EntityColumns.MORE_TAB.PHONE + ") >0 or " + " length(" + EntityColumns.MORE_TAB.EMAIL + ") >0 " + " or " + " length("
                + EntityColumns.WEBSITE + ") >0)";
        String query = " select " + tableName + ".* " + "  from " + tableName + " where " + EntityColumns.UUID + " ='" + uuid + "' and " + mquery;
        query = query.concat(" and (" + tableName + "." + EntityColumns.MORE_TAB.ACCESS + " = 1)");

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.wherePart = query;
        result.orderByPart = "raw";
        return result;
    }

    /**
     * Builds the contact details for a person by joining the contact table on the person's uuid
     * and adding the person's full-name column. The dispatcher uses it for PEOPLE, PERSON and
     * SPEAKER.
     */
    public static DBQuery getPersonContactDetailQuery(String uuid, String mquery) {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
        String tableName = DatabaseEntityHelper.getTableName(dbEntity);
        String contactTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        String query = " select " + contactTableName + ".*," + tableName + "." + ((EntityColumns.PERSON) null).FULL_NAME + "  from " + tableName + " join " + contactTableName
                + " on " + contactTableName + "." + EntityColumns.UUID + "=" + tableName + "." + ((EntityColumns.PERSON) null).UUID + " where " + tableName + "."
                + ((EntityColumns.PERSON) null).UUID + " ='" + uuid + "' and " + mquery;
        // The access filter is applied to the person table after the caller's condition, so
        // inactive people yield no contact rows.
        query = query.concat(" and " + tableName + "." + ((EntityColumns.PERSON) null).ACCESS + " = 1");//Hide the inactive people from the UI.

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.wherePart = query;
        result.orderByPart = "raw";
        return result;
    }

    /**
     * Product contact details come from the booth the product points to. The join matches the
     * contact uuid to the product's booth column, not to the product's own uuid, while the where
     * clause still selects the product by its uuid.
     */
    public static DBQuery getProductContactDetailQuery(String uuid, String mquery) {
        String tableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT);
        String contactTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        String query = " select " + contactTableName + ".*," + tableName + "." + EntityColumns.PRODUCT.TITLE + "  from " + tableName + " join " + contactTableName
                + " on " + contactTableName + "." + EntityColumns.UUID + "=" + tableName + "." + EntityColumns.PRODUCT.BOOTH + " where " + tableName + "."
                + ((EntityColumns.PERSON) null).UUID + " ='" + uuid + "' and " + mquery;
        query = query.concat(" and " + tableName + "." + ((EntityColumns.PERSON) null).ACCESS + " = 1");

        DBQuery result = new DBQuery();
        result.alias = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT;
        result.wherePart = query;
        result.orderByPart = "raw";
        return result;
    }

    /**
     * Adds "<entity name>.<ACCESS> = 1" to a selection when the entity's table has the access
     * column, and returns the selection unchanged otherwise. A non-empty selection is first
     * wrapped in parentheses so its "or" terms cannot bind around the filter: "a or b" becomes "(a
     * or b) and <name>.<ACCESS> = 1". A null or empty selection becomes the access term alone. The
     * qualifier is the enum constant's name, not the result of getTableName.
     */
    public static String getAccessQuery(Context context, DatabaseEntityHelper.DatabaseEntityAliases dbEntity, String query) {
        if (!DatabaseUtils.columnInDBTableExists(context, dbEntity, EntityColumns.ACCESS)) {
            return query;
        }
        String accessQuery = dbEntity.name().concat(".").concat(EntityColumns.ACCESS).concat(" = 1");
        return !TextUtils.isEmpty(query) ? "(".concat(query).concat(")").concat(" and ").concat(accessQuery) : accessQuery;
    }

    /**
     * Without fullListSearch only the row id and the map location column are selected. If either
     * searchField or searchValue is empty, searchField is used unchanged as the whole selection,
     * so it may be null or a ready-made clause.
     */
    public static DBQuery getAnnotationQuery(String searchValue, String searchField, boolean fullListSearch) {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION;
        String[] selection;
        if (!fullListSearch) {
            selection = new String[]{EntityColumns._ID, ((EntityColumns.ANNOTATION) null).MAP_LOCATION};
        } else {
            selection = null;
        }

        if (!TextUtils.isEmpty(searchField) && !TextUtils.isEmpty(searchValue)) {
            searchField = searchField + "='" + searchValue + "'";
        }

        DBQuery query = new DBQuery();
        query.alias = dbEntity;
        query.selectPart = selection;
        query.wherePart = searchField;
        return query;
    }

    /**
     * Builds a full select on the attendees table for one UUID and appends the caller's condition
     * after " AND ", so that condition must be non-empty. The result is placed in
     * ListQueryProvider.query with no entity, projection or sort set.
     */
    public static ListQueryProvider getAttendeeContactDetailsQuery(String uuid, String query) {
        String selectQuery = String.format("SELECT * FROM " + DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name() + " WHERE UUID = '%s'", uuid);
        ListQueryProvider provider = new ListQueryProvider();
        provider.query = selectQuery.concat(" AND ").concat(query);
        return provider;
    }

    /**
     * Lists, for one annotation, the booths linked to it through the booth-location table. Each
     * row holds the annotation label, the location's row top, and the booth's uuid, row top and
     * image URL. Grouping by booth uuid keeps one row per booth when a booth has several location
     * links.
     */
    public static DBQuery getBoothAnnotationQuery(String annotationUuid) {
        DatabaseEntityHelper.DatabaseEntityAliases fromEntity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String annotationsTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
        String query = "select " + EntityColumns.ANNOTATION + "." + EntityColumns.LABEL + ", " +
                EntityColumns.LOCATION + "." + EntityColumns.ROW_TOP + ", " + EntityColumns.BOOTH + "." + EntityColumns.UUID + ", " +
                EntityColumns.BOOTH + "." + EntityColumns.ROW_TOP + ", " + EntityColumns.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL +
                " from " + boothTable +
                " join " + annotationsTable + " on " + annotationsTable + "." + ((EntityColumns.ANNOTATION) null).UUID + "=" + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION +
                " join " + locationTable + " on " + locationTable + "." + ((EntityColumns.LOCATION) null).UUID + "=" + annotationsTable + "." + ((EntityColumns.ANNOTATION) null).LOCATION +
                " join " + boothLocationTable + " on " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).UUID +
                " where " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION + "= '" + annotationUuid + "'" + " group by " + boothTable + "." + ((EntityColumns.BOOTH) null).UUID;

        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = fromEntity;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }

    /**
     * For each location link of the given booth uuid, returns the booth's row id and the
     * annotation column from booth-location. There is one row per link and no grouping.
     */
    public static DBQuery getBoothAnnotationQueryFromBoothUuid(String boothUuid) {
        DatabaseEntityHelper.DatabaseEntityAliases fromEntity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        String query = "select " +
                boothTable + "." + EntityColumns._ID + ", " +
                boothLocationTable + "." + EntityColumns.ANNOTATION +
                " from " + boothTable +
                " join " + boothLocationTable + " on " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).UUID +
                " where " + boothTable + "." + EntityColumns.BOOTH_LOCATION.UUID + "= '" + boothUuid + "'";

        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = fromEntity;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }

    /**
     * Lists the distinct locations that booths matching the query are placed in, ordered by
     * location row top. The access filter is applied twice, first for BOOTH and then for LOCATION,
     * giving "((query) and BOOTH.<ACCESS> = 1) and LOCATION.<ACCESS> = 1" when both tables have
     * the column.
     */
    public static DBQuery getBoothLocationFilterQuery(Context context, String query) {
        DatabaseEntityHelper.DatabaseEntityAliases fromEntity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        DatabaseEntityHelper.DatabaseEntityAliases match = DatabaseEntityHelper.DatabaseEntityAliases.LOCATION;
        DatabaseEntityHelper.DatabaseEntityAliases where = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;

        query = getAccessQuery(context, match, getAccessQuery(context, where, query));
        // The join uses a substring match, so a booth's location column can name several location
        // uuids and each one found yields a joined row. "distinct" keeps each combination of
        // location row top, location uuid and booth id only once.
        String dbQuery = "select distinct " +
                match + "." + EntityColumns.ROW_TOP + ", " +
                match + "." + EntityColumns.UUID + ", " +
                where + "." + EntityColumns._ID +
                " from " + where +
                " join " + match + " on " + where + "." + EntityColumns.LOCATION + " like " + "'%' || " + match + "." + EntityColumns.UUID + "|| '%'" +
                " where " + query +
                " order by " + match + "." + EntityColumns.ROW_TOP;

        DBQuery result = new DBQuery();
        result.alias = fromEntity;
        result.wherePart = dbQuery;
        result.orderByPart = "raw";
        return result;
    }

    /**
     * Returns booth locations sorted by booth number ascending. A search pair becomes an equality
     * clause only when both parts are non-empty; otherwise searchField passes through as the
     * selection before the access filter is added.
     */
    public static DBQuery getBoothLocationQuery(Context context, String searchValue, String searchField, String[] selection) {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;
        if (!TextUtils.isEmpty(searchField) && !TextUtils.isEmpty(searchValue)) {
            searchField = searchField + "='" + searchValue + "'";
        }
        searchField = getAccessQuery(context, dbEntity, searchField);

        String orderBy = EntityColumns.BOOTH_NUMBER + " ASC";

        DBQuery query = new DBQuery();
        query.alias = dbEntity;
        query.selectPart = selection;
        query.wherePart = searchField;
        query.orderByPart = orderBy;
        return query;
    }

    /**
     * Uses the same equality-or-pass-through rule as the other search builders and sorts by the
     * booth entity's default order.
     */
    public static DBQuery getBoothQuery(Context context, String searchValue, String searchField) {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        if (!TextUtils.isEmpty(searchField) && !TextUtils.isEmpty(searchValue)) {
            searchField = searchField + "='" + searchValue + "'";
        }
        searchField = getAccessQuery(context, dbEntity, searchField);

        DBQuery query = new DBQuery();
        query.alias = dbEntity;
        query.wherePart = searchField;
        query.orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        return query;
    }

    /**
     * Matches booths whose brands column contains the title anywhere. sqlEscapeString wraps the
     * pattern in single quotes and doubles any quote inside it, so a title with an apostrophe
     * stays literal. A '%' or '_' in the title still acts as a LIKE wildcard.
     */
    public static DBQuery getBoothsForBrandQuery(Context context, String title) {
        DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String searchField = getAccessQuery(context, entity, EntityColumns.BRANDS + " like " + android.database.DatabaseUtils.sqlEscapeString("%" + title + "%"));

        String sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);

        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = entity;
        dbQuery.wherePart = searchField;
        dbQuery.orderByPart = sortOrder;
        return dbQuery;
    }

    /**
     * Returns one row per annotation-booth pair for booths with a logo image URL. uuidClause is
     * appended right after "<annotation table>." inside the first join condition, so it must begin
     * with an annotation column, for example "uuid in ('a','b')", and it limits which annotations
     * are considered. Rows come ordered by annotation uuid.
     */
    public static DBQuery getBoothsWithLogosInMapQuery(String uuidClause) {
        DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        // A null URL fails the first test, and "not LIKE ''" without wildcards rejects only the
        // empty string, so only non-empty logo URLs pass.
        String selection = EntityColumns.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL + " is not null and " + EntityColumns.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL + " not LIKE ''";

        String annotationsTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        String query = "select " + EntityColumns.ANNOTATION + "." + EntityColumns.UUID + ", " +
                EntityColumns.ANNOTATION + "." + EntityColumns.MAP_LOCATION + ", " +
                EntityColumns.ANNOTATION + "." + EntityColumns.LABEL + ", " +
                EntityColumns.ANNOTATION + "." + EntityColumns.CENTROID_NORMALIZED + ", " +
                EntityColumns.ANNOTATION + "." + EntityColumns.SVG_PATH_NORMALIZED + ", " +
                EntityColumns.ANNOTATION + "." + EntityColumns.BOUNDING_BOX_NORMALIZED + ", " +
                EntityColumns.BOOTH + "." + EntityColumns.UUID + ", " +
                EntityColumns.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL +
                " from " + annotationsTable +
                " join " + boothLocationTable + " on " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION + "=" + annotationsTable + "." + ((EntityColumns.ANNOTATION) null).UUID +
                "  and " + annotationsTable + "." + uuidClause +
                " join " + boothTable + " on " + boothTable + "." + ((EntityColumns.BOOTH) null).UUID + "=" + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH +
                " where " + selection +
                " order by " + annotationsTable + "." + ((EntityColumns.ANNOTATION) null).UUID;

        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = entity;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = "raw";
        return dbQuery;
    }

    /**
     * Turns a space-separated uuid list into "<booth table>.<UUID> in (...)" and can also require
     * recommended = 1; for example, "x y" gives "in ('x','y')". String.split always returns at
     * least one element, so the builder is never empty here: an empty input yields "in ('')", and
     * a null input throws.
     */
    public static String getCategoryExhibitorsQuery(String uuid, boolean shouldBeRecommended) {
        StringBuilder uuids = new StringBuilder();
        String[] ups = uuid.split(" ");
        for (String up : ups) {
            uuids.append("'").append(up).append("',");
        }
        if (uuids.length() > 0) {
            uuids.deleteCharAt(uuids.length() - 1);
            //noinspection StringBufferReplaceableByString
            uuids.insert(0, DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH) + "." + EntityColumns.UUID + " in (").append(")");
            if (shouldBeRecommended) {
                uuids.append(" and ").append(DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH)).append(".").append(EntityColumns.RECOMMENDED).append(" = 1");
            }
        }
        return uuids.toString();
    }

    /**
     * Chooses the contact-detail builder by entity. SESSION maps to the organizer moderators of
     * that session, and PEOPLE, PERSON and SPEAKER share the person builder. ATTENDEES and SCAN go
     * through the ListQueryProvider conversion. MORE_TAB ignores the query argument, and any other
     * entity gets an empty DBQuery with no alias.
     */
    public static DBQuery getContactDetailDBQueryForEntity(String uuid, DatabaseEntityHelper.DatabaseEntityAliases dbEntity, String query) {
        DBQuery dbQuery;

        switch (dbEntity) {
            case BOOTH:
                dbQuery = getBoothContactDetailQuery(uuid, dbEntity, query);
                break;
            case SESSION:
                dbQuery = getModeratorPersonContactDetailQuery(uuid, query);
                break;
            case PEOPLE:
            case PERSON:
            case SPEAKER:
                dbQuery = getPersonContactDetailQuery(uuid, query);
                break;
            case MORE_TAB:
                dbQuery = getMoreTabContactDetailQuery(uuid);
                break;
            case PRODUCT:
                dbQuery = getProductContactDetailQuery(uuid, query);
                break;
            case ATTENDEES:
                ListQueryProvider contactUriProvider = getAttendeeContactDetailsQuery(uuid, query);
                dbQuery = getDBQueryFromListQueryProvider(contactUriProvider);
                break;

            case SCAN: {
                ListQueryProvider uriProviderMore = getScanContactDetailsProvider(uuid);
                dbQuery = getDBQueryFromListQueryProvider(uriProviderMore);
                break;
            }
            default:
                dbQuery = new DBQuery();
        }
        return dbQuery;
    }

    /**
     * Only the alias is set, so the event table is queried with DBQuery's default selection,
     * projection and sort.
     */
    public static DBQuery getDBEventQuery() {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.EVENT;
        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        return result;
    }

    /**
     * Returns the distinct session start times from now until the end of today, in milliseconds as
     * returned by System.currentTimeMillis and DateTimeUtils.getEndOfDay. The lower bound is
     * strict, so a session starting at this exact millisecond is excluded; the upper bound is
     * inclusive. When the access column exists, getAccessQuery has already wrapped the caller's
     * condition in parentheses, so its "or" terms stay grouped ahead of the appended time terms.
     */
    public static DBQuery getDistinctSessionsStartTimeQuery(Context context, String sessionsCondition) {

        String where = getAccessQuery(context, DatabaseEntityHelper.DatabaseEntityAliases.SESSION, sessionsCondition);
        long currentDate = System.currentTimeMillis();
        long endOfDay = DateTimeUtils.getEndOfDay(currentDate);
        where = where + " and " + EntityColumns.START_TIME_EPOCH + " > " + currentDate + " and " + EntityColumns.START_TIME_EPOCH + " <= " + endOfDay;
        String query = "select distinct " + EntityColumns.START_TIME_EPOCH + " from " + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + " where " + where +
                " order by " + DatabaseEntityHelper.getDefaultSessionSort();
        DBQuery result = new DBQuery();
        result.alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        result.wherePart = query;
        result.orderByPart = "raw";
        return result;
    }

    /**
     * Despite its name, selectionArgs is the projection here: the id, title, file URL, share flag,
     * public flag and PDF page count of one document.
     */
    public static DBQuery getDocumentFirstRowQuery(Context context, String documentUUid) {
        DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT;
        String[] selectionArgs = {EntityColumns._ID, EntityColumns.TITLE, EntityColumns.FILE_FULL_URL, EntityColumns.SHARE, EntityColumns.PUBLIC, EntityColumns.PDF_PAGE_COUNT};
        String selection = getAccessQuery(context, entity, EntityColumns.UUID + " = '" + documentUUid + "'");
        DBQuery result = new DBQuery();
        result.alias = entity;
        result.selectPart = selectionArgs;
        result.wherePart = selection;
        return result;
    }

    /**
     * Combines the document exclusion clause from documentsQuery with an optional search clause,
     * joined by " and ". Either clause alone is returned as is, and null or empty comes back when
     * neither exists. The search clause is not parenthesised here, so any "or" inside it must be
     * grouped by the caller.
     */
    public static String getDocumentsCollectionQuery(String searchKey, Activity activity) {
        String collectionFilter = documentsQuery(activity);
        if (!TextUtils.isEmpty(searchKey)) {
            collectionFilter = !TextUtils.isEmpty(collectionFilter)
                    ? collectionFilter.concat(" and ") + searchKey
                    : searchKey;
        }
        return collectionFilter;
    }

    /**
     * Returns one event news row by uuid, ordered by publication date.
     */
    public static DBQuery getEventNewsFirstRowQuery(String uuid) {

        DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS;
        String where = EntityColumns.UUID + "='" + uuid + "'";
        String orderBy = EntityColumns.EVENT_NEWS.PUB_DATE;
        DBQuery query = new DBQuery();
        query.alias = entity;
        query.wherePart = where;
        query.orderByPart = orderBy;
        return query;
    }

    /**
     * Returns "uuid in ('a','b')" for the given uuids, with "UUID" for attendees, and an empty
     * string when the list is empty. No table qualifier or access term is added here, unlike
     * getFavoriteUuidsQueryForEntity. A null list throws when the loop iterates it.
     */
    public static String getExportFavoritesQuery(DatabaseEntityHelper.DatabaseEntityAliases dbEntity, ArrayList<String> favUuids) {

        StringBuilder favoritesQuery = new StringBuilder();
        StringBuilder dataUuids = new StringBuilder();

        for (String favoriteUuid : favUuids) {
            dataUuids.append("'").append(favoriteUuid).append("',");
        }

        if (dataUuids.length() > 0) {
            dataUuids.deleteCharAt(dataUuids.length() - 1);
            if (dbEntity == null) {
                favoritesQuery.append("uuid in (").append(dataUuids).append(")");
            } else if (dbEntity.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)) {
                favoritesQuery.append("UUID in (").append(dataUuids).append(")");
            } else {
                favoritesQuery.append("uuid in (").append(dataUuids).append(")");
            }
        }

        return favoritesQuery.toString();
    }

    /**
     * Returns the normalized centroid of each annotation linked to a favorite booth, with one row
     * per annotation because of the group by. The favorite filter comes from FavoritesManager and
     * sits in the where clause. As in getBoothsWithLogosInMapQuery, uuidClause continues
     * "<annotation table>." inside the join condition.
     */
    public static DBQuery getFavoriteBoothsInMapQuery(Context context, String uuidClause) {
        DatabaseEntityHelper.DatabaseEntityAliases match = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;

        String accessQuery = FavoritesManager.getInstance(context).getFavoriteUuidsQueryForEntity(match);

        String annotationsTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        String query = "select " + ((EntityColumns.ANNOTATION) null).CENTROID_NORMALIZED +
                " from " + annotationsTable +
                " join " + boothLocationTable + " on " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION + "=" + annotationsTable + "." + ((EntityColumns.ANNOTATION) null).UUID +
                "  and " + annotationsTable + "." + uuidClause +
                " join " + boothTable + " on " + boothTable + "." + ((EntityColumns.BOOTH) null).UUID + "=" + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH +
                " where " + accessQuery +
                " group by " + annotationsTable + "." + ((EntityColumns.ANNOTATION) null).UUID;

        DBQuery result = new DBQuery();
        result.alias = match;
        result.wherePart = query;
        result.orderByPart = "raw";
        return result;
    }

    /**
     * Builds "<entity>.uuid in (...)" from the favorite uuids and skips null or empty ones.
     * Attendees use ".UUID", and a null entity gives an unqualified " uuid in (".
     */
    public static String getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases dbEntity, ArrayList<String> favUuids) {
        StringBuilder query = new StringBuilder();

        if (dbEntity == null) {
            query.append(" uuid in (");
        } else if (dbEntity.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)) {
            query.append(dbEntity).append(".UUID" + " in (");
        } else {
            query.append(dbEntity).append("." + "uuid in (");
        }

        if (favUuids != null) {
            for (String favoriteUuid : favUuids) {
                if (!TextUtils.isEmpty(favoriteUuid)) {
                    query.append("'").append(favoriteUuid).append("',");
                }
            }

            // The last character is a comma only when at least one uuid was appended. Otherwise it
            // is "(" and nothing is deleted, which leaves "in ()"; SQLite accepts that form and
            // matches no rows with it.
            String lastChar = query.toString().substring(query.length() - 1, query.length());
            if (lastChar.equals(",")) {
                query.deleteCharAt(query.length() - 1);
            }
        }

        query.append(")");

        // Every entity except attendees gets the access term quoted as '1'. For a null entity the
        // access column is left unqualified.
        if (dbEntity == null || !dbEntity.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)) {
            // Only entries accessible in the current event
            query.append(" and ").append(dbEntity == null ? "" : dbEntity + ".").append(EntityColumns.ACCESS).append(" = '1'");
        } else
            query.append("");

        return query.toString();
    }

    /**
     * Returns the favorites of one entity with the entity's default sort. The selection is taken
     * from FavoritesManager as is, without passing through getAccessQuery.
     */
    public static DBQuery getFavoritesQueryForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases entity) {

        String query = FavoritesManager.getInstance(context).getFavoriteUuidsQueryForEntity(entity);

        DBQuery result = new DBQuery();
        result.alias = entity;
        result.wherePart = query;
        result.orderByPart = DatabaseEntityHelper.getSortOrder(entity);
        return result;
    }

    /**
     * Builds an equality match on one field plus the access filter, selecting only id and uuid
     * unless fullListSearch is set. Unlike the search builders above, the clause is always built,
     * so a null searchValue is concatenated as the text "null".
     */
    public static DBQuery getFirstRowQueryForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases dbEntity, String searchField, String searchValue, boolean fullListSearch) {

        String[] selection;
        if (!fullListSearch) {
            selection = new String[]{EntityColumns._ID, EntityColumns.UUID};
        } else {
            selection = null;
        }

        searchField = getAccessQuery(context, dbEntity, searchField + " = '" + searchValue + "'");

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.selectPart = selection;
        result.wherePart = searchField;
        result.orderByPart = DatabaseEntityHelper.getSortOrder(dbEntity);
        return result;
    }

    /**
     * Builds "<resolved entity>.<LISTS uuid> in (...)" from a space-separated uuid string. The
     * alias is lower-cased with the default locale before
     * DatabaseEntityHelper.resolveToDatabaseEntity maps it. When there are no parts the result is
     * "in ()".
     */
    public static String getFlexibleListsQuery(String alias, String uuid) {
        StringBuilder uuids = new StringBuilder();
        for (String part : Utils.getListFromSpaceSeparatedString(uuid)) {
            uuids.append("'").append(part).append("',");
        }
        if (uuids.length() > 0) {
            uuids.deleteCharAt(uuids.length() - 1);
        }
        String listsTableName = DatabaseEntityHelper.resolveToDatabaseEntity(alias.toLowerCase(Locale.getDefault())) + "." + EntityColumns.LISTS.UUID;

        //noinspection StringBufferReplaceableByString
        return uuids.insert(0, listsTableName + " in (").append(")").toString();
    }

    /**
     * Does the reverse of getDBQueryFromListQueryProvider for the same four fields. Provider
     * settings such as join, groupBy and the filter columns stay at their defaults.
     */
    public static ListQueryProvider getListQueryProviderFromDBQuery(DBQuery query) {
        ListQueryProvider provider = new ListQueryProvider();
        provider.dbEntity = query.alias;
        provider.query = query.wherePart;
        provider.projection = query.selectPart;
        provider.sortOrder = query.orderByPart;
        return provider;
    }

    /**
     * Returns one list row by uuid with its title, entity type, items and highlight-on-maps flag,
     * after the access filter is applied.
     */
    public static DBQuery getListsQuery(Context context, String uuid) {

        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.LISTS;
        String[] projection = new String[]{EntityColumns._ID, EntityColumns.LISTS.TITLE, EntityColumns.LISTS.ENTITY_TYPE, EntityColumns.LISTS.ITEMS, EntityColumns.LISTS.HIGHLIGHT_ON_MAPS};
        String query = EntityColumns.LISTS.UUID + "='" + uuid + "'";
        query = getAccessQuery(context, dbEntity, query);

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.selectPart = projection;
        result.wherePart = query;
        return result;
    }

    /**
     * Searches locations, selecting id and row top unless fullListSearch is set. The equality
     * clause is built only when both the column and the key are non-empty; otherwise dbTableColumn
     * passes through as the selection.
     */
    public static DBQuery getLocationFirstRowQuery(Context context, String searchKey, String dbTableColumn, boolean fullListSearch) {

        String[] selection = null;
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.LOCATION;
        if (!fullListSearch) {
            selection = new String[]{EntityColumns._ID, EntityColumns.ROW_TOP};
        }

        if (!TextUtils.isEmpty(dbTableColumn) && !TextUtils.isEmpty(searchKey)) {
            dbTableColumn = dbTableColumn + "='" + searchKey + "'";
        }

        dbTableColumn = getAccessQuery(context, dbEntity, dbTableColumn);

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.selectPart = selection;
        result.wherePart = dbTableColumn;
        result.orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
        return result;
    }

    /**
     * Adds the access filter to a caller-supplied location selection and uses the projection and
     * sort unchanged.
     */
    public static DBQuery getLocationQuery(Context context, String[] projection, String selection, String sort) {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.LOCATION;
        selection = getAccessQuery(context, dbEntity, selection);

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.selectPart = projection;
        result.wherePart = selection;
        result.orderByPart = sort;
        return result;
    }

    /**
     * When queryOnly is false the selection starts as null, so the result holds only the access
     * term, or null when the table has no access column. The projection is uuid and link unless
     * fullListSearch is set.
     */
    public static DBQuery getMoreTabQuery(Context context, String searchField, String searchValue, String order, boolean fullListSearch, boolean queryOnly) {

        String[] selection = null;
        DatabaseEntityHelper.DatabaseEntityAliases moreTabEntityAlias = DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB;
        if (!fullListSearch) {
            selection = new String[]{EntityColumns.UUID, EntityColumns.LINK};
        }

        String query = null;
        if (queryOnly) {
            query = searchField + " ='" + searchValue + "'";
        }
        query = getAccessQuery(context, moreTabEntityAlias, query);

        DBQuery result = new DBQuery();
        result.alias = moreTabEntityAlias;
        result.selectPart = selection;
        result.wherePart = query;
        result.orderByPart = order;
        return result;
    }

    /**
     * Appends an OR group on the entity's title column to an optional base selection. Each array
     * item is an operator-and-operand suffix: base "x" with items {"='a'", "='b'"} yields "x and
     * (<entity>.<TITLE>='a' or <entity>.<TITLE>='b')".
     */
    public static String getOnClickProductCategoryQuery(DatabaseEntityHelper.DatabaseEntityAliases dbEntity, String query, String[] orArray) {
        StringBuilder resultQuery = new StringBuilder();

        if (!TextUtils.isEmpty(query)) {
            resultQuery.append(query);
        }

        if (orArray != null && orArray.length > 0) {

            if (resultQuery.length() > 0) {
                resultQuery.append(" and (");
            } else {
                resultQuery.append("(");
            }

            for (String anOrArray : orArray) {
                resultQuery.append(dbEntity).append(".").append(EntityColumns.TITLE).append(anOrArray).append(" or ");
            }

            // The trailing " or " is exactly four characters, so this delete removes only the
            // separator left by the last item.
            resultQuery.delete(resultQuery.length() - 4, resultQuery.length());
            resultQuery.append(")");
        }

        return resultQuery.toString();
    }

    /**
     * Returns "<UUID> in ('p1','p2')" for the permission uuids, or null for a null or empty list.
     * Once the list has an item the inner length check always holds, because each item adds at
     * least three characters.
     */
    public static String getPermissionQuery(ArrayList<String> permisisonsUUID) {

        StringBuilder searchField = new StringBuilder();

        if (permisisonsUUID != null && permisisonsUUID.size() > 0) {
            for (String permissionUuid : permisisonsUUID) {
                searchField.append("'").append(permissionUuid).append("',");
            }

            if (searchField.length() > 0) {
                //noinspection StringBufferReplaceableByString
                searchField = searchField.deleteCharAt(searchField.length() - 1);
                searchField.insert(0, EntityColumns.UUID + " in (").append(")");
                return searchField.toString();
            }
        }

        return null;
    }

    /**
     * Uses the defaults that allow both root and sub-sessions, so no parent filter is added.
     */
    public static String getPreviewSessionsQuery(String where) {
        return getPreviewSessionsQuery(where, true, true, true);
    }

    /**
     * Returns one product category by uuid with the access filter and the category's default sort.
     */
    public static DBQuery getProductCategoriesQuery(Context context, String searchValue) {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
        String searchField = getAccessQuery(context, dbEntity, EntityColumns.UUID + " = '" + searchValue + "'");
        String orderBy = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.wherePart = searchField;
        result.orderByPart = orderBy;
        return result;
    }

    /**
     * Generic builder that adds the access filter to the selection and stores the projection and
     * sort unchanged.
     */
    public static DBQuery getQueryForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases dbEntity, String[] projection, String query, String sort) {
        query = getAccessQuery(context, dbEntity, query);

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.selectPart = projection;
        result.wherePart = query;
        result.orderByPart = sort;
        return result;
    }

    /**
     * Turns a list provider into a DBQuery by combining its base selection, the user's filters, a
     * submitted query, the access filter, and its join, group-by and sort. Returns null for a null
     * provider. The result is either a plain selection with a sort, or a full select statement
     * with the sort "raw" when a join must be expanded.
     */
    public static DBQuery getQueryForListQueryProvider(Context context, ListQueryProvider provider, String[] filters, String submitQuery) {

        if (provider == null) {
            return null;
        }

        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = provider.dbEntity;
        String tableName = DatabaseEntityHelper.getTableName(dbEntity);
        String[] projection = provider.projection;
        String selection = provider.query;

        StringBuilder query = new StringBuilder();
        if (selection != null) {
            query.append(selection);
        }
        String joinTable = provider.join;
        String groupBy = provider.groupBy;
        String sort = provider.sortOrder;
        // An empty provider sort falls back to the entity default before either branch, so the
        // full-statement branch can append an order by whenever the entity has a default.
        if (TextUtils.isEmpty(sort)) {
            sort = DatabaseEntityHelper.getSortOrder(dbEntity);
        }

        // Each filter is an operator-and-operand suffix that is applied to every filter column and
        // OR-ed together. With filters {" like '%a%'"}, filterColumn "title" and filterColumns
        // {"desc"}, the group becomes "(T.title like '%a%' or T.desc like '%a%')" and is joined to
        // a non-empty base with " and ". provider.filterColumns must be non-null whenever filters
        // are applied.
        if (!provider.disableSearch && (filters != null && filters.length > 0)) {

            if (!TextUtils.isEmpty(query.toString())) {
                query.append(" and (");
            } else {
                query = new StringBuilder("(");
            }

            for (String filter : filters) {
                query.append(tableName).append(".").append(provider.filterColumn).append(filter).append(" or ");
            }

            // The trailing " or " is four characters long; it is cut after the main column's terms
            // and again after each extra column's terms.
            StringBuilder queryBuilder = new StringBuilder(query.substring(0, query.length() - 4));

            String filterColumns[] = provider.filterColumns;
            if (filterColumns.length > 0) {
                for (String filterColumn : filterColumns) {
                    queryBuilder.append(" or ");
                    for (String filter : filters) {
                        queryBuilder.append(tableName).append(".").append(filterColumn).append(filter).append(" or ");
                    }
                    queryBuilder = new StringBuilder(queryBuilder.substring(0, queryBuilder.length() - 4));
                }
            }

            query = new StringBuilder(queryBuilder.toString().concat(")"));
        }

        // A submitted query is appended with " and ". Before that, any "and <parent column> is
        // null" text is removed from the existing selection, so a root-only restriction written in
        // that form no longer applies. When the selection so far is empty, the submitted query
        // becomes the whole selection.
        if (!TextUtils.isEmpty(submitQuery)) {
            if (TextUtils.isEmpty(query.toString())) {
                query = new StringBuilder();
            } else {
                query = new StringBuilder(query.toString().replaceAll("and " + EntityColumns.SESSION.PARENT.concat(" is null"), ""));
                query.append(" and ");
            }
            query.append(submitQuery);
        }

        // The access filter wraps everything built so far, including the filter group and the
        // submitted query.
        query = new StringBuilder(getAccessQuery(context, dbEntity, query.toString()));

        // The condition reduces to two cases: there is no join table, or there is a join table and
        // the selection already contains "join" but not "select". In those cases the selection
        // stays a plain where clause; otherwise a full statement is built with the provider's join
        // text.
        if ((TextUtils.isEmpty(joinTable) || query.toString().contains("join")) && (TextUtils.isEmpty(joinTable) || (!query.toString().contains("select") || !query.toString().contains("join")))) {

            if (!TextUtils.isEmpty(groupBy)) {
                query = new StringBuilder("".concat(query.toString()).concat(" group by ").concat(groupBy));
            }

            // A "raw" or empty sort is replaced by the entity default here, because this branch
            // returns a plain selection that needs a real sort.
            if (TextUtils.isEmpty(sort) || sort.equals("raw"))
                sort = DatabaseEntityHelper.getSortOrder(dbEntity);

        } else {

            // Lists the projection columns, or "<table>.*" when there are none. The join text then
            // follows the table name verbatim, so it must begin with a join keyword.
            String sqlQuery = "".concat("select ");

            if (projection != null && projection.length > 0) {

                for (String columnName : projection) {
                    sqlQuery = sqlQuery.concat(columnName).concat(",");
                }
                sqlQuery = sqlQuery.substring(0, sqlQuery.length() - 1);
            } else {
                sqlQuery = sqlQuery.concat(tableName).concat(".*");
            }

            sqlQuery = sqlQuery.concat(" from ").concat(tableName).concat(" ").concat(joinTable);

            if (!TextUtils.isEmpty(query.toString())) {
                sqlQuery = sqlQuery.concat(" where ").concat(query.toString());
            }

            if (!TextUtils.isEmpty(groupBy)) {
                sqlQuery = sqlQuery.concat(" group by ").concat(groupBy);
            }

            if (!TextUtils.isEmpty(sort)) {
                sqlQuery = sqlQuery.concat(" order by ").concat(sort);
            }

            query = new StringBuilder(sqlQuery);
            // The sort is already inside the statement, so the DBQuery sort becomes the "raw"
            // marker.
            sort = "raw";
        }

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.selectPart = projection;
        result.wherePart = query.toString();
        result.orderByPart = sort;
        return result;
    }

    /**
     * Searches booths on the map by title or booth number. Left joins pull in each booth's booth
     * number and its track's short title and color, so booths without a location or a track still
     * appear. An empty key gives "like null", which matches no rows.
     */
    public static DBQuery getSearchInMapQuery(Context context, String searchKey) {
        DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String boothTable = DatabaseEntityHelper.getTableName(entity);

        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String trackTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.TRACK);
        String likeStr = !TextUtils.isEmpty(searchKey) ? " like " + android.database.DatabaseUtils.sqlEscapeString("%" + searchKey + "%") : " like null ";

        String searchField = boothTable + "." + ((EntityColumns.BOOTH) null).TITLE + likeStr;
        // The access filter is applied to each side separately before the sides are joined with "
        // or ", giving "(title like k) and A or ( boothNumber like k) and A". Because "and" binds
        // tighter than "or", each side is checked against access on its own. boothNumber is the
        // alias defined in the select that follows.
        String query = getAccessQuery(context, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, searchField);

        String boothNumber = " boothNumber" + likeStr;
        String byBoothNumberQuery = getAccessQuery(context, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, boothNumber);

        query = query.concat(" or ").concat(byBoothNumberQuery);

        query = "select " + boothTable + ".*," + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER + " as boothNumber, " + trackTable + "." + EntityColumns.TRACK.SHORT_TITLE + " as trackName, " + trackTable + "." + EntityColumns.TRACK.COLOR + " as trackColor from " + boothTable + " left join " + boothLocationTable + " on " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).UUID + " left join " + trackTable + " on " + trackTable + "." + EntityColumns.TRACK.UUID + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).TRACK_UUID + " where " + query + " order by " + DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);

        DBQuery result = new DBQuery();
        result.alias = entity;
        result.wherePart = query;
        result.orderByPart = "raw";
        return result;
    }

    /**
     * Reads the location row whose uuid equals sessionUuid and returns its id and annotation
     * column, with the access filter applied.
     */
    public static DBQuery getSessionLocationFirstRowQuery(Context context, String sessionUuid) {

        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.LOCATION;
        String[] projection = {EntityColumns._ID, ((EntityColumns.LOCATION) null).ANNOTATION};
        String query = EntityColumns.UUID + " = '" + sessionUuid + "'";
        query = getAccessQuery(context, dbEntity, query);

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.selectPart = projection;
        result.wherePart = query;
        return result;
    }

    /**
     * Here condition is the column and selection is the value. When both are non-empty they yield
     * "condition='selection'"; otherwise condition alone is used, which may be a ready-made clause
     * or null. The result is sorted by DatabaseEntityHelper.getSessionSortByRank(null).
     */
    public static DBQuery getSessionQuery(Context context, String[] projection, String selection, String condition) {

        DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        if (!TextUtils.isEmpty(condition) && !TextUtils.isEmpty(selection)) {
            selection = condition + "='" + selection + "'";
        } else {
            selection = condition;
        }
        selection = getAccessQuery(context, entity, selection);

        String orderBy = DatabaseEntityHelper.getSessionSortByRank(null);

        DBQuery result = new DBQuery();
        result.alias = entity;
        result.selectPart = projection;
        result.wherePart = selection;
        result.orderByPart = orderBy;
        return result;
    }

    /**
     * Returns the sessions in the same recurring series that start on a different date, plus the
     * session itself. SQL "and" binds tighter than "or", so the clause reads "(series and
     * different date) or uuid = session". START_TIME_EPOCH is divided by 1000, so it holds
     * milliseconds, while sessionStartDate goes straight into date(..., 'unixepoch') and so must
     * be in seconds. Dates are compared in UTC because no 'localtime' modifier is used.
     */
    public static DBQuery getSessionRecurringSiblingsDifferentDay(String sessionUuid, String recurringUuid, String sessionStartDate) {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        String selection = EntityColumns.RECURRING_SESSION + " = '" + recurringUuid + "'";
        selection += " AND date(" + EntityColumns.START_TIME_EPOCH + "/1000, 'unixepoch')<>date('" + sessionStartDate + "', 'unixepoch')";
        selection += " OR " + EntityColumns.UUID + "='" + sessionUuid + "'";

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.wherePart = selection;
        result.orderByPart = DatabaseEntityHelper.getSessionSortByOrder();
        return result;
    }

    /**
     * Has the same shape as the date variant but compares hour and minute with "%H%M", for example
     * "0930". It returns siblings that start at a different UTC clock time, plus the session
     * itself.
     */
    public static DBQuery getSessionRecurringSiblingsDifferentTime(String sessionUuid, String recurringUuid, String sessionStartTime) {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        String selection = EntityColumns.RECURRING_SESSION + " = '" + recurringUuid + "'";
        selection += " AND strftime('%H%M', " + EntityColumns.START_TIME_EPOCH + "/1000, 'unixepoch')<>strftime('%H%M', '" + sessionStartTime + "', 'unixepoch')";
        selection += " OR " + EntityColumns.UUID + "='" + sessionUuid + "'";

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.wherePart = selection;
        result.orderByPart = DatabaseEntityHelper.getSessionSortByOrder();
        return result;
    }

    /**
     * Uses the defaults that allow both root and sub-sessions, so only the non-preview condition
     * is added.
     */
    public static String getSessionsQuery(String where) {
        return getSessionsQuery(where, true, true, true);
    }

    /**
     * Keeps only moderator rows. A search clause is parenthesised so that its "or" terms stay
     * inside the "and".
     */
    public static String getSpeakersCollectionQuery(String searchKey) {
        String collectionFilter = EntityColumns.ISMODERATOR + " = " + 1;
        collectionFilter = !TextUtils.isEmpty(searchKey)
                ? collectionFilter.concat(" and (").concat(searchKey).concat(")")
                : collectionFilter;
        return collectionFilter;
    }

    /**
     * Returns the tracks used by rows of the given entity that match the query. The join matches
     * the entity's track uuid to the track uuid, and grouping by track keeps one row per track.
     * The alias is switched to TRACK afterwards because the rows returned are track rows.
     */
    public static DBQuery getTracksQueryForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases entity, String query) {

        String trackTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.TRACK);
        String tableName = DatabaseEntityHelper.getTableName(entity);
        query = getAccessQuery(context, entity, query);
        query = "select " + trackTable + ".* from " + trackTable +
                " join " + tableName + " on " + tableName + "." + EntityColumns.TRACK_UUID + "=" + trackTable + "." + EntityColumns.TRACK.UUID +
                " where " + query +
                " group by " + trackTable + "." + EntityColumns.TRACK.UUID +
                " order by " + DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.TRACK);

        entity = DatabaseEntityHelper.DatabaseEntityAliases.TRACK;
        DBQuery result = new DBQuery();
        result.alias = entity;
        result.wherePart = query;
        result.orderByPart = "raw";
        return result;
    }

    /**
     * Returns unread event news rows. With a uuid it returns those tied to that more-tab entry;
     * without one it returns those tied to none, meaning null or empty. A non-empty link narrows
     * the result further by more-tab link. The sort is the event news default.
     */
    public static DBQuery getUnReadEventNewsQuery(String uuid, String link) {
        DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS;
        String[] projection = {EntityColumns.UUID, EntityColumns.MORE_TAB_UUID};
        String selection = EntityColumns.EVENT_NEWS.READ + "= 0";
        if (!TextUtils.isEmpty(uuid)) {
            selection += " and " + EntityColumns.MORE_TAB_UUID + " = '" + uuid + "'";
        } else {
            selection += " and (" + EntityColumns.MORE_TAB_UUID + " is null or " + EntityColumns.MORE_TAB_UUID + " is '')";
        }

        if (!TextUtils.isEmpty(link)) {
            selection += " and " + EntityColumns.MORE_TAB_LINK + " = '" + link + "'";
        }

        String sort = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS);
        DBQuery query = new DBQuery();
        query.alias = entity;
        query.selectPart = projection;
        query.wherePart = selection;
        query.orderByPart = sort;
        return query;
    }

    /**
     * Works like the attendee builder but for a scan row, which is kept only when at least one of
     * the listed contact fields has a non-empty value. length() of a null or empty field is null
     * or 0, and either counts as false.
     */
    public static ListQueryProvider getScanContactDetailsProvider(String uuid) {
        String selectQuery = String.format("SELECT * FROM " + DatabaseEntityHelper.DatabaseEntityAliases.SCAN.name() + " WHERE UUID = '%s'", uuid);
        String query = "(";
        query += "length(" + "phone" + ") >0";
        query += " or length(" + "email" + ") >0";
        query += " or length(" + "website" + ") >0";
        query += " or length(" + "fax" + ") >0";
        query += " or length(" + "street" + ") >0";
        query += " or length(" + "country" + ")";
        query += " or length(" + "company_1" + ") >0";
        query += " or length(" + "company_2" + ") >0";
        query += " or length(" + "company_3" + ") >0";
        query += " or length(" + "zip" + ") >0";
        query += " or length(" + "city" + ") >0";
        query += ")";
        ListQueryProvider provider = new ListQueryProvider();
        provider.query = selectQuery.concat(" AND ").concat(query);
        return provider;
    }

    /**
     * Returns the organizer contacts of a session. Moderator rows with the session uuid and the
     * category 'organizer' are joined to persons and then to their contact details. The session
     * and category columns are unqualified, so their names must not also occur in the person or
     * contact tables.
     */
    public static DBQuery getModeratorPersonContactDetailQuery(String uuid, String mquery) {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
        String moderatorTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR);
        String tableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PERSON);
        String contactTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        String query = " select " + contactTableName + ".*," + tableName + "." + ((EntityColumns.PERSON) null).FULL_NAME + "  from " + moderatorTableName
                + " join " + tableName + " on " + moderatorTableName + "." + ((EntityColumns.MODERATOR) null).PERSON + "=" + tableName + "." + ((EntityColumns.PERSON) null).UUID
                + " join " + contactTableName + " on " + contactTableName + "." + EntityColumns.UUID + "=" + tableName + "." + ((EntityColumns.PERSON) null).UUID
                + " where " + ((EntityColumns.MODERATOR) null).SESSIONUUID + " ='" + uuid + "' and " + ((EntityColumns.MODERATOR) null).CATEGORY + " ='organizer' and " + mquery;
        query = query.concat(" and " + tableName + "." + ((EntityColumns.PERSON) null).ACCESS + " = 1");

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.wherePart = query;
        result.orderByPart = "raw";
        return result;
    }

    /**
     * Unlike the other search builders, an incomplete search pair sets the selection to null, so
     * only the access term remains.
     */
    public static DBQuery getTrackQuery(Context context, String searchField, String searchValue, String orderBy) {
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.TRACK;
        if (!TextUtils.isEmpty(searchField) && !TextUtils.isEmpty(searchValue))
            searchField = searchField + "='" + searchValue + "'";
        else
            searchField = null;
        searchField = getAccessQuery(context, dbEntity, searchField);

        DBQuery result = new DBQuery();
        result.alias = dbEntity;
        result.wherePart = searchField;
        result.orderByPart = orderBy;
        return result;
    }

    /**
     * Limits sessions to preview ones and can further limit them to root or child sessions. When
     * bothRootAndSubSession is true the parent filter is skipped; otherwise onlyRootSession wins
     * over onlySubSession, and a child is a row whose parent is neither null nor empty. For where
     * "x" with roots only, the result is " (x)  and (SESSION.<PREVIEW_SESSION> = 1) and
     * (SESSION.<PARENT> is null)". If both flags are false, no parent filter is added.
     */
    public static String getPreviewSessionsQuery(String where, boolean bothRootAndSubSession, boolean onlyRootSession, boolean onlySubSession) {
        String query = "(" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "." + EntityColumns.PREVIEW_SESSION + " = 1)";

        if (where != null) {
            query = " (" + where + ")  and " + query;
        }

        if (!bothRootAndSubSession) {

            if (onlyRootSession) {
                query = query + " and (" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "." + EntityColumns.PARENT + " is null)";
            } else if (onlySubSession) {
                query = query + " and (" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "." + EntityColumns.PARENT + " is not null and " + DatabaseEntityHelper.DatabaseEntityAliases.SESSION +
                        "." + EntityColumns.PARENT + " is not '')";
            }
        }

        return query;
    }

    /**
     * Complements getPreviewSessionsQuery: a preview flag of 0 or null counts as a regular
     * session, and the root and sub-session flags work the same way as there.
     */
    public static String getSessionsQuery(String where, boolean bothRootAndSubSession, boolean onlyRootSession, boolean onlySubSession) {
        String query = "(" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "." + EntityColumns.PREVIEW_SESSION + " = 0" + " or "
                + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "." + EntityColumns.PREVIEW_SESSION + " is null)";

        if (where != null) {
            query = " (" + where + ")  and " + query;
        }

        if (!bothRootAndSubSession) {

            if (onlyRootSession) {
                query = query + " and (" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "." + EntityColumns.PARENT + " is null)";
            } else if (onlySubSession) {
                query = query + " and (" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "." + EntityColumns.PARENT + " is not null and " + DatabaseEntityHelper.DatabaseEntityAliases.SESSION +
                        "." + EntityColumns.PARENT + " is not '')";
            }
        }

        return query;
    }
}
