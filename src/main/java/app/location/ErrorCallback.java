/*
 * Receives an error reported only as an integer code.
 */
package app.location;

public interface ErrorCallback {
    void onError(int errorCode);
}
