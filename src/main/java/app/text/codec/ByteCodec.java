package app.text.codec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * Identifiers of picture data: the 16-byte MD4 digest that Office drawing records (BSE rgbUid,
 * MS-ODRAW) use as the unique id of a picture's bytes.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static byte[] digest(byte[] data) {
        MD4Digest md4 = new MD4Digest();
        md4.update(data, 0, data.length);
        byte[] out = new byte[md4.getDigestSize()];
        md4.doFinal(out, 0);
        return out;
    }
}
