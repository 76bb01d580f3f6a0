/*
 * Encrypts and decrypts a password-protected stream. A key is derived from the password and a
 * 16-byte salt, and a cipher is built from it through CipherFactory; a stored verifier pair then
 * lets a wrong password be detected. validate writes the header and key info to source, then
 * encrypts dest into tempFile behind a length prefix. process reads the header from input at
 * offset 8, checks it and the password, then decrypts output into temp.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.ArrayUtils;
import app.core.ByteProcessor;
import app.core.ByteSink2;
import app.core.CipherFactory;
import app.core.CryptoUtil;
import app.core.CryptoUtils;
import app.core.DataReader;
import app.core.Signer;
import app.core.MathUtil;
import app.core.PrimitiveWriter;
import app.core.StreamCipher2;
import app.core.TextEncoding;
import java.util.Objects;

final class DocumentEncryption2 implements ThreeWayHandler {
    private ByteProcessor random;

    DocumentEncryption2() {
        this.random = CryptoUtil.newSessionRandom();
    }

    /**
     * Writes a fixed sequence of eleven little-endian ints followed by the provider name; none of
     * it depends on the password or the data.
     */
    private static void writeEncryptionHeader(PrimitiveWriter out) {
        out.writeLittleEndianInt(0x0002_0004);
        out.writeLittleEndianInt(36);
        out.writeLittleEndianInt(140);
        out.writeLittleEndianInt(36);
        out.writeLittleEndianInt(0);
        out.writeLittleEndianInt(0x660E);
        out.writeLittleEndianInt(0x8004);
        out.writeLittleEndianInt(0x80);
        out.writeLittleEndianInt(24);
        out.writeLittleEndianInt(0);
        out.writeLittleEndianInt(0);
        TextCodec.writeString("Microsoft Enhanced RSA and AES Cryptographic Provider", out);
    }

    private static void encryptStream(StreamCipher2 cipher, ByteSink2 source, ByteSink2 target) {
        source.seek(0L);
        target.seek(0L);

        long length = source.getLength();
        // The plaintext is padded to a multiple of 16 and its original length is written first as
        // an 8-byte long, so decryption can trim it back; 100 bytes become 112 encrypted bytes in
        // a 120-byte target.
        source.setLength(MathUtil.roundUp((int) length, 16));

        PrimitiveWriter out = new PrimitiveWriter(target);

        out.writeLong(length);
        target.setLength(MathUtil.roundUp((int) length, 16) + 8);
        cipher.processStream(source, target);
        source.seek(0L);
        target.seek(0L);
    }

    /**
     * Encrypts a random 16-byte verifier and that verifier's hash, zero-padded to 32 bytes, so
     * verifyPassword can later check that the two still agree; iterations is set to 32, the number
     * of bytes that check compares.
     */
    private SaltedHeader createKeyInfo(StreamCipher2 cipher, byte[] salt) {
        byte[] random = randomBytes();
        byte[] verifier = CryptoUtils.processByAlgorithm(1, random, random.length);
        byte[] paddedVerifier = new byte[32];
        System.arraycopy(verifier, 0, paddedVerifier, 0, verifier.length);

        SaltedHeader keyInfo = new SaltedHeader();
        keyInfo.salt = salt;
        keyInfo.saltSize = 16;
        keyInfo.iterations = 32;
        keyInfo.verifier = transform(cipher, random, 16);
        keyInfo.hashValue = transform(cipher, paddedVerifier, 32);
        return keyInfo;
    }

    private static void decryptStream(StreamCipher2 cipher, ByteSink2 source, ByteSink2 target) {
        source.seek(0L);
        target.seek(0L);

        DataReader reader = new DataReader(source);
        long length = reader.readLength();
        // Sizes the target to the next multiple of 512 for the cipher pass, then cuts it back to
        // the stored length; 1000 bytes are processed into 1024 and trimmed to 1000.
        target.setLength(MathUtil.roundUp((int) length, 512));
        cipher.processStream(source, target);
        target.setLength(length);
        source.seek(0L);
        target.seek(0L);
    }

    private static void verifyPassword(StreamCipher2 cipher, SaltedHeader keyInfo) throws CryptoException {
        byte[] verifier = transform(cipher, keyInfo.verifier, keyInfo.verifier.length);
        byte[] expectedHash = keyInfo.hashValue;

        // The password passes only when the transformed hash value and the hash of the transformed
        // verifier agree in their first keyInfo.iterations bytes; otherwise CryptoException is
        // thrown.
        if (!ArrayOps.prefixEquals(transform(cipher, expectedHash, expectedHash.length),
                CryptoUtils.processByAlgorithm(1, verifier, verifier.length), keyInfo.iterations)) {
            throw new CryptoException("The document password is incorrect.");
        }
    }

    /**
     * Rejects a header whose fields differ from the accepted constants with IllegalStateException;
     * process calls this before any key derivation.
     */
    private static void validateFlags(BitmapHeader2 encryptionFlags) {
        if (encryptionFlags.width != 36) {
            throw new IllegalStateException("Unexpected encryption flags.");
        }
        if (encryptionFlags.height != 26126 && encryptionFlags.height != 26127 && encryptionFlags.height != 26128) {
            throw new IllegalStateException("Unexpected encryption algorithm id.");
        }
        if (encryptionFlags.planes != 32772) {
            throw new IllegalStateException("Unexpected encryption algorithm hash id.");
        }
    }

    /**
     * Fills two 64-byte blocks with 54 and with 92, XORs the password hash into each, hashes both
     * and joins the results; the first keySize / 8 bytes form the key, which is 16 bytes for a key
     * size of 128.
     */
    private static byte[] deriveKey(int keySize, Signer hash, String password, byte[] salt) {
        byte[] hashedPassword = hashPassword(hash, password, salt);
        byte[] inner = hmacPad(hash, (byte) 54, hashedPassword);
        byte[] outer = hmacPad(hash, (byte) 92, hashedPassword);
        byte[] derived = new byte[inner.length + outer.length];
        System.arraycopy(inner, 0, derived, 0, inner.length);
        System.arraycopy(outer, 0, derived, inner.length, outer.length);

        int keyLength = keySize / 8;
        byte[] result = new byte[keyLength];
        ArrayUtils.arrayCopyConverting(derived, 0, result, 0, keyLength);
        return result;
    }

    private static byte[] hmacPad(Signer hash, byte value, byte[] hashedPassword) {
        byte[] padded = new byte[64];

        for (int index = 0; index < padded.length; index++) {
            padded[index] = value;
        }

        int index = 0;

        while (index < hashedPassword.length) {
            padded[index] ^= hashedPassword[index];
            index++;
        }

        return CryptoUtils.processAll(hash, padded);
    }

    /**
     * A null password is treated as empty. The salt plus the UTF-16LE password is hashed once,
     * then rehashed 50000 times with the loop counter as a 4-byte little-endian prefix. A final
     * hash over the result with a zero int appended gives the value that deriveKey pads.
     */
    private static byte[] hashPassword(Signer hash, String password, byte[] salt) {
        if (password == null) {
            password = "";
        }

        byte[] encoded = TextEncoding.utf16Le().encode(password);
        byte[] buffer = new byte[salt.length + encoded.length];
        System.arraycopy(salt, 0, buffer, 0, salt.length);
        System.arraycopy(encoded, 0, buffer, salt.length, encoded.length);
        byte[] hashed = CryptoUtils.processAll(hash, buffer);
        buffer = new byte[hashed.length + 4];
        int index = 0;

        while (index < '\uc350') {
            ArrayOps.writeIntLe(index, buffer, 0);
            System.arraycopy(hashed, 0, buffer, 4, hashed.length);
            hashed = CryptoUtils.processAll(hash, buffer);
            index++;
        }

        System.arraycopy(hashed, 0, buffer, 0, hashed.length);
        ArrayOps.writeIntLe(0, buffer, hashed.length);
        return CryptoUtils.processAll(hash, buffer);
    }

    /**
     * Sizes the output by what the cipher reports and shortens it if fewer bytes come out; a
     * reported size of 0 or less yields an empty array.
     */
    private static byte[] transform(StreamCipher2 cipher, byte[] input, int inputLength) {
        Objects.requireNonNull(input, "input");
        int outputLength = cipher.getOutputLength(inputLength);
        byte[] result = new byte[0];

        if (outputLength > 0) {
            result = new byte[outputLength];

            int processed = 0;
            if (inputLength > 0) {
                processed += cipher.processBytes(input, 0, inputLength, result, 0);
            }

            if (processed < outputLength) {
                byte[] trimmed = new byte[processed];
                ArrayUtils.arrayCopyConverting(result, 0, trimmed, 0, processed);
                result = trimmed;
            }
        }

        return result;
    }

    /**
     * Each call draws a fresh 16-byte value from the session random source.
     */
    private byte[] randomBytes() {
        byte[] buffer = new byte[16];
        random.doFinal(buffer);
        return buffer;
    }

    @Override
    public final void process(ByteSink2 input, ByteSink2 output, ByteSink2 temp, String password) throws CryptoException {
        input.seek(8L);
        DataReader reader = new DataReader(input);
        BitmapHeader2 encryptionFlags = new BitmapHeader2(reader);
        SaltedHeader saltedHeader = new SaltedHeader(reader, true);
        validateFlags(encryptionFlags);
        Signer hash = CryptoUtil.newSigner(1);
        byte[] key = saltedHeader.salt;
        // The key size is taken from the header's bitCount field, so the derived key length
        // follows what the stream declares.
        byte[] derivedKey = deriveKey(encryptionFlags.bitCount, hash, password, key);
        StreamCipher2 cipher = CipherFactory.createAesEcb(derivedKey);
        verifyPassword(cipher, saltedHeader);
        decryptStream(cipher, output, temp);
    }

    @Override
    public final void validate(ByteSink2 source, ByteSink2 dest, ByteSink2 tempFile, String password) {
        PrimitiveWriter out = new PrimitiveWriter(source);
        writeEncryptionHeader(out);
        byte[] salt = randomBytes();
        // New streams use a 128-bit key and a newly drawn salt, which createKeyInfo stores with
        // the verifier data after the header.
        byte[] derivedKey = deriveKey(128, CryptoUtil.newSigner(1), password, salt);
        StreamCipher2 cipher = CipherFactory.createAes(derivedKey);
        SaltedHeader saltedHeader = createKeyInfo(cipher, salt);
        saltedHeader.write(out);
        encryptStream(cipher, dest, tempFile);
    }
}
