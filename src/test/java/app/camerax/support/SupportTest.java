package app.camerax.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import app.camera.ApiRegistrar;
import app.camera.ProxyDelegate;
import app.camerax.core.SurfaceResult;
import app.camerax.effect.EffectRenderer;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import plugin.channel.ChannelApi;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
  static List<String> errors() {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ProxyApiRegistrar")) messages.add(item.msg);
    return messages;
  }

  @Test
  public void previewSurfaceResults() {
    BinaryMessenger messenger = new BinaryMessenger();
    PreviewProxyApi api = new PreviewProxyApi(new ChannelApi(new ApiRegistrar(messenger, new InstanceManager())));
    List<Object> reported = new ArrayList<>();
    for (int code : new int[] {0, 1, 2, 3, 4, 9}) {
      Surface surface = new Surface(new SurfaceTexture(false));
      new SurfaceResultConsumer(new ProxyDelegate(null), surface, api).accept(new SurfaceResult(code, surface));
      assertFalse(surface.isValid());
    }
    assertTrue(messenger.sentToDart.isEmpty()); // reported on the main thread
    shadowOf(Looper.getMainLooper()).idle();
    for (var sent : messenger.sentToDart) reported.addAll((List<?>) sent.getValue().arguments);
    assertEquals(List.of("2: Provided surface could not be used by the camera.",
        "9: Attempt to provide a surface resulted with unrecognizable code."), reported);
    // Nothing answers on the Dart side, so each report's failure is logged.
    assertEquals(2, errors().size());
    assertTrue(errors().get(0).startsWith("channel-error: Error returned from calling SystemServicesManager.onCameraError: "));
  }

  @Test
  public void effectSurfaceReleased() {
    EffectRenderer renderer = new EffectRenderer(Runnable::run);
    renderer.pendingSurfaces = 2;
    renderer.releaseRequested = true;
    for (int i = 0; i < 2; i++) {
      SurfaceTexture texture = new SurfaceTexture(false);
      Surface surface = new Surface(texture);
      assertFalse(renderer.released);
      new SurfaceResultConsumer(renderer, texture, surface).accept(new SurfaceResult(0, surface));
      assertFalse(surface.isValid());
    }
    assertTrue(renderer.released);
  }

  @Test
  public void logErrorAndConverters() {
    ApiErrorLogger.logError("Camera.open", new PluginError("denied", "No access", "details"));
    ApiErrorLogger.logError("Camera.open", new IllegalArgumentException("bad"));
    assertEquals(List.of("denied: Error returned from calling Camera.open: No access Details: details",
        "IllegalArgumentException: Error returned from calling Camera.open: bad"), errors());

    for (CameraErrorCode value : CameraErrorCode.values()) assertSame(value, CameraErrorCode.CONVERTER.ofCode(value.code));
    for (CameraState value : CameraState.values()) assertSame(value, CameraState.CONVERTER.ofCode(value.code));
    for (FlashMode value : FlashMode.values()) assertSame(value, FlashMode.CONVERTER.ofCode(value.code));
    assertNull(FlashMode.CONVERTER.ofCode(3));
  }
}
