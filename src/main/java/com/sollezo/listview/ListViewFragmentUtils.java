/*
 * Builds the spinner adapters that lists use as filters, and the SQL fragments that narrow list
 * queries. Each adapter method returns a MultiAdapter that stacks one-row title adapters from
 * AdapterFactory. The booth-location and track methods add a cursor adapter below the title rows,
 * and its row views are recolored with ColorUtils' secondary colors. getSearchQueriesArray turns
 * free text into LIKE fragments, and getSessionsQuery appends a parent-session condition to a
 * selection; callers join these strings into their own queries.
 */
package com.sollezo.listview;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MEGArrayAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ListViewFragmentUtils {

    /**
     * Treats text as a localization key. Returns an empty MultiAdapter when the key is empty or
     * LocalizationManager yields an empty string; otherwise the adapter holds one title row with
     * the localized text.
     */
    public static MultiAdapter getTextMultiAdapter(Context context, String text) {
        MultiAdapter multiAdapter = new MultiAdapter(context);

        if (TextUtils.isEmpty(text))
            return multiAdapter;

        String allTracksString = LocalizationManager.getString(text);
        if (TextUtils.isEmpty(allTracksString))
            return multiAdapter;

        MEGArrayAdapter<String> allTracksAdapter = AdapterFactory.getArrayAdapterForFilterTitle(context, getSpinnerLayout(), new String[]{allTracksString});
        multiAdapter.addAdapter(allTracksAdapter);

        return multiAdapter;
    }

    /**
     * Every adapter here uses this layout. The getView overrides look up spinner_text and
     * spinnerColor inside it, so a layout without those ids silently skips those steps through the
     * null checks.
     */
    public static int getSpinnerLayout() {
        return R.layout.spinner_list_item;
    }

    /**
     * Rows come in this order: the localized all_locations title, then an extra title row only
     * when DatabaseUtils.hasEmptyLocations reports empty locations for dbEntity, then the cursor
     * rows.
     */
    public static MultiAdapter getBoothLocationsAdapter(Context context, DatabaseEntityHelper.DatabaseEntityAliases dbEntity) {
        MultiAdapter multiAdapter = new MultiAdapter(context);

        String allLocationsString = LocalizationManager.getString("all_locations");
        MEGArrayAdapter<String> allLocationsAdapter = AdapterFactory.getArrayAdapterForFilterTitle(context, getSpinnerLayout(), new String[]{allLocationsString});
        multiAdapter.addAdapter(allLocationsAdapter);

        if (DatabaseUtils.hasEmptyLocations(context, dbEntity)) {
            String emptyLocationsString = LocalizationManager.getString("*");
            MEGArrayAdapter<String> nullLocationsAdapter = AdapterFactory.getArrayAdapterForFilterTitle(context, getSpinnerLayout(), new String[]{emptyLocationsString});
            multiAdapter.addAdapter(nullLocationsAdapter);
        }


        // Created with a null cursor, and binds only ROW_TOP to spinner_text.
        CustomSimpleCursorAdapter adapter = new CustomSimpleCursorAdapter(context, getSpinnerLayout(), null, new String[]{EntityColumns.ROW_TOP}, new int[]{R.id.spinner_text}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView binds the row first. The code below only restyles it and rewrites
                // the text when ROW_TOP is non-null, so a null value keeps whatever super bound.
                View v = super.getView(position, convertView, parent);
                v.setBackgroundColor(ColorUtils.getSecondaryColor());

                Cursor cursor = (Cursor) getItem(position);
                if (cursor != null) {
                    String text = cursor.getString(cursor.getColumnIndex(EntityColumns.ROW_TOP));

                    TextView tv = (TextView) v.findViewById(R.id.spinner_text);
                    if (tv != null) {
                        if (text != null)
                            tv.setText(text);
                        tv.setTextColor(ColorUtils.getSecondaryForegroundColor());
                    }
                }

                // Location rows carry no color, so the swatch is hidden on every row, including
                // when getItem returns null.
                View spinnerColorView = v.findViewById(R.id.spinnerColor);
                if (spinnerColorView != null)
                    spinnerColorView.setVisibility(View.GONE);

                return v;
            }
        };

        multiAdapter.addAdapter(adapter);

        return multiAdapter;
    }

    /**
     * Unlike getTextMultiAdapter, allTracksFilter is used as the title text as given: it is not
     * looked up as a localization key and not checked for empty.
     */
    public static MultiAdapter getTracksAdapter(Context context, String allTracksFilter) {
        MultiAdapter multiAdapter = new MultiAdapter(context);


        MEGArrayAdapter<String> allTracksAdapter = AdapterFactory.getArrayAdapterForFilterTitle(context, getSpinnerLayout(), new String[]{allTracksFilter});
        multiAdapter.addAdapter(allTracksAdapter);

        //add cursor adapter
        CustomSimpleCursorAdapter adapter = new CustomSimpleCursorAdapter(context, getSpinnerLayout(), null, new String[]{EntityColumns.TRACK.TITLE}, new int[]{R.id.spinner_text}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                v.setBackgroundColor(ColorUtils.getSecondaryColor());

                Cursor cursor = (Cursor) getItem(position);
                if (cursor != null) {
                    //fill text
                    String trackTitle = cursor.getString(cursor.getColumnIndex(EntityColumns.TRACK.TITLE));


                    TextView tv = (TextView) v.findViewById(R.id.spinner_text);
                    if (tv != null) {
                        if (trackTitle != null)
                            tv.setText(trackTitle);
                        tv.setTextColor(ColorUtils.getSecondaryForegroundColor());
                    }

                    //set colors
                    final String backgroundColor = cursor.getString(cursor.getColumnIndex(EntityColumns.TRACK.COLOR));
                    final View spinnerColorView = v.findViewById(R.id.spinnerColor);

                    // TRACK.COLOR must hold a decimal integer string, used as the ARGB color.
                    // Integer.parseInt throws NumberFormatException for any other text, and the
                    // exception leaves getView. A null or empty color hides the swatch instead.
                    if (spinnerColorView != null) {
                        if (!TextUtils.isEmpty(backgroundColor)) {
                            spinnerColorView.setVisibility(View.VISIBLE);
                            spinnerColorView.setBackgroundColor(Integer.parseInt(backgroundColor));
                        } else
                            spinnerColorView.setVisibility(View.GONE);
                    }
                }

                return v;
            }
        };
        multiAdapter.addAdapter(adapter);

        return multiAdapter;
    }

    /**
     * Each space-separated word yields three LIKE fragments: lower-cased, upper-cased and as
     * typed, using the default locale. For example, "Tom's bar" gives six entries: " like
     * '%tom''s%'", " like '%TOM''S%'", " like '%Tom''s%'", then the same three for bar. A null
     * filter throws, and two spaces in a row produce an empty tag whose fragment is " like '%%'".
     */
    public static String[] getSearchQueriesArray(String filter) {
        String[] tags = filter.split(" ");
        ArrayList<String> filterArrayList = new ArrayList<>();
        for (String tag : tags) {
            // escape single quotes so the tag stays inside the SQL string literal
            String escapedTag = tag.replace("'", "''");
            filterArrayList.add(" like '%" + escapedTag.toLowerCase(Locale.getDefault()) + "%'");
            filterArrayList.add(" like '%" + escapedTag.toUpperCase(Locale.getDefault()) + "%'");
            filterArrayList.add(" like '%" + escapedTag + "%'");
        }

        return filterArrayList.toArray(new String[filterArrayList.size()]);
    }

    /**
     * The four branches cover every flag combination, so parentQueryString is always set. With
     * both flags false, the condition requires PARENT to be both null and not null, which no row
     * meets.
     */
    public static String getSessionsQuery(String initialQuery, boolean showNullParent, boolean showNotNullParent) {
        String parentQueryString = null;
        if (showNotNullParent && showNullParent) {
            /*show sessions with and without a parent*/
            parentQueryString = EntityColumns.SESSION.PARENT.concat(" is null ").concat(" || ").concat(EntityColumns.SESSION.PARENT).concat(" is not null ");
        } else if (!showNotNullParent && showNullParent) {
            parentQueryString = EntityColumns.SESSION.PARENT.concat(" is null ");
        } else if (showNotNullParent && !showNullParent) {
            parentQueryString = EntityColumns.SESSION.PARENT.concat(" is not null ");
        } else if (!showNotNullParent && !showNullParent) {
            parentQueryString = EntityColumns.SESSION.PARENT.concat(" is null ").concat(" AND ").concat(EntityColumns.SESSION.PARENT).concat(" is not null ");
        }

        if (!TextUtils.isEmpty(parentQueryString)) {
            // Example: initialQuery "a=1" with only showNullParent set gives "a=1 AND (PARENT is
            // null )", where PARENT is EntityColumns.SESSION.PARENT. An empty or null initialQuery
            // is replaced by the bare parent condition.
            if (!TextUtils.isEmpty(initialQuery))
                initialQuery += " AND (" + parentQueryString + ")";
            else
                initialQuery = parentQueryString;
        }

        return initialQuery;
    }


}
