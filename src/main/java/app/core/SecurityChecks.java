package app.core;

import java.security.Permission;

/**
 * Checks a permission against the installed security manager; without one every check passes.
 */
final class SecurityChecks {
    private SecurityChecks() {
    }

    @SuppressWarnings("removal")
    static void check(Permission permission) {
        SecurityManager manager = System.getSecurityManager();
        if (manager != null) {
            manager.checkPermission(permission);
        }
    }
}
