/*
 * Shows a PDF or image document inside a fragment and wraps it with page tracking, sharing,
 * deletion and full-screen actions. newInstance stores the path, url and uuid as arguments, and
 * onCreateView reads them back along with the page count from the database. Each onResume calls
 * restoreView, which builds a ReaderView over a core from openDocument, adds a page label, and
 * after 500 ms jumps to the page saved in the event's shared preferences. onPause writes the
 * current page back under the file path, and onDestroy schedules the core's destruction, which a
 * new openDocument call within 500 ms cancels. Menu items and floating buttons are dispatched by
 * item id or by tag string to the same delete, share, full-screen and favorite handlers.
 */
package com.artifex.mupdf;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.detailview.DetailViewActionListenerManager;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.interfaces.AsyncResponse;
import com.sollezo.interfaces.OnPageChangeListener;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.BaseFragment;
import com.sollezo.map.MapUtils;
import com.sollezo.map.MapViewFragment;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.provider.CachedFileProvider;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.ShareUtils;
import com.sollezo.widget.MegTextView;
import com.sollezo.widget.floatingbutton.CustomFloatingActionButton;
import com.sollezo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.sollezo.widget.floatingbutton.FloatingActionMenuUtils;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

import unnamed.ChildrenRefresher;
import unnamed.FocusedPageHolder;

/**
 * Also forwards async callbacks to the hosting BaseActivity, receives floating-button clicks
 * matched by tag, and gets page changes from the reader view to keep the label current.
 */
public class MuPDFFragment extends BaseFragment implements AsyncResponse, View.OnClickListener, OnPageChangeListener {
    /**
     * Inflated layout; restoreView casts it to ViewGroup and replaces all its children on every
     * resume.
     */
    public View rootView;
    /**
     * Set by newInstance; when the fragment is built through the no-arg constructor it stays null
     * until onCreateView falls back to the activity.
     */
    public Context context;

    /**
     * Most recent reader view; createReaderView reads it as the previous view, to carry the focus
     * rectangle over, before replacing it.
     */
    public ReaderView readerView;
    /**
     * The view returned by getReaderView and used for page saving and navigation; both fields hold
     * the same view after createReaderView succeeds.
     */
    public ReaderView activeReaderView;

    /**
     * Also the shared-preferences key under which the current page is stored.
     */
    public String filePath;
    public String url;
    public String uuid;

    /**
     * Opened lazily by openDocument and reused by every reader view built afterwards; null before
     * opening, after a failed open and after release.
     */
    public MEGMapsCoreInterface core;
    /**
     * Created by openDocument and used by releaseCore to delay destruction; the destroy task sets
     * it back to null.
     */
    public Handler handler;

    public DetailViewActionListenerManager detailViewManager;

    public MegTextView pageLabel;
    /**
     * Pending delayed destruction of the core; openDocument removes it from the handler so that
     * reopening within the delay keeps the current core.
     */
    public Runnable destroyTask;

    /**
     * Passed to the constructor of every ReaderView this fragment creates.
     */
    public MapViewFragment.OnReaderViewOnTouchFinished touchListener = null;
    /**
     * Selects which of configureFloatingMenu and configureFloatingButton onResume schedules; it is
     * false unless assigned from outside.
     */
    public boolean useFloatingMenu = false;
    /**
     * Zero-based page index, updated from the reader view by saveCurrentPage.
     */
    public int currentPage = 0;
    /**
     * Total page count as stored in the document row; when null the label shows only the current
     * page.
     */
    public String pageCount = null;

    /**
     * No-arg constructor for fragment recreation; the document fields are filled from the
     * arguments in onCreateView.
     */
    public MuPDFFragment() {

    }

    /**
     * Path, url and uuid go into the argument bundle so they survive recreation, while context and
     * listener are plain fields set only on this instance.
     */
    public static MuPDFFragment newInstance(Context context, MapViewFragment.OnReaderViewOnTouchFinished listener,
                                            String filePath, String url, String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("url", url);
        bundle.putString("uuid", uuid);

        MuPDFFragment muPDFFragment = new MuPDFFragment();
        muPDFFragment.setArguments(bundle);
        muPDFFragment.context = context;
        muPDFFragment.touchListener = listener;

        return muPDFFragment;
    }

