// Stand-in for the Flutter engine: the engine's plugin list.
package io.flutter.embedding.engine.plugins;

/**
 * Flutter's interface also has has, remove, removeAll and an add that takes a set of plugins.
 */
public interface PluginRegistry {
    void add(FlutterPlugin plugin);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
