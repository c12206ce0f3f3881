/*
 * Shows one or more database-backed lists merged into a single MultiAdapter, with optional toolbar
 * search, track and booth-location filter spinners, bottom and in-table banners, and bulk share,
 * download or delete of documents. Each child CustomSimpleCursorAdapter is fed by a loader whose
 * id is its index in cursorAdapters, while ids 999 and 1000 load the filter spinners' cursors.
 * Search text and spinner choices are turned into searchQueries and an SQL filter string, then
 * restartListLoaders rebuilds every list query through onCreateLoader. onLoadFinished swaps the
 * cursors in, refreshes the merged adapter and toggles the empty-state text. Document actions run
 * a BulkDocumentDownloadAsyncTask behind a progress dialog and finish in
 * onDocumentsDownloadFinished.
 */
package com.sollezo.listview;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.documents.BulkDocumentDownloadAsyncTask;
import com.sollezo.documents.DocumentsMultiChoiceModeListener;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.fragments.GetFinalRedirectLinkAsyncTask;
import com.sollezo.interfaces.AsyncResponse;
import com.sollezo.interfaces.CheckBoxListener;
import com.sollezo.interfaces.DocumentsDownloadListener;
import com.sollezo.interfaces.EditDocumentsListener;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.ShareUtils;
import com.sollezo.utils.StorageUtils;
import com.sollezo.utils.StylesAndThemesUtils;
import com.sollezo.widget.CustomSwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListViewFragment extends BaseFragment implements CheckBoxListener, LoaderManager.LoaderCallbacks<Cursor>, TextWatcher, View.OnClickListener,  SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, EditDocumentsListener, DocumentsDownloadListener, AsyncResponse {

	/**
	 * Key under which newInstance stores the Meglink in the arguments bundle; onCreateView reads
	 * it back from the same key.
	 */
	public static String meglinkBundleKey = "meglink";

	/**
	 * Loader ids for the two filter spinners. List loaders use ids 0 to n-1 (their index in
	 * cursorAdapters), so these stay distinct only while there are fewer than 999 child adapters.
	 */
	public static final int LOCATION_FILTER_QUERY_ID = 1000;
	public static final int TRACK_FILTER_QUERY_ID = 999;
	public String fragmentTitle;
	public String searchBoxHint2;
	/**
	 * Child list adapters in loader order: the index of an adapter here is the loader id used in
	 * onCreateLoader and onLoadFinished to find its query and to swap its cursor.
	 */
	public Vector<CustomSimpleCursorAdapter> cursorAdapters = new Vector<>();
	/**
	 * Merged adapter set on the ListView; each child in cursorAdapters is also added to it by
	 * addAdapter.
	 */
	public MultiAdapter multiAdapter = new MultiAdapter(getActivity());
	public MultiAdapter trackFilterAdapter;
	public MultiAdapter boothLocationAdapter;
	public Meglink fragmentMeglink;
	public boolean flexibleList;
	public boolean applyLastSelectedItem;
	public TextView emptyTextView;
	public int layoutResId = R.layout.list_view_fragment;
	/**
	 * SQL selection built by handleSpinnerItemSelected from the track and location spinners, or
	 * null when no filter applies; passed to every list query.
	 */
	public String filter;
	/**
	 * Set by handleEmptyList; when true, onCreateOptionsMenu leaves out the search view.
	 */
	public boolean isListEmpty;
	public int listItemFirstVisiblePosition;
	public ListView listView;
	public CustomSwipeRefreshLayout swipeRefreshLayout;
	public ProgressDialog progressDialog;
	public BulkDocumentDownloadAsyncTask bulkDownloadTask;
	/**
	 * UUIDs captured when a document action starts, reused in onDocumentsDownloadFinished to find
	 * the affected files.
	 */
	public ArrayList<String> selectedUuids;
	/**
	 * Search terms split from the search box text, or null when the box is empty; a non-null value
	 * also switches the empty text to the search message.
	 */
	public String[] searchQueries;
	public ListViewItemClickListener itemClickListener = new ListViewItemClickListenerImpl();
	/**
	 * Position in the track spinner; 0 is treated as the unfiltered entry by handleEmptyList.
	 */
	public int selectedSpinnerPosition = 0 ; // spinner selected item position
	/**
	 * Position in the booth-location spinner; 0 is treated as the unfiltered entry by
	 * handleEmptyList.
	 */
	public int secondSpinnerPosition = 0;




	/**
	 * Stores the Meglink both on the instance and in the arguments bundle, so a fragment rebuilt
	 * by the system from its arguments can restore fragmentMeglink in onCreateView.
	 */
	public static ListViewFragment newInstance(Meglink meglink) {
		ListViewFragment f = new ListViewFragment();
		f.setMeglink(meglink);
		Bundle args = f.getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putParcelable(meglinkBundleKey, meglink);
		f.setArguments(args);
		return f;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Applies the search hint and title once the activity exists, then starts the filter
		// loaders so the spinners get their cursors.
		super.onActivityCreated(savedInstanceState);
		
		// Falls back to the localized "search" string when no hint was set before this point.
		if(TextUtils.isEmpty(searchBoxHint2)){
			searchBoxHint2 = LocalizationManager.getString("search");
		}
		setSearchBoxHint(searchBoxHint2);
		setTitle(fragmentTitle);
		if (emptyTextView != null) {
			emptyTextView.setVisibility(View.VISIBLE);
		}
		restartFilterLoaders();
	}



	/**
	 * Forwards the async callback to the host activity; returns early when the fragment is
	 * detached and getActivity() is null.
	 */
	@Override
	public void onAsyncResponseProcessFinish() {
		if (getActivity() == null) {
			return;
		}
		((BaseActivity) getActivity()).onAsyncResponseProcessFinish();
	}


	@Override
	public void onCheckBoxSelected(int headerColumPosition, int childColumnPosition, String itemUuid) {
		// Converts a header/child pair into the flat ListView position so the row checked in a
		// section is checked in the merged list.
		int position = getAdapter().getDecodedAdapterIndex(headerColumPosition, childColumnPosition);
		listView.setItemChecked(position, true);
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Bottom banner tap: opens the configured ad link as a Meglink and logs it, and does
		// nothing when no link is configured.
		if(v.getId() == R.id.adViewBottom){
			if(TextUtils.isEmpty(CurrentEventConfigurationProvider.getBottomBannerAdsLink())){
				return;
			}	
			LoggingUtils.logEvent(getActivity(), null, "ads", "open_bottom_banner_link", CurrentEventConfigurationProvider.getBottomBannerAdsLink());
			FragmentLauncher.handleMeglink(getActivity(), new Meglink(CurrentEventConfigurationProvider.getBottomBannerAdsLink()));
		}
		else if( v.getId() == R.id.open_map_halls_layout){
			Bundle childFragmentArgs = new Bundle();
			childFragmentArgs.putString("TITLE_BUNDLE", MeglinkUtils.getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases.MAP, null));
			childFragmentArgs.putParcelable("MEGLINK_BUNDLE", new Meglink("meglink://maps/collection"));
			FragmentLauncher.handleMeglink(getActivity(), childFragmentArgs);
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A rotation drops the current selection unless the adapter is in edit mode, where the
		// selection belongs to the multi-choice action.
		if (getAdapter() != null && !getAdapter().isEditStateEnabled()) { // clear selection when orientation was changed
			getAdapter().removeSelectedItems();	
		}		
		// The banner is re-evaluated because its image is hidden on small screens in landscape.
		updateBottomBanner();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Builds the spinner adapters once per fragment instance; their cursors arrive later from
		// the filter loaders started in onActivityCreated and onResume.
		if (isTrackFilterEnabled()) {
			String title = LocalizationManager.getString("all_tracks");
			// Booth lists use a different label for the "all" entry of the track spinner.
			if (DatabaseUtils.isBoothEntity(getEntity())) {
				title = LocalizationManager.getString("all_booth_tracks");
			}
			trackFilterAdapter = ListViewFragmentUtils.getTracksAdapter(getActivity(), title);
		}
		
		if (isBoothLocationFilterEnabled()) {
			boothLocationAdapter = ListViewFragmentUtils.getBoothLocationsAdapter(getActivity(), getEntity());
		}
	}




	/**
	 * Creates a loader by id: the two filter ids produce the spinner queries and any other id
	 * indexes cursorAdapters. Each loader is force-loaded at once.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// location filter query
		if (id == LOCATION_FILTER_QUERY_ID) {
			// Filter loaders return null when no entity is set.
			if(getEntity() == null){
				return null;
			}
			
			// The location filter query is restricted by the current list query, so it reflects
			// the rows the list can show.
			CursorLoader cursorLoader = DBQueriesProvider.getBoothLocationFilterQuery(getActivity(), getCurrentQuery()).toCursorLoader(getActivity());
			cursorLoader.forceLoad();

			return cursorLoader;
		}
		// tracks filter query
		else if (id == TRACK_FILTER_QUERY_ID) {
			
			if(getEntity() == null){
				return null;
			}
			
			String query = null;
			
			// When the complete tracks list is configured, query stays null so every track is
			// offered; otherwise the tracks are limited to those matching the current list query.
			if (!CurrentEventConfigurationProvider.isCompleteTracksFilterListEnabled()) {
				query = getCurrentQuery();
			}
			
			CursorLoader cursorLoader = DBQueriesProvider.getTracksQueryForEntity(getActivity(), getEntity(), query).toCursorLoader(getActivity());
			cursorLoader.forceLoad();
			
			return cursorLoader;

		}
		// normal list query
		else {
			// The list query combines the adapter's provider with the current search terms and
			// spinner filter; a new search or filter only takes effect once this loader is
			// restarted.
			ListQueryProvider queryProvider = cursorAdapters.get(id).getQueryProvider();
			CursorLoader cursorLoader = DBQueriesProvider.getQueryForListQueryProvider(getActivity(), queryProvider, searchQueries, filter).toCursorLoader(getActivity());
			cursorLoader.forceLoad();

			return cursorLoader;
		}
	}



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// The title is reapplied here because recreating the menu can happen after the title was
		// changed elsewhere.
		setTitle(fragmentTitle);

		// Search is offered only while the list has rows; onLoadFinished invalidates the menu when
		// it becomes empty so this check runs again.
		if (showToolbarSearch && !isListEmpty) {
			addSearchView(menu);
		}
	}





	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Layout resource comes from layoutResId, so subclasses can swap the layout as long as it
		// keeps the list, swipe container and empty-text ids.
		View v = View.inflate(getActivity(), layoutResId, null);


		// Restores the Meglink stored by newInstance, which survives fragment recreation unlike
		// the field.
		if(getArguments() != null)
			fragmentMeglink = getArguments().getParcelable(meglinkBundleKey);
		
		setHasOptionsMenu(true);

		listView = (ListView) v.findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		// The merged adapter needs the context and ListView before it is attached; the footer must
		// be added before setAdapter so the ListView wraps the adapter with it.
		getAdapter().setContext(getActivity());
		getAdapter().setListView(listView);
		
		View listFooterView = getListFooterView();
		if (listFooterView != null) {
			// Footer is not selectable (false), so taps on it do not reach item selection.
			listView.addFooterView(listFooterView, null, false);
		}

		getAdapter().setOnCheckBoxListener(this);
		listView.setAdapter(getAdapter());

		setListView(listView);
		setListViewScrollListener(this);

		swipeRefreshLayout = (CustomSwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		// Configure the refreshing colors
		swipeRefreshLayout.setColorSchemeResources(R.color.swip_refresh_a, R.color.swip_refresh_b, R.color.swip_refresh_c, R.color.swip_refresh_d);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Pull-to-refresh is wired but disabled, and onRefresh does nothing.
		swipeRefreshLayout.setEnabled(false);

		View adView = v.findViewById(R.id.adViewBottom);
		if (adView != null) {

			// The banner view keeps its layout visibility unless enabled here; updateBottomBanner
			// later hides or shows it with its image.
			if( isBottomBannerEnabled() ){
				adView.setVisibility(View.VISIBLE);
				adView.setOnClickListener(this);
			}
		}
		// Tells the adapter whether to insert table banner rows.
		getAdapter().setAdViewEnabled(isTableBannerEnabled());
		
		emptyTextView = (TextView) v.findViewById(R.id.emptyText);
		emptyTextView.setText(getEmptyListText());
		
		return v;
	}
	
	
    
	@Override
	public void onDestroy() {
		
		// Drops the child adapters and replaces the merged adapter with an empty one before the
		// base class tears down.
		if (cursorAdapters != null) {
			cursorAdapters.clear();
		}
		
		if (multiAdapter != null) {
			multiAdapter = null;
			multiAdapter = new MultiAdapter(getActivity());
		}
		
		super.onDestroy();
		
		if(swipeRefreshLayout != null){
			swipeRefreshLayout.setAcceptEvents();
		}
		
		
	}


	@Override
	public void onDocumentAction(final DocumentsAction action) {

		if( getAdapter() == null ){
			return;
		}

		// The selection is stored in a field because onDocumentsDownloadFinished needs the same
		// UUIDs when the task completes.
		selectedUuids = getAdapter().getSelectedUuidItems();
		startBulkDocumentAction(selectedUuids, action);
	}
	
	
	@Override
	public void onDocumentsDownloadCanceled() {
		// Called when the bulk task is cancelled; only the progress dialog is closed.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	
	/**
	 * Runs after the bulk task: on failure shows an error toast; otherwise, for each selected
	 * document that may be shared and has a first database row, collects its URL, its local file
	 * under the event assets path and a content Uri for that file, then acts on them by action
	 * type.
	 */
	@Override
	public void onDocumentsDownloadFinished(boolean success, DocumentsAction action) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (!success) {
			DialogUtils.showToast(getActivity(), LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT);
			return;
		}

		if (action == null) {
			return;
		}

		// Nothing to do when the selection is null or empty, for example if no action was started
		// from this fragment.
		if (selectedUuids == null) {
			return;
		}

		if (selectedUuids.size() == 0) {
			return;
		}

		// notify the list adapter
		MainUtils.notifyAdapters(getActivity(), Collections.singletonList(getAdapter()));

		ArrayList<Uri> uris = new ArrayList<>();
		ArrayList<File> filesToDelete = new ArrayList<>();
		ArrayList<String> urlsToDownload = new ArrayList<>();
		for (String documentUuid : selectedUuids) {

			// check if document can be shared or downloaded
			if (!DocumentUtils.canShareDocument(getActivity(), documentUuid)) {
				continue;
			}

			ContentValues firstRowContentValues = DBQueriesProvider.getDocumentFirstRowQuery(getActivity(), documentUuid).toContentValues(getActivity());
			if (firstRowContentValues == null) {
				continue;
			}

			String documentUrl = firstRowContentValues.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);
			urlsToDownload.add(documentUrl);

			String localStorageFile = DocumentUtils.getFinalFilePath(documentUrl);
			// Local file path is derived from the document URL and placed under the event assets
			// storage directory.
			File file = new File(StorageUtils.getInstance().getEventAssetsStoragePath() + "/" + localStorageFile);
			filesToDelete.add(file);

			Uri uri = FileUtils.getUriFromFile(getActivity(), file);
			// Files without a Uri are still collected for delete, but left out of the share
			// intent.
			if (uri != null) {
				uris.add(uri);
			}
		}

		switch (action) {
			case SHARE:
				LoggingUtils.logEvent(getActivity(), fragmentMeglink != null ? fragmentMeglink.getLink() : null, "export", "send_email", fragmentMeglink != null ? fragmentMeglink.getLink() :null);
				// Shares all collected file Uris through one email intent.
				ShareUtils.sendEmail(getActivity(), null, null, null, uris);
				break;
			case DOWNLOAD:
				// One redirect-resolving task per URL; each reports back through
				// processAsyncResponseFinish, which passes the result to the host activity.
				for (String download : urlsToDownload) {
					GetFinalRedirectLinkAsyncTask getFinalRedirectLinkAsyncTask = new GetFinalRedirectLinkAsyncTask(getActivity(), download, this);
					getFinalRedirectLinkAsyncTask.execute();

				}
				break;
			case DELETE:
				// Only files present on disk are deleted; the result of delete is not checked.
				for (File file : filesToDelete) {
					if (file != null && file.exists()) {
						file.delete();
					}
				}
				break;
		}
	}


	/**
	 * Reads the row UUID from the cell_layout tag. Outside edit mode the tap is passed to
	 * itemClickListener; in edit mode it toggles the row's selection instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

		String itemUuid = null;
		View cellLayout = null;
		if (convertView != null) {
			cellLayout = convertView.findViewById(R.id.cell_layout);
			if (cellLayout != null) {
				itemUuid = (String) cellLayout.getTag(R.id.uuid);
			}
		}

		if (!getAdapter().isEditStateEnabled()) {
			if (getView() != null) {
				hideKeyBoard(getView().getWindowToken());
			}

			if (itemClickListener != null) {
				// Stores the scroll position so it can be reused when the list is shown again.
				setListItemFirstVisiblePosition(listView.getFirstVisiblePosition());
				// Item listener positions exclude headers: with one header view, a tap at ListView
				// position 3 is reported as 2.
				int position2Be = position - listView.getHeaderViewsCount();
				itemClickListener.onItemClick(getActivity(), parent, convertView, position2Be, searchQueries, isNestedFragment());
			}
			
			// In multi-pane layouts the tapped row stays highlighted as the only selected item,
			// marking which detail is shown beside the list.
			if (FragmentUtils.isMultiPaneEnabled(getActivity())) {
				getAdapter().removeSelectedItems();
				getAdapter().toggleSelectedItem(itemUuid);
			}
		} else {
			toggleItemSelection(position, itemUuid);
		}
	}



	/**
	 * Flips the adapter's selection for the UUID and mirrors the new state into the ListView's
	 * checked state at the given position.
	 */
	public final void toggleItemSelection(int position, String itemUuid){
		boolean isItemChecked = getAdapter().toggleSelectedItem(itemUuid);
		listView.setItemChecked(position, isItemChecked);
	}


	/**
	 * Records the position for the spinner identified by its tag, rebuilds filter from both
	 * spinners' current positions, and reloads the lists. A null tag is handled like the track
	 * spinner.
	 */
	public void handleSpinnerItemSelected(String spinnerTag, int itemPosition){
		
		if(!applyLastSelectedItem){
			applyLastSelectedItem = false;
		}
		
		if(spinnerTag == null || spinnerTag.equalsIgnoreCase("LIST_HEADER_THIRD_SPINNER_TAG")){
			setSpinnerItemSelected(itemPosition);
			
			if(itemPosition == getSpinnerItemSelected()){
				applyLastSelectedItem = false;
			}
		}
		else if(spinnerTag.equalsIgnoreCase("LIST_HEADER_SECOND_SPINNER_TAG")){
			setSecondSpinnerPosition(itemPosition);
			
			if(itemPosition == getSecondSpinnerPosition()){
				applyLastSelectedItem = false;
			}
		}
		
		
		// The filter is rebuilt from scratch, so changing one spinner keeps the other spinner's
		// choice because both positions are read again.
		filter = null;
		
		// tracks filter
		if(isTrackFilterEnabled()){
			
			if (trackFilterAdapter != null) {
				// A row that is a Cursor yields a track UUID clause, such as table.track_uuid='X';
				// any other item, like the "all" entry, leaves the track clause out.
				Object o = trackFilterAdapter.getItem(getSpinnerItemSelected());

				if (o instanceof Cursor) {
					Cursor cursor = (Cursor) o;
					String trackUuId = cursor.getString(cursor.getColumnIndex(EntityColumns.TRACK.UUID));
					
					filter = DatabaseEntityHelper.getTableName(getEntity()) + "." + EntityColumns.TRACK_UUID + "='" + trackUuId + "'"; 
				}
			}
		}
		
		
		//booth filter
		if(isBoothLocationFilterEnabled()){
			
			if (boothLocationAdapter != null) {
				
				// Location item "*" filters on the location title '*'; a Cursor row filters with a
				// LIKE on its UUID; clauses are joined with " and ", giving e.g.
				// table.track_uuid='X' and table.location like '%Y%'.
				Object o = boothLocationAdapter.getItem(getSecondSpinnerPosition());
				
				// other and all location case
				if( (o instanceof String) &&
					((String)o).equalsIgnoreCase("*")
				   ){
					String locationTitleSelection = DatabaseEntityHelper.getTableName(getEntity()) + "." + EntityColumns.LOCATION_TITLE + " = '*'"; 

					if(!TextUtils.isEmpty(filter)){
						filter = filter + " and " + locationTitleSelection;
					}
					else{
						filter = locationTitleSelection;
					}
				}
				else if (o instanceof Cursor) {
					
					Cursor cursor = (Cursor) o;
					String locationUuId = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));

					String locationSelection = DatabaseEntityHelper.getTableName(getEntity()) + "." + EntityColumns.LOCATION + " like '%" + locationUuId + "%'";  
					if(!TextUtils.isEmpty(locationSelection)){
						if(!TextUtils.isEmpty(filter)){
							filter = filter + " and " + locationSelection;
						}
						else{
							filter = locationSelection;
						}
					}
				}
			}
		}
		
		restartListLoaders();
		
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
		// The spinner's tag, set in configureFilterSpinnerView, tells which position field to
		// update.
		handleSpinnerItemSelected((String) parent.getTag(), position);
	}





	/**
	 * Closing the search view clears the search terms and reloads the lists unfiltered by text.
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		// onClose
		if (getView() != null) {
			hideKeyBoard(getView().getWindowToken());
		}
		searchQueries = null;
		restartListLoaders();
		return true; // Return true to collapse action view
	}


	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		super.onMenuItemActionExpand(menuItem);
		return true; // Return true to expand action view
	}







	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		return result;
	}

	



	@Override
	public void onPause() {
		
		// Search is collapsed and cleared when the fragment pauses, so on return the lists load
		// without a text filter.
		if(searchMenuItem != null && searchMenuItem.isActionViewExpanded()){
			searchMenuItem.collapseActionView();
		}
		
		searchQueries = null;
		super.onPause();
	}



	/**
	 * Each keystroke in the toolbar search rebuilds searchQueries and reloads the lists; an empty
	 * string clears the text filter.
	 */
	@Override
	public boolean onQueryTextChange(String s) {
		if (!TextUtils.isEmpty(s)) {
			if (searchMenuItem != null) {
				searchMenuItem.expandActionView();
			}
			searchQueries = ListViewFragmentUtils.getSearchQueriesArray(s);
		} else {
			searchQueries = null;
		}

		restartListLoaders();
		return true;
	}


	@Override
	public boolean onQueryTextSubmit(String s) {
		if (getView() != null) {
			hideKeyBoard(getView().getWindowToken());
		}

		if (searchView != null) {
			// After submit the query text is reset to empty and the keyboard hidden; returning
			// false leaves further handling to the SearchView.
			searchView.setQuery("", true);
		}

		return false;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// The filter header is configured only when a filter adapter exists and a filter is
		// enabled; session entities skip the filter loader restart.
		if (canDisplayListHeader()) {
			
			configureFilterSpinnerView();
			
			if(getEntity() != null){
				if(!DatabaseUtils.isSessionEntity(getEntity())){
					restartFilterLoaders();
				}
			}
		}

		// SessionsListViewFragment does not restart the list loaders here.
		if(!(this instanceof SessionsListViewFragment)){
			restartListLoaders();
		}
	}



	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling hides the keyboard on every state change, while the banner is updated only
		// when scrolling starts or flings.
		if (getView() != null) {
			hideKeyBoard(getView().getWindowToken());
		}

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		
		updateBottomBanner();
	}


	/**
	 * Same search handling as onQueryTextChange for a plain text field; without a view the search
	 * terms are cleared.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (getView() == null) {
			searchQueries = null;
		} else {
			String filterString = s.toString();
			if (!TextUtils.isEmpty(filterString)) {
				searchQueries = ListViewFragmentUtils.getSearchQueriesArray(filterString);
			} else {
				searchQueries = null;
			}
		}
		restartListLoaders();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getEntity() == null) {
			return;
		}

		// Document lists use modal multi-choice, whose action mode calls back onDocumentAction for
		// share, download or delete.
		if ( DatabaseUtils.isDocumentEntity(getEntity())) {
			listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
			DocumentsMultiChoiceModeListener documentsMultiChoiceModeListener = new DocumentsMultiChoiceModeListener(getActivity(), this, getAdapter());
			documentsMultiChoiceModeListener.setEditDocumentsListener(this);
			listView.setMultiChoiceModeListener(documentsMultiChoiceModeListener);
		}
	}


	@Override
	public void processAsyncResponseFinish(String output, String type) {
		if (getActivity() == null) {
			return;
		}
		((BaseActivity) getActivity()).processAsyncResponseFinish(output, type);
	}
	
	/**
	 * Registers a child adapter in both the vector and the merged adapter; its index becomes its
	 * loader id. Before the fragment is added the loader is not started, so restartListLoaders in
	 * onResume starts it later.
	 */
	public void addAdapter(CustomSimpleCursorAdapter adapter) {
		cursorAdapters.add(adapter);
		getAdapter().addAdapter(adapter);
		int index = cursorAdapters.indexOf(adapter);
		
		if (isAdded()) {
			getLoaderManager().restartLoader(index, null, this);
		}
	}

	/**
	 * True only when at least one filter adapter was built and its filter is still enabled.
	 */
	public boolean canDisplayListHeader(){
		if ((trackFilterAdapter == null) && (boothLocationAdapter == null)) {
			return false;
		}
		
		return (isTrackFilterEnabled() || isBoothLocationFilterEnabled()); 
	}
	
    
	
	/**
	 * Shows the filter header for booth lists when at least one filter adapter has rows. With
	 * both, locations go in the second spinner and tracks in the third; with only one, it goes in
	 * the third spinner slot, location taking priority, tagged so handleSpinnerItemSelected
	 * updates the matching position.
	 */
	public void configureFilterSpinnerView(){
		
		if(getView() == null){ 
			return;
		}
		
		View ll = getFilterSpinnerView(getView());
		if(ll == null){
			return;
		}
		
		if(getEntity() == null){
			return;
		}
		
		if(!DatabaseUtils.isBoothEntity(getEntity())){
			return;
		}
		
		if(trackFilterAdapter == null && boothLocationAdapter == null){
			return;
		}
		
		// Early exits cover every combination where no non-empty filter adapter exists.
		if( (trackFilterAdapter != null && boothLocationAdapter == null && trackFilterAdapter.getCount() <= 0)){
			return;
		}
		
		if((trackFilterAdapter == null && boothLocationAdapter != null && boothLocationAdapter.getCount() <= 0)){
			return;
		}
		
		if(trackFilterAdapter != null && boothLocationAdapter != null){
			if(trackFilterAdapter.getCount() <= 0 && boothLocationAdapter.getCount() <= 0){
				return;
			}
		}

		ll.setVisibility(View.VISIBLE);

		
		ll.findViewById(R.id.first_spinner_layout).setVisibility(View.VISIBLE);

		if (trackFilterAdapter != null && trackFilterAdapter.getCount() > 0 && 
			boothLocationAdapter != null && boothLocationAdapter.getCount() > 0){
			
			LinearLayout second_spinner_layout = (LinearLayout)ll.findViewById(R.id.second_spinner_layout);
			second_spinner_layout.setVisibility(View.VISIBLE);
			second_spinner_layout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			
			Spinner filterSpinner = (Spinner) ll.findViewById(R.id.second_spinner);
			filterSpinner.setVisibility(View.VISIBLE);
			filterSpinner.setOnItemSelectedListener(this);
			
			filterSpinner.setTag("LIST_HEADER_SECOND_SPINNER_TAG");
			filterSpinner.setAdapter(boothLocationAdapter);
			
			ImageView secondSpinnerArrow  = (ImageView) ll.findViewById(R.id.second_spinner_arrow);
			secondSpinnerArrow.setVisibility(View.VISIBLE);
			
			
			
			View third_spinner_layout = ll.findViewById(R.id.third_spinner_layout);
			third_spinner_layout.setVisibility(View.VISIBLE);
			
			filterSpinner = (Spinner) ll.findViewById(R.id.third_spinner);
			filterSpinner.setVisibility(View.VISIBLE);
			filterSpinner.setTag("LIST_HEADER_THIRD_SPINNER_TAG");
			filterSpinner.setOnItemSelectedListener(this);
			
			filterSpinner.setAdapter(trackFilterAdapter);
			
			ImageView thirdSpinnerArrow  = (ImageView) ll.findViewById(R.id.third_spinner_arrow);
			thirdSpinnerArrow.setVisibility(View.VISIBLE);
		}
		else if( (trackFilterAdapter != null && trackFilterAdapter.getCount() > 0) || 
				 (boothLocationAdapter != null && boothLocationAdapter.getCount() > 0)
				){
			ll.findViewById(R.id.third_spinner_layout).setVisibility(View.VISIBLE);
			
			Spinner filterSpinner = (Spinner) ll.findViewById(R.id.third_spinner);
			filterSpinner.setVisibility(View.VISIBLE);
			filterSpinner.setOnItemSelectedListener(this);
			
			MultiAdapter spinnerAdapter = trackFilterAdapter;
			String adapterTag = "LIST_HEADER_THIRD_SPINNER_TAG";
			
			// The location adapter keeps the SECOND tag even in the third slot, so its choice is
			// stored in secondSpinnerPosition.
			if(boothLocationAdapter != null && boothLocationAdapter.getCount() > 0){
				spinnerAdapter = boothLocationAdapter;
				adapterTag = "LIST_HEADER_SECOND_SPINNER_TAG";
			}
			
			filterSpinner.setTag(adapterTag);
			filterSpinner.setAdapter(spinnerAdapter);
			
			ImageView secondSpinnerArrow  = (ImageView) ll.findViewById(R.id.third_spinner_arrow);
			secondSpinnerArrow.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * Never returns null: when the field is null a new, unattached adapter is returned on each
	 * call.
	 */
	public MultiAdapter getAdapter() {
		if (multiAdapter == null) {
			return new MultiAdapter(getActivity());
		}
		return multiAdapter;
	}

	
	public ListView getListView() {
		return listView;
	}


	public Vector<CustomSimpleCursorAdapter> getQueryProviderVector() {
		return cursorAdapters;
	}


	public int getSpinnerItemSelected() {
		return selectedSpinnerPosition;
	}


	/**
	 * Handles bus events on the main thread: news updates refresh the adapters, and installing one
	 * of four named packages (texts, both banner kinds, data) refreshes the whole fragment.
	 */
	@Override @Subscribe(threadMode = ThreadMode.MAIN)
	public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
		super.handleBroadcastEvent(broadcastEvent);

		if(broadcastEvent == null){
			return;
		}

		BroadcastEvent.BroadcastEventAction broadcastEventAction = broadcastEvent.getBroadcastEventAction();
		if(broadcastEventAction == null){
			return;
		}


		if(broadcastEventAction == BroadcastEvent.BroadcastEventAction.NEWS_UPDATED){
			OnScreenLogging.logOnScreen("NEWS_UPDATED");
			updateAdapters();
		}
		else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.NEWS_UPDATE_FAILED){
			OnScreenLogging.logOnScreen("NEWS_UPDATE_FAILED");
		}
		else if(broadcastEventAction == BroadcastEvent.BroadcastEventAction.EVENT_PACKAGE_UPDATE_INSTALLED){
			Bundle extras = broadcastEvent.getBundle();
			if(extras == null){
				return;
			}
			String packageName = extras.getString("BROADCAST_PARAM_PACKAGE_NAME");

			if(packageName == null){
				return;
			}

			if(packageName.equals("android_i18n")
				|| packageName.equals("android_table_banner_ads")
				|| packageName.equals("android_bottom_banner_ads")
				|| packageName.equals("android_data")
			  ){
				updateFragment();
			}
		}
	}



	/**
	 * Hides the list and empty text, then shows the empty text if every child adapter has zero
	 * rows, otherwise the list. The text chosen is the default, replaced by the filter message
	 * when a spinner is off position 0, and replaced by the search message when searchQueries is
	 * set.
	 */
	public void handleEmptyList() {

		if (emptyTextView == null) {
			return;
		}

		// hide list by default
		if (getView() != null) {
			View listView = getView().findViewById(android.R.id.list);
			listView.setVisibility(View.GONE);
		}
		// hide EmptyText by default
		emptyTextView.setVisibility(View.GONE);

		if (isCursorAdaptersEmpty()) {
			emptyTextView.setVisibility(View.VISIBLE);
			String text = getEmptyListText();

			// overwrite empty list text if filter is active
			if ((isBoothLocationFilterEnabled() && isTrackFilterEnabled() && getSpinnerItemSelected() != 0 && getSecondSpinnerPosition() != 0) ||
					(isBoothLocationFilterEnabled() && getSecondSpinnerPosition() != 0) ||
					(isTrackFilterEnabled() && getSpinnerItemSelected() != 0)) {
				text = LocalizationManager.getString("empty_table_view_text_filter_on");
			}

			if (searchQueries != null) {
				text = LocalizationManager.getString("empty_search_text");
			}

			emptyTextView.setText(text);

			isListEmpty = true;
		} else {
			// show list again
			if (getView() != null) {
				View listView = getView().findViewById(android.R.id.list);
				listView.setVisibility(View.VISIBLE);
			}
			isListEmpty = false;
		}
	}


	public boolean isBoothLocationFilterEnabled(){
		if(getEntity() == null) {
			return false;
		}
		
		if(DatabaseUtils.hasEmptyLocations(getActivity(), getEntity())){
			return false;
		}

		if(DatabaseUtils.isBoothEntity(getEntity()) && CurrentEventConfigurationProvider.isExhibitorLocationFilterEnabled() ){
			return true;
		}
		
		if(getEntity().name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name()) && CurrentEventConfigurationProvider.isExhibitorLocationFilterEnabled() ){
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Sums row counts over all child adapters; no adapters counts as empty.
	 */
	public boolean isCursorAdaptersEmpty() {
		int count = 0;
		
		if (cursorAdapters != null) {
			for(CustomSimpleCursorAdapter adapter : cursorAdapters){
				count += adapter.getCount();
			}
		}
		
		if (count == 0) {
			return true;
		} else {
			return false;
		}
	}

	
	public boolean isInEditMode() {
		
		if( getAdapter() == null ){
			return false;
		}
		
		return getAdapter().isEditStateEnabled();
	}
	

	
	/**
	 * Track filtering applies only to the BOOTH entity, and only when tracks exist for the current
	 * list query.
	 */
	public boolean isTrackFilterEnabled() {

		if(getEntity() == null) {
			return false;
		}

		if (getEntity() == DatabaseEntityHelper.DatabaseEntityAliases.BOOTH) {
			return DatabaseUtils.isTracksForEntityEnabled(getActivity(), getCurrentQuery(), DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
		}

		return false;
	}

	

	
	public final int getSecondSpinnerPosition() {
		return secondSpinnerPosition;
	}



	/**
	 * Returns the query of the first adapter when there is one, otherwise of the second: with
	 * three adapters the one at index 1 is used. Null when there are no adapters or no provider.
	 */
	public String getCurrentQuery() {

		ListQueryProvider provider = null;
		if( cursorAdapters != null && cursorAdapters.size() > 0 ){
			if (cursorAdapters.size() <= 1) {
				 provider = cursorAdapters.get(0).getQueryProvider();
			}
			else{
				 provider = cursorAdapters.get(1).getQueryProvider();
			}
		}

		String query = null;
		if( provider != null ){
			query = provider.query;
		}

		return query;
	}


	public final void updateBottomBanner(){
		
		if( getView() == null ){
			return;
		}
		
		View adView = getView().findViewById(R.id.adViewBottom);

		if( adView == null ){
			return;
		}

		// Starts hidden and is shown only after every check passes, so any early return leaves the
		// banner hidden.
		adView.setVisibility(View.GONE);
		if( !isBottomBannerEnabled() ){
			return;
		}

		// get image
		ImageView adViewBottomImage = (ImageView) adView.findViewById(R.id.adViewBottomImage);
		if( adViewBottomImage == null ){
			return;
		}

		// image is not shown on small screens in landscape mode
		adViewBottomImage.setVisibility(View.GONE);
		if (OrientationUtils.INSTANCE.isSmallScreenInLandscapeMode(getActivity())) {
			return;
		}

		Bitmap bitmap = CurrentEventConfigurationProvider.getBottomBannerAdsImage();
		adViewBottomImage.setImageBitmap(bitmap);

		// show advertising
		adView.setVisibility(View.VISIBLE);
		adViewBottomImage.setVisibility(View.VISIBLE);
	}

	
	
	/**
	 * A show_bottom_banner parameter on the Meglink overrides configuration; parseBoolean makes
	 * any value other than "true" (any case) mean hidden.
	 */
	public final boolean isBottomBannerEnabled(){
		
		if(getMegLink() != null && getMegLink().hasParameter(MeglinkUtils.MeglinkParams.show_bottom_banner.name())){
			return Boolean.parseBoolean(getMegLink().getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_bottom_banner.name()));
		}
		
		return 	(DatabaseUtils.isBoothEntity(getEntity()) && CurrentEventConfigurationProvider.isBottomBannerAdsEnabled() && !CurrentEventConfigurationProvider.isBottomBannerAdsBlocked());
	}
	
	/**
	 * Same override rule as the bottom banner, using the show_table_banner parameter.
	 */
	public final boolean isTableBannerEnabled(){
		
		if(getMegLink() != null && getMegLink().hasParameter(MeglinkUtils.MeglinkParams.show_table_banner.name())){
			return Boolean.parseBoolean(getMegLink().getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_table_banner.name()));
		}
		
		return 	DatabaseUtils.isBoothEntity(getEntity()) && CurrentEventConfigurationProvider.isTableBannerAdsEnabled() && !CurrentEventConfigurationProvider.isTableBannerAdBlocked();
	}

	/**
	 * Restart all list loaders. This is very useful while filtering the list and the db cursor is changing.
	 */
	public void restartListLoaders() {
			
		if( getQueryProviderVector() == null ){
			return;
		}

		try{
			int size = getQueryProviderVector().size();
			for (int i = 0; i < size; i++) {
				// Hidden fragments skip the restart; any exception from the loader manager is
				// printed and the loop stops.
				if (!isHidden()) {
					getLoaderManager().restartLoader(i, null, this);
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean isFlexibleList() {
		return flexibleList;
	}



	/**
	 * Starts only the filter loaders whose filter is currently enabled.
	 */
	public void restartFilterLoaders() {
		
		if (getLoaderManager() == null) {
			return;
		}
		
		if (isTrackFilterEnabled()) {
			getLoaderManager().restartLoader(TRACK_FILTER_QUERY_ID, null, this);
		}
		
		if (isBoothLocationFilterEnabled()) {
			getLoaderManager().restartLoader(LOCATION_FILTER_QUERY_ID, null, this);
		}
	}



	public void setIsFlexibleList(boolean flexibleList) {
		this.flexibleList = flexibleList;
	}


	public void setListItemFirstVisiblePosition(int listItemFirstVisiblePosition) {
		this.listItemFirstVisiblePosition = listItemFirstVisiblePosition;
	}

	/**
	 * Keeps fragmentMeglink in step with the base class's Meglink.
	 */
	@Override
	public void setMeglink(Meglink megLink) {
		super.setMeglink(megLink);
		this.fragmentMeglink = megLink;
	}

	public void setOnItemOnClickListener(ListViewItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	
	/**
	 * Only stores the hint; onActivityCreated applies it, substituting the localized default when
	 * it is empty.
	 */
	@Override
	public void setSearchBoxHint(String searchBoxHint) {
		searchBoxHint2 = searchBoxHint;
	}


	public final void setSecondSpinnerPosition(int secondSpinnerPosition) {
		this.secondSpinnerPosition = secondSpinnerPosition;
	}


	public void setSpinnerItemSelected(int spinnerItemSelected) {
		this.selectedSpinnerPosition = spinnerItemSelected;
	}
	
	
	/**
	 * Stores the title and sets it on the activity when attached; a null title is stored but not
	 * shown.
	 */
	@Override
	public void setTitle(String title) {
		this.fragmentTitle = title;
		
		if(title != null){
			if(getActivity() != null){
				getActivity().setTitle("" + fragmentTitle);
			}
		}
	}


	/**
	 * Notifies the merged list adapter and both filter adapters, which may be null.
	 */
	public void updateAdapters() {
		Vector<Object> adapters = new Vector<>();
		adapters.add(getAdapter());
		adapters.add(trackFilterAdapter);
		adapters.add(boothLocationAdapter);
		
		MainUtils.notifyAdapters(getActivity(), adapters);
	}


	/**
	 * Reapplies banner settings, drops selection outside edit mode, and refreshes all adapters
	 * after configuration data changes.
	 */
	@Override
	public void updateFragment() {
		getAdapter().setAdViewEnabled(isTableBannerEnabled());
		updateBottomBanner();
		if (getAdapter() != null && !getAdapter().isEditStateEnabled()) {
			getAdapter().removeSelectedItems();
		}
		updateAdapters();
	}


	/**
	 * Starts the bulk task for the selected documents and shows a non-cancelable progress dialog
	 * whose negative button (-2) cancels the task; the task reports back through
	 * onDocumentsDownloadFinished or onDocumentsDownloadCanceled.
	 */
	public final void startBulkDocumentAction(final ArrayList<String> selectedUuids, final DocumentsAction action) {

		if (selectedUuids == null) {
			return;
		}

		if (selectedUuids.size() == 0) {
			return;
		}

		if (action == null) {
			return;
		}

		bulkDownloadTask = new BulkDocumentDownloadAsyncTask(getActivity(), ListViewFragment.this, selectedUuids, action);
		bulkDownloadTask.execute();

		String message;
		switch (action) {
			case SHARE:
			case DOWNLOAD: {
				message = LocalizationManager.getString("documents_downloading");
				break;
			}
			case DELETE:
				message = LocalizationManager.getString("documents_deleting");
				break;
			default:
				message = LocalizationManager.getString("download");
				break;
		}

		progressDialog = new ProgressDialog(StylesAndThemesUtils.getProgressDialogTheme(getActivity()));
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setButton(-2, "Cancel", (dialog, which) -> {
			if (bulkDownloadTask != null) {
				bulkDownloadTask.cancel(true);
			}
			dialog.dismiss();
		});
		progressDialog.show();
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) { }


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}


	@Override
	public void onNothingSelected(AdapterView<?> adapterView) { /* do nothing */ }



	@Override
	public void afterTextChanged(Editable arg0) { /* do nothing */ }


	/**
	 * Routes each finished cursor by loader id: the track cursor goes to child 1 of the track
	 * adapter, the location cursor to child 1 (or 2 when the entity has empty locations) of the
	 * location adapter, and any other id to the list adapter at that index.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// handle track filter
		if (loader.getId() == TRACK_FILTER_QUERY_ID) {
			if (trackFilterAdapter != null) {
				if (trackFilterAdapter.getAdapter(1) != null) {
					if (trackFilterAdapter.getAdapter(1) instanceof CustomSimpleCursorAdapter) {
						((CustomSimpleCursorAdapter) trackFilterAdapter.getAdapter(1)).swapCursor(cursor);
						MainUtils.notifyAdapters(getActivity(), Collections.singletonList(trackFilterAdapter));
					}
				}
			}
		}
		// handle location filter
		else if (loader.getId() == LOCATION_FILTER_QUERY_ID) {
			int i = 1;
			if (DatabaseUtils.hasEmptyLocations(getActivity(), getEntity())) {
				i = 2;
			}

			if (boothLocationAdapter != null) {
				if (boothLocationAdapter.getAdapter(i) != null) {
					if (boothLocationAdapter.getAdapter(i) instanceof CustomSimpleCursorAdapter) {
						((CustomSimpleCursorAdapter) boothLocationAdapter.getAdapter(i)).swapCursor(cursor);
						MainUtils.notifyAdapters(getActivity(), Collections.singletonList(boothLocationAdapter));
					}
				}
			}
		}
		// handle normal list
		else {
			// The list loader's id is its index in cursorAdapters, set in addAdapter.
			cursorAdapters.get(loader.getId()).swapCursor(cursor);
			MainUtils.notifyAdapters(getActivity(), Collections.singletonList(getAdapter()));

			// The progress bar is hidden on the first finished list load, even when the cursor is
			// null.
			if (getView() != null) {
				View progressBar = getView().findViewById(R.id.progress_bar);
				progressBar.setVisibility(View.GONE);
			}
			
			if(cursor == null){
				return;
			}

			handleEmptyList();

			// An empty list without a search forces the menu to be rebuilt, so onCreateOptionsMenu
			// drops the search view.
			if (isListEmpty && searchQueries == null) {
				getActivity().invalidateOptionsMenu();
			}
		}
	}


	@Override
	public void onRefresh() {}



	/**
	 * Document actions offered by the multi-choice mode; each selects a progress message and a
	 * completion branch.
	 */
	public enum DocumentsAction {
		SHARE,
		DOWNLOAD,
		DELETE
	}


}
