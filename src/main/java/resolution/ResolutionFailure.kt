package resolution

/** No combination of the features can be bound. */
data object ResolutionFailure : ResolutionResult
