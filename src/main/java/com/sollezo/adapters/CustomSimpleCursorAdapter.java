/*
 * Binds database cursor rows into list rows and decorates each row built by the parent adapter. A
 * row can get section headers, margins, a favorite star or edit-mode checkbox, an icon or image, a
 * top label, tags, a bottom label and a selection background. getView lets the superclass inflate
 * and fill the row, then runs the bind methods in a fixed order; most of them look up their own
 * view by id and return early when the layout lacks it. Most binders read the entity type from
 * getQueryProvider().dbEntity and fetch their row again through getItem(position). selectedItems
 * is shared by the background, checkbox and toggle/clear methods, and the toggle/clear methods
 * refresh the list through MainUtils.notifyAdapters.
 */
package com.sollezo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.listbottomlabel.ListViewBottomLabelUtils;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.favorites.FavoritesFilterItem;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.interfaces.CheckBoxListener;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.tags.Tag;
import com.sollezo.nativenetworking.tags.TagViewLayout;
import com.sollezo.nativenetworking.tags.TagsManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click listener for the star and checkbox views it binds. As a MEGAdapter it
 * exposes one flat index space, so index decoding returns its input unchanged.
 */
public class CustomSimpleCursorAdapter extends MegCursorAdapter implements View.OnClickListener, MEGAdapter {
    /**
     * Column that bindImage reads the row image URL from. A column missing from the cursor, or a
     * null value, leaves the image hidden.
     */
    public String imageUrlColumn = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;

    /**
     * Position of displaySectionColumn in the current cursor, or -1 when sections are off, the
     * column name is empty, it is absent from the cursor or there is no cursor. While negative,
     * computeSectionTitle returns null.
     */
    public int sectionColumnIndex = -1;

    /**
     * Also inflated as an unbound fallback row when getView fails.
     */
    public int layoutResId;
    public Context context;
    public CheckBoxListener checkBoxListener;
    /**
     * Optional hook invoked after every binder has run on a row.
     */
    public OnViewListener onViewListener;

    // section details
    public boolean timeSectionEnabled = false;
    /**
     * The day and time section flags are only stored and exposed through getters here; no binder
     * in this class reads them.
     */
    public boolean daySectionEnabled = false;
    public boolean displaySection = false;
    public String displaySectionColumn;
    /**
     * Last non-empty raw section value met by computeSectionTitle, stored before
     * convertSectionValue is applied.
     */
    public String sectionValue;


    /**
     * When set, the preview-session column produces no header, even on the first row.
     */
    public boolean inDetailView = false;
    /**
     * Selects the subsession wording over the session wording for preview headers.
     */
    public boolean subSession = false;
    public boolean favoritesList = false;
    /**
     * When set, document tags are suppressed and rows may show file-type icons instead of images.
     */
    public boolean document = false;
    /**
     * Gates the favorite star; when false, bindFavoriteIndicator leaves the star hidden.
     */
    public boolean starInListEnabled = true;
    /**
     * Makes bindRowIcon tint the location image instead of loading any icon.
     */
    public boolean locationListItem = false;
    /**
     * Makes bindRowIcon use the tinted icon with a resource fallback from the icon columns.
     */
    public boolean iconListEnabled = false;

    /**
     * Random value in the range 0 to 999, set in the constructor and passed to checkBoxListener
     * with each checkbox event to identify this adapter.
     */
    public int cursorTag = 0;

    /**
     * Switches each row's indicator from the favorite star to a checkbox and allows highlighted
     * backgrounds for selected rows.
     */
    public boolean editStateEnabled = false;
    /**
     * UUIDs of selected rows. toggleSelectedItem adds a UUID only when absent, so toggling never
     * creates duplicates.
     */
    public ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * With BY_DATE, a preview session in the first row gets the preview header even when its
     * section value is present.
     */
    public FavoritesFilterItem.FavoritesFilterType favoriteFilterType;

    /**
     * Shows the filled icon tinted with the event highlight color, or the outline icon tinted with
     * the unfavorite color. onFavoriteClicked calls it with the expected new state before the
     * favorite change is handed to FavoritesManager.
     */
    public final void setFavoriteIcon(ImageView favoriteIndicatorIV, boolean isFavorite) {
        if (isFavorite) {
            favoriteIndicatorIV.setColorFilter(CurrentEventConfigurationProvider.getFavoriteHighlightColor());
            favoriteIndicatorIV.setImageResource(R.drawable.action_myplan_on);
        } else {
            favoriteIndicatorIV.setColorFilter(context.getResources().getColor(R.color.list_cell_unfavorite_color));
            favoriteIndicatorIV.setImageResource(R.drawable.action_myplan_off);
        }
    }

    /**
     * Forwards the column mapping to the superclass with a flags value of 0 and draws a fresh
     * random cursor tag.
     */
    public CustomSimpleCursorAdapter(Context context,
                                     int layout, Cursor c,
                                     String[] from, int[] to) {
        super(context, layout, c, from, to, 0);
        this.layoutResId = layout;
        this.context = context;
        this.setCursorTag(new Random().nextInt(1000));
    }

