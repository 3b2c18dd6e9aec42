/*
 * Lists eight camera error kinds, each with a code equal to its declaration position, from
 * CAMERA_DISABLED 0 through UNKNOWN 7, so it matches ordinal().
 */
package app.camerax.support;

import app.platform.ValueAdapter;

public enum CameraErrorCode {
    CAMERA_DISABLED(0),

    CAMERA_FATAL_ERROR(1),

    CAMERA_IN_USE(2),

    DO_NOT_DISTURB_MODE_ENABLED(3),

    MAX_CAMERAS_IN_USE(4),

    OTHER_RECOVERABLE_ERROR(5),

    STREAM_CONFIG(6),

    UNKNOWN(7);

    public static final ValueAdapter CONVERTER = new ValueAdapter(6);
    public final int code;

    CameraErrorCode(int index) {
        this.code = index;
    }
}
