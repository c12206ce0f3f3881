/*
 * Shows a chosen subset of ordered CustomSimpleCursorAdapter search sections as groups of an
 * expandable list, with each adapter's rows as that group's children. groupOrder lists every
 * candidate section in display order, and groups holds the ones currently shown. addGroup keeps
 * groups in groupOrder's relative order, and removeGroup drops a section. Both notify through
 * MainUtils.notifyAdapters after the change. Each group header shows the localized section title
 * followed by its row count.
 */
package com.sollezo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

public class SearchAdapter extends BaseExpandableListAdapter {

	public Context context;
	public ArrayList<CustomSimpleCursorAdapter> groupOrder;
	public Vector<CustomSimpleCursorAdapter> groups;

	public SearchAdapter(Context context, ArrayList<CustomSimpleCursorAdapter> groupOrder) {
		this.context = context;
		this.groups = new Vector<>();
		this.groupOrder = groupOrder;
	}

	public int addGroup(CustomSimpleCursorAdapter adapter) {
		if (!groups.contains(adapter)) {
			// Inserting before the first shown group that comes later in groupOrder keeps the
			// display order. If no shown group comes later, the adapter is appended.
			int oldPos = groupOrder.indexOf(adapter);
			int newPos = 0;
			while (newPos < groups.size() && groupOrder.indexOf(groups.get(newPos)) < oldPos) {
				newPos++;
			}
			if (newPos >= groups.size()) {
				groups.add(adapter);
			} else {
				groups.insertElementAt(adapter, newPos);
			}
		}
		MainUtils.notifyAdapters(context, Arrays.asList(new Object[]{adapter, this}));
		// For example, with groupOrder [A,B,C] and groups [A,C], adding B gives oldPos 1 and stops
		// at C, so groups becomes [A,B,C] and 1 is returned. Adding a group that is already shown
		// changes nothing but still notifies and returns its index.
		return groups.indexOf(adapter);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Joins the decimal digits: group 1 and child 23 give 123. A joined number too big for an
		// int makes parseInt throw NumberFormatException.
		return Integer.parseInt(groupPosition + "" + childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// convertView and parent are ignored, so the child adapter builds a new row on every call.
		return groups.get(groupPosition).getView(childPosition, null, null);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public CustomSimpleCursorAdapter getGroupAdapter(int groupPosition) {
		return (CustomSimpleCursorAdapter)getGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View root = View.inflate(parent.getContext(), R.layout.list_category_expandable, null);
		root.findViewById(R.id.list_category_item).setBackgroundColor(ColorUtils.getPrimaryColor());
		root.setVisibility(View.VISIBLE);

		String title = (LocalizationManager.getString(getGroupAdapter(groupPosition).getDetailSectionTitle()));

		root.findViewById(R.id.group_title).setVisibility(View.VISIBLE);
		// For example, a localized title X on a group with 4 rows shows as "X (4)".
		title += " (" + groups.get(groupPosition).getCount() + ")";

		((TextView)root.findViewById(R.id.group_title)).setText(title);

		((TextView)root.findViewById(R.id.group_title)).setTextColor(parent.getContext().getResources()
				.getColor(R.color.primary_foreground_color));

		return root;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void removeGroup(CustomSimpleCursorAdapter adapter) {
		groups.remove(adapter);
		MainUtils.notifyAdapters(context, Collections.singletonList(this));
	}
}
