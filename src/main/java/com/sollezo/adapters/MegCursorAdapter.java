/*
 * Binds cursor rows to views through SimpleCursorAdapter and also carries detail-view context for
 * whoever builds the list: an attendee, a scan, an entity alias, a link with its uuid, a query
 * provider, section names and a click-listener manager. Each of these is a plain field with a
 * getter and setter. The `from` column names are kept so hasDataToDisplay can tell whether the
 * first row has any non-empty bound value. setMeglink derives entity and uuid from the link, so a
 * later setEntity or setUuid call overwrites those derived values.
 */
package com.sollezo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.detailview.DetailViewActionListenerManager;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.scan.database.Scan;

public class MegCursorAdapter extends SimpleCursorAdapter
{
	public Attendee attendee;
	public DatabaseEntityHelper.DatabaseEntityAliases entity;
	public Scan detailViewScan;
	public String detailSectionTitle;
	public Meglink meglink;
	public ListQueryProvider queryProvider;
	public String section;
	public String uuid;
	public DetailViewActionListenerManager onClickListenersManager;
	/**
	 * Holds the same `from` array given to the superclass; only hasDataToDisplay reads it, so it
	 * does not change which columns the superclass binds.
	 */
	public String[] dataColumns;

	public MegCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
	{
		super(context, layout, c, from, to, flags);
		dataColumns = from;
	}

	public DetailViewActionListenerManager getOnClickListenersManager(){
		return onClickListenersManager;
	}

	public Attendee getAttendee()
	{
		return attendee;
	}

	public String getDetailSectionTitle()
	{
		return this.detailSectionTitle;
	}

	public Scan getDetailViewScan(){
		return detailViewScan;
	}

	public DatabaseEntityHelper.DatabaseEntityAliases getEntity()
	{
		return entity;
	}


	public Meglink getMeglink()
	{
		return meglink;
	}

	public ListQueryProvider getQueryProvider()
	{
		return queryProvider;
	}

	public String getSection()
	{
		return section;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		return view;
	}

	/**
	 * @return true if any of the mapped columns of the first row is not empty
	 */
	public boolean hasDataToDisplay() {
		Cursor c = getCursor();
		if (c == null || c.isClosed()) {
			return false;
		}
		if (c.getCount() <= 0) {
			return false;
		}
		if (dataColumns == null) {
			return false;
		}
		// Moves the cursor to its first row as a side effect, and only that row is checked.
		// Columns missing from the cursor (index -1) are skipped, and null or "" both count as
		// empty. For example, with columns {name, title}, name="" and title="x" give true.
		if (c.moveToFirst()) {
			for (String column : dataColumns) {
				int index = c.getColumnIndex(column);
				if (index < 0) {
					continue;
				}
				if (!TextUtils.isEmpty(c.getString(index))) {
					return true;
				}
			}
		}

		return false;
	}

	public void setAttendee(Attendee attendee)
	{
		this.attendee = attendee;
	}

	public void setDetailSectionTitle(String title)
	{
		this.detailSectionTitle = title;
	}

	public void setDetailViewScan(Scan s){
		detailViewScan = s;
	}

	public void setEntity(DatabaseEntityHelper.DatabaseEntityAliases entity)
	{
		this.entity = entity;
	}

	public void setMeglink(Meglink link)
	{
		this.meglink = link;
		// The link must not be null, since its entity and uuid are read at once.
		this.entity = link.getEntity();
		this.uuid = link.getUuid();
	}

	public void setMeglink(String meglink)
	{
		this.meglink = new Meglink(meglink);
		this.entity = this.meglink.getEntity();
		this.uuid = this.meglink.getUuid();
	}

	public void setQueryProvider(ListQueryProvider queryProvider)
	{
		this.queryProvider = queryProvider;
	}

	public void setSection(String section)
	{
		this.section = section;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public void setOnClickListenersManager(DetailViewActionListenerManager onClickListenersManager) {
		this.onClickListenersManager = onClickListenersManager;
	}
}
