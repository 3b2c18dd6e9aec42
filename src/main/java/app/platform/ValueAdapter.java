package app.platform;

import app.camerax.support.CameraErrorCode;
import app.camerax.support.CameraState;
import app.camerax.support.FlashMode;

/**
 * Kinds 6, 7 and 8 convert a code to the constant of CameraErrorCode, CameraState and FlashMode;
 * other kinds stand for the file results of an image capture.
 */
public final class ValueAdapter {
    public final int kind;

    public ValueAdapter(int kind) {
        this.kind = kind;
    }

    /** The constant whose code is given (codes equal ordinals), or null for an unknown code. */
    public Enum<?> ofCode(int code) {
        Enum<?>[] constants = kind == 6 ? CameraErrorCode.values() : kind == 7 ? CameraState.values() : FlashMode.values();
        return code >= 0 && code < constants.length ? constants[code] : null;
    }
}
