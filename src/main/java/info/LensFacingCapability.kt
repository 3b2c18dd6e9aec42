package info

/** A lens facing a camera offers. */
data class LensFacingCapability(@JvmField val lensFacing: Int)
