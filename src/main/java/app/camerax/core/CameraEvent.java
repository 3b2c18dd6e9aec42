package app.camerax.core;

/** An event of a camera, delivered to its observers. */
public final class CameraEvent {}
