package media

/** Takes each item produced. */
interface ItemConsumer {
    fun accept(item: Any?)
}
