/*
 * Builds the fragments that show entity lists, such as brands, sessions, booths, documents,
 * products, people and favorites. Each fragment is backed by one or more cursor adapters whose
 * ListQueryProvider holds a SQL where clause, a sort order and a section column.
 * getListViewFragment and getFavoritesListFragment are the two dispatchers: each switches on a
 * DatabaseEntityAliases value, calls the matching create method, then sets the title, entity,
 * empty-list text or favorite filters on the result. Most builders follow one order: create the
 * fragment from a Meglink, get an adapter from AdapterFactory, fill its query provider, pick a
 * section column, add the adapter and set a ListViewItemClickListenerImpl. When recommended items
 * are grouped, a first adapter for rows whose recommended column equals 1 is added before a second
 * adapter whose clause comes from getNonRecommendedQuery. All methods are static and keep no state
 * between calls.
 */
package com.sollezo.listview;

import android.app.Activity;
import android.text.TextUtils;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.BoothLocationAdapter;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.database.generated.EntityColumns.BOOTH;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.favorites.FavoriteEntity;
import com.sollezo.favorites.FavoriteEntityListViewFragment;
import com.sollezo.favorites.FavoriteEntityUtils;
import com.sollezo.favorites.FavoritesFilterItem;
import com.sollezo.favorites.FavoritesFilterItem.FavoritesFilterType;
import com.sollezo.favorites.FavoritesUtils;
import com.sollezo.favorites.SessionFavoriteListViewFragment;
import com.sollezo.main.BaseFragment;
import com.sollezo.map.MapParentViewFragment;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.list.AttendeesListFragment;
import com.sollezo.scan.list.ScansListFragment;
import com.sollezo.utils.DocumentUtils;

import java.util.List;

/**
 * Static factory with no fields; each call builds new fragments and adapters, so nothing is shared
 * between the fragments it returns.
 */
public class ListViewFragmentFactory {

    /**
     * Builds the attendee favorites screen without any cursor adapter: the where clause, the
     * favorites flag and the ATTENDEES entity go straight onto AttendeesListFragment, and the
     * title comes from the event-favorites localization key. getFavoritesListFragment uses it for
     * ATTENDEES and passes the favorites-filtered clause as query.
     */
    public static AttendeesListFragment createAttendeesFavoritesFragment(String query) {
        final AttendeesListFragment attendeesListFragment = new AttendeesListFragment();
        attendeesListFragment.setTitle(LocalizationManager.getString("menu_section_your_event_favorites"));
        attendeesListFragment.setAttendeesQuery(query);
        attendeesListFragment.setIsFavoritesList(true);
        attendeesListFragment.setEntity(DatabaseEntityAliases.ATTENDEES);
        return attendeesListFragment;
    }

