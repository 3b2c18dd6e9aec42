/*
 * Adapts one object to many callback interfaces. Each instance holds an untyped target and an
 * integer kind, and every method casts the target to the type it needs, so calling a method that
 * does not match the target throws ClassCastException. The future callbacks choose their reply by
 * kind: they forward results or errors to a PendingResult, close a Recorder or Session, or run a
 * Task. A StateHolder target moves from PENDING to CREATING to CREATED through awaitCreating and
 * then markCreated, and each step checks the prior state. The feature-group resolver searches
 * subsets of optional features and validates each candidate against CameraCapabilities.
 */
package app.camera

import android.util.Log
import audio.AudioTrackHandler
import channel.ChannelHolder
import collector.ForwardingCollector
import com.cloudwebrtc.webrtc.audio.LocalAudioTrack
import com.google.common.util.concurrent.FutureCallback
import config.ConfigurationException
import core.CameraAccessException
import app.camerax.core.SurfaceRequest
import core.CaptureResult
import core.ImageCaptureUseCase
import core.PreviewUseCase
import core.Recorder
import core.ResolutionInput
import core.Session
import core.UseCase
import core.VideoCaptureUseCase
import feature.FeatureSpec
import featuregroup.CameraFeature
import featuregroup.FeatureGroupValidator
import featuregroup.FeatureSet
import featuretype.TypedFeatureSpec
import info.CameraCapabilities
import info.LensFacingCapability
import io.flutter.plugin.common.EventChannel
import io.flutter.view.TextureRegistry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.webrtc.AudioTrackSink
import permission.PermissionListener
import record.IdRecord
import registry.ListenerRegistry
import reply.PendingResult
import reply.Replies
import resolution.ResolutionFailure
import resolution.ResolutionResult
import resolution.ResolutionSuccess
import resolution.UnsupportedFeature
import sequence.SequencerQueue
import state.StateHolder
import states.StateHolders
import stream.ControllerHolder
import task.Task
import update.UpdateCallback
import usecase.UseCaseChecks
import app.util.Checks
import app.util.Logger

/**
 * The kind fixes what target must be and how onSuccess and onFailure respond; the other methods
 * ignore kind and depend only on the target's runtime type.
 */
