/*
 * Derives a key of dkLen bytes from password and salt with HMAC-SHA1 in the PBKDF2 manner. pbkdf2
 * computes enough MAC-sized blocks with computeBlock, numbered from 1, and trims the result to
 * dkLen.
 */
package app.layout;


import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 key derivation with HMAC-SHA1.
 */
class Pbkdf2 {
    public static int ceilDiv(int x, int y) {
        // Rounds up for positive operands, e.g. 25 / 20 gives 2 and 40 / 20 gives 2.
        return x/y + (x%y > 0? 1 : 0);
    }

    /**
     * Stores i big-endian in four bytes; casting each quotient to byte keeps its low eight bits.
     */
    private static void writeIntBE(byte[] buffer, int offset, int i) {
        buffer[offset+0] = (byte)(i/16777216);
        buffer[offset+1] = (byte)(i/65536);
        buffer[offset+2] = (byte)(i/256);
        buffer[offset+3] = (byte)i;
    }

    private static void computeBlock(byte[] buffer, int offset, Mac prf,
                                     byte[] salt, int iters, int blockNum) {
        byte[] mac;

        int hLen = prf.getMacLength();
        mac = new byte[hLen];

        // The first MAC input is the salt followed by the block number as four big-endian bytes.
        byte[] u = new byte[salt.length + 4];
        System.arraycopy(salt, 0, u, 0, salt.length);
        writeIntBE(u, salt.length, blockNum);

        // Each round MACs the previous output and XORs it into the accumulator, so iters rounds
        // fold iters outputs together.
        for (int i = 0; i < iters; i++) {
            u = prf.doFinal(u);
            xorInto(mac, u);
        }

        System.arraycopy(mac, 0, buffer, offset, mac.length);
    }

    private static void xorInto(byte[] target, byte[] source) {
        for (int i = 0; i < target.length; i++) {
            target[i] ^= source[i];
        }
    }

    public static byte[] pbkdf2(byte[] password, byte[] salt, final int iters,
                                               int dkLen) {

        String Provider;

        try {
            SecretKeySpec key = new SecretKeySpec(password, "HmacSHA1");
            // A null provider name falls back to the platform's default HmacSHA1 provider.
            Provider = ProviderName.name;

            Mac prf;
            if (Provider == null) {
                prf = Mac.getInstance("HmacSHA1");
            }
            else {
                prf = Mac.getInstance("HmacSHA1", Provider);
            }
            prf.init(key);

            int hLen = prf.getMacLength();
            int l = ceilDiv(dkLen, hLen);
            // r is the byte count taken from the last block; e.g. dkLen 25 with 20-byte MACs gives
            // l 2 and r 5, so only the first 25 of the 40 bytes are returned.
            int r = dkLen - (l - 1) * hLen;

            byte[] T = new byte[l * hLen];
            int ti_offset = 0;
            for (int i = 1; i <= l; i++) {
                computeBlock(T, ti_offset, prf, salt, iters, i);
                ti_offset += hLen;
            }

            if (r < hLen) {
                byte[] DK = new byte[dkLen];
                System.arraycopy(T, 0, DK, 0, dkLen);
                return DK;
            }
            return T;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    /**
     * The unchecked generic cast lets a checked exception leave pbkdf2 without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
}
