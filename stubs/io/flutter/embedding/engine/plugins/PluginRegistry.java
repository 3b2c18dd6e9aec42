// Stand-in for the Flutter embedding's PluginRegistry (not served by any registry): only add.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
  /** Attaches the plugin to the engine. */
  void add(FlutterPlugin plugin);
}
