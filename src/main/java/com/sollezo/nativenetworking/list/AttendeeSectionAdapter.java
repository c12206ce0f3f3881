/*
 * Flattens a section cursor, with one row per section carrying LABEL, ITEMS_COUNT and ETAG, plus
 * one attendee cursor per section, into a ListView of header rows each followed by that section's
 * attendee rows. Item counts per label live in sectionCounts, which recalculateSections builds
 * from the section cursor and updateSectionCursor adjusts. getCount sums each non-empty section as
 * its count plus one header. getSectionInfo maps a list position back to its section, row and
 * cursor in one reused AttendeeSectionInfo, which refreshSectionIfNeeded and getView read next, so
 * it must run first for the position. While binding, the adapter asks its refresh observer to load
 * sections, and rows without data show a loading state. The adapter closes each cursor it
 * replaces.
 */
package com.sollezo.nativenetworking.list;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.listbottomlabel.ListViewBottomLabelUtils;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.tags.Tag;
import com.sollezo.nativenetworking.tags.TagViewLayout;
import com.sollezo.nativenetworking.tags.TagsManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AttendeeSectionAdapter extends BaseAdapter implements OnClickListener {

    public final Context context;
    public final AttendeeSectionInfo sectionInfo;
    /**
     * Resource ids of the two row layouts. getHeaderView and getLoadingView also use them as tag
     * keys to tell whether a recycled view has the matching layout.
     */
    public final int headerLayoutRes;
    public final int itemLayoutRes;
    public final LayoutInflater inflater;
    public final OnSectionRefreshRequiredObserver sectionRefreshObserver;
    public final OnTagSelectedObserver tagSelectedObserver;
    /**
     * Labels of the sections whose rows were visible at the last save. A label missing from this
     * set makes refreshSectionIfNeeded ask the observer for a refresh.
     */
    public final Set<String> loadedSectionKeys;

    /**
     * While true, item rows without data are hidden, and so are headers of sections whose child
     * count is 0.
     */
    public boolean loading;
    public Cursor cursor;
    /**
     * -1 means unknown: getCount then recomputes it from sectionCounts.
     */
    public int totalCount = -1;
    public int labelColumn;
    public int itemsCountColumn;
    public int etagColumn;
    /**
     * Label to per-section attendee cursor. An entry is absent until updateSectionCursor supplies
     * a non-null cursor.
     */
    public final Map<String, Cursor> sectionCursors;
    /**
     * Label to number of item rows, not counting the header.
     */
    public final Map<String, Integer> sectionCounts;
    /**
     * Label to that section's row index in the section cursor.
     */
    public final Map<String, Integer> sectionPositions;
    public boolean itemCountEnabled;
    public final ArrayList<String> selectedUuids = new ArrayList<>();

    public AttendeeSectionAdapter(Context context,
                                  int headerLayoutRes,
                                  int itemLayoutRes,
                                  OnSectionRefreshRequiredObserver sectionRefreshObserver,
                                  OnTagSelectedObserver tagSelectedObserver) {
        this.context = context;
        sectionCursors = new HashMap<>();
        sectionCounts = new HashMap<>();
        sectionPositions = new HashMap<>();
        sectionInfo = new AttendeeSectionInfo();
        this.headerLayoutRes = headerLayoutRes;
        this.itemLayoutRes = itemLayoutRes;
        inflater = LayoutInflater.from(context);
        this.sectionRefreshObserver = sectionRefreshObserver;
        this.tagSelectedObserver = tagSelectedObserver;
        loadedSectionKeys = new HashSet<>();
    }

    @Override
    public int getCount() {
        if (totalCount < 0) {
            recalculateCount();
        }

        return totalCount;
    }

    @Override
    public AttendeeSectionInfo getItem(int position) {
        // The lookup object is shared and changes on every call to getSectionInfo, so callers get
        // a copy.
        return getSectionInfo(position).clone();
    }

    @Override
    public long getItemId(int position) {
        AttendeeSectionInfo info = getSectionInfo(position);
        // The id is derived from the cursor and positions, so it can change between cursors;
        // hasStableIds reports false for this reason.
        return info.getCursorAtChild() == null
                ? 0
                : info.getCursorAtChild().hashCode()
                + info.getChildIndex() + info.getRowPosition() + info.getListPosition();
    }

    @Override
    public int getItemViewType(int position) {
        AttendeeSectionInfo info = getSectionInfo(position);
        // flatIndex is 0 for a header row and 1 for an item row, which matches the two view types.
        return info.getFlatIndex();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh header view is inflated as the fallback. It is returned unbound when the header
        // row is hidden.
        View view = inflater.inflate(headerLayoutRes, parent, false);
        AttendeeSectionInfo info = getSectionInfo(position);
        // Must run after getSectionInfo, because it reads the group index of the shared section
        // info. Its result picks which loading state an empty item row shows.
        boolean cursorMoved = refreshSectionIfNeeded();
        boolean shouldShowSection = shouldShowSection(info);
        boolean shouldUpdateCache = false;
        if (info.getFlatIndex() == 0) {
            if (shouldShowSection) {
                ((ListView) parent).setDividerHeight(Utils.dpToPx(1, context));
                view = getHeaderView(info, convertView, parent);
                shouldUpdateCache = true;
            } else {
                ((ListView) parent).setDividerHeight(0);
            }
        }

        if (info.getFlatIndex() == 1) {
            view = getLoadingView(info, convertView, parent, cursorMoved);
        }

        if (view != null) {
            // saveVisibleSections reads this tag back from the list's children to learn which
            // sections are on screen.
            view.setTag(R.id.attendee_section, info.getGroupTitle());
        }

        // The visible set is rebuilt from the attached children, then this row's label is added,
        // because the view being returned may not be a child of the list yet.
        if (shouldUpdateCache || !loadedSectionKeys.contains(info.getGroupTitle())) {
            saveVisibleSections((ListView) parent);
            loadedSectionKeys.add(info.getGroupTitle());
        }

        return view;
    }

    public final View getHeaderView(AttendeeSectionInfo info, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused only if it carries a tag under the header layout id; otherwise
        // a new header is inflated.
        if (view == null || view.getTag(headerLayoutRes) == null) {
            view = inflater.inflate(headerLayoutRes, parent, false);
        }

        String title = info.getGroupTitle();

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(title);
        textView.setTextColor(ColorUtils.getPrimaryTitleColor());
        return view;
    }

    public final View getLoadingView(AttendeeSectionInfo info, View convertView,
                                ViewGroup parent, boolean cursorMoved) {
        View view = convertView;
        if (view == null || view.getTag(itemLayoutRes) == null) {
            view = inflater.inflate(itemLayoutRes, parent, false);
            // The tag under the item layout id marks the view as an item row, so a later recycle
            // can reuse it.
            view.setTag(itemLayoutRes, new HashMap<>());
        }

        Cursor cursor = info.getCursorAtChild();
        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        // Three states: with a cursor the attendee is bound; with no cursor and not loading, a
        // loading placeholder is shown; with no cursor while loading, the row is hidden.
        if (cursor != null) {
            view.setVisibility(View.VISIBLE);
            bindItemView(context, view, cursor, imageView, this);
        } else if (!isLoading()) {
            view.setVisibility(View.VISIBLE);
            // When the observer reported an update, only the loading layout is shown. Otherwise
            // the loading-failed layout is shown as well.
            if (cursorMoved) {
                view.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);
                NetworkingUtils.setupItemImageUrlWithPlaceHolder(
                        context, (ImageView) view.findViewById(R.id.loadingBackground), "...", null);

                view.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layoutLoadingFailed).setVisibility(View.GONE);
                view.findViewById(R.id.layoutCell).setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);
                NetworkingUtils.setupItemImageUrlWithPlaceHolder(
                        context, (ImageView) view.findViewById(R.id.loadingBackground), "...", null);

                view.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layoutLoadingFailed).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layoutCell).setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.GONE);
        }

        return view;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Both indicators are hidden first so a recycled row does not keep the previous attendee's
     * state. They stay hidden on the logged-in attendee's own row, and the method returns early if
     * the layout lacks either view.
     */
    public final void bindFavoriteIndicator(View layout, String uuid, OnClickListener clickListener) {
        View indicator = layout.findViewById(R.id.indicator);
        if (indicator == null) {
            return;
        }
        indicator.setVisibility(View.GONE);
        ImageView favoriteIndicator = (ImageView) layout.findViewById(R.id.favoriteIndicator);
        if (favoriteIndicator == null) {
            return;
        }

        favoriteIndicator.setVisibility(View.GONE);

        if (NetworkingManager.getInstance(context).isLoggedAttendee(uuid)) {
            return;
        }

        indicator.setVisibility(View.VISIBLE);
        favoriteIndicator.setVisibility(View.VISIBLE);

        setFavoriteIcon(favoriteIndicator,
                FavoritesManager.getInstance(layout.getContext()).isFavorited(uuid));

        favoriteIndicator.setOnClickListener(clickListener);
        // onClick reads the UUID back from this tag.
        favoriteIndicator.setTag(R.id.myPlanTagUuid, uuid);
        favoriteIndicator.setTag(
                R.id.myPlanTagEntity, DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
    }

    public final void setFavoriteIcon(ImageView favoriteIndicator, boolean isFavorite) {
        if (isFavorite) {
            favoriteIndicator.setColorFilter(
                    CurrentEventConfigurationProvider.getFavoriteHighlightColor());
            favoriteIndicator.setImageResource(R.drawable.action_myplan_on);
        } else {
            favoriteIndicator.setColorFilter(
                    context.getResources().getColor(R.color.list_cell_unfavorite_color));
            favoriteIndicator.setImageResource(R.drawable.action_myplan_off);
        }
    }

    /**
     * oldCount is captured first, because replaceCursor recomputes totalCount. Listeners are
     * notified only when the row count changed. The previous cursor is closed here.
     */
    public void swapCursor(Cursor cursor) {
        int oldCount = totalCount;
        Cursor old = replaceCursor(cursor);
        if (old != null) {
            old.close();
        }

        if (getCount() != oldCount) {
            MainUtils.notifyAdapters(context, Collections.singletonList(this));
        }
    }

    /**
     * Replaces one section's attendee cursor and closes the old one. When the count changes, the
     * count is stored, totalCount is invalidated and the list is notified; otherwise only the
     * cached lookup is cleared.
     */
    public void updateSectionCursor(String sectionKey, Cursor cursor) {
        int newCount = (cursor != null && !cursor.isClosed()) ? cursor.getCount() : 0;

        Integer storedCount = sectionCounts != null ? sectionCounts.get(sectionKey) : null;
        int oldCount = storedCount != null ? storedCount : 0;

        // With item counts disabled, the server's ITEMS_COUNT reserves rows before they are
        // loaded. For example, ITEMS_COUNT 20 with a 5-row cursor keeps the count at 20.
        if (!isItemCountEnabled()) {
            if (sectionPositions != null) {
                Integer sectionPosition = sectionPositions.get(sectionKey);
                if (sectionPosition != null && this.cursor != null &&
                        sectionPosition < this.cursor.getCount()) {
                    if (this.cursor.moveToPosition(sectionPosition)) {
                        int itemsCount = this.cursor.getInt(itemsCountColumn);
                        newCount = Math.max(itemsCount, newCount);
                    }
                }
            }
        }

        Cursor old = replaceSectionCursor(sectionKey, cursor);
        if (old != null) {
            old.close();
        }
        // The cached lookup may still hold the replaced cursor, so it is dropped.
        sectionInfo.clear();

        if (newCount != oldCount) {
            if (sectionCounts != null) {
                sectionCounts.put(sectionKey, newCount);
            }

            resetCounts();
            MainUtils.notifyAdapters(context, Collections.singletonList(this));
        }
    }

    public void setItemCountEnabled(boolean itemCountEnabled) {
        this.itemCountEnabled = itemCountEnabled;
    }

    public boolean isItemCountEnabled() {
        return itemCountEnabled;
    }

    /**
     * Column indexes are looked up by name once per cursor; getColumnIndex gives -1 for a missing
     * column. The old cursor is returned unclosed, and the caller closes it.
     */
    public final Cursor replaceCursor(Cursor cursor) {
        Cursor old = this.cursor;
        this.cursor = cursor;
        if (cursor != null) {
            labelColumn = cursor.getColumnIndex("LABEL");
            itemsCountColumn = this.cursor.getColumnIndex("ITEMS_COUNT");
            etagColumn = this.cursor.getColumnIndex("ETAG");
        }

        recalculateSections();
        sectionInfo.clear();
        return old;
    }

    public final Cursor replaceSectionCursor(String sectionKey, Cursor cursor) {
        // A null cursor just removes the section's entry.
        Cursor old = sectionCursors.remove(sectionKey);
        if (cursor != null) {
            sectionCursors.put(sectionKey, cursor);
        }

        return old;
    }

    /**
     * Rebuilds the count and position of every section from the section cursor, using the loaded
     * section cursor's size. For example, with item counts disabled, A (ITEMS_COUNT 3, no cursor)
     * and B (ITEMS_COUNT 0, 2-row cursor) give 3 and 2, for 4 + 3 = 7 rows. With item counts
     * enabled, A counts 0 and is skipped, giving 3.
     */
    public final void recalculateSections() {
        sectionCounts.clear();
        sectionPositions.clear();
        int count = 0;
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            int sectionCount = 0;
            do {
                int newCount = cursor.getInt(itemsCountColumn);
                String key = cursor.getString(labelColumn);
                int currentCount = 0;

                Cursor sectionCursor = sectionCursors.get(key);

                if (sectionCursor != null && !sectionCursor.isClosed()) {
                    currentCount = sectionCursor.getCount();
                }

                if (!isItemCountEnabled()) {
                    currentCount = Math.max(newCount, currentCount);
                }

                sectionCounts.put(key, currentCount);
                sectionPositions.put(key, sectionCount);

                if (currentCount > 0) {
                    // Each non-empty section takes one extra row for its header. Empty sections
                    // take no rows at all, not even a header.
                    count += currentCount + 1; //header
                }

                sectionCount++;
            } while (cursor.moveToNext());
        }

        totalCount = count;
    }

    /**
     * Gives the same total as recalculateSections, but from sectionCounts alone without walking
     * the cursor; map order does not matter for a sum.
     */
    public final void recalculateCount() {
        int count = 0;
        for (Map.Entry<String, Integer> entry : sectionCounts.entrySet()) {
            if (entry.getValue() > 0) {
                count += entry.getValue();
                count++;
            }
        }

        totalCount = count;
    }

    public final void resetCounts() {
        sectionInfo.clear();
        totalCount = -1;
    }

    /**
     * The cached result is reused only for the same position with a child cursor present.
     * Otherwise the sections are walked in cursor order, adding count + 1 per non-empty section
     * until the running total passes the position.
     */
    public final AttendeeSectionInfo getSectionInfo(int position) {
        if (sectionInfo.getListPosition() != position
                || sectionInfo.getCursorAtChild() == null) {
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                int cursorChildCount = 0;
                int listPosition = 0;
                int sectionIndex = 0;

                do {
                    String sectionKey = cursor.getString(labelColumn);
                    int sectionCount = sectionCounts.get(sectionKey);
                    if (sectionCount > 0) {
                        //header
                        sectionCount++;
                        listPosition += sectionCount;
                        if (listPosition > position) {
                            sectionInfo.setListPosition(position);
                            // For example, with A = 2 and B = 3 items, position 4 passes A (3
                            // rows) and falls in B (rows 3 to 6). That gives row 4 - 3 = 1, an
                            // item, with childIndex 3 and groupIndex 1.
                            int rowPosition = position - (listPosition - sectionCount);
                            sectionInfo.setRowPosition(rowPosition);
                            sectionInfo.setFlatIndex(
                                    sectionInfo.getRowPosition() == 0 ? 0 : 1);
                            sectionInfo.setGroupTitle(sectionKey);
                            sectionInfo.setCursor(sectionCursors.get(sectionInfo.getGroupTitle()));
                            // childIndex is the number of list rows, headers included, taken by
                            // earlier non-empty sections.
                            sectionInfo.setChildIndex(cursorChildCount);
                            sectionInfo.setGroupIndex(sectionIndex);
                            break;
                        }

                        cursorChildCount += sectionCount;
                    }

                    sectionIndex++;

                } while (cursor.moveToNext());
            }
        }

        return sectionInfo;
    }

    public final boolean shouldShowSection(AttendeeSectionInfo sectionInfo) {
        // A section is hidden only when its child count is 0 while loading.
        return sectionInfo.getChildCount() != 0
                || (sectionInfo.getChildCount() == 0 && !isLoading());
    }

    public final boolean isLoading() {
        return loading;
    }

    /**
     * Expects the section cursor to be set. Returns false without an observer or when the group
     * index is out of range. An empty ETag or a section not yet seen triggers
     * onSectionRefreshRequired, and its answer is returned. A seen section without an open cursor
     * triggers onSectionRequired, and true is returned.
     */
    public final boolean refreshSectionIfNeeded() {
        boolean updated = false;
        if (cursor.moveToPosition(sectionInfo.getGroupIndex())) {
            String requiredSectionKey = cursor.getString(labelColumn);
            if (sectionRefreshObserver != null) {
                String etag = cursor.getString(etagColumn);
                updated = true;
                if (TextUtils.isEmpty(etag) || !loadedSectionKeys.contains(requiredSectionKey)) {
                    updated = sectionRefreshObserver
                            .onSectionRefreshRequired(requiredSectionKey, etag);
                } else if (sectionInfo.getCursorAtChild() == null ||
                        sectionInfo.getCursorAtChild().isClosed()) {
                    sectionRefreshObserver.onSectionRequired(requiredSectionKey);
                }
            }
        }

        return updated;
    }

    public final void saveVisibleSections(ListView listView) {
        // The set is replaced, not merged, so it holds only sections that are currently on screen.
        loadedSectionKeys.clear();
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            String headerKey = (String) listView.getChildAt(i)
                    .getTag(R.id.attendee_section);

            loadedSectionKeys.add(headerKey);
        }
    }

    public final void bindItemView(Context context, View view, Cursor cursor,
                              ImageView imageView, OnClickListener listener) {
        int columnIndex = cursor.getColumnIndex("UUID");
        String uuid = cursor.getString(columnIndex);
        bindFavoriteIndicator(view, uuid, listener);
        view.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        view.findViewById(R.id.layoutCell).setVisibility(View.VISIBLE);
        // The first line is hidden and shown again only for a non-empty name, so a recycled row
        // never keeps an earlier name.
        view.findViewById(R.id.txtFirstLine).setVisibility(View.GONE);

        columnIndex = cursor.getColumnIndex("FULL_NAME");
        String title = cursor.getString(columnIndex);
        if (!TextUtils.isEmpty(title)) {
            TextView textView = (TextView) view.findViewById(R.id.txtFirstLine);
            textView.setText(title);
            textView.setTextColor(ColorUtils.getPrimaryTitleColor());
            view.findViewById(R.id.txtFirstLine).setVisibility(View.VISIBLE);
        }

        ListViewBottomLabelUtils.configureRowBottomViewForEntity(
                context, view, cursor, DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, null);

        ArrayList<String> tags = TagsManager
                .getAttendeeTagsList(cursor.getString(cursor.getColumnIndex("TAGS")));
        TagsManager.addAttendeeTagsToView(context, view, tags, tagSelectedObserver);

        // The private note tag is added after the regular tags. With no regular tags, the layout
        // is emptied and made visible first.
        Tag privateNoteTag = TagsManager.getTagNoteForItem(context, uuid);
        if (privateNoteTag != null) {
            TagViewLayout tagsViewLayout = (TagViewLayout) view.findViewById(R.id.tagsView);
            if (tags.size() == 0) {
                tagsViewLayout.removeAllViews();
                tagsViewLayout.setVisibility(View.VISIBLE);
            }

            View tagView = TagsManager.getTagView(context, privateNoteTag, tagSelectedObserver);

            tagsViewLayout.addView(tagView);
        }

        imageView.setVisibility(View.VISIBLE);
        bindAvatar(imageView, cursor);

        View mainContainer = view.findViewById(R.id.main_cell);
        if (mainContainer == null) {
            return;
        }

        int normalColor =
                context.getResources().getColor(R.color.list_cell_background_color);
        // The normal background is always reset for recycled rows. Selected UUIDs are highlighted
        // only in multi-pane mode.
        mainContainer.setBackgroundColor(normalColor);
        if (!FragmentUtils.isMultiPaneEnabled(context)) {
            return;
        }

        int highlightedColor =
                context.getResources().getColor(R.color.list_cell_pressed_background_color);

        int currentColor = uuid != null && getSelectedUuids().contains(uuid)
                ? highlightedColor : normalColor;

        mainContainer.setBackgroundColor(currentColor);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.favoriteIndicator) {
            String uuid = (String) v.getTag(R.id.myPlanTagUuid);
            FavoritesManager.handleOnClickFavorite(context,
                    DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, uuid);
            // The favorite state is read again after the toggle, so the icon shows whatever the
            // manager now holds.
            setFavoriteIcon((ImageView) v,
                    FavoritesManager.getInstance(context).isFavorited(uuid));

        }
    }

    public final ArrayList<String> getSelectedUuids() {
        return selectedUuids;
    }

    public void toggleSelection(String uuid) {
        if (selectedUuids.contains(uuid)) {
            selectedUuids.remove(uuid);
        } else {
            selectedUuids.add(uuid);
        }
        MainUtils.notifyAdapters(context, Collections.singletonList(this));
    }

    public void clearSelectedItems() {
        selectedUuids.clear();
        MainUtils.notifyAdapters(context, Collections.singletonList(this));
    }

    /**
     * Rebinds every visible row by passing each child as convertView. The view getView returns is
     * discarded, so only rows whose own view is reused get updated.
     */
    public void shouldNotifyList(ListView listView) {
        if (listView == null) {
            return;
        }
        int count = listView.getChildCount();
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            View itemView = listView.getChildAt(i);
            int index = first + i;
            getView(index, itemView, listView);
        }
    }

    public final void bindAvatar(ImageView imageView, Cursor cursor) {
        String firstName = cursor
                .getString(cursor.getColumnIndex("FIRST_NAME"));
        String lastName = cursor
                .getString(cursor.getColumnIndex("LAST_NAME"));

        // Builds initials from the first letter of each non-empty name, upper-cased with the app
        // locale. For example, "ada" and "lovelace" give "AL". The initials serve as the
        // placeholder while the image URL loads.
        StringBuilder sigleLetterBuider = new StringBuilder();
        if (!TextUtils.isEmpty(firstName) && firstName.length() > 0) {
            sigleLetterBuider.append(firstName.charAt(0));
        }

        if (!TextUtils.isEmpty(lastName) && lastName.length() > 0) {
            sigleLetterBuider.append(lastName.charAt(0));
        }

        sigleLetterBuider.trimToSize();
        String singleLetter = sigleLetterBuider.toString()
                .toUpperCase(LocalizationManager.getLocale(context));

        String profileImageUrl = cursor
                .getString(cursor.getColumnIndex("TABLE_IMAGE_URL"));
        NetworkingUtils.setupItemImageUrlWithPlaceHolder(
                context, imageView, singleLetter.trim(), profileImageUrl);
    }

    public interface OnTagSelectedObserver {
        void onTagSelected(Tag tag);
    }

    /**
     * onSectionRefreshRequired receives the section's ETag, and its answer becomes the cursorMoved
     * flag in getView. onSectionRequired is sent only when the ETag is known and the section was
     * already seen.
     */
    public interface OnSectionRefreshRequiredObserver {
        void onSectionRequired(String sectionKey);

        boolean onSectionRefreshRequired(String sectionKey, String etag);
    }
}
