package media

/** Takes each item produced. */
interface ItemConsumer {
    fun accept(anyObject: Any?)
}
