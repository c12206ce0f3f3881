package com.sollezo.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollezo.R;
import com.sollezo.adapters.MEGArrayAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.listview.DateSpinnerItem;
import com.sollezo.listview.ListViewFragmentUtils;
import com.sollezo.listview.TimeSpinnerItem;
import com.sollezo.main.ScannerActivity;
import com.sollezo.scan.database.Scan;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.scan.list.ScanCategory;
import com.sollezo.scan.list.ScanCategory.CategoryType;
import com.sollezo.scan.list.ScanSort;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Static helpers for scan categories, spinner adapters, converting cursor rows and JSON into Scan
 * objects, and starting the scanner.
 */
public class ScanUtils {

    /**
     * Static method to return default categories list.
     *
     * @param context - application context
     * @return categories list
     */
    public static ArrayList<ScanCategory> getDefaultCategoriesList(Context context) {
        // This order is the display order. retrieveAvailableCategoriesFromCursor walks this list
        // to order its result, so reordering here reorders the categories dropdown.
        ArrayList<ScanCategory> list = new ArrayList<>();
        list.add(new ScanCategory(context, CategoryType.new_contact));
        list.add(new ScanCategory(context, CategoryType.follow_up));
        list.add(new ScanCategory(context, CategoryType.client));
        list.add(new ScanCategory(context, CategoryType.competitor));
        list.add(new ScanCategory(context, CategoryType.other));
        return list;
    }


    /**
     * Static method to get arraylist of dates that scans were made on.
     *
     * @param context - application context
     * @return dates array list
     */
    public static ArrayList<DateSpinnerItem> getDateSpinnerList(Context context) {
        ArrayList<DateSpinnerItem> dateList = new ArrayList<>();

        ScansQueries scansQueries = ScansQueries.getInstance(context);
        Cursor cursor = scansQueries.retrieveScanCursorForQuery(null, null);
        if(cursor == null) {
            return dateList;
        }

        // if cursor is empty, return empty dateList
        if(!cursor.moveToFirst() && cursor.getCount() == 0) {
            cursor.close();
            return dateList;
        }

        cursor.moveToPosition(0);
        do {
            long scanTimestamp = cursor.getLong(cursor.getColumnIndex("scan_timestamp"));
            // Scans from the same day map to one start-of-day value. The contains() check relies
            // on DateSpinnerItem.equals to drop repeated days. Days keep the order in which the
            // cursor first yields them.
            long startOfDay = DateTimeUtils.getStartOfDay(scanTimestamp);
            DateSpinnerItem dateItem = new DateSpinnerItem(context, startOfDay, new ArrayList<TimeSpinnerItem>());
            if(!dateList.contains(dateItem)) {
                dateList.add(dateItem);
            }

        } while(cursor.moveToNext());

        cursor.close();

        return dateList;
    }

    /**
     * Static method to retrieve available filtered categories list.
     * The categories used by the scans in the cursor are collected and returned
     * in the order of the default categories list.
     *
     * @param context - application context
     * @param cursor - scan cursor to retrieve scans for, depending on selected date
     * @return filtered categories list that is going to be shown in categories dropdown menu
     */
    public static ArrayList<ScanCategory> retrieveAvailableCategoriesFromCursor(Context context, Cursor cursor) {
        // get complete categories list
        ArrayList<ScanCategory> categoriesList = ScanUtils.getDefaultCategoriesList(context);
        ArrayList<ScanCategory> availableCategories = new ArrayList<>();

        // if no scans for that time, return empty categories list
        if(!cursor.moveToFirst()) {
            return availableCategories;
        }

        // retrieve categories available for that date range - categories that are assigned to those scans
        cursor.moveToPosition(-1);
        while(cursor.moveToNext()) {
            String categoryName = cursor.getString(cursor.getColumnIndex("category"));
            // Rows with a null or empty category are skipped rather than being counted as
            // new_contact.
            if(TextUtils.isEmpty(categoryName))
                continue;

            // Unrecognised names map to new_contact through toCategoryType, so they make that
            // category appear in the dropdown.
            ScanCategory scanCategory = new ScanCategory(context, toCategoryType(categoryName));
            if(!availableCategories.contains(scanCategory)) {
                availableCategories.add(scanCategory);
            }
        }

        // return filtered categories list that is required to be shown for categories spinner
        ArrayList<ScanCategory> categoriesList2Return = new ArrayList<>();
        // Filtering the default list keeps its fixed order and drops any category outside it.
        // Membership uses ScanCategory.equals.
        for(ScanCategory category : categoriesList) {
            if(availableCategories.contains(category)) {
                categoriesList2Return.add(category);
            }
        }

        return categoriesList2Return;
    }


