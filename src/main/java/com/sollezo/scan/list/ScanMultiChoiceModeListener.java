/*
 * Drives the list's contextual action mode for selecting scans and then deleting them, exporting
 * them or changing their category. Which action is offered is fixed by the mode set before the
 * action mode starts; onCreateActionMode inflates the matching menu, puts the adapter into edit
 * state and hides the fragment's navigation and floating buttons. Check changes and select-all
 * write into the adapter's selection and refresh the title with the count. Each action opens a
 * dialog whose confirm path applies the change through the adapter or export manager and finishes
 * the mode, after which onDestroyActionMode clears the selection and restores the navigation UI.
 */
package com.sollezo.scan.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.interfaces.EditScanListener;
import com.sollezo.main.BaseFragment;
import com.sollezo.scan.ScansExportManager;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.StylesAndThemesUtils;

import java.util.Arrays;
import java.util.List;

public class ScanMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

    /**
     * Tracks whether the last select-all press selected every row, so the next press deselects
     * them; reset when the mode ends.
     */
    public boolean allSelected = false;
    public Context context;
    public ScansAdapter adapter;
    public EditScanListener scanListener;
    /**
     * Category name chosen in the category dialog, held between the list tap and the OK press.
     */
    public String selectedCategory;
    /**
     * Labels shown in the export dialog; the tapped label itself is passed to the export manager
     * as the format.
     */
    public String[] exportOptions = {ScansExportManager.JSON_OPTION, ScansExportManager.XML_OPTION, ScansExportManager.XLS_OPTION};
    /**
     * Current action mode, null outside of it; setTitle and selectAll read it.
     */
    public ActionMode actionMode;
    public BaseFragment fragment;

    public enum ScanMultiChoiceMode { DELETE_MODE, EXPORT_MODE, EDIT_MODE }
    /**
     * Read only in onCreateActionMode, so it must be set before the action mode starts to change
     * which menu appears.
     */
    public ScanMultiChoiceMode multiChoiceMode;

    public ScanMultiChoiceModeListener(Context context, BaseFragment fragment, ScansAdapter adapter) {
        this.adapter = adapter;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaves edit state and drops every selection, so the next action mode starts with nothing
        // selected.
        actionMode = null;
        adapter.setEditState(false);
        adapter.clearSelection();
        allSelected = false;

        if (fragment != null) {
            fragment.showNavigationUI(true);
        }

        // Called on every exit from the action mode, whatever the mode and whether or not anything
        // changed.
        if (scanListener != null) {
            scanListener.onScanDeleted();
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Each check change goes through the adapter, which stores it both by position and by scan
        // id.
        adapter.setSelected(position, checked);
        setTitle(mode);
    }

    public void setTitle(ActionMode mode) {
        if (mode == null) return;

        // With three rows selected the number_of_selected_items pattern is formatted with 3; with
        // none, a separate no-selection string is shown.
        boolean hasSelection = adapter.getSelectedCount() > 0;
        String prependedText = String.format(LocalizationManager.getString("number_of_selected_items"), adapter.getSelectedCount());
        String title = hasSelection ? prependedText : LocalizationManager.getString("no_item_selected");

        mode.setTitle(title);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.actionMode = mode;

        // With no mode set, the action mode falls back to deletion.
        if (multiChoiceMode == null) {
            multiChoiceMode = ScanMultiChoiceMode.DELETE_MODE;
        }

        if (multiChoiceMode.equals(ScanMultiChoiceMode.EXPORT_MODE)) {
            actionMode.getMenuInflater().inflate(R.menu.export_edit_mode, menu);

            MenuItem item = actionMode.getMenu().findItem(R.id.export);
            Drawable menuItemIcon = item.getIcon();
            menuItemIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else if (multiChoiceMode.equals(ScanMultiChoiceMode.DELETE_MODE)){
            actionMode.getMenuInflater().inflate(R.menu.scan_delete_mode, menu);

            MenuItem item = actionMode.getMenu().findItem(R.id.delete);
            Drawable menuItemIcon = item.getIcon();
            menuItemIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else if (multiChoiceMode.equals(ScanMultiChoiceMode.EDIT_MODE)) {
            actionMode.getMenuInflater().inflate(R.menu.scan_edit_mode, menu);

            MenuItem item = actionMode.getMenu().findItem(R.id.edit);
            Drawable menuItemIcon = item.getIcon();
            menuItemIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        // Each of the three menus must contain a select_all item, as its icon is tinted right
        // away.
        MenuItem item = actionMode.getMenu().findItem(R.id.select_all);
        Drawable menuItemIcon = item.getIcon();
        menuItemIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        setTitle(mode);

        FragmentUtils.removeSubContainerAndUpdateViews(context);

        // Any selection made before the mode started is dropped, so the mode opens with none.
        if (adapter != null && adapter.getSelectedIds() != null && adapter.getSelectedIds().size() > 0) {
            adapter.clearSelection();
        }

        if (adapter != null) {
            adapter.setEditState(true);
        }

        if (fragment != null) {
            fragment.hideNavigationUI();
            fragment.handleFloatingActionsMenuVisibility(View.GONE);
            fragment.handleFloatingButtonVisibility(View.GONE);
            fragment.configureLastSyncView();
        }

        return true;
    }

    /**
     * Every row, visible or not, is set to the same state; each call notifies the adapter, then
     * the title is updated once.
     */
    public final void selectAll(boolean state) {
        if (adapter == null) return;

        for (int i = 0; i < adapter.getCount(); i++) {
           adapter.setSelected(i, state);
        }
        setTitle(actionMode);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Pressing an action with nothing selected just ends the mode instead of opening a dialog.
        boolean hasSelection = adapter.getSelectedCount() > 0;

        if (item.getItemId() == R.id.delete) {

            if (hasSelection) {
                showDeleteConfirmation(mode);
            } else {
                mode.finish();
            }

            return true;
        } else if (item.getItemId() == R.id.export) {

            if (hasSelection) {
                showExportDialog(mode);
            } else {
                mode.finish();
            }

            return true;
        } else if (item.getItemId() == R.id.edit) {

            if (hasSelection) {
                showCategoryDialog(mode);
            } else {
                mode.finish();
            }

            return true;

        } else if (item.getItemId() == R.id.select_all) {
            // Select-all alternates: the first press selects every row, the next clears them all.
            selectAll(!allSelected);
            allSelected = !allSelected;
        }

        // Also reached for select_all and any unknown item, keeping the mode open.
        return true;
    }

    public final void showDeleteConfirmation(ActionMode mode) {

        if (context == null) return;

        // Yes deletes the selected scans through the adapter and then ends the mode; No only
        // closes the dialog and keeps the selection.
        AlertDialog alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context))
                .setMessage(LocalizationManager.getString("delete_all_scans"))
                .setPositiveButton(LocalizationManager.getString("yes"), (dialog, which) -> {
                    dialog.dismiss();
                    adapter.deleteSelected();
                    mode.finish();
                })
                .setNegativeButton(LocalizationManager.getString("no"), (dialog, which) -> {
                    dialog.dismiss();
                }).create();

        // The context must be an Activity because of this cast, and no dialog is shown while that
        // activity is finishing.
        if (alertDialog != null && !alertDialog.isShowing() && !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    public final void showCategoryDialog(ActionMode mode) {

        if (context == null) return;

        // Reset before the dialog opens because the list starts with nothing checked (-1), so
        // pressing OK without a tap applies new_contact.
        selectedCategory = ScanCategory.CategoryType.new_contact.name();

        // Items hold the localized names and values the raw enum names, in the same order, so the
        // tapped index picks from both.
        List<ScanCategory.CategoryType> categories = Arrays.asList(ScanCategory.CategoryType.values());
        String[] items = new String[categories.size()];
        String[] values = new String[categories.size()];

        int i = 0;
        for (Object category : categories) {
            String categoryString = String.valueOf(category);
            items[i] = LocalizationManager.getString(categoryString);
            values[i] = categoryString;
            i++;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context))
                .setTitle(LocalizationManager.getString("select_scan_category"))
                .setCancelable(true)
                .setSingleChoiceItems(items, -1, (dialog, which) -> {
                    selectedCategory = values[which];
                })
                .setPositiveButton(LocalizationManager.getString("ok"), (dialog, which) -> {
                    dialog.dismiss();
                    // Applies the chosen category to every selected scan; ending the mode
                    // afterwards clears the selection.
                    adapter.changeCategoryOfSelected(selectedCategory);
                    mode.finish();
                }).setNegativeButton(LocalizationManager.getString("cancel"), (dialog, which) -> {
                    dialog.dismiss();
                }).create();

        if (alertDialog != null && !alertDialog.isShowing() && !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    public final void showExportDialog(ActionMode mode) {
        AlertDialog alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context))
                .setCancelable(true)
                .setTitle(LocalizationManager.getString("select_option"))
                .setItems(exportOptions, (dialog, which) -> {
                    String selectedOption = exportOptions[which];

                    // Passes the adapter's selected scan ids together with the tapped format
                    // label; tapping an item also closes the list dialog, then the mode is
                    // finished.
                    ScansExportManager.getInstance(context).exportToFile(selectedOption, adapter.getSelectedScanIds());

                    mode.finish();
                })
                .setNegativeButton(LocalizationManager.getString("cancel"), (dialog, which) -> {
                    // Cancel closes only the dialog, keeping the mode and the selection.
                    dialog.dismiss();
                }).create();

        if (alertDialog != null && !alertDialog.isShowing() && !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    public void setScanListener(EditScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setMultiChoiceMode(ScanMultiChoiceMode multiChoiceMode) {
        this.multiChoiceMode = multiChoiceMode;
    }
}
