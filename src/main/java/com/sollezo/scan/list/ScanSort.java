/*
 * Wraps a sort choice for the scan list, giving both the SQL ordering text for a query and a
 * localized label that also serves as its string form; equality follows the sort type.
 */
package com.sollezo.scan.list;

import com.sollezo.LocalizationManager;

import org.jetbrains.annotations.NotNull;

public class ScanSort {

    public SortType sortType;

    public enum SortType { by_date_desc, by_date_asc, a_to_z }

    public ScanSort(SortType sortType) {
        this.sortType = sortType;
    }

    /**
     * Both date orders break ties by first_letter and then last_name; a null or unmatched type
     * falls back to the alphabetical clause, so a_to_z and null give the same ordering.
     */
    public String getSortOrder() {
        if (sortType == null) {
            return "first_letter ASC, last_name ASC";
        } else if (sortType.equals(SortType.by_date_asc)) {
            return "scan_timestamp ASC, first_letter ASC, last_name ASC";
        } else if (sortType.equals(SortType.by_date_desc)) {
            return "scan_timestamp DESC, first_letter ASC, last_name ASC";
        } else if (sortType.equals(SortType.a_to_z)) {
            return "first_letter ASC, last_name ASC";
        }

        return "first_letter ASC, last_name ASC";
    }

    @Override
    @NotNull
    public String toString() {
        return getSortLabel();
    }

    public final String getSortLabel() {
        String label = null;
        // Every enum constant has its own case; the sort type must be non-null here, since
        // switching on null throws a NullPointerException.
        switch (sortType) {
            case a_to_z:
                label = LocalizationManager.getString("scan_order_alphabetically");
                break;
            case by_date_asc:
                label = LocalizationManager.getString("scan_order_by_date_asc");
                break;
            case by_date_desc:
                label = LocalizationManager.getString("scan_order_by_date_desc");
                break;
            default:
                break;
        }
        return label;
    }

    @Override
    public int hashCode() {
        return sortType != null ? sortType.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || ScanSort.class != obj.getClass()) {
            return false;
        }

        final ScanSort other = (ScanSort) obj;
        // Enum constants are singletons, so comparing by identity is enough.
        return this.sortType == other.sortType;
    }
}
