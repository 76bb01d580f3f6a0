/*
 * An image decoder whose decode always throws UnsupportedOperationException, whatever its
 * arguments.
 */
package app.core;

public final class UnsupportedDecoder extends

    ImageDecoder {

    public UnsupportedDecoder() {
    }

    @Override
    public final int decode(byte[] codeTable, final int render, final int length,
                        final int offset, int[] result, final int offsetCode) {
        throw new UnsupportedOperationException();
    }
}
