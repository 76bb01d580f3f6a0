/*
 * Encrypts a compound document's streams with an Rc4Cipher keyed from a password, and checks a
 * password against a stored verifier before unlocking. deriveCipher hashes the password and a salt
 * into keyBytes. encryptBlock rekeys the cipher from keyBytes and a block index every 512 bytes.
 * writeEncryptionHeader stores the salt, verifier and hash that unlockDocument reads back before
 * it runs the same stream pass as encryptDocument.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.ArrayUtils;
import app.core.BitConverter;
import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.ByteProcessor;
import app.core.ByteSink2;
import app.core.CryptoUtil;
import app.core.CryptoUtils;
import app.core.DataReader;
import app.core.Signer;
import app.core.PrimitiveWriter;
import app.core.Rc4Cipher;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class DocumentEncryption {
    /**
     * Set only from the header's bitCount in unlockDocument; a value of 40 makes encryptBlock zero
     * every block-key byte after the fifth.
     */
    private int keySize;
    private ByteProcessor random;
    private Signer cipherKey2;
    /**
     * Header int that chooses deriveCipher's branch; it is 65537 by default and is replaced by the
     * value that unlockDocument reads.
     */
    private int cipherKey;
    private byte[] keyBytes;
    private int headerLength;
    private int blockLength;

    DocumentEncryption() {
        random = CryptoUtil.newSessionRandom();
        cipherKey = 65537;

    }

    /**
     * A null password counts as empty. For 65537 the password hash is hashed again as 16 copies of
     * 21 bytes, each made of 5 hash bytes and then 16 salt bytes (16 × 21 = 336); otherwise the
     * salt and then the password are hashed once. Each branch also sets headerLength and
     * blockLength, which encryptBlock needs.
     */
    private Rc4Cipher deriveCipher(String password, byte[] salt) {
        String passwordCopy = password == null ? "" : password;
        byte[] passwordBytes = TextEncoding.utf16Le().encode(passwordCopy);
        if (cipherKey == 65537) {
            headerLength = 5;
            blockLength = 16;
            cipherKey2 = CryptoUtil.newSigner(8);
            keyBytes = CryptoUtils.processAll(cipherKey2, passwordBytes);
            byte[] array = new byte[336];
            for (int i = 0; i < 16; i++) {
                ArrayUtils.arrayCopyConverting(keyBytes, 0, array, i * 21, 5);
                ArrayUtils.arrayCopyConverting(salt, 0, array, 5 + i * 21, 16);
            }

            keyBytes = CryptoUtils.processAll(cipherKey2, array);
        } else {
            headerLength = 20;
            blockLength = 24;
            cipherKey2 = CryptoUtil.newSigner(1);
            byte[] array = new byte[salt.length + passwordBytes.length];
            System.arraycopy(salt, 0, array, 0, salt.length);
            ArrayUtils.arrayCopyConverting(passwordBytes, 0, array, salt.length, passwordBytes.length);
            keyBytes = CryptoUtils.processAll(cipherKey2, array);
        }

        Rc4Cipher cipher = new Rc4Cipher();
        encryptBlock(cipher, 0);
        return cipher;
    }

    /**
     * The verifier and then its hash pass through one cipher, so the cipher's state carries over
     * from one to the next; verifyPassword must decrypt them in the same order.
     */
    private void writeVerifier(PrimitiveWriter stream, String password) {
        byte[] salt = generateRandomBytes();
        byte[] array = generateRandomBytes();
        Rc4Cipher cipher = deriveCipher(password, salt);
        byte[] array2 = new byte[16];
        byte[] array3 = new byte[16];
        cipher.process(array, array2);
        cipher.process(CryptoUtils.processAll(cipherKey2, array), array3);
        stream.writeBytes(salt);
        stream.writeBytes(array2);
        stream.writeBytes(array3);
    }

    /**
     * All three streams share one cipher, and each stream restarts at block key 0. The first 52
     * and 68 bytes of the first two streams are kept as they were, and a missing stream is
     * skipped.
     */
    private void encryptStreams(BlockContainer container, String sourceName) {
        Rc4Cipher cipher = new Rc4Cipher();
        encryptStream(cipher, container, sourceName, 52);
        encryptStream(cipher, container, "WordDocument", 68);
        encryptStream(cipher, container, "Data", 0);
    }

    private static boolean isStandardHeader(BitmapHeader2 header) {
        if (((((header.height == 26625 && header.planes == 32772) && (header.bitCount == 128 || header.bitCount == 40)) && (header.width
                & 4) != 0))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The block key is the hash of headerLength key bytes followed by the 4 bytes of blockIndex: 9
     * bytes for 65537 (5 + 4), or 24 otherwise (20 + 4).
     */
    private void encryptBlock(Rc4Cipher cipher, int blockIndex) {
        byte[] array = new byte[blockLength];
        ArrayUtils.arrayCopyConverting(keyBytes, 0, array, 0, headerLength);
        ArrayUtils.arrayCopyConverting(BitConverter.getBytes(blockIndex), 0, array, headerLength, 4);
        array = CryptoUtils.processRange(cipherKey2, array, 0, headerLength + 4);
        if (keySize == 40) {
            for (int i = keySize / 8; i < array.length; i++) {
                array[i] = 0;
            }
        }

        cipher.setKey(array, 16);
    }

    private void encryptStream(Rc4Cipher cipher, BlockContainer container, String streamName, int length) {
        ByteSink2 stream = container.getStorage().openStream(streamName);
        if (stream == null) {
            return;
        }
        byte[] array = new byte[length];
        stream.seek(0L);
        stream.read(array, 0, length);
        encryptStreamData(cipher, stream);
        stream.seek(0L);
        stream.write(array, 0, length);
    }

    /**
     * Reads up to 16 bytes, processes them, seeks back and overwrites them. For example, at bytes
     * 512 and 1024 the cipher is rekeyed with block indexes 1 and 2.
     */
    private void encryptStreamData(Rc4Cipher cipher, ByteSink2 stream) {
        if (stream == null) {
            return;
        }
        stream.seek(0L);
        encryptBlock(cipher, 0);
        byte[] array = new byte[16];
        int i = 0;
        int blockIndex = 0;
        while (i < stream.length()) {
            int bytesRead = stream.read(array, 0, 16);
            cipher.processInPlace(array, bytesRead);
            stream.seek(stream.position() - bytesRead);
            stream.write(array, 0, bytesRead);
            i += bytesRead;
            // the key is renewed every 512 bytes
            if (i % 512 == 0) {
                blockIndex++;
                encryptBlock(cipher, blockIndex);
            }
        }

        stream.seek(0L);
    }

    /**
     * Decrypts both arrays in place, hashes the decrypted verifier, and accepts the password when
     * the first 16 bytes of that hash match the decrypted hash.
     */
    private boolean verifyPassword(byte[] salt, byte[] encryptedVerifier, byte[] encryptedHash, String password) {
        Rc4Cipher cipher = deriveCipher(password, salt);
        cipher.processInPlace(encryptedVerifier, 16);
        cipher.processInPlace(encryptedHash, cipherKey2.getDigestSize());
        byte[] array = CryptoUtils.processAll(cipherKey2, encryptedVerifier);
        return ArrayOps.prefixEquals(array, encryptedHash, 16);
    }

    private byte[] generateRandomBytes() {
        byte[] array = new byte[16];
        random.doFinal(array);
        return array;
    }

    /**
     * Writes the layout that unlockDocument's 65537 case reads; deriveCipher matches it only while
     * cipherKey still holds 65537.
     */
    final void writeEncryptionHeader(PrimitiveWriter writer, String keySource) {
        StringUtils3.isNotEmpty(keySource);

        writer.writeLittleEndianInt(65537);
        writeVerifier(writer, keySource);
    }

    final void encryptDocument(BlockContainer container, String password) {
        encryptStreams(container, password);
    }

    /**
     * cipherKey takes the header int so that deriveCipher repeats the writer's branch; for 131074
     * to 131076 the header's bitCount becomes keySize. A wrong password throws before any stream
     * changes. The named stream is then processed with its first 52 bytes kept.
     */
    final void unlockDocument(BlockContainer container, String streamName, String password) throws CryptoException {
        byte[] salt;
        byte[] array;
        byte[] array2;
        Buffer2 buffer = container.getStorage().openBuffer(streamName);
        DataReader dataReader = new DataReader(buffer);
        int key = dataReader.readInt();
        cipherKey = key;
        switch (key) {
            case 131074:
            case 131075:
            case 131076:
                dataReader.readInt();
                BitmapHeader2 header = new BitmapHeader2(dataReader);
                if (!isStandardHeader(header)) {
                    throw new IllegalStateException("Unsupported encryption parameters.");
                }

                SaltedHeader info = new SaltedHeader(dataReader, false);
                salt = info.salt;
                array = info.verifier;
                array2 = info.hashValue;
                keySize = header.bitCount;
                break;
            case 65537:
                salt = dataReader.readBytes(16);
                array = dataReader.readBytes(16);
                array2 = dataReader.readBytes(16);
                break;
            default:
                throw new IllegalStateException("Unexpected encryption version.");
        }
        if (!verifyPassword(salt, array, array2, password)) {
            throw new CryptoException("The document password is incorrect.");
        }
        encryptStreams(container, streamName);
    }
}
