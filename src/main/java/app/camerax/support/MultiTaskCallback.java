/*
 * One callback object plays one of several roles, fixed by its constructor arguments. It can be a
 * Resolver that initializes a GL or effect renderer or configures a video encoder and settles the
 * given Completer. It can also be a SurfaceProvider backed by a Flutter texture producer, a media
 * event consumer, a track-info factory or a location-settings failure listener. Only resolve
 * switches on kind; the other methods simply cast the stored fields.
 */
package app.camerax.support;

import app.camera.CallbackAdapter;
import app.camera.ProxyDelegate;
import app.camerax.core.GlInitTask;
import app.camerax.core.RenderConfig;
import app.camerax.core.SurfaceProvider;
import app.camerax.core.SurfaceRequest;
import app.camerax.effect.EffectRenderer;
import app.camerax.encoder.EncoderConfig;
import app.camerax.encoder.EncoderImpl;
import app.camerax.encoder.EncoderInput;
import app.camerax.encoder.InvalidConfigException;
import app.camerax.encoder.SurfaceInput;
import app.camerax.render.GlRenderer;
import app.camerax.render.NoOpCallback;
import app.camerax.video.EncoderFactory;
import app.camerax.video.VideoEncoderSession;
import app.concurrent.Completer;
import app.concurrent.Resolver;
import app.location.ErrorCallback;
import app.media.common.TrackGroup;
import app.media.dispatch.EventDispatcher;
import app.media.selection.TrackInfo;
import app.media.selection.TrackInfoFactory;
import app.media.selection.TrackParameters;
import app.media.source.LoadEventInfo;
import app.media.source.MediaPeriodId;
import app.media.source.SourceEventListener;
import app.media.util.EventConsumer;
import app.platform.LocationRequestHandler;
import app.util.Logger;

import android.app.Activity;
import android.content.IntentSender;
import android.view.Surface;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.common.collect.ImmutableList;

import io.flutter.view.TextureRegistry;

import java.util.Collections;
import java.util.concurrent.Executor;

/**
 * The kind picks the role this object plays, and each method casts first, second and third to the
 * types that role expects. Using a method from another role fails with ClassCastException.
 */
public final class MultiTaskCallback implements SurfaceProvider, OnFailureListener, Resolver, EventConsumer, TrackInfoFactory {
    /**
     * Owner object for the current role, such as a renderer, encoder session, proxy delegate,
     * event dispatcher, track parameters or location handler.
     */
    public final Object first;
    /**
     * Read only by resolve, where 2 and 3 select renderer initialization and every other value
     * selects video encoder setup.
     */
    public final int kind;
    /**
     * Role-specific second value, such as the render config, surface request, surface producer,
     * period id, label or activity.
     */
    public final Object second;
    /**
     * Role-specific third value, such as the encoder config, preview API, load event info,
     * secondary label or error callback.
     */
    public final Object third;

    /**
     * Kind 2 form for a GlRenderer; third holds an empty map, which the kind 2 branch of resolve
     * never reads.
     */
    public MultiTaskCallback(GlRenderer renderer, RenderConfig configuration) {
        this.kind = 2;
        this.first = renderer;
        this.second = configuration;
        this.third = Collections.EMPTY_MAP;
    }

    @Override
    public Object resolve(Completer completer) {
        switch (this.kind) {
            case 2:
                GlRenderer renderer = (GlRenderer) this.first;
                RenderConfig config = (RenderConfig) this.second;
                // The completer is handed to the GlInitTask run through runSafely, so it is
                // settled by that task rather than here.
                renderer.runSafely(new GlInitTask(renderer, config, completer), new NoOpCallback(0));
                return "Init GlRenderer";
            case 3:
                EffectRenderer effectRenderer = (EffectRenderer) this.first;
                RenderConfig effectConfig = (RenderConfig) this.second;
                effectRenderer.runSafely(new GlInitTask(effectRenderer, effectConfig, completer), new NoOpCallback(0));
                return "Init GlRenderer";
            default:
                SurfaceRequest request = (SurfaceRequest) this.second;
                EncoderConfig encoderConfig = (EncoderConfig) this.third;
                VideoEncoderSession session = (VideoEncoderSession) this.first;
                {
                    try {
                        EncoderFactory factory = session.encoderFactory;
                        Executor executor = session.executor;
                        int format = request.format;
                        factory.getClass();
                        // The encoder is stored on the session before its input type is checked,
                        // so it stays set even when the AssertionError branch fails the completer.
                        EncoderImpl encoder = new EncoderImpl(executor, encoderConfig, format);
                        EncoderInput input = encoder.encoderInput;
                        session.videoEncoder = encoder;
                        if (input instanceof SurfaceInput) {
                            SurfaceInput surfaceInput = (SurfaceInput) input;
                            Surface surface = surfaceInput.getSurface();
                            session.activeSurface = surface;
                            String message = "provide surface: " + surface;
                            Logger.d("VideoEncoderSession", message);
                            ResultListener listener = new ResultListener(session, 5);
                            // The request gets the surface before state moves to 4 and the
                            // completer is set, so anything waiting on the completer finds the
                            // surface already provided.
                            request.provideSurface(surface, session.sequentialExecutor, listener);
                            session.state = 4;
                            completer.set(session.videoEncoder);
                        } else {
                            completer.setException(new AssertionError("The EncoderInput of video isn't a SurfaceInput."));
                        }
                    } catch (InvalidConfigException e) {
                        // Only InvalidConfigException is caught and turned into a failed
                        // completer; any other exception escapes resolve.
                        Logger.e("VideoEncoderSession", "Unable to initialize video encoder.", e);
                        completer.setException(e);
                    }
                }
                return "ConfigureVideoEncoderFuture " + session;
        }
    }

