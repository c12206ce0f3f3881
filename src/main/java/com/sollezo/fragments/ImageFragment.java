/*
 * Shows one image document in a zoomable view and offers favorite, delete and share actions for
 * it, both in the options menu and as buttons in the host activity's floating actions menu.
 * newInstance packs the link, title, file path, image URL and document UUID into the fragment
 * arguments. onCreateView copies them back into the public fields before it builds the
 * DetailViewActionListenerManager and loads the image from imageUrl. Share and delete then work on
 * the local file at filePath, while favorite state and share permission are looked up by
 * documentUuid. onPause and onResume both hide the floating controls, and onResume also sets the
 * activity title.
 */
package com.sollezo.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.detailview.DetailViewActionListenerManager;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.interfaces.AsyncResponse;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.BaseFragment;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.ShareUtils;
import com.sollezo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.sollezo.widget.floatingbutton.FloatingActionMenuUtils;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.util.ArrayList;

public class ImageFragment extends BaseFragment implements AsyncResponse
{
    /**
     * These fields stay null until onCreateView reads the arguments; a null filePath makes
     * shareFile and deleteFile return without doing anything.
     */
    public String filePath = null;
    public String imageUrl = null;
    public String documentUuid = null;
    public String title = null;
    public Meglink meglink;
    public static ImageFragment newInstance(Meglink meglink, String title, String filePath, String imageUrl, String documentUuid)
    {

        // The keys must match the ones read in onCreateView, because a key that is missing from a
        // Bundle reads back as null.
        final Bundle args = new Bundle();
        args.putString("BUNDLE_FILE_PATH", filePath);
        args.putString("BUNDLE_URL", imageUrl);
        args.putString("BUNDLE_UUID", documentUuid);
        args.putString("BUNDLE_TITLE", title);
        args.putParcelable("BUNDLE_MEGLINK", meglink);

        final ImageFragment f = new ImageFragment();
        f.setArguments(args);

        return f;
    }


    /**
     * The framework can recreate a fragment through its public no-argument constructor, so the
     * values travel in the arguments Bundle instead of through constructor parameters.
     */
    public ImageFragment()
    {

    }

