package plugin.channel;

/** A channel the web page posts messages to; they go to the Dart side through api. */
public final class JavaScriptChannel {
    public final ChannelApi api;

    public JavaScriptChannel(ChannelApi api) {
        this.api = api;
    }
}
