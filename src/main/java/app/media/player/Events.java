/*
 * Sends one event to every listener of a dispatcher, using event id -1.
 */
package app.media.player;

import app.media.dispatch.EventDispatcher;
import app.media.util.EventConsumer;

public final class Events {
    private Events() {}

    public static void dispatch(EventDispatcher target, EventConsumer event) {
        target.sendEvent(-1, event);
    }
}
