/*
 * Models one scheduled item in a location between two Calendar times, plus display state: a track
 * color defaulting to -1, a favorite flag and the EventRect assigned to it. Equality and hashing
 * rest only on the id; name, location and times play no part.
 */
package com.sollezo.scheduleview;

import java.util.Calendar;

public class ScheduleViewEvent {

    public String id; //needs to be unique
    public String name;
    public Location location;
    public Calendar startTime;
    public Calendar endTime;
    public int trackColor = -1;
    public EventRect eventRect;
    public boolean favorited = false;

    public ScheduleViewEvent(String id, String name, Location location, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Leaves id and both times null; the overlap and sort helpers in ScheduleViewUtil dereference
     * these, so they must be set before such an event reaches them.
     */
    public ScheduleViewEvent(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public EventRect getEventRect() {
        return eventRect;
    }

    public void setEventRect(EventRect eventRect) {
        this.eventRect = eventRect;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ScheduleViewEvent.class != o.getClass()) return false;

        ScheduleViewEvent that = (ScheduleViewEvent) o;

        // A null id makes this event unequal to every other instance, even another with a null id;
        // only the identity check above matches it.
        if (id == null) return false;
        if (!id.equals(that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals, since such an event only equals itself.
        return id != null ? id.hashCode() : 0;
    }

    public Calendar getEndTimeCalendar() {
        return this.endTime;
    }

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public Calendar getStartTimeCalendar() {
        return this.startTime;
    }

    public int getTrackColor() {
        return this.trackColor;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }
}
