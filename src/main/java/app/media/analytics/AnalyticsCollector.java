package app.media.analytics;

import app.media.dispatch.EventDispatcher;
import app.media.source.MediaPeriodId;
import app.media.util.EventConsumer;

import android.os.SystemClock;

/** Sends the player's analytics events, each with its event time, to the analytics listeners. */
public final class AnalyticsCollector {
    /** The media periods being played and being read. */
    public static final class QueueTracker {
        public MediaPeriodId currentPeriod;
        public MediaPeriodId readingPeriod;
    }

    public final QueueTracker queueTracker = new QueueTracker();
    public final EventDispatcher listeners = new EventDispatcher(0);

    public EventTime generateEventTime(MediaPeriodId mediaPeriodId) {
        return new EventTime(SystemClock.elapsedRealtime(), mediaPeriodId);
    }

    public EventTime generateReadingEventTime() {
        return generateEventTime(queueTracker.readingPeriod);
    }

    public void sendEvent(EventTime eventTime, int eventId, EventConsumer event) {
        listeners.sendEvent(eventId, event);
    }
}
