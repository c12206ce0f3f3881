/*
 * Shows a PDF file in a full-screen, transparent window, with a page indicator and either a single
 * close button or a floating action menu for plan, notes, share and download. onCreate reads the
 * intent extras, looks up the stored page count and calls loadDocument. loadDocument embeds the
 * MuPDF viewer, adds the indicator, and 500 ms later marks the PDF loaded and scrolls to the
 * requested page. The viewer reports page changes through onPageChanged, which updates the
 * indicator. saveAndFinish stores the current page in event shared preferences, keyed by file
 * path, before finishing; the floating controls are rebuilt on resume and when the last fragment
 * is removed.
 */
package com.sollezo;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.ReaderView;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.detailview.DetailViewActionListenerManager;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.fragments.GetFinalRedirectLinkAsyncTask;
import com.sollezo.interfaces.OnPageChangeListener;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.provider.CachedFileProvider;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.ShareUtils;
import com.sollezo.widget.MegTextView;
import com.sollezo.widget.floatingbutton.CustomFloatingActionButton;
import com.sollezo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.sollezo.widget.floatingbutton.FloatingActionMenuUtils;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class PDFActivity extends BaseActivity implements View.OnClickListener, OnPageChangeListener {

    public CustomFloatingActionsMenu floatingMenu;
    public CustomFloatingActionButton floatingButton;
    /**
     * Gates refreshFloatingControls: when false (the default when the extra is absent from the
     * bundle), neither the menu nor the close button is ever configured.
     */
    public boolean canShowActions = true;
    /**
     * Used as a zero-based page index: onCreate overwrites it with a default of 0, and
     * updatePageIndicator shows it plus one.
     */
    public int pageNumber=1;
    /**
     * Filled from the "autoDisplay" extra; when true, rotating to portrait closes the viewer
     * unless landscape is enabled.
     */
    public boolean closeOnPortrait=false;
    /**
     * Selects between the floating menu and the single close button in refreshFloatingControls;
     * while false, only the close button is set up.
     */
    public boolean useFloatingMenu = false;
    public MegTextView pageIndicator;
    /**
     * Total page count read from the document row; null when no row is found, which switches the
     * indicator to the "page: N" form.
     */
    public String pageCount = null;

    public MuPDFActivity viewer;
    public String filePath;
    public String documentUuid;
    public Meglink meglink;
    public String downloadUrl;
    public DetailViewActionListenerManager detailViewManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pdf_layout);

        // Set Theme
        setTheme(R.style.FullScreenDialogStyle);

        // Set transparentBackground
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Set Layout
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Let the window extend beyond the screen bounds
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager
                .LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Paired with configureApplicationOrientation in onPause and onDestroy, and applied again
        // in onResume, so the forced orientation only holds while this screen is in front.
        OrientationUtils.INSTANCE.forceUserOrientation(this);

        // Without extras there is no path to load, so the window stays empty and the floating
        // controls are never looked up.
        if (getIntent() == null)
            return;
        if (getIntent().getExtras() == null)
            return;

        // Read the intent extras and set up the viewer and floating controls
        try {

            this.filePath = getIntent().getExtras().getString("path");
            this.closeOnPortrait = getIntent().getExtras().getBoolean("autoDisplay");
            this.documentUuid = getIntent().getExtras().getString("uuid");
            this.downloadUrl = getIntent().getExtras().getString("url");
            this.pageNumber = getIntent().getExtras().getInt("page_number", 0);
            this.canShowActions = getIntent().getExtras().getBoolean("can_show_actions");
            this.meglink = getIntent().getExtras().getParcelable("meglink");

            // The page count comes from the first document row for this uuid; if there are no
            // content values, pageCount stays null.
            ContentValues contentValues = DBQueriesProvider.getDocumentFirstRowQuery(this, documentUuid).toContentValues(this);
            if (contentValues != null) {
                pageCount = contentValues.getAsString(EntityColumns.DOCUMENT.PDF_PAGE_COUNT);
            }

            detailViewManager = new DetailViewActionListenerManager(this, false,
                    DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT, this.documentUuid);

            // This inner try keeps a loading failure to a toast, so the floating controls below
            // are still found and hidden.
            try {
                loadDocument(this.filePath);
            } catch (Exception e) {
                DialogUtils.showToast(this, e.getMessage(), Toast.LENGTH_SHORT);
            }

            // Both controls start hidden; onResume, which runs after onCreate, calls
            // refreshFloatingControls to configure and show them.
            floatingMenu = findViewById(R.id.floating_action_menu);
            floatingMenu.setAddButtonColorNormal(ColorUtils.getPrimaryColor());
            // The pressed color is the primary color with alpha 200 out of 255, a slightly
            // translucent version of the normal color.
            floatingMenu.setAddButtonColorPressed(androidx.core.graphics.ColorUtils.setAlphaComponent(ColorUtils.getPrimaryColor(), 200));
            floatingMenu.setVisibility(View.GONE);

            floatingButton = findViewById(R.id.floating_action_button);
            floatingButton.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new indicator and replaces the field; loadDocument clears the container
     * first, so only the latest indicator is attached.
     */
    public final void addPageIndicator(ViewGroup container) {
        pageIndicator = new MegTextView(this);
        pageIndicator.setGravity(Gravity.END);
        pageIndicator.setTextColor(ColorUtils.getPrimaryColor());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.detail_view_margin_start_end);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.gravity = Gravity.END;
        pageIndicator.setLayoutParams(layoutParams);
        // Sets the initial text from the requested page before any page-change callback has
        // arrived.
        updatePageIndicator(pageNumber);
        container.addView(pageIndicator);
    }

    public final void populateFloatingMenu() {

        if (floatingMenu == null)
            return;

        // Clear previously added buttons
        if (floatingMenu.getListOfFloatingButtons().size() > 0) {
            floatingMenu.reset();
        }

        FloatingActionMenuUtils.addMyPlanItem(this, floatingMenu, documentUuid, this);
        FloatingActionMenuUtils.addNotesMenuItem(this, floatingMenu, documentUuid, this);

        if (DocumentUtils.canShareDocument(this, documentUuid)) {
            // The button tag is the resource id converted to a string; onClick compares tags in
            // the same form to dispatch the click.
            FloatingActionButton floatingActionMenuButton = FloatingActionMenuUtils.getFloatingActionMenuButton(this, Integer.toString(R.id.share), LocalizationManager.getString("share"), R.drawable.action_share);
            floatingActionMenuButton.setOnClickListener(this);
            floatingMenu.addButton(floatingActionMenuButton);
        }

        // Add download button if authorized
        if (DocumentUtils.canDownloadDocument(this, documentUuid)) {
            FloatingActionButton floatingActionMenuButton = FloatingActionMenuUtils.getFloatingActionMenuButton(this, Integer.toString(R.id.open_download_layout), LocalizationManager.getString("download"), R.drawable.action_download);
            floatingActionMenuButton.setOnClickListener(this);
            floatingMenu.addButton(floatingActionMenuButton);
        }

        // The menu ends up hidden whatever buttons were added.
        floatingMenu.setVisibility(View.GONE);
    }

    public final void saveAndFinish() {
        if (viewer != null && viewer.getReaderView() != null) {
            int currentPage = viewer.getReaderView().getmCurrent();
            // The current reader page is saved under the file path as key, so a later opening of
            // the same file can read back where the user left off.
            EventsManager.getEventSharedPreferences(this).edit().putInt(filePath, currentPage).apply();
        }
        // The caller receives result code 123456 with an empty intent on every exit that goes
        // through this method.
        setResult(123456, new Intent());
        finish();
    }

    public final void scrollToPage(int pageNumber) {
        if (this.viewer == null)
            return;

        ReaderView pdfReader = this.viewer.getReaderView();
        if (pdfReader == null)
            return;

        // setSelection takes the zero-based index; requestLayout asks for a new layout pass so the
        // jump takes effect.
        pdfReader.setSelection(pageNumber);
        pdfReader.requestLayout();
    }

    public final void refreshFloatingControls(){
        if (!this.canShowActions)
            return;
        if (this.useFloatingMenu) {
            this.populateFloatingMenu();
        } else {
            this.configureFloatingButton();
        }
    }

    public final void loadDocument(String attachedFilePath) {
        if (attachedFilePath == null)
            return;
    	ViewGroup container = findViewById(R.id.viewContainer);
    	
    	if (container == null)
    		return;
      
        // Removes any previous viewer view and page indicator before the new ones are added.
        container.removeAllViews();
        // The viewer is created once and reused if loadDocument runs again; it is released only in
        // onDestroy.
        if (viewer == null) {
            viewer = new MuPDFActivity(this, () -> {
            });
        }
        viewer.setMap(false);
        container.addView(viewer.getView(attachedFilePath), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Add page indicator
        addPageIndicator(container);

        if (viewer.getReaderView() != null) {
            // Vertical scrolling and the page listener are set only when the reader view exists;
            // without it, the indicator never updates after the first text.
            viewer.getReaderView().setScrollType(ReaderView.ScrollType.VERTICAL);
            viewer.getReaderView().setOnPageChangeListener(this);
        }

        // The handler uses the calling thread's looper, which is the main thread here. The page
        // selection is deferred by 500 ms, until after the viewer has been added, and exceptions
        // are only printed so a late failure cannot crash the screen.
        new Handler().postDelayed(() -> {
            try {
                if (viewer != null)
                    viewer.setPDFLoaded(true);
                updatePageIndicator(pageNumber);
                scrollToPage(pageNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        },500);
    }

    public final void updatePageIndicator(int pageIndex) {

        if (this.pageIndicator == null)
            return;

        // Converts the zero-based index to a page number: index 4 with pageCount "12" shows
        // "5/12"; with a null pageCount it shows the localized "page: " text followed by "5".
        String text = Integer.toString(pageIndex + 1);

        if (this.pageCount == null) {
            this.pageIndicator.setText(LocalizationManager.getString("page: ") + text);
        } else {
            text += "/" + this.pageCount;
            this.pageIndicator.setText(text);
        }

    }

    public void configureFloatingButton(){

        if (floatingButton == null)
            return;

        floatingButton.setVisibility(View.VISIBLE);
        floatingButton.setOnClickListener(this);
        // The cancel tag routes a click on this button to saveAndFinish in onClick.
        floatingButton.setTag(Integer.toString(R.id.cancel));
        floatingButton.setSize(0);

        Drawable iconDrawable = getResources().getDrawable(R.drawable.action_cancel);
        // SRC_IN keeps the icon's shape but fills it with the primary color.
        iconDrawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        floatingButton.setIconDrawable(iconDrawable);
        floatingButton.setColorNormal(getResources().getColor(R.color.floating_button_normal));
        floatingButton.setColorPressed(getResources().getColor(R.color.floating_button_pressed));
    }

    @Override
    public CustomFloatingActionButton getFloatingActionButton() {
        return this.floatingButton;
    }

    @Override
    public CustomFloatingActionsMenu getFloatingActionsMenu() {
        return this.floatingMenu;
    }

    /**
     * Delivered on the main thread; after the parent handles the event, the controls are rebuilt
     * only once the last fragment has been removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(BroadcastEvent event) {
        super.handleBroadcastEvent(event);
        if (event == null)
            return;
        BroadcastEvent.BroadcastEventAction action = event.getBroadcastEventAction();
        if (action == null)
            return;
        if (action == BroadcastEvent.BroadcastEventAction.LAST_FRAGMENT_REMOVED){
            this.refreshFloatingControls();
        }
    }

    @Override
    public void onBackPressed() {
        // While a fragment is on the back stack, Back pops it and hides both controls; they stay
        // hidden until refreshFloatingControls runs again.
        if (getFragmentManager().getBackStackEntryCount() > 0){
            getFragmentManager().popBackStack();
            this.getFloatingActionsMenu().setVisibility(View.GONE);
            this.getFloatingActionButton().setVisibility(View.GONE);
        }else{
            saveAndFinish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        if (v.getTag() == null)
            return;

        // SHARE EVENT
        if (v.getTag().equals(Integer.toString(R.id.share))) {

            try{

                if(CachedFileProvider.getAuthority(this) == null)
                    return;

                File file = null;

                if (this.filePath != null)
                    file = new File(this.filePath);

                if (file == null) return;
                if (!file.exists()) return;

                // Create Uri
                ArrayList<Uri> listOfFiles = new ArrayList<>();

                Uri fileUri = FileUtils.getUriFromFile(this, file);
                if (fileUri == null)
                    return;

                listOfFiles.add(fileUri);

                // The export is logged with the meglink's link when present, and with null
                // otherwise.
                LoggingUtils.logEvent(this, meglink != null ? meglink.getLink() : null, "export",
                        "send_email", meglink != null ? meglink.getLink() : null);

                ShareUtils.sendEmail(this, null, CurrentEventConfigurationProvider.getEventDisplayName(), null, listOfFiles);

            } catch (Exception e) {
                e.printStackTrace();
            }

        // DOWNLOAD EVENT
        }else if(v.getTag().equals(Integer.toString(R.id.open_download_layout))){

            // Download needs the URL from the "url" extra; the async task is started with that URL
            // and this activity.
            if (downloadUrl == null)
                return;

            GetFinalRedirectLinkAsyncTask getFinalRedirectLinkAsyncTask = new GetFinalRedirectLinkAsyncTask(PDFActivity.this, this.downloadUrl, this);
            getFinalRedirectLinkAsyncTask.execute();

        // FAVOURITE PICKER EVENT
        }else if(v.getTag().equals(Integer.toString(R.id.favoriteIndicator))) {

            // Favorites are updated through the detail-view manager, and the menu button's
            // favorite state is then flipped locally to match.
            if (detailViewManager != null)
                detailViewManager.onFavoritesClickListener();

            CustomFloatingActionsMenu floatingMenu = this.getFloatingActionsMenu();

            // Click on add to personal plan
            floatingMenu.setFavoriteFloatingMenuButtonState(!floatingMenu.getFavoriteFloatingMenuButtonState());
            floatingMenu.updateFavoriteFloatingMenuButton();

        // NOTES PICKER EVENT
        }else if(v.getTag().equals(Integer.toString(R.id.note_indicator))) {

            if (detailViewManager != null)
                detailViewManager.onNotesClickListener(documentUuid);

            CustomFloatingActionsMenu floatingMenu = this.getFloatingActionsMenu();

            // Click on add note
            floatingMenu.setNoteFloatingMenuButtonState(!floatingMenu.getNoteFloatingMenuButtonState());
            floatingMenu.updateNoteFloatingMenuButton();

            // Hide button after pick note
            floatingMenu.collapse();
            floatingMenu.setVisibility(View.GONE);

            // CANCEL EVENT
        }else if(v.getTag().equals(Integer.toString(R.id.cancel))){
            // Cancel saves the current page and closes, just like Back with an empty fragment
            // stack.
            saveAndFinish();
        }
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Auto-close on rotation applies only when closeOnPortrait was requested and landscape is
        // not enabled for the app.
        if (!closeOnPortrait)
            return;

        if (OrientationUtils.INSTANCE.isLandscapeEnabled(this))
            return;

        // After 500 ms, the orientation captured in newConfig is checked; portrait saves the page
        // and closes.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                saveAndFinish();
            }
        }, 500);

    }

    @Override
    public void onDestroy() {
        // Restores the app-wide orientation before teardown, then releases the viewer and clears
        // the field so no stale reference remains.
        OrientationUtils.INSTANCE.configureApplicationOrientation(this);
        super.onDestroy();
        if (viewer != null) {
            viewer.onDestroyPdfViewer();
            viewer = null;
        }
    }

    @Override
    public void onPause() {
        // Gives up the forced orientation while the screen is in the background; onResume forces
        // it again.
        OrientationUtils.INSTANCE.configureApplicationOrientation(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the floating controls each time the screen returns to the foreground, including
        // right after onCreate.
        this.refreshFloatingControls();
        OrientationUtils.INSTANCE.forceUserOrientation(this);
    }

    @Override
    public void onPageChanged(int page) {
        // The viewer reports a zero-based page index, which updatePageIndicator shows plus one.
        updatePageIndicator(page);
    }
}