    /**
     * Static accessor used by the reader view subclass to check whether a core is still open.
     */
    public static MEGMapsCoreInterface getCore(MuPDFFragment pdf) {
        return pdf.core;
    }

    /**
     * With a handler present, destruction is deferred; without one, no delayed task can be pending
     * and the core is stopped and destroyed at once.
     */
    public final void releaseCore() {
        Handler handler = this.handler;
        if (handler != null) {
            // Delay destroying the core so that a new open request can still cancel it
            handler.removeCallbacks(destroyTask);

            // Calls onStop first so the core's alerts stop before onDestroy, then clears core,
            // handler and filePath; with filePath null a later createReaderView passes null and
            // openDocument returns null until onCreateView reads the arguments again.
            destroyTask = () -> {
                onStop();
                if (MuPDFFragment.this.core != null) {
                    MuPDFFragment.this.core.onDestroy();
                }

                MuPDFFragment.this.core = null;
                destroyTask = null;
                MuPDFFragment.this.handler = null;
                MuPDFFragment.this.filePath = null;
            };

            // Example: if the fragment resumes 300 ms after this call, openDocument removes the
            // task and returns the still-open core instead of building a new one.
            this.handler.postDelayed(destroyTask, 500);
        } else if (core != null) {
            onStop();

            if (core != null) {
                core.onDestroy();
            }

            core = null;
        }
    }

