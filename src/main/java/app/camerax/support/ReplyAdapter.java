package app.camerax.support;

import app.camera.Failures;
import app.camera.MessageBridge;

import java.util.List;

/**
 * Kind 26 turns a message reply into a result: a list of one value is a success, a longer list is
 * the error [code, message, details], and no reply at all means the channel could not be reached.
 */
public final class ReplyAdapter implements MessageBridge.Reply {
    public final ReplyCallback callback;
    public final int kind;

    public ReplyAdapter(ReplyCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void reply(Object message, String channel) {
        if (!(message instanceof List)) {
            callback.onFailure(Failures.create("channel-error", "Unable to establish connection on channel: '" + channel + "'.", ""));
            return;
        }
        List<?> list = (List<?>) message;
        if (list.size() > 1) {
            callback.onFailure(new PluginError((String) list.get(0), (String) list.get(1), (String) list.get(2)));
        } else {
            callback.onResult(list.isEmpty() ? null : list.get(0));
        }
    }
}
