/*
 * Derives a 16-byte key with MD5 from a password of two bytes per character and 16 salt bytes,
 * then keys an RC4 stream cipher for each block from it. deriveKey must run before initBlockKey or
 * encryptBlock, because both read the first five key bytes. The MD5 padding is written into the
 * buffers by hand.
 */
package app.layout;

class EncryptionKeyDeriver {
    private byte[] keyData;
    private CipherHandle cipher;
    private DigestState digest;

    public EncryptionKeyDeriver() {
        super();
        this.keyData = new byte[16];
        this.cipher = CipherFunctions.create(CipherAlgorithm.rtl_Cipher_AlgorithmARCFOUR, CipherMode.rtl_Cipher_ModeStream);
        this.digest = DigestFunctions.create(DigestAlgorithm.rtl_Digest_AlgorithmMD5);
    }

    public void deriveKey(final byte[] password, final byte[] salt) {
        final byte[] buffer = new byte[64];
        // count ends as the character count, at most 16. The password needs 32 bytes unless a zero
        // pair ends it sooner.
        int count;
        // Copy the two-byte characters up to the first zero pair.
        for (count = 0; count < 16; ++count) {
            if (password[count * 2] == 0 && password[count * 2 + 1] == 0) {
                break;
            }
            buffer[count * 2] = (byte) (password[count * 2] & 0xFF);
            buffer[count * 2 + 1] = (byte) (password[count * 2 + 1] & 0xFF);
        }
        // 0x80 follows the text, and byte 56 holds the text's length in bits: 5 characters are 10
        // bytes, and 5 << 4 is 80.
        buffer[count * 2] = -128;
        buffer[56] = (byte) (count << 4);
        DigestFunctions.update(this.digest, buffer, 0, 64);
        DigestFunctions.getResult(this.digest, buffer, 16);
        // Sixteen rounds of 5 hash bytes plus 16 salt bytes feed 336 bytes in all.
        for (int i = 0; i < 16; ++i) {
            DigestFunctions.update(this.digest, buffer, 0, 5);
            DigestFunctions.update(this.digest, salt, 0, 16);
        }
        buffer[16] = -128;
        for (int j = 17; j < 64; ++j) {
            buffer[j] = 0;
        }
        // 336 bytes are 2688 bits, which is 0x0A80, stored low byte first.
        buffer[56] = -128;
        buffer[57] = 10;
        DigestFunctions.update(this.digest, buffer, 16, 48);
        DigestFunctions.getResult(this.digest, this.keyData, this.keyData.length);
    }

    public void encryptBlock(final byte[] data, final byte[] decodedData, final byte[] decodedHash) {
        // Each call starts from a fresh cipher keyed for block 0.
        this.initBlockKey(0);
        CipherFunctions.transform(this.cipher, data, 0, 16, decodedData, 0, 16);
        final byte[] block = new byte[64];
        System.arraycopy(data, 0, block, 0, data.length);
        block[16] = -128;
        for (int i = 17; i < 64; ++i) {
            block[i] = 0;
        }
        block[56] = -128;
        final byte[] dest = new byte[16];
        DigestFunctions.update(this.digest, block, 0, 64);
        DigestFunctions.getResult(this.digest, dest, 16);
        // There is no rekey here, so this transform continues the keystream after the first one.
        CipherFunctions.transform(this.cipher, dest, 0, 16, block, 0, 64);
        System.arraycopy(block, 0, decodedHash, 0, 16);
    }

    public boolean initBlockKey(final int blockIndex) {
        final byte[] block = new byte[64];
        for (int i = 0; i < 5; ++i) {
            block[i] = this.keyData[i];
        }
        // Five key bytes and the block index in little-endian order form 9 bytes; index 258 gives
        // 2, 1, 0, 0. The 72 is those 9 bytes in bits.
        block[5] = (byte) (blockIndex >>> 0 & 0xFF);
        block[6] = (byte) (blockIndex >>> 8 & 0xFF);
        block[7] = (byte) (blockIndex >>> 16 & 0xFF);
        block[8] = (byte) (blockIndex >>> 24 & 0xFF);
        block[9] = -128;
        block[56] = 72;
        this.cipher = CipherFunctions.create(CipherAlgorithm.rtl_Cipher_AlgorithmARCFOUR, CipherMode.rtl_Cipher_ModeStream);
        this.digest = DigestFunctions.create(DigestAlgorithm.rtl_Digest_AlgorithmMD5);
        DigestFunctions.update(this.digest, block, 0, 64);
        DigestFunctions.getResult(this.digest, block, 16);
        return CipherFunctions.init(this.cipher, CipherDirection.rtl_Cipher_DirectionDecode, block, 16, null, 0) == CipherError.rtl_Cipher_E_None;
    }
}
