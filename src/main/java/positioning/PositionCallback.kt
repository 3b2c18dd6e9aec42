package positioning

import android.location.Location

/** Told of a position found (null when none is known), or of the location error code. */
interface PositionCallback {
    fun onPosition(location: Location?)
    fun onError(code: Int)
}
