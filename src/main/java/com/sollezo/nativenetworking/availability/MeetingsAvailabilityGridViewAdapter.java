/*
 * Shows one toggle button per time slot of a day. A button is checked when selectedTimes holds an
 * entry with the same date text and time range text. Toggling edits that selectedTimes list in
 * place. When the caller passes the fragment's shared list, that is the same list hasChanges
 * compares and saveAvailability sends.
 */
package com.sollezo.nativenetworking.availability;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.sollezo.R;

import java.util.ArrayList;

/**
 * Adapter that manages toggle buttons to show the user the time slots of a day
 * and to let them toggle the selected time slots
 */
public class MeetingsAvailabilityGridViewAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    public Context context;
    public ArrayList<AvailableTime> times;
    /**
     * When the constructor gets null, toggles edit this private list, which no other code holds.
     */
    public ArrayList<AvailableTime> selectedTimes = new ArrayList<>();

    public MeetingsAvailabilityGridViewAdapter(Context c, ArrayList<AvailableTime> times, ArrayList<AvailableTime> selectedTimes) {
        context = c;
        this.times = times;
        if (selectedTimes != null) {
            this.selectedTimes = selectedTimes;
        }
    }

    @Override
    public int getCount() {
        // times must not be null, since the count comes directly from it.
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View ret = convertView;
        if (convertView == null) {
            ret = View.inflate(context, R.layout.availability_toggle_button_layout, null);
        }
        AvailableTime time = times.get(position);
        String timeRange = time.getTimeRangeText();

        ToggleButton button = ret.findViewById(R.id.toggleButton);
        // The listener is removed before restoring the checked state. Otherwise setChecked on a
        // recycled button would call onCheckedChanged and change selectedTimes.
        button.setOnCheckedChangeListener(null);
        button.setChecked(false);
        for (AvailableTime t : selectedTimes) {
            // check if this was a previously marked unavailable time
            if (time.getDateText().equals(t.getDateText())
                    && t.getTimeRangeText().equals(time.getTimeRangeText())) {
                button.setChecked(true);
                break;
            }
        }
        button.setText(timeRange);
        button.setTextOff(timeRange);
        button.setTextOn(timeRange);
        // The tag carries the slot so that onCheckedChanged knows which one was toggled.
        button.setTag(time);
        button.setOnCheckedChangeListener(this);
        return ret;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button already has this state, and CompoundButton ignores an unchanged value, so
        // this does not call the listener again.
        buttonView.setChecked(isChecked);
        AvailableTime time = (AvailableTime) buttonView.getTag();
        if (!isChecked) {
            // Matching is by text, not identity, so unchecking also removes a parsed blocked span
            // equal to this slot. Only the first match is removed.
            for (int i = 0; i < selectedTimes.size(); i++) {
                AvailableTime t = selectedTimes.get(i);
                if (time.getDateText().equals(t.getDateText())
                        && t.getTimeRangeText().equals(time.getTimeRangeText())) {
                    selectedTimes.remove(i);
                    break;
                }
            }
        } else {
            // Checking adds the button's own slot object, not the parsed blocked one it may match.
            selectedTimes.add(time);
        }
    }
}
