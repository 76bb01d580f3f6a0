package app.core;

/**
 * Decodes with one fixed {@link TextEncoding}, given when the decoder is made.
 */
final class DelegatingDecoder extends TextDecoder {

    private final TextEncoding encoding;

    DelegatingDecoder(TextEncoding encoding) {
        this.encoding = encoding;
    }

    /**
     * The whole array goes through the encoding, so the caller strips any padding first.
     */
    @Override
    public final String decode(byte[] bytes) {
        return this.encoding.decodeBytes(bytes);
    }
}
