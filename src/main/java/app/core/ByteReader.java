package app.core;

import app.layout.Guid;

/**
 * A 128-bit identifier (a GUID: class ids, part ids, signature ids), with the text form and byte
 * order of {@link Guid}. The all-zero value stands for "no id" under the several names callers use
 * for it.
 */
public final class ByteReader extends Guid {

    /** The all-zero id. */
    public static final ByteReader EMPTY = new ByteReader(new byte[16]);

    /** Same as {@link #EMPTY}. */
    public static final ByteReader DEFAULT = EMPTY;

    /** Same as {@link #EMPTY}. */
    public static final ByteReader UNKNOWN = EMPTY;

    /** Same as {@link #EMPTY}. */
    public static final ByteReader REFERENCE = EMPTY;

    /** Same as {@link #EMPTY}. */
    public static final ByteReader DEFAULT_LOCALE = EMPTY;

    /** Same as {@link #EMPTY}. */
    public static final ByteReader ROOT_ID = EMPTY;

    /** Same as {@link #EMPTY}. */
    public static final ByteReader PRIMARY = EMPTY;

    /** Takes the 16 bytes in stored order. */
    public ByteReader(byte[] bytes) {
        super(bytes);
    }

    /** Parses "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx", with or without braces around it. */
    public ByteReader(String text) {
        super(text);
    }

    /**
     * The id whose first field is value and whose other bytes are zero, e.g. 5 gives
     * 00000005-0000-0000-0000-000000000000 (the first field is stored low byte first).
     */
    public static ByteReader fromInt(int value) {
        byte[] bytes = new byte[16];
        bytes[0] = (byte) value;
        bytes[1] = (byte) (value >>> 8);
        bytes[2] = (byte) (value >>> 16);
        bytes[3] = (byte) (value >>> 24);
        return new ByteReader(bytes);
    }

    /** A random (version 4) id. */
    public static ByteReader newGuid() {
        return new ByteReader(Guid.newGuid().toByteArray());
    }

    /** True when both are null or both hold the same 16 bytes. */
    public static boolean areEqual(Guid a, Guid b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Same as {@link #areEqual(Guid, Guid)}. */
    public static boolean sameAs(Guid a, Guid b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(Guid, Guid)}. */
    public static boolean isEqual(Guid a, Guid b) {
        return areEqual(a, b);
    }

    /** Same as {@link #format(String)}. */
    public String formatGuid(String spec) {
        return format(spec);
    }

    /** Same as {@link #toByteArray()}. */
    public byte[] toBytes() {
        return toByteArray();
    }

    /** Same as {@link #toByteArray()}. */
    public byte[] toArray() {
        return toByteArray();
    }

    /** Same as {@link #toByteArray()}. */
    public byte[] getBytes() {
        return toByteArray();
    }
}
