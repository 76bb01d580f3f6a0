/*
 * Decrypts an encrypted document's bytes with a password. The key comes from hashing the UTF-8
 * password with the digest named in the start-key settings. PBKDF2 then stretches that hash, using
 * the salt, iteration count and key size from the algorithm settings. The algorithm name in the
 * key-derivation data chooses the cipher. Blowfish CFB is processed block by block; AES CBC is
 * processed in one call, and a failure there is reported as a wrong password.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.Buffer2;
import app.core.CipherFactory;
import app.core.CryptoUtil;
import app.core.CryptoUtils;
import app.core.Pbkdf2;
import app.core.StreamCipher2;
import app.core.StringUtils2;
import app.core.TextEncoding;
import lombok.SneakyThrows;

final class DocumentDecryptor
{
    private static Buffer2 decryptWithCipher(byte[] data, StreamCipher2 cipher)
    {
        int blockSize = cipher.getBlockSize();
        // Rounds up to whole blocks; e.g. 20 bytes with 8-byte blocks give 24, so final_block is
        // 16, the loop handles offsets 0 and 8, and the last 4 bytes are copied into a zeroed
        // 8-byte block.
        int paddedLength = (int) Math.ceil((double) data.length / blockSize) * blockSize;
        byte[] dest = new byte[paddedLength];
        int final_block = dest.length - blockSize;

        for (int i = 0; i < final_block; i += blockSize)
        {
            cipher.processBlockFlush(data, i, dest, i);
        }

        // the last partial block is zero-padded to a whole block
        if (data.length == paddedLength)
        {
            cipher.processBlockFlush(data, final_block, dest, final_block);
        } else
        {
            byte[] padded = new byte[blockSize];
            ArrayUtils.arrayCopyConverting(data, final_block, padded, 0, data.length - final_block);
            cipher.processBlockFlush(padded, 0, dest, final_block);
        }

        Buffer2 buf = new Buffer2(dest);
        // Cuts the result back to the input length so the padding bytes are not exposed.
        buf.setLength(data.length);
        return buf;
    }

    static Buffer2 decryptBlowfish(byte[] data, String password, EncryptionInfo info) throws CryptoException
    {
        return decryptDocument(data, password, info, true);
    }

    private static byte[] deriveKey(String password, String algorithm)
    {
        byte[] bytes = TextEncoding.utf8().encode(password);
        return CryptoUtils.processByAlgorithm(CryptoUtil.digestIdOf(algorithm),
                bytes, bytes.length);
    }

    @SneakyThrows
    private static Buffer2 decryptStream(byte[] data, StreamCipher2 cipher) throws CryptoException
    {
        byte[] destBuf = new byte[cipher.getOutputLength(data.length)];
        int decryptedLength = 0;

        try
        {
            // Any exception here, whatever its cause, becomes the same wrong-password error.
            decryptedLength = cipher.process(data, destBuf);
        } catch (Exception e)
        {
            throw new CryptoException("The document password is incorrect.");
        }

        Buffer2 result = new Buffer2(destBuf);
        // The output array is sized by getOutputLength and then cut to the byte count that process
        // reports.
        result.setLength(decryptedLength);
        return result;
    }

    static Buffer2 decryptAes(byte[] data, String password, EncryptionInfo info) throws CryptoException
    {
        return decryptDocument(data, password, info, false);
    }

    private static Buffer2 decryptDocument(byte[] data, String password, EncryptionInfo info, boolean blowfish) throws CryptoException
    {
        EncryptionData encryptionData = info.getKeyDerivation();
        byte[] keyBlock = deriveHash(password, info);
        byte[] iv = info.getKeyDerivation().getInitVector();

        // The name stored in the document, not the flag, picks the cipher; the flag goes to the
        // factory unchanged either way.
        if ("Blowfish CFB".equals(encryptionData.getAlgorithmName()))
        {
            return decryptWithCipher(data, CipherFactory.createBlowfish(blowfish, keyBlock, iv));
        }

        if ("".equals(encryptionData.getAlgorithmName()))
        {
            return decryptStream(data, CipherFactory.createAesCbc(blowfish, keyBlock, iv));
        }

        // Any other algorithm name throws, and the message names the value found.
        throw new IllegalStateException(StringUtils2.format(
                "Unexpected cipher algorithm name: {0}", encryptionData.getAlgorithmName()));
    }

    private static byte[] deriveHash(String password, EncryptionInfo info)
    {
        byte[] key = deriveKey(password, info.getStartKeyGeneration().getStartKeyGenerationName());
        KeyDerivation keyDeriv = info.getAlgorithm();
        // The start-key hash is the PBKDF2 input; salt, iteration count and key size come from
        // info.getAlgorithm, not from getKeyDerivation.
        return Pbkdf2.pbkdf2(key, keyDeriv.getSalt(),
                keyDeriv.getIterationCount(), keyDeriv.getKeySize());
    }
}