    /**
     * Base method for retrieving scan list arrays adapter.
     * Layout is inflated and adapter is returned.
     *
     * @param context - activity context
     * @param scanCategories - available scan categories
     * @return adapter for the scan categories spinner
     */
    public static MEGArrayAdapter getScanCategoriesArrayAdapter(final Context context, final ArrayList<ScanCategory> scanCategories) {

        // Every row is restyled with the secondary colours, and its colour swatch is hidden. This
        // is done on each call, so a recycled convertView never keeps an earlier style.
        return new MEGArrayAdapter(context, ListViewFragmentUtils.getSpinnerLayout(), R.id.spinner_text, scanCategories) {

            @Override
            @NotNull
            public View getView(int position, View convertView, @NotNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setBackgroundColor(ColorUtils.getSecondaryColor());
                TextView textView = (TextView) row.findViewById(R.id.spinner_text);
                textView.setTextColor(ColorUtils.getSecondaryForegroundColor());

                View colorView = row.findViewById(R.id.spinnerColor);
                // The spinner layout may lack the swatch view, so the lookup can return null.
                if(colorView != null) {
                    colorView.setVisibility(View.GONE);
                }
                return row;
            }
        };
    }


    /**
     * Method to create and return a ScanSort adapter that is used to draw layouts.
     *
     * @param context - activity context
     * @return a MultiAdapter which consists of newly configured MEGArrayAdapter as the only adapter
     */
    public static MultiAdapter getScanSortArrayAdapter(Context context) {
        MultiAdapter multiAdapter = new MultiAdapter(context);

        // Array order is the order of the sort options in the spinner. Newest-first is the first
        // entry.
        ScanSort[] scanSorts = new ScanSort[] {
                new ScanSort(ScanSort.SortType.by_date_desc),
                new ScanSort(ScanSort.SortType.by_date_asc),
                new ScanSort(ScanSort.SortType.a_to_z)
        };
        MEGArrayAdapter megArrayAdapter = new MEGArrayAdapter(context, ListViewFragmentUtils.getSpinnerLayout(), R.id.spinner_text, scanSorts) {

            @Override
            @NotNull
            public View getView(int position, View convertView, @NotNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setBackgroundColor(ColorUtils.getSecondaryColor());
                TextView textView = (TextView) row.findViewById(R.id.spinner_text);
                textView.setTextColor(ColorUtils.getSecondaryForegroundColor());

                View colorView = row.findViewById(R.id.spinnerColor);
                if(colorView != null) {
                    colorView.setVisibility(View.GONE);
                }

                return row;
            }
        };
        // The MultiAdapter wraps this single adapter and is what callers receive.
        multiAdapter.addAdapter(megArrayAdapter);
        return multiAdapter;
    }


    /**
     * Method to turn a string into CategoryType.
     *
     * @param categoryString - string to convert
     * @return CategoryType value
     */
    public static CategoryType toCategoryType(String categoryString) {
        // A null or unrecognised string falls back to new_contact. Matching is case-sensitive, so
        // "Client" gives new_contact.
        CategoryType categoryType = CategoryType.new_contact;
        if(categoryString == null)
            return categoryType;

        // A switch on a String calls equals on it, so null must be handled above or it throws
        // NullPointerException.
        switch(categoryString) {
            case "new_contact":
                categoryType = CategoryType.new_contact;
                break;

            case "follow_up":
                categoryType = CategoryType.follow_up;
                break;

            case "client":
                categoryType = CategoryType.client;
                break;

            case "competitor":
                categoryType = CategoryType.competitor;
                break;

            case "other":
                categoryType = CategoryType.other;
                break;
        }
        return categoryType;
    }


