package plugin.channel

import plugin.channel.ChannelApi as ProxyApi

/** A native instance created for the Dart side through its API. */
class ProxyInstance(val api: ProxyApi)
