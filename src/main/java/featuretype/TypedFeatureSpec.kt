package featuretype

import feature.FeatureSpec

/** A feature whose value is a mode of its own type, such as a stabilization mode. */
class TypedFeatureSpec(type: FeatureType, value: Any?) : FeatureSpec(type, value)
