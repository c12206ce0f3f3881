package com.sollezo.interfaces;

import com.sollezo.nativenetworking.database.Attendee;

/**
 * One callback covers both sent and accepted meeting requests, passing the attendee.
 */
public interface OnMeetingRequestListener {
    /**
     * This is called when a meeting request has been sent or accepted
     *
     * @param attendee to be contacted
     */
    void onMeetingRequest(Attendee attendee);
}
