/*
 * Drives the app through a line-based step language under Robolectric. step parses one line, runs
 * it here or hands it to DeviceSteps, then idles the main looper and reports what is on screen.
 * The activity stack, the other app's screen with its caller and request code, and the running
 * services are all kept here. They change only through settle, which drains the activities and
 * services Robolectric recorded as started or stopped. boot must run first, because main, engine
 * and top all read the stack it seeds. Every observation leaves as one text line through the out
 * consumer.
 */
package com.example.sz_airport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app as the start command runs it under Robolectric: boots MainApp and MainActivity (plugins
 * attached), then plays the Dart side's, the device's and the user's part, step by step. Started
 * activities of the app are created and stacked; other screens (settings, installer) are noted on
 * top. The tests drive the app through the same steps.
 */
public class AppDriver {
    /**
     * Default channel for call steps whose target has no '#'.
     */
    public static final String CHANNEL = "com.example.szairport.AirportPlugin";

    /**
     * Receives every observation as one line: replies, errors, toasts, the top screen and the
     * saved screenshot paths.
     */
    private final Consumer<String> out;
    /**
     * The app's activities, with the top screen at the head; push and peek work on the same end.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    /**
     * Last successful result per method name. A later reply to the same method overwrites the
     * earlier one.
     */
    private final Map<String, Object> replies = new HashMap<>();
    /**
     * Replies issued during the current step; step reports the unanswered ones and empties the
     * list at its end.
     */
    private final List<Reply> waiting = new ArrayList<>();
    /** The last screen of another app that was started (settings, installer), or null. */
    public Intent external;
    /**
     * The activity that started the external screen; it gets the result when finishExternal runs.
     */
    private Activity externalCaller;
    /**
     * Request code of the external start, or -1 when it was not started for a result, in which
     * case no result is delivered.
     */
    private int externalRequestCode = -1;
    /** Where the PNG of each step's top screen goes; null saves none. */
    public File screens;
    private int stepNo;
    /** How many toasts had been shown at the last report (a toast shown again counts again). */
    private int toastsShown;
    /**
     * Next id handed to a platform view factory; it only grows, so each created view gets a fresh
     * id.
     */
    private int viewIds;
    /**
     * Running services keyed by class name, so a second start reuses the same instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Start id shared by all services; it is incremented before use, so the first start command
     * gets 1.
     */
    private int startIds;

    /**
     * One stacked activity, with the intent and request code that started it; settle needs them to
     * return a result to the activity below.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** A reply the Dart side is waiting for. */
    public final class Reply implements MethodChannel.Result {
        public final String method;
        public boolean answered;
        public Object value;

        Reply(String method) {
            this.method = method;
        }

        @Override
        public void success(Object result) {
            // Answered is set before logging, so the end-of-step check does not report this reply
            // as missing.
            answered = true;
            value = result;
            replies.put(method, result);
            out.accept("reply " + method + " " + json(result));
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            // On error, value holds the error code rather than a result, and replies is left
            // unchanged.
            value = code;
            out.accept("error " + method + " " + code + " " + message);
        }

        @Override
        public void notImplemented() {
            answered = true;
            out.accept("notImplemented " + method);
        }
    }

