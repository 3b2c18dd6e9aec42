package callbacks

import update.UpdateCallback

/** Takes the callback that is told about each update. */
interface ChannelCallback {
    fun setUpdateCallback(callback: UpdateCallback?)
}
