package camera.core

/** Applies the screen flash before a capture. */
interface FlashAction {
    fun applyFlash()
}
