/*
 * Carries a new video size to listeners. accept casts each listener to ValueConsumer and passes
 * this event, throwing ClassCastException otherwise.
 */
package app.media.player;

import app.media.common.VideoSize;
import app.media.util.EventConsumer;
import app.util.ValueConsumer;

public final class VideoSizeEvent implements EventConsumer {
    public final VideoSize videoSize;

    public VideoSizeEvent(VideoSize videoSize) {
        this.videoSize = videoSize;
    }

    @Override
    public void accept(Object listener) {
        ((ValueConsumer) listener).accept(this);
    }
}
