package record

/** A record known by one or more ids; the first id is its key. */
class IdRecord(@JvmField val ids: LongArray)
