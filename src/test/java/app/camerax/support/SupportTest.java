package app.camerax.support;

import static org.junit.Assert.*;

import app.camera.*;
import app.camerax.core.*;
import app.camerax.effect.EffectRenderer;
import app.camerax.encoder.EncoderConfig;
import app.camerax.video.*;
import app.concurrent.Completer;
import app.host.HostActivity;
import app.media.common.*;
import app.media.selection.*;
import app.media.source.*;
import app.platform.LocationRequestHandler;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;
import com.google.android.gms.common.api.*;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.TextureRegistry.SurfaceProducer;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
  final List<Object> got = new ArrayList<>();

  @Test
  public void initRenderersAndVideoEncoder() throws Exception {
    RenderConfig config = new RenderConfig();
    EffectRenderer renderer = new EffectRenderer(Runnable::run);
    Completer completer = new Completer();
    assertEquals("Init GlRenderer", new MultiTaskCallback(renderer, config).resolve(completer));
    app.camerax.render.GlRenderer glRenderer = new app.camerax.render.GlRenderer(Runnable::run);
    new MultiTaskCallback(glRenderer, config).resolve(completer);
    assertTrue(completer.future.isDone() && renderer.config == config && glRenderer.config == config);

    VideoEncoderSession session = new VideoEncoderSession(new EncoderFactory(), Runnable::run, Runnable::run);
    SurfaceRequest request = new SurfaceRequest(new Size(1280, 720), 1, null);
    Completer encoder = new Completer();
    assertEquals("ConfigureVideoEncoderFuture " + session, new MultiTaskCallback(session, 0, request, new EncoderConfig("video/avc")).resolve(encoder));
    assertTrue(session.videoEncoder == encoder.future.get() && session.state == 4 && session.activeSurface != null);
    request.unbind(); // the surface's result drops it from the session
    assertNull(session.activeSurface);
  }

  @Test
  public void previewSurfaceMediaEventsAndTracks() throws Exception {
    Surface surface = new Surface(new SurfaceTexture(false));
    SurfaceProducer producer = new SurfaceProducer() {
      public void setCallback(Callback callback) { got.add(callback); }
      public void setSize(int width, int height) { got.add(width + "x" + height); }
      public Surface getForcedNewSurface() { return surface; }
    };
    SurfaceRequest request = new SurfaceRequest(new Size(1920, 1080), 1, state -> {});
    new MultiTaskCallback(new ProxyDelegate(null), 0, producer, null).provideSurface(request);
    assertEquals("1920x1080", got.get(1));
    ((SurfaceProducer.Callback) got.get(0)).onSurfaceCleanup(); // unbinds: the result releases the surface
    for (int i = 0; i < 100 && surface.isValid(); i++) Thread.sleep(20);
    assertFalse(surface.isValid());
    got.clear();

    MediaPeriodId period = new MediaPeriodId();
    LoadEventInfo info = new LoadEventInfo();
    new MultiTaskCallback(new app.media.dispatch.EventDispatcher(3), 0, period, info).accept((SourceEventListener) (window, id, load) -> got.addAll(List.of(window, id, load)));
    assertEquals(List.of(3, period, info), got);

    TrackGroup group = new TrackGroup(new Format(), new Format());
    List<?> tracks = new MultiTaskCallback(new TrackParameters(), 0, "en", "main").create(2, group, new int[] {4, 0});
    TrackInfo second = (TrackInfo) tracks.get(1);
    assertEquals(List.of(2, 2, 1, 0, "en", "main"), List.of(tracks.size(), second.rendererIndex, second.trackIndex, second.support, second.label, second.secondaryLabel));
  }

  @Test
  public void locationSettingsFailures() {
    var settings = new com.google.android.gms.location.LocationRequest.Builder(1000).build();
    LocationRequestHandler handler = new LocationRequestHandler(42, settings);
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).get();
    PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    app.location.ErrorCallback callback = got::add;
    new MultiTaskCallback(handler, 0, activity, callback).onFailure(new ResolvableApiException(new Status(6, "", resolution)));
    assertEquals(42, Shadows.shadowOf(activity).getNextStartedActivityForResult().requestCode);
    new MultiTaskCallback(handler, 0, null, callback).onFailure(new ResolvableApiException(new Status(6, "", resolution)));
    for (Exception failure : List.of(new ResolvableApiException(new Status(4, "", resolution)), new ApiException(new Status(8)), new ApiException(new Status(8502))))
      new MultiTaskCallback(handler, 0, activity, callback).onFailure(failure);
    assertSame(settings, handler.startedRequest);
    assertEquals(List.of(3, 3, 3), got);
  }

  static String logged(int index) {
    return ShadowLog.getLogsForTag("ProxyApiRegistrar").get(index).msg;
  }

  @Test
  public void surfaceResults() {
    BinaryMessenger messenger = new BinaryMessenger();
    PreviewProxyApi api = new PreviewProxyApi(new plugin.channel.ChannelApi(new ApiRegistrar(messenger, null)));
    for (int code : new int[] {0, 1, 2, 3, 4, 9}) {
      Surface surface = new Surface(new SurfaceTexture(false));
      new SurfaceResultConsumer(new ProxyDelegate(null), surface, api).accept(new SurfaceResult(code, surface));
      assertFalse(surface.isValid());
    }
    assertTrue(messenger.sentToDart.isEmpty()); // reported from the main thread
    Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(List.of("2: Provided surface could not be used by the camera."), messenger.sentToDart.get(0).getValue().arguments);
    assertEquals(List.of("9: Attempt to provide a surface resulted with unrecognizable code."), messenger.sentToDart.get(1).getValue().arguments);
    assertTrue(logged(1).startsWith("channel-error: Error returned from calling SystemServicesManager.onCameraError"));

    EffectRenderer renderer = new EffectRenderer(null);
    renderer.pendingSurfaces = 1;
    renderer.releaseRequested = true;
    SurfaceTexture texture = new SurfaceTexture(false);
    Surface surface = new Surface(texture);
    new SurfaceResultConsumer(renderer, texture, surface).accept(null); // the last pending surface
    assertFalse(surface.isValid());
    assertTrue(renderer.released);
  }

  @Test
  public void logErrorAndConverters() {
    ApiErrorLogger.logError("open", new PluginError("denied", "No access", "x"));
    ApiErrorLogger.logError("open", new IllegalArgumentException("bad"));
    assertEquals("denied: Error returned from calling open: No access Details: x", logged(0));
    assertEquals("IllegalArgumentException: Error returned from calling open: bad", logged(1));
    for (CameraErrorCode value : CameraErrorCode.values()) assertSame(value, CameraErrorCode.CONVERTER.ofCode(value.code));
    for (CameraState value : CameraState.values()) assertSame(value, CameraState.CONVERTER.ofCode(value.code));
    for (FlashMode value : FlashMode.values()) assertSame(value, FlashMode.CONVERTER.ofCode(value.code));
    assertNull(FlashMode.CONVERTER.ofCode(3));
  }
}
