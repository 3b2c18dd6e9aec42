package app.media.player;

import app.media.util.EventConsumer;
import app.util.ValueConsumer;

/** A decoder's statistics, told to the player's counter listeners. */
public final class DecoderStats implements EventConsumer {
    @Override
    public void accept(Object listener) {
        ((ValueConsumer) listener).accept(this);
    }
}
