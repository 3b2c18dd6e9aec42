package app.media.analytics;

import app.media.source.MediaPeriodId;

/** When an analytics event happened, and in which media period. */
public final class EventTime {
    public final long realtimeMs;
    public final MediaPeriodId mediaPeriodId;

    public EventTime(long realtimeMs, MediaPeriodId mediaPeriodId) {
        this.realtimeMs = realtimeMs;
        this.mediaPeriodId = mediaPeriodId;
    }
}
