package app.core;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide settings of the crypto code: whether it runs in approved-only mode (set with the
 * system property "org.bouncycastle.fips.approved_only"; off by default), the default random
 * source, and named properties such as the implicit EC domain parameters.
 */
final class KeyUtil {
    /** Names of the properties kept here. */
    enum Property {
        DEFAULT("ecImplicitlyCa");

        final String value;

        Property(String value) {
            this.value = value;
        }
    }

    static final Property DEFAULT = Property.DEFAULT;

    private static final boolean approvedOnly = Boolean.getBoolean("org.bouncycastle.fips.approved_only");
    private static final Map<String, Object> properties = new ConcurrentHashMap<>();
    private static volatile SecureRandom secureRandom;

    private KeyUtil() {
    }

    /** True when only approved algorithms may be used. */
    static boolean isApproved() {
        return approvedOnly;
    }

    /** True when the calling thread runs in approved-only mode; threads follow the process. */
    static boolean isApprovedThread() {
        return approvedOnly;
    }

    /** Same as {@link #isApproved()}. */
    static boolean isEnabled() {
        return approvedOnly;
    }

    /** Same as {@link #isApproved()}. */
    static boolean isCheckEnabled() {
        return approvedOnly;
    }

    /** Same as {@link #isApproved()}. */
    static boolean isStrictMode() {
        return approvedOnly;
    }

    /** Same as {@link #isApproved()}. */
    static boolean isProvided() {
        return approvedOnly;
    }

    /** The value stored under name, or null. */
    static Object get(String name) {
        return properties.get(name);
    }

    static void set(String name, Object value) {
        properties.put(name, value);
    }

    static void setSecureRandom(SecureRandom random) {
        secureRandom = random;
    }

    /** The random source set last, or a new SecureRandom when none was set. */
    static SecureRandom getSecureRandom() {
        SecureRandom random = secureRandom;
        return random != null ? random : new SecureRandom();
    }
}
