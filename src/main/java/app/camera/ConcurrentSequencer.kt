package app.camera

/** Orders work that arrives from several threads. */
class ConcurrentSequencer
