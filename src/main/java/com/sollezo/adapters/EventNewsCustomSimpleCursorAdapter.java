/*
 * Adapts event news cursor rows. After the base class builds each row, it colors the title by read
 * state, shows a formatted publish date above and a description of up to two lines below, then
 * configures the row background. Rows without a cell holder are returned untouched. A missing
 * title, top or bottom view returns the row early, and any exception is printed and the partly
 * styled row is still returned. Section values are turned into display dates through the news RSS
 * date helper.
 */
package com.sollezo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollezo.R;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.news.NewsRSSUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.widget.MegTextView;

import java.util.Objects;

public class EventNewsCustomSimpleCursorAdapter extends CustomSimpleCursorAdapter {

    public Context newsContext;

    public EventNewsCustomSimpleCursorAdapter(Context context, int layout, Cursor c,
                                              String[] from, int[] to) {
        super(context, layout, c, from, to);
        newsContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        if (v.findViewById(R.id.cell_holder) == null) {
            return v;
        }

        try {

            // The item is the cursor moved to this row. A null or closed cursor leaves the base
            // row as is.
            final Cursor item = (Cursor)this.getItem(position);

            if(item == null) {
                return v;
            }

            if(item.isClosed()) {
                return v;
            }

            // A READ value of 1 means read. Read titles use the default font color and unread
            // titles the primary title color.
            int read = item.getInt(item.getColumnIndex(EntityColumns.EVENT_NEWS.READ));
            boolean readNews = (read == 1);

            String pubdate = item.getString(item.getColumnIndex(EntityColumns.EVENT_NEWS.PUB_DATE));
            String date = NewsRSSUtils.getRssNewsDisplayDateAndTime(newsContext, pubdate);
            String description = item.getString(item.getColumnIndex(EntityColumns.EVENT_NEWS.DESCRIPTION));


            if (description != null) {
                // Removes the platform line separator and trims, so a multi-line description reads
                // as one run of text in the two-line box. A missing line.separator property makes
                // requireNonNull throw, which the catch below handles.
                description = description.replaceAll(Objects.requireNonNull(System.getProperty("line.separator")), "").trim();
            }


            TextView txtRowTitle = (TextView) v.findViewById(R.id.rowTitle);

            if (txtRowTitle != null) {

                int titleTextColor = readNews ? newsContext.getResources().getColor(R.color.default_font_color) : ColorUtils.getPrimaryTitleColor();
                txtRowTitle.setTextColor(titleTextColor);
            }
            else {
                // A missing title, top or bottom view ends styling before configureCellBackground
                // runs.
                return v;
            }


            TextView txtRowTop = (TextView) v.findViewById(R.id.rowTop);

            if (txtRowTop != null) {

                txtRowTop.setVisibility(View.GONE);

                // The date is shown only when it is non-empty and isDisplaySection() is false.
                // Otherwise the top view stays hidden.
                if (!(TextUtils.isEmpty(date) || isDisplaySection())) {
                    txtRowTop.setVisibility(View.VISIBLE);
                    txtRowTop.setText(date);
                }
            }
            else {
                return v;
            }


            TextView txtRowBottom = (TextView) v.findViewById(R.id.rowBottom);

            if (txtRowBottom != null) {

                txtRowBottom.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(description)) {
                    txtRowBottom.setVisibility(View.VISIBLE);
                    txtRowBottom.setText(description);
                    txtRowBottom.setSingleLine(false);
                    txtRowBottom.setMaxLines(2);
                    txtRowBottom.setEllipsize(TextUtils.TruncateAt.END);

                    if (txtRowBottom instanceof MegTextView) {
                        ((MegTextView)txtRowBottom).setupItalicsTextStyle();
                    }
                }
            }
            else {
                return v;
            }

            configureCellBackground(v, position);

        }
        catch (Exception e) {
            // Any failure while reading the cursor or styling the row is only printed, and the row
            // is returned as styled so far.
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public String convertSectionValue(String value) {
        // Section labels take the raw publish date value and pass it through the RSS display-date
        // formatter.
        return NewsRSSUtils.getRssNewsDisplayDate(newsContext, value);
    }

}
