/*
 * Shows the locally stored scans in a list that can be filtered, searched and sorted, and keeps
 * that list in step with the server. Every change to the search text, date, category or sort ends
 * in reloadScans, which restarts loader 0. onCreateLoader joins the current searchSelection,
 * favoritesQuery, categoryQuery and timestampWhereClause fields into one where clause.
 * onLoadFinished then puts the cursor into ScansAdapter and updates the empty state, floating
 * controls, options menu and category spinner. Network work runs as a chain of broadcast events: a
 * successful new-scans call fetches the scans list, a successful list call reloads and starts a
 * sync, and a finished sync reloads again. Favorite lists skip all network fetching and show a
 * share button instead of the scanner controls.
 */
package com.sollezo.scan.list;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.MEGArrayAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.favorites.ExportFavoritesTask;
import com.sollezo.interfaces.EditScanListener;
import com.sollezo.listview.DateSpinnerItem;
import com.sollezo.listview.ListViewFragmentUtils;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.MainActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.scan.ScanUtils;
import com.sollezo.scan.ScansManager;
import com.sollezo.scan.communication.FetchScansListTask;
import com.sollezo.utils.AndroidPermissionsUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.widget.CustomSwipeRefreshLayout;
import com.sollezo.widget.floatingbutton.CustomFloatingActionButton;
import com.sollezo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.sollezo.widget.floatingbutton.FloatingActionMenuUtils;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;
import com.sollezo.widget.scrollview.ListViewScrollDetectorImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class ScansListFragment extends NetworkingBaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener, EditScanListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener {

	/**
	 * All three spinners share this fragment as their listener, so each carries one of these tags
	 * and onItemSelected reads it back to tell which filter changed.
	 */
	private static final String LIST_HEADER_FIRST_SPINNER_TAG = "LIST_HEADER_FIRST_SPINNER_TAG";
	private static final String LIST_HEADER_SECOND_SPINNER_TAG = "LIST_HEADER_SECOND_SPINNER_TAG";
	private static final String LIST_HEADER_THIRD_SPINNER_TAG = "LIST_HEADER_THIRD_SPINNER_TAG";

	private static final String COL_FULLNAME = "full_name";

	public CustomSwipeRefreshLayout swipeRefreshLayout;
	public TextView emptyListView;
	public LinearLayout notConnectedLayout;
	public ProgressBar progressBar;
	public ListView listView;
	/**
	 * Holds the loader's cursor, and its edit state decides whether a tap opens a scan or toggles
	 * its selection.
	 */
	public ScansAdapter scansAdapter;

	/**
	 * Spinner adapters for date, category and sort. The first inner adapter of sortAdapter also
	 * stores the selected sort position, which onCreateLoader reads.
	 */
	public MultiAdapter dateAdapter;
	public MultiAdapter categoryAdapter;
	public MultiAdapter sortAdapter;

	public Spinner firstSpinner;
	public Spinner secondSpinner;
	public Spinner thirdSpinner;

	/**
	 * When true, network fetching, pull-to-refresh and the last-sync layout are all switched off,
	 * and the floating button shares favorites instead of starting the scanner.
	 */
	public boolean isFavoriteList = false;

	public ArrayList<ScanCategory> scanCategories;
	public ArrayList<DateSpinnerItem> dateSpinnerItems;

	/**
	 * Search terms split from the query text. A non-null value means a search is active (see
	 * isSearchActive), which changes the empty text, spinner and menu handling.
	 */
	public String[] searchQueries;
	/**
	 * SQL fragments joined by buildWhereClause; a null or empty fragment is left out of the
	 * clause.
	 */
	public String categoryQuery = null;
	public String favoritesQuery;
	public String fragmentTitle;

	/**
	 * Action mode for multi-selection, null when none is running; toggleItemSelection uses that to
	 * decide whether to start one.
	 */
	public ActionMode mMode;

	public ScanMultiChoiceModeListener mMultiChoiceListener;
	public View spinnerView;
	/**
	 * List position saved in onPause and onDestroyView, restored once in onResume and then reset
	 * to 0.
	 */
	public int firstVisibleItem = 0;
	/**
	 * Search condition built in onQueryTextChange as an OR of every search column against every
	 * search term.
	 */
	public String searchSelection;
	/**
	 * Spinner selections are kept as fields so they survive the spinners being bound to new
	 * adapters. Changing the date resets the other two to 0.
	 */
	public int firstSpinnerSelectedPosition = 0;
	public int secondSpinnerSelectedPosition = 0;
	public int thirdSpinnerSelectedPosition = 0;
	/**
	 * Half-open one-day range for the date filter, or null for all days.
	 */
	public String timestampWhereClause = null;
	/**
	 * Set when the category spinner must be refilled from the next loaded cursor; onLoadFinished
	 * acts on it once and clears it.
	 */
	public boolean categoriesProcessPending = false;

	public ScansListFragment() {
		// Required empty public constructor
	}

	//region Interfaces Methods

	public boolean isInEditMode() {
		// Before onCreateView has built the adapter, the list cannot be in edit mode.
		if (scansAdapter == null) {
			return false;
		}
		return scansAdapter.isEditStateEnabled();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.scan_list_fragment, container, false);

		// The adapter starts without a cursor, which onLoadFinished supplies later. Timestamp
		// sections with date conversion are the default, and onCreateLoader switches them for each
		// sort.
		scansAdapter = new ScansAdapter(getActivity(), R.layout.list_item_common, null, new String[]{}, new int[]{});
		scansAdapter.setDisplaySection("scan_timestamp");
		scansAdapter.setConvertDates(true);

		listView = (ListView) view.findViewById(R.id.listView);

		// The footer is added before setAdapter and marked not selectable, so taps on it never
		// reach onItemClick.
		View listFooterView = getListFooterView();

		if (listFooterView != null) {
			listView.addFooterView(listFooterView, null, false);
		}

		setListView(listView);
		setListViewScrollListener(this);

		listView.setAdapter(scansAdapter);
		// Multiple-choice modal mode hands selection to mMultiChoiceListener, which shares
		// scansAdapter and reports deletions back through this fragment's EditScanListener
		// callbacks.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);

		mMultiChoiceListener = new ScanMultiChoiceModeListener(getActivity(), this, scansAdapter);
		listView.setMultiChoiceModeListener(mMultiChoiceListener);
		mMultiChoiceListener.setScanListener(this);

		swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorSchemeResources(R.color.swip_refresh_a, R.color.swip_refresh_b, R.color.swip_refresh_c, R.color.swip_refresh_d);
		swipeRefreshLayout.setOnRefreshListener(this);

		// Pull-to-refresh stays off until handledNetworkStateChange and updateEmptyState have
		// checked connectivity and the sync layout.
		setRefreshEnabled(false);

		notConnectedLayout = (LinearLayout) view.findViewById(R.id.layout_not_connected);
		TextView txtNotconnected = (TextView) notConnectedLayout.findViewById(R.id.txt_not_connected);
		txtNotconnected.setText(LocalizationManager.getString("no_internet_connection"));

		// This must run after notConnectedLayout is found, because it toggles that layout's
		// visibility.
		handledNetworkStateChange();

		emptyListView = (TextView) view.findViewById(R.id.empty_list_txt);
		progressBar = (ProgressBar) view.findViewById(android.R.id.empty);

		// Before any cursor arrives the adapter count is 0, so the list starts in its empty state.
		updateEmptyState();

		setHasOptionsMenu(true);

		// onCreateLoader reads sortAdapter, so the sort adapter is built here, before onResume
		// first restarts the loader.
		buildSortAdapter();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	//endregion

	//region LoaderManager.LoaderCallbacks<Cursor> methods

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

		// The selected sort is read from the first inner adapter of sortAdapter, which
		// selectSortPosition keeps in step. Its item supplies the sort order passed to
		// ScansLoader.
		int selPos = ((MEGArrayAdapter) sortAdapter.getAdapter(0)).getSelectedPosition();
		ScanSort selectedScanSort = (ScanSort) sortAdapter.getItem(selPos);
		String sortOrder = selectedScanSort.getSortOrder();

		scansAdapter.setConvertDates(true);
		scansAdapter.setDisplaySection("scan_timestamp");

		// A to Z sorting groups rows by first letter without date conversion. Every other sort
		// keeps the timestamp sections set just above, which is why those defaults are set again
		// on each load.
		if (selectedScanSort.sortType.name().equalsIgnoreCase(ScanSort.SortType.a_to_z.name())) {
			scansAdapter.setConvertDates(false);
			scansAdapter.setDisplaySection("first_letter");
		}

		// The where clause is the empty string when no search or filter is set.
		String whereClause = buildWhereClause();
		return new ScansLoader(getActivity(), whereClause, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor oldCursor) {
		// The cursor delivered by the loader replaces the adapter's cursor. The adapter is
		// notified after the swap and again after the scan ids are set, so both changes are drawn.
		scansAdapter.swapCursor(oldCursor);
		MainUtils.notifyAdapters(getActivity(), Collections.singletonList(scansAdapter));

		// While a search is active, the floating controls and the options menu are not
		// reconfigured.
		if (!isSearchActive()) {
			configureFloatingControls();
		}

		configureLastSyncView();
		updateEmptyState();

		// The adapter gets the ids of exactly the rows in this cursor.
		List<String> scans = ScanUtils.scanCursorToIDsList(oldCursor);
		scansAdapter.setScanIds(scans);

		MainUtils.notifyAdapters(getActivity(), Collections.singletonList(scansAdapter));

		if (!isSearchActive()) {
			getActivity().invalidateOptionsMenu();
		}

		// Categories are rebuilt only after a date change or a full reload, both of which cleared
		// categoryQuery first. The spinner therefore lists the categories found under the current
		// date and search, not just the selected category.
		if (categoriesProcessPending) {
			rebuildCategoriesFromCursor(oldCursor);
			categoriesProcessPending = false;
		}

		// spinnerView stays null until configureFilterSpinnerView runs in onResume.
		if (spinnerView == null) {
			return;
		}

		// The filter header hides for an empty list with no search. While searching, its
		// visibility is left as it was.
		if (isListEmpty() && !isSearchActive()) {
			spinnerView.setVisibility(View.GONE);
		} else if (!isListEmpty() && !isSearchActive()) {
			spinnerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
	}

	//endregion

	//region AbsListView.OnScrollListener methods

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i2, int i3) {
	}

	//endregion

	//region OnRefreshListener methods

	@Override
	public void onRefresh() {
		refreshScans();
	}
	//endregion

	//region Clicks

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

		// In edit state a tap toggles the row's selection instead of opening the scan.
		if (scansAdapter.isEditStateEnabled()) {
			toggleItemSelection(i);
			return;
		}

		// The item is read as a Cursor at that row; a row without a cursor or without a uuid opens
		// nothing.
		Cursor cursor = (Cursor) scansAdapter.getItem(i);
		if (cursor == null) {
			return;
		}

		int scanIdColumn = cursor.getColumnIndex("uuid");
		String scanId = cursor.getString(scanIdColumn);

		if (scanId == null) {
			return;
		}

		// The detail screen is opened through a scans meglink built from the uuid, shown inline
		// rather than full screen.
		String meglink = "meglink://scans/" + scanId;
		Meglink link = new Meglink(meglink);
		link.setShowAsFullScreen(false);

		NetworkingFragmentUtils.openScanDetailViewScreen(getActivity(), link);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == null) {
			return;
		}

		// Setting an empty query goes through onQueryTextChange, which sets searchQueries to null
		// and reloads the unfiltered list.
		if (v.getId() == R.id.search_close_btn) {
			// close search and set empty query to reset search results to the full list.
			if (searchView != null) {
				searchView.setQuery("", true);
			}
		}

		if (v.getTag() == null) {
			return;
		}

		// Floating buttons carry their resource id as a string tag, set in configureFloatingButton
		// and configureFloatingMenu, so the tag rather than the view id chooses the action.
		if (v.getTag().equals(Integer.toString(R.id.delete))) {
			startSelectionMode(ScanMultiChoiceModeListener.ScanMultiChoiceMode.DELETE_MODE);
		} else if (v.getTag().equals(Integer.toString(R.id.edit))) {
			startSelectionMode(ScanMultiChoiceModeListener.ScanMultiChoiceMode.EDIT_MODE);
		} else if (v.getTag().equals(Integer.toString(R.id.camera))) {
			// Nothing starts here without camera permission.
			if (!AndroidPermissionsUtils.isScannerCameraPermissionGranted(getActivity())) {
				return;
			}
			ScanUtils.startScanner(getActivity());
		} else if (v.getTag().equals(Integer.toString(R.id.export))) {
			startSelectionMode(ScanMultiChoiceModeListener.ScanMultiChoiceMode.EXPORT_MODE);
		} else if (v.getTag().equals(Integer.toString(R.id.share))) {
			// The share action logs the current meglink, or null when the fragment has none, then
			// exports the favorite scans in a background task.
			String meglink = getMegLink() != null ? getMegLink().getLink() : null;
			LoggingUtils.logEvent(getActivity(), meglink, "export", "export_favorites", MeglinkUtils.MEGLINK_SCAN_COLLECTION);
			new ExportFavoritesTask(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SCAN).execute();
		}
	}

	//endregion

	//region SearchView.OnQueryTextListener methods

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		super.onMenuItemActionExpand(item);
		// hide the action bar icon while searching
		getActionBar(getActivity()).setIcon(R.color.transparent);
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		View view = getView();

		if (view != null) {
			hideKeyBoard(view.getWindowToken());
		}

		// Collapsing the search clears both the terms and the SQL condition, then reloads without
		// rebuilding the spinner adapters, so the filter selections survive.
		searchQueries = null;
		setSearchSelection(null);

		reloadScans(false);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// The condition is rebuilt from scratch on every text change.
		searchSelection = "";

		if (!TextUtils.isEmpty(newText)) {
			searchMenuItem.expandActionView();
			// Each term from the helper is appended directly after a column name, so a term must
			// carry its own operator and operand.
			searchQueries = ListViewFragmentUtils.getSearchQueriesArray(newText);
		} else {
			searchQueries = null;
		}

		// Worked example: for columns A and B and terms t1 and t2, column A adds "At1 or At2 or ",
		// and the trailing " or " is cut by dropping four characters. Column B is joined with " or
		// ", and the whole is wrapped in parentheses, giving "(At1 or At2 or Bt1 or Bt2)".
		if (searchQueries != null && searchQueries.length > 0) {

			String[] columns = getSearchColumns();

			if (columns.length > 0) {

				for (int x = 0; x < columns.length; x++) {
					String column = columns[x];

					if (x > 0) {
						searchSelection += " or ";
					}

					for (String searchQuery : searchQueries) {
						searchSelection += column + searchQuery + " or ";
					}

					// Each pass appends at least one four-character " or ", so this cut removes
					// exactly that trailing separator.
					if (searchSelection != null && searchSelection.length() > 3) {
						searchSelection = searchSelection.substring(0, searchSelection.length() - 4);
					}
				}

				if (searchSelection != null) {
					searchSelection = "(".concat(searchSelection).concat(")");
				}
			}
		}

		// Empty text leaves searchSelection as the empty string, which buildWhereClause skips.
		setSearchSelection(searchSelection);
		reloadScans(false);

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		View view = getView();

		if (view != null) {
			hideKeyBoard(view.getWindowToken());
		}
		// clear the query on submit.
		if (searchView != null) {
			// Clearing the query goes through onQueryTextChange and drops the filter. Returning
			// false leaves the submit to the search view's default handling.
			searchView.setQuery("", true);
		}

		return false;
	}

	//endregion

	@Override
	public void onScanDeleted() {
		// The ended action mode is dropped and the spinners are rebuilt, since a deletion can
		// remove the last scan of a date or category.
		mMode = null;
		reloadScans(true);
	}

	//region OnActivityResult

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result without an intent is ignored even when it is OK.
		if (data == null) {
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			reloadListWithSync();
		}
	}

	// endregion

	//region Communication

	public final void fetchScansList() {

		// Favorite lists are local only and never fetch.
		if (isFavoriteList) {
			return;
		}

		// The task gets the stored list ETag. It runs on the thread-pool executor, so it is not
		// queued behind other AsyncTasks on the serial executor.
		new FetchScansListTask(getActivity(), ScansManager.getInstance(getActivity()).getScansListEtag()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	//endregion

	public void setIsFavoriteList(boolean isFavoriteList) {
		this.isFavoriteList = isFavoriteList;
	}

	//region Network State change

	@Override
	public void handledNetworkStateChange() {
		super.handledNetworkStateChange();

		// Favorite lists neither show the offline banner nor enable refresh.
		if (isFavoriteList) {
			return;
		}

		setRefreshEnabled(true);

		// Network states other than Online and Offline keep the refresh setting made just above
		// and leave the banner unchanged.
		NetworkStateManager.NetworkState networkState = NetworkStateManager.getInstance().getCurrentNetworkState();

		if (networkState == NetworkStateManager.NetworkState.Online) {
			notConnectedLayout.setVisibility(View.GONE);
			setRefreshEnabled(true);
		} else if (networkState == NetworkStateManager.NetworkState.Offline) {
			notConnectedLayout.setVisibility(View.VISIBLE);
			setRefreshEnabled(false);
		}
	}

	@Override
	public void handleNetworkStateChange(boolean wasConnected, boolean isConnected) {
		super.handleNetworkStateChange(wasConnected, isConnected);

		// Only a real change in connectivity triggers a fetch.
		if (isConnected == wasConnected) {
			return;
		}

		refreshScans();
	}

	//endregion

	//region Broadcast Events Handling

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleBroadcastEvent(BroadcastEvent event) {

		if (event == null) {
			return;
		}

		BroadcastEvent.BroadcastEventAction action = event.getBroadcastEventAction();

		if (action == null) {
			return;
		}

		// SYNC_FINISHED updates the last-sync view, stops the refresh spinner and reloads the
		// cursor without rebuilding the filter adapters.
		if (action == BroadcastEvent.BroadcastEventAction.SYNC_FINISHED) {
			configureLastSyncView();
			stopRefreshing();
			reloadScans(false);
		} else if (action == BroadcastEvent.BroadcastEventAction.NEW_SCANS_FINISHED) {
			Bundle bundle = event.getBundle();

			if (bundle == null) {
				return;
			}

			// The outcome travels as a Serializable under BROADCAST_PARAM. Only success moves the
			// chain on, from the new-scans call to the list call.
			NetworkingConstants.NetworkResult result = (NetworkingConstants.NetworkResult) bundle.getSerializable("BROADCAST_PARAM");

			if (result == NetworkingConstants.NetworkResult.Succeeded) {
				fetchScansList();
			}
		} else if (action == BroadcastEvent.BroadcastEventAction.LIST_SCANS_FINISHED) {
			Bundle bundle = event.getBundle();

			if (bundle == null) {
				return;
			}

			NetworkingConstants.NetworkResult result = (NetworkingConstants.NetworkResult) bundle.getSerializable("BROADCAST_PARAM");

			// A successful list call reloads with rebuilt spinners and starts a sync, whose end
			// comes back here as SYNC_FINISHED or SYNC_FAILED.
			if (result == NetworkingConstants.NetworkResult.Succeeded) {
				reloadListWithSync();
			}
		} else if (action == BroadcastEvent.BroadcastEventAction.SYNC_FAILED) {
			configureLastSyncView();
			stopRefreshing();
		}

		// The base class sees each event after this handling, but not events that returned early
		// above.
		super.handleBroadcastEvent(event);
	}

	//endregion

	//region Column utility methods

	public final String[] getSearchColumns() {

		// Columns searched by onQueryTextChange, in the order their conditions appear in the OR
		// chain.
		List<String> columns = new ArrayList<String>();

		columns.add("first_name");
		columns.add("last_name");
		columns.add(COL_FULLNAME);
		columns.add("company_1");
		columns.add("company_2");
		columns.add("company_3");
		columns.add("academic_degree");
		columns.add("category");
		columns.add("city");
		columns.add("country");
		columns.add("street");
		columns.add("zip");
		columns.add("email");
		columns.add("website");
		columns.add("scan_id");

		String[] columnsList = new String[columns.size()];
		columns.toArray(columnsList);
		return columnsList;
	}

	@Override
	public boolean configureFloatingButton() {

		if (!super.configureFloatingMenu()) {
			return false;
		}

		// The host is cast to MainActivity; if it has no floating button, the method returns false
		// and the button stays hidden.
		CustomFloatingActionButton floatingActionButton = ((MainActivity) getActivity()).getFloatingActionButton();

		if (floatingActionButton == null) {
			return false;
		}

		// With the scroll detector attached, list scrolling can hide and show the button, and it
		// starts out shown.
		if (listView != null) {
			ListViewScrollDetectorImpl listViewScrollDetector = getListViewScrollDetector();
			floatingActionButton.attachToListView(listViewScrollDetector);
			if (listViewScrollDetector != null) {
				listViewScrollDetector.getOnFloatingMenuScrollListener().onFloatingMenuShow(true);
			}
		}

		floatingActionButton.setOnClickListener(this);

		// favorite lists share by e-mail, other lists open the scanner.
		Drawable drawable;

		if (isFavoriteList) {
			floatingActionButton.setTag(Integer.toString(R.id.share));
			drawable = getActivity().getResources().getDrawable(R.drawable.action_email);
		} else {
			floatingActionButton.setTag(Integer.toString(R.id.camera));
			drawable = getActivity().getResources().getDrawable(R.drawable.action_scan);
		}

		floatingActionButton.setSize(0);

		// SRC_IN tints the icon's opaque pixels with the primary color and keeps its shape.
		drawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

		floatingActionButton.setIconDrawable(drawable);
		floatingActionButton.setColorNormal(getResources().getColor(R.color.floating_button_normal));
		floatingActionButton.setColorPressed(getResources().getColor(R.color.floating_button_pressed));
		handleFloatingButtonVisibility(View.VISIBLE);
		return true;

	}

	@Override
	public boolean configureFloatingMenu() {

		if (!super.configureFloatingMenu()) {
			return false;
		}

		if (!(getActivity() instanceof BaseActivity)) {
			return false;
		}

		CustomFloatingActionsMenu menu = ((BaseActivity) getActivity()).getFloatingActionsMenu();

		if (menu == null) {
			return false;
		}

		// Existing buttons are removed first, so repeated calls, one per load, do not add
		// duplicates.
		if (menu.getListOfFloatingButtons().size() > 0) {
			menu.reset();
		}

		if (listView != null) {
			ListViewScrollDetectorImpl listViewScrollDetector = getListViewScrollDetector();
			menu.attachToListView(listViewScrollDetector);
		}

		// Four actions are added in this order: export, edit, delete and scan. Each tag is matched
		// in onClick.
		String title = LocalizationManager.getString("action_title_export");

		// Add menu items.
		FloatingActionButton exportButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.export), title, R.drawable.action_share);
		exportButton.setOnClickListener(this);
		menu.addButton(exportButton);

		title = LocalizationManager.getString("action_title_edit");
		FloatingActionButton editButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.edit), title, R.drawable.action_edit);
		editButton.setOnClickListener(this);
		menu.addButton(editButton);

		title = LocalizationManager.getString("action_title_delete");
		FloatingActionButton deleteButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.delete), title, R.drawable.action_delete);
		deleteButton.setOnClickListener(this);
		menu.addButton(deleteButton);

		title = LocalizationManager.getString("action_title_scan");
		FloatingActionButton scanButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.camera), title, R.drawable.action_scan);
		scanButton.setOnClickListener(this);
		menu.addButton(scanButton);

		if (menu.getListOfFloatingButtons().size() == 0) {
			handleFloatingActionsMenuVisibility(View.GONE);
		} else {
			handleFloatingActionsMenuVisibility(View.VISIBLE);
		}

		return true;
	}

	//endregion

	//region Adapter build methods

	public final void buildDateAdapter() {

		// The all-days title adapter is added first, ahead of the date items.
		dateAdapter = new MultiAdapter(getActivity());
		String allDays = LocalizationManager.getString("all_days");
		dateAdapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(getActivity(), ListViewFragmentUtils.getSpinnerLayout(), new String[]{allDays}));

		dateSpinnerItems = ScanUtils.getDateSpinnerList(getActivity());

		// With no dates, only the title entry exists and the spinner is not re-bound here;
		// configureFilterSpinnerView binds it later.
		if (dateSpinnerItems == null) {
			return;
		}

		if (dateSpinnerItems.size() == 0) {
			return;
		}

		MEGArrayAdapter<DateSpinnerItem> spinnerArrayAdapter = new MEGArrayAdapter<DateSpinnerItem>(getActivity(), ListViewFragmentUtils.getSpinnerLayout(), R.id.spinner_text, dateSpinnerItems) {

			// Each date row is drawn in the secondary colors, and its color marker is hidden.
			@NonNull
			@Override
			public View getView(final int position, View convertView, @NotNull final ViewGroup parent) {

				View view = super.getView(position, convertView, parent);

				view.setBackgroundColor(ColorUtils.getSecondaryColor());

				TextView spinnerTxt = (TextView) view.findViewById(R.id.spinner_text);
				spinnerTxt.setTextColor(ColorUtils.getSecondaryForegroundColor());

				View spinnerColor = view.findViewById(R.id.spinnerColor);

				if (spinnerColor != null) {
					spinnerColor.setVisibility(View.GONE);
				}
				return view;
			}
		};

		dateAdapter.addAdapter(spinnerArrayAdapter);

		// Until configureFilterSpinnerView has found firstSpinner, only the adapter is built.
		if (firstSpinner != null) {
			firstSpinner.setAdapter(dateAdapter);
			firstSpinner.invalidate();
		}
	}

	public final void buildCategoryAdapter(ArrayList<ScanCategory> scanCategories) {

		// A null list builds an adapter holding only the title; reloadScans uses this until the
		// next cursor supplies categories.
		categoryAdapter = new MultiAdapter(getActivity());
		String allCategories = LocalizationManager.getString("all_categories");
		categoryAdapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(getActivity(), ListViewFragmentUtils.getSpinnerLayout(), new String[]{allCategories}));

		if (scanCategories != null) {
			categoryAdapter.addAdapter(ScanUtils.getScanCategoriesArrayAdapter(getActivity(), scanCategories));
		}

		// Applies the stored category position again, and to the spinner as well if it is bound.
		selectCategoryPosition(secondSpinnerSelectedPosition);
	}

	public final void buildSortAdapter() {

		// selectSortPosition writes the stored position into the new adapter so that
		// onCreateLoader sees it.
		sortAdapter = ScanUtils.getScanSortArrayAdapter(getActivity());

		selectSortPosition(thirdSpinnerSelectedPosition);
	}

	//endregion

	//region Spinner utility providers

	public final void handleSpinnerItemSelected(String tag, int position) {

		// On a date change, selectDatePosition resets the other positions, the category filter is
		// dropped, and the category list is rebuilt on the next load.
		if (tag != null && tag.equalsIgnoreCase(LIST_HEADER_FIRST_SPINNER_TAG)) {

			selectDatePosition(position);
			categoriesProcessPending = true;
			categoryQuery = null;

			if (dateAdapter != null && dateAdapter.getAdapters().size() > 0) {
				Object object = dateAdapter.getItem(position);

				if (object instanceof DateSpinnerItem) {

					DateSpinnerItem dateSpinnerItem = (DateSpinnerItem) object;
					// Worked example: for a day starting at millis M, the clause becomes
					// "scan_timestamp>=M and scan_timestamp<E", with E from getEndOfDay(M), so
					// only that day's scans match. Any item that is not a DateSpinnerItem clears
					// the filter.
					long millis = dateSpinnerItem.getMillis();

					// set date query.
					timestampWhereClause = "scan_timestamp>=" + millis + " and scan_timestamp<" + DateTimeUtils.getEndOfDay(millis).longValue();
				} else {
					timestampWhereClause = null;
				}
			}
		}

		if (tag != null && tag.equalsIgnoreCase(LIST_HEADER_SECOND_SPINNER_TAG)) {
			selectCategoryPosition(position);

			// The category filter changes only when real categories exist beyond the title. With
			// only the title adapter, the previous categoryQuery stays.
			if (categoryAdapter != null && categoryAdapter.getAdapters().size() > 1 && categoryAdapter.getCount() > 1) {

				Object object = categoryAdapter.getItem(position);

				if (object instanceof ScanCategory) {
					ScanCategory scanCategory = (ScanCategory) object;
					// The category value is quoted by sqlEscapeString; for example, a category
					// type 3 gives "category ='3'".
					categoryQuery = "category =" + DatabaseUtils.sqlEscapeString(String.valueOf(scanCategory.getCategoryType()));

				} else {
					categoryQuery = null;
				}
			}
		}

		if (tag != null && tag.equalsIgnoreCase(LIST_HEADER_THIRD_SPINNER_TAG)) {
			selectSortPosition(position);
		}

		// Every spinner selection reloads the cursor, including the one Spinner reports when it is
		// first laid out.
		reloadScans(false);
	}

	public final void rebuildCategoriesFromCursor(Cursor data) {

		// The category spinner hides first and comes back only if the cursor yields at least one
		// category.
		hideFilterSpinners();

		if (data == null) {
			return;
		}

		scanCategories = ScanUtils.retrieveAvailableCategoriesFromCursor(getActivity(), data);

		if (scanCategories == null) {
			return;
		}

		if (scanCategories.size() == 0) {
			return;
		}

		scanCategories.size();
		buildCategoryAdapter(scanCategories);
		showFilterSpinners();
	}

	public final void configureFilterSpinnerView() {

		View view = getView();

		if (view == null) {
			return;
		}

		spinnerView = getFilterSpinnerView(view);

		if (spinnerView == null) {
			return;
		}

		spinnerView.setVisibility(View.VISIBLE);

		firstSpinner = (Spinner) spinnerView.findViewById(R.id.first_spinner);

		spinnerView.findViewById(R.id.first_spinner_layout).setVisibility(View.VISIBLE);

		firstSpinner.setVisibility(View.VISIBLE);
		firstSpinner.setOnItemSelectedListener(this);
		firstSpinner.setAdapter(dateAdapter);
		firstSpinner.setTag(LIST_HEADER_FIRST_SPINNER_TAG);
		// Setting the adapter resets the selection, so the stored date position is applied again
		// after binding.
		firstSpinner.setSelection(firstSpinnerSelectedPosition);

		spinnerView.findViewById(R.id.first_spinner_arrow).setVisibility(View.VISIBLE);

		secondSpinner = (Spinner) spinnerView.findViewById(R.id.second_spinner);

		// The category spinner is bound through showFilterSpinners, which looks it up if it is
		// still null.
		showFilterSpinners();

		thirdSpinner = (Spinner) spinnerView.findViewById(R.id.third_spinner);


		// The sort spinner appears only when sort options exist.
		if (sortAdapter != null && sortAdapter.getCount() > 0) {
			spinnerView.findViewById(R.id.third_spinner_layout).setVisibility(View.VISIBLE);

			thirdSpinner.setVisibility(View.VISIBLE);
			thirdSpinner.setOnItemSelectedListener(this);
			thirdSpinner.setAdapter(sortAdapter);
			thirdSpinner.setTag(LIST_HEADER_THIRD_SPINNER_TAG);
			thirdSpinner.setSelection(thirdSpinnerSelectedPosition);

			spinnerView.findViewById(R.id.third_spinner_arrow).setVisibility(View.VISIBLE);
		}
	}

	public final void hideFilterSpinners() {

		View mainView = getView();

		if (mainView == null) {
			return;
		}

		// Hides only the category spinner, its layout and its arrow; the date and sort spinners
		// stay visible.
		View view = mainView.findViewById(R.id.spinnerHeaderLayout);
		View secondLayout = view.findViewById(R.id.second_spinner_layout);
		secondLayout.setVisibility(View.GONE);

		if (secondSpinner != null) {
			secondSpinner.setVisibility(View.GONE);
		}

		view.findViewById(R.id.second_spinner_arrow).setVisibility(View.GONE);
	}

	public final void showFilterSpinners() {

		View mainView = getView();

		if (mainView == null) {
			return;
		}

		View view = mainView.findViewById(R.id.spinnerHeaderLayout);
		View secondLayout = view.findViewById(R.id.second_spinner_layout);
		secondLayout.setVisibility(View.VISIBLE);

		// hideFilterSpinners and reloads can run before configureFilterSpinnerView, so the spinner
		// is looked up here if needed.
		if (secondSpinner == null) {
			secondSpinner = (Spinner) view.findViewById(R.id.second_spinner);
		}

		secondSpinner.setVisibility(View.VISIBLE);
		secondSpinner.setOnItemSelectedListener(this);
		secondSpinner.setAdapter(categoryAdapter);
		secondSpinner.setTag(LIST_HEADER_SECOND_SPINNER_TAG);
		secondSpinner.setSelection(secondSpinnerSelectedPosition);

		view.findViewById(R.id.second_spinner_arrow).setVisibility(View.VISIBLE);
	}

	//endregion

	//region Loader methods

	public final String buildWhereClause() {

		StringBuilder stringBuilder = new StringBuilder();

		// Parts are added in the order search, favorites, category, date. " and " goes before a
		// part only when the builder already holds something.
		if (!TextUtils.isEmpty(searchSelection)) {
			stringBuilder.append(searchSelection);
		}

		if (!TextUtils.isEmpty(favoritesQuery) && stringBuilder.length() > 1) {
			stringBuilder.append(" and ");
		}

		if (!TextUtils.isEmpty(favoritesQuery)) {
			stringBuilder.append(" (").append(favoritesQuery).append(") ");
		}

		if (!TextUtils.isEmpty(categoryQuery) && stringBuilder.length() > 1) {
			stringBuilder.append(" and ");
		}

		if (!TextUtils.isEmpty(categoryQuery)) {
			stringBuilder.append(" (").append(categoryQuery).append(") ");
		}

		if (!TextUtils.isEmpty(timestampWhereClause) && stringBuilder.length() > 1) {
			stringBuilder.append(" and ");
		}

		if (!TextUtils.isEmpty(timestampWhereClause)) {
			stringBuilder.append(" (").append(timestampWhereClause).append(") ");
		}

		// Worked example: with search "(S)" and date clause D only, the result is "(S) and  (D) ".
		// With nothing set, it is the empty string.
		return stringBuilder.toString();
	}

	@Override
	public boolean isLastSyncLayoutEnabled() {

		// Before onCreateView the refresh layout is null, so the sync layout counts as off.
		if (swipeRefreshLayout == null) {
			return false;
		}

		if (isFavoriteList) {
			return false;
		}

		return BaseFragment.SHOW_SYNC_LAYOUT;
	}

	//endregion

	public final boolean isListEmpty() {
		// A missing adapter counts as empty.
		return scansAdapter == null || scansAdapter.getCount() <= 0;
	}

	public final boolean isSearchActive() {
		return searchQueries != null;
	}

	//region Selection methods

	public final void toggleItemSelection(int position) {

		// The selection is toggled first. A delete-mode action mode is then started if none is
		// running or edit state is off, and its title is updated.
		scansAdapter.toggleSelection(position);

		if (mMode == null || !scansAdapter.isEditStateEnabled()) {
			startSelectionMode(ScanMultiChoiceModeListener.ScanMultiChoiceMode.DELETE_MODE);
		}

		if (mMode != null) {
			mMultiChoiceListener.setTitle(mMode);
		}
	}

	public final void reloadListWithSync() {
		reloadScans(true);

		// A sync starts only when the last-sync layout is in use, so never for favorites.
		if (isLastSyncLayoutEnabled()) {
			startSync2();
		}
	}

	public final void updateEmptyState() {

		// Whether refresh is really enabled still depends on the sync layout and the network in
		// setRefreshEnabled.
		setRefreshEnabled(true);

		if (isListEmpty()) {

			configureLastSyncView();

			if (listView != null) {
				listView.setVisibility(View.GONE);
				// Clearing the list's empty view stops ListView from switching views itself, so
				// this method alone decides what shows.
				listView.setEmptyView(null);
			}

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			if (emptyListView != null) {
				emptyListView.setVisibility(View.VISIBLE);
				// A search with no hits shows a different message than an empty table.
				String emptyText = isSearchActive() ? "empty_search_text" : "empty_table_view_text_scans";
				emptyListView.setText(LocalizationManager.getString(emptyText));
			}
		} else {

			if (!isFavoriteList) {
				configureLastSyncView();
			}

			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}

			if (emptyListView != null) {
				emptyListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isFavoriteList) {
			configureDrawerIndicatorVisibility(false);
		}

		// fragmentTitle comes from setTitle, which falls back to the scans section title.
		getActivity().setTitle(fragmentTitle);

		// Rebuilds the date and category adapters before configureFilterSpinnerView binds them
		// below.
		reloadScans(true);

		configureFloatingControls();
		handledNetworkStateChange();

		if (isLastSyncLayoutEnabled()) {
			configureLastSyncView();
		}

		// The position saved in onPause is restored once, then cleared.
		if (firstVisibleItem > 0) {
			// restore the last first visible position.
			listView.setSelectionFromTop(firstVisibleItem, 0);
			firstVisibleItem = 0;
		}

		// configure spinner.
		configureFilterSpinnerView();

		// Each resume ends with a network fetch, except for favorites.
		refreshScans();
	}

	@Override
	public void onPause() {

		// Collapsing the search runs onMenuItemActionCollapse, so the list is unfiltered when the
		// fragment comes back.
		if (searchMenuItem != null) {
			searchMenuItem.collapseActionView();
		}


		super.onPause();

		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);

			swipeRefreshLayout.destroyDrawingCache();
			swipeRefreshLayout.clearAnimation();
		}

		handleFloatingActionsMenuVisibility(View.GONE);
		handleFloatingButtonVisibility(View.GONE);

		if (mMode != null) {
			// A running selection action mode is finished when the fragment pauses.
			mMode.finish();
		}

		View view = getView();

		if (view == null) {
			return;
		}

		ListView listView = (ListView) view.findViewById(R.id.listView);
		// Saved so that onResume can restore it.
		firstVisibleItem = listView.getFirstVisiblePosition();
	}

	//endregion

	//region Utility methods

	@Override
	public void setTitle(String title) {
		// Empty titles fall back to the scans section key. The stored value is the localized
		// string, not the key.
		fragmentTitle = LocalizationManager.getString(TextUtils.isEmpty(title) ? "menu_section_networking_scans" : title);
	}

	public final void setSearchSelection(String searchSelection) {
		this.searchSelection = searchSelection;
	}

	public final void startSelectionMode(ScanMultiChoiceModeListener.ScanMultiChoiceMode multiChoiceMode) {
		// Selection mode stops the refresh animation and hides both floating controls before the
		// action mode starts.
		stopRefreshing();
		handleFloatingActionsMenuVisibility(View.GONE);
		handleFloatingButtonVisibility(View.GONE);
		mMultiChoiceListener.setMultiChoiceMode(multiChoiceMode);
		mMode = getActivity().startActionMode(mMultiChoiceListener);
	}

	public final void stopRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	public final void startSync2() {

		// The refresh spinner is started only if it is not already spinning. handleBroadcastEvent
		// stops it on SYNC_FINISHED or SYNC_FAILED.
		if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(true);
		}

		configureLastSyncView(true);
		ScansManager.getInstance(getActivity()).performSync(true);
	}

	public void setFavoritesQuery(String favoritesQuery) {
		this.favoritesQuery = favoritesQuery;
	}

	public final void configureFloatingControls() {

		// Both controls hide first, so only the chosen one reappears, and none shows in edit
		// state. An empty list or a favorites list gets the single button; a filled list gets the
		// action menu.
		handleFloatingActionsMenuVisibility(View.GONE);
		handleFloatingButtonVisibility(View.GONE);

		if (scansAdapter.isEditStateEnabled()) {
			return;
		}

		if (isListEmpty() || isFavoriteList) {
			configureFloatingButton();
		} else {
			configureFloatingMenu();
		}
	}

	public final void refreshScans() {

		if (isFavoriteList) {
			return;
		}

		if (ScansManager.getInstance(getActivity()).startNewScanCallTask()) {
			// new scan call task in progress will call list call task when ready.
			return;
		}

		fetchScansList();
	}

	public final void selectCategoryPosition(int position) {
		secondSpinnerSelectedPosition = position;

		if (secondSpinner != null) {
			secondSpinner.setSelection(position);
		}
	}

	public final void selectDatePosition(int position) {

		// Picking a different date resets the category and sort positions to 0; picking the same
		// date again keeps them.
		if (firstSpinnerSelectedPosition != position) {
			secondSpinnerSelectedPosition = 0;
			thirdSpinnerSelectedPosition = 0;
		}

		firstSpinnerSelectedPosition = position;

		if (firstSpinner != null) {
			firstSpinner.setSelection(position);
		}
	}

	public final void selectSortPosition(int position) {
		thirdSpinnerSelectedPosition = position;

		if (thirdSpinner != null) {
			thirdSpinner.setSelection(position);
		}

		((MEGArrayAdapter) sortAdapter.getAdapter(0)).setSelectedPosition(thirdSpinnerSelectedPosition);
	}

	//endregion

	public final void setRefreshEnabled(boolean refreshEnabled) {

		if (swipeRefreshLayout == null) {
			return;
		}

		boolean enableRefresh = refreshEnabled;

		// Disabling always happens. Enabling is only a request, granted when the sync layout is in
		// use and the device is connected.
		if (!refreshEnabled) {
			swipeRefreshLayout.setEnabled(enableRefresh);
			return;
		}

		enableRefresh = isLastSyncLayoutEnabled() && NetworkStateManager.getInstance().isConnectedToNetwork(getActivity());

		swipeRefreshLayout.setEnabled(enableRefresh);
	}

	//region AdapterView.OnItemSelectedListener methods

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		// handle spinner actions.
		String spinnerTag = (String) adapterView.getTag();
		// The tag set when the spinner was bound tells which filter this is.
		handleSpinnerItemSelected(spinnerTag, i);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	//endregion

	//region AdapterView.OnItemLongClickListener

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press toggles selection the same way a tap does in edit state, starting delete
		// selection mode if needed.
		toggleItemSelection(position);
		return true;
	}

	//endregion

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (getView() == null) {
			return;
		}

		ListView listView = (ListView) getView().findViewById(R.id.listView);

		if (listView == null) {
			return;
		}

		// Keeps the scroll position for the next onResume.
		firstVisibleItem = listView.getFirstVisiblePosition();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setAcceptEvents();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		switch (requestCode) {
			// Only this request code is handled here; a granted camera permission starts the
			// scanner, and other codes go to the base class.
			case 987: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ScanUtils.startScanner(getActivity());
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both lists start empty so nothing reads null before the first build.
		dateSpinnerItems = new ArrayList<>();
		scanCategories = new ArrayList<>();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Search is offered only for a non-empty list that is not a favorites list. onLoadFinished
		// invalidates the menu, so this runs again after each load.
		if (!isListEmpty() && !isFavoriteList) {

			// ******* Search Handling
			if (showToolbarSearch) {
				addSearchView(menu);
			}
		}

		if (!isFavoriteList) {

			String title = LocalizationManager.getString(("action_title_scan"));

			// Scan Menu Item
			MenuItem addItem = menu.add(1, R.id.camera, 1, title);
			Drawable drawable = ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_scan, ColorUtils.getPrimaryForegroundColor());
			addItem.setIcon(drawable).setTitle(LocalizationManager.getString("action_title_scan")).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			// The update item appears only while the list is empty.
			if (isListEmpty()) {
				// Update Menu Item
				MenuItem updatedNowItem = menu.add(1, R.id.update_only_wifi_id, 1, LocalizationManager.getString("update"));
				drawable = ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_update, ColorUtils.getPrimaryForegroundColor());
				updatedNowItem.setIcon(drawable).setTitle(LocalizationManager.getString("update")).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The camera and update items are handled here; all other items go to the base class.
		boolean handled = true;

		if (item.getItemId() == R.id.camera) {
			if (!AndroidPermissionsUtils.isScannerCameraPermissionGranted(getActivity())) {
				// The item counts as handled even when the scanner does not start for lack of
				// permission.
				return true;
			}
			ScanUtils.startScanner(getActivity());
		} else if (item.getItemId() == R.id.update_only_wifi_id) {
			refreshScans();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	public final void reloadScans(boolean isConfigureViews) {

		if (isConfigureViews) {
			// With isConfigureViews, the date spinner is rebuilt from the current dates and the
			// category spinner is reset to its title only.
			buildDateAdapter();
			buildCategoryAdapter(null);
			// The next onLoadFinished refills the category spinner from a cursor without the
			// category filter, and its selection then sets that filter again.
			categoriesProcessPending = true;
			categoryQuery = null;
		}

		// Every reload goes through loader 0. restartLoader drops any running load, so the new
		// where clause and sort take effect.
		getLoaderManager().restartLoader(0, null, this);
	}
}
