package app.layout2;

/**
 * Turns the attribute texts of the WordprocessingML font table into stored values.
 */
final class ValueConverter {
    private ValueConverter() {
    }

    /**
     * Stores a font name under one of the run-property font keys (230 ascii, 235 far east, 240
     * high ANSI, 270 complex script). An empty name is stored only when allowEmpty is true.
     */
    static void setFontProperty(IndexedStore3 target, int key, String fontName, boolean allowEmpty) {
        if (fontName == null || (fontName.length() == 0 && !allowEmpty)) {
            return;
        }
        target.putEntry(key, FontRef.ofFontName(fontName));
    }

    /**
     * Writes a hexadecimal 32-bit value (such as usb-0 "E00002FF") into data at offset, least
     * significant byte first. A missing or malformed value writes zeros.
     */
    static void writeHexBytes(String hex, byte[] data, int offset) {
        long value = parseHex(hex);
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    /**
     * The ten bytes of a PANOSE value written as 20 hexadecimal digits, first byte first. Missing
     * digits leave zero bytes.
     */
    static byte[] toTenBytes(String hex) {
        byte[] bytes = new byte[10];
        if (hex == null) {
            return bytes;
        }
        for (int i = 0; i < bytes.length && 2 * i + 2 <= hex.length(); i++) {
            bytes[i] = (byte) parseHex(hex.substring(2 * i, 2 * i + 2));
        }
        return bytes;
    }

    /** A hexadecimal number such as the charset "CC"; 0 when missing or malformed. */
    static int hexToInt(String hex) {
        return (int) parseHex(hex);
    }

    private static long parseHex(String hex) {
        if (hex == null || hex.length() == 0 || hex.length() > 16) {
            return 0;
        }
        try {
            return Long.parseUnsignedLong(hex.trim(), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
