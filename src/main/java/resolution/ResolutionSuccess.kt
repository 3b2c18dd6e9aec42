package resolution

import featuregroup.FeatureSet

/** The features that can be bound together. */
data class ResolutionSuccess(@JvmField val featureSet: FeatureSet) : ResolutionResult
