package app.text.codec;

import app.core.TextEncoding;

/**
 * Turns the library's stored string constants back into text: the bytes are UTF-8 with each
 * byte pair swapped, as TextEncoding.decodeSwapped reads them.
 */
public final class DigestEngine {

    private DigestEngine() {
    }

    /**
     * The text the bytes encode (UTF-8 after swapping each byte pair back).
     */
    public static String decode(byte[] bytes) {
        return TextEncoding.utf8().decodeSwapped(bytes);
    }
}
