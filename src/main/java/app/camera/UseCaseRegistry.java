package app.camera;

import app.camerax.core.SessionKey;

import java.util.HashMap;
import java.util.Map;

/** The use cases bound per session key, guarded by lock. */
public final class UseCaseRegistry {
    public final Object lock = new Object();
    public final Map<SessionKey, Object> entries = new HashMap<>();
}
