/*
 * Adapts a cursor of scans into list rows: each row's full scan is loaded by its scan_id, then a
 * section header, icon, name, bottom label, note tag, selection toggle and background are bound
 * onto the row. Selection is kept twice, as a position map and as a list of scan ids, and each
 * change notifies the adapter so rows redraw; the action mode listener reads both and calls
 * delete, category change and clear. Header values come from the column named by displaySection,
 * whose index is resolved again on every cursor swap. A failure while binding yields an unbound
 * inflated layout.
 */
package com.sollezo.scan.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.adapters.listbottomlabel.ListViewBottomLabelUtils;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.favorites.NotesManager;
import com.sollezo.nativenetworking.tags.Tag;
import com.sollezo.nativenetworking.tags.TagViewLayout;
import com.sollezo.nativenetworking.tags.TagsManager;
import com.sollezo.scan.ScansManager;
import com.sollezo.scan.database.Scan;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScansAdapter extends MegCursorAdapter {

    public Context context;
    /**
     * Row positions that are selected; only true entries are stored, because deselecting deletes
     * the key, so size() equals the selected count.
     */
    public SparseBooleanArray selectedPositions;
    public boolean editStateEnabled;
    /**
     * Only written here: replaced by setScanIds and pruned of ids removed by deleteSelected.
     */
    public List<String> scanIds;
    /**
     * Scan ids of the selected rows, without duplicates, kept alongside selectedPositions and
     * handed to the export.
     */
    public ArrayList<String> selectedScanIds;
    /**
     * Cursor column holding the section value, or -1 when there is no cursor, no display section
     * or no such column.
     */
    public int sectionColumnIndex = -1;
    /**
     * When true, section values are treated as numeric timestamps and formatted as dates.
     */
    public boolean convertDates = true;
    public int layoutResId;
    public String displaySection;

    public ScansAdapter(Context context, int layout, Cursor c,
                        String[] from, int[] to) {
        super(context, layout, c, from, to, 0);

        this.selectedPositions = new SparseBooleanArray();
        this.layoutResId = layout;
        this.context = context;
        this.scanIds = new ArrayList<>();
        this.selectedScanIds = new ArrayList<>();
    }

    /**
     * A non-numeric value throws NumberFormatException here; inside getView that lands in its
     * catch and the row is shown unbound.
     */
    public final String convertSectionValue(String sectionValue) {
        if (convertDates) {
            long timeStamp = Long.parseLong(sectionValue);
            sectionValue = DateTimeUtils.getFormattedDate(context, timeStamp);
        }

        return sectionValue;
    }

    public void clearSelection() {
        // A fresh array drops every position at once; the notification redraws toggles and
        // backgrounds.
        selectedPositions = new SparseBooleanArray();
        selectedScanIds.clear();
        MainUtils.notifyAdapters(context, Collections.singletonList(this));
    }

    @Override
    public long getItemId(int position) {
        // Failures are logged and reported as id 0 instead of being thrown.
        try {
            return super.getItemId(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void toggleSelection(int position) {
        // Flips one row; an unset position reads as false, so the first toggle selects it.
        setItemSelected(position, !getSelectedIds().get(position));
    }

    public void setSelected(int position, boolean selected) {
        setItemSelected(position, selected);
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedPositions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        try {
            view = super.getView(position, convertView, parent);
            Cursor cursor = (Cursor) getItem(position);
            Scan scan = null;

            if (cursor != null) {
                // The row's cursor supplies only the scan_id; name, icon and note come from the
                // scan object looked up with it.
                final String scanId = cursor.getString(cursor.getColumnIndex("scan_id"));
                scan = ScansQueries.getInstance(context).getScanFromID(scanId);
            }

            // Bind views
            bindCategoryHeader(view, position);
            bindFavoriteIndicator(view, position);
            bindIcon(view, scan, position);
            hideRowTop(view);
            bindTitle(view, scan);
            bindBottomLabel(view, position);
            bindTags(view, scan);
            bindCellBackground(view, position);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during binding is logged and replaced by a plain inflated row with
            // nothing bound.
            view = View.inflate(context, layoutResId, null);
        }

        return view;
    }

    public final void bindCategoryHeader(View rootView, int position) {

        View headerTabContainer = rootView.findViewById(R.id.list_category_item);

        if (headerTabContainer == null) return;

        String headerTitle = null;

        // A header appears only where the formatted section value changes from the previous row;
        // e.g. if two adjacent timestamps format to the same text, only the first of those rows
        // gets a header.
        if (!TextUtils.isEmpty(displaySection) && sectionColumnIndex >= 0) {

            String currentSectionValue = ((Cursor) getItem(position)).getString(sectionColumnIndex);

            if (!TextUtils.isEmpty(currentSectionValue)) {

                currentSectionValue = convertSectionValue(currentSectionValue);

                String previousSectionValue = "";

                if (position > 0) {
                    previousSectionValue = ((Cursor) getItem(position - 1)).getString(sectionColumnIndex);
                    if (!TextUtils.isEmpty(previousSectionValue)) {
                        previousSectionValue = convertSectionValue(previousSectionValue);
                    }
                }

                // Compared case-insensitively, after both values have been converted.
                headerTitle = !currentSectionValue.equalsIgnoreCase(previousSectionValue) ? currentSectionValue : null;
            } else {
                // An empty section value gives no header title.
                headerTitle = currentSectionValue;
            }
        }

        // Hidden first so a recycled row does not keep a header from its earlier position.
        headerTabContainer.setVisibility(View.GONE);
        TextView headerLabelView = (TextView) headerTabContainer.findViewById(android.R.id.text1);

        if (headerLabelView != null) {
            headerLabelView.setTextColor(ColorUtils.getPrimaryTitleColor());
        }

        // On the first row with no header title of its own, the displaySection name itself is
        // shown as the header text.
        if (TextUtils.isEmpty(headerTitle) && position == 0) {
            if (!TextUtils.isEmpty(displaySection)) {

                String firstMatchingSection = displaySection;

                if (!TextUtils.isEmpty(firstMatchingSection)) {
                    headerTabContainer.setVisibility(View.VISIBLE);
                    headerLabelView.setText(firstMatchingSection);
                }
            }
        } else if (!TextUtils.isEmpty(headerTitle)) {
            headerTabContainer.setVisibility(View.VISIBLE);
            headerLabelView.setText(headerTitle);
        }
    }

    public final void hideRowTop(View rootView) {
        TextView rowTopView = (TextView) rootView.findViewById(R.id.rowTop);
        if (rowTopView == null) return;
        rowTopView.setVisibility(View.GONE);
    }

    public final void bindIcon(View rootView, Scan scan, int position) {

        if (rootView == null) return;

        ImageView scanProfileIconView = (ImageView) rootView.findViewById(R.id.icon);

        if (scanProfileIconView == null) return;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scanProfileIconView.getLayoutParams();
        // Forces a 40 dp square icon; the icon's parent must be a RelativeLayout for this cast.
        layoutParams.height = Utils.dpToPx(40, context);
        layoutParams.width = Utils.dpToPx(40, context);

        scanProfileIconView.setLayoutParams(layoutParams);
        scanProfileIconView.setVisibility(View.VISIBLE);
        scanProfileIconView.setTag(position);

        // The tinted placeholder is set first, so a recycled row never keeps the previous scan's
        // icon when this scan has none.
        Drawable placeholderIcon = context.getResources().getDrawable(R.drawable.scan_category_placeholder);
        placeholderIcon.setColorFilter(context.getResources().getColor(R.color.placeholder_background_color), PorterDuff.Mode.SRC_IN);
        scanProfileIconView.setImageDrawable(placeholderIcon);

        // Without a scan, or when the scan gives no drawable, the placeholder stays.
        if (scan == null) return;

        Drawable icon = scan.getDrawable(context);

        if (icon == null) return;

        icon.setColorFilter(context.getResources().getColor(R.color.placeholder_background_color), PorterDuff.Mode.SRC_IN);
        scanProfileIconView.setImageDrawable(icon);
    }

    public final void bindBottomLabel(View rootView, int position) {
        Cursor scanCursor = (Cursor) getItem(position);
        // Rows whose cursor is missing get no bottom label.
        if (scanCursor == null) return;

        ListViewBottomLabelUtils.configureRowBottomViewForEntity(context, rootView, scanCursor, DatabaseEntityHelper.DatabaseEntityAliases.SCAN, getQueryProvider());
    }

    public final void bindTags(View rootView, Scan scan) {
        // Only one kind of tag is built: a note tag, when the scan has a note.
        ArrayList<Tag> tags = new ArrayList<>();

        Tag noteTag = buildNoteTag(scan);
        if (noteTag != null) {
            tags.add(noteTag);
        }

        TagViewLayout tagsContainer = (TagViewLayout) rootView.findViewById(R.id.tagsView);

        if (tagsContainer == null) return;

        // Cleared and hidden before filling, since rows are recycled.
        tagsContainer.removeAllViews();
        tagsContainer.setVisibility(View.GONE);

        if (tags.size() == 0) return;

        tagsContainer.setVisibility(View.VISIBLE);

        for (Tag tag : tags) {
            tagsContainer.addView(TagsManager.getTagView(context, tag));
        }
    }

    public final void bindTitle(View rootView, Scan scan) {
        TextView scanFullName = (TextView) rootView.findViewById(R.id.rowTitle);

        if (scanFullName == null) return;

        scanFullName.setVisibility(View.GONE);

        // The name view stays hidden for a missing scan or an empty name.
        if (scan == null) return;

        String fullName = scan.getScanFullName();

        if (TextUtils.isEmpty(fullName)) return;

        scanFullName.setText(fullName);
        scanFullName.setTextColor(ColorUtils.getPrimaryTitleColor());
        scanFullName.setVisibility(View.VISIBLE);
    }

    public final void bindFavoriteIndicator(View rootView, int position) {

        ImageView favoriteIndicator = (ImageView) rootView.findViewById(R.id.favoriteIndicator);
        if (favoriteIndicator == null) return;

        favoriteIndicator.setVisibility(View.GONE);

        // The toggle image is shown only in edit state, on or off by the position's selection.
        if (!isEditStateEnabled()) return;

        Drawable drawable = getSelectedIds().get(position) ? context.getResources().getDrawable(R.drawable.toggle_on) : context.getResources().getDrawable(R.drawable.toggle_off);
        favoriteIndicator.setVisibility(View.VISIBLE);
        favoriteIndicator.setColorFilter(ColorUtils.getPrimaryColor());
        favoriteIndicator.setImageDrawable(drawable);
    }

    public void deleteSelected() {
        List<String> deletedScanIds = new ArrayList<>();

        // Walks every stored position; the position map itself is left unchanged, and ending the
        // action mode clears it afterwards.
        for (int i = 0; i < getSelectedIds().size(); i++) {
            int position = selectedPositions.keyAt(i);
            if (selectedPositions.get(position)) {
                Cursor cursor = (Cursor) getItem(position);

                if (cursor == null) continue;

                String scanId = cursor.getString(cursor.getColumnIndex("scan_id"));
                deletedScanIds.add(scanId);

                // Each scan is only marked as deleted here; a single sync runs after the loop.
                ScansManager.getInstance(context).markScanAsDeleted(scanId);

                if (scanId != null) {
                    selectedScanIds.remove(scanId);
                }
            }
        }

        this.scanIds.removeAll(deletedScanIds);
        MainUtils.notifyAdapters(context, Collections.singletonList(this));
        ScansManager.getInstance(context).performSync(true);
    }

    public void changeCategoryOfSelected(String category) {
        for (int i = 0; i < getSelectedIds().size(); i++) {
            int position = selectedPositions.keyAt(i);
            if (selectedPositions.get(position)) {
                Cursor cursor = (Cursor) getItem(position);

                if (cursor == null) continue;

                String scanId = cursor.getString(cursor.getColumnIndex("scan_id"));
                // Changes each selected scan's category one at a time, then one sync follows the
                // loop.
                ScansManager.getInstance(context).changeCategory(scanId, category);

                if (scanId != null) {
                    selectedScanIds.remove(scanId);
                }
            }
        }

        MainUtils.notifyAdapters(context, Collections.singletonList(this));
        ScansManager.getInstance(context).performSync(true);
    }

    public int getSelectedCount() {
        // Counts stored positions, which are only the selected ones.
        return getSelectedIds().size();
    }
    public ArrayList<String> getSelectedScanIds() { return selectedScanIds; }

    public final Tag buildNoteTag(Scan scan) {

        if (scan == null) return null;

        Tag tag = null;
        NotesManager notesManager = NotesManager.getInstance(context);

        if (notesManager.objectHasNote(scan.getUuid())) {
            int tagBackgroundColor = context.getResources().getColor(R.color.tag_background_color);
            int tagTextColor = ColorUtils.getPrimaryTitleColor();

            // The label always reads 1 followed by the localized note word, since only whether a
            // note exists is checked.
            String text = String.format("%s %s", "1", LocalizationManager.getString("note"));
            tag = new Tag(text, tagBackgroundColor, tagTextColor);
        }

        return tag;
    }

    public void setScanIds(List<String> scanIds) {
        this.scanIds.clear();
        // Null or empty input leaves the list empty.
        if (scanIds != null && scanIds.size() > 0) {
            this.scanIds.addAll(scanIds);
        }
    }

    public final void setItemSelected(int position, boolean selected) {
        Cursor cursor = (Cursor) getItem(position);
        String scanId = null;

        if (cursor != null) {
            scanId = cursor.getString(cursor.getColumnIndex("scan_id"));
        }

        if (selected) {
            // Duplicate ids are skipped, so selecting a row twice keeps one entry.
            getSelectedIds().put(position, selected);

            if (scanId != null && !selectedScanIds.contains(scanId)) {
                selectedScanIds.add(scanId);
            }

        } else {
            // The key is deleted rather than set to false, keeping the map's size equal to the
            // selected count.
            getSelectedIds().delete(position);

            if (scanId != null) {
                selectedScanIds.remove(scanId);
            }
        }

        MainUtils.notifyAdapters(context, Collections.singletonList(this));
    }

    /**
     * Only stored here; toggles and backgrounds read it on the next redraw.
     */
    public void setEditState(boolean state) {
        this.editStateEnabled = state;
    }

    public boolean isEditStateEnabled() {
        return editStateEnabled;
    }

    public void setDisplaySection(String newDisplaySection) {
        displaySection = newDisplaySection;

        Cursor cursor = getCursor();
        // getColumnIndex gives -1 when the cursor lacks the named column, which also turns headers
        // off.
        if (cursor != null && !TextUtils.isEmpty(displaySection)) {
            sectionColumnIndex = getCursor().getColumnIndex(newDisplaySection);
        } else {
            sectionColumnIndex = -1;
        }
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        Cursor oldCursor = super.swapCursor(c);
        // A new cursor may order its columns differently, so the section column is looked up
        // again.
        setDisplaySection(displaySection);
        return oldCursor;
    }

    public final void bindCellBackground(View rootView, int position) {

        View cellContainer = rootView.findViewById(R.id.cell_layout);
        if (cellContainer == null) return;

        // Each container gets the primary background first; binding stops at the first missing
        // view.
        int backgroundColor = context.getResources().getColor(R.color.primary_background_color);
        cellContainer.setBackgroundColor(backgroundColor);

        View cellHolder = rootView.findViewById(R.id.cell_holder);
        if (cellHolder == null) return;

        cellHolder.setBackgroundColor(backgroundColor);

        View tagContainer = rootView.findViewById(R.id.tagsView);
        if (tagContainer == null) return;

        tagContainer.setBackgroundColor(backgroundColor);

        // In edit state, selected rows switch to the secondary background and the rest to the
        // plain background color.
        if (!isEditStateEnabled()) return;

        int color = getSelectedIds().get(position) ? context.getResources().getColor(R.color.secondary_background_color) : context.getResources().getColor(R.color.background_color);
        cellContainer.setBackgroundColor(color);
        cellHolder.setBackgroundColor(color);
        tagContainer.setBackgroundColor(color);
    }

    public void setConvertDates(boolean convertDates) {
        this.convertDates = convertDates;
    }
}
