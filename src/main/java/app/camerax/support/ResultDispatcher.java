package app.camerax.support;

import app.camerax.capture.CaptureOutcome;

/** Answers a ReplyCallback with a capture outcome, a saved file's path or a failure. */
public final class ResultDispatcher {
    private ResultDispatcher() {}

    public static void replyWithResult(CaptureOutcome outcome, ReplyCallback callback) {
        callback.onResult(outcome);
    }

    public static void replyWithFailure(ReplyCallback callback, Throwable error) {
        callback.onFailure(error);
    }

    public static void replyWithPath(String path, ReplyCallback callback) {
        callback.onResult(path);
    }
}
