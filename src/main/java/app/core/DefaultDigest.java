package app.core;

import java.io.ByteArrayOutputStream;

/**
 * The digest used when signature parameters name none: it hashes nothing, it collects the
 * bytes given and hands them back unchanged, so the data is signed or verified as it is
 * (already a hash).
 */
final class DefaultDigest implements Digest {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    @Override
    public String getAlgorithmName() {
        return "NULL";
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        byte[] bytes = this.data.toByteArray();
        System.arraycopy(bytes, 0, out, outOff, bytes.length);
        this.data.reset();
        return bytes.length;
    }

    @Override
    public void update(byte[] in, int inOff, int len) {
        this.data.write(in, inOff, len);
    }

    @Override
    public void updateByte(byte in) {
        this.data.write(in);
    }

    @Override
    public int getDigestSize() {
        return this.data.size();
    }

    @Override
    public void reset() {
        this.data.reset();
    }
}
