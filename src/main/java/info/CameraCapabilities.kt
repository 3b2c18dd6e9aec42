package info

/**
 * What a camera offers: the features it supports one by one, and the combinations of them it
 * cannot bind together.
 */
class CameraCapabilities(
    @JvmField val supportedFeatures: Set<Any?>,
    @JvmField val unsupportedCombinations: List<Set<Any?>> = emptyList(),
)
