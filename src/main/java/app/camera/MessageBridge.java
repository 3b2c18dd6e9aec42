package app.camera;

import app.camerax.core.CaptureException;
import app.camerax.support.ReplyCallback;
import app.camerax.support.ResultDispatcher;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Arrays;

/**
 * Either a message channel to the Dart side (messenger, name, codec), or the listener of an image
 * saved to target, answering callback.
 */
public final class MessageBridge {
    /** Gets the Dart side's answer, or null when nothing answered, with the channel's name. */
    public interface Reply {
        void reply(Object message, String channel);
    }

    public final BinaryMessenger messenger;
    public final String name;
    public final MessageCodec<?> codec;
    public final File target;
    public final ReplyCallback callback;

    public MessageBridge(BinaryMessenger messenger, String name, MessageCodec<?> codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.target = null;
        this.callback = null;
    }

    public MessageBridge(File target, ReplyCallback callback) {
        this.messenger = null;
        this.name = null;
        this.codec = null;
        this.target = target;
        this.callback = callback;
    }

    public void send(Object message, Reply reply) {
        messenger.send(name, message, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.reply(result, name);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.reply(Arrays.asList(errorCode, errorMessage, errorDetails), name);
            }

            @Override
            public void notImplemented() {
                reply.reply(null, name);
            }
        });
    }

    /** The image could not be saved: the callback gets the failure. */
    public void onError(CaptureException error) {
        ResultDispatcher.replyWithFailure(callback, error);
    }
}
