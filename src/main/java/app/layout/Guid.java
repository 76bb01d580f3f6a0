package app.layout;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A 128-bit identifier. The bytes are kept in the order the binary formats store them: the first
 * three fields (4, 2 and 2 bytes) little-endian, the last 8 bytes as they are. The text form is
 * 32 lowercase hex digits in groups of 8-4-4-4-12.
 */
public class Guid {

    public static final Guid EMPTY = new Guid(new byte[16]);

    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] bytes;

    /**
     * Takes the 16 bytes in stored order.
     */
    public Guid(byte[] bytes) {
        if (bytes.length != 16) {
            throw new IllegalArgumentException("a Guid has 16 bytes, not " + bytes.length);
        }
        this.bytes = bytes.clone();
    }

    /**
     * Parses "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx", with or without braces around it.
     */
    public Guid(String text) {
        String hex = text.trim();
        if (hex.startsWith("{") && hex.endsWith("}")) {
            hex = hex.substring(1, hex.length() - 1);
        }
        String[] parts = hex.split("-");
        if (parts.length != 5 || parts[0].length() != 8 || parts[1].length() != 4 || parts[2].length() != 4
                || parts[3].length() != 4 || parts[4].length() != 12) {
            throw new IllegalArgumentException("not a Guid: " + text);
        }
        byte[] b = new byte[16];
        putLittleEndian(b, 0, Long.parseLong(parts[0], 16), 4);
        putLittleEndian(b, 4, Long.parseLong(parts[1], 16), 2);
        putLittleEndian(b, 6, Long.parseLong(parts[2], 16), 2);
        String tail = parts[3] + parts[4];
        for (int i = 0; i < 8; i++) {
            b[8 + i] = (byte) Integer.parseInt(tail.substring(2 * i, 2 * i + 2), 16);
        }
        this.bytes = b;
    }

    private static void putLittleEndian(byte[] b, int offset, long value, int count) {
        for (int i = 0; i < count; i++) {
            b[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    /**
     * A random (version 4) identifier.
     */
    public static Guid newGuid() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        // The version sits in the high nibble of the third field, stored little-endian at byte 7.
        b[7] = (byte) ((b[7] & 0x0f) | 0x40);
        b[8] = (byte) ((b[8] & 0x3f) | 0x80);
        return new Guid(b);
    }

    /**
     * A copy of the 16 bytes in stored order.
     */
    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Guid && Arrays.equals(bytes, ((Guid) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(36);
        appendReversed(sb, 0, 4);
        sb.append('-');
        appendReversed(sb, 4, 2);
        sb.append('-');
        appendReversed(sb, 6, 2);
        sb.append('-');
        appendHex(sb, 8, 2);
        sb.append('-');
        appendHex(sb, 10, 6);
        return sb.toString();
    }

    /**
     * The text form in one of the .NET layouts: "D" (or null or empty) as toString, "N" as the 32
     * digits without dashes, "B" in braces and "P" in parentheses; "X" and other letters are
     * refused. Upper-case and lower-case letters give the same layout.
     */
    public String format(String spec) {
        String d = toString();
        if (spec == null || spec.isEmpty()) {
            return d;
        }
        switch (spec) {
            case "D":
            case "d":
                return d;
            case "N":
            case "n":
                return d.replace("-", "");
            case "B":
            case "b":
                return "{" + d + "}";
            case "P":
            case "p":
                return "(" + d + ")";
            default:
                throw new IllegalArgumentException("unknown Guid format: " + spec);
        }
    }

    private void appendReversed(StringBuilder sb, int offset, int count) {
        for (int i = offset + count - 1; i >= offset; i--) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
    }

    private void appendHex(StringBuilder sb, int offset, int count) {
        for (int i = offset; i < offset + count; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
    }
}
