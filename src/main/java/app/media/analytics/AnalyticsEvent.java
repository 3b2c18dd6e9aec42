package app.media.analytics;

import app.media.util.EventConsumer;
import app.util.ValueConsumer;

/** An analytics event of the given kind (12: the video input format changed). */
public final class AnalyticsEvent implements EventConsumer {
    public final int kind;

    public AnalyticsEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object listener) {
        ((ValueConsumer) listener).accept(this);
    }
}
