package app.camerax.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import app.camera.ApiRegistrar;
import app.camera.ProxyDelegate;
import app.camerax.core.RenderConfig;
import app.camerax.core.SurfaceRequest;
import app.camerax.effect.EffectRenderer;
import app.camerax.encoder.EncoderConfig;
import app.camerax.render.GlRenderer;
import app.camerax.video.EncoderFactory;
import app.camerax.video.VideoEncoderSession;
import app.concurrent.Completer;
import app.host.HostActivity;
import app.media.common.Format;
import app.media.common.TrackGroup;
import app.media.dispatch.EventDispatcher;
import app.media.selection.TrackInfo;
import app.media.selection.TrackParameters;
import app.media.source.*;
import app.platform.LocationRequestHandler;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Size;
import android.view.Surface;
import com.google.android.gms.common.api.*;
import com.google.android.gms.location.LocationRequest;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.TextureRegistry;
import java.util.*;
import java.util.concurrent.ExecutionException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import plugin.channel.ChannelApi;

@RunWith(RobolectricTestRunner.class)
public class MultiTaskCallbackTest {
  final List<Object> got = new ArrayList<>();

  @Test
  public void initRenderersAndVideoEncoder() throws Exception {
    RenderConfig config = new RenderConfig();
    GlRenderer renderer = new GlRenderer(Runnable::run);
    Completer completer = new Completer();
    assertEquals("Init GlRenderer", new MultiTaskCallback(renderer, config).resolve(completer));
    assertTrue(completer.future.isDone() && renderer.config == config);
    EffectRenderer effect = new EffectRenderer(Runnable::run);
    new MultiTaskCallback(effect, config).resolve(new Completer());
    Completer again = new Completer();
    new MultiTaskCallback(effect, config).resolve(again); // already initialised
    assertThrows(ExecutionException.class, again.future::get);

    VideoEncoderSession session = new VideoEncoderSession(new EncoderFactory(), Runnable::run, Runnable::run);
    SurfaceRequest request = new SurfaceRequest(new Size(1280, 720), 1, null);
    Completer encoder = new Completer();
    Object label = new MultiTaskCallback(session, 0, request, new EncoderConfig("video/avc")).resolve(encoder);
    assertEquals("ConfigureVideoEncoderFuture " + session, label);
    assertSame(session.videoEncoder, encoder.future.get());
    assertEquals(4, session.state);
    assertNotNull(session.activeSurface);
    request.unbind(); // the encoder surface's result drops it from the session
    assertNull(session.activeSurface);
    for (String mime : new String[] {"audio/mp4a-latm", "image/png"}) {
      Completer failed = new Completer();
      new MultiTaskCallback(session, 0, request, new EncoderConfig(mime)).resolve(failed);
      assertThrows(ExecutionException.class, failed.future::get);
    }
  }

  @Test
  public void previewSurfaceMediaEventsAndTracks() throws Exception {
    List<Object> sizes = new ArrayList<>();
    Surface surface = new Surface(new android.graphics.SurfaceTexture(false));
    TextureRegistry.SurfaceProducer producer = new TextureRegistry.SurfaceProducer() {
      public void setCallback(Callback callback) { sizes.add(callback); }
      public void setSize(int width, int height) { sizes.add(width + "x" + height); }
      public Surface getForcedNewSurface() { return surface; }
    };
    SurfaceRequest request = new SurfaceRequest(new Size(1920, 1080), 1, state -> {});
    PreviewProxyApi api = new PreviewProxyApi(new ChannelApi(new ApiRegistrar(new BinaryMessenger(), new InstanceManager())));
    new MultiTaskCallback(new ProxyDelegate(null), 0, producer, api).provideSurface(request);
    assertEquals("1920x1080", sizes.get(1));
    ((TextureRegistry.SurfaceProducer.Callback) sizes.get(0)).onSurfaceCleanup(); // unbinds
    for (int i = 0; i < 100 && surface.isValid(); i++) Thread.sleep(20);
    assertFalse(surface.isValid());

    MediaPeriodId period = new MediaPeriodId();
    LoadEventInfo info = new LoadEventInfo();
    new MultiTaskCallback(new EventDispatcher(3), 0, period, info).accept((SourceEventListener) (window, id, load) -> got.addAll(List.of(window, id, load)));
    assertEquals(List.of(3, period, info), got);

    TrackParameters parameters = new TrackParameters();
    TrackGroup group = new TrackGroup(new Format(), new Format());
    List<?> tracks = new MultiTaskCallback(parameters, 0, "en", "main").create(2, group, new int[] {4, 0});
    TrackInfo second = (TrackInfo) tracks.get(1);
    assertEquals(2, tracks.size());
    assertEquals(List.of(2, 1, 0, "en", "main"), List.of(second.rendererIndex, second.trackIndex, second.support, second.label, second.secondaryLabel));
    assertTrue(second.group == group && second.parameters == parameters);
  }

  @Test
  public void locationSettingsFailures() {
    LocationRequest settings = new LocationRequest.Builder(1000).build();
    LocationRequestHandler handler = new LocationRequestHandler(42, settings);
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).create().get();
    PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
    app.location.ErrorCallback callback = got::add;
    new MultiTaskCallback(handler, 0, activity, callback).onFailure(new ResolvableApiException(new Status(6, "", resolution)));
    assertEquals(42, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    new MultiTaskCallback(handler, 0, null, callback).onFailure(new ResolvableApiException(new Status(6, "", resolution)));
    new MultiTaskCallback(handler, 0, activity, callback).onFailure(new ResolvableApiException(new Status(4, "", resolution)));
    new MultiTaskCallback(handler, 0, activity, callback).onFailure(new ApiException(new Status(8)));
    assertEquals(List.of(3, 3, 3), got);
    assertNull(handler.startedRequest);
    new MultiTaskCallback(handler, 0, activity, callback).onFailure(new ApiException(new Status(8502)));
    assertSame(settings, handler.startedRequest);
    assertEquals(3, got.size());
  }
}
