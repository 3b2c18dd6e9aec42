package app.camera;

import app.camerax.support.InstanceManager;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/** Holds what the proxy APIs share: the messenger, its codec and the instance manager. */
public class ApiRegistrar {
    public final BinaryMessenger messenger;
    public final InstanceManager instanceManager;
    private final MessageCodec<Object> codec = new MessageCodec<Object>() {};

    public ApiRegistrar(BinaryMessenger messenger, InstanceManager instanceManager) {
        this.messenger = messenger;
        this.instanceManager = instanceManager;
    }

    public MessageCodec<Object> getCodec() {
        return codec;
    }

    /** Posts the task to the main thread. */
    public void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
