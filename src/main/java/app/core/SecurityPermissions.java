/*
 * Shared named permission constants for key export, TLS options and key destruction, each created
 * once as a NamedPermission.
 */
package app.core;

import java.security.Permission;

public final class SecurityPermissions {
    public static final Permission EXPORT_PRIVATE_KEY = new NamedPermission("exportPrivateKey");
    public static final Permission EXPORT_SECRET_KEY = new NamedPermission("exportSecretKey");
    public static final Permission TLS_NULL_DIGEST_ENABLED = new NamedPermission("tlsNullDigestEnabled");
    public static final Permission TLS_PKCS15_KEY_WRAP_ENABLED = new NamedPermission("tlsPKCS15KeyWrapEnabled");
    /** Needed to destroy (clear) the secret parts of a key. */
    public static final Permission DESTROY_PERMISSION = new NamedPermission("destroy");
}
