package location

import io.flutter.plugin.common.MethodChannel

/** A pending question whether the location services are available, answered through result. */
class ServiceStatusRequest(val result: MethodChannel.Result)
