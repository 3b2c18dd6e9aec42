package app.camerax.state;

/** A camera state, delivered to its observers. */
public final class CameraStateInfo {}
