package permission.request.helper;

/**
 * What to do once the asked runtime permissions are granted, or one of them is denied (the
 * English AR screen's name for {@link perm.grant.lib.PermissionsResultAction}).
 */
public abstract class PermissionsResultAction extends perm.grant.lib.PermissionsResultAction {
}
