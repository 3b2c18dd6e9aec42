/*
 * Packages one deferred action per instance as a Runnable for an executor or main-thread poster.
 * The actions cover image-capture replies, player video and decoder events, camera pipeline
 * release, lifecycle observer changes and Flutter channel results. run switches on kind, casts the
 * two stored arguments and performs that action each time it is called. Image-capture kinds 18 and
 * 19 do not report directly: they build a kind 22 or 21 task and execute it on the capture
 * target's executor. Kinds 24 and 28 delegate to private helpers that change shared registries
 * under those registries' own locks.
 */
package app.camerax.support;

import app.camera.ApiRegistrar;
import app.camera.Failures;
import app.camera.MessageBridge;
import app.camera.MessageReply;
import app.camera.ProxyDelegate;
import app.camera.UseCaseRegistry;
import app.camerax.capture.CaptureOutcome;
import app.camerax.core.CameraEvent;
import app.camerax.core.CameraExecutor;
import app.camerax.core.CameraInstance;
import app.camerax.core.CaptureException;
import app.camerax.core.ImageProxy;
import app.camerax.core.Releasable;
import app.camerax.core.SessionKey;
import app.camerax.core.SurfaceProvider;
import app.camerax.core.SurfaceRequest;
import app.camerax.future.PendingResult;
import app.camerax.graph.CameraGraphHolder;
import app.camerax.imagecapture.CaptureTarget;
import app.camerax.imagecapture.DeliveryTask;
import app.camerax.imagecapture.ProcessingRequest;
import app.camerax.imagecapture.RequestCallback;
import app.camerax.imagecapture.RequestQueue;
import app.camerax.lifecycle.CameraCoordinator;
import app.camerax.lifecycle.CameraLifecycleOwner;
import app.camerax.lifecycle.CameraRepository;
import app.camerax.lifecycle.ImmediateFuture;
import app.camerax.lifecycle.LifecycleCamera;
import app.camerax.lifecycle.LifecycleWatcher;
import app.camerax.lifecycle.ObserverWrapper;
import app.camerax.lifecycle.ReleaseTracker;
import app.camerax.pipe.FrameTracker;
import app.camerax.presence.CameraPresenceSource;
import app.camerax.state.CameraStateInfo;
import app.camerax.threads.Threads;
import app.collections.IterableUtil;
import app.collections.ListFactory;
import app.concurrent.Completer;
import app.coroutines.CoroutineSupport;
import app.coroutines.Job;
import app.coroutines.PendingWork;
import app.coroutines.StandaloneJob;
import app.media.analytics.AnalyticsCollector;
import app.media.analytics.AnalyticsEvent;
import app.media.analytics.EventTime;
import app.media.common.Format;
import app.media.common.VideoSize;
import app.media.player.CountersEvent;
import app.media.player.DecoderCounters;
import app.media.player.DecoderStats;
import app.media.player.Events;
import app.media.player.PlayerHolder;
import app.media.player.PlayerImpl;
import app.media.player.ReuseInfo;
import app.media.player.VideoSizeEvent;
import app.media.util.PipeComponents;
import app.media.video.ComponentListener;
import app.media.video.VideoEventHandler;
import app.platform.ValueAdapter;
import app.util.Checks;
import app.util.Logger;

import plugin.channel.ChannelApi;
import plugin.channel.JavaScriptChannel;
import plugin.events.EventStreamHandler;
import plugin.events.StreamEvent;
import plugin.handler.ResultPoster;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;
import plugin.result.SafeResult;
import plugin.sink.EventSink;

import android.graphics.Bitmap;

import androidx.lifecycle.LifecycleObserver;

import com.google.common.util.concurrent.FutureCallback;

