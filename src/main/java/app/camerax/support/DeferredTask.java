package app.camerax.support;

import app.camera.ApiRegistrar;
import app.camera.MessageBridge;
import app.collections.ListFactory;

/**
 * Kind 2 reports a camera error (second, a message) of a PreviewProxyApi (first) to the Dart side;
 * when that call fails, the failure is logged through ApiErrorLogger.
 */
public final class DeferredTask implements Runnable, ReplyCallback {
    public final int kind;
    public final Object first;
    public final Object second;

    public DeferredTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        ApiRegistrar registrar = ((PreviewProxyApi) first).pigeonApi.registrar;
        new MessageBridge(registrar.messenger, "dev.flutter.pigeon.camerax.SystemServicesManager.onCameraError",
                registrar.getCodec(), null).send(ListFactory.listOf(second), new ReplyAdapter(this, 26));
    }

    @Override
    public void onResult(Object value) {}

    @Override
    public void onFailure(Throwable error) {
        ApiErrorLogger.logError("SystemServicesManager.onCameraError", error);
    }
}
