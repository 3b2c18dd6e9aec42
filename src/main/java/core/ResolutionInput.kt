package core

/** What a feature group is resolved for: the required features and the use cases to bind. */
class ResolutionInput(@JvmField val features: Set<Any?>, @JvmField val useCases: List<UseCase>)
