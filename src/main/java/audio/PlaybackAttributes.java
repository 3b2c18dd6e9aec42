package audio;

/** Audio attributes of the playback whose output capabilities are tracked. */
public final class PlaybackAttributes {}
