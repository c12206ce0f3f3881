/*
 * Callback that receives a list of schedule events when a click is reported.
 */
package com.sollezo.scheduleview.interfaces;

import com.sollezo.scheduleview.ScheduleViewEvent;

import java.util.ArrayList;

public interface ScheduleViewEventClickListener {

    void onScheduleViewEventClick(ArrayList<ScheduleViewEvent> events);
}
