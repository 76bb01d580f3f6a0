package app.core;

import java.util.Base64;

/**
 * Bytes as text for XML attributes and bodies.
 */
public final class ByteStrings {

    private ByteStrings() {
    }

    /**
     * The bytes in Base64, broken into lines of 76 characters joined by the separator (no
     * separator after the last line); empty for null or no bytes.
     */
    public static String join(byte[] bytes, String separator) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        String encoded = Base64.getEncoder().encodeToString(bytes);
        StringBuilder result = new StringBuilder(encoded.length() + encoded.length() / 76 * separator.length());
        for (int start = 0; start < encoded.length(); start += 76) {
            if (start > 0) {
                result.append(separator);
            }
            result.append(encoded, start, Math.min(start + 76, encoded.length()));
        }
        return result.toString();
    }
}
