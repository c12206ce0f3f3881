package com.sollezo.utils.blockedtimes;

/**
 * A time span, in epoch seconds, during which an ad is not shown.
 */
public class BlockedTime {
    public long startTimestamp;
    public long endTimestamp;

    public BlockedTime(long startTimestamp, long endTimestamp) {
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }
}
