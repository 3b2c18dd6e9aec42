package transforms

/** Maps an input to a result that only signals completion. */
fun interface VoidMapper {
    fun map(input: Any?): Any?
}
