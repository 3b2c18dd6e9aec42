package com.mximdev.app;

import app.call.CallPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/** The app's launcher activity: attaches the call plugin to its Flutter engine. */
public class MainActivity extends FlutterActivity {
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    flutterEngine.addPlugin(new CallPlugin());
  }
}