    /**
     * Returns without sharing when there is no file provider authority, the file is missing, or no
     * content URI can be made; any exception is only printed.
     */
    public final void sendDocumentByEmail() {
        try {
            String authority = CachedFileProvider.getAuthority(getActivity());
            if (authority == null) {
                return;
            }
            File file = filePath != null ? new File(filePath) : null;
            if (file == null || !file.exists()) {
                return;
            }

            ArrayList<Uri> uris = new ArrayList<>();
            Uri uri = FileUtils.getUriFromFile(getActivity(), file);
            if (uri == null) {
                return;
            }
            uris.add(uri);

            // Records the export event with the document's link, or null when the fragment has no
            // link.
            LoggingUtils.logEvent(getActivity(), getMegLink() != null ? getMegLink().getLink() : null,
                    "export", "send_email", getMegLink() != null ? getMegLink().getLink() : null);

            // send email
            ShareUtils.sendEmail(getActivity(), null, CurrentEventConfigurationProvider.getEventDisplayName(), null, uris);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the existing core when one is open, so repeated resumes share one document instance;
     * only the file extension decides which core class is built.
     */
    public final MEGMapsCoreInterface openDocument(String filePath) {
        try {
            if (handler == null) {
                handler = new Handler();
            }
            // Cancel any pending destroy action
            handler.removeCallbacks(destroyTask);

            // If it has already been created, just return it
            if (core != null) {
                return core;
            }

            if (filePath == null) {
                return null;
            }

            // Example: "plan.PDF" gives extension "PDF", which matches ignoring case and opens
            // MuPDFCore; "map.png" or a name without a dot, which gives "", opens MEGMapImageCore.
            String fileName = new File(filePath).getName();
            int dotIndex = fileName.lastIndexOf('.');
            String extension = dotIndex >= 0 ? fileName.substring(dotIndex + 1) : "";
            if ("pdf".equalsIgnoreCase(extension)) {
                core = new MuPDFCore(filePath);
            } else {
                core = new MEGMapImageCore(filePath);
            }

            // Cleared only when a fresh core is built, not when an existing core is returned.
            OutlineActivityData.set(null);

            return core;
        } catch (Exception e) {
            e.printStackTrace();
            core = null;
            return core;
        }
    }


    /**
     * Does nothing without a url; the page is saved first so the launched screen and the stored
     * preference get the same page. isOnRotate is true only when called from
     * onConfigurationChanged.
     */
    public final void openInPdfActivity(boolean isOnRotate) {
        if (url == null) {
            return;
        }

        saveCurrentPage();

        FragmentUtils.startPDFActivity(getActivity(), getMegLink(), filePath, uuid, url, currentPage, isOnRotate);
    }

    /**
     * When landscape is not enabled the user orientation is forced and the application-wide
     * configuration is skipped.
     */
    public final void applyOrientation() {
        if (!OrientationUtils.INSTANCE.isLandscapeEnabled(getActivity())) {
            OrientationUtils.INSTANCE.forceUserOrientation(getActivity());
            return;
        }

        OrientationUtils.INSTANCE.configureApplicationOrientation(getActivity());
    }

    /**
     * Keeps the last known currentPage when no reader view exists, and stores it with apply, which
     * writes asynchronously.
     */
    public final void saveCurrentPage() {
        if (getReaderView() != null) {
            currentPage = getReaderView().getmCurrent();
        }
        EventsManager.getEventSharedPreferences(getActivity()).edit().putInt(filePath, currentPage).apply();
    }

    /**
     * Rebuilds the reader view and page label from scratch; the label is added after the reader so
     * it comes second among the container's children.
     */
    public final void restoreView() {
        try {
            ViewGroup container = (ViewGroup) rootView;
            if (container != null) {
                container.removeAllViews();
                ViewGroup lRoot = createReaderView(filePath);
                container.addView(lRoot, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                addPageLabel(container);

                // The 500 ms delay gives the new reader view time before selection; page 0 is
                // skipped because the reader starts there. Example: saved page 4 sets the label to
                // page 5 and selects index 4, only if the link allows state restoring.
                new Handler().postDelayed(() -> {
                    try {
                        int currentPage = getSavedPage();
                        if (currentPage != 0 && MeglinkUtils.canRestoreState(getMegLink())) {
                            updatePageLabel(currentPage);
                            goToPage(currentPage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 500);
            }

        } catch (Exception e) {
            DialogUtils.showToast(getActivity(), LocalizationManager.getString("error_updating"), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Converts the zero-based index to one-based text. Example: index 2 with pageCount "10" shows
     * "3/10"; with pageCount null it shows the localized "page: " string followed by "3".
     */
    public final void updatePageLabel(int currentPage) {
        if (pageLabel == null) {
            return;
        }
        String page = Integer.toString(currentPage + 1);
        if (pageCount == null) {
            pageLabel.setText(LocalizationManager.getString("page: ") + page);
        } else {
            pageLabel.setText(page + "/" + pageCount);
        }
    }


    @Override
    public boolean configureFloatingButton() {
        if (!super.configureFloatingButton()) {
            return false;
        }

        if (!(getActivity() instanceof BaseActivity)) {
            return false;
        }

        BaseActivity activity = (BaseActivity) getActivity();
        CustomFloatingActionButton floatingActionButton = activity.getFloatingActionButton();
        if (floatingActionButton == null) {
            return false;
        }

        handleFloatingButtonVisibility(View.GONE);

        floatingActionButton.setOnClickListener(MuPDFFragment.this);
        floatingActionButton.setTag(Integer.toString(R.id.zoom_out));
        floatingActionButton.setSize(0);

        Drawable iconDrawable = getActivity().getResources().getDrawable(R.drawable.zoom_out);
        iconDrawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        floatingActionButton.setIconDrawable(iconDrawable);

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

        CustomFloatingActionsMenu floatingActionsMenu = ((BaseActivity) getActivity()).getFloatingActionsMenu();
        if (floatingActionsMenu == null) {
            return false;
        }

        if (floatingActionsMenu.getListOfFloatingButtons().size() > 0) {
            floatingActionsMenu.reset();
        }

        // Add myPlan button
        FloatingActionMenuUtils.addMyPlanItem(getActivity(), floatingActionsMenu, uuid, this);

        // Add notes button
        FloatingActionMenuUtils.addNotesMenuItem(getActivity(), floatingActionsMenu, uuid, this);

        //Add delete button
        FloatingActionButton deletePdfButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.delete),
                LocalizationManager.getString("delete"), R.drawable.action_delete);

        deletePdfButton.setOnClickListener(MuPDFFragment.this);
        floatingActionsMenu.addButton(deletePdfButton);

        // share
        if (DocumentUtils.canShareDocument(getActivity(), uuid)) {
            FloatingActionButton shareButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.share),
                    LocalizationManager.getString("share"), R.drawable.action_share);

            shareButton.setOnClickListener(MuPDFFragment.this);
            floatingActionsMenu.addButton(shareButton);
        }

        // Open in maximized view
        if (ApplicationManager.getInstance(getActivity()).canLoadPdfLibrary()) {
            FloatingActionButton fullScreenButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.zoom_out),
                    LocalizationManager.getString("expand"), R.drawable.zoom_out);

            fullScreenButton.setOnClickListener(MuPDFFragment.this);
            floatingActionsMenu.addButton(fullScreenButton);
        }

        floatingActionsMenu.getListOfFloatingButtons().size();
        handleFloatingActionsMenuVisibility(View.GONE);

        return true;
    }

    /**
     * Skipped when the fragment is detached; otherwise forwarded to the activity.
     */
    @Override
    public void onAsyncResponseProcessFinish() {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).onAsyncResponseProcessFinish();
    }

    /**
     * Tags are the string form of resource ids, set when the buttons are built; views without a
     * tag are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view.getTag() == null) {
            return;
        }

        if (view.getTag().equals(Integer.toString(R.id.delete))) {
            deleteDocument();
        } else if (view.getTag().equals(Integer.toString(R.id.share))) {
            sendDocumentByEmail();
        } else if (view.getTag().equals(Integer.toString(R.id.zoom_out))) {
            openInPdfActivity(false);
        } else if (view.getTag().equals(Integer.toString(R.id.favoriteIndicator))) {
            if (detailViewManager != null) {
                detailViewManager.onFavoritesClickListener();
            }

            if (!(getActivity() instanceof BaseActivity)) {
                return;
            }

            CustomFloatingActionsMenu floatingActionsMenu = ((BaseActivity) getActivity()).getFloatingActionsMenu();
            floatingActionsMenu.setFavoriteFloatingMenuButtonState(!floatingActionsMenu.getFavoriteFloatingMenuButtonState());
            floatingActionsMenu.updateFavoriteFloatingMenuButton();
        } else if (view.getTag().equals(Integer.toString(R.id.note_indicator))) {
            if (detailViewManager != null) {
                detailViewManager.onNotesClickListener(uuid);
            }
            CustomFloatingActionsMenu floatingActionsMenu = ((BaseActivity) getActivity()).getFloatingActionsMenu();
            floatingActionsMenu.setNoteFloatingMenuButtonState(!floatingActionsMenu.getNoteFloatingMenuButtonState());
            floatingActionsMenu.updateNoteFloatingMenuButton();
            floatingActionsMenu.collapse();
            floatingActionsMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when landscape is not enabled for the app: 500 ms after a switch to landscape the
     * document opens in the full-screen activity with isOnRotate true.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (OrientationUtils.INSTANCE.isLandscapeEnabled(getActivity())) {
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                openInPdfActivity(true);
            }
        }, 500);
    }

    /**
     * Nothing is added when the link disallows actions. The favorite item's label and icon follow
     * the current favorite state; delete is always added, share and full screen only under the
     * same conditions as the floating menu, and all items stay in the overflow.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (!MeglinkUtils.canShowActions(getMegLink())) {
            return;
        }

        if (FavoritesManager.getInstance(context).isFavorited(uuid)) {
            menu.add(0, R.id.favoriteIndicator, 0, LocalizationManager.getString("unfavorite"))
                    .setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_myplan_on, ColorUtils.getPrimaryForegroundColor()))
                    .setTitle(LocalizationManager.getString("unfavorite"))
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            menu.add(0, R.id.favoriteIndicator, 0, LocalizationManager.getString("favorite"))
                    .setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_myplan_off, ColorUtils.getPrimaryForegroundColor()))
                    .setTitle(LocalizationManager.getString("favorite"))
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        menu.add(0, R.id.delete, 3, LocalizationManager.getString("delete"))
                .setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_delete, ColorUtils.getPrimaryForegroundColor()))
                .setTitle(LocalizationManager.getString("delete"))
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

        if (DocumentUtils.canShareDocument(getActivity(), uuid)) {
            menu.add(1, R.id.share, 1, LocalizationManager.getString("share"))
                    .setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_share, ColorUtils.getPrimaryForegroundColor()))
                    .setTitle(LocalizationManager.getString("share"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (ApplicationManager.getInstance(getActivity()).canLoadPdfLibrary()) {
            menu.add(2, R.id.zoom_out, 2, LocalizationManager.getString("view_fullscreen"))
                    .setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.zoom_out, ColorUtils.getPrimaryForegroundColor()))
                    .setTitle(LocalizationManager.getString("view_fullscreen"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /**
     * Builds only the empty layout; the reader view is created later in onResume through
     * restoreView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mupdf_fragment_layout, container, false);
        if (context == null) {
            context = getActivity();
        }

        applyOrientation();

        if (getArguments() != null) {
            filePath = getArguments().getString("filePath");
            url = getArguments().getString("url");
            uuid = getArguments().getString("uuid");
        }

        // we need the page count
        ContentValues documentCV = DBQueriesProvider.getDocumentFirstRowQuery(getActivity(), uuid).toContentValues(getActivity());
        if (documentCV != null) {
            pageCount = documentCV.getAsString(EntityColumns.DOCUMENT.PDF_PAGE_COUNT);
        }

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Destruction goes through releaseCore so it can be deferred.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCore();
    }

    /**
     * Reports every item as handled, including unmatched ones. Invalidating after a favorite
     * change rebuilds the menu so the item shows the flipped label.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            deleteDocument();
        } else if (item.getItemId() == R.id.share) {
            sendDocumentByEmail();
        } else if (item.getItemId() == R.id.zoom_out) {
            openInPdfActivity(false);
        } else if (item.getItemId() == R.id.favoriteIndicator) {
            if (detailViewManager != null) {
                detailViewManager.onFavoritesClickListener();
            }
            getActivity().invalidateOptionsMenu();
        }
        return true;
    }

    /**
     * Called by the reader view, which registers this fragment in newReaderView.
     */
    @Override
    public void onPageChanged(int currentIndex) {
        updatePageLabel(currentIndex);
    }

    /**
     * Saves the page only while a reader view exists, hides both floating controls, and reapplies
     * the application orientation.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (getReaderView() != null) {
            saveCurrentPage();
        }

        handleFloatingActionsMenuVisibility(View.GONE);
        handleFloatingButtonVisibility(View.GONE);

        OrientationUtils.INSTANCE.configureApplicationOrientation(getActivity());
    }

    /**
     * The title is set before super.onResume. A new detail manager and a new reader view are built
     * on every resume, and the floating control setup is delayed 500 ms and skipped when the link
     * disallows actions.
     */
    @Override
    public void onResume() {

        if (!TextUtils.isEmpty(getTitle())) {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }

        super.onResume();
        configureDrawerIndicatorVisibility(true);

        applyOrientation();

        detailViewManager = new DetailViewActionListenerManager(getActivity(), isShowSubFragment(),
                DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT, uuid);

        restoreView();

        if (MeglinkUtils.canShowActions(getMegLink())) {
            Handler handler = new Handler(Looper.getMainLooper());
            // manage the visibility of the FAB
            if (useFloatingMenu) {
                handler.postDelayed(this::configureFloatingMenu, 500);
            } else {
                handler.postDelayed(this::configureFloatingButton, 500);
            }
        }
    }

    /**
     * Also invoked by releaseCore before the core is destroyed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (core != null) {
            core.stopAlerts();
        }
    }

    /**
     * The text is filled from the saved page right away, so the label is correct before
     * restoreView's delayed jump; margins come from one dimension resource on all four sides.
     */
    public final void addPageLabel(ViewGroup container) {
        pageLabel = new MegTextView(context);
        pageLabel.setGravity(Gravity.END);
        pageLabel.setTextColor(ColorUtils.getPrimaryColor());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) context.getResources().getDimension(R.dimen.detail_view_margin_start_end);
        lp.setMargins(margin, margin, margin, margin);
        lp.gravity = Gravity.END;
        pageLabel.setLayoutParams(lp);

        updatePageLabel(getSavedPage());
        container.addView(pageLabel);
    }

    /**
     * Skipped when detached; otherwise forwarded to the activity.
     */
    @Override
    public void processAsyncResponseFinish(String uuid, String serverValue) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).processAsyncResponseFinish(uuid, serverValue);
    }

