/*
 * Holds a player's current video size and format, with separate dispatchers for general and
 * counter listeners plus an analytics collector.
 */
package app.media.player;

import app.media.analytics.AnalyticsCollector;
import app.media.common.Format;
import app.media.common.VideoSize;
import app.media.dispatch.EventDispatcher;

/** A player's video state and the listeners told about it. */
public final class PlayerImpl {
    public final EventDispatcher listeners = new EventDispatcher(0);
    public final EventDispatcher counterTarget = new EventDispatcher(0);
    public final AnalyticsCollector analytics = new AnalyticsCollector();
    /**
     * Both video fields start null and stay mutable, so readers must allow null.
     */
    public VideoSize videoSize;
    public Format videoFormat;
}
