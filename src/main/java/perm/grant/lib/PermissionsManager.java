/*
 * Runs callbacks that depend on runtime permissions through one shared instance. A request checks
 * each permission and runs the action at once when none is missing. Otherwise it queues the action
 * with only the missing permissions and shows the system prompt. The activity must pass its
 * permission results to notifyPermissionsChange, which settles every queued entry that the answer
 * touches.
 */
package perm.grant.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks for runtime permissions: an action whose permissions are all held runs at once; else the
 * missing ones are requested and the action runs when the screen hands the answer on through
 * notifyPermissionsChange.
 */
public class PermissionsManager {
    /**
     * Every request uses the same code, so answers are matched to queued entries by permission
     * name, not by request code.
     */
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;
    /**
     * Guarded by this instance's lock; an entry stays queued until an answer names one of its
     * permissions.
     */
    private final List<Pending> pending = new ArrayList<>();

    private static final class Pending {
        final List<String> permissions;
        final PermissionsResultAction action;

        Pending(List<String> permissions, PermissionsResultAction action) {
            this.permissions = permissions;
            this.action = action;
        }
    }

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
            PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.add(new Pending(missing, action));
        // The entry is queued before the prompt is shown, so an answer that arrives quickly still
        // finds it.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Settles every queued entry that the answer touches. The entries are collected under the lock
     * and their callbacks run afterwards.
     */
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        List<Pending> done = new ArrayList<>();
        List<String> denials = new ArrayList<>();
        synchronized (this) {
            for (Iterator<Pending> it = pending.iterator(); it.hasNext(); ) {
                Pending p = it.next();
                String denied = null;
                boolean answered = false;
                // Scanning stops at the shorter of the two arrays, so a name without a result, or
                // a result without a name, is ignored.
                for (int i = 0; i < permissions.length && i < results.length; i++) {
                    if (!p.permissions.contains(permissions[i])) continue;
                    answered = true;
                    // Only the first refused permission in answer order is kept; for example,
                    // answers A granted, B denied, C denied lead to onDenied(B).
                    if (results[i] != PackageManager.PERMISSION_GRANTED && denied == null) denied = permissions[i];
                }
                // An entry is settled as soon as the answer names any one of its permissions; for
                // example, an entry for A and B that is answered only with A granted runs
                // onGranted.
                if (answered) {
                    it.remove();
                    done.add(p);
                    denials.add(denied);
                }
            }
        }
        // done and denials are parallel lists, where a null denial means all granted; the
        // callbacks run outside the lock, so user code never runs while the queue is locked.
        for (int i = 0; i < done.size(); i++) {
            if (denials.get(i) == null) done.get(i).action.onGranted();
            else done.get(i).action.onDenied(denials.get(i));
        }
    }
}
