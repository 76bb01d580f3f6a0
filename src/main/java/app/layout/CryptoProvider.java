package app.layout;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The encryption of one entry of an OpenDocument package, as its manifest:encryption-data element
 * gives it (ODF 1.2 part 3, 3.8): the start key is the digest (SHA1 or SHA256) of the password in
 * UTF-8, the key is derived from it with PBKDF2 (HMAC-SHA1, the entry's salt and iteration count),
 * the entry's (deflated) data is encrypted with Blowfish in 8-bit CFB mode or with AES-256 in CBC
 * mode (W3C padding) from the entry's IV, and the checksum is the SHA1 (or SHA256) digest of the
 * first 1024 bytes of the decrypted data. decrypt undoes encrypt.
 */
class CryptoProvider {
    private static final String AES256_CBC = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
    private static final String SHA256_1K = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k";

    private final String checksumType;
    private byte[] checksum;
    private final String algorithm;
    private byte[] iv;
    private final String keyDerivation;
    private final int keySize;
    private final int iterationCount;
    private byte[] salt;
    private final String startKeyAlgorithm;
    private final int startKeySize;

    CryptoProvider(String checksumType, byte[] checksum, String algorithm, byte[] iv, String keyDerivation, int keySize,
            int iterationCount, byte[] salt, String startKeyAlgorithm, int startKeySize) {
        this.checksumType = checksumType;
        this.checksum = checksum;
        this.algorithm = algorithm == null ? "Blowfish CFB" : algorithm;
        this.iv = iv;
        this.keyDerivation = keyDerivation == null ? "PBKDF2" : keyDerivation;
        this.keySize = keySize > 0 ? keySize : 16;
        this.iterationCount = iterationCount > 0 ? iterationCount : 1024;
        this.salt = salt;
        this.startKeyAlgorithm = startKeyAlgorithm == null ? "SHA1" : startKeyAlgorithm;
        this.startKeySize = startKeySize;
    }

    private boolean isAes() {
        return this.algorithm.equals(AES256_CBC) || this.algorithm.toLowerCase(java.util.Locale.ROOT).contains("aes");
    }

    private static byte[] digest(String algorithm, byte[] data, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(data, 0, Math.min(length, data.length));
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(algorithm + " is not available: " + e.getMessage(), e);
        }
    }

    /** The key the password gives: PBKDF2 (HMAC-SHA1) over the start key with the salt and iteration count. */
    private byte[] deriveKey(String password) {
        boolean sha256 = this.startKeyAlgorithm.toUpperCase(java.util.Locale.ROOT).contains("256");
        byte[] startKey = digest(sha256 ? "SHA-256" : "SHA-1", password.getBytes(StandardCharsets.UTF_8), Integer.MAX_VALUE);
        if (this.startKeySize > 0 && this.startKeySize < startKey.length) {
            startKey = Arrays.copyOf(startKey, this.startKeySize);
        }
        if (!"PBKDF2".equalsIgnoreCase(this.keyDerivation)) {
            throw new FormatException(7, "Unsupported key derivation " + this.keyDerivation + ".");
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator.init(startKey, this.salt == null ? new byte[0] : this.salt, this.iterationCount);
        return ((KeyParameter) generator.generateDerivedParameters(this.keySize * 8)).getKey();
    }

    private byte[] run(boolean encrypt, byte[] data, byte[] key) {
        if (this.isAes()) {
            BlockCipher cbc = CBCBlockCipher.newInstance(AESEngine.newInstance());
            cbc.init(encrypt, new ParametersWithIV(new KeyParameter(key), this.iv));
            byte[] input = data;
            if (encrypt) {
                // W3C padding: the last byte gives the number of padding bytes
                int pad = 16 - data.length % 16;
                input = Arrays.copyOf(data, data.length + pad);
                input[input.length - 1] = (byte) pad;
            } else if (data.length % 16 != 0) {
                throw new FormatException(6, "The encrypted entry is damaged.");
            }
            byte[] out = new byte[input.length];
            for (int i = 0; i < input.length; i += 16) {
                cbc.processBlock(input, i, out, i);
            }
            if (!encrypt && out.length > 0) {
                int pad = out[out.length - 1] & 0xFF;
                if (pad >= 1 && pad <= 16) {
                    out = Arrays.copyOf(out, out.length - pad);
                }
            }
            return out;
        }
        if (!this.algorithm.toLowerCase(java.util.Locale.ROOT).contains("blowfish")) {
            throw new FormatException(7, "Unsupported encryption algorithm " + this.algorithm + ".");
        }
        BufferedBlockCipher cfb = new DefaultBufferedBlockCipher(CFBBlockCipher.newInstance(new BlowfishEngine(), 8));
        cfb.init(encrypt, new ParametersWithIV(new KeyParameter(key), this.iv));
        byte[] out = new byte[cfb.getOutputSize(data.length)];
        int n = cfb.processBytes(data, 0, data.length, out, 0);
        try {
            n += cfb.doFinal(out, n);
        } catch (InvalidCipherTextException e) {
            throw new FormatException(6, "The encrypted entry is damaged.");
        }
        return n == out.length ? out : Arrays.copyOf(out, n);
    }

    private byte[] checksumOf(byte[] data) {
        boolean sha256 = SHA256_1K.equals(this.checksumType) || (this.checksumType != null && this.checksumType.contains("256"));
        return digest(sha256 ? "SHA-256" : "SHA-1", data, 1024);
    }

    /**
     * The entry's data decrypted with password (still deflated). With verify, a checksum that does
     * not match -- a wrong password -- throws a FormatException.
     */
    byte[] decrypt(byte[] data, String password, boolean verify) {
        if (password == null) {
            throw new FormatException(8, "Please provide password for the encrypted file.");
        }
        byte[] plain = this.run(false, data, this.deriveKey(password));
        if (verify && this.checksum != null && !Arrays.equals(this.checksumOf(plain), this.checksum)) {
            throw new FormatException(8, "Invalid password.");
        }
        return plain;
    }

    /**
     * The entry's (deflated) data encrypted with password under this entry's algorithm; a new salt
     * and IV are drawn when the entry has none yet, and the checksum is taken for the manifest.
     */
    byte[] encrypt(byte[] data, String password) {
        SecureRandom random = new SecureRandom();
        if (this.salt == null) {
            this.salt = new byte[16];
            random.nextBytes(this.salt);
        }
        if (this.iv == null) {
            this.iv = new byte[this.isAes() ? 16 : 8];
            random.nextBytes(this.iv);
        }
        this.checksum = this.checksumOf(data);
        return this.run(true, data, this.deriveKey(password));
    }
}