    @Override
    public void provideSurface(SurfaceRequest request) {
        ProxyDelegate delegate = (ProxyDelegate) this.first;
        delegate.getClass();
        // The adapter wrapping the request is registered on the producer before the size is set
        // and a surface is taken.
        CallbackAdapter callbackAdapter = new CallbackAdapter(request, 8);
        TextureRegistry.SurfaceProducer producer = (TextureRegistry.SurfaceProducer) this.second;
        producer.setCallback(callbackAdapter);
        producer.setSize(request.resolution.getWidth(), request.resolution.getHeight());
        Surface surface = producer.getForcedNewSurface();
        // The result callback runs on the thread that unbinds, so no thread is left behind. The
        // consumer releases the surface once the result arrives.
        request.provideSurface(surface, Logger.directExecutor(), new SurfaceResultConsumer(delegate, surface, (PreviewProxyApi) this.third));
    }

    /**
     * Delivers one load event to the listener, using the dispatcher's window index, the stored
     * period id and the stored load info.
     */
    @Override
    public void accept(Object listener) {
        ((SourceEventListener) listener).dispatch(((EventDispatcher) this.first).windowIndex, (MediaPeriodId) this.second, (LoadEventInfo) this.third);
    }

    /**
     * Produces one TrackInfo per track in the group, all sharing the stored parameters and labels.
     * Example: a group of length 2 with supports [4, 0] yields track 0 with support 4 and track 1
     * with support 0; a supports array shorter than the group throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public ImmutableList create(int rendererIndex, TrackGroup group, int[] supports) {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
            int support = supports[trackIndex];
            String label = (String) this.second;
            String secondaryLabel = (String) this.third;
            builder.add(new TrackInfo(rendererIndex, group, trackIndex, (TrackParameters) this.first, support, label, secondaryLabel));
        }
        return builder.build();
    }

    /**
     * Handles a failed location-settings check; each path either starts a resolution, completes
     * the pending request or reports error code 3.
     */
    @Override
    public void onFailure(Exception exception) {
        LocationRequestHandler handler = (LocationRequestHandler) this.first;
        handler.getClass();
        ErrorCallback callback = (ErrorCallback) this.third;
        // ResolvableApiException is a subclass of ApiException, so it is tested first; a
        // resolution needs both an activity and the RESOLUTION_REQUIRED status, and every other
        // case reports 3.
        if (exception instanceof ResolvableApiException) {
            Activity activity = (Activity) this.second;
            if (activity == null) {
                callback.onError(3);
                return;
            }
            ResolvableApiException resolvableApiException = (ResolvableApiException) exception;
            if (resolvableApiException.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                try {
                    resolvableApiException.startResolutionForResult(activity, handler.requestCode);
                    return;
                } catch (IntentSender.SendIntentException e) {
                    callback.onError(3);
                    return;
                }
            }
            callback.onError(3);
            return;
        }
        // A failure that is not resolvable must be an ApiException, or the cast throws
        // ClassCastException; SETTINGS_CHANGE_UNAVAILABLE completes the request with the stored
        // settings request instead of reporting an error.
        if (((ApiException) exception).getStatusCode() == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
            handler.completeRequest(handler.settingsRequest);
        } else {
            callback.onError(3);
        }
    }

    /**
     * Kind 3 form for an EffectRenderer, mirroring the kind 2 constructor.
     */
    public MultiTaskCallback(EffectRenderer renderer, RenderConfig config) {
        this.kind = 3;
        this.first = renderer;
        this.second = config;
        this.third = Collections.EMPTY_MAP;
    }

    /**
     * The caller must pass objects whose types match what the kind casts them to.
     */
    public MultiTaskCallback(Object first, int kind, Object second, Object third) {
        // Any kind other than 2 or 3 makes resolve take the video encoder branch, which expects a
        // session, a surface request and an encoder config.
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
