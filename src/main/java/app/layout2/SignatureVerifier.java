/*
 * Reads a signature record, loads the embedded certificate's RSA public key, applies it to the
 * stored signature, and compares the result with a 16-byte digest of the header bytes and the
 * signing time. Any exception during reading or checking leaves the result invalid.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.ArrayUtils;
import app.core.BitConverter;
import app.core.ByteUtils;
import app.core.CalendarDate;
import app.core.CryptoUtil;
import app.core.DataReader;
import app.core.FontResource;
import app.core.Signer;
import app.core.RsaCipher;
import java.util.Arrays;

final class SignatureVerifier
{
    private static final byte[] MD5_DIGEST_INFO = new byte[]
    {
        0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
        (byte) 0xf7, 0x0d, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10
    };

    /**
     * Accepts the block whether the hash stands alone or follows the MD5_DIGEST_INFO prefix.
     */
    private static boolean isEncodedDigest(byte[] block, byte[] hash)
    {
        return matchesEncoding(block, new byte[0], hash) || matchesEncoding(block, MD5_DIGEST_INFO, hash);
    }

    /**
     * Checks PKCS#1 v1.5 signature padding: 0x00 0x01, at least 8 bytes of 0xFF, a 0x00, then the
     * prefix, with the hash filling the rest. For example, a 128-byte block with an empty prefix
     * and a 16-byte hash gives psLen 109.
     */
    private static boolean matchesEncoding(byte[] block, byte[] prefix, byte[] hash)
    {
        int psLen = block.length - prefix.length - hash.length - 3;
        if (psLen < 8 || block[0] != 0 || block[1] != 1)
            return false;

        for (int i = 2; i < 2 + psLen; i++)
        {
            if (block[i] != (byte) 0xFF)
                return false;
        }
        int pos = 2 + psLen;
        if (block[pos++] != 0)
            return false;

        if (!ArrayOps.equalBytes(Arrays.copyOfRange(block, pos, pos + prefix.length), prefix))
            return false;

        return ArrayOps.equalBytes(Arrays.copyOfRange(block, pos + prefix.length, block.length), hash);
    }
    /**
     * The first int read is the high half; masking stops the low half from sign-extending into it.
     */
    private static CalendarDate ReadLongValue(DataReader br)
    {
        long num = (long)br.readInt() & 0xFFFFFFFFL;
        num = (long)(num << 32);
        num |= (long)br.readInt() & 0xFFFFFFFFL;
        return CalendarDate.fromFileTime(num);
    }

    static Environment2 verifySignature(DataReader br, byte[] bufferLessHeader)
    {
        Environment2 result = new Environment2(1);

        boolean valid = false;

        try
        {
            int num = br.readUnsignedShort();
            int num2 = br.readUnsignedShort();
            SignatureVerifier.ReadLongValue(br);
            int signTimeHigh = br.readInt();
            int signTimeLow = br.readInt();
            // The same high-then-low combination is done inline so that both halves remain
            // available for hashing below.
            result.setSignTime(CalendarDate.fromFileTime((long)(((long)signTimeHigh & 0xFFFFFFFFL) << 32) | ((long)signTimeLow & 0xFFFFFFFFL)));
            br.readUnsignedShort();
            int num6 = br.readUnsignedShort();
            int certificateSize = br.readUnsignedShort();
            br.readUnsignedShort();
            int extraLen1 = br.readUnsignedShort();
            int extraLen2 = br.readUnsignedShort();
            br.readUnsignedShort();

            // Skips (count + 1) * 2 bytes for each of two counts; for example, a count of 5 skips
            // 12 bytes.
            CommentReader.skip(br, (num + 1) * 2);
            CommentReader.skip(br, (num2 + 1) * 2);

            byte[] signature = br.readBytes(num6);
            byte[] certificate = br.readBytes(certificateSize);
            br.readBytes(extraLen1);
            br.readBytes(extraLen2);

            if (certificateSize == 0)
            {
                throw new IllegalStateException("There is no certificate embedded for a digital signature.");
            }

            FontResource x509Certificate = CryptoUtil.loadKey(certificate);
            result.setCertificate(x509Certificate);

            RsaCipher publicKey = CryptoUtil.toRsaPublicKeySpec(x509Certificate);

            // Modulus length in bytes, rounded up; for example, 1024 bits give 128.
            int expectedlength = (publicKey.getModulus().bitLength() + 7) >> 3;
            byte[] signatureBE = signature;
            // Reverses the signature array in place into big-endian order; signatureBE is the same
            // array.
            ArrayUtils.reverseBytes(signatureBE);

            byte[] decryptedSignature = ByteUtils.stripLeadingZeros(signatureBE);
            decryptedSignature = ByteUtils.transform(publicKey, decryptedSignature);
            // Restores the leading zeros that the transform drops, so the block has the full
            // modulus length that matchesEncoding expects.
            decryptedSignature = ByteUtils.leftPad(decryptedSignature, expectedlength);

            byte[] signatureExtracted = new byte[16];
            // The digest is taken from the block's last 16 bytes.
            ArrayUtils.arrayCopyConverting(decryptedSignature, decryptedSignature.length - 16, signatureExtracted, 0, 16);

            Signer digest = CryptoUtil.newSigner(8);
            digest.update(bufferLessHeader, 0, bufferLessHeader.length);
            // The time is hashed low half first, each half as 4 bytes.
            digest.update(BitConverter.getBytes(signTimeLow), 0, 4);
            digest.update(BitConverter.getBytes(signTimeHigh), 0, 4);

            byte[] hash = new byte[digest.getDigestSize()];
            digest.doFinal(hash);

            // Both the direct digest match and the padding layout must hold.
            valid = ArrayOps.equalBytes(signatureExtracted, hash) && SignatureVerifier.isEncodedDigest(decryptedSignature, hash);
        }
        catch (Exception ex)
        {
        }
        result.setValid(valid);
        return result;
    }
}
