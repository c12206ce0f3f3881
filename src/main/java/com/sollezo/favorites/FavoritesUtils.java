/*
 * Supplies the pieces a favorites list screen needs to offer grouping choices and to sort and
 * section its rows. getFavoritesFilterListForEntity builds the filter choices for booths and
 * sessions, dropping those whose column is not enabled for favorites filtering, and
 * getFavoriteTypesAdapterForEntity wraps such a list in a styled spinner adapter. The chosen
 * filter type then feeds getFavoritesFilterSortOrder, which yields an SQL ORDER BY fragment, and
 * getSectionColumnFromFavoriteFilterType, which names the column used for section headers. For the
 * location, track, category and date filters, the sort order and the section column key on the
 * same column. All methods are static and keep no state.
 */
package com.sollezo.favorites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.MEGArrayAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.listview.ListViewFragmentUtils;
import com.sollezo.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FavoritesUtils {

    /**
     * Returns a new array holding the given types plus "ATTENDEES" at the end, unless it is
     * already present. The caller's array is not modified because the ArrayList is a copy. For
     * example {"SESSION"} gives {"SESSION", "ATTENDEES"}, while {"ATTENDEES"} gives {"ATTENDEES"}.
     */
    public static String[] appendAttendeesType(String[] existingFavoriteTypes){

        List<String> newFavoritesTypes = new ArrayList<>(Arrays.asList(existingFavoriteTypes));
        if (!newFavoritesTypes.contains("ATTENDEES")) {
            newFavoritesTypes.add("ATTENDEES");
        }
        String[] newTypes = new String[newFavoritesTypes.size()];
        newFavoritesTypes.toArray(newTypes);
        return newTypes;


    }

    /**
     * Converts the filter list to an array for the array adapter and places that single adapter
     * inside a MultiAdapter, so callers that expect a MultiAdapter can use it.
     */
    public static MultiAdapter getFavoriteTypesAdapterForEntity(Context context, List<FavoritesFilterItem> filterTypes){
        FavoritesFilterItem[] filterArray = new FavoritesFilterItem[filterTypes.size()];
        filterTypes.toArray(filterArray);

        MultiAdapter multiAdapter = new MultiAdapter(context);
        MEGArrayAdapter<FavoritesFilterItem> filterAdapter = new MEGArrayAdapter<FavoritesFilterItem>(context,ListViewFragmentUtils.getSpinnerLayout(),R.id.spinner_text,filterArray) {
            @Override
            @NotNull
            public View getView(int position, View convertView, @NotNull ViewGroup parent) {
                // Styling is reapplied on every call because the view may be a recycled
                // convertView that still holds earlier state. The row's colour indicator is
                // hidden, and the null check skips this step for layouts that lack that view.
                View view = super.getView(position, convertView, parent);
                view.setBackgroundColor(ColorUtils.getSecondaryColor());
                TextView textView = view.findViewById(R.id.spinner_text);
                textView.setTextColor(ColorUtils.getSecondaryForegroundColor());
                View colorView = view.findViewById(R.id.spinnerColor);
                if(colorView != null) colorView.setVisibility(View.GONE);
                return view;
            }

        };
        multiAdapter.addAdapter(filterAdapter);
        return multiAdapter;

    }
  /**
   * Builds the filter choices in display order, each with a localized label, a fixed number and
   * its filter type. The numbers belong to fixed slots and are not renumbered, so a booth whose
   * location filter is disabled gets the numbers 0, 2 and 3. Booths always get an alphabetical
   * choice first. Sessions always get a by-date choice first and an alphabetical choice last. Any
   * other entity yields an empty list.
   */
  public static List<FavoritesFilterItem> getFavoritesFilterListForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases entityAliases){
        List<FavoritesFilterItem> filterTypes = new ArrayList<>();
        switch(entityAliases){
            case BOOTH:
                filterTypes.add(new FavoritesFilterItem(LocalizationManager.getString("alphabetically"),0, FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY));
                if(DatabaseUtils.isFavoritesFilterForEntityEnabled(context,entityAliases, EntityColumns.LOCATION_TITLE))
                filterTypes.add(new FavoritesFilterItem(LocalizationManager.getString("by_location"),1, FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
                if(DatabaseUtils.isFavoritesFilterForEntityEnabled(context,entityAliases, EntityColumns.FIRST_PRODUCT_CATEGORY))
                filterTypes.add(new FavoritesFilterItem(LocalizationManager.getString("by_category"),2, FavoritesFilterItem.FavoritesFilterType.BY_CATEGORY));
                if(DatabaseUtils.isFavoritesFilterForEntityEnabled(context,entityAliases, EntityColumns.TRACK_TITLE))
                filterTypes.add(new FavoritesFilterItem(LocalizationManager.getString("by_track"),3, FavoritesFilterItem.FavoritesFilterType.BY_TRACK));
                break;
            case SESSION:
                filterTypes.add(new FavoritesFilterItem(LocalizationManager.getString("by_date"),0, FavoritesFilterItem.FavoritesFilterType.BY_DATE));
                if(DatabaseUtils.isFavoritesFilterForEntityEnabled(context,entityAliases, EntityColumns.LOCATION_TITLE))
                filterTypes.add(new FavoritesFilterItem(LocalizationManager.getString("by_location"),1, FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
                if(DatabaseUtils.isFavoritesFilterForEntityEnabled(context,entityAliases, EntityColumns.TRACK_TITLE))
                filterTypes.add(new FavoritesFilterItem(LocalizationManager.getString("by_track"),2, FavoritesFilterItem.FavoritesFilterType.BY_TRACK));
                filterTypes.add(new FavoritesFilterItem(LocalizationManager.getString("alphabetically"),3, FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY));
                break;
        }
        return filterTypes;
    }
    /**
     * Returns an SQL ORDER BY fragment for favorites of the given entity, or null for entities not
     * handled below. A null or unmatched filter leaves the entity's base order. The location,
     * track and category filters put a grouping on that column ahead of the base order.
     */
    public static String getFavoritesFilterSortOrder(DatabaseEntityHelper.DatabaseEntityAliases entityAlias, FavoritesFilterItem.FavoritesFilterType filter) {
        String sortColumn = null;
        switch (entityAlias) {
            case SESSION:
                sortColumn = "upper(" + EntityColumns.Entities.SESSION +"." + EntityColumns.TITLE + ") " + DatabaseEntityHelper.defaultSortOrder()
                        + ", upper(" + EntityColumns.Entities.SESSION +  "." + EntityColumns.START_TIME_EPOCH + ")" + DatabaseEntityHelper.defaultSortOrder() +","
                        + "upper(" + EntityColumns.Entities.SESSION +  "." + EntityColumns.ROW_BOTTOM + ")" + DatabaseEntityHelper.defaultSortOrder();
                if (filter != null) {
                    if (filter.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION)) {
                        String columnName = EntityColumns.Entities.SESSION +  "." + EntityColumns.LOCATION_TITLE;
                        // The first key is a boolean that is 0 when the column has a real value
                        // and 1 when it is null, empty or "*", so those rows sort after all named
                        // ones. Rows then sort by the column itself and finally by the base order.
                        // For locations "Hall B", null and "Hall A", the result is Hall A, Hall B,
                        // then the null row.
                        sortColumn = columnName + " IS NULL OR "+columnName+" ='' OR "+columnName+" = '*', " + columnName + ", " + sortColumn;
                    } else if (filter.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK)) {
                        String columnName = EntityColumns.Entities.SESSION +  "." + EntityColumns.TRACK_TITLE;
                        sortColumn = columnName + " IS NULL OR "+columnName+" ='' OR "+columnName+" = '*', " + columnName + ", " + sortColumn;
                    } else if (filter.equals(FavoritesFilterItem.FavoritesFilterType.BY_DATE)) {
                        // By date replaces the base order entirely: start time ascending, then
                        // title, then the remaining tie-breaker.
                        sortColumn = EntityColumns.Entities.SESSION +  "." + EntityColumns.START_TIME_EPOCH + " ASC, "
                                +"upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ")" + DatabaseEntityHelper.defaultSortOrder() +","
                                +"upper(" + EntityColumns.Entities.SESSION +  "." + EntityColumns.ROW_BOTTOM + ")" + DatabaseEntityHelper.defaultSortOrder();
                    }
                }
                break;
            case PERSON:
            case SPEAKER:
            case PEOPLE:
                // Persons, speakers and people all sort on the PERSON table's columns, by first
                // letter and then by last name.
                sortColumn = "upper(" + DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PERSON) + "." + EntityColumns.FIRST_LETTER + ")" + DatabaseEntityHelper.defaultSortOrder()
                + ", " +"upper(" + DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PERSON) + "." + EntityColumns.LAST_NAME + ")" + DatabaseEntityHelper.defaultSortOrder();
                break;
            case BOOTH:
                // Both branches build the same string, so the booth base order is first letter,
                // then title compared without case, whatever the filter.
                sortColumn = (filter == null ? EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_LETTER + " ASC, "+EntityColumns.Entities.BOOTH + "."+EntityColumns.TITLE+" COLLATE NOCASE ASC" : EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_LETTER + " ASC, "+EntityColumns.Entities.BOOTH + "."+EntityColumns.TITLE+" COLLATE NOCASE ASC");
                if (filter != null) {
                    if (filter.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION)) {
                        String locationColumnName = EntityColumns.Entities.BOOTH + "." + EntityColumns.LOCATION_TITLE;
                        // Uses the same grouping pattern as for sessions, built with
                        // String.format. The fifth argument carries the base order, so it stays as
                        // the final tie-breaker.
                        sortColumn = String.format("%s IS NULL OR %s  = '' OR %s = '*', %s, %s", locationColumnName, locationColumnName, locationColumnName,locationColumnName, sortColumn);
                    } else if (filter.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK)) {
                        String trackColumnName = EntityColumns.Entities.BOOTH + "." + EntityColumns.TRACK_TITLE;
                        sortColumn = String.format("%s  IS NULL OR %s = '' OR %s = '*', %s, %s", trackColumnName, trackColumnName, trackColumnName,trackColumnName, sortColumn);
                    } else if (filter.equals(FavoritesFilterItem.FavoritesFilterType.BY_CATEGORY)) {
                        String categoryColumnName = EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_PRODUCT_CATEGORY;
                        sortColumn = String.format("%s  IS NULL OR %s = '' OR %s = '*', %s, %s", categoryColumnName, categoryColumnName, categoryColumnName,categoryColumnName, sortColumn);
                    }
                }
                break;
            case PRODUCT:
                sortColumn = "upper(" + DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT) + "." + EntityColumns.TITLE + ")" + DatabaseEntityHelper.defaultSortOrder();
                break;
            case DOCUMENT:
                // Documents and brands sort by first letter only, with no further tie-breaker.
                sortColumn = "upper(" + DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT) + "." + EntityColumns.FIRST_LETTER + ") ASC";
                break;
            case BRAND:
                sortColumn = "upper(" + DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BRAND) + "." + EntityColumns.FIRST_LETTER + ") ASC";
                break;
        }
        return sortColumn;
    }
  /**
   * Names the column whose value marks section boundaries in the favorites list. It has to agree
   * with the leading key from getFavoritesFilterSortOrder, or the rows of one section would not
   * sit together. A null filter, an unlisted entity or an unmatched filter all fall back to the
   * first-letter column.
   */
  public static String getSectionColumnFromFavoriteFilterType(DatabaseEntityHelper.DatabaseEntityAliases entityAlias,FavoritesFilterItem.FavoritesFilterType filterType){
        String column = EntityColumns.FIRST_LETTER;
        if(filterType != null) {
            switch (entityAlias) {
                case BOOTH:
                    if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION)) {
                        column = EntityColumns.LOCATION_TITLE;
                    } else if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_CATEGORY)) {
                        column = EntityColumns.FIRST_PRODUCT_CATEGORY;
                    } else if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK)) {
                        column = EntityColumns.TRACK_TITLE;
                    } else {
                        column = EntityColumns.FIRST_LETTER;
                    }
                    break;
                case SESSION:
                    if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION)) {
                        column = EntityColumns.LOCATION_TITLE;
                    } else if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK)) {
                        column = EntityColumns.TRACK_TITLE;
                    } else if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_DATE)) {
                        column = EntityColumns.START_TIME_EPOCH;
                    } else {
                        column = EntityColumns.FIRST_LETTER;
                    }
                    break;
                case DOCUMENT:
                case PERSON:
                case PEOPLE:
                case SPEAKER:
                case BRAND:
                case PRODUCT:
                    column = EntityColumns.FIRST_LETTER;
                    break;

            }
        }
        return column;
    }

}
