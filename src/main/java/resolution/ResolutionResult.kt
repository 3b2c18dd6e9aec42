package resolution

/** The outcome of resolving a feature group. */
sealed interface ResolutionResult
