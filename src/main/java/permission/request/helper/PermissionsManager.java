/*
 * Forwards every call to the shared perm.grant.lib.PermissionsManager instance, so requests made
 * through either class share one pending queue. Its own singleton holds no state.
 * requestPermissions is that manager's requestPermissionsIfNecessaryForResult under a shorter
 * name. Results must still be passed to notifyPermissionsChange before queued actions run.
 */
package permission.request.helper;

import android.app.Activity;
import android.content.Context;

/**
 * The runtime-permission helper under the name the English AR screen uses; the work is done by
 * {@link perm.grant.lib.PermissionsManager}.
 */
public class PermissionsManager {
    private static PermissionsManager instance;

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        return perm.grant.lib.PermissionsManager.hasAllPermissions(context, permissions);
    }

    /**
     * The action is this package's PermissionsResultAction, which extends the lib class, so it can
     * be queued unchanged.
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionsResultAction action) {
        perm.grant.lib.PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions, action);
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
        perm.grant.lib.PermissionsManager.getInstance().notifyPermissionsChange(permissions, results);
    }
}
