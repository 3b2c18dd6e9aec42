package app.media.source;

/** Names a media period. */
public final class MediaPeriodId {}
