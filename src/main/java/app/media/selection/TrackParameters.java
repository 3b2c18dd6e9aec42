package app.media.selection;

/** The track selection parameters in force. */
public final class TrackParameters {}
