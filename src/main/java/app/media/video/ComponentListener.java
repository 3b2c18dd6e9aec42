package app.media.video;

import app.camerax.support.DispatchRunnable;
import app.media.common.VideoSize;
import app.media.player.PlayerHolder;

/** Hears the video renderer's events for the player of owner. */
public final class ComponentListener {
    public final PlayerHolder owner;

    public ComponentListener(PlayerHolder owner) {
        this.owner = owner;
    }

    public void onVideoSizeChanged(VideoSize videoSize) {
        new DispatchRunnable(4, this, videoSize).run();
    }
}
