package com.sollezo.favorites;

import org.jetbrains.annotations.NotNull;

/**
 * Used by the Favorites fragment to display the proper value in the sorting spinner.
 */
public class FavoritesFilterItem {
    /**
     * Passed to the FavoritesUtils helpers, which use it to choose the section column and sort
     * order.
     */
    public static enum FavoritesFilterType {
        BY_LOCATION,
        BY_TRACK,
        BY_CATEGORY,
        BY_DATE,
        ALPHABETICALLY,
    }

    /**
     * The visible name of the filter
     */
    public String filter;
    /**
     * The position where is supposed to stand on the list.
     */
    public int position;
    /**
     * A better reference of the filter to be performed in the list.
     */
    public FavoritesFilterType filterType;

    public FavoritesFilterItem(String filter, int position, FavoritesFilterType filterType) {
        this.filter = filter;
        // position is only stored; nothing here checks it against the list or for duplicates.
        this.position = position;
        this.filterType = filterType;
    }

    //region Getters

    public String getFilter() {
        return filter;
    }

    public FavoritesFilterType getFilterType() {
        return filterType;
    }

    public int getPosition() {
        return position;
    }

    //endregion

    @NotNull
    @Override
    public String toString() {
        // The visible name is what the spinner item shows when its text comes from toString.
        return filter;
    }
}
