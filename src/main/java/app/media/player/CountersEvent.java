/*
 * Carries decoder counters with their event time and kind. accept casts the listener to
 * ValueConsumer and hands it this whole event, so a listener of any other type throws
 * ClassCastException.
 */
package app.media.player;

import app.media.analytics.EventTime;
import app.media.util.EventConsumer;
import app.util.ValueConsumer;

/** Decoder counters at an event time (kind 8: the video decoder was disabled). */
public final class CountersEvent implements EventConsumer {
    public final EventTime eventTime;
    public final DecoderCounters counters;
    public final int kind;

    public CountersEvent(EventTime eventTime, DecoderCounters counters, int kind) {
        this.eventTime = eventTime;
        this.counters = counters;
        this.kind = kind;
    }

    @Override
    public void accept(Object listener) {
        ((ValueConsumer) listener).accept(this);
    }
}