    /**
     * Static method to convert scan cursor list to IDs list - and to return new IDs list.
     *
     * @param cursor - cursor to load IDs list for
     * @return list of IDs that are in cursor
     */
    public static List<String> scanCursorToIDsList(final Cursor cursor) {
        final List<String> scanIDs = new ArrayList<>();

        // A null or empty cursor gives an empty list. The cursor is not closed, and ends on its
        // last row.
        if(cursor != null && cursor.moveToFirst()) {
            do {
                String scanID = cursor.getString(cursor.getColumnIndex("scan_id"));
                // In a do-while, continue jumps to the loop condition, so the cursor still
                // advances past rows with a null ID.
                if(scanID == null) {
                    continue;
                }

                scanIDs.add(scanID);
            } while(cursor.moveToNext());
        }

        return scanIDs;
    }


    /**
     * Method to return scan object from SQLite cursor.
     *
     * @param scanCursor - cursor to get scan object for
     * @return scan object
     */
    public static Scan getScanFromCursor(Cursor scanCursor) {
        // The cursor is read at its current row, so the caller must position it first. A null or
        // closed cursor gives null.
        if(scanCursor == null)
            return null;
        if(scanCursor.isClosed())
            return null;

        Scan scan = new Scan();
        // The cursor must contain every column named below. A missing column gives index -1, and
        // reading index -1 fails.
        scan.setScanID(scanCursor.getString(scanCursor.getColumnIndex("scan_id")));
        scan.setUuid(scanCursor.getString(scanCursor.getColumnIndex("uuid")));
        scan.setScanTimestamp(scanCursor.getLong(scanCursor.getColumnIndex("scan_timestamp")));
        scan.setSyncCategoryTimestamp(scanCursor.getLong(scanCursor.getColumnIndex("sync_category_timestamp")));
        scan.setSyncDeletionTimestamp(scanCursor.getLong(scanCursor.getColumnIndex("sync_deletion_timestamp")));
        // The column is stored as an integer, and only exactly 1 counts as deleted.
        scan.setDeleted(scanCursor.getInt(scanCursor.getColumnIndex("deleted")) == 1);
        scan.setCategory(scanCursor.getString(scanCursor.getColumnIndex("category")));
        scan.setFirstLetter(scanCursor.getString(scanCursor.getColumnIndex("first_letter")));
        scan.setAcademicDegree(scanCursor.getString(scanCursor.getColumnIndex("academic_degree")));
        scan.setFirstName(scanCursor.getString(scanCursor.getColumnIndex("first_name")));
        scan.setLastName(scanCursor.getString(scanCursor.getColumnIndex("last_name")));
        scan.setCompany1(scanCursor.getString(scanCursor.getColumnIndex("company_1")));
        scan.setCompany2(scanCursor.getString(scanCursor.getColumnIndex("company_2")));
        scan.setCompany3(scanCursor.getString(scanCursor.getColumnIndex("company_3")));
        scan.setEmail(scanCursor.getString(scanCursor.getColumnIndex("email")));
        scan.setWebSite(scanCursor.getString(scanCursor.getColumnIndex("website")));
        scan.setPhone(scanCursor.getString(scanCursor.getColumnIndex("phone")));
        scan.setFax(scanCursor.getString(scanCursor.getColumnIndex("fax")));
        scan.setStreet(scanCursor.getString(scanCursor.getColumnIndex("street")));
        scan.setZip(scanCursor.getString(scanCursor.getColumnIndex("zip")));
        scan.setCity(scanCursor.getString(scanCursor.getColumnIndex("city")));
        scan.setCountry(scanCursor.getString(scanCursor.getColumnIndex("country")));
        scan.setEtag(scanCursor.getString(scanCursor.getColumnIndex("etag")));


        return scan;
    }


