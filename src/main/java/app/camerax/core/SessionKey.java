package app.camerax.core;

/** Keys a session's use cases; keys of one camera share its id. */
public final class SessionKey {
    public final String id;

    public SessionKey(String id) {
        this.id = id;
    }
}
