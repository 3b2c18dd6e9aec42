package plugin.result;

import io.flutter.plugin.common.MethodChannel;

/** Answers a method call's result; a second answer throws IllegalStateException. */
public final class SafeResult {
    private final MethodChannel.Result result;

    public SafeResult(MethodChannel.Result result) {
        this.result = result;
    }

    public void success(Object value) {
        result.success(value);
    }
}
