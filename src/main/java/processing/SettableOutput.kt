package processing

import app.concurrent.Completer

/** A future whose value is set from outside through its completer. */
class SettableOutput {
    var completer: Completer? = null
}
