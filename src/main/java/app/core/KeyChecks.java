package app.core;

import java.security.Permission;

import javax.security.auth.Destroyable;

/**
 * Checks made before a key is used or destroyed.
 */
final class KeyChecks {
    private KeyChecks() {
    }

    /** Throws when the key has been destroyed. */
    static void checkNotDestroyed(Destroyable key) {
        if (key.isDestroyed()) {
            throw new IllegalStateException("key has been destroyed");
        }
    }

    /** Checks the permission with the installed security manager, if there is one. */
    @SuppressWarnings("removal")
    static void checkPermission(Permission permission) {
        SecurityManager manager = System.getSecurityManager();
        if (manager != null) {
            manager.checkPermission(permission);
        }
    }
}
