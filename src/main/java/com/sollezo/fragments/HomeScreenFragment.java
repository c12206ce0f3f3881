/*
 * Shows the current event's home screen: a logo image, an optional nested content fragment opened
 * from a configured link, and a search list that replaces the logo area while a query is typed.
 * Search runs as a chain of loaders. Each loader id is an index into searchAdapters, and each
 * finished load starts the next id, so one query walks every category in order. searchQueries is
 * shared by the text listener, the loader factory and the child-click handler. Package-update
 * broadcasts, configuration changes and resume all redraw through updateHomeScreenViews, which
 * ends by reloading the nested content.
 */
package com.sollezo.fragments;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.EventNewsCustomSimpleCursorAdapter;
import com.sollezo.adapters.SearchAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.listview.ListViewFragment;
import com.sollezo.listview.ListViewFragmentUtils;
import com.sollezo.listview.SessionsListViewFragment;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.OmniSearchUtils;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.shortcuts.ShortcutsManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeScreenFragment extends BaseFragment implements TextWatcher, LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener,
        View.OnLongClickListener {
    public View rootView;
    public SearchAdapter searchAdapter;
    /**
     * One adapter per search category, in the order the loader chain visits them; a loader's id is
     * its index here.
     */
    public ArrayList<CustomSimpleCursorAdapter> searchAdapters;
    /**
     * Query fragments built from the current search text; each search loader reads them, and so
     * does the click handler that opens a result.
     */
    public String[] searchQueries;
    public TextView emptySearchResultsView;
    /**
     * Set on the first text change after a reset, so the search is logged once per session rather
     * than on every keystroke; resetSearch clears it.
     */
    public boolean searchActive = false;
    /**
     * Counts logo taps inside the current three-second window; the fifth tap opens settings.
     */
    public int logoTapCount = 0;
    /**
     * Start time of the current tap window, not of the latest tap; zero means no window is open.
     */
    public long lastLogoTapTime = 0;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent event) {
        super.handleBroadcastEvent(event);

        if (event == null) {
            return;
        }

        BroadcastEvent.BroadcastEventAction broadcastEventAction = event.getBroadcastEventAction();
        if (broadcastEventAction == null) {
            return;
        }

        // Only updates to the general, i18n, home screen or data packages can change what this
        // screen shows, so all other packages are ignored.
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.EVENT_PACKAGE_UPDATE_INSTALLED) {

            Bundle bundle = event.getBundle();
            if (bundle == null) {
                return;
            }

            String packageName = bundle.getString("BROADCAST_PARAM_PACKAGE_NAME");
            if (packageName == null) {
                return;
            }

            if (packageName.equals("android_general")
                    || packageName.equals("android_i18n")
                    || packageName.equals("android_home_screen")
                    || packageName.equals("android_data")) {

                // The refresh is posted rather than run inline. The data package waits 3000 ms
                // before the home screen configuration is reloaded; the other three run on the
                // next pass of the looper.
                new Handler().postDelayed(this::updateFragment, (packageName.equals("android_data")
                        ? 3000 : 0));
            }
        }
    }

    public final void setupSearchMenu(Menu menu) {

        addSearchView(menu);

        // addSearchView is expected to set searchView; if it did not, no listeners can be
        // attached.
        if (searchView == null) {
            return;
        }
        // Losing focus collapses the search action view, which reaches onMenuItemActionCollapse
        // and resets the search.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                searchMenuItem.collapseActionView();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submission to the SearchView's default handling; results
                // already follow each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The SearchView's text is routed into the TextWatcher path with zeroed offsets,
                // because onTextChanged only reads the text itself.
                onTextChanged(s, 0, 0, 0);
                return true;
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // Called for its keyboard-hiding side effect before the result opens.
        onScrollStateChanged(null, SCROLL_STATE_IDLE);
        // The group and child positions index the groups currently present in searchAdapter, and
        // searchQueries must still hold the query those rows were loaded with.
        OmniSearchUtils.handleSearchOnClick(getActivity(), searchAdapter, searchQueries, groupPosition,
                childPosition);
        return true;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.search_close_btn) {

            if (searchView != null) {
                // Clearing the field alone is not relied on; the explicit empty-text call below
                // hides the list and restarts the loaders with an empty query.
                searchView.setQuery("", false);
            }
            onTextChanged("", 0, 0, 0);
        } else if (view.getId() == R.id.home_screen_event_logo) {

            long currentTime = System.currentTimeMillis();
            // A new window opens on the first tap, or when more than 3000 ms have passed since the
            // window began. For example, taps at 0, 0.8, 1.5, 2.2 and 2.9 s reach five and open
            // settings, while a tap at 3.2 s starts a fresh count of one.
            if (lastLogoTapTime == 0 || ((currentTime - lastLogoTapTime) > 3000)) {
                lastLogoTapTime = currentTime;
                logoTapCount = 1;
            } else {
                logoTapCount++;
            }

            if (logoTapCount == 5) {
                // Both counters are reset so the next five-tap sequence starts from scratch.
                lastLogoTapTime = 0;
                logoTapCount = 0;
                openSettings();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView must be set first, because initOmniSearchList and the view-update methods look
        // up their views through it.
        rootView = inflater.inflate(R.layout.home_screen_fragment, container, false);

        initOmniSearchList();

        setHasOptionsMenu(true);

        // Sets the logo layout before updateHomeScreenViews runs; loadHomeScreenContent sets it
        // again once it knows whether a content fragment could be created.
        setContentVisibility(hasHomeScreenContent());

        updateHomeScreenViews();

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Before any text has been typed, the loader still needs a query array, so a fixed
        // placeholder condition is supplied.
        if (searchQueries == null) {
            searchQueries = new String[]{" = '---'"};
        }

        // The id passed to restartLoader selects the category, so ids must stay within
        // searchAdapters' bounds.
        ListQueryProvider listQueryProvider = searchAdapters.get(id).getQueryProvider();

        return DBQueriesProvider.getQueryForListQueryProvider(getActivity(), listQueryProvider, searchQueries, null)
                .toCursorLoader(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped with the view; the callbacks below check rootView and
        // the adapters for null so that late events do nothing.
        rootView = null;
        searchAdapters = null;
        searchAdapter = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setupSearchMenu(menu);
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // The keyboard and shortcuts bar are handled only while the fragment has a view; the
        // search state is reset in either case.
        if (getView() != null) {
            hideKeyBoard(getView().getWindowToken());
            ShortcutsManager.getInstance(getActivity()).showShortcutsBar();
        }
        resetSearch();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuItemId = item.getItemId();

        if (menuItemId == R.id.search_icon) {
            // Hides the shortcuts bar while search is open; collapsing the search shows it again.
            if (searchMenuItem != null) {
                //Hide the ShortcutsBar
                ShortcutsManager.getInstance(getActivity()).hideShortcutsBar();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Lock the Home Screen
        OrientationUtils.INSTANCE.configureHomeScreenOrientation(getActivity());

        //Always display event name as Home Fragment title.
        setTitle(CurrentEventConfigurationProvider.getEventDisplayName());

        // Each resume starts with the logo area showing and search results hidden.
        setSearchListVisible(false);

        updateHomeScreenViews();

        // Restarting the chain at id 0 reloads every category with the current searchQueries, so
        // results are not stale after returning to the screen.
        if (searchAdapters.size() > 0) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (rootView == null) {
            return;
        }

        //Hide keyboard
        hideKeyBoard(rootView.getWindowToken());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //Do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        //Do nothing
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        // The link is optional; a null link is passed through to the logger.
        if (!searchActive) {
            LoggingUtils.logEvent(getActivity(), getMegLink() != null ? getMegLink().getLink() : null,
                    "navigation", "omni_search", null);
        }

        searchActive = true;

        String query = charSequence.toString();

        // searchActive is set before this guard, so a change that arrives without a view still
        // counts as the start of a session.
        if (rootView == null) {
            return;
        }

        // An empty query shows the logo area again instead of an empty result list.
        setSearchListVisible(!TextUtils.isEmpty(query));

        searchQueries = ListViewFragmentUtils.getSearchQueriesArray(query);

        // getLoaderManager needs the fragment to be attached, and id 0 must exist in
        // searchAdapters.
        if (searchAdapters.size() > 0 && isAdded()) {
            getLoaderManager().restartLoader(0, null, HomeScreenFragment.this);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        //Do nothing
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The empty-results message is hidden at the start of every load and is shown again only
        // when the last check below finds no groups.
        if (emptySearchResultsView != null) {
            emptySearchResultsView.setVisibility(View.GONE);
        }

        if (rootView != null && searchAdapter != null && searchAdapters != null) {

            ExpandableListView searchListView = (ExpandableListView) (rootView.findViewById(R.id.omni_search_list));

            // Stale loader ids outside the current adapter list are ignored.
            if (searchAdapters != null && loader != null && searchAdapters.size() > loader.getId()) {

                CustomSimpleCursorAdapter adapter = searchAdapters.get(loader.getId());

                // A category with rows gets the new cursor and is added or kept as a group and
                // expanded. A category with no rows, or a null cursor, is removed, so only
                // categories with hits are listed.
                if (adapter != null && data != null && data.getCount() > 0) {

                    adapter.swapCursor(data);

                    if (searchAdapter != null) {
                        // addGroup returns the group's position; the group is expanded only if the
                        // list already shows that many groups and it is still collapsed.
                        int groupPos = searchAdapter.addGroup(adapter);
                        if (searchListView.getCount() > groupPos && !searchListView.isGroupExpanded(groupPos)) {
                            searchListView.expandGroup(groupPos);
                        }
                    }

                    // An earlier category without rows may have hidden the list (below); a group
                    // found later shows it again while the search field holds text.
                    if (searchView != null && !TextUtils.isEmpty(searchView.getQuery())) {
                        searchListView.setVisibility(View.VISIBLE);
                    }

                } else {
                    //Remove the Group if the data is empty
                    if (searchAdapter != null) {
                        searchAdapter.removeGroup(adapter);
                    }
                }

                MainUtils.notifyAdapters(getActivity(), Collections.singletonList(searchAdapter));
            }

            // When no group is left, the list is hidden and the empty-results message appears, but
            // only while the search field holds text. This check runs after every loader, so the
            // message can flicker until a later category adds a group.
            if (searchAdapter != null && searchAdapter.getGroupCount() == 0) {

                searchListView.setVisibility(View.GONE);

                String query = null;

                if (searchView != null) {
                    query = searchView.getQuery().toString();
                }

                if (emptySearchResultsView != null && !TextUtils.isEmpty(query)) {
                    emptySearchResultsView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Chains the loads. With three adapters, id 0 finishing starts id 1 and id 1 starts id 2;
        // when id 2 finishes, 3 > 3 fails and the chain stops. The chain continues even when the
        // view is gone.
        if (searchAdapters != null && loader != null && searchAdapters.size() > loader.getId() + 1) {
            //Restart the next Loader
            getLoaderManager().restartLoader(loader.getId() + 1, null, this);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //Do nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateHomeScreenViews();
    }

    public final void initOmniSearchList() {

        // The adapter list and the expandable list adapter are rebuilt with each new view, and
        // then the chain is started for the current searchQueries.
        searchAdapters = OmniSearchUtils.getOmniSearchAdaptersList(getActivity());

        searchAdapter = new SearchAdapter(getActivity(), searchAdapters);
        ExpandableListView searchList = (ExpandableListView) rootView.findViewById(R.id.omni_search_list);
        // A zero cache color hint keeps the list from drawing an opaque fill behind its rows while
        // scrolling.
        searchList.setCacheColorHint(0);
        searchList.setAdapter(searchAdapter);
        searchList.setOnChildClickListener(this);
        searchList.setOnScrollListener(this);
        searchList.setFastScrollEnabled(true);

        //Kick off the Loaders
        if (searchAdapters.size() > 0) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * searchQueries is kept; only the visible state and the logging flag are reset.
     */
    public final void resetSearch() {

        if (emptySearchResultsView != null) {
            emptySearchResultsView.setVisibility(View.GONE);
        }

        searchActive = false;

        setSearchListVisible(false);

        //Hide keyboard
        onScrollStateChanged(null, SCROLL_STATE_IDLE);
    }

    /**
     * A missing header or missing shadow views are skipped, so this works for both the root view
     * and the content header.
     */
    public final void setCategoryShadowsVisibility(View headerView, int visibility) {

        if (headerView == null) {
            return;
        }

        View shadowTop = headerView.findViewById(R.id.list_category_top_shadow);
        View shadowBottom = headerView.findViewById(R.id.list_category_bottom_shadow);

        if (shadowTop != null) {
            shadowTop.setVisibility(visibility);
        }

        if (shadowBottom != null) {
            shadowBottom.setVisibility(visibility);
        }
    }

    public final void loadHomeScreenContent() {

        // Without usable content, the logo takes the whole screen and no nested fragment is
        // attached.
        if (!hasHomeScreenContent()) {
            setContentVisibility(false);
            return;
        }

        // The content is opened full screen and kept off the back stack, so Back does not step out
        // of the nested content.
        Meglink meglink = new Meglink(CurrentEventConfigurationProvider.getHomeScreenContentMeglink());
        meglink.setShowAsFullScreen(true);

        Bundle args = new Bundle();
        args.putParcelable("MEGLINK_BUNDLE", meglink);
        args.putBoolean("ADD_TO_BACKSTACK", false);

        BaseFragment fragment = FragmentLauncher.handleMeglink(getActivity(), args);

        // FragmentLauncher may return no fragment for the link; in that case only the logo is
        // shown.
        if (fragment == null) {
            setContentVisibility(false);
            return;
        }

        try {
            setContentVisibility(true);

            fragment.setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
            fragment.setShowToolbarSearch(false);
            fragment.setShowSubFragment(false);

            //Lock the Nested Fragment orientation
            fragment.setOrientation(OrientationUtils.INSTANCE.configureHomeScreenOrientation(getActivity()));

            //Let the fragment know that it is a nested fragment
            fragment.setNestedFragment(true);

            if (fragment instanceof ListViewFragment) {
                // News adapters lose their section header inside the home screen, and each changed
                // adapter is notified so it redraws. The sessions overlay is turned off only when
                // the list fragment exposes a query-provider vector.
                Vector<CustomSimpleCursorAdapter> queryProviderVector = ((ListViewFragment) fragment).getQueryProviderVector();

                if (queryProviderVector != null) {
                    for (int i = 0; i < queryProviderVector.size(); i++) {
                        CustomSimpleCursorAdapter adapter = queryProviderVector.get(i);

                        //Removing the ListViewSection if is an EventNewsCustomSimpleCursorAdapter
                        if (adapter instanceof EventNewsCustomSimpleCursorAdapter) {
                            adapter.setDisplaySection(false, null);
                            MainUtils.notifyAdapters(getActivity(), Arrays.asList(adapter));
                        }
                    }

                    if (fragment instanceof SessionsListViewFragment) {
                        ((SessionsListViewFragment) fragment).setCanDisplayOverlay(false);
                    }
                }
            }

            // commitAllowingStateLoss lets the replacement go ahead even when the activity has
            // already saved its state, which can happen when a refresh is posted from a broadcast.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.nested_fragment_container, fragment)
                    .commitAllowingStateLoss();

        } catch (Exception e) {
            // Any failure while configuring or attaching the fragment falls back to the logo-only
            // layout.
            e.printStackTrace();

            setContentVisibility(false);
        }
    }

    public final void updateHomeScreenViews() {

        if (rootView == null) {
            return;
        }

        View homeScreen = rootView.findViewById(R.id.home_screen);

        if (homeScreen != null) {
            homeScreen.setBackgroundColor(CurrentEventConfigurationProvider.getHomeScreenBackgroundColor(getActivity()));
        }

        // Portrait uses the portrait image with center crop. Landscape prefers the landscape
        // image, still cropped; if there is none, it falls back to the portrait image, fitted
        // whole with CENTER_INSIDE.
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

        Bitmap landscapeImage = CurrentEventConfigurationProvider.getHomeScreenEventImage(true);
        Bitmap portraitImage = CurrentEventConfigurationProvider.getHomeScreenEventImage(false);
        Bitmap imageToShow = portraitImage;

        if (OrientationUtils.INSTANCE.isInLandscapeMode(getActivity())) {

            imageToShow = landscapeImage != null ? landscapeImage : portraitImage;

            scaleType = landscapeImage == null ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP;
        }

        ImageView logo = (ImageView) rootView.findViewById(R.id.home_screen_event_logo);
        if (logo != null) {

            // The bitmap is cleared before the new one is set, so the ImageView does not keep the
            // previous one when the image changes.
            logo.setImageBitmap(null);
            logo.setVisibility(View.VISIBLE);
            logo.setImageBitmap(imageToShow);
            logo.setLongClickable(true);
            logo.setClickable(true);
            // The logo's click and long-click listeners are attached here, so they are renewed on
            // every refresh: five taps open settings and a long press opens the update link.
            logo.setOnClickListener(this);
            logo.setOnLongClickListener(this);
            logo.setScaleType(scaleType);
        }

        //Hide the Search Results List by default
        if (rootView.findViewById(R.id.omni_search_list) != null) {
            // Every refresh hides the results; a later text change shows them again.
            rootView.findViewById(R.id.omni_search_list).setVisibility(View.GONE);
        }

        emptySearchResultsView = (TextView) rootView.findViewById(R.id.txt_empty_search_results);
        emptySearchResultsView.setText(LocalizationManager.getString("empty_search_text"));
        // The text color is derived from the home screen background so the message stays readable
        // on it.
        emptySearchResultsView.setTextColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getHomeScreenBackgroundColor(getActivity())));
        emptySearchResultsView.setVisibility(View.GONE);

        //Load Home Screen content
        loadHomeScreenContent();
    }

    /**
     * Show or hide the Home Screen Content
     */
    public final void setContentVisibility(boolean visible) {

        if (rootView == null) {
            return;
        }

        ImageView logo = (ImageView) rootView.findViewById(R.id.home_screen_event_logo);

        if (logo == null) {
            return;
        }

        if (!visible) {
            rootView.findViewById(R.id.nested_fragment_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.home_content_header).setVisibility(View.GONE);
            setCategoryShadowsVisibility(rootView, View.GONE);
            // Without content, the logo fills the width with 15 dp margins on every side and keeps
            // its natural height.
            logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            //Set the image margin
            int margin = Utils.dpToPx(15, getActivity());

            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            newParams.setMargins(margin, margin, margin, margin);

            logo.setLayoutParams(newParams);

        } else {
            rootView.findViewById(R.id.nested_fragment_container).setVisibility(View.VISIBLE);
            logo.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String contentTitle = LocalizationManager.getString("home_content_title");

            // The header appears only when a localized title exists; otherwise it keeps whatever
            // visibility it already had.
            if (!TextUtils.isEmpty(contentTitle)) {

                View headerView = rootView.findViewById(R.id.home_content_header);

                if (headerView != null) {

                    headerView.setVisibility(View.VISIBLE);
                    headerView.setBackgroundColor(getActivity().getResources().getColor(R.color.home_screen_header_background_color));
                    setCategoryShadowsVisibility(headerView, View.VISIBLE);

                    TextView headerTxt = (TextView) headerView.findViewById(android.R.id.text1);
                    headerTxt.setText(contentTitle);
                    headerTxt.setTextSize(19.0f);
                    headerTxt.setTextColor(ColorUtils.getPrimaryColor());
                }
            }

            //Give the logo 30% of the screen height without margins
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logo.getLayoutParams();

            if (layoutParams != null) {
                // With content, the logo is given 30% of the screen height; on a 2000 px tall
                // screen that is 600 px, with margins removed.
                layoutParams.height = (int) (Utils.getScreenHeight(getActivity()) * 0.3f);
                layoutParams.setMargins(0, 0, 0, 0);
            }
        }

        // Layout parameters are changed in place in the content branch, so a new layout pass is
        // needed to apply them.
        logo.requestLayout();
    }

    @Override
    public void updateFragment() {

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if (currentEvent == null) {
            return;
        }

        // The home screen configuration is reloaded before the views read colors, images and the
        // content link from it.
        currentEvent.getConfiguration("android_home_screen").update();

        updateHomeScreenViews();
    }

    public final void setSearchListVisible(boolean visible) {

        if (rootView == null) {
            return;
        }

        // The logo area and the result list are always shown one at a time.
        if (visible) {
            rootView.findViewById(R.id.home_screen_logo_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.omni_search_list).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.home_screen_logo_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.omni_search_list).setVisibility(View.GONE);
        }
    }

    public final boolean hasHomeScreenContent() {

        // A configured link counts as content only when it is non-empty and differs,
        // case-insensitively, from the three home links. All of them are first expanded with the
        // event identifier so that the comparison is like for like.
        String homeScreenContentMeglink = CurrentEventConfigurationProvider.getHomeScreenContentMeglink();

        if (TextUtils.isEmpty(homeScreenContentMeglink)) {
            return false;
        }

        //Get the Meglink with event Identifier
        String meglinkWithEventIdentifier = MeglinkUtils.constructMeglinkWithEventIdentifier(homeScreenContentMeglink);

        String homeMeglink = MeglinkUtils.constructMeglinkWithEventIdentifier("meglink://home");
        String homeScreenMeglink = MeglinkUtils.constructMeglinkWithEventIdentifier("meglink://home_screen");
        String homeScreenCollectionMeglink = MeglinkUtils.constructMeglinkWithEventIdentifier("meglink://home_screen/collection");

        return !meglinkWithEventIdentifier.equalsIgnoreCase(homeMeglink)
                && !meglinkWithEventIdentifier.equalsIgnoreCase(homeScreenMeglink)
                && !meglinkWithEventIdentifier.equalsIgnoreCase(homeScreenCollectionMeglink);
    }

    public final void openSettings() {
        FragmentUtils.startSettingsActivity(getActivity());
    }

    @Override
    public boolean onLongClick(View v) {

        //Open the Update Fragment
        Bundle args = new Bundle();
        // Opens the update link without adding it to this fragment; returning true consumes the
        // long press, so no tap is counted for the logo.
        args.putParcelable("MEGLINK_BUNDLE", new Meglink(MeglinkUtils.MEGLINK_UPDATE));
        FragmentLauncher.handleMeglink(getActivity(), args);

        return true;
    }

}
