package app.core;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * Verifies a DSA or ECDSA signature: the data written is hashed with the digest, and the
 * signature, a DER SEQUENCE of the two INTEGERs r and s, is checked against the hash by the
 * engine.
 *
 * @param <T> the parameters the verifier was made with
 */
final class OffsetCell<T> extends VectorChartBuilder<T> {
    private final SignatureVerifier engine;
    private final Digest digest;
    private final OutputStreamBase stream;

    OffsetCell(SignatureVerifier engine, Digest digest, T parameters) {
        super(parameters);
        this.engine = engine;
        this.digest = digest;
        this.stream = new OutputStreamBase() {
            @Override
            public void write(int b) {
                digest.updateByte((byte) b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                digest.update(b, off, len);
            }
        };
    }

    @Override
    public final OutputStreamBase getOutputStream() {
        return stream;
    }

    @Override
    public final boolean verify(byte[] signature) {
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        ASN1Sequence sequence;
        try {
            sequence = ASN1Sequence.getInstance(signature);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (sequence.size() != 2) {
            return false;
        }
        BigInteger r;
        BigInteger s;
        try {
            r = ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue();
            s = ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue();
        } catch (IllegalArgumentException e) {
            return false;
        }
        return engine.verify(hash, r, s);
    }
}
