/*
 * Verifies RSA PKCS #1 v1.5 signatures. A caller picks SignatureParameters, which name the hash
 * algorithm, and gets a Pkcs1Verifier from VerifierFactory.createVerifier. It writes the signed
 * data into the verifier's output stream, which feeds each byte to the digest, then calls verify
 * with the signature. verify finishes the hash, recovers the encoded block with the public key and
 * checks the DigestInfo's algorithm, mapped through digestOid, and its digest against the computed
 * ones.
 */
package app.core;

import java.math.BigInteger;
import java.security.MessageDigest;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * RSA signatures (PKCS #1 v1.5): the algorithm key, the signature parameters (the digest that
 * hashes the signed data) and the verifier factory.
 */
public final class RsaSupport {
    public static final ElementKey algorithm = new ElementKey("RSA");
    public static final SignatureParameters defaultParameters = new SignatureParameters(ParamDefaults.DEFAULT.value);

    private RsaSupport() {
    }

    /** The digest an RSA signature is made over. */
    public static final class SignatureParameters {
        private final HashAlgorithm digest;

        private SignatureParameters(HashAlgorithm digest) {
            this.digest = digest;
        }

        public static SignatureParameters of(HashAlgorithm digest) {
            return new SignatureParameters(digest);
        }

        public final HashAlgorithm getDigest() {
            return digest;
        }
    }

    public static final class VerifierFactory<T> extends AbstractSafeFactory<SignatureParameters> {
        public VerifierFactory() {
        }

        public final VectorChartBuilder<SignatureParameters> createVerifier(DsaPublicKey2 key, SignatureParameters parameters) {
            return new Pkcs1Verifier(key, parameters);
        }
    }

    /** The object identifier of a digest id as {@link HashAlgorithm} numbers them. */
    static ASN1ObjectIdentifier digestOid(HashAlgorithm digest) {
        // Maps the digest id to the identifier that the signature's DigestInfo must carry. An id
        // outside 1 to 8 throws IllegalStateException, which verify does not catch.
        switch (digest.getId()) {
            case 1:
                return new ASN1ObjectIdentifier("1.3.14.3.2.26");
            case 2:
                return NISTObjectIdentifiers.id_sha224;
            case 3:
                return NISTObjectIdentifiers.id_sha256;
            case 4:
                return NISTObjectIdentifiers.id_sha384;
            case 5:
                return NISTObjectIdentifiers.id_sha512;
            case 6:
                return PKCSObjectIdentifiers.md2;
            case 7:
                return PKCSObjectIdentifiers.md4;
            case 8:
                return PKCSObjectIdentifiers.md5;
            default:
                throw new IllegalStateException("Unsupported hash algorithm.");
        }
    }

    /**
     * Checks a PKCS #1 v1.5 signature: s^e mod n must be 00 01 FF..FF 00 followed by the
     * DigestInfo of the hash of the data written.
     */
    private static final class Pkcs1Verifier extends VectorChartBuilder<SignatureParameters> {
        private final DsaPublicKey2 key;
        private final Digest digest;
        private final OutputStreamBase stream;

        Pkcs1Verifier(DsaPublicKey2 key, SignatureParameters parameters) {
            super(parameters);
            this.key = key;
            this.digest = ParamDefaults.digestFor(parameters.getDigest());
            // Written bytes go straight into the digest and nothing is buffered, so all signed
            // data must be written before verify is called.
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
            BigInteger n = key.getModulus();
            BigInteger s = new BigInteger(1, signature);
            // A signature value not below the modulus is rejected before the exponentiation.
            if (s.compareTo(n) >= 0) {
                return false;
            }
            // Recovers the block, using the key's Y value as the exponent, left-padded to the
            // modulus length. For example, a 2048-bit modulus gives (2048 + 7) / 8 = 256 bytes, so
            // the leading 00 byte survives.
            byte[] em = org.bouncycastle.util.BigIntegers.asUnsignedByteArray((n.bitLength() + 7) / 8, s.modPow(key.getY(), n));
            // The block must start 00 01. Eleven bytes is the smallest block that holds these two
            // bytes, eight FF bytes and the 00 separator.
            if (em.length < 11 || em[0] != 0 || em[1] != 1) {
                return false;
            }
            int i = 2;
            while (i < em.length && em[i] == (byte) 0xFF) {
                i++;
            }
            // An i below 10 means fewer than eight FF bytes. A separator byte must follow the
            // padding, and it must be 00.
            if (i < 10 || i >= em.length || em[i] != 0) {
                return false;
            }
            byte[] encoded = new byte[em.length - i - 1];
            System.arraycopy(em, i + 1, encoded, 0, encoded.length);
            DigestInfo info;
            try {
                // A malformed DigestInfo counts as a failed check, not an error.
                info = DigestInfo.getInstance(encoded);
            } catch (IllegalArgumentException e) {
                return false;
            }
            // Both the algorithm identifier and the digest bytes must match.
            return info.getAlgorithmId().getAlgorithm().equals(digestOid(getParameters().getDigest()))
                    && MessageDigest.isEqual(info.getDigest(), hash);
        }
    }
}
