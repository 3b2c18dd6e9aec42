package plugin.handler;

import io.flutter.plugin.common.MethodChannel;

/** A method call's result, answered from the main thread. */
public final class ResultPoster {
    public final MethodChannel.Result result;

    public ResultPoster(MethodChannel.Result result) {
        this.result = result;
    }
}
