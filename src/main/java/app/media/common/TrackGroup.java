package app.media.common;

/** Tracks of the same content; length is their count. */
public final class TrackGroup {
    public final int length;

    public TrackGroup(Format... formats) {
        this.length = formats.length;
    }
}