import kotlin.jvm.internal.Ref.ObjectRef;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * The kind selects the action, and first and second are cast per case. A constructor call must
 * pair each kind with matching argument types.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Main argument, cast per case: a ProcessingRequest for kinds 16 to 19, a CameraRepository for
     * 24 and a ReleaseTracker for 28.
     */
    public final Object first;
    /**
     * Chooses the branch in run; 0 to 28 each have a case, and any other value, negative included,
     * reaches the default branch.
     */
    public final int kind;
    /**
     * Second argument, cast per case; kind 9 tolerates null here, and kind 13 passes it unchanged
     * as the result value.
     */
    public final Object second;

    /**
     * Stores the three values without checking that kind and argument types agree, so a mismatch
     * surfaces as ClassCastException only when run executes.
     */
    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Deletes every registered session key whose id equals the id of any key in the given set, so
     * keys that differ in other fields but share an id are removed together. Example: a set
     * holding one key with id "a", checked against registered keys a1 and a2 with id "a" and b
     * with id "b", removes a1 and a2 and keeps b.
     */
    private final void removeMatchingKeys() {
        CameraRepository repository = (CameraRepository) this.first;
        Set<SessionKey> keys = (Set) this.second;
        UseCaseRegistry registry = repository.registry;
        // Throws NullPointerException if the repository has no registry, before the main-thread
        // check or the lock is reached.
        registry.getClass();
        Threads.checkMainThread();
        // The lock is held across every key in the set, so other code taking registry.lock sees
        // either none or all of the removals.
        synchronized (registry.lock) {
            Iterator keyIterator = keys.iterator();
            while (keyIterator.hasNext()) {
                SessionKey key = (SessionKey) keyIterator.next();
                Iterable registeredKeys = registry.entries.keySet();
                // Matches are gathered first and removed afterwards, so the map is not modified
                // while its key set is being iterated.
                ArrayList matches = new ArrayList();
                Iterator<SessionKey> candidates = registeredKeys.iterator();
                while (candidates.hasNext()) {
                    SessionKey candidate = candidates.next();
                    if (candidate.id.equals(key.id)) {
                        matches.add(candidate);
                    }
                }
                Iterator<SessionKey> matchIterator = matches.iterator();
                while (matchIterator.hasNext()) {
                    registry.entries.remove(matchIterator.next());
                }
            }
        }
    }

    /**
     * Drops one camera from the tracker's owners. When the last owner leaves, the pending release
     * completes with null and the completer and future references are both cleared, so the tracker
     * holds no finished release.
     */
    private final void releaseCallback() {
        ReleaseTracker tracker = (ReleaseTracker) this.first;
        LifecycleCamera camera = (LifecycleCamera) this.second;
        synchronized (tracker.lock) {
            tracker.owners.remove(camera);
            // Removing a camera that is absent still reaches this check, so an already empty set
            // tries to complete again; releaseCompleter must then be non-null, or getClass throws
            // NullPointerException.
            if (tracker.owners.isEmpty()) {
                tracker.releaseCompleter.getClass();
                tracker.releaseCompleter.set(null);
                tracker.releaseCompleter = null;
                tracker.releaseFuture = null;
            }
        }
    }

    @Override
    public final void run() {
        // Each case returns right after its work, so no case falls through into the next.
        switch (this.kind) {
            case 0:
                {
                    // future.get() blocks the running thread until the capture outcome is
                    // available.
                    PendingResult future = (PendingResult) first;
                    ReplyCallback callback = (ReplyCallback) second;
                    Exception failure;
                    try {
                        ResultDispatcher.replyWithResult((CaptureOutcome) future.get(), callback);
                        return;
                    } catch (InterruptedException e) {
                        failure = e;
                    } catch (ExecutionException e) {
                        failure = e;
                    }
                    // Interruption and execution failure both end in a failure reply; any other
                    // exception leaves run without any reply.
                    ResultDispatcher.replyWithFailure(callback, failure);
                    return;
                }
            case 1:
                // Completes the work held by the first reference before the work held by the
                // second, reading each element when the task runs rather than when it was built.
                CoroutineSupport.complete((PendingWork) ((ObjectRef) first).element);
                CoroutineSupport.complete((PendingWork) ((ObjectRef) second).element);
                return;
            // The first argument's delegate must be a VideoEventHandler, and the size goes
            // straight to that handler's listener.
            case 2:
                ((VideoEventHandler) ((ProxyDelegate) first).delegate).listener.onVideoSizeChanged((VideoSize) second);
                return;
            case 3:
                {
                    ComponentListener listener = (ComponentListener) first;
                    Events.dispatch(listener.owner.player.counterTarget, (DecoderStats) second);
                    return;
                }
            case 4:
                {
                    ComponentListener listener = (ComponentListener) first;
                    PlayerImpl player = listener.owner.player;
                    // The size is stored on the player before event 25 is sent, so a listener that
                    // reads player.videoSize during the event sees the new value.
                    VideoSize videoSize = player.videoSize = (VideoSize) second;
                    VideoSizeEvent event = new VideoSizeEvent(videoSize);
                    player.listeners.sendEvent(25, event);
                    return;
                }
            case 5:
                {
                    ComponentListener listener = (ComponentListener) first;
                    PlayerImpl player = listener.owner.player;
                    // The format is recorded first; the analytics event 1017 uses the
                    // reading-period event time, not the current period that kind 6 uses.
                    player.videoFormat = (Format) second;
                    AnalyticsCollector analytics = player.analytics;
                    analytics.sendEvent(analytics.generateReadingEventTime(), 1017, new AnalyticsEvent(12));
                    return;
                }
            case 6:
                {
                    ComponentListener listener = (ComponentListener) first;
                    DecoderCounters counters = (DecoderCounters) second;
                    // acquire the counters' monitor before they are read
                    synchronized (counters) {}
                    // The empty synchronized block above gives a happens-before edge with the
                    // thread that last released the counters' monitor, so that thread's writes are
                    // visible from here on.
                    PlayerHolder owner = listener.owner;
                    PlayerImpl player = owner.player;
                    AnalyticsCollector analytics = player.analytics;
                    // Counters are reported with the current period's event time and only then is
                    // videoFormat cleared, so the format set by kind 5 stays visible until its
                    // counters are sent.
                    EventTime eventTime = analytics.generateEventTime(analytics.queueTracker.currentPeriod);
                    analytics.sendEvent(eventTime, 1020, new CountersEvent(eventTime, counters, 8));
                    player.videoFormat = null;
                    return;
                }
            case 7:
                {
                    CameraStateInfo state = (CameraStateInfo) first;
                    ((ObserverWrapper) second).deliver(state);
                    return;
                }
            case 8:
                {
                    // Tears down the camera pipeline and stops its executor and handler thread,
                    // then completes the completer with null, so anything waiting on it resumes
                    // only after all shutdown steps have run.
                    CameraInstance instance = (CameraInstance) first;
                    Completer completer = (Completer) second;
                    PipeComponents components = instance.components;
                    // getAndSet lets the pipeline teardown happen at most once per components
                    // object; a repeated run skips it but still quits the thread and completes
                    // again.
                    if (!components.released.getAndSet(true)) {
                        FrameTracker tracker = components.frameTracker;
                        // active is cleared outside the lock, then current, count and pending are
                        // reset together under it, so a reader holding the lock never sees them
                        // half reset.
                        tracker.active = false;
                        synchronized (tracker.lock) {
                            tracker.current = null;
                            tracker.count = 0;
                            tracker.pending.clear();
                        }
                        CameraPresenceSource presence = components.presenceSource;
                        Log.i("PipePresenceSrc", "Stopping camera ID flow collection.");
                        // compareAndSet lets only one caller that finds collection running cancel
                        // the job; a null job is tolerated, and the reference is then cleared.
                        if (presence.collecting.compareAndSet(true, false)) {
                            Job job = (StandaloneJob) presence.collectionJob;
                            if (job != null) {
                                job.cancel(null);
                            }
                            presence.collectionJob = null;
                        }
                        // Checking isInitialized first means a graph that was never used is not
                        // created just to be closed.
                        if (components.graphLazy.isInitialized()) {
                            CameraGraphHolder holder = components.graphLazy.getValue();
                            synchronized (holder.lock) {
                                // Closing a holder twice throws IllegalStateException while its
                                // lock is held, and closed is set only after the graph's close
                                // call returns.
                                if (holder.closed) {
                                    throw new IllegalStateException("Check failed.");
                                }
                                holder.config.graphRef.get().close();
                                holder.closed = true;
                            }
                        }
                    }
                    // Only instances that have their own handler thread shut down the executor and
                    // quit that thread; the others just complete.
                    if (instance.handlerThread != null) {
                        Executor executor = instance.executor;
                        if (executor instanceof CameraExecutor) {
                            CameraExecutor cameraExecutor = (CameraExecutor) executor;
                            Object lock = cameraExecutor.lock;
                            synchronized (lock) {
                                // The isShutdown check and the shutdown call both run under the
                                // executor's lock, which pairs them when releases run
                                // concurrently.
                                if (!cameraExecutor.service.isShutdown()) {
                                    cameraExecutor.service.shutdown();
                                }
                            }
                        }
                        instance.handlerThread.quit();
                    }
                    completer.set(null);
                    return;
                }
            // The first Releasable is required and is released first; the second is optional and
            // is released after it.
            case 9:
                {
                    ((Releasable) first).release();
                    Releasable other = (Releasable) second;
                    if (other != null) {
                        other.release();
                    }
                    return;
                }
            case 10:
                {
                    CameraEvent event = (CameraEvent) first;
                    ((ObserverWrapper) second).deliver(event);
                    return;
                }
            case 11:
                ((SurfaceProvider) first).provideSurface((SurfaceRequest) second);
                return;
            case 12:
                {
                    MessageReply reply = new MessageReply(15);
                    JavaScriptChannel channel = (JavaScriptChannel) first;
                    ChannelApi api = channel.api;
                    String message = (String) second;
                    ApiRegistrar registrar = api.registrar;
                    // The message is sent only while the channel object is still registered with
                    // the instance manager.
                    if (!((InstanceManager) registrar.instanceManager).containsInstance(channel)) {
                        Failures.create("missing-instance-error",
                                "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                                "");
                    } else {
                        MessageCodec codec = registrar.getCodec();
                        // The arguments go as the list [channel, message], and the reply is
                        // handled through a ReplyAdapter that wraps the MessageReply built above.
                        new MessageBridge((BinaryMessenger) registrar.messenger,
                                "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec,
                                null).send(ListFactory.listOf(channel, message), new ReplyAdapter(reply, 26));
                    }
                    return;
                }
            case 13:
                {
                    SafeResult result = (SafeResult) first;
                    Object value = second;
                    try {
                        result.success(value);
                    } catch (IllegalStateException e) {
                        // the failure is deliberately ignored
                    }
                    return;
                }
            case 14:
                {
                    LinkedHashMap values = (LinkedHashMap) second;
                    ((MethodChannel.Result) first).success(values);
                    return;
                }
            case 15:
                {
                    // Events that arrive while no sink is attached are dropped, not queued.
                    EventSink sink = ((EventStreamHandler) first).sink;
                    if (sink != null) {
                        sink.emit(((StreamEvent) second).payload);
                    }
                    return;
                }
            // Forwards a postview bitmap to the capture target's executor unless the request
            // callback was aborted; an aborted request gets no bitmap.
            case 16:
                {
                    ProcessingRequest request = (ProcessingRequest) first;
                    Logger.i("ProcessingRequest", "onPostviewBitmapAvailable: request ID = " + request.requestId);
                    RequestCallback callback = request.callback;
                    Threads.checkMainThread();
                    if (!callback.aborted) {
                        CaptureTarget target = callback.target;
                        DeliveryTask task = new DeliveryTask(target, (Bitmap) second, 0);
                        target.executor.execute(task);
                    }
                    return;
                }
            case 17:
                {
                    ProcessingRequest request = (ProcessingRequest) first;
                    Logger.i("ProcessingRequest", "onFinalResult(ImageProxy): request ID = " + request.requestId);
                    RequestCallback callback = request.callback;
                    Threads.checkMainThread();
                    boolean aborted = callback.aborted;
                    ImageProxy image = (ImageProxy) second;
                    // An aborted request still owns the image, so it is closed here; otherwise the
                    // image is handed to the delivery task without being closed here.
                    if (aborted) {
                        image.close();
                    } else {
                        // Delivering a final result before the capture future is done fails this
                        // state check, and markComplete runs before delivery is scheduled.
                        Checks.checkState("onImageCaptured() must be called before onFinalResult()", callback.captureFuture.isDone());
                        callback.markComplete();
                        CaptureTarget target = callback.target;
                        DeliveryTask task = new DeliveryTask(target, image, 2);
                        target.executor.execute(task);
                    }
                    return;
                }
            case 18:
                {
                    ProcessingRequest request = (ProcessingRequest) first;
                    Logger.i("ProcessingRequest",
                            "onFinalResult(OutputFileResults): request ID = " + request.requestId);
                    RequestCallback callback = request.callback;
                    Threads.checkMainThread();
                    if (!callback.aborted) {
                        Checks.checkState("onImageCaptured() must be called before onFinalResult()", callback.captureFuture.isDone());
                        callback.markComplete();
                        CaptureTarget target = callback.target;
                        // The file result is reported in a second step, as a kind 22 task on the
                        // target's executor.
                        DispatchRunnable task = new DispatchRunnable(22, target, (ValueAdapter) second);
                        target.executor.execute(task);
                    }
                    return;
                }
            case 19:
                {
                    ProcessingRequest request = (ProcessingRequest) first;
                    String message = "onProcessFailure: request ID = " + request.requestId;
                    CaptureException exception = (CaptureException) second;
                    // The failure is logged even for aborted requests; only requests that were not
                    // aborted pass it on as a kind 21 task to the target's executor.
                    Logger.w("ProcessingRequest", message, exception);
                    RequestCallback callback = request.callback;
                    Threads.checkMainThread();
                    if (!callback.aborted) {
                        Checks.checkState("onImageCaptured() must be called before onFinalResult()", callback.captureFuture.isDone());
                        callback.markComplete();
                        Threads.checkMainThread();
                        CaptureTarget target = callback.target;
                        DispatchRunnable task = new DispatchRunnable(21, target, exception);
                        target.executor.execute(task);
                    }
                    return;
                }
            case 20:
                {
                    ((RequestQueue) first).pending.remove((RequestCallback) second);
                    return;
                }
            case 21:
                {
                    MessageBridge bridge = ((CaptureTarget) first).listener;
                    if (bridge == null) {
                        throw new IllegalStateException("One and only one callback is allowed.");
                    }
                    bridge.onError((CaptureException) second);
                    return;
                }
            case 22:
                {
                    MessageBridge bridge = ((CaptureTarget) first).listener;
                    // Both the listener and the output result must be non-null; the reply carries
                    // the absolute path of the listener's target File and goes to its
                    // ReplyCallback.
                    Objects.requireNonNull(bridge);
                    Objects.requireNonNull((ValueAdapter) second);
                    ResultDispatcher.replyWithPath(((File) bridge.target).getAbsolutePath(), (ReplyCallback) bridge.callback);
                    return;
                }
            case 23:
                ((ResultPoster) first).result.success(second);
                return;
            // Kinds 24 and 28 run the private helpers, which take the registry's lock and the
            // tracker's lock respectively.
            case 24:
                removeMatchingKeys();
                return;
            case 25:
                ((LifecycleCamera) first).getLifecycleOwner().getLifecycle().removeObserver((LifecycleObserver) second);
                return;
            case 26:
                {
                    CameraCoordinator coordinator = (CameraCoordinator) first;
                    UseCaseRegistry registry = (UseCaseRegistry) second;
                    if (!IterableUtil.toList((Iterable) coordinator.cameras).isEmpty()) {
                        registry.getClass();
                    }
                    return;
                }
            case 27:
                ((CameraLifecycleOwner) first).getLifecycle().addObserver((LifecycleWatcher) second);
                return;
            case 28:
                releaseCallback();
                return;
            default:
                {
                    // Any kind without its own case lands here and hands the immediate future's
                    // stored value to the callback's onSuccess; nothing goes through onFailure.
                    FutureCallback callback = (FutureCallback) second;
                    ImmediateFuture future = (ImmediateFuture) first;
                    callback.onSuccess(future.result.value);
                    return;
                }
        }
    }

    /**
     * Builds the kind 5 task, which records the format on the listener's player and sends the
     * format analytics event.
     */
    public DispatchRunnable(ComponentListener listener, Format format, ReuseInfo reuseInfo) {
        this.kind = 5;
        this.first = listener;
        this.second = format;
    }
}
