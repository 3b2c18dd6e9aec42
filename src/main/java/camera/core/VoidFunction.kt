package camera.core

/** A function whose result is only awaited, never read. */
interface VoidFunction {
    fun applyFunction(anyObject: Any?): Any?
}
