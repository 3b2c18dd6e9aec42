package app.camera;

import app.camerax.support.ReplyCallback;

/** The answer of a call whose caller needs none (kind 15: JavaScriptChannel.postMessage). */
public final class MessageReply implements ReplyCallback {
    public final int kind;

    public MessageReply(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(Object value) {}

    @Override
    public void onFailure(Throwable error) {}
}
