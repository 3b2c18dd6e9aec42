/*
 * Receives a load event with its window index and media period.
 */
package app.media.source;

public interface SourceEventListener {
    void dispatch(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo);
}
