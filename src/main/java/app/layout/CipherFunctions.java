package app.layout;

/**
 * RC4 (ARCFOUR) as the BIFF8 RC4 encryption uses it: create a cipher, key it with init, then
 * transform XORs data with the key stream (encoding and decoding are the same operation). Each
 * transform continues the stream where the previous one stopped.
 */
final class CipherFunctions {

    private CipherFunctions() {
    }

    /** A new cipher of algorithm in mode; it needs init before use. */
    static CipherHandle create(CipherAlgorithm algorithm, CipherMode mode) {
        return new CipherHandle(algorithm, mode);
    }

    /**
     * Keys the cipher with the first keyLength bytes of key (the RC4 key schedule) and restarts
     * its stream. RC4 takes no initialisation vector, so iv and ivLength are not read.
     */
    static CipherError init(CipherHandle cipher, CipherDirection direction, byte[] key, int keyLength,
            byte[] iv, int ivLength) {
        if (cipher == null || key == null || keyLength <= 0) {
            return CipherError.rtl_Cipher_E_Argument;
        }
        if (direction == null || direction == CipherDirection.rtl_Cipher_DirectionInvalid) {
            return CipherError.rtl_Cipher_E_Direction;
        }
        int[] s = cipher.state;
        for (int n = 0; n < 256; n++) {
            s[n] = n;
        }
        int k = 0;
        for (int n = 0; n < 256; n++) {
            k = (k + s[n] + (key[n % keyLength] & 0xFF)) & 0xFF;
            int t = s[n];
            s[n] = s[k];
            s[k] = t;
        }
        cipher.i = 0;
        cipher.j = 0;
        cipher.direction = direction;
        return CipherError.rtl_Cipher_E_None;
    }

    /**
     * Writes inLength bytes of input from inOffset, XORed with the next inLength key stream bytes,
     * to output at outOffset; outLength is the room there and must be at least inLength.
     */
    static CipherError transform(CipherHandle cipher, byte[] input, int inOffset, int inLength,
            byte[] output, int outOffset, int outLength) {
        if (cipher == null || input == null || output == null) {
            return CipherError.rtl_Cipher_E_Argument;
        }
        if (cipher.direction == null) {
            return CipherError.rtl_Cipher_E_Direction;
        }
        if (outLength < inLength) {
            return CipherError.rtl_Cipher_E_BufferSize;
        }
        int[] s = cipher.state;
        int x = cipher.i;
        int y = cipher.j;
        for (int n = 0; n < inLength; n++) {
            x = (x + 1) & 0xFF;
            y = (y + s[x]) & 0xFF;
            int t = s[x];
            s[x] = s[y];
            s[y] = t;
            int keyByte = s[(s[x] + s[y]) & 0xFF];
            output[outOffset + n] = (byte) (input[inOffset + n] ^ keyByte);
        }
        cipher.i = x;
        cipher.j = y;
        return CipherError.rtl_Cipher_E_None;
    }
}
