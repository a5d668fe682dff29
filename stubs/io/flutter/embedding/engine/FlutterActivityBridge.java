// Stand-in for the Flutter engine: lets the activity stand-in reach the engine's activity hooks.
package io.flutter.embedding.engine;

public final class FlutterActivityBridge {
    private FlutterActivityBridge() {
    }

    public static void attach(FlutterEngine engine, android.app.Activity activity) {
        engine.attachToActivity(activity);
    }

    public static void detach(FlutterEngine engine) {
        engine.detachFromActivity();
    }

    public static void activityResult(FlutterEngine engine, int requestCode, int resultCode, android.content.Intent data) {
        engine.onActivityResult(requestCode, resultCode, data);
    }

    public static void permissionsResult(FlutterEngine engine, int requestCode, String[] permissions, int[] grantResults) {
        engine.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
