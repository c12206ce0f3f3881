package com.sollezo.utils.blockedtimes;

import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.utils.BroadcastUtils;

/**
 * Ads are hidden while the current time lies in one of their blocked time spans. Times are epoch
 * seconds, as the ads configurations give them.
 */
public class BlockedAdsUtils {

    /**
     * True from the start second up to, but not including, the end second.
     */
    public static boolean isBlocked(long startTimestamp, long endTimestamp) {
        long now = System.currentTimeMillis() / 1000;
        return startTimestamp <= now && now < endTimestamp;
    }

    /**
     * Asks the main activity to refresh itself at the given second, so an ad disappears when its
     * span starts and comes back when it ends. The activity ignores times already passed.
     */
    public static void startTimer(long timestamp) {
        BroadcastEvent event = new BroadcastEvent(BroadcastEvent.BroadcastEventAction.START_UPDATE_TIMER);
        event.setMessage(timestamp);
        BroadcastUtils.sendBroadcastEvent(event);
    }
}
