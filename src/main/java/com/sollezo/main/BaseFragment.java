package com.sollezo.main;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.detailview.DetailViewFragment;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.favorites.FavoriteEntityListViewFragment;
import com.sollezo.favorites.FavoritesListViewFragment;
import com.sollezo.favorites.SessionFavoriteListViewFragment;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.fragments.HomeScreenFragment;
import com.sollezo.listview.ListViewFragment;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkParameter;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.list.VolleyNetworkQueue;
import com.sollezo.permissions.ContentPermissionsUpdateListener;
import com.sollezo.shortcuts.ShortcutsManager;
import com.sollezo.shortcuts.ShortcutsReadModeView;
import com.sollezo.utils.ActionBarUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.StylesAndThemesUtils;
import com.sollezo.utils.Utils;
import com.sollezo.widget.TypefaceSpan;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;
import com.sollezo.widget.floatingbutton.library.FloatingActionsMenu;
import com.sollezo.widget.scrollview.ListViewScrollDetectorImpl;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Implements the view, drawer, key, search and Volley callback interfaces so subclasses can pass
 * this as the listener; most of those callbacks are empty or return fixed values here, so real
 * handling comes from overrides.
 */
public abstract class BaseFragment extends DialogFragment
        implements
            View.OnClickListener,
            DrawerLayout.DrawerListener,
            View.OnKeyListener,
            MenuItemCompat.OnActionExpandListener,
            SearchView.OnQueryTextListener,
            Response.ErrorListener,
            Response.Listener,
            ContentPermissionsUpdateListener {

    public static final String BUNDLE_ALIAS = "BUNDLE_ALIAS";
    public static final String BUNDLE_FILE_PATH = "BUNDLE_FILE_PATH";
    public static final String BUNDLE_MEGLINK = "BUNDLE_MEGLINK";
    public static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_UUID = "BUNDLE_UUID";

    /**
     * Static, so one value governs every instance; while it is false, isLastSyncLayoutEnabled
     * returns false and the last-sync strip is never shown.
     */
    public static boolean SHOW_SYNC_LAYOUT = false;

    public DatabaseEntityHelper.DatabaseEntityAliases entity;
    /**
     * Either this or gridView may be null; when both are null, read-mode attachment and the
     * EventsListActivity scroll setup are skipped.
     */
    public ListView listView;
    public GridView gridView;
    /**
     * Extra listener handed to the scroll detector in onResume; the detector, not this listener,
     * is what gets installed on the views.
     */
    public AbsListView.OnScrollListener listViewScrollListener;
    public String emptyListText;
    public String title;
    public Bundle parameters;
    /**
     * Layout resource inflated by onCreateView, so it must be set before the view is first
     * created.
     */
    public int layout;
    public Meglink megLink;
    public String searchBoxHint;
    public ArrayList<MeglinkParameter> megLinkParameters;
    /**
     * Assigned in onCreate and set to null in onDestroy, so it is null outside that window.
     */
    public VolleyNetworkQueue volleyNetworkQueue;
    public Meglink redirectMeglink;
    public ContentValues contentValues;

    /**
     * Assigned by addSearchView; onQueryTextChange dereferences it, so search text callbacks
     * expect addSearchView to have run.
     */
    public MenuItem searchMenuItem;
    public SearchView searchView;
    public boolean showToolbarSearch = true;
    public boolean drawerIndicatorVisible = true;

    /**
     * Created eagerly, but configureScrollDetector builds a new one if it has been set to null.
     */
    public ListViewScrollDetectorImpl listViewScrollDetector = new ListViewScrollDetectorImpl();
    /**
     * Passed to OrientationUtils in every onResume; the default of -1 is passed on unchanged.
     */
    public int orientation = -1;
    public boolean clearSubContainer = false;
    public boolean nestedFragment = false;
    public boolean addExtraTopMargin = false;

    /**
     * Decides whether onResume shows or hides the sub-fragment container, and feeds the title-bar
     * decision in refreshNavigationLayout.
     */
    public boolean showSubFragment;

    /**
     * Uses an empty bundle so parameters is never null for fragments built this way.
     */
    public BaseFragment() {
        setParameters(new Bundle());
        showSubFragment = false;
    }

    /**
     * Stores the caller's bundle as given, so a null argument leaves parameters null.
     */
    public BaseFragment(Bundle parameters) {
        setParameters(parameters);
        showSubFragment = false;
    }

    /**
     * Runs only on phones with shortcuts read mode enabled and a list or grid present; the scroll
     * detector is configured first so it already carries the list listeners when the read-mode bar
     * attaches to it. Passing false to the margin setup on a phone with read mode on drops the
     * container's bottom margin to 0, letting content run under the bar that hides and shows on
     * scroll; otherwise the 60dp margin stays.
     */
    public final void attachShortcutsReadMode(AbsListView.OnScrollListener listViewScrollListener) {
        if (!CurrentEventConfigurationProvider.isShortcutsReadModeEnabled()) {
            return;
        }

        if (OrientationUtils.INSTANCE.isTablet(getActivity())) {
            return;
        }

        if (listView == null && gridView == null) {
            return;
        }

        configureScrollDetector(listViewScrollListener);

        boolean supportsReadMode = FragmentUtils.supportsReadMode(this);
        if (supportsReadMode) {
            setMarginsToFragmentContainer(false);
            ShortcutsReadModeView shortcutsReadModeView = ShortcutsManager.getInstance(getActivity()).getShortcutsLayoutView();
            // Returns after the margins were already changed, so a missing bar still leaves the
            // zero-margin layout in place.
            if (shortcutsReadModeView == null) {
                return;
            }
            shortcutsReadModeView.attachToListView(getListViewScrollDetector());
        } else {
            setMarginsToFragmentContainer(true);
        }
    }

    /**
     * Builds the search view with getCustomizedSearchView, which also stores it in the searchView
     * field; a null result means building failed and no menu item is added.
     */
    public void addSearchView(Menu menu) {
        searchView = getCustomizedSearchView(getSearchBoxHint());
        if (searchView == null)
            return;

        if (getActivity() == null)
            return;

        searchView.setOnQueryTextListener(this);
        // Adds the item in group 1 at order Menu.FIRST and makes the search view its action view,
        // so expanding the item turns the icon into the text field.
        searchMenuItem = menu.add(1, R.id.search_icon, Menu.FIRST, LocalizationManager.getString("search"))
                .setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_search, ColorUtils.getPrimaryForegroundColor()))
                .setTitle(LocalizationManager.getString("search"))
                .setActionView(searchView);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, this);
        // COLLAPSE_ACTION_VIEW lets the item show as an icon and expand into the search view;
        // expansion and collapse go through onMenuItemActionExpand and onMenuItemActionCollapse,
        // which both allow them.
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    /**
     * Makes the shared detector the single scroll listener of the list and grid, replacing any
     * listener set on them directly; the list listener passed in is forwarded to through the
     * detector instead.
     */
    public final void configureScrollDetector(AbsListView.OnScrollListener listViewScrollListener) {
        if (listViewScrollDetector == null) {
            listViewScrollDetector = new ListViewScrollDetectorImpl();
        }
        // Clears any direction listener left from earlier use before the detector is rewired for
        // the current views.
        listViewScrollDetector.setScrollDirectionListener(null);
        listViewScrollDetector.addScrollListener(listViewScrollListener);
        listViewScrollDetector.setListView(listView);
        listViewScrollDetector.setGridView(gridView);
        // The threshold is read in pixels from a dimension resource, so it scales with screen
        // density.
        listViewScrollDetector.setScrollThreshold(getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold));

        if (listView != null) {
            listView.setOnScrollListener(listViewScrollDetector);
        }

        if (gridView != null) {
            gridView.setOnScrollListener(listViewScrollDetector);
        }
    }

    /**
     * Outside MainActivity the strip is only hidden. Inside, it is hidden first and shown again
     * only when showSyncLayout is true, so a false value always leaves it hidden. The text check
     * order makes a zero timestamp win: isSyncing true with lastSync 0 still shows the
     * not-synced-yet message, and only a non-zero timestamp reaches the in-progress or latest-date
     * texts.
     */
    public final void updateLastSyncLayout(boolean isSyncing, boolean showSyncLayout, long lastSync) {
        if (!(getActivity() instanceof MainActivity)) {
            hideLastSyncLayout();
            return;
        }

        View lastSyncLayout = getActivity().findViewById(R.id.last_sync_layout);
        hideLastSyncLayout();

        if (!showSyncLayout) {
            return;
        }

        // showLastSyncLayout makes the strip visible only when attendee management is enabled, but
        // the text below is set either way.
        showLastSyncLayout();
        TextView lastSyncDateAndTimeTextView = lastSyncLayout.findViewById(R.id.txt_last_sync_date);

        if (lastSync == 0) {
            lastSyncDateAndTimeTextView.setText(LocalizationManager.getString("content_sync_status_not_synced_yet"));
        } else if (isSyncing) {
            lastSyncDateAndTimeTextView.setText(LocalizationManager.getString("content_sync_status_sync_in_progress"));
        } else {
            String lastSyncDateTime = SyncManager.getInstance(getActivity()).getLastSyncDateAndTime();
            // The localized string is a format pattern that receives the date and time text from
            // SyncManager.
            lastSyncDateAndTimeTextView.setText(String.format(LocalizationManager.getString("content_sync_status_latest_sync_date"), lastSyncDateTime));
        }
    }

    /**
     * Does nothing unless the host is a BaseActivity that has a floating actions menu.
     */
    public void collapseFloatingActionsMenu() {
        if (getActivity() == null)
            return;

        if (!(getActivity() instanceof BaseActivity))
            return;

        FloatingActionsMenu floatingActionsMenuView = ((BaseActivity) getActivity()).getFloatingActionsMenu();
        if (floatingActionsMenuView == null)
            return;

        floatingActionsMenuView.collapse();
    }

    /**
     * Stores the flag and applies it to the activity right away, so later calls to
     * configureDrawerIndicatorVisibility or onCreate see the same value.
     */
    public void configureDrawerIndicatorVisibility(boolean drawerIndicatorVisible) {
        this.drawerIndicatorVisible = drawerIndicatorVisible;
        StylesAndThemesUtils.configureDrawerIndicatorVisibility(getActivity(), this.drawerIndicatorVisible);
    }

    /**
     * Always hides the floating button first, so it stays hidden unless an override shows it
     * again. The result is true only when the meglink permits actions and the host is a
     * BaseActivity, giving overrides one check for whether showing it is allowed.
     */
    public boolean configureFloatingButton() {
        handleFloatingButtonVisibility(View.GONE);

        if (!MeglinkUtils.canShowActions(getMegLink()))
            return false;

        if (getActivity() == null) {
            return false;
        }

        if (!(getActivity() instanceof BaseActivity)) {
            return false;
        }

        return true;
    }

    /**
     * Same checks as configureFloatingButton, applied to the floating actions menu: hidden first,
     * true only when the meglink permits actions and the host is a BaseActivity.
     */
    public boolean configureFloatingMenu() {
        handleFloatingActionsMenuVisibility(View.GONE);

        if (!MeglinkUtils.canShowActions(getMegLink()))
            return false;

        if (getActivity() == null) {
            return false;
        }

        if (!(getActivity() instanceof BaseActivity)) {
            return false;
        }

        return true;
    }

    /**
     * Same as configureLastSyncView(boolean) with isSyncing false, so a non-zero timestamp shows
     * the latest-sync date.
     */
    public void configureLastSyncView() {
        boolean syncLayoutEnabled = isLastSyncLayoutEnabled();
        long lastSync = SyncManager.getInstance(getActivity()).getLastSyncTimestamp();
        updateLastSyncLayout(false, syncLayoutEnabled, lastSync);
    }

    /**
     * The cast expects the host to be a BaseActivity; onResume calls this only when the host is a
     * MainActivity.
     */
    public final void configureToolbarScrollFlags() {
        boolean supportsReadMode = FragmentUtils.supportsReadMode(this);
        boolean readMode = CurrentEventConfigurationProvider.isReadModeEnabled();

        ViewGroup toolbar = ((BaseActivity) getActivity()).getToolBar();
        if(toolbar == null) {
            return;
        }

        AppBarLayout.LayoutParams flagsParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        if(flagsParams == null) {
            return;
        }

        // Scroll plus enter-always lets the toolbar scroll off with the content and come back as
        // soon as the user scrolls the other way; this happens only when both the fragment and the
        // current event allow read mode, otherwise flags 0 keep the toolbar fixed.
        if (supportsReadMode && readMode) {
            flagsParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        } else {
            flagsParams.setScrollFlags(0);
        }
    }

    /**
     * Shows the toast only when all four hold: a non-null context, the error flag, the syncing
     * flag and a logged-in attendee. Login is checked through the fragment's activity, while the
     * toast uses the passed context.
     */
    public void displayContentSyncErrorMessage(Context context, boolean isSyncError, boolean isSyncing) {
        if (context == null) {
            return;
        }

        if (!isSyncError) {
            return;
        }

        if (!isSyncing) {
            return;
        }

        if (!NetworkingManager.getInstance(getActivity()).isAttendeeLogged()) {
            return;
        }

        DialogUtils.showToast(context, LocalizationManager.getString("content_sync_error_message"), Toast.LENGTH_SHORT);
    }

    /**
     * Restores the container bottom margin before showing the bar, so content is laid out above
     * it; attachShortcutsReadMode may then clear that margin again for read-mode screens.
     */
    public final void showShortcutsReadMode() {
        if (!CurrentEventConfigurationProvider.isShortcutsReadModeEnabled()) {
            return;
        }

        setMarginsToFragmentContainer(true);

        ShortcutsReadModeView shortcutsReadModeView = ShortcutsManager.getInstance(getActivity()).getShortcutsLayoutView();
        if (shortcutsReadModeView == null) {
            return;
        }

        shortcutsReadModeView.show();
    }

    /**
     * The context must be an AppCompatActivity, otherwise the cast throws ClassCastException.
     */
    public ActionBar getActionBar(Context context) {
        return ((AppCompatActivity) context).getSupportActionBar();
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    /**
     * Creates a new SearchView on each call and stores it in searchView. The hint comes from the
     * searchBoxHint field (the argument is not read), falling back to the localized "search" text,
     * and gets " ..." appended unless already present. Any exception is printed and turned into
     * null, which addSearchView treats as having no search.
     */
    public SearchView getCustomizedSearchView(String searchBoxHint) {
        try {
            String hintSearchFormated;
            searchView = new SearchView(getActivity());
            searchView.setQuery("", true);
            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
            if (closeButton != null) {
                // Routes the close button to onClick, which clears the query text.
                closeButton.setOnClickListener(this);
                Drawable closeDrawable = ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_cancel, ColorUtils.getPrimaryForegroundColor());
                closeButton.setImageDrawable(closeDrawable);
            }

            String hintSearchOriginal = LocalizationManager.getString("search");
            if (TextUtils.isEmpty(getSearchBoxHint())) {
                hintSearchFormated = hintSearchOriginal;
            } else {
                hintSearchFormated = searchBoxHint;
            }

            // Example: a hint of "Find sessions" becomes "Find sessions ...", while a hint already
            // holding " ..." is left as is.
            if (!hintSearchFormated.contains(" ...")) {
                hintSearchFormated += " ...";
            }

            SpannableString formattedHint = new SpannableString(hintSearchFormated);
            String font = ApplicationManager.getInstance(getActivity()).getFontStyle();
            // For any font style other than "Default", the hint uses the asset "fonts/normal" +
            // style + ".ttf"; a style of "Bold" gives "fonts/normalBold.ttf". The span covers the
            // whole hint.
            if (!font.equalsIgnoreCase("Default")) {
                TypefaceSpan customFont = new TypefaceSpan(getActivity(), "fonts/normal" + font + ".ttf");
                formattedHint.setSpan(customFont, 0, formattedHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            EditText searchTextView = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            if (searchTextView != null) {
                final int color = ColorUtils.getPrimaryForegroundColor();
                // Alpha 115 of 255, about 45 percent opacity, makes the hint a faded version of
                // the text colour.
                final int alpha = Color.argb(115, Color.red(color), Color.green(color), Color.blue(color));
                searchTextView.setTextColor(color);
                searchTextView.setHintTextColor(alpha);
                searchTextView.setHint(formattedHint);
                ColorUtils.setCursorDrawableColor(searchTextView, color);
            }

            View plate = searchView.findViewById(R.id.search_plate);
            if (plate != null) {
                // Colour 0 is fully transparent, removing the plate's default background behind
                // the text field.
                plate.setBackgroundColor(0);
            }

            return searchView;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String getEmptyListText() {
        return emptyListText;
    }

    public DatabaseEntityHelper.DatabaseEntityAliases getEntity() {
        return entity;
    }

    /**
     * Resets the filter header to a known state: the container and all three spinner rows,
     * spinners and arrows are set to GONE, with the container and arrows recoloured. Callers must
     * make visible the parts they use. Returns null when the view or container is missing; once
     * the container is found, all nine child views are expected to exist.
     */
    public View getFilterSpinnerView(View view) {
        if (view == null) {
            return null;
        }

        View spinnerContainer = view.findViewById(R.id.spinnerHeaderLayout);
        if (spinnerContainer == null) {
            return null;
        }

        spinnerContainer.setBackgroundColor(ColorUtils.getSecondaryColor());
        spinnerContainer.setVisibility(View.GONE);

        View mFirstSpinnerParent = spinnerContainer.findViewById(R.id.first_spinner_layout);
        mFirstSpinnerParent.setVisibility(View.GONE);
        View mSecondSpinnerParent = spinnerContainer.findViewById(R.id.second_spinner_layout);
        mSecondSpinnerParent.setVisibility(View.GONE);
        View mThirdSpinnerParent = spinnerContainer.findViewById(R.id.third_spinner_layout);
        mThirdSpinnerParent.setVisibility(View.GONE);

        Spinner filter1Spinner = spinnerContainer.findViewById(R.id.first_spinner);
        filter1Spinner.setVisibility(View.GONE);
        Spinner filter2Spinner = spinnerContainer.findViewById(R.id.second_spinner);
        filter2Spinner.setVisibility(View.GONE);
        Spinner filter3Spinner = spinnerContainer.findViewById(R.id.third_spinner);
        filter3Spinner.setVisibility(View.GONE);

        ImageView spinnerArrow1 = spinnerContainer.findViewById(R.id.first_spinner_arrow);
        spinnerArrow1.setColorFilter(ColorUtils.getSecondaryForegroundColor(), PorterDuff.Mode.SRC_IN);
        spinnerArrow1.setVisibility(View.GONE);
        ImageView spinnerArrow2 = spinnerContainer.findViewById(R.id.second_spinner_arrow);
        spinnerArrow2.setColorFilter(ColorUtils.getSecondaryForegroundColor(), PorterDuff.Mode.SRC_IN);
        spinnerArrow2.setVisibility(View.GONE);
        ImageView spinnerArrow3 = spinnerContainer.findViewById(R.id.third_spinner_arrow);
        spinnerArrow3.setColorFilter(ColorUtils.getSecondaryForegroundColor(), PorterDuff.Mode.SRC_IN);
        spinnerArrow3.setVisibility(View.GONE);

        return spinnerContainer;
    }

    public final int getLayout() {
        return layout;
    }

    public View getListFooterView() {
        if (getActivity() == null) {
            return null;
        }

        // Inflated with no parent, so it is not attached anywhere and its root layout parameters
        // take effect only once the list adds it.
        return View.inflate(getActivity(), R.layout.list_footer, null);
    }

    public ListViewScrollDetectorImpl getListViewScrollDetector() {
        return listViewScrollDetector;
    }

    public Meglink getMegLink() {
        return megLink;
    }

    public ArrayList<MeglinkParameter> getMegLinkParameters() {
        return megLinkParameters;
    }

    public final Bundle getParameters() {
        return parameters;
    }

    public Meglink getRedirectMeglink() {
        return redirectMeglink;
    }

    public final String getSearchBoxHint() {
        return searchBoxHint;
    }

    public String getTitle() {
        return title;
    }

    public VolleyNetworkQueue getVolleyNetworkQueue() {
        return volleyNetworkQueue;
    }

    /**
     * Runs only under MainActivity. It shows the toolbar and shortcuts bar without the title bar,
     * then decides on the title bar and bottom margins, and finally re-applies the current
     * floating control visibilities so their bottom margins match whether the shortcuts bar is now
     * shown.
     */
    public final void refreshNavigationLayout() {
        if (getActivity() == null)
            return;

        if (!(getActivity() instanceof MainActivity))
            return;

        showNavigationUI(false);

        boolean isMultiPaneVisible = FragmentUtils.isMultiPaneEnabled(getActivity());
        // Hides the title bar unless the multi-pane layout is on and this fragment shows a
        // sub-fragment.
        if (!isMultiPaneVisible || !isShowSubFragment()) {
            hideTitleBarIfNeeded();
        }

        // A small screen in landscape has no room for the shortcuts bar, so the bar is hidden and
        // the 60dp bottom margin is dropped; otherwise the margin is kept only for fragments
        // without read mode.
        if (OrientationUtils.INSTANCE.isSmallScreenInLandscapeMode(getActivity())) {
            ShortcutsManager.getInstance(getActivity()).hideShortcutsBar();
            setMarginsToFragmentContainer(false);
        } else {
            ShortcutsManager.getInstance(getActivity()).showShortcutsBar();
            setMarginsToFragmentContainer(FragmentUtils.supportsReadMode(this) ? false : true);
        }

        // The visibilities are read and set back unchanged; the point is the bottom-margin update
        // inside the handle methods.
        final int floatingMenuVisibility = ((BaseActivity) getActivity()).getFloatingActionsMenu().getVisibility();
        final int floatingButtonVisibility = ((BaseActivity) getActivity()).getFloatingActionButton().getVisibility();
        handleFloatingActionsMenuVisibility(floatingMenuVisibility);
        handleFloatingButtonVisibility(floatingButtonVisibility);

        // The title bar is brought back after a delay only when this fragment allows it and the
        // screen is not small in landscape; otherwise it is hidden.
        if (!FragmentUtils.isTitlebarHiddenForFragment(this)
                && !OrientationUtils.INSTANCE.isSmallScreenInLandscapeMode(getActivity())) {
            showAdsTitleBarDelayed();
        } else {
            hideTitleBarIfNeeded();
        }
    }

    /**
     * Delivered on the main thread, and only between onResume and onPause while the fragment is
     * registered. Network changes go to handledNetworkStateChange. A favorite change refreshes all
     * adapters in list fragments, but a detail fragment refreshes only when the event's
     * "UUID_BUNDLE" value equals its meglink UUID, ignoring case.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent broadcast) {
        if (broadcast == null) {
            return;
        }

        BroadcastEvent.BroadcastEventAction action = broadcast.getBroadcastEventAction();
        if (action == null) {
            return;
        }

        if (action == BroadcastEvent.BroadcastEventAction.NETWORK_STATE_CHANGED) {
            handledNetworkStateChange();
        } else if (action == BroadcastEvent.BroadcastEventAction.ITEM_FAVORITED_STATE_CHANGED) {
            if (this instanceof ListViewFragment) {
                ((ListViewFragment) this).updateAdapters();
            } else {
                Bundle extras = broadcast.getBundle();
                if (extras == null) {
                    return;
                }
                // When the key is missing, uuid stays null, equalsIgnoreCase(null) is false, and
                // no refresh happens.
                String uuid = null;
                if (extras.keySet().contains("UUID_BUNDLE")) {
                    uuid = extras.getString("UUID_BUNDLE");
                }

                final Meglink megLink = getMegLink();
                if (megLink != null && megLink.getUuid() != null
                        && megLink.getUuid().equalsIgnoreCase(uuid)
                        && this instanceof DetailViewFragment) {
                    ((DetailViewFragment) this).updateAdapters();
                }
            }
        }
    }

    /**
     * Sets the menu's visibility and then its bottom margin; the margin changes only for VISIBLE,
     * so hiding leaves the old margin.
     */
    public void handleFloatingActionsMenuVisibility(int visibility) {
        if (getActivity() == null)
            return;

        if (!(getActivity() instanceof BaseActivity))
            return;

        FloatingActionsMenu floatingActionsMenuView = ((BaseActivity) getActivity()).getFloatingActionsMenu();
        if (floatingActionsMenuView == null)
            return;

        floatingActionsMenuView.setVisibility(visibility);
        updateViewBottomMargin(floatingActionsMenuView, visibility);
    }

    /**
     * Same as for the menu: visibility first, then the bottom margin, which is recalculated only
     * when the button becomes visible.
     */
    public void handleFloatingButtonVisibility(int buttonVisibility) {
        if (getActivity() == null)
            return;

        if (!(getActivity() instanceof BaseActivity))
            return;

        FloatingActionButton floatingButtonView = ((BaseActivity) getActivity()).getFloatingActionButton();
        if (floatingButtonView == null)
            return;

        floatingButtonView.setVisibility(buttonVisibility);
        updateViewBottomMargin(floatingButtonView, buttonVisibility);
    }

    /**
     * Turns the stored previous and current network states into two flags; going from offline to
     * online gives handleNetworkStateChange(false, true).
     */
    public void handledNetworkStateChange() {
        boolean wasOnLine = NetworkStateManager.getInstance().getPreviousNetworkState() == NetworkStateManager.NetworkState.Online;
        boolean isOnLine = NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Online;
        handleNetworkStateChange(wasOnLine, isOnLine);
    }

    /**
     * Empty hook that subclasses override to react to connectivity changes.
     */
    public void handleNetworkStateChange(boolean wasOnLine, boolean isOnLine) {
    }

    /**
     * Flag 0 requests an unconditional hide of the soft keyboard for the window that owns the
     * token.
     */
    public void hideKeyBoard(IBinder windowToken) {
        if (getActivity() == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * The host must be a MainActivity for the casts to succeed; hides the action bar, toolbar and
     * shortcuts bar, then the title bar if this fragment or screen requires it.
     */
    public void hideNavigationUI() {
        if (getActivity() == null) {
            return;
        }

        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().hide();
        }

        getActionBar(getActivity()).hide();
        ((MainActivity) getActivity()).hideToolbar();
        ShortcutsManager.getInstance(getActivity()).hideShortcutsBar();

        this.hideTitleBarIfNeeded();
    }

    /**
     * Only MainActivity has the strip; elsewhere nothing happens.
     */
    public final void hideLastSyncLayout() {
        if (getActivity() instanceof MainActivity) {
            View lastSyncLayout = getActivity().findViewById(R.id.last_sync_layout);
            lastSyncLayout.setVisibility(View.GONE);
        }
    }

    public boolean isAddExtraTopMargin() {
        return addExtraTopMargin;
    }

    public boolean isClearSubContainer() {
        return clearSubContainer;
    }

    public boolean isDrawerIndicatorVisible() {
        return drawerIndicatorVisible;
    }

    /**
     * Checks the top fragment of the back stack, not this fragment, so any fragment can show the
     * strip while a favorites list is on top. The result is true only when attendee management and
     * sync are enabled, SHOW_SYNC_LAYOUT is set, and the top fragment is one of the three
     * favorites list types.
     */
    public boolean isLastSyncLayoutEnabled() {
        boolean isSyncEnabled = AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() && SyncManager.getInstance(getActivity()).isSyncEnabled();
        Fragment fragment = FragmentUtils.getLastFragmentFromStack(getActivity());
        boolean isFavorites = fragment instanceof FavoritesListViewFragment || fragment instanceof FavoriteEntityListViewFragment || fragment instanceof SessionFavoriteListViewFragment;

        if (!SHOW_SYNC_LAYOUT) {
            isFavorites = false;
        }

        return isSyncEnabled && isFavorites;
    }

    public boolean isNestedFragment() {
        return nestedFragment;
    }

    public boolean isShowSubFragment() {
        return showSubFragment;
    }

    /**
     * Only ever hides the title bar: it does so when this fragment disallows it or the screen is
     * small in landscape, and leaves it alone otherwise.
     */
    public final void hideTitleBarIfNeeded() {
        if (!(getActivity() instanceof MainActivity))
            return;

        boolean supportedTitleBar = !FragmentUtils.isTitlebarHiddenForFragment(this);
        boolean showTitleBar = (supportedTitleBar && !OrientationUtils.INSTANCE.isSmallScreenInLandscapeMode(getActivity()));
        if (!showTitleBar) {
            ((MainActivity) getActivity()).hideAdsTitleBar();
        }
    }

    /**
     * Starts from a 60dp bottom margin and keeps it when the effective flag is true; otherwise the
     * margin goes back to 0.
     */
    public final void applyMarginsToContainer(FrameLayout containerLayout, boolean attachToListView) {
        if (containerLayout == null) {
            return;
        }

        ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
        if (containerLayoutParams == null) {
            return;
        }

        containerLayoutParams.setMargins(0, 0, 0, Utils.dpToPx(60, getActivity()));
        containerLayout.setLayoutParams(containerLayoutParams);

        // Tablets and read-mode-disabled events keep the margin whatever was passed, while
        // EventsListActivity always clears it. Example: a phone in MainActivity with read mode on
        // and false passed ends with margin 0; the same call on a tablet keeps 60dp.
        attachToListView = OrientationUtils.INSTANCE.isTablet(getActivity()) ? true : attachToListView;
        attachToListView = CurrentEventConfigurationProvider.isShortcutsReadModeEnabled() ? attachToListView : true;
        attachToListView = getActivity() instanceof EventsListActivity ? false : attachToListView;
        if (attachToListView) {
            return;
        }

        containerLayoutParams.setMargins(0, 0, 0, 0);
        containerLayout.setLayoutParams(containerLayoutParams);
    }

    /**
     * When the fragment hides the title bar, the hiding path runs instead and nothing is
     * scheduled.
     */
    public final void showAdsTitleBarDelayed() {
        boolean hideTitleBar = FragmentUtils.isTitlebarHiddenForFragment(this);
        if (hideTitleBar) {
            hideTitleBarIfNeeded();
            return;
        }

        int delayMillis = 500;

        // The activity is checked when the task runs, 500 ms later, because the fragment may have
        // been detached by then and getActivity() would no longer be a MainActivity.
        Runnable showAdsTitleBarTask = () -> {
            if (!(getActivity() instanceof MainActivity)) {
                return;
            }

            ((MainActivity) getActivity()).showAdsTitleBar();
        };

        final Handler titleBarHandler = new Handler(Looper.getMainLooper());
        titleBarHandler.postDelayed(showAdsTitleBarTask, delayMillis);
    }

    /**
     * Ignores null data. Only result code 123 is handled, and only when the "scanner_result_key"
     * extra holds a string, which becomes the meglink of the scan detail screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        if (resultCode == 123) {
            String scanResult = data.getStringExtra("scanner_result_key");
            if (scanResult == null) {
                return;
            }
            NetworkingFragmentUtils.openScanDetailViewScreen(getActivity(), new Meglink(scanResult));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        // Views tagged under R.id.up with Boolean true close this fragment;
        // dismissAllowingStateLoss avoids an exception if state was already saved.
        if (view.getTag(R.id.up) != null && ((Boolean) view.getTag(R.id.up)))
            dismissAllowingStateLoss();

        // The search view's close button clears the query text.
        if (view.getId() == R.id.search_close_btn && searchView != null) {
            searchView.setQuery("", true);
        }
    }

    /**
     * The navigation layout is recomputed for the new size and orientation; returning to portrait
     * also removes the sub-fragment container used for side-by-side panes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshNavigationLayout();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            FragmentUtils.removeSubContainerAndUpdateViews(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        volleyNetworkQueue = VolleyNetworkQueue.getInstance(getActivity());
        // Fills in the localized "search" text only when no hint was set before creation, so a
        // hint set through setSearchBoxHint is kept.
        if (TextUtils.isEmpty(searchBoxHint)) {
            searchBoxHint = LocalizationManager.getString("search");
        }
        // Applies the drawer indicator value that setDrawerIndicatorVisible may have stored before
        // the fragment was created.
        configureDrawerIndicatorVisibility(drawerIndicatorVisible);
    }

    /**
     * Inflates the layout only when there is no existing view; otherwise the same view is returned
     * after being removed from its old parent, since a view with a parent cannot be added to
     * another one. The performance trace is stopped on both paths.
     */
    @Override
    @AddTrace(name = "onCreateTrace")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Trace trace = FirebasePerformance.startTrace("onCreateTrace");
        View view;
        if (getView() == null) {
            view = View.inflate(getActivity(), layout, null);
            setHasOptionsMenu(true);
            trace.stop();
            return view;
        }

        view = getView();
        // Without this removal, attaching the reused view to the new container would throw
        // IllegalStateException.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        setHasOptionsMenu(true);
        trace.stop();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the shared queue; getVolleyNetworkQueue returns null from here
        // on.
        volleyNetworkQueue = null;
    }

    @Override
    public void onDrawerClosed(@NotNull View drawerView) {

    }

    @Override
    public void onDrawerOpened(@NotNull View drawerView) {

    }

    /**
     * Declared final, so subclasses cannot react to drawer sliding or state changes.
     */
    @Override
    public final void onDrawerSlide(@NotNull View drawerView, float slideOffset) {

    }

    @Override
    public final void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Returning false leaves key events unconsumed so other handlers still see them.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returning true lets the search action view collapse.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }

    /**
     * Returning true lets the search action view expand.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow acts like the back key, and the event counts as handled.
            getActivity().onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.search_icon) {
            if (searchMenuItem == null) {
                return true;
            }

            // Opens the search field when its icon is selected; the event is handled even when no
            // search item exists.
            if (searchMenuItem instanceof MenuItem) {
                MenuItem searchItem = (MenuItem) searchMenuItem;
                searchItem.expandActionView();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Unregisters before anything else so no broadcast events reach the fragment while it is
        // paused; onResume registers it again.
        EventBus.getDefault().unregister(this);

        hideLastSyncLayout();
        super.onPause();

        if (getActivity() instanceof MainActivity) {
            collapseFloatingActionsMenu();
        }
    }

    /**
     * Called when the query text changes; expands the search menu item when the text is not empty.
     *
     * @param newText the new query text
     * @return always true
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Relies on searchMenuItem from addSearchView; empty text, as after clearing the query,
        // leaves the expansion state unchanged.
        if (!TextUtils.isEmpty(newText)) {
            searchMenuItem.expandActionView();
        }

        return true;
    }

    /**
     * Called when the user submits the query on the SearchView; hides the keyboard and clears the query.
     *
     * @param query the submitted query
     * @return false for the default behavior
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (getView() != null) {
            hideKeyBoard(getView().getWindowToken());
        }

        if (searchView != null) {
            // Clearing the text after submission leaves an empty field ready for the next search.
            searchView.setQuery("", true);
        }

        return false;
    }

    @Override
    public void onResponse(Object response) {

    }

    @Override
    public void onResume() {
        // Both floating controls start hidden on every resume; they appear again only if the
        // configure methods or subclasses show them.
        handleFloatingActionsMenuVisibility(View.GONE);
        handleFloatingButtonVisibility(View.GONE);
        showSubFragmentContainer(getActivity());

        // Resuming in either the main or the sub-fragment container invalidates the options menu
        // so it is rebuilt for this fragment.
        if (getId() == R.id.fragment_container) {
            getActivity().invalidateOptionsMenu();
        }
        if (getId() == R.id.sub_fragment_container) {
            getActivity().invalidateOptionsMenu();
        }

        // When the home screen is on top of the back stack, the home collection link is marked in
        // the shortcuts bar; otherwise this fragment's own meglink is, which may be null.
        Fragment fragment = FragmentUtils.getLastFragmentFromStack(getActivity());
        if (fragment instanceof HomeScreenFragment) {
            Meglink homeMeglink = new Meglink("meglink://home_screen/collection");
            ShortcutsManager.getInstance(getActivity()).setShortcutSelected(homeMeglink);
        } else {
            ShortcutsManager.getInstance(getActivity()).setShortcutSelected(getMegLink());
        }

        super.onResume();
        getActivity().setTitle(title);
        OrientationUtils.INSTANCE.configureApplicationOrientation(getActivity(), orientation);

        // The check avoids registering twice, which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // MainActivity gets the full toolbar, read-mode and navigation setup. EventsListActivity
        // gets zero container margins and only the scroll detector, and returns early without a
        // list or grid, which also skips the extra top margin.
        if (getActivity() instanceof MainActivity) {
            configureToolbarScrollFlags();
            showShortcutsReadMode();
            attachShortcutsReadMode(listViewScrollListener);
            refreshNavigationLayout();
        } else if (getActivity() instanceof EventsListActivity) {
            setMarginsToFragmentContainer(false);
            if (listView == null && gridView == null) {
                return;
            }
            configureScrollDetector(listViewScrollListener);
        }

        // Applies only when the view's layout parameters support margins. The top margin adds the
        // status bar height to 10dp; if dpToPx(10) gives 20px and the status bar is 48px, the
        // margins are 20, 68, 20 and 20 pixels.
        if (isAddExtraTopMargin() && getView() != null) {
            if (!(getView().getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                return;
            }

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
            if (marginLayoutParams == null) {
                return;
            }

            marginLayoutParams.setMargins(
                    Utils.dpToPx(10, getActivity()),
                    ActionBarUtils.getStatusBarHeight(getActivity()) + Utils.dpToPx(10, getActivity()),
                    Utils.dpToPx(10, getActivity()),
                    Utils.dpToPx(10, getActivity()));

            getView().setLayoutParams(marginLayoutParams);
        }
    }

    public void setAddExtraTopMargin(boolean b) {
        this.addExtraTopMargin = b;
    }

    public void setClearSubContainer(boolean clearSubContainer) {
        this.clearSubContainer = clearSubContainer;
    }

    public void setContentValues(ContentValues contentValues) {
        this.contentValues = contentValues;
    }

    public void setDrawerIndicatorVisible(boolean drawerIndicatorVisible) {
        this.drawerIndicatorVisible = drawerIndicatorVisible;
    }

    public void setEmptyListText(String emptyListText) {
        this.emptyListText = emptyListText;
    }

    public void setEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        this.entity = entity;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public final void setLayout(int layout) {
        this.layout = layout;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setListViewScrollListener(AbsListView.OnScrollListener listViewScrollListener) {
        this.listViewScrollListener = listViewScrollListener;
    }

    /**
     * Applies the same margin rule to both the sub-fragment and the main fragment containers; a
     * container missing from the layout is skipped by applyMarginsToContainer.
     */
    public void setMarginsToFragmentContainer(boolean attachToListView) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        FrameLayout subFragmentContainerLayout = (FrameLayout) getActivity().findViewById(R.id.sub_fragment_container);
        applyMarginsToContainer(subFragmentContainerLayout, attachToListView);

        FrameLayout fragmentContainerLayout = (FrameLayout) getActivity().findViewById(R.id.fragment_container);
        applyMarginsToContainer(fragmentContainerLayout, attachToListView);
    }

    public void setMegLinkParameters(ArrayList<MeglinkParameter> megLinkParameters) {
        this.megLinkParameters = megLinkParameters;
    }

    public void setMeglink(Meglink megLink) {
        this.megLink = megLink;
    }

    public void setNestedFragment(boolean nestedFragment) {
        this.nestedFragment = nestedFragment;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setRedirectMeglink(Meglink redirectMeglink) {
        this.redirectMeglink = redirectMeglink;
    }

    public void setSearchBoxHint(String searchBoxHint) {
        this.searchBoxHint = searchBoxHint;
    }

    public void setShowSubFragment(boolean showSubFragment) {
        this.showSubFragment = showSubFragment;
    }

    public void setShowToolbarSearch(boolean showToolbarSearch) {
        this.showToolbarSearch = showToolbarSearch;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * SHOW_IMPLICIT makes this a soft request, so the system may leave the keyboard closed;
     * focusView should hold input focus.
     */
    public void showKeyBoard(View focusView) {
        if (focusView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        inputMethodManager.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shown only in MainActivity and only when attendee management is enabled;
     * updateLastSyncLayout depends on this second check.
     */
    public void showLastSyncLayout() {
        if (getActivity() instanceof MainActivity && AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()) {
            View lastSyncLayout = getActivity().findViewById(R.id.last_sync_layout);
            lastSyncLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host must be a MainActivity for the casts to succeed; the title bar is scheduled to come
     * back only when asked for.
     */
    public void showNavigationUI(boolean showTitleBar) {
        if (getActivity() == null) {
            return;
        }

        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().show();
        }

        getActionBar(getActivity()).show();
        ((MainActivity) getActivity()).showToolbar();
        ShortcutsManager.getInstance(getActivity()).showShortcutsBar();

        if (showTitleBar) {
            showAdsTitleBarDelayed();
        }
    }

    public void showSubFragmentContainer(Context context) {
        // Maps the flag to VISIBLE or GONE for the sub-fragment container.
        FragmentUtils.showSubFragmentContainer(context, this, showSubFragment ? View.VISIBLE : View.GONE);
    }

    /**
     * Default is true; subclasses override it to return false.
     */
    public boolean shouldDisplayActionBar() {
        return true;
    }

    /**
     * Callback from the content permissions listener. Detaching and re-attaching in one
     * transaction rebuilds the view and runs the lifecycle again; commitAllowingStateLoss lets it
     * commit after state was saved, with the change lost if that state is restored. The floating
     * controls are reconfigured 500 ms later, and any exception in either step is printed and not
     * rethrown.
     */
    @Override
    public void updateFragment() {
        try {
            final FragmentManager fragmentManager = getActivity().getFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.detach(this).attach(this).commitAllowingStateLoss();

            // new Handler() binds to the calling thread's looper, so this must be called from a
            // thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                try {
                    configureFloatingMenu();
                    configureFloatingButton();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }, 500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateTitle() {
        try {
            if (getActivity() == null)
                return;

            // A null title leaves the activity's current title in place.
            if (getTitle() != null) {
                getActivity().setTitle(getTitle());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the no-argument version but passes the syncing state on, so a non-zero timestamp
     * shows the in-progress text while syncing.
     */
    public void configureLastSyncView(boolean isSyncing) {
        boolean syncLayoutEnabled = isLastSyncLayoutEnabled();
        long lastSync = SyncManager.getInstance(getActivity()).getLastSyncTimestamp();
        updateLastSyncLayout(isSyncing, syncLayoutEnabled, lastSync);
    }

    /**
     * Only visible controls are moved. When the shortcuts bar is showing, the bottom margin equals
     * the bar height so the control sits above it; otherwise it gets a 10dp margin. The view's
     * layout parameters must be MarginLayoutParams.
     */
    public final void updateViewBottomMargin(final View view, int visibility) {
        if (visibility != View.VISIBLE) {
            return;
        }

        View readModeBar = ShortcutsManager.getInstance(getActivity()).getShortcutsLayoutView();
        if (readModeBar != null && readModeBar.getVisibility() == View.VISIBLE) {
            float readModeBarHeight = getActivity().getResources().getDimension((R.dimen.shortcuts_bar_height));
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = (int) readModeBarHeight;
        } else {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = Utils.dpToPx(10, getActivity());
        }
    }
}
