/*
 * Chooses a shared decoder from a platform ID and encoding ID pair; subclasses turn bytes into a
 * String.
 */
package app.core;

abstract class TextDecoder {

    private static TextDecoder defaultDecoder = new DelegatingDecoder(TextEncoding.systemEncoding());
    private static TextDecoder cp1252Decoder = new DelegatingDecoder(TextEncoding.forCodePage(1252));
    private static TextDecoder unicodeDecoder = new Gb2312Decoder();

    /**
     * Platform 0, and platform 3 with encoding 0, 1 or 10, use the system-encoding decoder.
     * Platform 1 with encoding 0 to 3 or 25 uses code page 1252. Platform 3 with encoding 3 uses
     * Gb2312Decoder. Any other pair returns null.
     */
    public static TextDecoder forEncoding(int platformId, int encodingId) {
        if (platformId == 0) {
            return defaultDecoder;
        } else if (platformId == 1 && (encodingId == 0 || encodingId == 1 || encodingId == 2 || encodingId == 3 || encodingId == 25)) {
            return cp1252Decoder;
        } else if (platformId == 3 && (encodingId == 1 || encodingId == 10 || encodingId == 0)) {
            return defaultDecoder;
        } else if (platformId == 3 && encodingId == 3) {
            return unicodeDecoder;
        } else {
            return null;
        }
    }

    public abstract String decode(byte[] bytes);
}
