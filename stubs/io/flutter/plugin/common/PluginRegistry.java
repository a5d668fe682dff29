// Stand-in for the Flutter engine: the listeners a plugin adds to its activity.
package io.flutter.plugin.common;

/**
 * Flutter's interface also has the Registrar and more listeners, such as NewIntentListener.
 */
public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
