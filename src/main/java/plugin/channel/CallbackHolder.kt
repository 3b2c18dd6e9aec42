package plugin.channel

/** Holds the callback that takes the Result<Unit> of a webview API call. */
class CallbackHolder(val callback: (Result<Unit>) -> Unit)