    /**
     * Binding order matters. The margin is set before the category header, because a row that
     * shows a header hides its margin again. The listener runs last, so it sees the final row and
     * can change it. If any step throws, a freshly inflated, unbound layout is returned instead of
     * the recycled view.
     */
    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        try {
            View result = super.getView(position, convertView, parent);

            // margin is displayed on every item but the first one
            boolean displayMargin = !(position == 0);
            setMarginVisibility(result, displayMargin, position);

            // Each binder below resets its own views before applying state. Recycled rows arrive
            // carrying the previous row's visibility, colors and tags.
            bindTrackBackground(result);
            bindCategoryHeader(result, position);
            bindSelectionIndicator(result, position);
            bindRowIcon(result, position);
            bindRowTop(result, position);
            bindRowTitle(result);
            bindBottomLabel(result, position);
            bindTags(result, position);
            configureCellBackground(result, position);

            if (onViewListener != null) {
                onViewListener.onGetView(position, result);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // in case something goes wrong, return fallback layout
            return View.inflate(this.context, this.layoutResId, null);
        }
    }

    public void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    public boolean isDaySectionEnabled() {
        return daySectionEnabled;
    }

    public boolean isDisplaySection() {
        return displaySection;
    }

    public boolean isTimeSectionEnabled() {
        return timeSectionEnabled;
    }

    /**
     * Identity hook that subclasses can override. It is applied to the current and previous
     * section values before they are compared, and to the column name itself in the first-row
     * header fallback.
     */
    public String convertSectionValue(String sectionValue) {
        return sectionValue;
    }


    public final boolean isDocument() {
        return document;
    }

    public boolean isFavoritesList() {
        return favoritesList;
    }

    public boolean isInDetailView() {
        return inDetailView;
    }

    public final boolean isLocationListItem() {
        return locationListItem;
    }

    public final boolean isIconListEnabled() {
        return iconListEnabled;
    }

    public boolean isSubSession() {
        return subSession;
    }

    public final boolean isEditStateEnabled() {
        return editStateEnabled;
    }

    @Override
    public int getCursorTag() {
        return cursorTag;
    }

    @Keep
    public String getSectionValue() {
        return sectionValue;
    }

    public void setCheckBoxListener(CheckBoxListener checkBoxListener) {
        this.checkBoxListener = checkBoxListener;
    }

    @Override
    public void setCursorTag(int cursorTag) {
        this.cursorTag = cursorTag;
    }

    /**
     * Stores the section configuration and resolves the column index against the current cursor.
     * For example, a column name absent from the cursor makes getColumnIndex return -1, and then
     * no headers are produced.
     */
    public void setDisplaySection(boolean displaySection, String displaySectionColumn) {
        this.displaySection = displaySection;
        this.displaySectionColumn = displaySectionColumn;

        if (getCursor() != null && displaySection && !TextUtils.isEmpty(displaySectionColumn)) {
            this.sectionColumnIndex = getCursor()
                    .getColumnIndex(displaySectionColumn);
        } else {
            this.sectionColumnIndex = -1;
        }
    }

    public void setFavoriteFilterType(FavoritesFilterItem.FavoritesFilterType filterType) {
        this.favoriteFilterType = filterType;
    }

    public void setIsDisplayDaySectionEnabled(boolean daySectionEnabled) {
        this.daySectionEnabled = daySectionEnabled;
    }

    public void setIsDisplayTimeSectionEnabled() {
        this.timeSectionEnabled = true;
    }

    public void setIsDocument(boolean document) {
        this.document = document;
    }

    public void setIsFavoritesList() {
        this.favoritesList = true;
    }

    public void setIsInDetailView() {
        this.inDetailView = true;
    }

    public void setIsLocationListItem(boolean isLocationListItem) {
        this.locationListItem = isLocationListItem;
    }

    public void setIsSubSession(boolean isSubSession) {
        this.subSession = isSubSession;
    }

    public void setEditStateEnabled(boolean enabled) {
        this.editStateEnabled = enabled;
    }

    public void setImageUrlColumn(String imageUrlColum) {
        this.imageUrlColumn = imageUrlColum;
    }

    public void setIconListEnabled(boolean iconListEnabled) {
        this.iconListEnabled = iconListEnabled;
    }

    public void setSectionValue(String sectionValue) {
        this.sectionValue = sectionValue;
    }

    public void setStarInListEnabled(boolean starInListEnabled) {
        this.starInListEnabled = starInListEnabled;
    }

    /**
     * A new cursor may order its columns differently, or be null. The section column index is
     * therefore resolved again against it.
     */
    @Override
    public Cursor swapCursor(Cursor c) {
        Cursor result = super.swapCursor(c);

        // update sectionColumnIndex if needed
        setDisplaySection(displaySection, displaySectionColumn);

        return result;
    }

