package Y0;

/** Audio attributes of the playback whose output capabilities are tracked. */
public final class d_2 {}
