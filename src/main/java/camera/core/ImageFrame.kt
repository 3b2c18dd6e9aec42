package camera.core

/** One image taken from an image reader. */
interface ImageFrame
