/*
 * Lists six camera states, each with a code equal to its declaration position, from CLOSED 0 to
 * UNKNOWN 5.
 */
package app.camerax.support;

import app.platform.ValueAdapter;

public enum CameraState {
    CLOSED(0),

    CLOSING(1),

    OPEN(2),

    OPENING(3),

    PENDING_OPEN(4),

    UNKNOWN(5);

    public static final ValueAdapter CONVERTER = new ValueAdapter(7);
    public final int code;

    CameraState(int index) {
        this.code = index;
    }
}
