package app.camerax.imagecapture;

import app.util.Checks;

import java.util.concurrent.CompletableFuture;

/** A capture request's callback; aborted requests deliver nothing, and it completes once. */
public final class RequestCallback {
    public final CaptureTarget target;
    public final CompletableFuture<Void> captureFuture = new CompletableFuture<>();
    public boolean aborted;
    public boolean completed;

    public RequestCallback(CaptureTarget target) {
        this.target = target;
    }

    public void markComplete() {
        Checks.checkState("The callback can only complete once.", !completed);
        completed = true;
    }
}
