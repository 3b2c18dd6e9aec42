package processing

import app.concurrent.Completer

/** An output surface; closeCompleter completes its close future. */
class OutputSurface {
    var closeCompleter: Completer? = null
}
