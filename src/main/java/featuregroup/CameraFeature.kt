package featuregroup

/** The use cases a feature may need bound. */
enum class CameraFeature { PREVIEW, VIDEO_CAPTURE, IMAGE_ANALYSIS, IMAGE_CAPTURE }