    /**
     * Returns 0 when no page is stored for the current file path.
     */
    public final int getSavedPage() {
        return EventsManager.getEventSharedPreferences(getActivity()).getInt(filePath, 0);
    }

    /**
     * If no core can be opened, returns the previous reader view, which can be null. Otherwise the
     * new view pages over the shared core and takes over both reader fields.
     */
    public final ViewGroup createReaderView(String filePath) {
        LayerDrawable backgroundLayerColor = MapUtils.getLayoutBackgroundColor(context.getResources().getColor(R.color.primary_background_color));
        MEGMapsCoreInterface core = openDocument(filePath);
        if (core == null) {
            return readerView;
        }
        ReaderView newReaderView = newReaderView(context);
        newReaderView.setAdapter(new MuPDFPageAdapter(context, core));
        newReaderView.setBackground(backgroundLayerColor);

        if (readerView != null) {
            RectF focusingRect = readerView.getCurrentFocusingRect();

            if (focusingRect != null) {
                // Posted so the focus rectangle is applied on a later pass of the message loop
                // rather than on a view that has not yet been added.
                new Handler().post(() -> newReaderView.setCenterAndFocusRect(focusingRect));
            }

        }

        activeReaderView = newReaderView;
        readerView = newReaderView;
        return activeReaderView;
    }

