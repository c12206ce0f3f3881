/*
 * Shows an event floor map as a PDF inside a MuPDF viewer, with overlay layers for markers,
 * favourite booths, booth titles and booth logos, a floor spinner in a bottom bar supplied from
 * outside, and a booth search list. Choosing a floor runs selectFloor, then showMap, which either
 * downloads the file and calls showMap again or attaches the viewer, hides the layers until a
 * "pdf_loaded" broadcast arrives, re-adds them to the viewer, and restarts cursor loaders keyed by
 * the map file's UUID. onLoadFinished turns each loader's rows into hotspots or layer content. A
 * requested focus lives in focusedAnnotation and focusedValues until the viewer exists, then is
 * consumed by a delayed centering. setBottomActionBar and setMapFloorAdapter must be called before
 * onCreateView and onResume for the floor bar to work.
 */
package com.sollezo.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.OnClickHotspots;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.database.generated.EntityColumns.LOCATION;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.map.logos.MapBoothLogosLayer;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.StorageUtils;
import com.sollezo.utils.StylesAndThemesUtils;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

/**
 * The fragment is its own loader callback, hotspot click listener, marker click listener, spinner
 * listener and search-result click listener, so each callback below dispatches on view ids or
 * loader ids.
 */
public class MapViewFragment extends BaseFragment implements OnBottomBarListener, OnClickHotspots, View.OnClickListener,
        View.OnTouchListener, LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    public interface OnReaderViewOnTouchFinished {
        void readerViewOnTouchFinished();
    }

    /**
     * The map file row for a pending focus. It is set before the viewer can show it, replayed by
     * showMapLayers, and cleared 500 ms after the centering runs.
     */
    public ContentValues focusedValues;

    /**
     * Loader ids, each different, so onCreateLoader and onLoadFinished can tell the five map
     * queries apart.
     */
    public int logosLoaderId = 7;
    public int boothTitlesLoaderId = 6;
    public int favoritesLoaderId = 4;
    public int searchLoaderId = 3;
    public int annotationLoaderId = 2;

    /**
     * Found inside bottomActionBar by findBottomBarSpinner. It stays null if the bar was not set
     * before onCreateView.
     */
    public Spinner floorSpinner;
    /**
     * One entry per floor. The spinner position is used as the adapter position by
     * getContentValuesAt.
     */
    public MultiAdapter floorAdapter;
    public View bottomActionBar;

    /**
     * Holds the title after setTitle has already passed it through getTitleForEntity. onResume
     * passes it through that call a second time.
     */
    public String title9;

    /**
     * Created lazily by showMap and reused for every floor. It is destroyed and nulled in
     * onDestroyView, and initLayers also resets it to null so the next showMap builds a new one.
     */
    public MuPDFActivity pdfViewer;
    /**
     * Read only by updateBottomBar to decide whether the right button is shown.
     */
    public boolean rightButtonVisible = false;
    /**
     * The annotation to centre on once the map is ready. onClick and onCreate restore it from the
     * parameters, so a recreated fragment focuses the same marker again.
     */
    public AnnotationWrapper focusedAnnotation;
    public MapMarkerLayer markerLayer;
    public MapFavoriteView favoriteView;
    public MapBoothTitlesLayer boothTitlesLayer;
    public MapBoothLogosLayer boothLogosLayer;
    /**
     * Debounces search typing and is also recreated in onCreateView, because onDestroyView sets it
     * to null.
     */
    public Handler handler;
    /**
     * The last scheduled search. It is removed before each new one, so only the final text in a
     * burst is searched.
     */
    public Runnable searchRunnable;
    /**
     * Shared by the search result list and the search loader, and created once so it survives view
     * recreation.
     */
    public CustomSimpleCursorAdapter boothAdapter;

    /**
     * Without a bottom bar the spinner stays null, and the spinner helpers that check for null
     * then do nothing.
     */
    public final void findBottomBarSpinner() {
        View view = getBottomActionBar();
        if (view == null) {
            return;
        }
        floorSpinner = (Spinner) view.findViewById(R.id.bottomActionBarSpinner);
    }

    /**
     * Guards against registering pdfLoadedReceiver twice and against unregistering it when it is
     * not registered, which Android rejects with an exception.
     */
    public boolean pdfLoadedReceiverRegistered;

    /**
     * One-shot receiver for the viewer's "pdf_loaded" broadcast. It reveals the layers hidden by
     * showMap.
     */
    public BroadcastReceiver pdfLoadedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no view the broadcast is ignored and the receiver stays registered until
            // onDestroyView unregisters it.
            if (getView() != null) {
                // Posting defers showMapLayers until after this receive returns, so any pending
                // focus is replayed against the loaded document.
                getView().post(() -> showMapLayers());
                if (pdfViewer != null) {
                    pdfViewer.setPDFLoaded(true);
                }
                if (getActivity() != null) {
                    // Unregistering here lets the next showMap register again for the next load.
                    getActivity().unregisterReceiver(pdfLoadedReceiver);
                    pdfLoadedReceiverRegistered = false;
                }
            }
        }
    };

    /**
     * A pending focus is replayed first, so the floor switch and delayed centering start before
     * the layers appear.
     */
    public final void showMapLayers() {
        if (focusedAnnotation != null || focusedValues != null) {
            focusAnnotation(focusedAnnotation, focusedValues);
        }
        showLogosLayer();
        showTitlesLayer();
        showMarkerLayer();
    }

    /**
     * The document UUID comes from the ROW_TOP column. When the download completes, the callback
     * calls showMap again with the same row, and the file now exists, so it takes the display
     * branch.
     */
    public final void downloadMap(ContentValues mapFileContentValues, boolean isSearchResult, String mapDocPath) {
        String documentUuid = mapFileContentValues.getAsString(EntityColumns.ROW_TOP);
        DocumentUtils.downloadMap(getActivity(), isSearchResult, documentUuid, mapDocPath,
                (filePath, url, filename) -> showMap(mapFileContentValues, isSearchResult));
    }

    public final View getBottomActionBar() {
        return bottomActionBar;
    }

    /**
     * The adapter item is a Cursor moved to that row. Its values are copied so the result outlives
     * later cursor moves.
     */
    public final ContentValues getContentValuesAt(int position) {
        Cursor mapFileCursor = (Cursor) getFloorAdapter().getItem(position);
        ContentValues mapFileContentValues = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(mapFileCursor, mapFileContentValues);
        return mapFileContentValues;
    }

    public final MultiAdapter getFloorAdapter() {
        return floorAdapter;
    }

    public final Spinner getFloorSpinner() {
        return floorSpinner;
    }

    /**
     * The spinner must already be found. INVALID_POSITION (-1) means nothing is selected, so floor
     * 0 is chosen and selected instead.
     */
    public final int getSelectedFloorPosition() {
        Spinner spinner = getFloorSpinner();
        int selectedFloor = spinner.getSelectedItemPosition();
        if (selectedFloor == AdapterView.INVALID_POSITION) {
            selectedFloor = 0;
            spinner.setSelection(0);
        }
        return selectedFloor;
    }

    /**
     * Logs the floor switch with the megLink's link, or null when there is no megLink, then shows
     * that row's map, passing isShowSubFragment as the search flag.
     */
    public final void selectFloor(int position) {
        ContentValues contentValues = getContentValuesAt(position);
        String mapFileRowTop = contentValues.getAsString(EntityColumns.ROW_TOP);
        LoggingUtils.logEvent(getActivity(), getMegLink() != null ? getMegLink().getLink() : null, "maps", "switch_to_floor", mapFileRowTop);
        showMap(contentValues, isShowSubFragment());
    }

    /**
     * Both icons lose their image (resource 0) and are disabled until updateBottomBar enables
     * them. Spinner picks go through onBottomBarSpinnerItemSelected, which checks the position
     * against the floor count.
     */
    public final void setupBottomActionBar() {
        View view = getBottomActionBar();
        if (view == null) {
            return;
        }
        ImageButton leftButton = (ImageButton) view.findViewById(R.id.bottomActionLeftIcon);
        if (leftButton != null) {
            leftButton.setOnClickListener(bottomBarClickListener);
            leftButton.setImageResource(0);
            leftButton.setEnabled(false);
        }
        ImageButton rightButton = (ImageButton) view.findViewById(R.id.bottomActionRightIcon);
        if (rightButton != null) {
            rightButton.setOnClickListener(bottomBarClickListener);
            rightButton.setImageResource(0);
            rightButton.setEnabled(false);
        }
        Spinner spinner = (Spinner) view.findViewById(R.id.bottomActionBarSpinner);
        if (spinner == null) {
            return;
        }
        spinner.setEnabled(true);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onBottomBarSpinnerItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The marker layer is always rebuilt. The favourites view is rebuilt when map favourites are
     * on. The titles and logos layers are created only when their feature is on and they are still
     * null, which happens after onDestroyView nulls them.
     */
    public final void initLayers() {
        pdfViewer = null;
        markerLayer = new MapMarkerLayer(getActivity());
        markerLayer.setOnAnnotationClickListener(this);
        if (FavoritesManager.getInstance(getActivity()).isMapFavoritesEnabled()) {
            favoriteView = new MapFavoriteView(getActivity());
        }
        if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
            if (boothTitlesLayer == null) {
                boothTitlesLayer = new MapBoothTitlesLayer(getActivity());
            }
        }
        if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled()) {
            if (boothLogosLayer == null) {
                boothLogosLayer = new MapBoothLogosLayer(getActivity());
            }
        }
    }

    /**
     * Each remove method detaches its layer from the viewer's current group. addLayersToGroupView
     * can then add it to the new one, since Android refuses to add a view that already has a
     * parent.
     */
    public final void removeLogosLayer() {
        if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled()) {
            if (boothLogosLayer != null && boothLogosLayer.getParent() != null) {
                ((ViewGroup) boothLogosLayer.getParent()).removeView(boothLogosLayer);
            }
        }
    }

    public final void removeTitlesLayer() {
        if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
            if (boothTitlesLayer != null && boothTitlesLayer.getParent() != null) {
                ((ViewGroup) boothTitlesLayer.getParent()).removeView(boothTitlesLayer);
            }
        }
    }

    public final void removeFavoritesLayer() {
        if (FavoritesManager.getInstance(getActivity()).isMapFavoritesEnabled()) {
            if (favoriteView != null && favoriteView.getParent() != null) {
                ((ViewGroup) favoriteView.getParent()).removeView(favoriteView);
            }
        }
    }

    public final void removeMarkerLayer() {
        if (markerLayer != null && markerLayer.getParent() != null) {
            ((ViewGroup) markerLayer.getParent()).removeView(markerLayer);
        }
    }

    /**
     * A view without a parent is left as is, so this is safe to call on a freshly created map
     * view.
     */
    public final void detachFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewGroup activeViewParent = (ViewGroup) view.getParent();
        if (activeViewParent == null) {
            return;
        }
        activeViewParent.removeView(view);
    }

    /**
     * A map load restarts the annotation loader plus each loader whose feature is enabled, all
     * with the same args. A search restarts only the search loader. restartLoader drops any
     * earlier result for that id.
     */
    public final void restartMapLoaders(Bundle args, boolean isSearchResult) {
        if (!isSearchResult) {
            getLoaderManager().restartLoader(annotationLoaderId, args, this);
            if (FavoritesManager.getInstance(getActivity()).isMapFavoritesEnabled()) {
                getLoaderManager().restartLoader(favoritesLoaderId, args, this);
            }
            if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
                getLoaderManager().restartLoader(boothTitlesLoaderId, args, this);
            }
            if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled()) {
                getLoaderManager().restartLoader(logosLoaderId, args, this);
            }
        } else {
            getLoaderManager().restartLoader(searchLoaderId, args, this);
        }
    }

    /**
     * With an annotation, the floor is the MAPFLOOR of the location row named by that annotation's
     * MAP_LOCATION. Without one, it is the map file's own MAPFLOOR, or 0. If no location row is
     * found, the spinner is left untouched.
     */
    public final void resolveFloor(ContentValues mapFileContentValues, String annotationUuid) {
        int floor = 0;
        if (annotationUuid != null) {

            ContentValues annotationContentValues = DBQueriesProvider.getAnnotationQuery(annotationUuid, EntityColumns.UUID, false).toContentValues(getActivity());
            String location = annotationContentValues == null ? null : annotationContentValues.getAsString(EntityColumns.MAP_LOCATION);

            if (location != null) {
                try {
                    String[] projection = new String[]{EntityColumns._ID, EntityColumns.MAPFLOOR};
                    // The location UUID is placed inside a quoted equality clause, for example
                    // location "abc" gives UUID='abc'.
                    String selection = EntityColumns.UUID + "='" + location + "'";
                    Cursor locationCursor = DBQueriesProvider.getLocationQuery(getActivity(), projection, selection, null).toCursor(getActivity());
                    if (locationCursor == null) {
                        return;
                    }
                    // For example, a location row with MAPFLOOR 2 selects spinner position 2. The
                    // floor number is used directly as the spinner position.
                    if (locationCursor.moveToFirst() && locationCursor.getCount() != 0) {
                        floor = locationCursor.getInt(locationCursor.getColumnIndex(EntityColumns.MAPFLOOR));
                    } else {
                        locationCursor.close();
                        return;
                    }
                    locationCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mapFileContentValues != null && mapFileContentValues.getAsInteger(EntityColumns.MAPFLOOR) != null) {
            floor = mapFileContentValues.getAsInteger(EntityColumns.MAPFLOOR);
        }
        // If this changes the spinner's selection, the spinner's listener runs selectFloor, which
        // loads that floor's map.
        setSpinnerSelection(floor);
    }

    /**
     * The focus is always stored first. If the viewer or view does not exist yet, it stays pending
     * until showMapLayers replays it.
     */
    public final void focusAnnotation(AnnotationWrapper annotation, ContentValues mapFileContentValues) {
        focusedAnnotation = annotation;
        focusedValues = mapFileContentValues;
        if (pdfViewer == null) {
            return;
        }
        if (getView() == null) {
            return;
        }

        String annotationUuid = focusedAnnotation != null ? focusedAnnotation.getUuid() : null;
        resolveFloor(focusedValues, annotationUuid);
        // A local copy is captured so the delayed task centres on this annotation even if the
        // fields are reassigned within the 500 ms.
        final AnnotationWrapper targetAnnotation = focusedAnnotation;
        if (targetAnnotation == null) {
            return;
        }
        // The 500 ms delay lets the floor switch started by resolveFloor take effect before
        // centring and dropping the marker. The pending focus is then cleared so showMapLayers
        // does not replay it.
        getView().postDelayed(() -> {
            if (pdfViewer != null && targetAnnotation.toRectF() != null) {
                pdfViewer.setCenterAndScale(targetAnnotation.toRectF());
            }
            if (markerLayer != null) {
                markerLayer.addAnnotationFromAnnotation(getActivity(), targetAnnotation, true);
            }
            focusedAnnotation = null;
            focusedValues = null;
        }, 500);
    }

    /**
     * Adds the layers to the viewer adapter's group in this order: logos, titles, favourites,
     * marker. Only the marker layer is added without a feature check. Nothing is added until the
     * viewer has an adapter.
     */
    public final void addLayersToGroupView() {
        if (pdfViewer == null) {
            return;
        }
        if (pdfViewer.getAdapter() == null) {
            return;
        }
        if (boothLogosLayer != null && CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled()) {
            pdfViewer.getAdapter().addBoothLogosToGroupView(boothLogosLayer);
        }
        if (boothTitlesLayer != null && CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
            pdfViewer.getAdapter().addBoothTitlesToGroupView(boothTitlesLayer);
        }
        if (favoriteView != null && FavoritesManager.getInstance(getActivity()).isMapFavoritesEnabled()) {
            pdfViewer.getAdapter().addFavoriteBoothsToGroupView(favoriteView);
        }
        pdfViewer.getAdapter().addMarkerLayerToGroupView(markerLayer);
    }

    public final void setSpinnerSelection(int position) {
        Spinner spinner = getFloorSpinner();
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * Built once. The row hook fills each search row's bottom line from the boothNumber column and
     * makes that line visible.
     */
    public final void initBoothAdapter() {
        if (boothAdapter == null) {
            boothAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
            boothAdapter.setOnViewListener((position, view) -> {
                Cursor cursor = (Cursor) boothAdapter.getItem(position);
                TextView rowBottom = (TextView) view.findViewById(R.id.rowBottom);
                if (rowBottom != null) {
                    rowBottom.setVisibility(View.VISIBLE);
                    rowBottom.setText(cursor.getString(cursor.getColumnIndex("boothNumber")));
                }
            });
        }
    }

    /**
     * Clearing the container first means only one map view is ever attached. The viewer's reload
     * callback asks the logos layer to lay out again.
     */
    public final void showMap(ContentValues mapFileContentValues, boolean isSpotlightSearch) {
        if (getView() == null) {
            return;
        }

        ViewGroup mapViewContainer = (ViewGroup) getView().findViewById(R.id.mapViewContainer);
        if (mapViewContainer == null) {
            return;
        }

        mapViewContainer.removeAllViews();
        if (pdfViewer == null) {
            pdfViewer = new MuPDFActivity(getActivity(), () -> {
                if (boothLogosLayer != null) {
                    boothLogosLayer.requestLayout();
                }
            });
            pdfViewer.setHotspotClickListener(this);
        }

        // A null path means this row has no usable map document, so nothing more is shown.
        String mapDocPath = MapUtils.getMapDocumentPath(getActivity(), mapFileContentValues);
        if (mapDocPath == null) {
            return;
        }
        ViewGroup mapView = pdfViewer.getView(mapDocPath);

        // The local copy lives under the event assets storage path at the document's final file
        // path.
        File mapFile = new File(StorageUtils.getInstance().getEventAssetsStoragePath() + "/" + DocumentUtils.getFinalFilePath(mapDocPath));
        // download only when no view could be created and the map file is missing or empty
        if (mapView == null && (!mapFile.exists() || mapFile.length() == 0)) {
            downloadMap(mapFileContentValues, isSpotlightSearch, mapDocPath);
        } else {
            // The viewer may return a view it had already attached elsewhere, so the view is
            // detached before being added here.
            detachFromParent(mapView);
            try {
                mapViewContainer.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled() && boothLogosLayer != null) {
                    boothLogosLayer.setReaderView(pdfViewer.getPdfReaderView());
                }
                // Old hotspots are cleared, and the annotation loader restarted below adds this
                // floor's hotspots.
                pdfViewer.clearAllHotSpots();
                // A document that is already loaded gets its layers at once. Otherwise the layers
                // are emptied and hidden, and the receiver below shows them later.
                if (pdfViewer.isPDFLoaded()) {
                    showMapLayers();
                } else {
                    clearMarkerLayer();
                    hideTitlesLayer();
                    hideLogosLayer();
                    // The layers stay hidden until the "pdf_loaded" broadcast reaches
                    // pdfLoadedReceiver. It is registered once per load (the one broadcast would reach each
                    // registration), and not exported, so only this app's broadcast reaches it.
                    if (!pdfLoadedReceiverRegistered) {
                        getActivity().registerReceiver(pdfLoadedReceiver, new IntentFilter("pdf_loaded"), Context.RECEIVER_NOT_EXPORTED);
                        pdfLoadedReceiverRegistered = true;
                    }
                }
                // The layers are detached from the previous page group and added to the current
                // one, so they draw over this floor.
                removeMarkerLayer();
                removeFavoritesLayer();
                removeTitlesLayer();
                removeLogosLayer();
                addLayersToGroupView();
                Bundle args = new Bundle();
                // The MAP_LOCATION key holds a ready-made selection clause, for example
                // MAP_LOCATION='abc' for map UUID "abc". The LOCATION key holds the bare UUID
                // "abc". The annotation, favourites and logos loaders use the clause, and the
                // titles loader uses the bare UUID.
                args.putString(EntityColumns.MAP_LOCATION, EntityColumns.MAP_LOCATION + "='" + mapFileContentValues.getAsString(EntityColumns.UUID) + "'");
                args.putString(EntityColumns.LOCATION, mapFileContentValues.getAsString(EntityColumns.UUID));
                restartMapLoaders(args, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Does the spinner part of updateBottomBar without selecting a floor. The spinner is disabled
     * and its arrow hidden when there are 0 or 1 floors, or when the parameters ask for detail
     * view mode.
     */
    public void configureFloorSpinner() {
        View view = getBottomActionBar();
        if (view == null) {
            return;
        }
        ImageView spinnerArrow = (ImageView) view.findViewById(R.id.spinner_arrow);
        if (spinnerArrow != null) {
            spinnerArrow.setColorFilter(ColorUtils.getSecondaryForegroundColor(), PorterDuff.Mode.SRC_IN);
            spinnerArrow.setVisibility(View.VISIBLE);
        }
        MultiAdapter adapter = getFloorAdapter();
        if (adapter == null) {
            return;
        }
        Spinner spinner = getFloorSpinner();
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
        if (spinner != null) {
            spinner.setEnabled(true);
        }

        boolean detailViewMode = (getParameters() != null && getParameters().getBoolean(MapUtils.KEY_MAP_DETAIL_VIEW));
        if (adapter.getCount() == 1 || adapter.getCount() == 0 || detailViewMode) {
            if (spinner != null) {
                spinner.setEnabled(false);
            }
            if (spinnerArrow != null) {
                spinnerArrow.setVisibility(View.GONE);
            }
        }
    }

    public final void showLogosLayer() {
        if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled()) {
            if (boothLogosLayer != null) {
                boothLogosLayer.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void showTitlesLayer() {
        if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
            if (boothTitlesLayer != null) {
                boothTitlesLayer.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void showMarkerLayer() {
        if (markerLayer != null) {
            markerLayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldDisplayActionBar() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getFloorAdapter() != null) {
            // Restores the floor saved in the parameters, default 0. It is applied only when it is
            // inside the adapter's range, and the parameters must be present when a floor adapter
            // is set.
            int selectedFloorPosition = getParameters().getInt(MapUtils.KEY_SELECTED_FLOOR, 0);
            if (selectedFloorPosition < getFloorAdapter().getCount()) {
                onBottomBarSpinnerItemSelected(selectedFloorPosition);
            }
        }
    }

    /**
     * A left icon click is consumed and does nothing. Any other id is reported as not handled.
     */
    @Override
    public boolean onBottomBarItemClick(int viewId) {
        if (viewId == R.id.bottomActionLeftIcon) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For example, with 3 floors, position 2 loads a map and position 3 returns false without
     * doing anything.
     */
    @Override
    public boolean onBottomBarSpinnerItemSelected(int position) {
        if (getFloorAdapter() != null && getFloorAdapter().getCount() > position) {
            selectFloor(position);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marker views carry their annotation and a booth query in tags. The halls layout click is
     * ignored, and a view without an annotation stops after the pending focus fields are
     * overwritten.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.open_map_halls_layout) {
            return;
        }

        String query = (String) view.getTag(MapMarkerLayer.MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY);
        // The pending focus takes the floor saved in the parameters, not the spinner's current
        // position.
        focusedValues = getContentValuesAt(getParameters().getInt(MapUtils.KEY_SELECTED_FLOOR, 0));
        focusedAnnotation = (AnnotationWrapper) view.getTag(MapMarkerLayer.MAP_ANNOTATION);
        if (focusedAnnotation == null) {
            return;
        }
        if (getParameters() != null) {
            // Saving the annotation in the parameters lets onCreate restore the focus when the
            // fragment is recreated.
            getParameters().putParcelable(MapUtils.KEY_FOCUSING_ANNOTATION, focusedAnnotation);
        }

        // Check for location first, then for booths at location
        String annotationUUID = focusedAnnotation.getUuid();
        ContentValues locationContentValues = DBQueriesProvider.getLocationFirstRowQuery(getActivity(), annotationUUID,
                LOCATION.ANNOTATION, true).toContentValues(getActivity());

        // Check if location exists
        if (locationContentValues != null) {
            // Location exists, handle according to location deep linking mechanism
            FragmentLauncher.handleMeglink(getActivity(), new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION, locationContentValues.getAsString(LOCATION.UUID))));
        } else {
            // Runs only when no location row matches the annotation. The marker's query picks the
            // booths at that spot.
            Cursor boothCursor = DBQueriesProvider.getBoothQuery(getActivity(), null, query).toCursor(getActivity());

            // Check how many booths are at specified location
            if (boothCursor != null) {
                // A single booth is at this location
                if (boothCursor.getCount() == 1 && boothCursor.moveToFirst()) {
                    FragmentLauncher.handleMeglink(getActivity(), new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH,
                            boothCursor.getString(boothCursor.getColumnIndex(EntityColumns.UUID)))));
                    boothCursor.close();
                } else {
                    // Show a list with booths
                    CustomSimpleCursorAdapter boothListAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
                    boothListAdapter.swapCursor(boothCursor);

                    // Picking a row opens that booth's detail view through the same megLink path
                    // used for a single booth.
                    Dialog alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(getActivity())).setAdapter(boothListAdapter, (dialog, which) -> {
                        Cursor clickedBoothCursor = (Cursor) boothListAdapter.getItem(which);
                        FragmentLauncher.handleMeglink(getActivity(), new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH,
                                clickedBoothCursor.getString(clickedBoothCursor.getColumnIndex(EntityColumns.UUID)))));
                    }).setCancelable(true).create();

                    alertDialog.setCanceledOnTouchOutside(true);
                    // The dialog is not shown when the activity is finishing, since a dialog
                    // cannot be attached to a window that is going away.
                    if (!alertDialog.isShowing() && !getActivity().isFinishing()) {
                        alertDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * A hotspot tap replaces all markers with the tapped hotspots. They are added without focus
     * (false).
     */
    @Override
    public void onClickHotSpots(Vector<HotSpot> hotspots) {
        markerLayer.removeAllViews();
        markerLayer.addAnnotationFromHotSpots(getActivity(), hotspots, false);
    }

    /**
     * The handler and layers are set up before any view exists, and a focus requested through the
     * parameters is kept pending for showMapLayers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        initLayers();
        initBoothAdapter();

        if (getParameters() != null) {
            focusedAnnotation = getParameters().getParcelable(MapUtils.KEY_FOCUSING_ANNOTATION);
            String focusingLocation = getParameters().getString(MapUtils.KEY_FOCUSING_LOCATION);
            if (focusingLocation != null) {
                // The focusing location is looked up by UUID, and its first row becomes the map
                // file row for the pending focus.
                focusedValues = DBQueriesProvider.getLocationFirstRowQuery(getActivity(), focusingLocation, EntityColumns.UUID, true)
                        .toContentValues(getActivity());
            }

        }
    }

    /**
     * Each id maps to one query built from the args that showMap or the search code stored. An
     * unknown id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id == annotationLoaderId) {
            loader = DBQueriesProvider.getAnnotationQuery(null, args.getString(EntityColumns.MAP_LOCATION), true).toCursorLoader(getActivity());
        } else if (id == searchLoaderId) {
            // The query text comes from the "searchQuery" key and is null when the collapse
            // handler passes an empty Bundle.
            String searchQuery = args.getString("searchQuery");
            loader = DBQueriesProvider.getSearchInMapQuery(getActivity(), searchQuery).toCursorLoader(getActivity());
        } else if (id == favoritesLoaderId) {
            loader = DBQueriesProvider.getFavoriteBoothsInMapQuery(getActivity(), args.getString(EntityColumns.MAP_LOCATION)).toCursorLoader(getActivity());
        } else if (id == boothTitlesLoaderId) {
            loader = DBQueriesProvider.getAnnotationQuery(args.getString(EntityColumns.LOCATION), EntityColumns.MAP_LOCATION, true).toCursorLoader(getActivity());
        } else if (id == logosLoaderId) {
            loader = DBQueriesProvider.getBoothsWithLogosInMapQuery(args.getString(EntityColumns.MAP_LOCATION)).toCursorLoader(getActivity());
        }
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ActionBar actionBar = getActionBar(getActivity());
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (menu == null) {
            return;
        }
        // Hides any search item another fragment left in the menu. This one's own item stays: the parent's
        // onCreateOptionsMenu calls this method and the child fragment dispatch calls it again.
        if (menu.findItem(R.id.search_icon) != null && menu.findItem(R.id.search_icon) != searchMenuItem) {
            menu.findItem(R.id.search_icon).setVisible(false);
        }
        // When this fragment's search item exists and is the menu's only item, there is nothing
        // more to add.
        if (searchMenuItem != null && menu.size() == 1) {
            return;
        }

        final SearchView searchView = getCustomizedSearchView(LocalizationManager.getString("search_hint_maps"));
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (getView() != null) {
                        hideKeyBoard(getView().getWindowToken());
                    }
                    // Clearing the text also fires onQueryTextChange with an empty string, which
                    // schedules a search for that empty text.
                    searchView.setQuery("", true);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (handler == null) {
                        return false;
                    }
                    // Each keystroke cancels the pending search and schedules a new one 100 ms
                    // later. Typing "a" then "ab" within 100 ms runs a single search for "ab".
                    handler.removeCallbacks(searchRunnable);
                    searchRunnable = () -> {
                        Bundle args = new Bundle();
                        args.putString("searchQuery", newText);
                        restartMapLoaders(args, true);
                    };
                    handler.postDelayed(searchRunnable, 100);
                    return true;
                }
            });

            searchMenuItem = menu.add(Menu.NONE, R.id.search_icon, Menu.NONE, LocalizationManager.getString("search"));
            searchMenuItem.setIcon(
                    ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_search, ColorUtils.getPrimaryForegroundColor()))
                    .setTitle(LocalizationManager.getString("search"))
                    .setActionView(searchView);

            MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                    new MenuItemCompat.OnActionExpandListener() {

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            if (getView() != null) {
                                getView().findViewById(R.id.searchResultList).setVisibility(View.GONE);
                            }
                            restartMapLoaders(new Bundle(), true);
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            // While search is expanded, the action bar icon is set to a
                            // transparent colour.
                            getActionBar(getActivity()).setIcon(R.color.transparent);
                            return true;
                        }
                    }
            );
            // Combining these flags shows the item when there is room and lets its search view
            // collapse back into the icon.
            searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    /**
     * The layout is inflated without a parent. The handler and layers are rebuilt here because
     * onDestroyView nulls them, while boothAdapter is kept from onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.map_view_fragment, null);
        setHasOptionsMenu(true);
        if (handler == null) {
            handler = new Handler();
        }
        if (markerLayer == null) {
            initLayers();
        }
        ListView searchResultListView = (ListView) v.findViewById(R.id.searchResultList);
        searchResultListView.setAdapter(boothAdapter);
        searchResultListView.setVisibility(View.GONE);
        searchResultListView.setOnItemClickListener(this);
        // Both calls need the bottom bar from setBottomActionBar, and each returns quietly when it
        // is missing.
        setupBottomActionBar();
        findBottomBarSpinner();
        return v;
    }

    /**
     * The receiver is unregistered and the viewer destroyed before the view goes. The layers are
     * nulled so onCreateView builds fresh ones tied to the new view.
     */
    @Override
    public void onDestroyView() {
        if (pdfLoadedReceiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(pdfLoadedReceiver);
            pdfLoadedReceiverRegistered = false;
        }
        if (pdfViewer != null) {
            pdfViewer.onDestroyPdfViewer();
            pdfViewer = null;
        }
        handler = null;
        markerLayer = null;
        favoriteView = null;
        boothTitlesLayer = null;
        boothLogosLayer = null;
        super.onDestroyView();
    }

    /**
     * A search row leads from the booth UUID to its booth-location row, then to that row's
     * annotation. It focuses that annotation on the map file named by its map location. The search
     * item collapses in every case.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        if (cursor != null) {
            int boothUUIdIndex = cursor.getColumnIndex(EntityColumns.UUID);
            String boothUUID = cursor.getString(boothUUIdIndex);
            if (!TextUtils.isEmpty(boothUUID)) {
                Cursor boothLocationCursor = DBQueriesProvider
                        .getBoothLocationQuery(getActivity(), boothUUID, EntityColumns.BOOTH, null).toCursor(getActivity());
                if (boothLocationCursor != null && boothLocationCursor.moveToFirst()
                        && boothLocationCursor.getCount() > 0) {
                    ContentValues boothLocationContentValues = new ContentValues();
                    DatabaseUtils.copyCursorToContentValues(boothLocationCursor, boothLocationContentValues);
                    Cursor locationCursor = DBQueriesProvider.getAnnotationQuery(
                            boothLocationContentValues.getAsString(EntityColumns.BOOTH_LOCATION.ANNOTATION),
                            EntityColumns.UUID, true).toCursor(
                            getActivity());
                    if (locationCursor != null && locationCursor.moveToFirst()) {
                        ContentValues locationContentValues = new ContentValues();
                        DatabaseUtils.copyCursorToContentValues(locationCursor, locationContentValues);
                        AnnotationWrapper annotation = new AnnotationWrapper(locationContentValues);
                        String mapLocation = annotation.getMapLocation();

                        focusAnnotation(annotation, DBQueriesProvider.getLocationFirstRowQuery(getActivity(), mapLocation, EntityColumns.UUID, true)
                                .toContentValues(getActivity()));
                        locationCursor.close();
                    } else if (locationCursor != null) {
                        locationCursor.close();
                    }

                    boothLocationCursor.close();
                } else if (boothLocationCursor != null) {
                    boothLocationCursor.close();
                }
            }
        }
        searchMenuItem.collapseActionView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Same bounds check as onBottomBarSpinnerItemSelected, so an out-of-range position is
        // ignored.
        if (getFloorAdapter() != null && getFloorAdapter().getCount() > position) {
            selectFloor(position);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A released back key is consumed while the view exists. Any other key, or a back key with
        // no view, goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (getView() != null) {
                return true;
            }
        }
        return super.onKey(v, keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and the search icon are consumed here. The search item's own expand handling opens
        // the search view.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        if (item.getItemId() == R.id.search_icon) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored title is passed through getTitleForEntity again before it becomes the
        // activity title.
        getActivity().setTitle(MeglinkUtils.getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases.MAP, title9));
        // updateBottomBar may select the current floor, and that loads its map. The bar is then
        // made visible even when no floor adapter is set.
        updateBottomBar();
        if (getBottomActionBar() != null) {
            getBottomActionBar().setVisibility(View.VISIBLE);
        }
        // Rebuilding the menu runs onCreateOptionsMenu again, which keeps the existing search
        // item.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    /**
     * Any scroll of the result list hides the soft keyboard.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (getView() != null) {
            hideKeyBoard(getView().getWindowToken());
        }
    }

    /**
     * Must be called before onCreateView, because setupBottomActionBar and findBottomBarSpinner
     * read this field there.
     */
    public void setBottomActionBar(View view) {
        bottomActionBar = view;
    }

    /**
     * Must be set before onResume, since updateBottomBar hides the bar and loads no floor without
     * it.
     */
    public void setMapFloorAdapter(MultiAdapter adapter) {
        floorAdapter = adapter;
    }

    public void setRightButtonVisibility(boolean visible) {
        rightButtonVisible = visible;
    }

    @Override
    public void setTitle(String title) {
        this.title9 = MeglinkUtils.getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases.MAP, title);
    }

    /**
     * Routes both bottom icons to onBottomBarItemClick by view id.
     */
    public final View.OnClickListener bottomBarClickListener = v -> onBottomBarItemClick(v.getId());

    /**
     * INVISIBLE keeps the layer's layout space. Removing the children stops the previous floor's
     * logos from showing, and the logos loader refills it.
     */
    public final void hideLogosLayer() {
        if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled()) {
            if (boothLogosLayer != null) {
                boothLogosLayer.setVisibility(View.INVISIBLE);
                boothLogosLayer.removeAllViews();
            }
        }
    }

    /**
     * Same as hiding the logos, with a relayout so the emptied titles layer is measured again.
     */
    public final void hideTitlesLayer() {
        if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
            if (boothTitlesLayer != null) {
                boothTitlesLayer.setVisibility(View.INVISIBLE);
                boothTitlesLayer.removeAllViews();
                boothTitlesLayer.requestLayout();
            }
        }
    }

    /**
     * Markers are removed and the layer hidden. showMarkerLayer makes it visible again once the
     * document has loaded.
     */
    public final void clearMarkerLayer() {
        if (markerLayer != null) {
            markerLayer.removeAllViews();
            markerLayer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The bar starts hidden and is shown only when a floor adapter exists. The left icon is always
     * hidden, and the right icon follows rightButtonVisible.
     */
    public final void updateBottomBar() {
        View view = getBottomActionBar();
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
        ImageButton b1 = (ImageButton) view.findViewById(R.id.bottomActionLeftIcon);
        ImageButton b2 = (ImageButton) view.findViewById(R.id.bottomActionRightIcon);
        if (b1 == null || b2 == null) {
            return;
        }

        b1.setEnabled(true);
        b2.setEnabled(true);
        b1.setVisibility(View.GONE);
        b2.setVisibility(rightButtonVisible ? View.VISIBLE : View.GONE);

        // A visible right icon gets the list drawable tinted with the secondary foreground colour.
        if (b2.getVisibility() == View.VISIBLE) {
            Drawable mapListDrawable = getActivity().getResources().getDrawable(R.drawable.map_list);
            mapListDrawable.setColorFilter(ColorUtils.getSecondaryForegroundColor(), PorterDuff.Mode.SRC_IN);
            b2.setImageDrawable(mapListDrawable);
        }

        ImageView spinnerArrow = (ImageView) view.findViewById(R.id.spinner_arrow);
        if (spinnerArrow != null) {
            spinnerArrow.setColorFilter(ColorUtils.getSecondaryForegroundColor(), PorterDuff.Mode.SRC_IN);
            spinnerArrow.setVisibility(View.VISIBLE);
        }
        MultiAdapter adapter = getFloorAdapter();
        if (adapter == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Spinner spinner = getFloorSpinner();
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
        if (spinner != null) {
            spinner.setEnabled(true);
        }

        boolean detailViewMode = (getParameters() != null && getParameters().getBoolean(MapUtils.KEY_MAP_DETAIL_VIEW));
        // For example, a single-floor adapter disables the spinner and hides its arrow, but the
        // code below still loads floor 0.
        if (adapter.getCount() == 1 || adapter.getCount() == 0 || detailViewMode) {
            if (spinner != null) {
                spinner.setEnabled(false);
            }
            if (spinnerArrow != null) {
                spinnerArrow.setVisibility(View.GONE);
            }
        }
        // Reselecting the current floor, or floor 0 if none is selected, is what loads the map on
        // resume.
        if (adapter.getCount() > 0) {
            onBottomBarSpinnerItemSelected(getSelectedFloorPosition());
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The annotation result becomes one hotspot per row on the viewer, replacing the previous
        // set. When the viewer does not exist yet, the result is dropped.
        if (loader.getId() == annotationLoaderId) {
            if (pdfViewer != null) {
                pdfViewer.clearAllHotSpots();
                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();
                    do {
                        ContentValues contentValues = new ContentValues();
                        DatabaseUtils.copyCursorToContentValues(data, contentValues);
                        AnnotationWrapper annotation = new AnnotationWrapper(contentValues);
                        HotSpot hotSpot = new HotSpot(annotation);
                        pdfViewer.addHotSpot(hotSpot);
                    } while (data.moveToNext());
                }
            }
        } else if (loader.getId() == searchLoaderId) {
            if (getView() != null && getView().findViewById(R.id.searchResultList) != null) {
                ListView searchResultListView = (ListView) getView().findViewById(R.id.searchResultList);
                // Results show the list and hide the bottom bar. An empty result hides the list
                // and brings the bar back only when there is more than one floor.
                if (data != null && data.getCount() > 0) {
                    searchResultListView.setVisibility(View.VISIBLE);

                    if (getBottomActionBar() != null) {
                        getBottomActionBar().setVisibility(View.GONE);
                    }


                } else {
                    searchResultListView.setVisibility(View.GONE);
                    if (getFloorAdapter().getCount() > 1) {
                        if (getBottomActionBar() != null) {
                            getBottomActionBar().setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // The adapter gets the new cursor and is then refreshed through notifyAdapters.
            if (data != null && boothAdapter != null) {
                boothAdapter.swapCursor(data);
                MainUtils.notifyAdapters(getActivity(), Collections.singletonList(boothAdapter));
            }
        } else if (loader.getId() == favoritesLoaderId) {
            // The favourites, titles and logos results each rebuild their layer from the cursor.
            // The titles and logos layers are emptied first so rows from the previous floor do not
            // remain.
            if (favoriteView != null) {
                favoriteView.setupFavoritesInMapFromCursor(data);
            }
        } else if (loader.getId() == boothTitlesLoaderId) {
            if (boothTitlesLayer != null) {
                boothTitlesLayer.removeAllViews();
                boothTitlesLayer.setupFromCursor(data);
            }
        } else if (loader.getId() == logosLoaderId) {
            if (boothLogosLayer != null) {
                boothLogosLayer.removeAllViews();
                boothLogosLayer.setupBoothLogosFromCursor(data);
            }
        }
    }

    @Override
    public void onLongPressHotSpots(Vector<HotSpot> hotspots) {}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

}
