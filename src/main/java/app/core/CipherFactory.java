/*
 * Builds StreamCipher2 wrappers around javax.crypto ciphers: AES in ECB, CBC or CFB mode and
 * Blowfish in CFB mode, all without padding. Casting the JcaCipher to StreamEncoder or to
 * SerializableFormat picks the StreamCipher2 constructor, and the boolean passed with it sets
 * encryption or decryption. Each stream opened later gets its own fresh Cipher.
 */
package app.core;

import app.layout2.DocumentException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherFactory {
    public CipherFactory() {
    }

    public static StreamCipher2 createAes(byte[] keyBytes) {
        JcaCipher engine = new JcaCipher("AES/ECB/NoPadding", "AES", keyBytes, null, true);
        // The second argument is the key length divided by 8, so a 16-byte key gives 2 and a
        // 32-byte key gives 4.
        int keyLength = keyBytes.length >> 3;
        StreamCipher2 cipher = new StreamCipher2((StreamEncoder) engine, keyLength);
        return cipher;
    }

    public static StreamCipher2 createAesEcb(byte[] keyBytes) {
        // A decrypting cipher with no IV, so newCipher initialises it without parameters.
        JcaCipher spec = new JcaCipher("AES/ECB/NoPadding", "AES", keyBytes, null, false);
        StreamCipher2 engine2 = new StreamCipher2((SerializableFormat) spec, keyBytes.length >> 3);
        return engine2;
    }

    /**
     * True encrypts through the StreamEncoder form and false decrypts through the
     * SerializableFormat form. aesKeySpec serves as the IV, and 16 is the AES block size.
     */
    public static StreamCipher2 createAesCbc(boolean useCipherObject, byte[] keyBytes, byte[] aesKeySpec) {
        StreamCipher2 engine2 = null;
        if (useCipherObject) {
            JcaCipher spec = new JcaCipher("AES/CBC/NoPadding", "AES", keyBytes, aesKeySpec, true);
            engine2 = new StreamCipher2((StreamEncoder) spec, 16);
        } else {
            JcaCipher spec = new JcaCipher("AES/CBC/NoPadding", "AES", keyBytes, aesKeySpec, false);
            engine2 = new StreamCipher2((SerializableFormat) spec, 16);
        }
        return engine2;
    }

    public static StreamCipher2 createAesCfb(String currentMode, int blockSize, byte[] keyBytes, byte[] specValue) {
        // Any mode other than ChainingModeCFB, matched ignoring case and including null, falls to
        // CBC. Both choices decrypt.
        String mode = "ChainingModeCFB".equalsIgnoreCase(currentMode) ? "AES/CFB/NoPadding" : "AES/CBC/NoPadding";
        JcaCipher spec = new JcaCipher(mode, "AES", keyBytes, specValue, false);
        StreamCipher2 engine2 = new StreamCipher2((SerializableFormat) spec, blockSize);
        return engine2;
    }

    public static StreamCipher2 createBlowfish(boolean createEncInput, byte[] blowfishInputspec, byte[] algorithmKeySpec) {
        // Refused while CryptoUtil.isEnabled() is true; otherwise the 8-byte Blowfish block size
        // is used.
        if (CryptoUtil.isEnabled()) {
            throw new DocumentException("An attempt to open an ODT file which uses the Blowfish algorithm. This algorithm is not on the FIPS-approved algorithm list.");
        } else {
            StreamCipher2 engine2;
            if (createEncInput) {
                JcaCipher spec = new JcaCipher("Blowfish/CFB/NoPadding", "Blowfish", blowfishInputspec, algorithmKeySpec, true);
                engine2 = new StreamCipher2((StreamEncoder) spec, 8);
            } else {
                JcaCipher spec = new JcaCipher("Blowfish/CFB/NoPadding", "Blowfish", blowfishInputspec, algorithmKeySpec, false);
                engine2 = new StreamCipher2((SerializableFormat) spec, 8);
            }

            return engine2;
        }
    }

    /**
     * A javax.crypto cipher of one transformation, key and (for chained modes) IV. Each opened
     * stream starts a fresh cipher, encrypting or decrypting as chosen at construction, and
     * writes its result through to the wrapped stream; closing it finishes the cipher.
     */
    private static final class JcaCipher implements StreamEncoder, SerializableFormat {
        private final String transformation;
        private final SecretKeySpec key;
        private final byte[] iv;
        private final boolean encrypting;

        JcaCipher(String transformation, String algorithm, byte[] keyBytes, byte[] iv, boolean encrypting) {
            this.transformation = transformation;
            this.key = new SecretKeySpec(keyBytes, algorithm);
            this.iv = iv;
            this.encrypting = encrypting;
        }

        /**
         * A new Cipher on every call, so mapIndex and each stream never share chaining state. A
         * missing algorithm, or a bad key or IV, becomes an IllegalStateException.
         */
        private Cipher newCipher() {
            try {
                Cipher cipher = Cipher.getInstance(transformation);
                int mode = encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
                if (iv != null) {
                    cipher.init(mode, key, new IvParameterSpec(iv));
                } else {
                    cipher.init(mode, key);
                }
                return cipher;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("Cannot set up cipher " + transformation, e);
            }
        }

        @Override
        public int mapIndex(int inputLength) {
            // Asks a fresh cipher for the output size of inputLength bytes without feeding it
            // anything.
            return newCipher().getOutputSize(inputLength);
        }

        @Override
        public OutputEncoder openEncoder(OutputStream out) {
            return new CipherEncoder(newCipher(), out);
        }

        @Override
        public OutputEncoder createWriter(OutputStream out) {
            return new CipherEncoder(newCipher(), out);
        }
    }

    private static final class CipherEncoder extends OutputEncoder {
        private final Cipher cipher;
        private final OutputStream out;

        CipherEncoder(Cipher cipher, OutputStream out) {
            this.cipher = cipher;
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] data, int offset, int count) throws IOException {
            // update may return null while it holds back an incomplete block, so output can lag
            // input.
            byte[] result = cipher.update(data, offset, count);
            if (result != null) {
                out.write(result);
            }
        }

        @Override
        public void close() throws IOException {
            try {
                // doFinal emits the held-back bytes. With NoPadding in ECB or CBC, a total length
                // that is not a multiple of the block size makes it fail, surfacing as an
                // IOException, and out is closed either way.
                out.write(cipher.doFinal());
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            } finally {
                out.close();
            }
        }
    }
}
