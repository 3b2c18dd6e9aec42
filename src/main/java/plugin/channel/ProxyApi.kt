package plugin.channel

import app.camera.ApiRegistrar

/** A webview API whose native instances are created for the Dart side. */
class ProxyApi(val registrar: ApiRegistrar)
