package featuregroup

/** The features bound together. */
data class FeatureSet(@JvmField val features: Set<Any?>)
