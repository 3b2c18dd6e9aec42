package app.camerax.support;

import static org.junit.Assert.*;

import app.camera.*;
import app.camerax.capture.CaptureOutcome;
import app.camerax.core.*;
import app.camerax.graph.CameraGraphHolder;
import app.camerax.imagecapture.*;
import app.camerax.lifecycle.*;
import app.camerax.pipe.FrameTracker;
import app.camerax.presence.CameraPresenceSource;
import app.coroutines.PendingWork;
import app.coroutines.StandaloneJob;
import app.lazy.SynchronizedLazy;
import app.media.common.*;
import app.media.player.*;
import app.media.util.PipeComponents;
import app.media.video.*;
import app.platform.ValueAdapter;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import com.google.common.util.concurrent.FutureCallback;
import io.flutter.plugin.common.BinaryMessenger;
import java.io.File;
import java.util.*;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import kotlin.jvm.internal.Ref.ObjectRef;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import plugin.channel.ChannelApi;
import plugin.channel.JavaScriptChannel;
import plugin.events.EventStreamHandler;
import plugin.events.StreamEvent;
import plugin.handler.ResultPoster;
import plugin.result.SafeResult;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
  final List<Object> got = new ArrayList<>();
  final ReplyCallback reply = new ReplyCallback() {
    public void onResult(Object value) { got.add(value); }
    public void onFailure(Throwable error) { got.add(error); }
  };

  static void run(int kind, Object first, Object second) {
    new DispatchRunnable(kind, first, second).run();
  }

  @Test
  public void repliesAndMessages() {
    CaptureOutcome outcome = new CaptureOutcome();
    run(0, (app.camerax.future.PendingResult) () -> outcome, reply);
    ExecutionException failure = new ExecutionException(new RuntimeException());
    run(0, (app.camerax.future.PendingResult) () -> { throw failure; }, reply);
    assertEquals(List.of(outcome, failure), got);

    BinaryMessenger.Reply answered = new BinaryMessenger.Reply();
    answered.success(1);
    run(13, new SafeResult(answered), 2); // a second answer is ignored
    BinaryMessenger.Reply mapReply = new BinaryMessenger.Reply();
    run(14, mapReply, new LinkedHashMap<>(Map.of("a", 1)));
    BinaryMessenger.Reply posted = new BinaryMessenger.Reply();
    run(23, new ResultPoster(posted), "done");
    assertEquals("success: 1|success: {a=1}|success: done", answered + "|" + mapReply + "|" + posted);

    EventStreamHandler handler = new EventStreamHandler();
    run(15, handler, new StreamEvent("dropped")); // null sink: nothing happens
    handler.onListen(null, new io.flutter.plugin.common.EventChannel.EventSink() {
      public void success(Object event) { got.add(event); }
      public void error(String code, String message, Object details) {}
      public void endOfStream() {}
    });
    run(15, handler, new StreamEvent("event"));
    FutureCallback<Object> callback = new FutureCallback<Object>() {
      public void onSuccess(Object result) { got.add(result); }
      public void onFailure(Throwable t) {}
    };
    run(99, new ImmediateFuture("immediate"), callback);
    assertEquals(List.of("event", "immediate"), got.subList(2, 4));

    BinaryMessenger messenger = new BinaryMessenger();
    InstanceManager instances = new InstanceManager();
    JavaScriptChannel channel = new JavaScriptChannel(new ChannelApi(new ApiRegistrar(messenger, instances)));
    run(12, channel, "missing"); // not in the instance manager: no message
    assertTrue(messenger.sentToDart.isEmpty());
    instances.addInstance(1, channel);
    run(12, channel, "hello");
    assertEquals("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", messenger.sentToDart.get(0).getKey());
    assertEquals(List.of(channel, "hello"), messenger.sentToDart.get(0).getValue().arguments);
  }

  @Test
  public void playerEvents() {
    PendingWork work1 = new PendingWork(), work2 = new PendingWork();
    ObjectRef ref1 = new ObjectRef(), ref2 = new ObjectRef();
    ref1.element = work1;
    ref2.element = work2;
    run(1, ref1, ref2);
    assertTrue(work1.job.isCompleted() && work2.job.isCompleted());

    PlayerImpl player = new PlayerImpl();
    player.listeners.listeners.add((app.util.ValueConsumer) got::add);
    player.counterTarget.listeners.add((app.util.ValueConsumer) got::add);
    player.analytics.listeners.listeners.add((app.util.ValueConsumer) got::add);
    ComponentListener listener = new ComponentListener(new PlayerHolder(player));
    VideoSize size = new VideoSize(640, 480);
    run(2, new ProxyDelegate(new VideoEventHandler(listener)), size);
    assertSame(size, player.videoSize);
    assertSame(size, ((VideoSizeEvent) got.get(0)).videoSize);
    DecoderStats stats = new DecoderStats();
    run(3, listener, stats);
    Format format = new Format();
    new DispatchRunnable(listener, format, new ReuseInfo()).run();
    assertSame(format, player.videoFormat);
    DecoderCounters counters = new DecoderCounters();
    run(6, listener, counters);
    assertNull(player.videoFormat);
    assertSame(stats, got.get(1));
    assertEquals(12, ((app.media.analytics.AnalyticsEvent) got.get(2)).kind);
    assertSame(counters, ((CountersEvent) got.get(3)).counters);
  }

  @Test
  public void cameraStateAndLifecycle() {
    ObserverWrapper observer = new ObserverWrapper(got::add);
    Object state = new app.camerax.state.CameraStateInfo();
    CameraEvent event = new CameraEvent();
    run(7, state, observer);
    run(10, event, observer);
    run(9, (Releasable) () -> got.add("first"), null); // second releasable optional
    run(9, (Releasable) () -> got.add("first"), (Releasable) () -> got.add("second"));
    SurfaceRequest request = new SurfaceRequest(new android.util.Size(4, 3), 1, null);
    run(11, (SurfaceProvider) got::add, request);
    assertEquals(List.of(state, event, "first", "first", "second", request), got);

    UseCaseRegistry registry = new UseCaseRegistry();
    SessionKey a1 = new SessionKey("a"), a2 = new SessionKey("a"), b = new SessionKey("b");
    for (SessionKey key : List.of(a1, a2, b)) registry.entries.put(key, key);
    run(24, new CameraRepository(registry), Set.of());
    assertEquals(3, registry.entries.size());
    run(24, new CameraRepository(registry), Set.of(new SessionKey("a")));
    assertEquals(Set.of(b), registry.entries.keySet());
    run(26, new CameraCoordinator(), registry);

    CameraLifecycleOwner owner = new CameraLifecycleOwner();
    LifecycleWatcher watcher = new LifecycleWatcher();
    run(27, owner, watcher);
    assertEquals(1, owner.registry.getObserverCount());
    run(25, new LifecycleCamera(owner), watcher);
    assertEquals(0, owner.registry.getObserverCount());

    ReleaseTracker tracker = new ReleaseTracker();
    LifecycleCamera c1 = new LifecycleCamera(owner), c2 = new LifecycleCamera(owner);
    app.concurrent.Completer completer = new app.concurrent.Completer();
    tracker.owners.addAll(List.of(c1, c2));
    tracker.releaseCompleter = completer;
    tracker.releaseFuture = completer.future;
    run(28, tracker, c1);
    assertFalse(completer.future.isDone());
    run(28, tracker, c2);
    assertTrue(completer.future.isDone());
    assertNull(tracker.releaseCompleter);
    assertNull(tracker.releaseFuture);
  }

  @Test
  public void releaseRunsTeardownOnce() throws Exception {
    List<String> closed = new ArrayList<>();
    FrameTracker frames = new FrameTracker();
    frames.pending.add("frame");
    frames.count = 1;
    CameraPresenceSource presence = new CameraPresenceSource();
    presence.collecting.set(true);
    StandaloneJob job = new StandaloneJob();
    presence.collectionJob = job;
    SynchronizedLazy<CameraGraphHolder> graph = new SynchronizedLazy<>(() -> new CameraGraphHolder(new CameraGraphHolder.Config(() -> closed.add("graph"))));
    graph.getValue();
    HandlerThread thread = new HandlerThread("camera");
    thread.start();
    CameraExecutor executor = new CameraExecutor(Executors.newSingleThreadExecutor());
    CameraInstance instance = new CameraInstance(new PipeComponents(frames, presence, graph), thread, executor);
    app.concurrent.Completer first = new app.concurrent.Completer(), second = new app.concurrent.Completer();
    run(8, instance, first);
    run(8, instance, second); // a second close of the graph would throw
    assertEquals(List.of("graph"), closed);
    assertTrue(!frames.active && frames.pending.isEmpty() && frames.count == 0);
    assertTrue(job.job.isCancelled() && presence.collectionJob == null);
    assertTrue(executor.service.isShutdown());
    assertTrue(first.future.isDone() && second.future.isDone());
  }

  @Test
  public void imageCaptureRequests() {
    List<Runnable> queued = new ArrayList<>();
    CaptureTarget target = new CaptureTarget(queued::add, new MessageBridge(new File("/tmp/shot.jpg"), reply));
    RequestCallback callback = new RequestCallback(target);
    ProcessingRequest request = new ProcessingRequest(7, callback);
    Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    run(16, request, bitmap);
    callback.captureFuture.complete(null);
    ImageProxy image = () -> got.add("closed");
    run(17, request, image);
    queued.forEach(Runnable::run);
    queued.clear();
    assertEquals(List.of(bitmap, image), got);
    assertTrue(callback.completed);

    for (int kind : new int[] {18, 19}) {
      RequestCallback next = new RequestCallback(target);
      next.captureFuture.complete(null);
      run(kind, new ProcessingRequest(8, next), kind == 18 ? new ValueAdapter(0) : new CaptureException(1, "failed", null));
    }
    queued.forEach(Runnable::run);
    queued.clear();
    assertEquals("/tmp/shot.jpg", got.get(2));
    assertEquals("failed", ((CaptureException) got.get(3)).getMessage());

    RequestCallback aborted = new RequestCallback(target);
    aborted.aborted = true;
    ProcessingRequest abortedRequest = new ProcessingRequest(9, aborted);
    run(16, abortedRequest, bitmap);
    run(18, abortedRequest, new ValueAdapter(0));
    run(19, abortedRequest, new CaptureException(1, "failed", null));
    run(17, abortedRequest, image); // an aborted image is closed here
    assertTrue(queued.isEmpty());
    assertEquals("closed", got.get(4));

    RequestQueue queue = new RequestQueue();
    queue.pending.add(aborted);
    run(20, queue, aborted);
    assertTrue(queue.pending.isEmpty());
    assertThrows(IllegalStateException.class, () -> run(21, new CaptureTarget(Runnable::run, null), new CaptureException(1, "x", null)));
  }
}
