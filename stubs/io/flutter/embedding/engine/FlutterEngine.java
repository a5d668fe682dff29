// Stand-in for the Flutter engine (the host that loads this plugin; it does not run here).
// It holds the plugins, an in-process messenger on which the Dart side's calls arrive, and the
// platform view registry; it attaches its plugins to the activity that hosts it.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine implements PluginRegistry, BinaryMessenger, PlatformViewRegistry {
    private final Context context;
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, MessageHandler> handlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final List<io.flutter.plugin.common.PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
    private final List<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
    private Activity activity;

    /**
     * Only keeps the application context in this stub; Flutter's FlutterEngine(Context) also loads
     * and starts the engine and registers the generated plugins.
     */
    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public PluginRegistry getPlugins() {
        return this;
    }

    /**
     * Returns the engine itself, which hands each call as an object straight to the handler;
     * Flutter returns a DartExecutor that passes encoded bytes to and from Dart.
     */
    public BinaryMessenger getDartExecutor() {
        return this;
    }

    public PlatformViewRegistry getPlatformViewsController() {
        return this;
    }

    @Override
    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) return;
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, this, this));
        if (activity != null && plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(binding);
    }

    @Override
    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    @Override
    public boolean send(String channel, MethodCall call, MethodChannel.Result reply) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) return false;
        handler.onMessage(call, reply);
        return true;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) return false;
        factories.put(viewTypeId, factory);
        return true;
    }

    /** The factory registered for a view type, or null. */
    public PlatformViewFactory getViewFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }

    private final ActivityPluginBinding binding = new ActivityPluginBinding() {
        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            resultListeners.add(listener);
        }

        @Override
        public void addRequestPermissionsResultListener(io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
        }
    };

    void attachToActivity(Activity activity) {
        this.activity = activity;
        for (FlutterPlugin p : plugins.values()) {
            if (p instanceof ActivityAware) ((ActivityAware) p).onAttachedToActivity(binding);
        }
    }

    /**
     * The config-change hooks of ActivityAware are never called in this stub; Flutter calls
     * onDetachedFromActivityForConfigChanges when the activity is recreated for a configuration
     * change.
     */
    void detachFromActivity() {
        for (FlutterPlugin p : plugins.values()) {
            if (p instanceof ActivityAware) ((ActivityAware) p).onDetachedFromActivity();
        }
        resultListeners.clear();
        permissionListeners.clear();
        activity = null;
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (io.flutter.plugin.common.PluginRegistry.ActivityResultListener l : new ArrayList<>(resultListeners)) {
            handled |= l.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener l : new ArrayList<>(permissionListeners)) {
            handled |= l.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        return handled;
    }
}
