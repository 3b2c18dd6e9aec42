/*
 * Passes the main-looper test to checkState; a thread without a looper also fails, because
 * myLooper returns null there.
 */
package app.camerax.threads;

import app.util.Checks;

import android.os.Looper;

public final class Threads {
    private Threads() {}

    public static void checkMainThread() {
        Checks.checkState("Not in application's main thread", Looper.myLooper() == Looper.getMainLooper());
    }
}
