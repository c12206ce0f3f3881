package com.sollezo.widget.floatingbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.favorites.NotesManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;

/**
 * Builds the favorite and note entries of a CustomFloatingActionsMenu for one entity.
 */
public class FloatingActionMenuUtils {


    /**
     * @param context         The context used to look up the favorite state and build the button.
     * @param floatingMenu    The popup menu group to include the menu item in.
     * @param uuid        Id of the entity.
     * @param clickListener   The clicklistener which handlers press on the button
     */
    public static void addMyPlanItem(Context context, CustomFloatingActionsMenu floatingMenu, String uuid, View.OnClickListener clickListener) {
        boolean resourcesAvailable;
        // The check uses the DOCUMENT alias, not the uuid. When it fails, the menu is left
        // untouched and no button is added.
        if (!FavoritesManager.getInstance(context).entityCanBeAddedToFavorites(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT)) {
            return;
        }
        resourcesAvailable = FavoritesManager.getInstance(context).isFavorited(uuid);

        int itemIconResId = R.drawable.action_myplan_off;
        String itemTitle = LocalizationManager.getString("menu_section_meg_myplan");
        // The tag is the resource id written as a decimal string.
        FloatingActionButton floatingActionButton = getFloatingActionMenuButton(context, Integer.toString(R.id.favoriteIndicator), itemTitle, itemIconResId);
        floatingActionButton.setOnClickListener(clickListener);

        // The button must be set as the favorite button before the update, because the update
        // reads it and returns early when it is null. Styling happens before the button is added
        // to the menu.
        floatingMenu.setFavoriteFloatingMenuButton(floatingActionButton);
        floatingMenu.setFavoriteFloatingMenuButtonState(resourcesAvailable);
        floatingMenu.updateFavoriteFloatingMenuButton();
        floatingMenu.addButton(floatingActionButton);
    }

    /**
     * @param context         The context used to look up the note state and build the button.
     * @param floatingMenu    The popup menu group to include the menu item in.
     * @param uuid        Id of the entity.
     * @param clickListener   The clicklistener which handlers press on the button
     */
    public static void addNotesMenuItem(Context context, CustomFloatingActionsMenu floatingMenu, String uuid, View.OnClickListener clickListener) {
        boolean resourcesAvailable;
        // The check uses the DOCUMENT alias. When it fails, no note button is added.
        if (!NotesManager.getInstance(context).canEntityHaveNotes(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT)) {
            return;
        }

        int itemIconResId = R.drawable.menu_icons_notes_normal;
        String itemTitle = LocalizationManager.getString("menu_section_meg_mynotes");
        FloatingActionButton floatingActionButton = getFloatingActionMenuButton(context, Integer.toString(R.id.note_indicator), itemTitle, itemIconResId);
        floatingActionButton.setOnClickListener(clickListener);

        // The button is set before the update for the same reason as the favorite button; the note
        // state comes from whether the uuid has a note.
        floatingMenu.setNoteFloatingMenuButton(floatingActionButton);
        resourcesAvailable = NotesManager.getInstance(context).objectHasNote(uuid);
        floatingMenu.setNoteFloatingMenuButtonState(resourcesAvailable);
        floatingMenu.updateNoteFloatingMenuButton();
        floatingMenu.addButton(floatingActionButton);
    }

    public static FloatingActionButton getFloatingActionMenuButton(Context context, String tag, String title, int iconResourceId) {
        FloatingActionButton floatingActionButton = new FloatingActionButton(context);
        floatingActionButton.setTag(tag);
        floatingActionButton.setTitle(title);
        floatingActionButton.setSize(0);

        Drawable drawable = ImageUtils.getVectorDrawableWithColor(context.getResources(), iconResourceId, ColorUtils.getPrimaryColor());
        // mutate() gives this drawable its own state, so tinting it later does not change other
        // drawables loaded from the same resource.
        drawable.mutate();

        floatingActionButton.setIconDrawable(drawable);
        floatingActionButton.setColorNormal(context.getResources().getColor(R.color.floating_button_normal));
        floatingActionButton.setColorPressed(context.getResources().getColor(R.color.floating_button_pressed));

        return floatingActionButton;
    }
}
