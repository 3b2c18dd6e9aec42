package app.camerax.support;

import plugin.channel.ChannelApi;

/** The preview's proxy API; its pigeonApi holds the registrar. */
public final class PreviewProxyApi {
    public final ChannelApi pigeonApi;

    public PreviewProxyApi(ChannelApi pigeonApi) {
        this.pigeonApi = pigeonApi;
    }
}
