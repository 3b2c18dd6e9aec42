/*
 * Pairs a capture request's id with the RequestCallback that delivers its results to the target.
 */
package app.camerax.imagecapture;

public final class ProcessingRequest {
    public final int requestId;
    public final RequestCallback callback;

    public ProcessingRequest(int requestId, RequestCallback callback) {
        this.requestId = requestId;
        this.callback = callback;
    }
}
