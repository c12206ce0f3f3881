/*
 * Shows one HTML column from the bound cursor's first row as a single text item with clickable
 * links. getCount reports one row only when the base adapter's hasDataToDisplay is true. getView
 * copies that row into ContentValues and binds the value named by valueColumn.
 */
package com.sollezo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollezo.R;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.utils.HtmlUtils;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class DescriptionSectionAdapter extends MegCursorAdapter {

	/**
	 * Column name given to the constructor and looked up in the copied row values; if no column
	 * has this name, getAsString returns null.
	 */
	public String				valueColumn;
	
	public Context				context;

	public DescriptionSectionAdapter(final Context context, final int layout, final Cursor c, final String[] from, final int[] to, final int flags, final String columnName) {
		
		super(context, layout, c, from, to, flags);

		this.context = context;
		this.valueColumn = columnName;
	}
	
	@Override
	public Object getItem(int position) {
		
		// Item and id are unused because the section has at most one row.
		return null;
	}
	
	@Override
	public long getItemId(int position) {

		return 0;
	}
	
	@Override
	public int getCount() {
		
		return super.hasDataToDisplay() ? 1 : 0;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {

		View itemView;
		
		if (convertView != null) {
			
			// A recycled view is reused, and its text is bound again below.
			itemView = convertView;
		} else {
			
			itemView = View.inflate(context, R.layout.detail_view_section_description_item, null);
		}
		
		TextView txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
		
		// Set on every bind, recycled views included, so links in the HTML respond to taps.
		txtDescription.setMovementMethod(BetterLinkMovementMethod.newInstance());
		txtDescription.setLinksClickable(true);
		
		Cursor cursor = getCursor();

		if (cursor != null && !cursor.isClosed()) {
			
			if (cursor.getCount() > 0) {
				
				if (cursor.moveToFirst()) {

					ContentValues values = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(cursor, values);
					String html = values.getAsString(valueColumn);
					HtmlUtils.bindHtmlToTextView(context, html, txtDescription);
				}
			}
		}

		// Applied after binding, so the color is set even when the cursor is missing or empty.
		txtDescription.setTextColor(context.getResources().getColor(R.color.secondary_foreground_color));
		
		return itemView;
	}
}
