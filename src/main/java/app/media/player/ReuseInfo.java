package app.media.player;

/** How a decoder was reused for a new format. */
public final class ReuseInfo {}
