package webkit

/** Wraps the callback that takes the Result<Unit> of a webview API call. */
class CallbackWrapper(val resultCallback: (Result<Unit>) -> Unit)
