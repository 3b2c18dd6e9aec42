package plugin.channel

/** A native instance created for the Dart side through its API. */
class ProxyInstance(val api: ChannelApi)
