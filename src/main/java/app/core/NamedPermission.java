package app.core;

import java.security.BasicPermission;

/**
 * A permission of the crypto code, known by its name only.
 */
final class NamedPermission extends BasicPermission {
    NamedPermission(String name) {
        super(name);
    }
}
