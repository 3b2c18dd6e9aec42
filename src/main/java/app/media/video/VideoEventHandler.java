package app.media.video;

/** Passes the video renderer's events on to listener. */
public final class VideoEventHandler {
    public final ComponentListener listener;

    public VideoEventHandler(ComponentListener listener) {
        this.listener = listener;
    }
}
