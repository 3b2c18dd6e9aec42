package feature

import core.ResolutionInput
import info.CameraCapabilities

/** One feature of a feature group: its type and the value asked for. */
open class FeatureSpec(private val type: FeatureType, @JvmField val value: Any?) {
    /** The feature types; checkFeatureGroup branches on their order. */
    enum class FeatureType { DYNAMIC_RANGE, FPS_RANGE, STABILIZATION, IMAGE_FORMAT, VIDEO_STABILIZATION }

    fun featureType(): FeatureType = type

    /** Whether the camera offers this feature. */
    fun isSupported(input: ResolutionInput, capabilities: CameraCapabilities): Boolean =
        this in capabilities.supportedFeatures

    override fun equals(other: Any?): Boolean =
        other is FeatureSpec && other.javaClass == javaClass && other.type == type && other.value == value

    override fun hashCode(): Int = 31 * type.hashCode() + (value?.hashCode() ?: 0)

    override fun toString(): String = "$type($value)"
}
