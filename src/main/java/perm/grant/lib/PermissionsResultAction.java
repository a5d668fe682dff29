/*
 * Subclasses are handed to PermissionsManager, which calls exactly one of these two methods for
 * each settled request.
 */
package perm.grant.lib;

/**
 * What to do once the asked runtime permissions are granted, or one of them is denied.
 */
public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
