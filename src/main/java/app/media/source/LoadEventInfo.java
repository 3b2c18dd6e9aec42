package app.media.source;

/** What a media load event is about. */
public final class LoadEventInfo {}