    /**
     * Returns the header text for a row, or null or empty when the row gets no header. There are
     * three modes: the recommended column gives one entity-specific title on the first row only;
     * the preview column gives a preview label on the first row only, and never in a detail view;
     * any other column gives a header wherever the converted value differs from the previous
     * row's. For example, the values "Mon", "mon", "Tue" give the titles "Mon", null, "Tue",
     * because the comparison ignores case.
     */
    public final String computeSectionTitle(int position) {
        String sectionTitle = null;

        if (displaySection && !TextUtils.isEmpty(displaySectionColumn) && sectionColumnIndex >= 0) {
            if (EntityColumns.SESSION.RECOMMENDED.equals(displaySectionColumn)) {
                if (position == 0) {
                    if (getQueryProvider() != null) {
                        if (DatabaseUtils.isSessionEntity(getQueryProvider().dbEntity)) {
                            sectionTitle = LocalizationManager.getString("recommended_sessions");
                        } else if (DatabaseUtils.isPersonEntity(getQueryProvider().dbEntity)) {
                            sectionTitle = LocalizationManager.getString("recommended_people");
                        } else if (DatabaseUtils.isProductEntity(getQueryProvider().dbEntity)) {
                            sectionTitle = LocalizationManager.getString("recommended_products");
                        } else if (DatabaseUtils.isBoothEntity(getQueryProvider().dbEntity)) {
                            sectionTitle = LocalizationManager.getString("recommended_booths");
                        } else if (DatabaseUtils.isDocumentEntity(getQueryProvider().dbEntity)) {
                            sectionTitle = LocalizationManager.getString("recommended_documents");
                        }
                    }

                    // then fall back to the generic recommendation label
                    if (sectionTitle == null || sectionTitle.contains("recommended_")) {
                        sectionTitle = LocalizationManager.getString("recommendation");
                    }
                }
            } else if (EntityColumns.SESSION.PREVIEW_SESSION.equals(displaySectionColumn)) {
                if (position == 0 && !inDetailView) {
                    if (isSubSession()) {
                        sectionTitle = LocalizationManager.getString("subsession_preview_label");
                    } else {
                        sectionTitle = LocalizationManager.getString("session_preview_label");
                    }
                }
            } else {
                // This fetch and the later fetch of the previous row move through the adapter's
                // items. Each binder fetches its own row again through getItem(position) instead
                // of relying on where this method leaves the cursor.
                Cursor cursor = (Cursor) getItem(position);

                String value = cursor.getString(sectionColumnIndex);

                boolean isPreviewSession = false;
                // some cursors might not contain the preview session column
                try {
                    int isPreviewSessionValue = cursor.getInt(cursor
                            .getColumnIndex(EntityColumns.SESSION.PREVIEW_SESSION));
                    isPreviewSession = (isPreviewSessionValue == 1);
                } catch (Exception e) {

                }
                //Use to show Preview session header even if session time and data is null
                if (isPreviewSession && position == 0 && (value == null)) {
                    if (isSubSession()) {
                        sectionTitle = LocalizationManager.getString("subsession_preview_label");
                    } else {
                        sectionTitle = LocalizationManager.getString("session_preview_label");
                    }
                } else if (isPreviewSession && position == 0 && favoriteFilterType != null && favoriteFilterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_DATE)
                ) {
                    if (isSubSession()) {
                        sectionTitle = LocalizationManager.getString("subsession_preview_label");
                    } else {
                        sectionTitle = LocalizationManager.getString("session_preview_label");
                    }
                } else {
                    if (!TextUtils.isEmpty(value)) {
                        // Recorded whenever a non-empty value is seen, even if the row turns out
                        // to need no header.
                        setSectionValue(value);

                        value = convertSectionValue(value);

                        String previousValue = "";
                        // The first row is compared against the empty string, so any non-empty
                        // value there produces a header.
                        if (position > 0) {
                            Cursor previousCursor = (Cursor) getItem(position - 1);
                            previousValue = previousCursor.getString(sectionColumnIndex);
                            if (!TextUtils.isEmpty(previousValue)) {
                                previousValue = convertSectionValue(previousValue);
                            }
                        }

                        // If the previous value is null or empty, equalsIgnoreCase returns false
                        // and this row starts a new section.
                        if (!value.equalsIgnoreCase(previousValue)) {
                            sectionTitle = value;
                        }
                    } else {
                        // an empty value is returned unchanged
                        sectionTitle = value;
                    }
                }
            }
        }

