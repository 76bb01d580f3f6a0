package app.core;

import java.util.UUID;

/**
 * Identifiers for new parts and entries: random UUIDs, names made unique with one, and the hash
 * that identifies an entry by name.
 */
public final class ByteUtil2 {

    private ByteUtil2() {
    }

    /** A new random (version 4) UUID in its 36-character text form. */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /** The prefix followed by a new random UUID, so no two calls give the same name. */
    public static String createUnique(String prefix) {
        return (prefix == null ? "" : prefix) + randomUuid();
    }

    /**
     * True when output must be reproducible (system property "app.core.deterministic" set to
     * true, as tests do): random values are then replaced by fixed ones.
     */
    public static boolean isDeterministic() {
        return Boolean.getBoolean("app.core.deterministic");
    }

    /** The hash of a name, the same for names that differ only in case; 0 for null. */
    public static int hashName(String name) {
        return name == null ? 0 : CaseInsensitiveHash.hashIgnoreCase(name);
    }

    /**
     * A name-based GUID (RFC 4122 version 3: MD5 of the UTF-8 name): the same name always gives
     * the same GUID.
     */
    public static app.layout.Guid guidFromName(String name) {
        java.util.UUID uuid = java.util.UUID.nameUUIDFromBytes(name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        byte[] bytes = new byte[16];
        long high = uuid.getMostSignificantBits();
        long low = uuid.getLeastSignificantBits();
        for (int i = 0; i < 8; i++) {
            bytes[i < 4 ? 3 - i : i < 6 ? 9 - i : 13 - i] = (byte) (high >>> (56 - 8 * i));
            bytes[8 + i] = (byte) (low >>> (56 - 8 * i));
        }
        return new app.layout.Guid(bytes);
    }
}
