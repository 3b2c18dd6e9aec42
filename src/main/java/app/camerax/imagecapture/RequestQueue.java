/*
 * Holds capture request callbacks in the order they were added.
 */
package app.camerax.imagecapture;

import java.util.ArrayList;
import java.util.List;

public final class RequestQueue {
    public final List<RequestCallback> pending = new ArrayList<>();
}
