// Stand-in for the Flutter embedding's FlutterEngine (not served by any registry): no Dart VM,
// only the in-memory messenger and the plugins attached to it.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
  private final BinaryMessenger messenger = new BinaryMessenger();
  private final List<FlutterPlugin> plugins = new ArrayList<>();
  private final FlutterPlugin.FlutterPluginBinding binding;

  public FlutterEngine(Context context) {
    binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger);
  }

  public BinaryMessenger getDartExecutor() {
    return messenger;
  }

  /** The registry that attaches a plugin, as Flutter's generated plugin registrant uses it. */
  public PluginRegistry getPlugins() {
    return plugin -> {
      plugins.add(plugin);
      plugin.onAttachedToEngine(binding);
    };
  }

  public void destroy() {
    for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(binding);
    plugins.clear();
  }
}
