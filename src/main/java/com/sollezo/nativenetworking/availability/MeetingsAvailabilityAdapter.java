/*
 * Backs an expandable list in which each group is one MeetingsAvailabilityGridViewSectionAdapter
 * and that section supplies the group's child rows. setSection stores sections by index, rebuilds
 * the ordered list and notifies. Group 0 is special: its child is a localized header row and its
 * group header is hidden. Every other group shows the section's title and the section's grid view.
 */
package com.sollezo.nativenetworking.availability;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;

import java.util.Arrays;
import java.util.Vector;

/**
 * Expandable list adapter whose groups are MeetingsAvailabilityGridViewSectionAdapter sections;
 * group 0 is the header row
 */
public class MeetingsAvailabilityAdapter extends BaseExpandableListAdapter {

    public Context context;
    public Vector<MeetingsAvailabilityGridViewSectionAdapter> sections;

    /**
     * Keyed by the caller's index, so setting an index that is already present replaces that
     * section instead of adding another.
     */
    public SparseArray<MeetingsAvailabilityGridViewSectionAdapter> sectionsByIndex = new SparseArray<>();

    public MeetingsAvailabilityAdapter(Context c) {
        context = c;
        sections = new Vector<>();
    }

    public void setSection(int index, MeetingsAvailabilityGridViewSectionAdapter adapter) {
        sectionsByIndex.put(index, adapter);
        // The list is rebuilt from the SparseArray, which iterates keys in ascending order, so
        // group positions follow the keys. For example, setting indices 2, 0 and 1 in that order
        // still gives groups 0, 1, 2.
        sections.clear();
        for (int i = 0; i < sectionsByIndex.size(); i++) {
            sections.add(sectionsByIndex.valueAt(i));
        }
        MainUtils.notifyAdapters(context, Arrays.asList(new Object[]{adapter, this}));
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id joins the decimal digits of both positions, so group 2, child 13 gives "213" and
        // then 213.
        return Integer.parseInt(String.valueOf(groupPosition) + childPosition);
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Group 0's single child is always the header, whatever section is stored at index 0.
        if (groupPosition == 0) {
            // this is the header row, always the first group
            View ret = View.inflate(context, R.layout.nn_meetings_availability_header_layout, null);
            TextView txtTop = ret.findViewById(R.id.txtAvailabilityTop);
            txtTop.setText(LocalizationManager.getString("availability_header_row_top"));
            TextView txtBottom = ret.findViewById(R.id.txtAvailabilityBottom);
            txtBottom.setText(LocalizationManager.getString("availability_header_row_bottom"));
            return ret;
        } else {
            // With a null convertView the section inflates a new row each time, and a null parent
            // is fine because the section never reads it.
            return sections.get(groupPosition).getView(childPosition, null, null);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Section adapters report a count of 1, so each group has one child row holding that day's
        // grid.
        return sections.get(groupPosition).getCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View ret = View.inflate(parent.getContext(), R.layout.detail_view_group_header, null);
        RelativeLayout layout = ret.findViewById(R.id.layoutGroup);
        TextView txtTitle = ret.findViewById(R.id.txt_vw_group_title);
        // Group 0 still gets an inflated view, but with its bar and title hidden, so only the
        // header child shows.
        if (!isSectionGroup(groupPosition)) {
            layout.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);
            return ret;
        }
        layout.setBackgroundColor(context.getResources().getColor(R.color.detail_view_background_color));
        txtTitle.setText(sections.get(groupPosition).getTitle());
        txtTitle.setTextColor(ColorUtils.getPrimaryColor());
        return ret;
    }

    public final boolean isSectionGroup(int groupPosition) {
        return groupPosition != 0;
    }

    @Override
    public MeetingsAvailabilityGridViewSectionAdapter getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }
}
