// Stand-in for the Flutter engine: a native view embedded in the Flutter screen.
package io.flutter.plugin.platform;

/**
 * Flutter's PlatformView also has default hooks, such as onFlutterViewAttached, that this stub
 * lacks.
 */
public interface PlatformView {
    android.view.View getView();

    void dispose();
}
