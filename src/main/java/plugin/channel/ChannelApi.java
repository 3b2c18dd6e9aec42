package plugin.channel;

import app.camera.ApiRegistrar;

/** A proxy API of the Dart side, reached through its registrar. */
public class ChannelApi {
    public final ApiRegistrar registrar;

    public ChannelApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