    /**
     * Builds the brand list as a single adapter sectioned by first letter, with query used
     * unchanged as the where clause. With israFavorite true, the plain fragment made first is
     * replaced by one from FavoriteEntityListViewFragment.newInstance, which
     * getFavoritesListFragment then recognizes to set the entity, list type and empty text.
     */
    public static BaseFragment createBrandListFragment(Activity context, String query, Meglink meglink, boolean israFavorite) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        if (israFavorite) listViewFragment = FavoriteEntityListViewFragment.newInstance(meglink);
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.BRAND);
        // The adapter's own query provider is edited in place, so the clause set here is the one
        // that adapter uses.
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.query = query;
        adapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Builds the document list from one or two DOCUMENT adapters. The recommended adapter is added
     * only when groupBySections is true and israFavorite is false, so favorite lists never split
     * out recommended documents. Both adapters use the same document sort order.
     * getFavoritesListFragment calls it with groupBySections false, israFavorite true and
     * showRecommendedInSection true, which yields one adapter whose clause is the favorites query
     * unchanged.
     */
    public static ListViewFragment createDocumentListFragment(Activity context, String query, boolean groupBySections,
                                                              Meglink meglink, boolean israFavorite, boolean showRecommendedInSection) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        if (israFavorite) {
            listViewFragment = FavoriteEntityListViewFragment.newInstance(meglink);
        }
        if (groupBySections && !israFavorite) {
            //the first list contains only the recommended documents
            CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.DOCUMENT);
            ListQueryProvider queryProvider = adapter.getQueryProvider();
            // Recommended clause: for query "type=2" the result is the recommended column followed
            // by "=1 and  type=2"; for an empty or null query it is just the column followed by
            // "=1".
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED);
            queryBuilder.append("=1");
            if (!TextUtils.isEmpty(query)) {
                queryBuilder.append(" and  ");
                queryBuilder.append(query);
            }
            queryProvider.query = queryBuilder.toString();
            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);
            // Both the provider's sectionColumnName and the adapter's display section are set, so
            // rows in this adapter are grouped by their recommended flag.
            queryProvider.sectionColumnName = EntityColumns.RECOMMENDED;
            adapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            listViewFragment.addAdapter(adapter);
        }

        // This adapter holds the rest of the list. getNonRecommendedQuery adds the recommended=0
        // filter only when showRecommendedInSection is false; when it is true, recommended
        // documents also appear here under their first-letter section.
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.DOCUMENT);
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.query = getNonRecommendedQuery(query, showRecommendedInSection);
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);
        queryProvider.dbEntity = DatabaseEntityAliases.DOCUMENT;
        adapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Builds the event news list: one EVENT_NEWS adapter with query as its where clause. No
     * section column or sort order is set here, so those stay as AdapterFactory left them.
     */
    public static ListViewFragment createEventNewsListFragment(Activity context, Meglink meglink, String query) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.EVENT_NEWS);
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.query = query;
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Builds booth lists and is also used for TOP_SPONSOR in getListViewFragment. With
     * groupBySections true, a first BOOTH adapter holds recommended booths, sorted by the BOOTH
     * recommended sort order and sectioned by BOOTH.RECOMMENDED. The second adapter holds the
     * remainder, sectioned by first letter. There is no favorites flag here; booth favorites go
     * through createBoothFavoritesFragment.
     */
    public static ListViewFragment createBoothListFragment(Activity context, String query, boolean groupBySections,
                                                           Meglink meglink, boolean showRecommendedInSection) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        if (groupBySections) {
            CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.BOOTH);
            ListQueryProvider queryProvider = adapter.getQueryProvider();
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED);
            queryBuilder.append("=1");
            if (!TextUtils.isEmpty(query)) {
                queryBuilder.append(" and  ");
                queryBuilder.append(query);
            }
            queryProvider.query = queryBuilder.toString();
            queryProvider.sectionColumnName = BOOTH.RECOMMENDED;
            queryProvider.sortOrder = DatabaseEntityHelper.getRecommendedSortOrder(DatabaseEntityAliases.BOOTH);
            adapter.setDisplaySection(true, BOOTH.RECOMMENDED);
            listViewFragment.addAdapter(adapter);
        }
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.BOOTH);
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.query = getNonRecommendedQuery(query, showRecommendedInSection);
        adapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Builds the booth favorites screen as one BOOTH adapter in a FavoriteEntityListViewFragment.
     * The section column is derived from favoritesAlias and the filter type, and is used three
     * ways: for the adapter's section headers, as sectionColumnName and as filterColumn, so all
     * three agree. The sort order comes from the same pair. getFavoritesListFragment passes the
     * entity alias (BOOTH) in the favoritesAlias position, so the column depends on the entity and
     * the filter rather than on the favorites list type.
     */
    public static ListViewFragment createBoothFavoritesFragment(Activity context, String query, Meglink meglink,
                                                                FavoritesFilterType favoriteFilter, DatabaseEntityHelper.DatabaseEntityAliases favoritesAlias) {

        ListViewFragment listViewFragment = FavoriteEntityListViewFragment.newInstance(meglink);
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.BOOTH);
        adapter.setIsFavoritesList();
        adapter.setDisplaySection(true, FavoritesUtils.getSectionColumnFromFavoriteFilterType(favoritesAlias, favoriteFilter));
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.query = query;
        queryProvider.sectionColumnName = FavoritesUtils.getSectionColumnFromFavoriteFilterType(favoritesAlias, favoriteFilter);
        queryProvider.sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(favoritesAlias, favoriteFilter);
        queryProvider.filterColumn = FavoritesUtils.getSectionColumnFromFavoriteFilterType(favoritesAlias, favoriteFilter);
        queryProvider.dbEntity = DatabaseEntityAliases.BOOTH;
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Same shape as createBoothFavoritesFragment, but for PRODUCT: one adapter whose section, sort
     * and filter column are derived from favoritesAlias and favoriteFilter, with dbEntity set to
     * PRODUCT. It is declared to return BaseFragment, although it builds a
     * FavoriteEntityListViewFragment.
     */
    public static BaseFragment createProductFavoritesFragment(Activity context, String query, Meglink meglink,
                                                              FavoritesFilterType favoriteFilter, DatabaseEntityHelper.DatabaseEntityAliases favoritesAlias) {
        ListViewFragment listViewFragment = FavoriteEntityListViewFragment.newInstance(meglink);
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.PRODUCT);
        adapter.setIsFavoritesList();
        adapter.setDisplaySection(true, FavoritesUtils.getSectionColumnFromFavoriteFilterType(favoritesAlias, favoriteFilter));
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.query = query;
        queryProvider.sectionColumnName = FavoritesUtils.getSectionColumnFromFavoriteFilterType(favoritesAlias, favoriteFilter);
        queryProvider.sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(favoritesAlias, favoriteFilter);
        queryProvider.filterColumn = FavoritesUtils.getSectionColumnFromFavoriteFilterType(favoritesAlias, favoriteFilter);
        queryProvider.dbEntity = DatabaseEntityAliases.PRODUCT;
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Dispatches favorites screens by the entity's alias. The Meglink is built from idsQuery,
     * while the where clause handed to the builders is recomputed by FavoriteEntityUtils from the
     * entity alias and favoritesAlias. Only SESSION, BOOTH and PRODUCT turn on showFilters. After
     * the switch, results built through FavoriteEntityListViewFragment.newInstance get the entity
     * and list type; they and SessionFavoriteListViewFragment results get empty-list text and
     * optional filters. A null entity alias makes the enum switch throw NullPointerException.
     */
    public static BaseFragment getFavoritesListFragment(Activity context, FavoriteEntity entity,
                                                        String idsQuery, FavoritesFilterType favoritesFilterType, DatabaseEntityHelper.DatabaseEntityAliases favoritesAlias) {

        Meglink meglink = new Meglink(idsQuery);

        // Stays null for any alias with no case below, and the method then returns null.
        BaseFragment listFragment = null;
        boolean showFilters = false;
        DatabaseEntityHelper.DatabaseEntityAliases entityAlias = entity.getDatabaseEntityAlias();

        String filteredIdsQuery = FavoriteEntityUtils.getFavoriteListQuery(context, entity.getDatabaseEntityAlias(), favoritesAlias);
        switch (entityAlias) {

            case SESSION:
                listFragment = createSessionFavoritesFragment(context, filteredIdsQuery, meglink, favoritesFilterType, entityAlias, favoritesAlias);
                showFilters = true;
                break;

            case BOOTH:
                listFragment = createBoothFavoritesFragment(context, filteredIdsQuery, meglink, favoritesFilterType, entityAlias);
                showFilters = true;
                break;
            case SCAN:
                // ScansListFragment takes the favorites clause directly rather than through an
                // adapter. setEntity is called here because the block after the switch sets the
                // entity only on FavoriteEntityListViewFragment results.
                final ScansListFragment scansListFragment = new ScansListFragment();
                listFragment = scansListFragment;
                listFragment.setEntity(DatabaseEntityAliases.SCAN);
                scansListFragment.setIsFavoriteList(true);
                scansListFragment.setFavoritesQuery(filteredIdsQuery);
                break;
            case PRODUCT:
                listFragment = createProductFavoritesFragment(context, filteredIdsQuery, meglink, favoritesFilterType, entityAlias);
                showFilters = true;
                break;
            case DOCUMENT:
                // When documents are locked, the clause from DBQueriesProvider.documentsQuery is
                // joined in front with " and ": documents clause D and favorites clause F become
                // "D and F". An empty documents clause leaves F alone. Unlike getListViewFragment,
                // no authentication dialog is shown on this path.
                if (DocumentUtils.documentsLocked(context, meglink)) {
                    String documentsQuery = DBQueriesProvider.documentsQuery(context);
                    if (!TextUtils.isEmpty(documentsQuery)) {
                        filteredIdsQuery = documentsQuery + " and " + filteredIdsQuery;
                    }
                }
                // Arguments: no recommended grouping, a favorite fragment, and
                // showRecommendedInSection true, so the clause is not narrowed to non-recommended
                // documents.
                listFragment = createDocumentListFragment(context, filteredIdsQuery, false, meglink, true, true);
                break;
            case PERSON:
                // Favorite people list with groupBySections false and showRecommendedInSection
                // true, which gives one adapter whose clause is filteredIdsQuery unchanged.
                listFragment = createPeopleListFragment(context, filteredIdsQuery, meglink, entityAlias, true, false, true);
                break;
            case BRAND:
                listFragment = createBrandListFragment(context, filteredIdsQuery, meglink, true);
                break;
            case ATTENDEES:
                listFragment = createAttendeesFavoritesFragment(filteredIdsQuery);
                break;
        }
        // The runtime class decides the post-processing, so a builder that returns a different
        // fragment class would not get these settings.
        boolean isFavoriteEntity = listFragment instanceof FavoriteEntityListViewFragment;
        if (isFavoriteEntity) {
            listFragment.setEntity(entityAlias);
            ((FavoriteEntityListViewFragment) listFragment).setFavoriteListType(favoritesAlias);
        }
        if (isFavoriteEntity || listFragment instanceof SessionFavoriteListViewFragment) {
            // Compares enum names ignoring case. NOTES_ONLY lists get the notes empty text; every
            // other favorites type gets the generic favorites text. favoritesAlias must be
            // non-null when this branch runs, or name() throws.
            if (favoritesAlias.name().equalsIgnoreCase(DatabaseEntityAliases.NOTES_ONLY.name())) {
                listFragment.setEmptyListText(LocalizationManager.getString("empty_notes_text"));
            } else {
                listFragment.setEmptyListText(LocalizationManager.getString("favorites_empty"));
            }
            if (showFilters) {
                List<FavoritesFilterItem> filterItemList = FavoritesUtils.getFavoritesFilterListForEntity(context, entityAlias);
                // An empty filter list leaves the fragment without a filter adapter. Each fragment
                // class has its own setFavoritesFilterAdapter, hence the two casts.
                if (filterItemList.size() > 0) {
                    if (isFavoriteEntity) {
                        ((FavoriteEntityListViewFragment) listFragment).setFavoritesFilterAdapter(FavoritesUtils.getFavoriteTypesAdapterForEntity(context, filterItemList));
                    } else if (listFragment instanceof SessionFavoriteListViewFragment) {
                        ((SessionFavoriteListViewFragment) listFragment).setFavoritesFilterAdapter(FavoritesUtils.getFavoriteTypesAdapterForEntity(context, filterItemList));
                    }
                }
            }
        }
        return listFragment;
    }

    /**
     * Convenience overload that wraps the raw link in a new Meglink, so the null-meglink check in
     * the other overload never fires for calls made through here.
     */
    public static BaseFragment getListViewFragment(Activity context, DatabaseEntityHelper.DatabaseEntityAliases entityAlias, String query, boolean groupBySections, String link) {
        return getListViewFragment(context, entityAlias, query, groupBySections, new Meglink(link));
    }

    /**
     * Builds the clause for the non-recommended adapter. With showRecommendedInSection true, query
     * comes back untouched, null included. Otherwise an empty or null query gives the recommended
     * column followed by "=0". A query such as "a=1 or b=2" gives the column followed by "=0 and
     * (a=1 or b=2)"; the parentheses keep an or inside the caller's clause from escaping the
     * recommended filter.
     */
    public static String getNonRecommendedQuery(String query, boolean showRecommendedInSection) {

        if (showRecommendedInSection) return query;
        StringBuilder queryBuilder = new StringBuilder();
        if (TextUtils.isEmpty(query)) {
            queryBuilder.append(EntityColumns.SESSION.RECOMMENDED);
            queryBuilder.append("=0");
        } else {
            queryBuilder.append(EntityColumns.SESSION.RECOMMENDED);
            queryBuilder.append("=0");
            queryBuilder.append(" and  (");
            queryBuilder.append(query);
            queryBuilder.append(")");
        }
        return queryBuilder.toString();
    }

    /**
     * Builds the session favorites screen from one, two or four SESSION adapters, added in a fixed
     * order: preview-session adapters first, only when grouping by date, then full-session
     * adapters. With separate sessions and subsessions enabled, each group splits into a main
     * adapter and a subsession adapter marked with setIsSubSession. Each adapter's sort order
     * comes from the entity alias and filter type. Every adapter passes showRecommendedInSection
     * true, so no recommended=0 filter is added. The entity and favorites list type are set on the
     * fragment itself here.
     */
    public static BaseFragment createSessionFavoritesFragment(Activity context, String query, Meglink meglink,
                                                              FavoritesFilterType favoritesFilterType, DatabaseEntityHelper.DatabaseEntityAliases entityAlias, DatabaseEntityHelper.DatabaseEntityAliases favoritesAlias) {

        SessionFavoriteListViewFragment listViewFragment = SessionFavoriteListViewFragment.newInstance(meglink);
        listViewFragment.setEntity(entityAlias);
        listViewFragment.setFavoriteListType(favoritesAlias);
        // A null filter type counts as not grouping by date, so only a full-session adapter is
        // added.
        boolean groupByDate = favoritesFilterType != null
                && favoritesFilterType.equals(FavoritesFilterType.BY_DATE);
        CustomSimpleCursorAdapter adapter;
        if (groupByDate) {
            if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
                // The two getPreviewSessionsQuery calls differ only in their flags: false, true,
                // false for the first adapter and false, false, true for the second. Only the
                // second adapter is marked as a subsession.
                String previewSessionsQuery = DBQueriesProvider.getPreviewSessionsQuery(query, false, true, false);
                adapter = createPreviewSessionsFavoritesAdapter(context, favoritesFilterType, previewSessionsQuery, true);
                adapter.getQueryProvider().sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, favoritesFilterType);
                listViewFragment.addAdapter(adapter);
                previewSessionsQuery = DBQueriesProvider.getPreviewSessionsQuery(query, false, false, true);
                adapter = createPreviewSessionsFavoritesAdapter(context, favoritesFilterType, previewSessionsQuery, true);
                adapter.getQueryProvider().sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, favoritesFilterType);
                adapter.setIsSubSession(true);
                listViewFragment.addAdapter(adapter);
            } else {
                adapter = createPreviewSessionsFavoritesAdapter(context, favoritesFilterType, DBQueriesProvider.getPreviewSessionsQuery(query), true);
                adapter.getQueryProvider().sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, favoritesFilterType);
                listViewFragment.addAdapter(adapter);
            }
        }
        // The full-session adapters. With separation on and date grouping, two adapters are built
        // from getSessionsQuery with the same flag patterns as the previews, and both are marked
        // setIsInDetailView. Otherwise a single adapter is built from getSessionsQuery(query).
        if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
            if (groupByDate) {
                CustomSimpleCursorAdapter cursorAdapter = createSessionsFavoritesAdapter(context, entityAlias, favoritesFilterType, query,
                        DBQueriesProvider.getSessionsQuery(query, false, true, false), true);
                cursorAdapter.getQueryProvider().sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, favoritesFilterType);
                cursorAdapter.setIsInDetailView();
                listViewFragment.addAdapter(cursorAdapter);
                cursorAdapter = createSessionsFavoritesAdapter(context, entityAlias, favoritesFilterType, query,
                        DBQueriesProvider.getSessionsQuery(query, false, false, true), true);
                cursorAdapter.getQueryProvider().sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, favoritesFilterType);
                cursorAdapter.setIsSubSession(true);
                cursorAdapter.setIsInDetailView();
                listViewFragment.addAdapter(cursorAdapter);
            } else {
                // favoritesFilterType is not BY_DATE on this branch, so
                // createSessionsFavoritesAdapter ignores the sessions clause and uses query alone.
                adapter = createSessionsFavoritesAdapter(context, entityAlias, favoritesFilterType, query, DBQueriesProvider.getSessionsQuery(query), true);
                adapter.getQueryProvider().sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, favoritesFilterType);
                listViewFragment.addAdapter(adapter);
            }
        } else {
            // The same single adapter when separation is off. With a BY_DATE filter, its clause
            // becomes the favorites query joined with getSessionsQuery(query).
            adapter = createSessionsFavoritesAdapter(context, entityAlias, favoritesFilterType, query, DBQueriesProvider.getSessionsQuery(query), true);
            adapter.getQueryProvider().sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, favoritesFilterType);
            listViewFragment.addAdapter(adapter);
        }

        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Builds the lists screen: one LISTS adapter with query as its where clause and
     * AdapterFactory's other settings left as they are.
     */
    public static ListViewFragment createListsFragment(Activity activity, String query, Meglink meglink) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);

        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.LISTS);
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.query = query;
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Builds the locations screen for one booth. The BoothLocationAdapter is created directly with
     * the common list item layout, no cursor and empty column mappings, so it gets a new
     * ListQueryProvider instead of one from AdapterFactory. Here query is a booth id, not a where
     * clause, and becomes an equality test on the booth column. The toolbar search is shown on
     * this list.
     */
    public static ListViewFragment createBoothLocationFragment(Activity activity, String query, Meglink meglink) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);

        listViewFragment.setShowToolbarSearch(true);
        BoothLocationAdapter adapter = new BoothLocationAdapter(activity, R.layout.list_item_common, null, new String[]{}, new int[]{});
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.dbEntity = DatabaseEntityAliases.BOOTH_LOCATION;
        // quotes in the booth id are doubled so the value stays a single SQL literal
        queryProvider.query = EntityColumns.BOOTH_LOCATION.BOOTH + "='" + String.valueOf(query).replace("'", "''") + "'";
        adapter.setQueryProvider(queryProvider);
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Builds the more tab with one MORE_TAB adapter, sorted by the recommended sort order, with
     * section headers turned off through setDisplaySection(false, null).
     */
    public static BaseFragment createMoreTabFragment(Activity activity, String query, Meglink meglink) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);

        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.MORE_TAB);
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.query = query;
        queryProvider.sortOrder = DatabaseEntityHelper.getRecommendedSortOrder(DatabaseEntityAliases.MORE_TAB);
        adapter.setDisplaySection(false, null);
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }


    /**
     * Builds people lists for PERSON, PEOPLE, SPEAKER and person favorites. Both adapters use
     * dbEntity PERSON and FULL_NAME as filterColumn, and store the caller's entityAliases as the
     * provider's alias. With isFavoritesList true, the fragment comes from
     * FavoriteEntityListViewFragment.newInstance. groupBySections adds a recommended adapter
     * first; the second adapter uses getNonRecommendedQuery and first-letter sections.
     */
    public static ListViewFragment createPeopleListFragment(Activity context, String query, Meglink meglink,
                                                            DatabaseEntityAliases entityAliases, boolean isFavoritesList,
                                                            boolean groupBySections, boolean showRecommendedInSection) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        if (isFavoritesList) {
            listViewFragment = FavoriteEntityListViewFragment.newInstance(meglink);
        }
        if (groupBySections) {
            CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.PERSON);
            ListQueryProvider queryProvider = adapter.getQueryProvider();
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED);
            queryBuilder.append("=1");
            if (!TextUtils.isEmpty(query)) {
                queryBuilder.append(" and  ");
                queryBuilder.append(query);
            }
            queryProvider.query = queryBuilder.toString();
            queryProvider.filterColumn = EntityColumns.FULL_NAME;
            queryProvider.sectionColumnName = EntityColumns.RECOMMENDED;
            queryProvider.dbEntity = DatabaseEntityAliases.PERSON;
            queryProvider.alias = entityAliases;
            adapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            listViewFragment.addAdapter(adapter);
        }
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.PERSON);
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.query = getNonRecommendedQuery(query, showRecommendedInSection);
        queryProvider.filterColumn = EntityColumns.FULL_NAME;
        queryProvider.dbEntity = DatabaseEntityAliases.PERSON;
        queryProvider.alias = entityAliases;
        adapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Builds one SESSION adapter for preview sessions in a favorites list, sectioned by the
     * preview-session column and carrying the favorites filter type. No sort order is set here;
     * each caller in createSessionFavoritesFragment sets it right after. Callers pass
     * showRecommendedInSection true, which leaves the clause as given.
     */
    public static CustomSimpleCursorAdapter createPreviewSessionsFavoritesAdapter(Activity activity, FavoritesFilterType favoritesFilterType,
                                                                                  String query, boolean showRecommendedInSection) {

        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.SESSION);
        adapter.setIsFavoritesList();
        adapter.setDisplaySection(true, EntityColumns.SESSION.PREVIEW_SESSION);
        adapter.setFavoriteFilterType(favoritesFilterType);
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.query = getNonRecommendedQuery(query, showRecommendedInSection);
        queryProvider.dbEntity = DatabaseEntityAliases.SESSION;
        queryProvider.sectionColumnName = EntityColumns.SESSION.PREVIEW_SESSION;
        // The provider passed back is the same object obtained from the adapter above, so this
        // call registers the already-filled provider again.
        adapter.setQueryProvider(queryProvider);
        return adapter;
    }

    /**
     * Builds the product category list as one adapter with the entity's sort order and
     * first-letter sections. sectionColumnName is set before setDisplaySection reads it, so the
     * provider and the adapter use the same column.
     */
    public static ListViewFragment createProductCategoryFragment(Activity context, String query, Meglink meglink) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.PRODUCT_CATEGORY);
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.query = query;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT_CATEGORY);
        queryProvider.sectionColumnName = EntityColumns.FIRST_LETTER;
        adapter.setDisplaySection(true, queryProvider.sectionColumnName);
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Builds product lists with the same two-adapter pattern as booths and people. Recommended
     * products come first when groupBySections is true; the rest, filtered by
     * getNonRecommendedQuery, are sectioned by first letter. No sort order is set on either
     * adapter here.
     */
    public static ListViewFragment createProductListFragment(Activity context, String query, boolean groupBySections, Meglink meglink, boolean showRecommendedInSection) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        if (groupBySections) {
            CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.PRODUCT);
            ListQueryProvider queryProvider = adapter.getQueryProvider();
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED);
            queryBuilder.append("=1");
            if (!TextUtils.isEmpty(query)) {
                queryBuilder.append(" and  ");
                queryBuilder.append(query);
            }
            queryProvider.query = queryBuilder.toString();
            queryProvider.sectionColumnName = EntityColumns.RECOMMENDED;
            adapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            listViewFragment.addAdapter(adapter);
        }
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, DatabaseEntityAliases.PRODUCT);
        adapter.getQueryProvider().query = getNonRecommendedQuery(query, showRecommendedInSection);
        adapter.getQueryProvider().dbEntity = DatabaseEntityAliases.PRODUCT;
        adapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        listViewFragment.addAdapter(adapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Builds one SESSION favorites adapter, sectioned by the column FavoritesUtils picks for the
     * entity alias and filter type. sessionsQuery is joined in only when the filter is BY_DATE and
     * query is non-null: query "id in (1,2)" with sessionsQuery S becomes "(id in (1,2)) and S".
     * In every other case sessionsQuery is ignored. The result then goes through
     * getNonRecommendedQuery, which every caller in this class reaches with
     * showRecommendedInSection true. Sort order is left to the caller.
     */
    public static CustomSimpleCursorAdapter createSessionsFavoritesAdapter(Activity activity, DatabaseEntityAliases entityAlias, FavoritesFilterType favoritesFilterType, String query, String sessionsQuery, boolean showRecommendedInSection) {
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.SESSION);
        adapter.setIsFavoritesList();
        adapter.setDisplaySection(true, FavoritesUtils.getSectionColumnFromFavoriteFilterType(entityAlias, favoritesFilterType));
        adapter.setFavoriteFilterType(favoritesFilterType);
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        if (favoritesFilterType != null && favoritesFilterType.equals(FavoritesFilterType.BY_DATE) && query != null) {
            query = "(" + query + ")" + " and " + sessionsQuery;
        }
        queryProvider.query = getNonRecommendedQuery(query, showRecommendedInSection);
        queryProvider.dbEntity = DatabaseEntityAliases.SESSION;

        queryProvider.sectionColumnName = FavoritesUtils.getSectionColumnFromFavoriteFilterType(entityAlias, favoritesFilterType);
        return adapter;
    }

    /**
     * Main dispatcher for entity list screens, returning null at once for a null meglink. For most
     * aliases the title is a localized section name, but it is null when the meglink has no link
     * or its link contains "lists". LISTS takes its title from the database by the meglink's uuid,
     * while PRODUCT_CATEGORY, EVENT_NEWS, MAP and LOCATION always get a fixed localized title.
     * Unhandled aliases fall to default and return null.
     */
    public static BaseFragment getListViewFragment(Activity context, DatabaseEntityHelper.DatabaseEntityAliases entityAlias, String query, boolean groupBySections, Meglink meglink) {
        if (meglink == null) return null;
        BaseFragment searchableListViewFragment = null;
        String sectionTitle;
        // Read once from the meglink and passed to each builder that splits out recommended rows.
        boolean showRecommendedInSection = MeglinkUtils.isShowRecommendedInSection(meglink);
        switch (entityAlias) {
            case BRAND:
                searchableListViewFragment = createBrandListFragment(context, query, meglink, false);
                sectionTitle = (meglink.getLink() == null || meglink.getLink().contains("lists")) ? null : LocalizationManager.getString("menu_section_your_event_brands");
                break;
            case SESSION:
                // Sessions use their own fragment class, built from the grouping flag, meglink,
                // query and recommended setting.
                searchableListViewFragment = SessionsListViewFragment.newInstance(groupBySections, meglink, query, showRecommendedInSection);
                sectionTitle = (meglink.getLink() == null || meglink.getLink().contains("lists")) ? null : LocalizationManager.getString("menu_section_your_event_sessions");
                break;

            case BOOTH:
                searchableListViewFragment = createBoothListFragment(context, query, groupBySections, meglink, showRecommendedInSection);
                sectionTitle = (meglink.getLink() == null || meglink.getLink().contains("lists")) ? null : LocalizationManager.getString("menu_section_your_event_exhibitors");
                break;
            case DOCUMENT:
                sectionTitle = (meglink.getLink() == null || meglink.getLink().contains("lists")) ? null : LocalizationManager.getString("menu_section_your_event_documents");
                // The title is computed before the lock check, but when documents are locked no
                // fragment is returned; the authentication dialog receives query and meglink
                // instead.
                if (DocumentUtils.documentsLocked(context, meglink)) {
                    MegDialogManager megDialogManager = new MegDialogManager(context);
                    megDialogManager.showDocumentsAuthenticationDialog(query, meglink);
                    return null;
                }
                searchableListViewFragment = createDocumentListFragment(context, query, groupBySections, meglink, false, showRecommendedInSection);
                break;
            case PRODUCT:
                searchableListViewFragment = createProductListFragment(context, query, groupBySections, meglink, showRecommendedInSection);
                sectionTitle = (meglink.getLink() == null || meglink.getLink().contains("lists")) ? null : LocalizationManager.getString("menu_section_your_event_products");
                break;
            case MORE_TAB:
                searchableListViewFragment = createMoreTabFragment(context, query, meglink);
                sectionTitle = (meglink.getLink() == null || meglink.getLink().contains("lists")) ? null : LocalizationManager.getString("menu_section_your_event_more_tab");
                break;
            case PERSON:
            case PEOPLE:
                // PERSON and PEOPLE share this case; the alias is passed on, so the provider keeps
                // whichever one was requested.
                searchableListViewFragment = createPeopleListFragment(context, query, meglink, entityAlias, false, groupBySections, showRecommendedInSection);
                sectionTitle = (meglink.getLink() == null || meglink.getLink().contains("lists")) ? null : LocalizationManager.getString("menu_section_meg_persons");
                break;
            // Top sponsors reuse the booth list builder with the same arguments; only the title
            // differs.
            case TOP_SPONSOR:
                searchableListViewFragment = createBoothListFragment(context, query, groupBySections, meglink, showRecommendedInSection);
                sectionTitle = (meglink.getLink() == null || meglink.getLink().contains("lists")) ? null : LocalizationManager.getString("menu_section_your_event_top_sponsors");
                break;
            case LISTS:
                searchableListViewFragment = createListsFragment(context, query, meglink);
                sectionTitle = DatabaseUtils.getTitleFromDatabase(context, meglink.getUuid(), DatabaseEntityAliases.LISTS);
                break;
            case PRODUCT_CATEGORY:
                searchableListViewFragment = createProductCategoryFragment(context, query, meglink);
                sectionTitle = LocalizationManager.getString("menu_section_your_event_categories");
                break;
            case EVENT_NEWS:
                searchableListViewFragment = createEventNewsListFragment(context, meglink, query);
                sectionTitle = LocalizationManager.getString("menu_section_notifications_eventnews");
                break;
            // Maps open a MapParentViewFragment with no query or meglink applied.
            case MAP:
                searchableListViewFragment = new MapParentViewFragment();
                sectionTitle = LocalizationManager.getString("menu_section_your_event_maps");
                break;
            case SPEAKER:
                searchableListViewFragment = createPeopleListFragment(context, query, meglink, entityAlias, false, groupBySections, showRecommendedInSection);
                sectionTitle = (meglink.getLink() == null || meglink.getLink().contains("lists")) ? null : LocalizationManager.getString("menu_section_your_event_speakers");
                break;
            case LOCATION:
                // Here query is handed to createBoothLocationFragment as a booth id.
                searchableListViewFragment = createBoothLocationFragment(context, query, meglink);
                sectionTitle = LocalizationManager.getString("multiple_locations");
                break;

            default: {
                sectionTitle = null;
                break;
            }
        }
        // Reached for the default case and for any builder that returned null.
        if (searchableListViewFragment == null) {
            return null;
        }
        searchableListViewFragment.setTitle(sectionTitle);
        // Only ListViewFragment results get setEntity; other fragment types receive only the
        // title.
        if (searchableListViewFragment instanceof ListViewFragment) {
            searchableListViewFragment.setEntity(entityAlias);
        }
        return searchableListViewFragment;
    }

}
