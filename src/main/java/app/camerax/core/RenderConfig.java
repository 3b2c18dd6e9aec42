package app.camerax.core;

/** The configuration a GlRenderer is initialised with. */
public final class RenderConfig {}
