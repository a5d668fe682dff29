/*
 * Opened through a link whose URI may carry a "push" query parameter; it reads that value and
 * either answers a Flutter method call that is waiting for it or passes it as an extra to
 * MainActivity, then closes itself.
 */
package com.example.sz_airport;

public final class PushActivity
        extends android.app.Activity {
    @java.lang.Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.widget.TextView textView = new android.widget.TextView(this);
        textView.setText("123456123456123456123456123456123456123456");
        setContentView(textView);
        try {
            java.lang.String msg = null;
            android.util.Log.i("ljtest", "openActivity");
            android.content.Intent intent = getIntent();
            android.net.Uri uri = intent.getData();
            android.util.Log.i("ljtest", "uri: " + uri);
            if (uri != null) {
                msg = uri.getQueryParameter("push");
            }
            // Hand the push payload straight to a waiting Flutter call when the app is already running
            if ((com.example.sz_airport.MainActivity.Companion.getInstance() != null) &&
                    (msg != null) &&
                    (com.example.sz_airport.AirportPlugin.Companion.getPendingPushResult() != null)) {
                io.flutter.plugin.common.MethodChannel.Result r = com.example.sz_airport.AirportPlugin.Companion.getPendingPushResult();
                if (r != null) {
                    r.success(msg);
                }
                // Clearing both the pending result and msg delivers the payload once, so it is not
                // also attached to the intent below.
                com.example.sz_airport.AirportPlugin.Companion.setPendingPushResult(null);
                msg = null;
            }
            // MainActivity is started either way, and it gets the "push" extra only when no
            // waiting call took the value.
            android.content.Intent i = new android.content.Intent(this,
                    com.example.sz_airport.MainActivity.class);
            if (msg != null) {
                i.putExtra("push", msg);
            }
            startActivity(i);
            finish();
        } catch (Exception ex) {
            finish();
        }
    }
}
