/*
 * Implements the RC4 stream cipher. setKey runs the key schedule over a 256-byte permutation, and
 * crypt XORs each input byte with the next keystream byte, so the same call both encrypts and
 * decrypts. The permutation and the indices i and j persist between calls, so consecutive process
 * calls continue one keystream; setKey must come first and resets it.
 */
package app.core;

public final class Rc4Cipher {
    private byte[] state;
    private int i;
    private int j;

    public Rc4Cipher() {
        state = new byte[256];
    }

    private void crypt(byte[] input, int offset, int length, byte[] output, int outOffset) {
        int endIndex = offset + length;

        for (int k = offset; k < endIndex; ++k) {
            i = (i + 1) & 0xFF;
            j = (j + (state[i] & 0xFF)) & 0xFF;

            // Swap state[i] and state[j]
            byte temp = state[i];
            state[i] = state[j];
            state[j] = temp;

            int keystreamIndex = (state[i] & 0xFF) + (state[j] & 0xFF);
            int keySymbol = state[keystreamIndex & 0xFF] & 0xFF;
            int plainSymbol = input[k] & 0xFF;
            output[(k - offset) + outOffset] = (byte) (keySymbol ^ plainSymbol);
        }
    }

    public final void setKey(byte[] key, int length) {
        for (int l = 0; l < 256; ++l) {
            state[l] = (byte) l;
        }

        i = 0;
        j = 0;
        int mixer = 0;
        for (int m = 0; m < 256; ++m) {
            // The key is cycled with m % length, so length must be positive and no larger than
            // key.length; a length of 0 throws ArithmeticException.
            mixer = (mixer + (key[(m % length) + 0] & 0xFF) + (state[m] & 0xFF)) & 0xFF;

            // Swap state[m] and state[mixer]
            byte temp = state[m];
            state[m] = state[mixer];
            state[mixer] = temp;
        }

    }

    public final void processInPlace(byte[] data, int length) {
        crypt(data, 0, length, data, 0);
    }

    public final void process(byte[] input, byte[] output) {
        crypt(input, 0, input.length, output, 0);
    }
}
