package app.concurrent;

/** Starts the work that will complete the completer; returns a label for the future. */
public interface Resolver {
    Object resolve(Completer completer);
}
