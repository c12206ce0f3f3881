/*
 * Builds the list of cursor adapters that make up a sectioned search across event entities, and
 * routes a tap on a result to the right screen. getOmniSearchAdaptersList creates one adapter per
 * section through createDefaultSearchAdapter or createSearchAdapter, giving each a title key, an
 * optional base query and the filter columns from getFilterColumnsForEntity. That method joins the
 * title column, an optional description column and the display columns from
 * getDisplayColumnsForEntity. The order in which adapters are added sets the section order, and
 * the session sections depend on the event configuration. handleSearchOnClick looks up the tapped
 * group's adapter, sends documents and brands to their own handlers, and otherwise opens a detail
 * view with a query provider extended by the search terms.
 */
package com.sollezo.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.SearchAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.listview.ListViewItemClickListenerImpl;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.DocumentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OmniSearchUtils {

    /**
     * Returns true only for the eleven ordinals listed, and false for null or any other ordinal.
     * Because the match is by ordinal, inserting or reordering constants in DatabaseEntityAliases
     * changes which entities qualify, with no compile error.
     */
    public static boolean isDescriptionSearchable(DatabaseEntityAliases dbEntity){
        if(dbEntity != null){
            // entities are matched by their position in DatabaseEntityAliases
            switch (dbEntity.ordinal()) {
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 20:
                case 26:
                    return true;
            }
        }

        return false;
    }
    /**
     * Same as createSearchAdapter, with ROW_TOP as the first-letter column.
     */
    public static CustomSimpleCursorAdapter createDefaultSearchAdapter(Context context, String titleResourceName, String query, String[] filterColumns, DatabaseEntityHelper.DatabaseEntityAliases dbEntity) {
        return createSearchAdapter(context, titleResourceName, query, filterColumns, dbEntity, EntityColumns.ROW_TOP);
    }

    /**
     * The adapter comes from AdapterFactory, so the context must be an Activity or the cast
     * throws. Its query provider is then overwritten field by field: the title key, the entity and
     * the first-letter column (stored as filterColumn) are always replaced.
     */
    public static CustomSimpleCursorAdapter createSearchAdapter(Context context, String titleResourceName, String query, String[] filterColumns, DatabaseEntityHelper.DatabaseEntityAliases dbEntity, String firstLetterColumn) {
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId((Activity)context, dbEntity);

        //TODO passing title without fetched from strings
        cursorAdapter.setDetailSectionTitle(titleResourceName);
        cursorAdapter.getQueryProvider().entityTitle = titleResourceName;
        // A null query or null filterColumns keeps whatever the factory already put in the
        // provider. For example, the BOOTH section passes a null query and so keeps the factory's
        // query.
        cursorAdapter.getQueryProvider().query = query != null ? query : cursorAdapter.getQueryProvider().query;
        cursorAdapter.getQueryProvider().filterColumn = firstLetterColumn;
        cursorAdapter.getQueryProvider().dbEntity = dbEntity;
        cursorAdapter.getQueryProvider().filterColumns = filterColumns != null ? filterColumns : cursorAdapter.getQueryProvider().filterColumns;

        // Session entities get the default session sort, overriding any sort order the factory
        // set.
        if (DatabaseUtils.isSessionEntity(dbEntity)) {
            cursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper.getDefaultSessionSort();
        }
        return cursorAdapter;
    }

    /**
     * Returns a new list on each call, with columns in the order added. A null entity, or one with
     * no case here (MORE_TAB, for example), gives an empty list.
     */
    public static ArrayList<String> getDisplayColumnsForEntity(DatabaseEntityAliases dbEntity){
        ArrayList<String> columns = new ArrayList<>();
        if(dbEntity != null) {
            switch (dbEntity) {
                case SESSION:

                    columns.add(EntityColumns.ROW_TOP);
                    columns.add(EntityColumns.ROW_BOTTOM);
                    columns.add(EntityColumns.PEOPLE_TITLES);
                    columns.add(EntityColumns.LOCATION_TITLE);
                    columns.add(EntityColumns.TYPE);
                    columns.add(EntityColumns.SESSION_TYPE);
                    columns.add(EntityColumns.TRACK_TITLE);
                    columns.add(EntityColumns.EXHIBITOR);
                    break;

                case DOCUMENT:
                    columns.add(EntityColumns.ROW_TOP);
                    columns.add(EntityColumns.ROW_BOTTOM);
                    break;

                case BRAND:
                    columns.add(EntityColumns.EXHIBITOR);
                    columns.add(EntityColumns.NAME);
                    columns.add(EntityColumns.LOCATION_TITLE);
                    columns.add(EntityColumns.ROW_TOP);
                    columns.add(EntityColumns.ROW_BOTTOM);
                    break;

                case PRODUCT_CATEGORY:
                    columns.add(EntityColumns.ROW_TOP);
                    columns.add(EntityColumns.ROW_BOTTOM);
                    columns.add(EntityColumns.EXHIBITOR);
                    break;

                case PRODUCT:
                case PRODUCT_SPECIAL:
                    columns.add(EntityColumns.LOCATION_TITLE);
                    columns.add(EntityColumns.EXHIBITOR);
                    columns.add(EntityColumns.ROW_TOP);
                    columns.add(EntityColumns.ROW_BOTTOM);
                    columns.add(EntityColumns.PRODUCTCATEGORIES);
                    break;

                case PERSON:
                case PEOPLE:
                case SPEAKER:
                case MODERATOR:
                case RELATED_MODERATORS:
                    columns.add(EntityColumns.POSITION);
                    columns.add(EntityColumns.COMPANY);
                    columns.add(EntityColumns.FULL_NAME);
                    columns.add(EntityColumns.ROW_TOP);
                    columns.add(EntityColumns.ROW_BOTTOM);
                    columns.add(EntityColumns.EXHIBITOR);
                    break;

                case TOP_SPONSOR:
                case BOOTH:
                    columns.add(EntityColumns.ROW_TOP);
                    columns.add(EntityColumns.ROW_BOTTOM);
                    columns.add(EntityColumns.BRANDS);
                    columns.add(EntityColumns.TRACK_TITLE);
                    columns.add(EntityColumns.TYPE);
                    columns.add(EntityColumns.LOCATION_TITLE);
                    columns.add(EntityColumns.PEOPLE_TITLES);
                    columns.add(EntityColumns.PRODUCTCATEGORIES);
                    columns.add(EntityColumns.FIRST_PRODUCT_CATEGORY);
                    break;
            }
        }

        return columns;
    }


    /**
     * TITLE always comes first. DESCRIPTION comes second only when the event enables description
     * search and isDescriptionSearchable accepts the entity. For DOCUMENT without DESCRIPTION the
     * result is {TITLE, ROW_TOP, ROW_BOTTOM}. For MORE_TAB it is just TITLE, or TITLE and
     * DESCRIPTION.
     */
    public static String[] getFilterColumnsForEntity(DatabaseEntityAliases dbEntity){
        String[] filterColumnsResult;
        List<String> filterColumnsList = new ArrayList<>();
        filterColumnsList.add(EntityColumns.TITLE);
        if(CurrentEventConfigurationProvider.isSearchInDescriptionsEnabled() && isDescriptionSearchable(dbEntity)) {
            filterColumnsList.add(EntityColumns.DESCRIPTION);
        }
        //add the display columns so that it appears even if the description is not search enabled.
        filterColumnsList.addAll(getDisplayColumnsForEntity(dbEntity));

        // The array is sized exactly to the list, so toArray fills it in place and returns it.
        filterColumnsResult = new String[filterColumnsList.size()];
        filterColumnsList.toArray(filterColumnsResult);

        return filterColumnsResult;
    }

    /**
     * Rebuilds every adapter and rereads the configuration on each call. Sections appear in the
     * order added: exhibitors, categories, products, the session sections, persons, brands,
     * documents if present, and more. That gives 10 or 11 adapters when sessions and subsessions
     * are separate, and 8 or 9 otherwise.
     */
    public static ArrayList<CustomSimpleCursorAdapter> getOmniSearchAdaptersList(Context context) {
        String query;
        ArrayList<CustomSimpleCursorAdapter> adaptersList = new ArrayList<>();
        adaptersList.add(createDefaultSearchAdapter(context, "menu_section_your_event_exhibitors", null, getFilterColumnsForEntity(DatabaseEntityAliases.BOOTH),DatabaseEntityAliases.BOOTH));
        adaptersList.add(createDefaultSearchAdapter(context, "menu_section_your_event_categories", null, getFilterColumnsForEntity(DatabaseEntityAliases.PRODUCT_CATEGORY),DatabaseEntityAliases.PRODUCT_CATEGORY));
        adaptersList.add(createDefaultSearchAdapter(context, "menu_section_your_event_products", null, getFilterColumnsForEntity(DatabaseEntityAliases.PRODUCT),DatabaseEntityAliases.PRODUCT));

        // In separate mode, four session sections are added in order: sessions, subsessions,
        // session preview and subsession preview. Each is built from its own query with the same
        // SESSION filter columns. Only the two non-preview ones are marked as in detail view, and
        // the subsession ones are flagged with setIsSubSession(true).
        if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
            //sessions
            query = DBQueriesProvider.getSessionsQuery(null, false, true, false);
            CustomSimpleCursorAdapter sessionsAdapter = createDefaultSearchAdapter(context, "menu_section_your_event_sessions", query, getFilterColumnsForEntity(DatabaseEntityAliases.SESSION),DatabaseEntityAliases.SESSION);
            sessionsAdapter.setIsInDetailView();
            adaptersList.add(sessionsAdapter);
            //subsessions
            query = DBQueriesProvider.getSessionsQuery(null, false, false, true);
            CustomSimpleCursorAdapter subSessionsAdapter = createDefaultSearchAdapter(context, "subsessions", query, getFilterColumnsForEntity(DatabaseEntityAliases.SESSION),DatabaseEntityAliases.SESSION);
            subSessionsAdapter.setIsInDetailView();
            subSessionsAdapter.setIsSubSession(true);
            adaptersList.add(subSessionsAdapter);
            //session preview
            query = DBQueriesProvider.getPreviewSessionsQuery(null, false, true, false);
            // Reassigning the local variable here does not affect the sessions adapter already
            // added to the list. The list keeps both adapters.
            sessionsAdapter = createDefaultSearchAdapter(context, "session_preview_label", query, getFilterColumnsForEntity(DatabaseEntityAliases.SESSION),DatabaseEntityAliases.SESSION);
            // Only the preview adapters get setDisplaySection(false, null).
            sessionsAdapter.setDisplaySection(false, null);
            adaptersList.add(sessionsAdapter);

            //subsession preview
            query = DBQueriesProvider.getPreviewSessionsQuery(null, false, false,true);
            subSessionsAdapter = createDefaultSearchAdapter(context, "subsession_preview_label", query, getFilterColumnsForEntity(DatabaseEntityAliases.SESSION),DatabaseEntityAliases.SESSION);
            subSessionsAdapter.setDisplaySection(false, null);
            subSessionsAdapter.setIsSubSession(true);
            adaptersList.add(subSessionsAdapter);

        } else{
            // Sessions
            query = DBQueriesProvider.getPreviewSessionsQuery(null);
            CustomSimpleCursorAdapter customSimpleCursorAdapter = createDefaultSearchAdapter(context, "session_preview_label", query, getFilterColumnsForEntity(DatabaseEntityAliases.SESSION),DatabaseEntityAliases.SESSION);
            customSimpleCursorAdapter.setDisplaySection(false, null);
            customSimpleCursorAdapter.setIsInDetailView();
            adaptersList.add(customSimpleCursorAdapter);

            query = DBQueriesProvider.getSessionsQuery(null);
            customSimpleCursorAdapter = createDefaultSearchAdapter(context, "menu_section_your_event_sessions", query, getFilterColumnsForEntity(DatabaseEntityAliases.SESSION),DatabaseEntityAliases.SESSION);
            customSimpleCursorAdapter.setIsInDetailView();
            adaptersList.add(customSimpleCursorAdapter);
        }

        //Meg people
        query = null;
        // A null query makes the person section keep the factory query, because
        // createSearchAdapter ignores null.
        adaptersList.add(createDefaultSearchAdapter(context, "menu_section_meg_persons", query, getFilterColumnsForEntity(DatabaseEntityAliases.PERSON), DatabaseEntityAliases.PERSON));

        // Brands
        adaptersList.add(createSearchAdapter(context, "menu_section_your_event_brands", null, getFilterColumnsForEntity(DatabaseEntityAliases.BRAND), DatabaseEntityAliases.BRAND, EntityColumns.FIRST_LETTER));

        // Documents
        if (DocumentUtils.documentsLocked(context, null)) {
            // When documentsLocked is true, the section uses documentsQuery instead. If that query
            // is null or empty, the documents section is left out entirely, which shifts the
            // position of the "more" section.
            String documentsQuery = DBQueriesProvider.documentsQuery(context);
            if (!TextUtils.isEmpty(documentsQuery)) {
                adaptersList.add(createDefaultSearchAdapter(context, "menu_section_your_event_documents", documentsQuery, getFilterColumnsForEntity(DatabaseEntityAliases.DOCUMENT),DatabaseEntityAliases.DOCUMENT));
            }
        } else {
            // When documents are not locked, the section always appears with the factory query.
            adaptersList.add(createDefaultSearchAdapter(context, "menu_section_your_event_documents", null, getFilterColumnsForEntity(DatabaseEntityAliases.DOCUMENT),DatabaseEntityAliases.DOCUMENT));
        }

        // More
        adaptersList.add(createSearchAdapter(context, "more_tab_items", null, getFilterColumnsForEntity(DatabaseEntityAliases.MORE_TAB), DatabaseEntityAliases.MORE_TAB, EntityColumns.TITLE));
        // The "more" section, added just above, is the last one and uses TITLE as its first-letter
        // column.
        return adaptersList;
    }


    /**
     * Returns without action when the search adapter, the group's adapter or the tapped item is
     * null. The context is cast to Activity in the document branch and at launch, so it must be an
     * Activity.
     */
    public static void handleSearchOnClick(Context context, SearchAdapter searchAdapter, String[] searchTerms, int groupPosition, int childPosition) {
        if (searchAdapter == null) return;

        CustomSimpleCursorAdapter cursorAdapter = searchAdapter.getGroupAdapter(groupPosition);
        if (cursorAdapter == null) return;

        DatabaseEntityAliases dbEntity = cursorAdapter.getQueryProvider().dbEntity;

        // The item is cast to a Cursor and read at its current row, which getItem is expected to
        // place on childPosition.
        Cursor item = (Cursor) cursorAdapter.getItem(childPosition);
        if(item == null){
            return;
        }

        // The UUID is read before the special cases. Only the detail-view path below uses this
        // variable.
        String uuid = item.getString(item.getColumnIndex(EntityColumns.UUID));

        // Handle the special cases
        // Document
        if (dbEntity != null && dbEntity.name().equalsIgnoreCase(DatabaseEntityAliases.DOCUMENT.name())) {
            // Entity names are compared case-insensitively. A document tap fetches the item again,
            // downloads the document by its UUID and returns without building a query provider.
            Cursor adapterItem = (Cursor) cursorAdapter.getItem(childPosition);
            DocumentUtils.downloadDocumentFromUuid((Activity)context, false, null, adapterItem.getString(adapterItem.getColumnIndex(EntityColumns.UUID)), null);
            return;
        }

        // Brands
        if (dbEntity != null && dbEntity.name().equalsIgnoreCase(DatabaseEntityAliases.BRAND.name())) {
            // A brand tap opens the brand handler only when the item is non-null, and returns
            // either way.
            Cursor brandUUID = (Cursor) cursorAdapter.getItem(childPosition);
            if(brandUUID != null) {
                ListViewItemClickListenerImpl.handleBrandsListClickListener(context, brandUUID.getString(brandUUID.getColumnIndex(EntityColumns.UUID)), false);
            }
            return;
        }

        // -----------------------------------------  Populate QueryProvider -----------------------------------------------------
        ListQueryProvider queryProvider;

        // Create a queryProvider from the adapter queryProvider not to modify it
        ListQueryProvider cursorAdapterQueryProvider = cursorAdapter.getQueryProvider();
        // Only this new provider is changed below. The += reassigns its own query field, so the
        // adapter's provider keeps its base query for later taps.
        queryProvider = new ListQueryProvider(cursorAdapterQueryProvider);


        // Add the search terms to the query
        // The query should now include the search terms
        if (searchTerms != null && searchTerms.length > 0) {

            // An existing base query is joined with " and ". An empty or null one is reset to "",
            // because += on a null String would start the text with "null". With base Q and terms
            // {a, b}, the query becomes Q + " and (" + ROW_TOP + "a or " + ROW_TOP + "b)".
            if (!TextUtils.isEmpty(queryProvider.query)) {
                queryProvider.query += " and ";
            } else {
                queryProvider.query = "";
            }

            //search in 'row top'
            queryProvider.query += "(" + EntityColumns.ROW_TOP + TextUtils.join(" or " + EntityColumns.ROW_TOP, searchTerms) + ")";
        }

        // Load the detailView
        Bundle args = new Bundle();
        // The detail link is built from the entity and the UUID read earlier, and the extended
        // provider travels with it under its own bundle key.
        args.putParcelable("MEGLINK_BUNDLE", new Meglink(MeglinkUtils.getDetailViewMeglink(dbEntity, uuid)));
        args.putParcelable("QUERY_PROVIDER_BUNDLE", queryProvider);

        // FragmentLauncher receives both bundle entries and opens the detail view.
        FragmentLauncher.handleMeglink((Activity)context, args);
    }
}
