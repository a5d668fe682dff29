// Stand-in for the Flutter engine (the host that loads this plugin; it does not run here):
// the application class Flutter apps extend.
package io.flutter.app;

public class FlutterApplication extends android.app.Application {
    @Override
    public void onCreate() {
        // Only calls super here, while Flutter's FlutterApplication also starts the Flutter
        // loader's initialization in onCreate.
        super.onCreate();
    }
}
