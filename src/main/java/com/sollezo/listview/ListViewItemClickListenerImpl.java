/*
 * Turns a click on a list row into navigation. It finds the cursor adapter and cursor row behind
 * the clicked position, reads the row's UUID and the entity from the adapter's ListQueryProvider,
 * and switches on that entity. Most branches build a fragment and a meglink that are pushed onto
 * the back stack at the end, with expandedMode choosing between sub-fragment and full-screen
 * display. Other branches act at once (document download, map, list launch, brand booths) and
 * leave no fragment, which ends the method. The helper methods build the news, session-location,
 * map and brand-booth navigation.
 */
package com.sollezo.listview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MEGAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DBQuery;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.detailview.DetailViewFragment;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.fragments.WebviewFragment;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.map.MapUtils;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.HtmlUtils;
import com.sollezo.utils.StylesAndThemesUtils;

public class ListViewItemClickListenerImpl implements ListViewItemClickListener {


    @Override
    public void onItemClick(Activity activity, AdapterView<?> adapterView, View view, final int position, String[] dbQueries, boolean expandedMode) {
        final Activity context;
        if (activity == null)
            context = (Activity) adapterView.getContext();
        else
            context = activity;

        CustomSimpleCursorAdapter adapter;


        // Assumes the list wraps a MEGAdapter in a HeaderViewListAdapter. These casts run outside
        // the try, so any other adapter throws ClassCastException to the caller. Rows owned by a
        // child adapter that is not a CustomSimpleCursorAdapter, such as array-backed title rows,
        // are ignored.
        MEGAdapter megAdapter = (MEGAdapter) ((HeaderViewListAdapter) adapterView.getAdapter()).getWrappedAdapter();
        Adapter itemAdapter = megAdapter.getAdapterWithItemIndex(position);
        if (itemAdapter instanceof CustomSimpleCursorAdapter)
            adapter = (CustomSimpleCursorAdapter) itemAdapter;
        else
            return;

        // The decoded index, not the list-wide position, is what gets passed to the child
        // adapter's getItem below.
        int cursorPosition = ((MEGAdapter) ((HeaderViewListAdapter) adapterView.getAdapter()).getWrappedAdapter()).decodeAdapterIndex(position);
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        try {

            Cursor itemCursor = (Cursor) adapter.getItem(cursorPosition);

            // The entity chooses the branch. The alias, when set, only affects the detail-view
            // title.
            DatabaseEntityAliases currentDBEntity = queryProvider.dbEntity;
            DatabaseEntityAliases currentAlias = queryProvider.alias;
            int colIndex = itemCursor.getColumnIndex(EntityColumns.UUID);
            String uuid = itemCursor.getString(colIndex);

            //there is no empty detailview
            if (currentDBEntity == DatabaseEntityAliases.LOCATION)
                throw new NullPointerException("No Detail View assigned to this view");

            // The NullPointerException thrown above for LOCATION rows is caught at the end of the
            // method, so a location click prints a stack trace and opens nothing.
            Bundle bundle = new Bundle();

            String meglinkUri = null;
            BaseFragment fragmentToLoad = null;
            Meglink meglink = null;


            switch (currentDBEntity) {
                case EVENT_NEWS:
                    meglinkUri = MeglinkUtils.MEGLINK_NEWS_COLLECTION;
                    //handle at the end of the method
                    meglink = new Meglink(meglinkUri);
                    // createNewsFragment also marks the news item read, before any navigation
                    // happens.
                    fragmentToLoad = createNewsFragment(context, itemCursor);
                    break;
                case BOOTH:
                case SESSION:
                case PRODUCT:
                case EVENT:
                case MAP:
                case SPEAKER:
                case MODERATOR:
                case RELATED_MODERATORS:
                case PERSON:
                case PRODUCT_SPECIAL:
                    meglinkUri = MeglinkUtils.getDetailViewMeglink(currentDBEntity, uuid);
                    meglink = new Meglink(meglinkUri);

                    DetailViewFragment detailViewFragment = DetailViewFragment.getInstance(meglink);
                    fragmentToLoad = detailViewFragment;

                    // The alias takes precedence over the entity when choosing the title, and an
                    // empty string is passed as the second argument.
                    String title = MeglinkUtils.getTitleForEntity(currentAlias != null ? currentAlias : currentDBEntity, "");
                    detailViewFragment.setTitle(title);
                    break;


                case DOCUMENT:
                    meglinkUri = MeglinkUtils.getDetailViewMeglink(currentDBEntity, uuid);
                    LoggingUtils.logEvent(context, meglinkUri, "navigation", "switch_to_screen", meglinkUri);
                    // Downloads the document instead of opening a fragment, so fragmentToLoad
                    // stays null and the method returns after the switch.
                    DocumentUtils.downloadDocumentFromUuid(context, true, null, uuid,null);

                    break;
                case MORE_TAB:
                    meglinkUri = MeglinkUtils.getDetailViewMeglink(currentDBEntity, uuid);
                    meglink = new Meglink(meglinkUri);
                    bundle.putParcelable("MEGLINK_BUNDLE", meglink);
                    bundle.putBoolean("ADD_TO_BACKSTACK", false);

                    // A null result from handleMeglink makes the next call throw, and the catch
                    // below absorbs it.
                    fragmentToLoad = FragmentLauncher.handleMeglink(context, bundle);
                    fragmentToLoad.setDrawerIndicatorVisible(false);
                    break;

                case LISTS:
                    meglinkUri = MeglinkUtils.getDetailViewMeglink(currentDBEntity, uuid);
                    meglink = new Meglink(meglinkUri);
                    bundle.putString("TITLE_BUNDLE", "");
                    bundle.putParcelable("MEGLINK_BUNDLE", meglink);
                    bundle.putBoolean("SUB_SCREEN", true);

                    // The launcher navigates on its own. Its return value is discarded, so nothing
                    // more happens after the switch.
                    FragmentLauncher.handleMeglink(context, bundle);
                    break;
                case SESSION_LOCATION:
                    fragmentToLoad = openSessionLocation(context, uuid, currentDBEntity);
                    break;
                case BRAND:
                    handleBrandsListClickListener(context, uuid, expandedMode);
                    break;
                case TRACK:
                    //check whether any session has a track
                   Cursor cursor = DBQueriesProvider.getSessionQuery(context,new String[]{EntityColumns._ID},null,EntityColumns.SESSION.TRACK_UUID + " NOT NULL").toCursor(context);
                    // If at least one session has a track, the session list is filtered to
                    // TRACK_UUID equal to the clicked uuid, or left unfiltered when uuid is empty.
                    // Otherwise a SessionsListViewFragment receives the uuid through
                    // setTracksQuery. The probe cursor is closed on both paths.
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    	String selection = null;
                    	if(!TextUtils.isEmpty(uuid))
                    		selection = EntityColumns.SESSION.TRACK_UUID+"='" +uuid+ "'";
                    	
                    	
                    	fragmentToLoad = ListViewFragmentFactory.getListViewFragment(context, DatabaseEntityAliases.SESSION, selection, true, MeglinkUtils.MEGLINK_TYPES_COLLECTION);
                    	meglinkUri = MeglinkUtils.getDetailViewMeglink(DatabaseEntityAliases.SESSION, uuid);
                        meglink = new Meglink(meglinkUri);
                    } else {
                        SessionsListViewFragment fragment = (SessionsListViewFragment) ListViewFragmentFactory.getListViewFragment(context, DatabaseEntityAliases.SESSION, null, true, MeglinkUtils.MEGLINK_SESSION_COLLECTION);
                        fragment.setTracksQuery(uuid);
                        fragmentToLoad = fragment;
                        meglinkUri = MeglinkUtils.MEGLINK_SESSION_COLLECTION;
                        meglink = new Meglink(meglinkUri);
                        
                    }
                    if (cursor != null)
                        cursor.close();


                    break;
                case BOOTH_LOCATION:
                    // Opens the map collection for booth locations, and fragmentToLoad stays null.
                    showBoothLocationOnMap(context, itemCursor);
                    break;
                case PRODUCT_CATEGORY:
                    meglinkUri = MeglinkUtils.MEGLINK_CATEGORIES_COLLECTION;
                    meglink = new Meglink(meglinkUri);
                    String filteredQueries = null;

                    // Narrows the adapter's current query and the list's dbQueries to the clicked
                    // category. The new fragment also receives the category uuid and the row's
                    // BOOTHS value, and takes its title from the row's TITLE column.
                    filteredQueries = DBQueriesProvider.getOnClickProductCategoryQuery(DatabaseEntityAliases.PRODUCT_CATEGORY, queryProvider.query, dbQueries);


                    colIndex = itemCursor.getColumnIndex(EntityColumns.TITLE);
                    String categoryTitle = itemCursor.getString(colIndex);

                    CategoriesListViewFragment f = CategoriesListViewFragment.newInstance(meglink,filteredQueries, uuid, itemCursor.getString(itemCursor.getColumnIndex(EntityColumns.BOOTHS)));
                    f.setTitle(categoryTitle);
                    fragmentToLoad = f;
                    break;
                default:
                    break;
            }


            // fragmentToLoad is null here for DOCUMENT, LISTS, BRAND, BOOTH_LOCATION, a
            // SESSION_LOCATION shown on the map, and entities with no case. Each of these has
            // already done its own work or has nothing to do.
            if (fragmentToLoad == null)
                return;

            // In expanded mode the fragment is pushed without sub-fragment display and its meglink
            // is shown full screen. Otherwise it is shown as a sub-fragment and the sub container
            // is flagged for clearing.
            fragmentToLoad.setShowSubFragment(!expandedMode);
            fragmentToLoad.setClearSubContainer(!expandedMode);

            if (meglink != null)
                meglink.setShowAsFullScreen(expandedMode);

            FragmentUtils.pushFragmentToBackStack(context, fragmentToLoad, meglink, true);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Returns a detail view when the session has no session-location row. Otherwise it opens the
     * map itself and returns null, so onItemClick pushes nothing. The map receives the annotation
     * and that annotation's MAP_LOCATION, and either may be null when a lookup finds nothing.
     */
    public final BaseFragment openSessionLocation(Activity activity, String uuid, DatabaseEntityAliases currentDBEntity) {
        DBQuery query = null;
        ContentValues sessionLocationValues = null;
        ContentValues annotationValues = null;
        String locationUuid = null;
        String meglinkUri;

        DetailViewFragment fragmentToLoad;

        //open the detail view if there is no session location, otherwise show its annotation on the map
        //get session location uuid
        query = DBQueriesProvider.getSessionLocationFirstRowQuery(activity, uuid);
        sessionLocationValues = query.toContentValues(activity);
        if (sessionLocationValues == null) {
            //create normal detail view
            meglinkUri = MeglinkUtils.getDetailViewMeglink(currentDBEntity, uuid);
            Meglink meglink = new Meglink(meglinkUri);
            fragmentToLoad = DetailViewFragment.getInstance(meglink);
            return fragmentToLoad;
        }

        //get the annotation
        String annotation = sessionLocationValues.getAsString(EntityColumns.ANNOTATION);
        // An empty annotation skips the lookup, which leaves locationUuid null.
        if (!TextUtils.isEmpty(annotation)) {
            query = DBQueriesProvider.getAnnotationQuery(annotation, EntityColumns.UUID, false);
            annotationValues = query.toContentValues(activity);
        }

        //get location uuid
        if (annotationValues != null)
            locationUuid = annotationValues.getAsString(EntityColumns.MAP_LOCATION);

        //open map for this annotation
        meglinkUri = "meglink://maps/collection";
        Meglink meglink = new Meglink(meglinkUri);
        MapUtils.showInMap(activity, meglink, DatabaseEntityAliases.SESSION_LOCATION, locationUuid, annotation);

        return null;
    }

    public final BaseFragment createNewsFragment(Activity activity, Cursor newsCursor) {
        ContentValues vals = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(newsCursor, vals);

        String newsTitle = vals.getAsString(EntityColumns.EVENT_NEWS.TITLE);
        String newsLink = vals.getAsString(EntityColumns.EVENT_NEWS.LINK);
        String newsText = vals.getAsString(EntityColumns.EVENT_NEWS.DESCRIPTION);
        String newshtml = vals.getAsString(EntityColumns.EVENT_NEWS.SUMMARY);

        String uuid = vals.getAsString(EntityColumns.EVENT_NEWS.UUID);

        ContentValues updateVals = new ContentValues();
        updateVals.put(EntityColumns.EVENT_NEWS.READ, 1);

        String selection = EntityColumns.UUID + "='" + uuid + "'";
        activity.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS), updateVals, selection, null);

        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);

        boolean newsFullContentOnly = CurrentEventConfigurationProvider.isNewsFullContentOnlyEnabled();
        if (!TextUtils.isEmpty(newshtml) && newsFullContentOnly) {
            String html = HtmlUtils.getStringToSupportedHtmlFormat(activity, newshtml);

            WebviewFragment fragment = WebviewFragment.newInstance(newsTitle);

            fragment.setDrawerIndicatorVisible(false);
            fragment.setContentValues(vals);
            fragment.setEntity(DatabaseEntityAliases.EVENT_NEWS);
            fragment.setShowLinkFloatingButton(false);
            fragment.setHtmlString(html);

            return fragment;

        } else if (TextUtils.isEmpty(newsText) && !TextUtils.isEmpty(newsLink)) {
            WebviewFragment fragment = WebviewFragment.newInstance(null);
            Meglink meglink = new Meglink(newsLink);
            fragment.setLink(meglink);

            return fragment;
        } else//create normal detail view
        {
            String meglinkUri = "meglink://news/" + uuid;
            Meglink meglink = new Meglink(meglinkUri);
            DetailViewFragment fragment = DetailViewFragment.getInstance(meglink);

            return fragment;
        }
    }

    public final void showBoothLocationOnMap(Activity activity, final Cursor boothCursor) {
        String collection = "meglink://maps/collection";
        Meglink meglink = new Meglink(collection);

        ContentValues vals = new ContentValues();

        DatabaseUtils.copyCursorToContentValues(boothCursor, vals);

        String selectedUuid = null;

        MapUtils.showInMap(activity, meglink, DatabaseEntityAliases.BOOTH_LOCATION, selectedUuid, null);
    }

    /**
     * Looks up the brand's booths. Exactly one booth opens its detail view directly with full
     * screen set to !expandedMode, several go to showBoothsDialog, and none just closes the
     * cursor.
     */
    public static void handleBrandsListClickListener(final Context context, final String uuid, boolean expandedMode) {
        DBQuery query = DBQueriesProvider.getBoothsForBrandQuery(context, uuid);
        Cursor brandsCursor = query.toCursor(context);

        if (brandsCursor == null)
            return;


        int count = brandsCursor.getCount();
        // The cursor is closed on every path except the dialog path, where showBoothsDialog takes
        // ownership of it.
        if (count > 0 && brandsCursor.moveToFirst()) {
            if (count == 1) {
                // Row values are copied out before the cursor is closed.
                ContentValues vals = query.fromCursorToContentValues(brandsCursor);
                brandsCursor.close();
                if (vals != null) {
                    String boothUuid = vals.getAsString(EntityColumns.UUID);

                    if (!TextUtils.isEmpty(boothUuid)) {
                        String meglinkUri = MeglinkUtils.getDetailViewMeglink(DatabaseEntityAliases.BOOTH, boothUuid);
                        Meglink meglink = new Meglink(meglinkUri);
                        meglink.setShowAsFullScreen(!expandedMode);
                        FragmentLauncher.handleMeglink((Activity)context, meglink);
                    }
                }
            } else
                showBoothsDialog(context, brandsCursor, query, expandedMode);
        } else {
            brandsCursor.close();
        }
    }

    /**
     * Takes ownership of boothsCursor: it is closed if no ListQueryProvider or adapter can be
     * built, otherwise the dialog adapter reads from it. context must be an Activity, because the
     * click handler and the finishing check cast it.
     */
    public static void showBoothsDialog(final Context context, final Cursor boothsCursor, DBQuery query, boolean expandedMode) {

        final ListQueryProvider listViewProvider = DBQueriesProvider.getListQueryProviderFromDBQuery(query);
        if (listViewProvider == null) {
            if (boothsCursor != null)
                boothsCursor.close();
            return;
        }
        final CustomSimpleCursorAdapter customAdapter = AdapterFactory.getBoothsDialogueAdapter(context, listViewProvider, boothsCursor);
        if (customAdapter == null) {
            if (boothsCursor != null)
                boothsCursor.close();
            return;
        }

        AlertDialog boothDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context)).
                setAdapter(customAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the dialog row index, passed straight to the adapter's getItem.
                        Cursor cursor = (Cursor) customAdapter.getItem(which);
                        if (cursor != null) {
                            int colIndex = cursor.getColumnIndex(EntityColumns.UUID);
                            String uuid = cursor.getString(colIndex);

                            cursor.close();

                            if (!TextUtils.isEmpty(uuid)) {
                                String meglinkUri = MeglinkUtils.getDetailViewMeglink(DatabaseEntityAliases.BOOTH, uuid);
                                Meglink meglink = new Meglink(meglinkUri);
                                meglink.setShowAsFullScreen(!expandedMode);

                                FragmentLauncher.handleMeglink((Activity)context, meglink);
                            }
                        }
                    }
                }).create();

        // Skips showing the dialog when it is already visible or the activity is finishing, since
        // a dialog cannot be attached to an activity that is going away.
        if (boothDialog != null && !boothDialog.isShowing())
        	if(!((Activity) context).isFinishing())
        		boothDialog.show();
    }
}
