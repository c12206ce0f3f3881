/*
 * Builds one day's section: exactly one child row holding a GridView. That grid is given a new
 * grid adapter over the day's slots and the shared selectedTimes. The outer adapter shows the
 * title in the group header.
 */
package com.sollezo.nativenetworking.availability;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.sollezo.R;
import com.sollezo.utils.GridViewUtils;

import java.util.ArrayList;

/**
 * Adapter that consists of a section to build MeetingsAvailabilityAdapter
 * a section is 1 day
 * sample:
 *      Monday, 5.10.2009
 *          |9.00 - 9.15|   |9.15 - 9.30|
 *          |9.30 - 9.45|   |9.45 - 10.00|
 *
 */
public class MeetingsAvailabilityGridViewSectionAdapter extends BaseAdapter {

    public final ArrayList<AvailableTime> times;
    public String title;
    public Context context;
    public GridView gridView;
    public ArrayList<AvailableTime> selectedTimes;

    public MeetingsAvailabilityGridViewSectionAdapter(Context c, ArrayList<AvailableTime> dataItems, ArrayList<AvailableTime> selectedTimes) {
        context = c;
        times = dataItems;
        // The header section passes null, and an own empty list is used instead.
        this.selectedTimes = selectedTimes == null ? new ArrayList<>() : selectedTimes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        if (convertView == null) {
            ret = View.inflate(context, R.layout.nn_meetings_availability_gridview_layout, null);
        }
        // The field is overwritten with the grid from each new row view.
        gridView = ret.findViewById(R.id.gridView);

        // A new grid adapter is made on every call, so the button states are always rebuilt from
        // the current selectedTimes.
        MeetingsAvailabilityGridViewAdapter gridViewAdapter = new MeetingsAvailabilityGridViewAdapter(context, times, selectedTimes);
        gridView.setAdapter(gridViewAdapter);

        GridViewUtils.setGridViewHeight(context, gridView);
        return ret;
    }

    @Override
    public int getCount() {
        // A whole day is a single child row, so the outer adapter gives each group one child.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The outer adapter's getChild returns this value, so it is always null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