    public AppDriver(Consumer<String> out) {
        this.out = out;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Boots the app as the launcher would. */
    public MainActivity boot() {
        // The device: a phone whose external storage is emulated and mounted, as on current phones, with free space.
        org.robolectric.shadows.ShadowEnvironment.setIsExternalStorageEmulated(true);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File ext = android.os.Environment.getExternalStorageDirectory();
        ext.mkdirs();
        // Registers block counts for the storage directory so that free-space queries see room.
        org.robolectric.shadows.ShadowStatFs.registerStats(ext, 1 << 20, 1 << 19, 1 << 19);
        // The user has allowed the app location.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Installs the test's MediaStore provider under the real authority, so the app's media
        // inserts reach it.
        Robolectric.setupContentProvider(device.MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        // A phone with Bluetooth LE, switched on.
        shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The stand servers start before the activity, so the app can reach them from its first
        // frame.
        StandServers.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app(), MainActivity.class);
        // MainActivity is stacked with request code -1, so finishing it never returns a result to
        // anything below.
        stack.push(new Entry(Robolectric.buildActivity(MainActivity.class, launch).setup(), launch, -1));
        idle();
        return main();
    }

    public MainActivity main() {
        // Searches the whole stack from the top down and returns the first MainActivity it finds,
        // even when other screens cover it.
        for (Entry e : stack) if (e.controller.get() instanceof MainActivity) return (MainActivity) e.controller.get();
        return null;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** The latest dialog showing over the top screen, or null. */
    public Dialog dialog() {
        // Walks from the newest shown dialog back to the oldest, so the latest one showing wins.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            android.content.Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            // The dialog's context is unwrapped down to its Activity. Only a dialog still showing
            // and owned by the top screen counts; dialogs of covered screens are ignored.
            if (d.isShowing() && c == top()) return d;
        }
        return null;
    }

    /** The window the user sees and touches: the latest dialog's over the top screen, else the top screen's. */
    private View window() {
        Dialog d = dialog();
        // Throws when the stack is empty and no dialog is showing, because top() is then null.
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    public FlutterEngine engine() {
        return main().getFlutterEngine();
    }

    /** Runs one step of the start command's language; returns after the main looper is idle. */
    public void step(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty()) return;
        // Splits only at the first whitespace, so the rest keeps its inner spaces, as in JSON
        // arguments or typed text.
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        switch (w[0]) {
            case "call": {
                String[] c = rest.split("\\s+", 2);
                String target = c[0];
                String channel = CHANNEL, method = target;
                // The target is split at the last '#'. For example, "a.b.Other#ping" calls ping on
                // channel a.b.Other. A '#' at index 0 is not a separator (hash > 0), so the whole
                // target becomes the method name on CHANNEL.
                int hash = target.lastIndexOf('#');
                if (hash > 0) {
                    channel = target.substring(0, hash);
                    method = target.substring(hash + 1);
                }
                call(channel, method, c.length > 1 ? parse(c[1]) : null);
                break;
            }
            case "view": {
                String[] c = rest.split("\\s+", 2);
                view(c[0], c.length > 1 ? parse(c[1]) : null);
                break;
            }
            case "link":
                link(rest);
                break;
            case "click":
                find(rest).performClick();
                break;
            case "type":
                String[] t = rest.split("\\s+", 2);
                ((TextView) find(t[0])).setText(t.length > 1 ? t[1] : "");
                break;
            case "tap": {
                String[] xy = rest.split("\\s+");
                tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                break;
            }
            case "back":
                // Back goes to whatever is in front: first the other app's screen (closed as
                // cancelled), then a dialog, then the top activity.
                if (external != null) finishExternal(Activity.RESULT_CANCELED);
                else if (dialog() != null) dialog().onBackPressed();
                else top().onBackPressed();
                break;
            case "result":
                // Any word other than OK closes the external screen as cancelled.
                finishExternal("OK".equals(rest) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                break;
            case "wait":
                waitFor(Double.parseDouble(rest));
                break;
            case "permission":
                permission(rest.split("\\s+"));
                break;
            default:
                // Unknown words go to DeviceSteps. If it does not handle them either, the step
                // fails with the whole line in the message.
                if (!DeviceSteps.run(this, w[0], rest)) throw new IllegalArgumentException("unknown step: " + line);
        }
        idle();
        // Runs after idle, so replies that come during the step's looper work count as answered.
        // Every reply is dropped here; a late answer is still logged by the Reply itself.
        for (Iterator<Reply> it = waiting.iterator(); it.hasNext(); ) {
            Reply r = it.next();
            if (!r.answered) out.accept("no reply " + r.method);
            it.remove();
        }
        report(w[0]);
    }

    public Reply call(String channel, String method, Object args) {
        Reply r = new Reply(method);
        waiting.add(r);
        // The result arrives through the Reply on the main looper, so the idle that follows
        // usually answers it before call returns.
        new MethodChannel(engine().getDartExecutor(), channel).invokeMethod(method, args, r);
        idle();
        return r;
    }

    public PlatformView view(String type, Object args) {
        PlatformViewFactory f = engine().getViewFactory(type);
        if (f == null) throw new IllegalArgumentException("no view type " + type);
        // The view is created with the next fresh id and replaces whatever was in the Flutter
        // content frame, so only one platform view is shown at a time.
        PlatformView v = f.create(main(), viewIds++, args);
        FrameLayout content = main().getFlutterContent();
        content.removeAllViews();
        content.addView(v.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        idle();
        return v;
    }

    public void link(String uri) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolved like a browser link. If nothing matches, the step logs "no app for" and returns
        // instead of failing.
        ResolveInfo ri = app().getPackageManager().resolveActivity(i, 0);
        if (ri == null || ri.activityInfo == null) {
            out.accept("no app for " + uri);
            return;
        }
        i.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        // The link is started from the application context, which needs a new task, as Android
        // does for non-activity starts.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(i);
        idle();
    }

    public View find(String idName) {
        Activity a = top();
        Dialog d = dialog();
        // Looks up the name first among the app's ids, then among framework ids such as
        // android:id/button1. It searches the dialog when one is showing, otherwise the top
        // activity.
        for (String pkg : new String[]{a.getPackageName(), "android"}) {
            int id = a.getResources().getIdentifier(idName, "id", pkg);
            if (id != 0) {
                View v = d != null ? d.findViewById(id) : a.findViewById(id);
                if (v != null) return v;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getName()
                + (d != null ? "'s dialog" : ""));
    }

    public void tap(float x, float y) {
        View root = window();
        long t = SystemClock.uptimeMillis();
        // Sends down and then up at the same point 50 ms apart, which views treat as a click at
        // those window coordinates.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * {allow|deny}: the user's answer to the permission dialog of the top screen; {allow|deny} NAME…:
     * the permissions as the user set them beforehand.
     */
    public void permission(String... a) {
        boolean allow = a[0].equals("allow");
        String[] names = java.util.Arrays.copyOfRange(a, 1, a.length);
        // Without names, the answer goes to the last permission request of the top screen; with
        // names, no request is looked up.
        ShadowActivity.PermissionsRequest req = names.length > 0 ? null : shadowOf(top()).getLastRequestedPermission();
        if (names.length == 0 && req == null) throw new IllegalStateException("no permission dialog");
        // With a dialog, the requested permissions override any names, so the answer covers
        // exactly what was asked.
        if (req != null) names = req.requestedPermissions;
        if (allow) shadowOf(app()).grantPermissions(names);
        else shadowOf(app()).denyPermissions(names);
        // Preset permissions end here: no callback is delivered and nothing is logged.
        if (req == null) return;
        out.accept("dialog " + String.join(",", names) + (allow ? " allowed" : " denied"));
        // Clears the external screen, because the permission dialog may have been recorded as one.
        external = null; // the dialog closes
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED
                : android.content.pm.PackageManager.PERMISSION_DENIED);
        top().onRequestPermissionsResult(req.requestCode, names, results);
    }

    /** Runs the main looper for that long, letting background work (servers, threads) go on. */
    public void waitFor(double seconds) throws InterruptedException {
        // Simulated time advances in 50 ms slices with a 5 ms real sleep each. For example, wait 1
        // gives 20 slices; wait 0.07 gives 70 ms, which is rounded up to two slices (100 ms).
        long end = (long) (seconds * 1000);
        for (long t = 0; t < end; t += 50) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /** Idles the main looper and follows the activities started meanwhile. */
    public void idle() {
        // Looper work can start activities whose creation posts more work, so idling repeats. It
        // stops once settle changes nothing, or after 20 rounds.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!settle()) break;
        }
    }

    /**
     * Returns true when the stack or services changed, telling idle to run another round.
     */
    private boolean settle() {
        boolean changed = false;
        Application app = app();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            changed = true;
            int requestCode = -1;
            Activity top = top();
            if (top != null) {
                ShadowActivity.IntentForResult r = shadowOf(top).peekNextStartedActivityForResult();
                // The intent is matched by identity with the top screen's pending for-result
                // start; a match is consumed and carries its request code.
                if (r != null && r.intent == i) {
                    shadowOf(top).getNextStartedActivityForResult();
                    requestCode = r.requestCode;
                }
            }
            start(i, requestCode);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            changed = true;
            startService(i);
        }
        // Stopped services are destroyed but do not set changed, since the stack stays as it was.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> s = services.remove(serviceName(i));
            if (s != null) s.destroy();
        }
        // Pops every finishing top activity in turn. Each popped activity goes through pause, stop
        // and destroy. If it was started for a result, its result code and data go to the activity
        // below, which is then restarted and resumed.
        while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
            changed = true;
            Entry done = stack.pop();
            ShadowActivity sa = shadowOf(done.controller.get());
            done.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Activity parent = stack.peek().controller.get();
                if (done.requestCode >= 0) {
                    shadowOf(parent).receiveResult(done.intent, sa.getResultCode(), sa.getResultIntent());
                }
                stack.peek().controller.restart().resume();
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent i, int requestCode) {
        ComponentName cn = i.getComponent();
        if (cn == null) {
            ResolveInfo ri = app().getPackageManager().resolveActivity(i, 0);
            // Implicit intents count as the app's own only when they resolve into the app's
            // package. Anything else, such as settings or the installer, becomes the external
            // screen without being built.
            if (ri != null && ri.activityInfo != null && ri.activityInfo.packageName.equals(app().getPackageName())) {
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        if (cn == null || !cn.getPackageName().equals(app().getPackageName())) {
            external = i;
            externalCaller = top();
            externalRequestCode = requestCode;
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            if (cls == MainActivity.class && main() != null) {
                // singleTask: the running MainActivity gets the intent and comes to the top.
                while (!(top() instanceof MainActivity)) stack.pop().controller.pause().stop().destroy();
                stack.peek().controller.newIntent(i);
                return;
            }
            // A new app screen covers any external screen, so external is cleared.
            external = null;
            stack.push(new Entry(Robolectric.buildActivity(cls, i).setup(), i, requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A started service of the app is created once and gets each start command, as Android does. */
    @SuppressWarnings("unchecked")
    private void startService(Intent i) {
        String name = serviceName(i);
        if (name == null) return;
        ServiceController<? extends Service> s = services.get(name);
        if (s == null) {
            try {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
            } catch (ClassNotFoundException e) {
                // Names that are not classes on the test classpath are ignored, with no log line.
                return;
            }
            services.put(name, s);
        }
        // withIntent makes each start command see its own intent, and the shared counter keeps
        // start ids increasing across services.
        s.withIntent(i).startCommand(0, ++startIds);
    }

    /** The class of the app's service the intent names, or null. */
    private String serviceName(Intent i) {
        // An explicit component wins; otherwise the intent must resolve to a service, else null is
        // returned.
        if (i.getComponent() != null) return i.getComponent().getClassName();
        ResolveInfo ri = app().getPackageManager().resolveService(i, 0);
        return ri == null || ri.serviceInfo == null ? null : ri.serviceInfo.name;
    }

    /** The screen of another app on top closes with that result, which reaches the activity that asked for it. */
    public void finishExternal(int resultCode) {
        Intent i = external;
        external = null;
        // The result is delivered only when the external screen was started for a result by a
        // known caller. The result carries no data intent.
        if (i != null && externalRequestCode >= 0 && externalCaller != null) {
            shadowOf(externalCaller).receiveResult(i, resultCode, null);
        }
        idle();
    }

    /** Prints the top screen and saves a PNG of it. */
    public void report(String what) {
        stepNo++;
        // Only the count is compared, so the same toast text shown twice is reported twice. A
        // shown toast count can only move forward between reports.
        int shown = org.robolectric.shadows.ShadowToast.shownToastCount();
        if (shown != toastsShown) {
            toastsShown = shown;
            String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
            // a toast of its own view (CustomToast) shows its text there
            View v = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
            if (text == null && v != null) text = textIn(v);
            out.accept("toast " + text);
        }
        // An external screen is reported by its intent action, because no activity of it exists.
        String topName = external != null ? String.valueOf(external.getAction()) : top() == null ? "none" : top().getClass().getName();
        Dialog d = external != null || top() == null ? null : dialog();
        out.accept("top " + topName + (d != null ? " with dialog " + d.getClass().getName() : ""));
        // No screenshot is taken while an external screen is on top, or when there is no activity.
        if (screens == null || external != null || top() == null) return;
        try {
            View root = window();
            // Each side is at least 1, so a view that is not yet laid out still gives a valid
            // bitmap instead of failing.
            int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            screens.mkdirs();
            // Files are named by the step count and step word. For example, the third step, a
            // click, saves "03-click.png".
            File f = new File(screens, String.format("%02d-%s.png", stepNo, what));
            try (FileOutputStream o = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            out.accept("screen " + f.getPath());
        } catch (Exception e) {
            out.accept("screen failed: " + e);
        }
    }

    /** The first text shown in the view's tree, or null. */
    private static String textIn(View v) {
        // Searches depth first in child order; empty TextViews are skipped.
        if (v instanceof TextView && ((TextView) v).length() > 0) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = textIn(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** JSON as StandardMessageCodec would decode it on the Android side. */
    public static Object parse(String json) throws Exception {
        json = json.trim();
        if (json.startsWith("{")) return decode(new JSONObject(json));
        if (json.startsWith("[")) return decode(new JSONArray(json));
        // A bare scalar is wrapped in an array so that JSONArray parses it. For example, "5" gives
        // the Integer 5 and "\"x\"" gives the String x.
        return decode(new JSONArray("[" + json + "]").get(0));
    }

    private static Object decode(Object o) throws Exception {
        if (o == JSONObject.NULL) return null;
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> k = j.keys(); k.hasNext(); ) {
                String key = k.next();
                m.put(key, decode(j.get(key)));
            }
            return m;
        }
        if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) l.add(decode(a.get(i)));
            return l;
        }
        // Longs that fit in an int become Integer, and Floats become Double, matching the types
        // the Android codec produces. For example, 5000000000 stays a Long.
        if (o instanceof Long && (Long) o <= Integer.MAX_VALUE && (Long) o >= Integer.MIN_VALUE) return ((Long) o).intValue();
        if (o instanceof Float) return ((Float) o).doubleValue();
        return o;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Map) return new JSONObject((Map<?, ?>) o).toString();
        if (o instanceof List) return new JSONArray((List<?>) o).toString();
        // The escaped slash that quote() produces is turned back into "/", so paths and URLs print
        // as written.
        if (o instanceof String) return JSONObject.quote((String) o).replace("\\/", "/");
        return String.valueOf(o);
    }
}
