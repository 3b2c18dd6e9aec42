package core

/** A camera use case; a shared-stream use case carries the use cases it serves as children. */
open class UseCase(@JvmField val children: List<UseCase> = emptyList())
