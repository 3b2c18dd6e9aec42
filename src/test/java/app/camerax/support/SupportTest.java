/*
 * Exercises dispatch helpers that pick their behaviour from an integer kind. DispatchRunnable runs
 * one action on its two arguments, and MultiTaskCallback wraps a target for renderer, encoder,
 * surface, media event, track and location work. Every test feeds small targets through these
 * helpers and checks the shared got list, which Recorder fills from reply, event sink and future
 * callbacks, together with the targets' own fields. The areas covered are channel replies, player
 * events, camera state and lifecycle, teardown, image capture requests, renderers and encoders,
 * preview surfaces, location settings failures, messages to Dart and error logging.
 */
package app.camerax.support;

import static org.junit.Assert.*;

import app.camera.*;
import app.camerax.core.*;
import app.camerax.effect.EffectRenderer;
import app.camerax.encoder.EncoderConfig;
import app.camerax.graph.CameraGraphHolder;
import app.camerax.imagecapture.*;
import app.camerax.lifecycle.*;
import app.camerax.pipe.FrameTracker;
import app.camerax.presence.CameraPresenceSource;
import app.camerax.video.*;
import app.concurrent.Completer;
import app.coroutines.*;
import app.media.common.*;
import app.media.player.*;
import app.media.selection.*;
import app.media.source.*;
import app.media.video.*;
import app.platform.LocationRequestHandler;
import app.util.ValueConsumer;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.util.Size;
import android.view.Surface;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.*;
import com.mximdev.app.MainActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.view.TextureRegistry.SurfaceProducer;
import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import kotlin.jvm.internal.Ref.ObjectRef;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import plugin.channel.*;
import plugin.events.*;
import positioning.PositionCallback;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
  /**
   * Every value the tests observe is appended here in arrival order, and assertions compare the
   * whole list.
   */
  final List<Object> got = new ArrayList<>();

  /**
   * One recorder serves as reply callback, event sink and future callback, so values from all
   * three paths land in got; errors and end of stream are dropped.
   */
  final class Recorder implements ReplyCallback, EventChannel.EventSink, com.google.common.util.concurrent.FutureCallback<Object> {
    public void onResult(Object value) { got.add(value); }
    public void success(Object event) { got.add(event); }
    public void onSuccess(Object result) { got.add(result); }
    public void onFailure(Throwable error) { got.add(error); }
    public void error(String code, String message, Object details) {}
    public void endOfStream() {}
  }
  final Recorder reply = new Recorder();

  /**
   * Builds a DispatchRunnable for one kind and runs it on the calling thread.
   */
  static void run(int kind, Object first, Object second) {
    new DispatchRunnable(kind, first, second).run();
  }

  @Test
  public void replies() {
    Object outcome = new app.camerax.capture.CaptureOutcome();
    ExecutionException failure = new ExecutionException(null);
    // Kind 0 resolves the pending result and replies with its value, or with the
    // ExecutionException it throws.
    run(0, (app.camerax.future.PendingResult) () -> outcome, reply);
    run(0, (app.camerax.future.PendingResult) () -> { throw failure; }, reply);
    EventStreamHandler handler = new EventStreamHandler();
    run(15, handler, new StreamEvent("dropped")); // null sink
    handler.onListen(null, reply);
    // Once a sink listens, kind 15 delivers the event to it.
    run(15, handler, new StreamEvent("event"));
    // Kind 99 replies with the immediate future's value.
    run(99, new ImmediateFuture("now"), reply);
    assertEquals(List.of(outcome, failure, "event", "now"), got);

    // Each Reply prints as success: value, which lets the three answers be compared in one string.
    BinaryMessenger.Reply once = new BinaryMessenger.Reply(), map = new BinaryMessenger.Reply(), posted = new BinaryMessenger.Reply();
    once.success(1);
    run(13, new plugin.result.SafeResult(once), 2); // a second answer is ignored
    // Kind 14 answers with the map as given, and kind 23 posts its value to the reply through the
    // ResultPoster.
    run(14, map, new LinkedHashMap<>(Map.of("a", 1)));
    run(23, new plugin.handler.ResultPoster(posted), "done");
    assertEquals("success: 1 success: {a=1} success: done", once + " " + map + " " + posted);
  }

  @Test
  public void playerEvents() {
    PendingWork work1 = new PendingWork(), work2 = new PendingWork();
    ObjectRef ref1 = new ObjectRef(), ref2 = new ObjectRef();
    ref1.element = work1;
    ref2.element = work2;
    // Kind 1 completes the jobs of the pending work held in both references.
    run(1, ref1, ref2);
    assertTrue(work1.job.isCompleted() && work2.job.isCompleted());

    PlayerImpl player = new PlayerImpl();
    // The same recording consumer is added to the player's listeners, its counter target and its
    // analytics listeners, so got shows what reaches each dispatcher.
    for (var dispatcher : List.of(player.listeners, player.counterTarget, player.analytics.listeners)) dispatcher.listeners.add((ValueConsumer) got::add);
    ComponentListener listener = new ComponentListener(new PlayerHolder(player));
    VideoSize size = new VideoSize(640, 480);
    // Kind 2 passes the video size through the proxy delegate and video event handler to the
    // component listener, which stores it on the player.
    run(2, new ProxyDelegate(new VideoEventHandler(listener)), size);
    DecoderStats stats = new DecoderStats();
    run(3, listener, stats);
    Format format = new Format();
    // The three-argument constructor delivers a format with its reuse info and makes it the
    // player's video format; kind 6 with decoder counters then clears it.
    new DispatchRunnable(listener, format, new ReuseInfo()).run();
    assertTrue(player.videoSize == size && player.videoFormat == format);
    DecoderCounters counters = new DecoderCounters();
    run(6, listener, counters);
    assertNull(player.videoFormat);
    // The four recorded events are the size event, the raw decoder stats, an analytics event of
    // kind 12 and the counters event.
    assertEquals(List.of(size, stats, 12, counters), List.of(((VideoSizeEvent) got.get(0)).videoSize, got.get(1),
        ((app.media.analytics.AnalyticsEvent) got.get(2)).kind, ((CountersEvent) got.get(3)).counters));
  }

  @Test
  public void cameraStateAndLifecycle() {
    ObserverWrapper observer = new ObserverWrapper(got::add);
    Object state = new app.camerax.state.CameraStateInfo(), event = new CameraEvent();
    // Kinds 7 and 10 hand a camera state and a camera event to the wrapped observer.
    run(7, state, observer);
    run(10, event, observer);
    // Kind 9 releases its first argument and then the second if there is one; a null second is
    // skipped.
    run(9, (Releasable) () -> got.add(1), null);
    run(9, (Releasable) () -> got.add(1), (Releasable) () -> got.add(2));
    SurfaceRequest request = new SurfaceRequest(null, 1, null);
    // Kind 11 passes the surface request to the provider.
    run(11, (SurfaceProvider) got::add, request);
    assertEquals(List.of(state, event, 1, 1, 2, request), got);

    UseCaseRegistry registry = new UseCaseRegistry();
    SessionKey b = new SessionKey("b");
    // Given a fresh key named a, kind 24 drops every entry keyed by a, leaving only b.
    for (SessionKey key : List.of(new SessionKey("a"), new SessionKey("a"), b)) registry.entries.put(key, key);
    run(24, new CameraRepository(registry), Set.of(new SessionKey("a")));
    assertEquals(Set.of(b), registry.entries.keySet());

    CameraLifecycleOwner owner = new CameraLifecycleOwner();
    LifecycleWatcher watcher = new LifecycleWatcher();
    // Kind 27 registers the watcher with the owner's lifecycle, and kind 25 on a camera of that
    // owner removes it again.
    run(27, owner, watcher);
    assertEquals(1, owner.registry.getObserverCount());
    LifecycleCamera camera1 = new LifecycleCamera(owner), camera2 = new LifecycleCamera(owner);
    run(25, camera1, watcher);
    assertEquals(0, owner.registry.getObserverCount());

    ReleaseTracker tracker = new ReleaseTracker();
    Completer completer = new Completer();
    // Both cameras are tracked owners with a release pending; each kind 28 run removes one, and
    // only removing the last completes the release and clears both release fields.
    tracker.owners.addAll(List.of(camera1, camera2));
    tracker.releaseCompleter = completer;
    tracker.releaseFuture = completer.future;
    run(28, tracker, camera1);
    assertFalse(completer.future.isDone());
    run(28, tracker, camera2);
    assertTrue(completer.future.isDone() && tracker.releaseCompleter == null && tracker.releaseFuture == null);
  }

  @Test
  public void releaseRunsTeardownOnce() {
    FrameTracker frames = new FrameTracker();
    frames.pending.add("frame");
    CameraPresenceSource presence = new CameraPresenceSource();
    presence.collecting.set(true);
    StandaloneJob job = new StandaloneJob();
    presence.collectionJob = job;
    // Reading the lazy value creates the graph holder up front so teardown has a graph to close;
    // closing it records closed.
    var graph = new app.lazy.SynchronizedLazy<>(() -> new CameraGraphHolder(new CameraGraphHolder.Config(() -> got.add("closed"))));
    graph.getValue();
    CameraExecutor executor = new CameraExecutor(Executors.newSingleThreadExecutor());
    CameraInstance instance = new CameraInstance(new app.media.util.PipeComponents(frames, presence, graph), new android.os.HandlerThread("camera"), executor);
    Completer first = new Completer(), second = new Completer();
    // Kind 8 stops and clears the frame tracker, cancels and drops the presence collection job,
    // closes the graph, shuts down the executor and completes the completer.
    run(8, instance, first);
    run(8, instance, second); // a second graph close would throw
    // The second teardown still completes its completer but the graph is closed only once.
    assertEquals(List.of("closed"), got);
    assertTrue(!frames.active && frames.pending.isEmpty() && job.job.isCancelled() && presence.collectionJob == null);
    assertTrue(executor.service.isShutdown() && first.future.isDone() && second.future.isDone());
  }

  @Test
  public void imageCaptureRequests() {
    List<Runnable> queued = new ArrayList<>();
    // Replies to this target are queued rather than run, so nothing reaches got until the queue
    // runs below; the bridge carries the output file.
    CaptureTarget target = new CaptureTarget(queued::add, new MessageBridge(new File("/tmp/shot.jpg"), reply));
    Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    ImageProxy image = () -> got.add("closed");
    CaptureException error = new CaptureException(1, "failed", null);
    // Kinds 16 to 19 take, in order, a bitmap, an image, a saved-file result and a capture error.
    Object[] values = {bitmap, image, new app.platform.ValueAdapter(0), error};
    for (int kind = 16; kind <= 19; kind++) {
      RequestCallback callback = new RequestCallback(target);
      // The capture future is completed first, and every kind but 16 then marks the callback
      // completed.
      callback.captureFuture.complete(null);
      run(kind, new ProcessingRequest(kind, callback), values[kind - 16]);
      assertEquals(kind != 16, callback.completed);
    }
    queued.forEach(Runnable::run);
    queued.clear();
    // The saved-file result reaches the reply as the target file's path.
    assertEquals(List.of(bitmap, image, "/tmp/shot.jpg", error), got);

    RequestCallback aborted = new RequestCallback(target);
    aborted.aborted = true;
    // An aborted callback queues no reply for any of the four kinds.
    for (int kind = 16; kind <= 19; kind++) run(kind, new ProcessingRequest(kind, aborted), values[kind - 16]);
    assertTrue(queued.isEmpty());
    assertEquals("closed", got.get(4)); // an aborted image is closed here

    RequestQueue queue = new RequestQueue();
    queue.pending.add(aborted);
    // Kind 20 removes the request from the queue's pending list.
    run(20, queue, aborted);
    assertTrue(queue.pending.isEmpty());
    // Kind 21 on a target built with no executor or bridge throws IllegalStateException.
    assertThrows(IllegalStateException.class, () -> run(21, new CaptureTarget(null, null), error));
  }

  @Test
  public void initRenderersAndVideoEncoder() throws Exception {
    RenderConfig config = new RenderConfig();
    EffectRenderer renderer = new EffectRenderer(Runnable::run);
    Completer completer = new Completer();
    // Resolving with a renderer returns the task description, sets the config on the renderer,
    // whose executor here runs inline, and completes the completer.
    assertEquals("Init GlRenderer", new MultiTaskCallback(renderer, config).resolve(completer));
    app.camerax.render.GlRenderer glRenderer = new app.camerax.render.GlRenderer(Runnable::run);
    // A GlRenderer target is set up the same way with the same completer.
    new MultiTaskCallback(glRenderer, config).resolve(completer);
    assertTrue(completer.future.isDone() && renderer.config == config && glRenderer.config == config);

    VideoEncoderSession session = new VideoEncoderSession(new EncoderFactory(), Runnable::run, Runnable::run);
    SurfaceRequest request = new SurfaceRequest(new Size(1280, 720), 1, null);
    Completer encoder = new Completer();
    // Resolving the encoder session creates the encoder, completes the completer with it, moves
    // the session to state 4 and sets its active surface.
    new MultiTaskCallback(session, 0, request, new EncoderConfig("video/avc")).resolve(encoder);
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
    // Providing the request registers a callback on the producer before sizing it to the request's
    // 1920 by 1080, which fixes the order of the first two entries in got.
    new MultiTaskCallback(new ProxyDelegate(null), 0, producer, null).provideSurface(request);
    assertEquals("1920x1080", got.get(1));
    ((SurfaceProducer.Callback) got.get(0)).onSurfaceCleanup(); // unbinds: the result releases the surface
    // The surface is released off this thread, so it is polled up to 100 times at 20 ms, about two
    // seconds.
    for (int i = 0; i < 100 && surface.isValid(); i++) Thread.sleep(20);
    assertFalse(surface.isValid());
    got.clear();

    MediaPeriodId period = new MediaPeriodId();
    LoadEventInfo info = new LoadEventInfo();
    // The dispatcher's window index, 3, reaches the listener along with the period id and load
    // info.
    new MultiTaskCallback(new app.media.dispatch.EventDispatcher(3), 0, period, info).accept((SourceEventListener) (window, id, load) -> got.addAll(List.of(window, id, load)));
    assertEquals(List.of(3, period, info), got);

    TrackGroup group = new TrackGroup(new Format(), new Format());
    // A group of two formats with support codes 4 and 0 yields one track per format; the second
    // has index 1, support 0 and the secondary label given to the callback.
    List<?> tracks = new MultiTaskCallback(new TrackParameters(), 0, "en", "main").create(2, group, new int[] {4, 0});
    TrackInfo second = (TrackInfo) tracks.get(1);
    assertEquals(List.of(2, 1, 0, "main"), List.of(tracks.size(), second.trackIndex, second.support, second.secondaryLabel));
  }

  @Test
  public void locationSettingsFailures() {
    var settings = new LocationRequest.Builder(1000).build();
    List<Object> updates = new ArrayList<>();
    // The client proxy records the arguments of any method called on it and returns null, so
    // updates holds the request and then the callback once updates start.
    FusedLocationProviderClient client = (FusedLocationProviderClient) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> { updates.addAll(List.of(args)); return null; });
    PositionCallback positions = new PositionCallback() {
      public void onPosition(Location location) { got.add(location); }
      public void onError(int code) { got.add(code); }
    };
    LocationRequestHandler handler = new LocationRequestHandler(42, settings, client, positions);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
    PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    app.location.ErrorCallback callback = got::add;
    // A resolvable failure with status 6 and an activity starts the resolution for a result with
    // request code 42.
    new MultiTaskCallback(handler, 0, activity, callback).onFailure(new ResolvableApiException(new Status(6, "", resolution)));
    assertEquals(42, Shadows.shadowOf(activity).getNextStartedActivityForResult().requestCode);
    // Without an activity the same failure is reported as error 3, as are a resolvable status 4
    // and an ApiException with status 8; only status 8502 goes on to request updates.
    new MultiTaskCallback(handler, 0, null, callback).onFailure(new ResolvableApiException(new Status(6, "", resolution)));
    for (Exception failure : List.of(new ResolvableApiException(new Status(4, "", resolution)), new ApiException(new Status(8)), new ApiException(new Status(8502))))
      new MultiTaskCallback(handler, 0, activity, callback).onFailure(failure);
    assertSame(settings, updates.get(0)); // status 8502 starts the updates
    Location first = new Location("gps"), second = new Location("network");
    // Each location result reaches the position callback, so both locations follow the three error
    // codes in got.
    for (Location found : List.of(first, second)) ((LocationCallback) updates.get(1)).onLocationResult(LocationResult.create(List.of(found)));
    assertEquals(List.of(3, 3, 3, first, second), got);
  }

  /**
   * Returns the message of the log entry at the given index for the ProxyApiRegistrar tag.
   */
  static String logged(int index) {
    return ShadowLog.getLogsForTag("ProxyApiRegistrar").get(index).msg;
  }

  @Test
  public void messagesAndSurfaceResults() {
    BinaryMessenger messenger = new BinaryMessenger();
    InstanceManager instances = new InstanceManager();
    ChannelApi channelApi = new ChannelApi(new ApiRegistrar(messenger, instances));
    JavaScriptChannel channel = new JavaScriptChannel(channelApi);
    // Kind 12 sends a message only for a channel registered in the instance manager, so lost is
    // dropped and hi is sent with the channel.
    run(12, channel, "lost"); // missing instance: no message
    instances.addInstance(1, channel);
    run(12, channel, "hi");
    PreviewProxyApi api = new PreviewProxyApi(channelApi);
    // Every result code, known or not, ends with the surface released.
    for (int code : new int[] {0, 1, 2, 3, 4, 9}) {
      Surface surface = new Surface(new SurfaceTexture(false));
      new SurfaceResultConsumer(new ProxyDelegate(null), surface, api).accept(new SurfaceResult(code, surface));
      assertFalse(surface.isValid());
    }
    assertEquals(1, messenger.sentToDart.size()); // surface errors are reported from the main thread
    // Idling the main looper delivers the two error reports, for codes 2 and 9, while the other
    // codes send nothing.
    Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(List.of(List.of(channel, "hi"), List.of("2: Provided surface could not be used by the camera."),
        List.of("9: Attempt to provide a surface resulted with unrecognizable code.")), messenger.sentToDart.stream().map(sent -> sent.getValue().arguments).toList());
    // Calling the camera error API gets a channel error back, which is logged as the second
    // registrar entry.
    assertTrue(logged(1).startsWith("channel-error: Error returned from calling SystemServicesManager.onCameraError"));
  }

  @Test
  public void logErrorAndConverters() {
    // A PluginError is logged with its code, message and details, and another exception with its
    // simple class name and message.
    ApiErrorLogger.logError("open", new PluginError("denied", "No access", "x"));
    ApiErrorLogger.logError("open", new IllegalArgumentException("bad"));
    assertEquals("denied: Error returned from calling open: No access Details: x", logged(0));
    assertEquals("IllegalArgumentException: Error returned from calling open: bad", logged(1));
    // Every camera error code converts back from its ordinal, while FlashMode code 3 converts to
    // null.
    for (Enum<?> value : CameraErrorCode.values()) assertSame(value, CameraErrorCode.CONVERTER.ofCode(value.ordinal()));
    assertNull(FlashMode.CONVERTER.ofCode(3));
  }
}
