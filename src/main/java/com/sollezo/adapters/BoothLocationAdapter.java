/*
 * Booth list adapter that shows the booth number in rowBottom. When the row carries a location
 * uuid, it also replaces the title with that location's ROW_TOP. Each getView copies the current
 * cursor row into ContentValues. For rows with a location, it then runs a separate database query
 * for the first matching location row.
 */
package com.sollezo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollezo.R;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.utils.ColorUtils;

public class BoothLocationAdapter extends CustomSimpleCursorAdapter {

    public BoothLocationAdapter(Context context, int layout, Cursor c,
                                String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView title = (TextView) view.findViewById(R.id.rowTitle);

        title.setTextColor(ColorUtils.getPrimaryTitleColor());

        TextView rowbottom = (TextView) view.findViewById(R.id.rowBottom);
        rowbottom.setVisibility(View.VISIBLE);

        ContentValues contentValues = new ContentValues();
        Cursor c = ((Cursor)getItem(position));
        DatabaseUtils.copyCursorToContentValues(c, contentValues);
        // ContentValues.getAsString returns null for a missing key, which leaves rowBottom empty.
        rowbottom.setText(contentValues.getAsString(EntityColumns.BOOTH_NUMBER));

        String locationUUID = contentValues.getAsString(EntityColumns.LOCATION);


        // With no location uuid, no lookup result, or an empty ROW_TOP, the title keeps the text
        // bound by super.
        if (!TextUtils.isEmpty(locationUUID)) {
            ContentValues contentValues2 = DBQueriesProvider
                    .getLocationFirstRowQuery(parent.getContext(),
                            locationUUID, EntityColumns.UUID, false)
                    .toContentValues(parent.getContext());
            if (contentValues2 != null) {

                String roundView = contentValues2
                        .getAsString(EntityColumns.ROW_TOP);
                if (!TextUtils.isEmpty(roundView)) {
                    title.setText(roundView);
                }
            }
        }
        return view;
    }
}