    public final ReaderView getReaderView() {
        return activeReaderView;
    }

    /**
     * Anonymous subclass supplies the page-level hooks; the gesture overrides that only call super
     * keep the base behaviour.
     */
    public final ReaderView newReaderView(Context context) {
        ReaderView view = new ReaderView(context, touchListener) {
            // Each page view gets a change reporter that applies a ChildrenRefresher to every
            // child of this reader view.
            @Override
            public void onChildSetup(int i, View v) {
                ((MuPDFPageView) v).setChangeReporter(() -> applyToChildren(new ChildrenRefresher(this)));
            }

            @Override
            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
            }

            // Ignored once the core is gone; moving to a page other than the one in
            // FocusedPageHolder clears the holder and sets the children up again.
            @Override
            public void onMoveToChild(int i) {
                if (getCore(MuPDFFragment.this) == null)
                    return;
                if (FocusedPageHolder.get() != null && FocusedPageHolder.get().pageNumber != i) {
                    FocusedPageHolder.set(null);
                    resetupChildren();
                }
            }

            // Releases the page view's resources when the reader stops using it.
            @Override
            public void onNotInUse(View v) {
                ((PageView) v).releaseResources();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public void onSettle(View v) {
                // Request the high-quality patch once the page has settled
                ((PageView) v).addHq(false);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }

            @Override
            public void onUnsettle(View v) {
                // Drop the high-quality patch while the page is moving
                ((PageView) v).removeHq();
            }
        };

        // Pages scroll vertically, and page changes reach onPageChanged to update the label.
        view.setScrollType(ReaderView.ScrollType.VERTICAL);
        view.setOnPageChangeListener(this);

        return view;
    }

    /**
     * Does nothing when no reader view has been built yet.
     */
    public final void goToPage(int page) {
        ReaderView readerView = getReaderView();
        if (readerView == null) {
            return;
        }
        readerView.setSelection(page);

        // Force a new layout after changing the selection
        readerView.requestLayout();
    }


    /**
     * Removes only the file on disk and closes this screen by popping the back stack when the
     * delete succeeds; a missing file or failed delete leaves the screen open.
     */
    public final void deleteDocument() {
        File file = filePath != null ? new File(filePath) : null;
        if (file != null && file.exists()) {
            if (file.delete()) {
                getActivity().getFragmentManager().popBackStack();
            }
        }
    }
}
