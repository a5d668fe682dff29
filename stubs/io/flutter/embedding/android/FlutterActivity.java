// Stand-in for the Flutter engine (the host that loads this plugin; it does not run here): the
// activity that hosts the Flutter screen. It makes the engine, lets the app configure it, attaches
// the plugins, shows platform views in its content, and hands activity and permission results to
// the listeners the plugins added.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import io.flutter.embedding.engine.FlutterActivityBridge;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new FrameLayout(this);
        setContentView(content);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        FlutterActivityBridge.attach(flutterEngine, this);
    }

    /**
     * Empty in this stub, so an engine gets no plugins unless a subclass adds them; Flutter's
     * FlutterActivity registers the generated plugins by default.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Where the Flutter screen puts its platform views. */
    public FrameLayout getFlutterContent() {
        return content;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FlutterActivityBridge.activityResult(flutterEngine, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FlutterActivityBridge.permissionsResult(flutterEngine, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Only detaches the plugins from the activity; no plugin gets onDetachedFromEngine,
        // whereas Flutter's FlutterActivity also destroys an engine it created.
        FlutterActivityBridge.detach(flutterEngine);
        super.onDestroy();
    }
}