    /**
     * Method to return scan object from JSON object.
     *
     * @param context - application context
     * @param rawScan - JSON object to get scan object for
     * @param scanEtag - etag to set on the scan, if not null
     * @return scan object
     */
    public static Scan getScanFromJSON(Context context, JSONObject rawScan, String scanEtag) {
        if(rawScan == null)
            return null;

        String scanID = Utils.getStringFromJSON(rawScan, "scan_id");
        // Starting from the stored scan keeps the fields not set below, such as category and the
        // sync and deletion values. A scan that is not found locally starts empty.
        Scan scan = ScansQueries.getInstance(context).getScanFromID(scanID);
        if(scan == null) {
            scan = new Scan();
        }
        scan.setScanID(scanID);
        scan.setUuid(Utils.getStringFromJSON(rawScan, "uuid"));
        // The JSON timestamp is in seconds and is stored in milliseconds, e.g. 1500000000 becomes
        // 1500000000000. A value that is not a decimal integer makes parseLong throw, and that is
        // not caught here.
        scan.setScanTimestamp(Long.parseLong(Utils.getStringFromJSON(rawScan, "scan_timestamp")) * 1000);
        scan.setFirstLetter(Utils.getStringFromJSON(rawScan, "first_letter"));
        scan.setAcademicDegree(Utils.getStringFromJSON(rawScan, "academic_degree"));
        scan.setFirstName(Utils.getStringFromJSON(rawScan, "first_name"));
        scan.setLastName(Utils.getStringFromJSON(rawScan, "last_name"));
        scan.setFullName(Utils.getStringFromJSON(rawScan, "FULL_NAME"));
        scan.setCompany1(Utils.getStringFromJSON(rawScan, "company_1"));
        scan.setCompany2(Utils.getStringFromJSON(rawScan, "company_2"));
        scan.setCompany3(Utils.getStringFromJSON(rawScan, "company_3"));
        scan.setEmail(Utils.getStringFromJSON(rawScan, "email"));
        scan.setWebSite(Utils.getStringFromJSON(rawScan, "website"));
        scan.setPhone(Utils.getStringFromJSON(rawScan, "phone"));
        scan.setFax(Utils.getStringFromJSON(rawScan, "fax"));
        scan.setStreet(Utils.getStringFromJSON(rawScan, "street"));
        scan.setZip(Utils.getStringFromJSON(rawScan, "zip"));
        scan.setCity(Utils.getStringFromJSON(rawScan, "city"));
        scan.setCountry(Utils.getStringFromJSON(rawScan, "country"));

        // scans without a category get the default one
        if(scan.getCategory() == null) {
            scan.setCategory(CategoryType.new_contact.name());
        }

        // A null etag keeps whatever etag the stored scan already had.
        if(scanEtag != null)
            scan.setEtag(scanEtag);


        return scan;
    }


    /**
     * Method to return new scan object from JSON object.
     *
     * @param context - application context
     * @param rawScan - JSON object to get scan object for
     * @return scan object
     */
    public static Scan getNewScanFromJSON(Context context, JSONObject rawScan) {
        // Only ID, uuid, timestamp, names, first letter and first company are copied. The other
        // fields keep their stored values, or stay unset for a scan not yet stored.
        if(rawScan == null)
            return null;

        String scanID = Utils.getStringFromJSON(rawScan, "scan_id");
        Scan scan = ScansQueries.getInstance(context).getScanFromID(scanID);
        if(scan == null) {
            scan = new Scan();
        }
        scan.setScanID(scanID);
        scan.setUuid(Utils.getStringFromJSON(rawScan, "uuid"));
        scan.setScanTimestamp(Long.parseLong(Utils.getStringFromJSON(rawScan, "scan_timestamp")) * 1000);
        scan.setFirstLetter(Utils.getStringFromJSON(rawScan, "first_letter"));
        scan.setFullName(Utils.getStringFromJSON(rawScan, "FULL_NAME"));

        scan.setFirstName(Utils.getStringFromJSON(rawScan, "first_name"));
        scan.setLastName(Utils.getStringFromJSON(rawScan, "last_name"));
        scan.setCompany1(Utils.getStringFromJSON(rawScan, "company_1"));

        if(scan.getCategory() == null) {
            scan.setCategory(CategoryType.new_contact.name());
        }

        return scan;
    }

    /**
     * Method to start QR scanner
     *
     * @param context - application context
     */
    public static void startScanner(Context context)
    {
        // The context must be an Activity, or the cast throws ClassCastException. The result comes
        // back to that activity with request code 123, and the extra asks for QR-only scanning.
        Intent intent = new Intent(context, ScannerActivity.class);
        intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
        ((Activity) context).startActivityForResult(intent, 123);
    }
}
