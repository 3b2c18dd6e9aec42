package app.camerax.support;

/** Receives the answer of a call made for the Dart side: a result or a failure. */
public interface ReplyCallback {
    void onResult(Object value);

    void onFailure(Throwable error);
}
