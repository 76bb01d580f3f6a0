/*
 * Describes the UTF-7 charset. It passes the 64-character alphabet to the base class and keeps the
 * set of characters that may be written directly.
 */
package app.core;

public final class Utf7Codec extends BaseCharset {
    final String directChars;

    public Utf7Codec() {
        this("UTF-7", new String[]{"utf-7"});
    }

    private Utf7Codec(String n, String[] a) {
        super(n, a, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
        this.directChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789'(),-./:? \t\r\n";
    }

    /**
     * A character is valid only if it appears in directChars.
     */
    @Override
    final boolean isValidChar(char ch) {
        return directChars.indexOf(ch) >= 0;
    }

    @Override
    final byte replacementByte() {
        return (byte) '-';
    }

    @Override
    final byte defaultByte() {
        return (byte) '+';
    }
}
