package app.camera;

/** A proxy API object and the delegate it works for. */
public final class ProxyDelegate {
    public final Object delegate;

    public ProxyDelegate(Object delegate) {
        this.delegate = delegate;
    }
}
