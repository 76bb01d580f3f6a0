package app.core;

/**
 * A buffered block cipher as the cipher factories use it: the engine under it (which may be a
 * stream transform) and the output size for an input length.
 */
interface BlockEngine extends BlockCipher {

    /** Same as {@link #getUnderlyingEngine()}. */
    default CipherEngine getCipher() {
        return getUnderlyingEngine();
    }

    /** Same as {@link #getOutputSize(int)}: the output for inputLen more bytes and the final block. */
    default int outputSize(int inputLen) {
        return getOutputSize(inputLen);
    }
}
