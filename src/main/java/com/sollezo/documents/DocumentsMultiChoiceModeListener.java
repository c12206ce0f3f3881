/*
 * Drives the contextual action mode for selecting documents in a list backed by a MultiAdapter
 * holding one or two cursor adapters. When there are two, the first is the secondary, whose rows
 * come first, and the second is the primary. getUuidAt maps a list position onto the right cursor
 * to read a UUID, and the selection is kept as a uuid set inside the MultiAdapter. Checking a row
 * toggles its uuid and refreshes the title. Menu items either pass DOWNLOAD, DELETE or SHARE to
 * the EditDocumentsListener and close the mode, or select or clear all primary rows.
 */
package com.sollezo.documents;

import android.content.Context;
import android.database.Cursor;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.interfaces.EditDocumentsListener;
import com.sollezo.listview.ListViewFragment;
import com.sollezo.main.BaseFragment;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.ImageUtils;

public class DocumentsMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
    public MultiAdapter adapter;
    public Context context;
    /**
     * Set through setEditDocumentsListener after construction; while it is null, the document
     * actions only close the mode.
     */
    public EditDocumentsListener editListener;
    public BaseFragment fragment;

    public DocumentsMultiChoiceModeListener(Context context,
                                            BaseFragment fragment,
                                            MultiAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.fragment = fragment;
    }

    public final MultiAdapter getAdapter() {
        return adapter;
    }

    /**
     * With one wrapped adapter that adapter is the primary; with two, the one at index 1 is. No
     * MultiAdapter, zero adapters or more than two all give null, which the selection methods
     * treat as nothing to do.
     */
    public final CustomSimpleCursorAdapter getPrimaryAdapter() {
        if (getAdapter() == null) {
            return null;
        }

        if (getAdapter().getAdapters().size() == 0) {
            return null;
        }

        if (getAdapter().getAdapters().size() == 1) {
            return (CustomSimpleCursorAdapter) getAdapter().getAdapters().get(0);
        }

        if (getAdapter().getAdapters().size() == 2) {
            return (CustomSimpleCursorAdapter) getAdapter().getAdapters().get(1);
        }

        return null;
    }

    /**
     * Exists only when exactly two adapters are wrapped, and is then the one at index 0, whose
     * rows come first in the list.
     */
    public final CustomSimpleCursorAdapter getSecondaryAdapter() {
        if (getAdapter() == null) {
            return null;
        }

        if (getAdapter().getAdapters().size() == 0) {
            return null;
        }

        if (getAdapter().getAdapters().size() == 1) {
            return null;
        }

        if (getAdapter().getAdapters().size() == 2) {
            return (CustomSimpleCursorAdapter) getAdapter().getAdapters().get(0);
        }

        return null;
    }

    /**
     * Counts the MultiAdapter's selected uuids, but reports 0 whenever no primary adapter is
     * found, for example when three adapters are wrapped.
     */
    public final int getSelectedCount() {
        if (getPrimaryAdapter() == null) {
            return 0;
        }

        return getAdapter().getSelectedUuidItems().size();
    }

    // Positions of the secondary adapter come first, followed by those of the primary adapter.
    public final String getUuidAt(int position) {
        final CustomSimpleCursorAdapter secondaryCursorAdapter = getSecondaryAdapter();
        final CustomSimpleCursorAdapter primaryCursorAdapter = getPrimaryAdapter();
        String uuid = null;

        // With only a primary adapter, the list position is its row index directly.
        if (primaryCursorAdapter != null && secondaryCursorAdapter == null) {
            Cursor cursorItem = (Cursor) primaryCursorAdapter.getItem(position);
            uuid = cursorItem != null ? cursorItem.getString(cursorItem.getColumnIndex(EntityColumns.UUID)) : null;
        } else if (primaryCursorAdapter == null && secondaryCursorAdapter != null) {
            Cursor cursorItem = (Cursor) secondaryCursorAdapter.getItem(position);
            uuid = cursorItem != null ? cursorItem.getString(cursorItem.getColumnIndex(EntityColumns.UUID)) : null;
        } else if (primaryCursorAdapter != null) {
            final int secondaryListCount = secondaryCursorAdapter.getCount();
            Cursor cursorItem;

            // With both adapters, for example 3 secondary rows: position 2 reads secondary row 2,
            // and position 5 reads primary row 5 - 3 = 2.
            if (position < secondaryListCount) {
                cursorItem = (Cursor) secondaryCursorAdapter.getItem(position);
            } else {
                cursorItem = (Cursor) primaryCursorAdapter.getItem(position - secondaryListCount);
            }

            uuid = cursorItem != null ? cursorItem.getString(cursorItem.getColumnIndex(EntityColumns.UUID)) : null;
        }

        return uuid;
    }

    public final void updateTitle(ActionMode actionMode) {

        if (actionMode == null) {
            return;
        }

        CustomSimpleCursorAdapter cursorAdapter = getPrimaryAdapter();
        if (cursorAdapter == null) {
            return;
        }

        // The title depends on whether the MultiAdapter's uuid set is non-empty, and the number
        // shown is the size of that uuid set.
        boolean isSelected = getAdapter().getSelectedUuidItems().size() > 0;

        String actionModeTitle = String.format(LocalizationManager.getString("number_of_selected_items"), getAdapter().getSelectedUuidItems().size());
        actionModeTitle = isSelected ? actionModeTitle : LocalizationManager.getString("no_item_selected");

        actionMode.setTitle(actionModeTitle);
    }

    /**
     * Selecting all first clears the uuid set and then toggles each primary row once, so rows
     * already selected are not toggled back off. Secondary rows are never selected here.
     */
    public final void setAllSelected(boolean all) {
        CustomSimpleCursorAdapter cursorAdapter = getPrimaryAdapter();
        if (cursorAdapter == null) {
            return;
        }

        if (all) {
            CustomSimpleCursorAdapter secondaryCursorAdapter = getSecondaryAdapter();

            if (getAdapter() == null) {
                return;
            }

            getAdapter().removeSelectedItems();

            final int primaryCount = cursorAdapter.getCount();
            final int secondaryCount = secondaryCursorAdapter == null ? 0 : secondaryCursorAdapter.getCount();

            // Positions start after the secondary rows so that getUuidAt maps them to primary rows
            // 0 to primaryCount - 1; with 2 secondary and 3 primary rows the loop visits 2, 3 and
            // 4.
            for (int position = secondaryCount; position < primaryCount + secondaryCount; position++) {
                getAdapter().toggleSelectedItem(getUuidAt(position));
            }

        } else {
            getAdapter().removeSelectedItems();
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Each action goes to the listener before mode.finish(), which ends the mode so that
        // onDestroyActionMode clears the selected uuids afterwards. Select all and deselect all
        // keep the mode open and only refresh the title.
        if (item.getItemId() == R.id.download) {
            if (editListener != null) {
                editListener.onDocumentAction(ListViewFragment.DocumentsAction.DOWNLOAD);
            }

            mode.finish();
        } else if (item.getItemId() == R.id.delete) {
            if (editListener != null) {
                editListener.onDocumentAction(ListViewFragment.DocumentsAction.DELETE);
            }

            mode.finish();
        } else if (item.getItemId() == R.id.share) {
            if (editListener != null) {
                editListener.onDocumentAction(ListViewFragment.DocumentsAction.SHARE);
            }

            mode.finish();
        } else if (item.getItemId() == R.id.select_all) {
            setAllSelected(true);
            updateTitle(mode);
        } else if (item.getItemId() == R.id.deselect_all) {
            setAllSelected(false);
            updateTitle(mode);
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.documents_edit_mode, menu);
        mode.setTitle(LocalizationManager.getString("no_documents_selected"));

        // Share starts hidden and is shown, with a tinted icon, only when the event configuration
        // enables the share button. The other icons are tinted with the primary foreground color.
        mode.getMenu().findItem(R.id.share).setVisible(false);

        if (CurrentEventConfigurationProvider.isShowShareButtonEnabled()) {
            mode.getMenu().findItem(R.id.share).setVisible(true);
            mode.getMenu().findItem(R.id.share).setIcon(ImageUtils.getVectorDrawableWithColor(context.getResources(), R.drawable.action_share_24, ColorUtils.getPrimaryForegroundColor()));
        }

        mode.getMenu().findItem(R.id.download).setIcon(ImageUtils.getVectorDrawableWithColor(context.getResources(), R.drawable.action_download_24, ColorUtils.getPrimaryForegroundColor()));
        mode.getMenu().findItem(R.id.delete).setIcon(ImageUtils.getVectorDrawableWithColor(context.getResources(), R.drawable.action_delete, ColorUtils.getPrimaryForegroundColor()));
        mode.getMenu().findItem(R.id.select_all).setIcon(ImageUtils.getVectorDrawableWithColor(context.getResources(), R.drawable.action_select_all, ColorUtils.getPrimaryForegroundColor()));
        mode.getMenu().findItem(R.id.deselect_all).setIcon(ImageUtils.getVectorDrawableWithColor(context.getResources(), R.drawable.action_delete_all, ColorUtils.getPrimaryForegroundColor()));

        getAdapter().setEditStateEnabled(true);

        FragmentUtils.removeSubContainerAndUpdateViews(context);

        // Uuids left from an earlier selection are cleared, so the mode starts empty, matching the
        // title set above.
        if (getSelectedCount() > 0) {
            setAllSelected(false);
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether through a document action or by the user leaving it,
        // and resets edit state and selection.
        if (getAdapter() != null) {
            getAdapter().setEditStateEnabled(false);
            getAdapter().removeSelectedItems();
        }

        if (fragment != null) {
            fragment.showNavigationUI(true);
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (fragment != null) {
            fragment.hideNavigationUI();
        }

        // The checked flag is ignored and the uuid is toggled either way; onCreateActionMode
        // clears any earlier selection so that toggles start from an empty set.
        getAdapter().toggleSelectedItem(getUuidAt(position));
        updateTitle(mode);
    }

    public void setEditDocumentsListener(EditDocumentsListener editDocumentsListener) {
        this.editListener = editDocumentsListener;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Makes no changes; menu visibility and icons are fixed once in onCreateActionMode.
        return true;
    }
}