class CallbackAdapter(val target: Any?, val kind: Int) :
    FutureCallback<Any?>, TextureRegistry.SurfaceProducer.Callback, AudioTrackHandler, Flow<Any?>,
    EventChannel.StreamHandler, PermissionListener, UpdateCallback {

    /**
     * Builds the target from the kind, so kind 14 gets an empty LinkedHashMap for addRecord, 19
     * gets an empty LinkedHashSet for addLensFacing, 29 gets null, and any other kind gets a new
     * SequencerQueue.
     */
    constructor(kind: Int) : this(targetFor(kind), kind)

    /**
     * Starts a fresh StateHolder at PENDING with kind 0, which is the state awaitCreating expects
     * before it moves to CREATING.
     */
    constructor(sequencer: ConcurrentSequencer) : this(StateHolders.createState(CameraState.PENDING), 0)

    override fun id(): String {
        // A null target yields an empty id rather than a NullPointerException.
        return (target as LocalAudioTrack?)?.id() ?: ""
    }

    override suspend fun collect(flowCollector: FlowCollector<Any?>) {
        (target as Flow<*>).collect(ForwardingCollector(flowCollector, 0))
    }

    override fun addAudioSink(sink: AudioTrackSink?) {
        (target as LocalAudioTrack).addSink(sink)
    }

    override fun removeAudioSink(sink: AudioTrackSink?) {
        (target as LocalAudioTrack).removeSink(sink)
    }

    override fun onPermissionsResult(
        deniedPermissions: ArrayList<*>,
        grantedPermissions: ArrayList<*>,
        needPermissions: ArrayList<*>,
    ) {
    }

    override fun onNeedPermissions(needPermissions: ArrayList<*>) {
    }

    /**
     * Asks the channel to invoke "update" with no arguments.
     */
    override fun sendUpdate() {
        (target as ChannelHolder).channel.invokeMethod(null, "update", null, null, 0)
    }

    /**
     * Keys each record by its first id and keeps the first record seen for that key, so adding ids
     * [7, 9] and then [7, 3] leaves only the first record under 7; records with no ids are
     * dropped.
     */
    fun addRecord(entry: IdRecord) {
        val ids = entry.ids
        if (ids.size > 0) {
            val records = target as LinkedHashMap<Long, IdRecord>
            if (!records.containsKey(ids[0])) {
                records.put(entry.ids[0], entry)
            }
        }
    }

    fun markCreated() {
        val state = CameraState.CREATED
        val shared = target as StateHolder
        // The swap to CREATED happens before the check, so the state is CREATED even when the
        // previous state was not CREATING and the NullPointerException is thrown.
        if (StateHolder.STATE_UPDATER.getAndSet(shared, state) != CameraState.CREATING) {
            throw NullPointerException()
        }
    }

    fun checkPendingResult() {
        val useCase = target as ImageCaptureUseCase
        // Taking and clearing the pending value under the same lock means each stored value is
        // handled once; update runs only when that value differs from currentValue().
        synchronized(useCase.pendingValue) {
            val stateVersion = useCase.pendingValue.getAndSet(null) as Int?
            if (stateVersion != null) {
                if (stateVersion != useCase.currentValue()) {
                    useCase.update()
                }
                return
            }
        }
    }

    fun addLensFacing(lensFacing: Int) {
        // A lens facing of -1 is rejected before anything is added, and the set collapses repeated
        // entries only if LensFacingCapability defines equality.
        Checks.checkArgument("The specified lens facing is invalid.", lensFacing != -1)
        (target as LinkedHashSet<LensFacingCapability>).add(LensFacingCapability(lensFacing))
    }

    fun removeListener(listener: ListenerEntry) {
        // Active listeners are left in place; removal happens under the lock on the listener list
        // itself.
        if (!listener.active) {
            val registry = target as ListenerRegistry
            synchronized(registry.listeners) {
                registry.listeners.remove(listener)
            }
        }
    }

    suspend fun awaitCreating() {
        val shared = target as StateHolder
        // Succeeds only once from PENDING; a second call, or a call after markCreated, throws.
        if (!shared.compareAndSetState(CameraState.PENDING, CameraState.CREATING)) {
            throw NullPointerException()
        }
    }

    /**
     * Tries every subset of optionalFeatures, always including an item before trying without it,
     * and returns the first subset that validates. For optional [A, B] the order is {A,B}, {A},
     * {B}, {} on top of the requested features.
     */
    fun resolveFeatureCombinations(
        inputData: ResolutionInput,
        optionalFeatures: ArrayList<*>,
        index: Int,
        selectedRequiredFeatures: List<Any?>,
    ): ResolutionResult {
        if (index >= optionalFeatures.size) {
            val requestedFeatures = inputData.features
            // Set addition collapses a selected feature that was already requested.
            val requestedFeatureSet = (requestedFeatures as Set<Any?>) + selectedRequiredFeatures
            val useCases = inputData.useCases
            Logger.d(
                "DefaultFeatureGroupResolver",
                "getFeatureListResolvedByPriority: features = $requestedFeatureSet, useCases = $useCases",
            )
            val featureTypes = requestedFeatureSet.map { (it as FeatureSpec).featureType() }

            // Rejects any combination holding two features of the same type, for example two
            // different values of one setting.
            for (key in featureTypes.distinct()) {
                val featuresOfType = ArrayList<Any?>()
                for (feature in requestedFeatureSet) {
                    if ((feature as FeatureSpec).featureType() == key) {
                        featuresOfType.add(feature)
                    }
                }
                if (featuresOfType.size > 1) {
                    return ResolutionFailure
                }
            }

            val featureSet = FeatureSet(requestedFeatureSet)
            val cameraCapabilities = target as CameraCapabilities
            for (featureSpec in requestedFeatureSet) {
                if (!(featureSpec as FeatureSpec).isSupported(inputData, cameraCapabilities)) {
                    Logger.d("CameraInfoInternal", featureSpec.toString() + " is not supported.")
                    return ResolutionFailure
                }
            }

            // Only IllegalArgumentException and ConfigurationException count as an unsupported
            // combination; any other exception escapes the whole search.
            try {
                FeatureGroupValidator.validate(
                    cameraCapabilities,
                    inputData,
                    featureSet,
                )
            } catch (e: Exception) {
                if (e !is IllegalArgumentException && e !is ConfigurationException) {
                    throw e
                }
                val tag = Logger.truncateTag("CameraInfoInternal")
                if (Logger.isLoggable(Log.DEBUG, tag)) {
                    Log.d(tag, "CameraInfoInternal.isResolvedFeatureGroupSupported failed", e)
                }
                return ResolutionFailure
            }

            return ResolutionSuccess(FeatureSet(requestedFeatureSet))
        }
        // Includes the current optional feature and recurses first, so earlier optional features
        // take priority over later ones.
        val currentSelected = selectedRequiredFeatures + optionalFeatures[index]
        val nextResult = resolveFeatureCombinations(inputData, optionalFeatures, index + 1, currentSelected)
        if (nextResult is ResolutionSuccess) {
            return nextResult
        }
        // Backtracks without this feature; if that branch also fails, its ResolutionFailure is
        // returned.
        return resolveFeatureCombinations(inputData, optionalFeatures, index + 1, selectedRequiredFeatures)
    }

    private fun ignoreError(error: Throwable) {
    }

    override fun onCancel(arguments: Any?) {
        // Clearing the listener before drain means work drained after cancel has no sink to
        // deliver to.
        val ctrl = (target as ControllerHolder).controller
        ctrl.listener = null
        ctrl.drain()
    }

    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
        // Wraps the Flutter sink in an adapter of kind 18, which the controller then uses as its
        // listener.
        val wrapper = CallbackAdapter(eventSink, 18)
        val ctrl = (target as ControllerHolder).controller
        ctrl.listener = wrapper
        ctrl.drain()
    }

    /** FutureCallback: success. */
    override fun onSuccess(result: Any?) {
        // Kinds 1, 2, 3 and 5 reply with null, 4 replies with the CaptureResult, 6 widens an Int
        // result to Long, 20 and 21 ignore success, and every other kind runs the target Task.
        when (kind) {
            1, 2, 3, 5 -> Replies.sendSuccess(null, target as PendingResult)
            4 -> Replies.sendSuccess(result as CaptureResult, target as PendingResult)
            6 -> Replies.sendSuccess((result as Int).toLong(), target as PendingResult)
            20, 21 -> {}
            else -> (target as Task).run()
        }
    }

    /** FutureCallback: failure. */
    override fun onFailure(t: Throwable) {
        // Kinds 3, 4 and 6 treat CameraAccessException as a null success and send other errors on;
        // kinds 20 and 21 release their resource; kinds not listed ignore failures.
        when (kind) {
            1, 2, 5 -> Replies.sendError(target as PendingResult, t)
            3, 4, 6 -> {
                if (t is CameraAccessException) {
                    Replies.sendSuccess(null, target as PendingResult)
                } else {
                    Replies.sendError(target as PendingResult, t)
                }
            }
            20 -> (target as Recorder).close()
            21 -> (target as Session).close()
        }
    }

    override fun onSurfaceAvailable() {
    }

    override fun onSurfaceCleanup() {
        // Unbinds before clearing the state observer, so observers see null only after the surface
        // is released.
        val binding = target as SurfaceRequest
        binding.unbind()
        binding.stateObserver.update(null)
    }

    companion object {
        // Creates the object that the given kind works on.
        private fun targetFor(kind: Int): Any? = when (kind) {
            14 -> LinkedHashMap<Any?, Any?>()
            19 -> LinkedHashSet<Any?>()
            29 -> null
            else -> SequencerQueue()
        }

        /**
         * Returns an UnsupportedFeature that names the use cases the feature needs when none of
         * the given use cases qualifies, or null when one does.
         */
        @JvmStatic
        fun checkFeatureGroup(feature: FeatureSpec, useCases: List<UseCase>): UnsupportedFeature? {
            val hasImageCapture = useCases.any { it is ImageCaptureUseCase }
            // Use cases passing UseCaseChecks.supportsFeature count for the preview, video and
            // stabilization checks but not for image capture.
            val hasPreview = useCases.any { it is PreviewUseCase || UseCaseChecks.supportsFeature(it) }
            val hasVideoCapture = useCases.any {
                it is PreviewUseCase || it is VideoCaptureUseCase || UseCaseChecks.supportsFeature(it)
            }
            val hasVideoStabilization = useCases.any { UseCaseChecks.supportsFeature(it) }

            val preview = CameraFeature.PREVIEW
            val videoCapture = CameraFeature.VIDEO_CAPTURE
            // The branch follows the ordinal of the feature type: 0 needs hasPreview, 1 needs
            // hasVideoCapture, 3 needs an ImageCaptureUseCase and 4 needs hasVideoStabilization.
            val message = when (feature.featureType().ordinal) {
                0 -> if (hasPreview) null else "$preview or $videoCapture"
                1 -> if (hasVideoCapture) null else "$preview or $videoCapture or ${CameraFeature.IMAGE_ANALYSIS}"
                2 -> {
                    feature as TypedFeatureSpec
                    throw NullPointerException()
                }
                3 -> if (hasImageCapture) null else CameraFeature.IMAGE_CAPTURE.toString()
                4 -> if (hasVideoStabilization) null else videoCapture.toString()
                else -> throw NoWhenBranchMatchedException()
            }
            return message?.let { UnsupportedFeature(it, feature) }
        }
    }
}
