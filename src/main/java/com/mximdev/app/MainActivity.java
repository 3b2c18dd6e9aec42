package com.mximdev.app;

import app.call.CallPlugin;
import app.camera.ServiceStarter;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import plugin.channel.ChannelHandler;

/**
 * The app's launcher activity: attaches the call plugin to its Flutter engine and registers the
 * device-info channel and the channel that waits for the call foreground service.
 */
public class MainActivity extends FlutterActivity {
  public static final String DEVICE_INFO_CHANNEL = "pelronix_sdk/device_info";
  public static final String FOREGROUND_SERVICE_CHANNEL = "pelronix_sdk/foreground_service";

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    flutterEngine.getPlugins().add(new CallPlugin());
    BinaryMessenger messenger = flutterEngine.getDartExecutor();
    new MethodChannel(messenger, DEVICE_INFO_CHANNEL).setMethodCallHandler(new ChannelHandler(this, 16));
    new MethodChannel(messenger, FOREGROUND_SERVICE_CHANNEL)
        .setMethodCallHandler(new ChannelHandler(new ServiceStarter(this), 0));
  }
}
