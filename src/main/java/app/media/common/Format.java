package app.media.common;

/** The format of a media track. */
public final class Format {}
