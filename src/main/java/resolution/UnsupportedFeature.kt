package resolution

import feature.FeatureSpec

/** A feature that needs one of the named use cases, none of which is bound. */
data class UnsupportedFeature(@JvmField val requiredUseCases: String, @JvmField val feature: FeatureSpec)