        return sectionTitle;
    }

    /**
     * Called on every getView because recycled cells keep their old colors. The cell layout is
     * always tagged with the row UUID. The pressed color is applied only when the UUID is in
     * selectedItems and either edit state or multi-pane mode is on; otherwise the default color
     * stays.
     */
    public void configureCellBackground(View result, int position) {
        // fired at each getView call because cells are reused
        // with their old color

        if (result == null) {
            return;
        }

        View cellLayoutView = result.findViewById(R.id.cell_layout);
        if (cellLayoutView == null) {
            return;
        }

        String uuid = null;
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            uuid = cursor.getString(cursor
                    .getColumnIndex(EntityColumns.UUID));
            // The UUID tag is set before the cell_holder check, so it is present even in layouts
            // that lack a holder.
            cellLayoutView.setTag(R.id.uuid, uuid);
        }

        View cellHolder = result.findViewById(R.id.cell_holder);
        if (cellHolder == null) {
            return;
        }

        // reset background color by default

        int backgroundColor = context.getResources().getColor(R.color.list_cell_background_color);
        // The default color is applied first, so a row that was highlighted before recycling loses
        // the highlight.
        cellLayoutView.setBackgroundColor(backgroundColor);
        cellHolder.setBackgroundColor(backgroundColor);

        boolean isMultiPane = FragmentUtils.isMultiPaneEnabled(context);

        if (!isEditStateEnabled() && !isMultiPane) {
            // no default background color for non-edit-state mode
            return;
        }

        if (uuid == null) {
            return;
        }

        if (getSelectedItems() == null) {
            return;
        }

        boolean isSelected = getSelectedItems().contains(uuid);

        // The && operators bind tighter than ||, so this means selected and (multi-pane or edit
        // state).
        if (isSelected && isMultiPane || isSelected && isEditStateEnabled()) {
            backgroundColor = context.getResources().getColor(R.color.list_cell_pressed_background_color);
            cellLayoutView.setBackgroundColor(backgroundColor);
            cellHolder.setBackgroundColor(backgroundColor);
        }
    }

    public ArrayList<String> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Returns the UUID's membership after the toggle. For example, with an empty list, toggling
     * "a" adds it and returns true, and toggling "a" again removes it and returns false. A null
     * UUID or list returns false and changes nothing. The refresh through notifyAdapters lets
     * rebinding show the new selection.
     */
    public boolean toggleSelectedItem(String uuid) {
        if (uuid == null) {
            return false;
        }

        if (selectedItems == null) {
            return false;
        }

        if (selectedItems.contains(uuid)) {
            selectedItems.remove(uuid);
        } else {
            selectedItems.add(uuid);
        }

        // refresh view
        MainUtils.notifyAdapters(context, Collections.singletonList(this));

        return selectedItems.contains(uuid);
    }

    /**
     * Empties the selection and refreshes this adapter so highlights and checkboxes reset.
     */
    public void clearSelectedItems() {
        if (selectedItems == null) {
            return;
        }

        this.selectedItems.clear();

        // refresh view
        MainUtils.notifyAdapters(context, Collections.singletonList(this));
    }

    /**
     * Hides the margin first, then shows it only when value is true and the row is not the first.
     * getView calls it for every row, and bindCategoryHeader calls it again with false on rows
     * that show a header.
     */
    public final void setMarginVisibility(View result, boolean value, int position) {
        if (result == null) {
            return;
        }

        View cellMargin = result.findViewById(R.id.cell_margin);
        if (cellMargin == null) {
            return;
        }

        // hidden by default
        cellMargin.setVisibility(View.GONE);

        // no margin for first item in list
        if (position == 0) {
            return;
        }

        if (!value) {
            return;
        }

        cellMargin.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a tag like "2 documents" from the DOCUMENTS column, which holds space-separated
     * document UUIDs. Only documents whose detail meglink is accessible are counted. For example,
     * "u1 u2 u3" with u2 inaccessible gives the count 2 and the plural "documents" key; only a
     * count of exactly 1 uses the singular key. It returns null in a document list, when the
     * column is absent or empty, or when no document is accessible.
     */
    public final Tag createDocumentTag(Cursor cursor) {
        // if already displaying documents, no tag is needed
        if (isDocument()) {
            return null;
        }

        int indexOfDocument = cursor.getColumnIndex(EntityColumns.DOCUMENTS);
        if (indexOfDocument == -1) {
            return null;
        }

        String documents = cursor.getString(indexOfDocument);
        if (TextUtils.isEmpty(documents)) {
            return null;
        }

        String[] documentsArray = documents.split(" ");
        int computedCount = countAccessibleDocuments(documentsArray);

        if (computedCount == 0) {
            return null;
        }

        int backgroundColor = context.getResources().getColor(R.color.tag_background_color);
        int contentColor = ColorUtils.getPrimaryTitleColor();

        String documentString = LocalizationManager.getString(computedCount == 1 ? "document" : "documents");
        String label = String.format("%s %s", computedCount, documentString);

        return new Tag(label, backgroundColor, contentColor);
    }

    /**
     * Starts from a copy of all UUIDs and removes each one whose document detail meglink is not
     * accessible. The remaining size is the count, and a null array counts as 0.
     */
    public final int countAccessibleDocuments(String[] documentsArray) {
        if (documentsArray == null) {
            return 0;
        }

        List<String> computedDocumentsList = new ArrayList<>(Arrays.asList(documentsArray));

        // remove documents which are not accessible
        for (String currentUuid : documentsArray) {
            String meglink = MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT,
                    currentUuid);

            if (!MeglinkUtils.isMeglinkAccessible(context, meglink)) {
                computedDocumentsList.remove(currentUuid);
            }
        }

        return computedDocumentsList.size();
    }

    /**
     * Only session entities can get the recurring-sessions tag. DatabaseUtils decides from the row
     * whether it recurs.
     */
    public final Tag createRecurringSessionsTag(Cursor cursor, DatabaseEntityHelper.DatabaseEntityAliases dbEntity) {
        if (!DatabaseUtils.isSessionEntity(dbEntity)) {
            return null;
        }

        if (DatabaseUtils.entityHasRecurringSessions(dbEntity, cursor)) {
            return TagsManager.getRecurringSessionsTag();
        }

        return null;
    }

    /**
     * Only booth and session rows can get a track tag, and only when the cursor has both
     * trackColor and trackName columns. An empty track name is passed on as null. The switch
     * cannot take a null entity; bindTags checks for null before calling this.
     */
    public final Tag createTrackTag(Cursor cursor, DatabaseEntityHelper.DatabaseEntityAliases databaseEntity) {
        Tag tag = null;

        switch (databaseEntity) {

            case BOOTH:
            case SESSION:
                int indexOfTrackColor = cursor.getColumnIndex("trackColor");
                int indexOfTrackName = cursor.getColumnIndex("trackName");
                if (indexOfTrackColor != -1 && indexOfTrackName != -1) {
                    String trackName = cursor.getString(indexOfTrackName);
                    if (TextUtils.isEmpty(trackName)) {
                        trackName = null;
                    }
                    tag = TagsManager.getTrackTag(cursor.getString(indexOfTrackColor), trackName);
                }
            default:
                break;
        }
        return tag;
    }

    /**
     * Hides the indicator, star and checkbox first, and shows the checkbox only when the row has a
     * UUID and the selection list exists. The checkbox carries two tags: the row UUID under
     * R.id.uuid and the position as its default tag. onCheckBoxClicked reads both.
     */
    public final void bindEditModeCheckBox(View result, int position) {
        View indicator = result.findViewById(R.id.indicator);
        if (indicator == null) {
            return;
        }

        indicator.setVisibility(View.GONE);

        ImageView favoriteIndicator = (ImageView) result.findViewById(R.id.favoriteIndicator);
        if (favoriteIndicator != null) {
            favoriteIndicator.setVisibility(View.GONE);
        }

        CheckBox checkedTextView = (CheckBox) result.findViewById(R.id.editModeCheckBox);
        if (checkedTextView == null) {
            return;
        }

        checkedTextView.setOnClickListener(this);

        checkedTextView.setVisibility(View.GONE);

        String uuid = null;
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            uuid = cursor.getString(cursor
                    .getColumnIndex(EntityColumns.UUID));
            checkedTextView.setTag(R.id.uuid, uuid);
        }

        if (uuid == null) {
            return;
        }

        if (getSelectedItems() == null) {
            return;
        }

        boolean isSelected = getSelectedItems().contains(uuid);

        // The drawable is mutated so that recoloring it for one row does not change the shared
        // instance that other rows use. A selected row gets a primary-colored fill with a
        // foreground-colored check; an unselected row gets a transparent fill with a primary
        // outline and a transparent check.
        LayerDrawable checkDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.edit_mode_check_box).mutate();

        if (isSelected) {
            GradientDrawable backgroundItem = (GradientDrawable) checkDrawable.findDrawableByLayerId(R.id.editModeCheckBoxItem);

            backgroundItem.setColor(ColorUtils.getPrimaryColor());
            backgroundItem.setStroke(Utils.dpToPx(2, context),
                    ColorUtils.getPrimaryColor());

            InsetDrawable insetCheckDrawable = (InsetDrawable) checkDrawable.findDrawableByLayerId(R.id.editModeCheckBoxImg);
            VectorDrawable checkImage = (VectorDrawable) insetCheckDrawable.getDrawable();
            if (checkImage != null) {
                checkImage.mutate();
            }
            if (checkImage != null) {
                checkImage.setColorFilter(ColorUtils.getPrimaryForegroundColor(), PorterDuff.Mode.SRC_IN);
            }
        } else {
            GradientDrawable backgroundItem = (GradientDrawable) checkDrawable.findDrawableByLayerId(R.id.editModeCheckBoxItem);

            backgroundItem.setColor(context.getResources().getColor(R.color.transparent));
            backgroundItem.setStroke(Utils.dpToPx(2, context), ColorUtils.getPrimaryColor());

            InsetDrawable insetCheckDrawable = (InsetDrawable) checkDrawable.findDrawableByLayerId(R.id.editModeCheckBoxImg);
            VectorDrawable checkImage = (VectorDrawable) insetCheckDrawable.getDrawable();
            if (checkImage != null) {
                checkImage.mutate();
            }
            if (checkImage != null) {
                checkImage.setColorFilter(context.getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_IN);
            }
        }

        indicator.setVisibility(View.VISIBLE);
        checkedTextView.setVisibility(View.VISIBLE);
        checkedTextView.setTag(position);
        checkedTextView.setButtonDrawable(checkDrawable);
    }

    /**
     * Shows the star only when it is enabled, the entity type is known and FavoritesManager allows
     * that type to be favorited. The position tag and this adapter as click listener let
     * onFavoriteClicked find the row again. The icon then reflects whether the row's UUID is
     * currently favorited.
     */
    public final void bindFavoriteIndicator(View result, int position) {
        View indicator = result.findViewById(R.id.indicator);
        if (indicator == null) {
            return;
        }

        indicator.setVisibility(View.GONE);

        CheckBox checkedTextView = (CheckBox) result.findViewById(R.id.editModeCheckBox);
        if (checkedTextView != null) {
            checkedTextView.setVisibility(View.GONE);
        }

        ImageView favoriteIndicator = (ImageView) result.findViewById(R.id.favoriteIndicator);
        if (favoriteIndicator == null) {
            return;
        }

        favoriteIndicator.setVisibility(View.GONE);

        if (!isStarInListEnabled()) {
            return;
        }

        if (getQueryProvider() == null) {
            return;
        }
        if (getQueryProvider().dbEntity == null) {
            return;
        }

        boolean canAddEntityToFavorites = FavoritesManager.getInstance(context)
                .entityCanBeAddedToFavorites(getQueryProvider().dbEntity);

        if (canAddEntityToFavorites) {
            indicator.setVisibility(View.VISIBLE);
            favoriteIndicator.setOnClickListener(this);
            favoriteIndicator.setTag(position);
            favoriteIndicator.setVisibility(View.VISIBLE);

            Cursor cursor = (Cursor) getItem(position);
            if (cursor == null) {
                return;
            }
            String uuid = cursor.getString(cursor
                    .getColumnIndex(EntityColumns.UUID));

            boolean isFavorite = FavoritesManager.getInstance(context).isFavorited(uuid);

            setFavoriteIcon(favoriteIndicator, isFavorite);
        }
    }

    public final boolean isStarInListEnabled() {
        return starInListEnabled;
    }

    /**
     * Edit state shows the selection checkbox; otherwise the row gets the favorite star. Each
     * branch hides the other's view.
     */
    public final void bindSelectionIndicator(View result, int position) {
        if (isEditStateEnabled()) {
            bindEditModeCheckBox(result, position);
        } else {
            bindFavoriteIndicator(result, position);
        }
    }

    /**
     * Paints the track list item with the primary color whenever the layout contains one.
     */
    public final void bindTrackBackground(View result) {
        View trackListView = result.findViewById(R.id.track_list_item);
        if (trackListView != null) {
            trackListView.setBackgroundColor(ColorUtils.getPrimaryColor());
        }
    }

    /**
     * Tints the icon with the primary color and sizes it to 40 by 40 dp. It then loads the URL
     * from the ICON_URL column, with a fallback drawable named "menu_icons_" + icon + "_normal".
     * For example, the icon value "home" looks up "menu_icons_home_normal". If the name or column
     * is missing, the resource lookup throws, which is caught, so the load proceeds with no
     * fallback drawable.
     */
    public final void bindMoreTabIcon(View view, int position) {
        if (view == null) {
            return;
        }

        ImageView iconIV = view.findViewById(R.id.icon);
        if (iconIV == null) {
            return;
        }

        // apply tint
        iconIV.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        // set size
        iconIV.getLayoutParams().height = Utils.dpToPx(40, context);
        iconIV.getLayoutParams().width = Utils.dpToPx(40, context);

        // load image from backup resource + network fetch
        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return;
        }
        int iconUrlIndex = cursor.getColumnIndex(EntityColumns.MORE_TAB.ICON_URL);
        String iconUrl = null;
        if (iconUrlIndex != -1) {
            iconUrl = cursor.getString(iconUrlIndex);
        }

        Drawable defaultImageResource = null;
        try {
            String iconName = cursor.getString(cursor.getColumnIndex(EntityColumns.MORE_TAB.ICON));
            int defaultImageResId = context.getResources().getIdentifier("menu_icons_" + iconName + "_normal", "drawable", context.getPackageName());

            defaultImageResource = context.getResources().getDrawable(defaultImageResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageUtils.loadImage(context, iconUrl, defaultImageResource, iconIV);
    }

    /**
     * Maps the FILETYPE value "pdf", "video", "image" or "audio" to a file icon; any other value,
     * or null, leaves the icon hidden. The icon is fully opaque when the file at FILE_FULL_URL has
     * been downloaded and half transparent otherwise. The position tag is set before any early
     * return.
     */
    public final void bindDocumentIcon(View view, int position) {
        ImageView icon = view.findViewById(R.id.icon);
        if (icon == null) {
            return;
        }

        // set position as tag for onClickListener to be able to update the item
        icon.setTag(position);

        // hidden by default
        icon.setVisibility(View.GONE);

        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return;
        }

        int fileTypeIndex = -1;

        String fileTypeValue = cursor.getString(getCursor().getColumnIndex(EntityColumns.FILETYPE));
        if (fileTypeValue == null) {
            return;
        }

        switch (fileTypeValue) {
            case "pdf":
                fileTypeIndex = 0;
                break;
            case "video":
                fileTypeIndex = 1;
                break;
            case "image":
                fileTypeIndex = 2;
                break;
            case "audio":
                fileTypeIndex = 3;
                break;
            default:
                break;
        }

        int iconResId = 0;
        switch (fileTypeIndex) {
            case 0:
                // application/pdf
                iconResId = R.drawable.pdf_file;
                break;
            case 1:
                // video
                iconResId = R.drawable.video_file;
                break;
            case 2:
                // image
                iconResId = R.drawable.image_file;
                break;
            case 3:
                // audio
                iconResId = R.drawable.audio_file;
                break;
            default:
                break;
        }

        if (iconResId == 0) {
            return;
        }

        // display
        icon.setVisibility(View.VISIBLE);

        String documentUrl = cursor.getString(getCursor().getColumnIndex(EntityColumns.FILE_FULL_URL));

        icon.setAlpha(DocumentUtils.isDocumentDownloaded(documentUrl) ? 1f : 0.5f);

        // apply size
        icon.getLayoutParams().height = Utils.dpToPx(40, context);
        icon.getLayoutParams().width = Utils.dpToPx(40, context);

        // apply icon
        icon.setImageResource(iconResId);
    }

    /**
     * The icon starts hidden and stays hidden on every early return: no cursor row, no URL column,
     * or a null URL. Person rows get a round border background, and the round loading variant is
     * used when the event enables round images for people.
     */
    public final void bindImage(View view, int position) {
        if (view == null) {
            return;
        }

        ImageView icon = view.findViewById(R.id.icon);
        if (icon == null) {
            return;
        }

        // hidden by default
        icon.setVisibility(View.GONE);

        // load image from backup resource + network fetch
        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return;
        }

        if (imageUrlColumn == null) {
            return;
        }

        int imageUrlIndex = cursor.getColumnIndex(imageUrlColumn);
        if (imageUrlIndex == -1) {
            return;
        }

        String imageUrl = cursor.getString(imageUrlIndex);

        if (imageUrl == null) {
            return;
        }

        if (CurrentEventConfigurationProvider.isRoundImagesForPeopleEnabled()
                && getQueryProvider() != null
                && DatabaseUtils.isPersonEntity(getQueryProvider().dbEntity)) {

            icon.setBackground(context.getResources().getDrawable(R.drawable.round_border_style));

            ImageUtils.loadImageWithCallback(context, imageUrl, icon, true);
        } else {
            ImageUtils.loadImageWithCallback(context, imageUrl, icon, false);
        }
    }

    /**
     * Priority order: location image, then document file icons (only when the event enables them),
     * then tinted icons, then the plain row image.
     */
    public final void bindRowIcon(View result, int position) {
        if (isLocationListItem()) {
            bindLocationImage(result);
        } else if (isDocument()
                && CurrentEventConfigurationProvider.isDocumentListIconsEnabled()) {
            bindDocumentIcon(result, position);
        } else if (isIconListEnabled()) {
            bindMoreTabIcon(result, position);
        } else {
            bindImage(result, position);
        }
    }

    public final void bindLocationImage(View result) {
        ImageView locationImageView = (ImageView) result.findViewById(R.id.location_image);

        if (locationImageView == null) {
            return;
        }

        locationImageView.setColorFilter(ColorUtils.getPrimaryColor());
    }

    /**
     * Collects tags in a fixed display order: track, documents, note, recurring sessions, live
     * session. The tags are built before the tag view is looked up. The layout's old tag views are
     * removed every time, and it stays hidden when no tag applies.
     */
    public final void bindTags(View result, int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return;
        }

        if (getQueryProvider() == null) {
            return;
        }
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = getQueryProvider().dbEntity;
        if (dbEntity == null) {
            return;
        }

        // create tags
        ArrayList<Tag> tags = new ArrayList<>();

        Tag trackTag = createTrackTag(cursor, dbEntity);
        if (trackTag != null) {
            tags.add(trackTag);
        }
        Tag documentTag = createDocumentTag(cursor);
        if (documentTag != null) {
            tags.add(documentTag);
        }
        // add tag for notes if needed
        String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
        Tag noteTag = TagsManager.getTagNoteForItem(context, uuid);
        if (noteTag != null) {
            tags.add(noteTag);
        }

        Tag recurringSessionTag = createRecurringSessionsTag(cursor, dbEntity);
        if (recurringSessionTag != null) {
            tags.add(recurringSessionTag);
        }

        Tag liveSessionTag = TagsManager.configureLiveSessionTagIndicatorForItem(context, cursor, dbEntity);
        if (liveSessionTag != null) {
            tags.add(liveSessionTag);
        }

        // display tags
        TagViewLayout tagViewLayout = (TagViewLayout) result.findViewById(R.id.tagsView);
        if (tagViewLayout == null) {
            return;
        }

        tagViewLayout.removeAllViews();
        tagViewLayout.setVisibility(View.GONE);

        if (tags.size() == 0) {
            return;
        }

        tagViewLayout.setVisibility(View.VISIBLE);

        for (Tag currentTag : tags) {
            View currentTagView = TagsManager.getTagView(context, currentTag);
            tagViewLayout.addView(currentTagView);
        }
    }

    /**
     * Starts with the header hidden, then shows it when computeSectionTitle yields text, and
     * suppresses the row margin so the header is not doubled by spacing. On the first row with no
     * computed title, it falls back to convertSectionValue applied to the column name itself. This
     * fallback runs whenever a column name is set, even if displaySection is false.
     */
    public final void bindCategoryHeader(View result, int position) {
        View sectionView = result.findViewById(R.id.list_category_item);
        if (sectionView == null) {
            return;
        }

        TextView tv = (TextView) sectionView.findViewById(android.R.id.text1);
        if (tv == null) {
            return;
        }

        String sectionTitle = computeSectionTitle(position);

        sectionView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(sectionTitle)) {
            sectionView.setVisibility(View.VISIBLE);

            ColorUtils.setColoredText(tv, sectionTitle);

            setMarginVisibility(result, false, position);
        } else if (!TextUtils.isEmpty(displaySectionColumn) && position == 0) {
            // fall back on the section column itself for the first item
            sectionTitle = convertSectionValue(displaySectionColumn);

            if (!TextUtils.isEmpty(sectionTitle)) {
                sectionView.setVisibility(View.VISIBLE);

                ColorUtils.setColoredText(tv, sectionTitle);

                setMarginVisibility(result, false, position);
            }
        }
    }

    /**
     * Applies the primary title color on every bind. The title text itself comes from the
     * superclass mapping.
     */
    public final void bindRowTitle(View result) {
        TextView titleTextView = (TextView) result.findViewById(R.id.rowTitle);
        if (titleTextView == null) {
            return;
        }

        titleTextView.setTextColor(ColorUtils.getPrimaryTitleColor());
    }

    /**
     * Only session rows show a top line, taken from the SESSION_TYPE column. It stays hidden when
     * that value is empty or null.
     */
    public final void bindRowTop(View result, int position) {
        TextView rowTop = (TextView) result.findViewById(R.id.rowTop);
        if (rowTop == null) {
            return;
        }

        rowTop.setVisibility(View.GONE);

        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return;
        }

        if (getQueryProvider() == null) {
            return;
        }
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = getQueryProvider().dbEntity;
        if (dbEntity == null) {
            return;
        }

        String rowTopContent = null;

        switch (dbEntity) {
            case SESSION:
                rowTopContent = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION_TYPE));
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(rowTopContent)) {
            return;
        }

        rowTop.setVisibility(View.VISIBLE);
        rowTop.setText(rowTopContent);
    }

    /**
     * Delegates the bottom label entirely to ListViewBottomLabelUtils, once the row and entity
     * type are known.
     */
    public final void bindBottomLabel(View result, int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return;
        }

        if (getQueryProvider() == null) {
            return;
        }
        DatabaseEntityHelper.DatabaseEntityAliases dbEntity = getQueryProvider().dbEntity;
        if (dbEntity == null) {
            return;
        }

        ListViewBottomLabelUtils.configureRowBottomViewForEntity(context, result, cursor, dbEntity, getQueryProvider());
    }

    /**
     * This adapter supplies no title of its own.
     */
    @Override
    public String getTitle() {
        return null;
    }

    /**
     * The decoded item index is returned as is, so the adapter index is ignored.
     */
    @Override
    public int getDecodedAdapterIndex(int adapterIndex, int decodedItemIndex) {
        return decodedItemIndex;
    }

    @Override
    public int decodeAdapterIndex(int decodedItemIndex) {
        return decodedItemIndex;
    }

    /**
     * Every item index resolves to this adapter.
     */
    @Override
    public MEGAdapter getAdapterWithItemIndex(int itemIndex) {
        return this;
    }

    /**
     * Deserialization is a no-op here; the adapter's state comes only from its constructor and
     * setters.
     */
    @Override
    public void initFrom(ContentValues value, Hashtable<String, Object> serializationTable) {

    }

    /**
     * Dispatches on the clicked view's id. Exceptions from either handler are printed and
     * swallowed, so a bad tag or row does not crash click handling.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.favoriteIndicator) {
            try {
                onFavoriteClicked(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.editModeCheckBox) {
            try {
                onCheckBoxClicked(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the position and UUID tags set by bindEditModeCheckBox, together with this
     * adapter's cursor tag. Changing selectedItems is left to the listener.
     */
    public final void onCheckBoxClicked(View view) {
        if (view == null) {
            return;
        }

        Integer position = (Integer) view.getTag();

        String uuid = (String) view.getTag(R.id.uuid);

        checkBoxListener.onCheckBoxSelected(getCursorTag(), position, uuid);
    }

    /**
     * Reads the row position from the star's tag and fetches the row, then sets the icon to the
     * opposite of the current favorite state before passing the entity to
     * FavoritesManager.handleOnClickFavorite. Finally it refreshes this adapter so every bound row
     * reflects the stored state.
     */
    public final void onFavoriteClicked(View v) {
        if (v == null) {
            return;
        }

        Integer position = (Integer) v.getTag();

        if (getQueryProvider() == null) {
            return;
        }
        if (getQueryProvider().dbEntity == null) {
            return;
        }

        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() > 0) {
            String entityUuid = cursor.getString(cursor
                    .getColumnIndex(EntityColumns.UUID));

            boolean wasFavorited = FavoritesManager.getInstance(context).isFavorited(entityUuid);

            ViewGroup rootView = (ViewGroup) v.getParent();
            // The star is looked up again through the clicked view's parent, using the same id,
            // before it is recolored.
            ImageView favoriteIndicator = (ImageView) rootView.findViewById(R.id.favoriteIndicator);
            if (favoriteIndicator == null) {
                return;
            }
            boolean isFavorite = !wasFavorited;
            setFavoriteIcon(favoriteIndicator, isFavorite);

            FavoritesManager.handleOnClickFavorite(context, getQueryProvider().dbEntity, entityUuid);

            MainUtils.notifyAdapters(context, Collections.singletonList(this));

        }
    }

    /**
     * Any exception from the superclass lookup gives id 0 instead of propagating.
     */
    @Override
    public long getItemId(int position) {
        long itemId;
        try {
            itemId = super.getItemId(position);
        } catch (Exception e) {
            e.printStackTrace();
            itemId = 0;
        }
        return itemId;
    }

    /**
     * Receives each row view after all binding in getView, with its position, for per-screen
     * adjustments.
     */
    public interface OnViewListener {
        void onGetView(int position, View view);
    }
}
