package camera.core

/** A function whose result is only awaited, never read. */
interface VoidFunction {
    fun applyFunction(input: Any?): Any?
}
