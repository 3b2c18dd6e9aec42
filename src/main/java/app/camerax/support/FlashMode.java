/*
 * Enumerates three flash modes, each with a code equal to its declaration position, from AUTO 0 to
 * ON 2.
 */
package app.camerax.support;

import app.platform.ValueAdapter;

public enum FlashMode {
    AUTO(0),

    OFF(1),

    ON(2);

    public static final ValueAdapter CONVERTER = new ValueAdapter(8);
    public final int code;

    FlashMode(int index) {
        this.code = index;
    }
}