    /**
     * Created in onCreateView, so it is null before the first view is built; both favorite
     * handlers check for null before using it.
     */
    public DetailViewActionListenerManager actionListenerManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.image_layout, container, false);

        if(getArguments() != null)
        {
            this.title = getArguments().getString("BUNDLE_TITLE");
            this.filePath = getArguments().getString("BUNDLE_FILE_PATH");
            this.imageUrl = getArguments().getString("BUNDLE_URL");
            this.documentUuid = getArguments().getString("BUNDLE_UUID");
            this.meglink = getArguments().getParcelable("BUNDLE_MEGLINK");
        }

        // Must come after the arguments are read, otherwise the manager would be bound to a null
        // documentUuid.
        actionListenerManager = new DetailViewActionListenerManager(getActivity(), isShowSubFragment(),
                DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT, documentUuid);

        ZoomageView expandedImage = (ZoomageView) view.findViewById(R.id.expanded_image);
        // The image is loaded from the URL, not from filePath; the local file is only used for
        // sharing and deleting.
        ImageUtils.loadImage(getActivity(), imageUrl, null, expandedImage);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //check if must show favorites and share buttons
        if(MeglinkUtils.canShowActions(getMegLink())) {
            //add favorites button
            if (FavoritesManager.getInstance(getActivity()).isFavorited(documentUuid)) {
                // The label and icon show the stored favorite state at the moment the menu is
                // built, so the favorite branch of onOptionsItemSelected invalidates the menu to
                // swap them.
                menu.add(Menu.NONE, R.id.favoriteIndicator, Menu.NONE, LocalizationManager.getString("unfavorite")).setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_myplan_on, ColorUtils.getPrimaryForegroundColor())).setTitle(LocalizationManager.getString("unfavorite")).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            } else {
                menu.add(Menu.NONE, R.id.favoriteIndicator, Menu.NONE, LocalizationManager.getString("favorite")).setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_myplan_off, ColorUtils.getPrimaryForegroundColor())).setTitle(LocalizationManager.getString("favorite")).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            //add delete button
            menu.add(Menu.NONE, R.id.delete, 2, LocalizationManager.getString("delete")).setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_delete, ColorUtils.getPrimaryForegroundColor())).setTitle(LocalizationManager.getString("delete")).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

            //add Share button if allowed
            if (DocumentUtils.canShareDocument(getActivity(), documentUuid)) {
                // Share uses group 1 and order 1, delete uses order 2, and favorite uses the
                // default order, which fixes their relative order in the overflow list.
                menu.add(1, R.id.share, 1, LocalizationManager.getString("share")).setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_share, ColorUtils.getPrimaryForegroundColor())).setTitle(LocalizationManager.getString("share")).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here, so no selection is passed
        // on to other handlers.
        if(item.getItemId() == R.id.delete)
        {
            deleteFile();
        }
        else if(item.getItemId() == R.id.share)
        {
            shareFile();
        }
        else if(item.getItemId() == R.id.favoriteIndicator) {
            if(actionListenerManager != null) {
                actionListenerManager.onFavoritesClickListener();
            }

            // Forces onCreateOptionsMenu to run again so the favorite item swaps between its
            // favorite and unfavorite label and icon.
            getActivity().invalidateOptionsMenu();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The floating controls stay hidden on resume; they become visible again only when
        // configureFloatingMenu finds more than one button.
        hideFloatingMenu();
        getActivity().setTitle(title);
    }

    @Override
    public void onPause() {
        super.onPause();

        handleFloatingButtonVisibility(View.GONE);
        handleFloatingActionsMenuVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        // Floating buttons are told apart by their tag, which holds the string form of a menu id,
        // as set in configureFloatingMenu.
        if(v.getTag() == null)
            return;

        if(v.getTag().equals(Integer.toString(R.id.share)))
        {
            shareFile();
        }
        else if(v.getTag().equals(Integer.toString(R.id.favoriteIndicator))) {
            if(actionListenerManager != null) {
                actionListenerManager.onFavoritesClickListener();
            }

            // The favorite state has already been changed at this point; a host that is not a
            // BaseActivity only misses the button update.
            if(!(getActivity() instanceof BaseActivity)) {
                return;
            }

            BaseActivity documentsActivity = (BaseActivity) getActivity();
            CustomFloatingActionsMenu floatingActionsMenu = documentsActivity.getFloatingActionsMenu();

            //toggle favorite button state
            floatingActionsMenu.setFavoriteFloatingMenuButtonState(!floatingActionsMenu.getFavoriteFloatingMenuButtonState());
          // The button state is flipped locally rather than read again from FavoritesManager, and
          // then redrawn.
          floatingActionsMenu.updateFavoriteFloatingMenuButton();
        }
    }

    public final void shareFile() {
        try
        {
            // A null path or a missing file ends the call without any message; any exception below
            // is caught and only printed.
            final File file = filePath != null ? new File(filePath) : null;

            if(file == null || !file.exists())
                return;
            ArrayList<Uri> attachmentsUris = new ArrayList<>();

            // A null URI also ends the call before anything is logged.
            Uri uri = FileUtils.getUriFromFile(getActivity(), file);
            if(uri == null)
                return;

            attachmentsUris.add(uri);

            // The link serves as both the first argument and the label of the event, or null when
            // there is no link.
            LoggingUtils.logEvent(getActivity(), meglink != null ? meglink.getLink() : null, "export", "send_email", meglink != null ? meglink.getLink() : null);
            ShareUtils.sendEmail(getActivity(), null, CurrentEventConfigurationProvider.getEventDisplayName(), null, attachmentsUris);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void deleteFile() {
        final File file = filePath != null ? new File(filePath) : null;

        // The fragment is popped from the activity's fragment manager only when delete returns
        // true, so a failed delete leaves the image on screen.
        if(file != null && file.exists() && file.delete()) {
            getActivity().getFragmentManager().popBackStack();
        }
    }

    /**
     * Forwards to the host activity's handler of the same name.
     */
    @Override
    public void processAsyncResponseFinish(final String sharedLink, final String fileName) {
        ((BaseActivity)getActivity()).processAsyncResponseFinish(sharedLink, fileName);
    }

    @Override
    public void onAsyncResponseProcessFinish() {
        ((BaseActivity)getActivity()).onAsyncResponseProcessFinish();
    }

    @Override
    public boolean configureFloatingMenu() {
        // Returns false when the base class declines, the host is not a BaseActivity, or it has no
        // floating menu; otherwise it returns true, even if the menu stays hidden.
        if(!super.configureFloatingMenu()) {
            return false;
        }

        if(!(getActivity() instanceof BaseActivity)) {
            return false;
        }

        BaseActivity documentsActivity = (BaseActivity) getActivity();
        CustomFloatingActionsMenu floatingActionsMenu = documentsActivity.getFloatingActionsMenu();
        if(floatingActionsMenu == null) {
            return false;
        }

        //reset before adding new buttons
        if(floatingActionsMenu.getListOfFloatingButtons().size() > 0) {
            // Clears buttons left over from an earlier screen so that new ones are not added on
            // top of them.
            floatingActionsMenu.reset();
        }

        //add myplan & notes & share buttons
        FloatingActionMenuUtils.addMyPlanItem(getActivity(), floatingActionsMenu, documentUuid, this);
        FloatingActionMenuUtils.addNotesMenuItem(getActivity(), floatingActionsMenu, documentUuid, this);

        if (DocumentUtils.canShareDocument(getActivity(), documentUuid)) {
            // The tag is the string form of R.id.share, which is what onClick compares against.
            FloatingActionButton shareButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.share),LocalizationManager.getString("share"), R.drawable.action_share);
            shareButton.setOnClickListener(this);
            floatingActionsMenu.addButton(shareButton);
        }

        // The menu is only shown with more than one button; the single floating button is hidden
        // in that case.
        if(floatingActionsMenu.getListOfFloatingButtons().size() > 1) {
            handleFloatingActionsMenuVisibility(View.VISIBLE);
            handleFloatingButtonVisibility(View.GONE);
        }

        return true;
    }

    /**
     * The same two calls as onPause, in the opposite order.
     */
    public final void hideFloatingMenu() {
        handleFloatingActionsMenuVisibility(View.GONE);
        handleFloatingButtonVisibility(View.GONE);
    }
}
