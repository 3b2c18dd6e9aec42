package app.media.player;

/** A decoder's counters; read under its monitor. */
public final class DecoderCounters {}
