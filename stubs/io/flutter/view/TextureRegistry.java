// Stand-in for the Flutter embedding's TextureRegistry (not served by any registry): the
// surface producer interface that the camera code sizes and asks for surfaces.
package io.flutter.view;

import android.view.Surface;

public interface TextureRegistry {
  interface SurfaceProducer {
    interface Callback {
      void onSurfaceAvailable();

      void onSurfaceCleanup();
    }

    void setCallback(Callback callback);

    void setSize(int width, int height);

    Surface getForcedNewSurface();
  }
}
