/*
 * Parses keys from DER or base64 bytes and turns them into RSA, DSA or ECDSA public keys, choosing
 * by the algorithm name resolved from the certificate subject. It then verifies signatures with
 * the matching verifier. verifySignature resolves the key, picks a branch through keyTypeCode and
 * streams the data into the verifier before checking the signature. DSA signatures, and ECDSA ones
 * starting with a zero byte, are first turned from raw R||S into DER. Digest names map to numeric
 * ids through the hashNames index table. The static block picks the random source handed to
 * KeyUtil once, at class load.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

public final class CryptoUtil {
    /**
     * Shared by newSessionRandom, and handed to KeyUtil unless deterministic mode is on.
     */
    public static final SecureRandom defaultRandom;
    private static byte[] base64Alphabet;
    private static final NameResolver randomSource;
    private static final StringIndexMap2 hashNames;

    /**
     * A SecureRandom whose nextInt always yields 0; it is installed in KeyUtil when
     * ByteUtil2.isDeterministic() is true. Only nextInt is overridden, so the other SecureRandom
     * methods keep their usual behavior. The byte constructor only delegates to the private one.
     */
    private static final class ZeroRandom extends SecureRandom {
        ZeroRandom(byte unused) {
            this();
        }

        private ZeroRandom() {
        }

        @Override
        public final int nextInt() {
            return 0;
        }
    }

    public static boolean isEnabled() {
        return KeyUtil.isEnabled();
    }

    /**
     * Splits the raw signature in half, the first half taking length/2 bytes, and reads each half
     * as an unsigned big-endian integer. toByteArray adds a zero byte when the top bit is set. So
     * a 64-byte input whose halves both start at 0x80 or above gives 33-byte integers, totalLength
     * 33+33+4 = 70, and a 72-byte result.
     */
    private static byte[] rawToDerManual(byte[] rawSignature) {
        // 合成 raw R||S
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(rawSignature, 0, rawSignature.length / 2));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(rawSignature, rawSignature.length / 2, rawSignature.length));

        byte[] rBytes = r.toByteArray();
        byte[] sBytes = s.toByteArray();
        // The 4 counts the tag and the one length byte of each INTEGER; the outer SEQUENCE tag and
        // length byte are the 2 added below.
        int totalLength = rBytes.length + sBytes.length + 4;

        byte[] der = new byte[totalLength + 2]; // SEQUENCE: 2 + total
        int offset = 0;

        // SEQUENCE header
        der[offset++] = 0x30;
        der[offset++] = (byte) (totalLength & 0xFF);

        // INTEGER R
        der[offset++] = 0x02;
        der[offset++] = (byte) (rBytes.length & 0xFF);
        System.arraycopy(rBytes, 0, der, offset, rBytes.length);
        offset += rBytes.length;

        // INTEGER S
        der[offset++] = 0x02;
        der[offset++] = (byte) (sBytes.length & 0xFF);
        System.arraycopy(sBytes, 0, der, offset, sBytes.length);

        return der;
    }

    static {
        // The alphabet bytes that isBase64 accepts, alongside CR, LF and '='.
        base64Alphabet = TextEncoding.ascii().encode("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
        randomSource = new DefaultNameResolver();
        defaultRandom = new SecureRandom();
        // The choice between the zero-returning and the real random is made here, when the class
        // loads.
        KeyUtil.setSecureRandom(ByteUtil2.isDeterministic() ? new ZeroRandom((byte) 0) : defaultRandom);
        // The position of a name in this table is what digestIdOf switches on, so reordering
        // entries changes the ids it returns.
        hashNames = new StringIndexMap2("SHA1", "SHA224", "SHA256", "http://www.w3.org/2000/09/xmldsig#sha256", "SHA384", "SHA512", "MD2", "MD4", "MD5");
    }

    private static boolean isBase64(byte[] b) { // returns true if b evaluates to ascii and only ascii chars of base64 in b
        if (b == null)
            return true;
        for (int i = 0; i < b.length; i++) { // check each byte
            // Only membership in the set is checked; padding position and overall length are not.
            boolean cn = (b[i] == '\r') || (b[i] == '\n') || (b[i] == '=') || ArrayOps.containsByte(base64Alphabet, b[i]);
            if (!cn)
                return false; // when byte is invalid return false
        }
        return true;
    }

    public static PseudoRandomFunction hashBytes(byte[] data) {
        // Digest id 1 is the id that digestIdOf returns for "SHA1".
        PseudoRandomFunction result =  newDigest(1);
        result.init(data);
        return result;
    }

    /**
     * The bytes go through parseAsn1Key, which decodes base64 first when every byte fits the
     * alphabet, and the resulting holder is stored as the resource's source.
     */
    public static FontResource loadKey(byte[] keyData) {
        CertificateHolder c = parseAsn1Key(keyData);
        FontResource k = new FontResource();
        k.setSource(c);
        return k;
    }

    private static CertificateHolder parseAsn1Key(byte[] keyData) {
        byte[] b = isBase64(keyData) ? Base64Codec.decode(keyData) : keyData; // test if keyData is in base64 or is asn1 byte array
        CertificateHolder asn1Key = null;
        try {
            asn1Key = new CertificateHolder(b);
        } catch (Exception e) {
            // A parse failure is logged and rethrown, so loadKey never stores a null
            // certificate.
            LogConfig.logWarningError(e);
            throw new IllegalArgumentException("Invalid key data", e);
        }
        return asn1Key;
    }

    public static ByteProcessor newSessionRandom() {
        return new SessionRandom(defaultRandom);
    }

    /**
     * The substring tests run in order, so a name containing "ECDSA" is matched before the "DSA"
     * test, which it would also pass. A name matching none yields null, and any exception is
     * logged and also yields null.
     */
    private static MarkerType keyFromAsn1(CertificateHolder asn1Key) {
        try {
            String algorithmName = randomSource.resolveName(asn1Key.getSubject());
            MarkerType key = null;
            if (algorithmName.contains("ECDSA")) {
                key = new Matcher2(EcParameters.ecName, asn1Key.getIssuer());
            } else if (algorithmName.contains("DSA")) {
                key = new DsaPublicKey(DsaSupport.algorithm, asn1Key.getIssuer());
            } else if (algorithmName.contains("RSA")) {
                key = new DsaPublicKey2(RsaSupport.algorithm, asn1Key.getIssuer());
            }
            return key;
        } catch (Exception e) {
            LogConfig.logWarningError(e);
        }
        return null;
    }

    /**
     * Returns null after logging when the holder cannot be encoded or the encoding cannot be
     * parsed.
     */
    public static CertificateSubject parseKeyInfo(CertificateHolder asn1Key) {
        try {
            // create KeyInfo data
            return new CertificateSubject(asn1Key.getEncoded());
        } catch (Exception e) {
            LogConfig.logWarningError(e);
        }
        return null;
    }

    // 0 = RSA, 1 = DSA, 2 = ECDSA
    private static byte keyTypeCode(MarkerType key) {
        // The codes match the cases of verifySignature's switch; any other key class throws
        // IllegalArgumentException.
        if (key instanceof KeyInfoBase) {
            return 1;
        }
        if (key instanceof DsaPublicKey2) {
            return 0;
        }
        if (key instanceof Matcher2) {
            return 2;
        }
        else {
            throw new IllegalArgumentException("Not supported asymmetric key type: " + key.getClass());
        }
    }

    /**
     * The key must resolve to an RSA key, since keyFromAsn1's result is cast to DsaPublicKey2. The
     * modulus and the getY value are written out as unsigned bytes.
     */
    public static RsaCipher toRsaPublicKeySpec(FontResource fontKey) {
        DsaPublicKey2 key = (DsaPublicKey2) keyFromAsn1(fontKey.getSource()); // convert CryptoCert to CryptoKey

        byte[] modulus = BigIntegerBytes.toUnsignedBytes(key.getModulus());
        byte[] exponent = BigIntegerBytes.toUnsignedBytes(key.getY());

        RsaCipher rsaKeySpec = new RsaCipher(modulus, exponent);
        return rsaKeySpec;
    }

    public static Signer newSigner(int digestAlgorithm) {
        return new DigestSigner(digestAlgorithm);
    }

    /**
     * The string is looked up in hashNames; for example "SHA256" gives digest id 3.
     */
    public static Signer newSignerNamed(String digestAlgOid) {
        return newSigner(digestIdOf(digestAlgOid));
    }

    private static PseudoRandomFunction newDigest(int digestId) {
        return new HashDigest(digestId);
    }

    public static PseudoRandomFunction newDigestNamed(String digestAlgOid) {
        return newDigest(digestIdOf(digestAlgOid));
    }

    /**
     * Maps a name's index in hashNames to a digest id. Both "SHA256" (index 2) and the xmldsig
     * sha256 URI (index 3) give 3, and "SHA384" at index 4 gives 4. An index with no case throws
     * IllegalStateException.
     */
    public static int digestIdOf(String digestMethod) {
        switch (hashNames.indexOf(digestMethod)) {
            case 0: return 1;
            case 1: return 2;
            case 2: return 3;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 8: return 8;
            default: throw new IllegalStateException("Unsupported hash algorithm.");
        }
    }

    /**
     * The key is rebuilt from the certificate on each call. digestAlgorithm is an id as returned
     * by digestIdOf and is passed on to HashAlgorithm.of.
     */
    public static boolean verifySignature(FontResource fontKey, int digestAlgorithm, byte[] data, byte[] sigBytes) {
        MarkerType key = keyFromAsn1(fontKey.getSource());
        switch (keyTypeCode(key)) {
            case 0:
                return verifyRsa((DsaPublicKey2) key, digestAlgorithm, data, sigBytes);
            case 1:
                return verifyDsa((GlyphSource) key, digestAlgorithm, data, sigBytes);
            case 2:
                return verifyEcdsa((GlyphSource) key, digestAlgorithm, data, sigBytes);
        }
        throw new IllegalStateException("Unexpected CryptoAlgorithm value.");
    }

    /**
     * Streams all of data into the verifier, closes the stream, then checks sigBytes unchanged.
     * Any exception during setup, writing or checking is rethrown wrapped in a RuntimeException;
     * otherwise verify's boolean is returned as is.
     */
    private static boolean verifyRsa(DsaPublicKey2 key, int digestAlgorithm, byte[] data, byte[] sigBytes) {
        try {
            RsaSupport.VerifierFactory signer = new RsaSupport.VerifierFactory<>();
            HashAlgorithm hashAlgorithm = HashAlgorithm.of(digestAlgorithm);
            RsaSupport.SignatureParameters defaults = RsaSupport.defaultParameters;

            VectorChartBuilder<?> verifier = signer.createVerifier(key, RsaSupport.SignatureParameters.of(hashAlgorithm));

            OutputStream verifierStream = verifier.getOutputStream();
            verifierStream.write(data, 0, data.length);
            verifierStream.close();

            return verifier.verify(sigBytes);
        } catch (Exception e) {
            throw new RuntimeException("CryptoException: ", e);
        }
    }

    /**
     * Same flow as verifyRsa, but sigBytes is always treated as raw R||S and converted to DER with
     * rawToDerManual before checking.
     */
    private static boolean verifyDsa(GlyphSource key, int digestAlgorithm, byte[] data, byte[] sigBytes) {
        try {
            DsaSupport.VerifierFactory cryptoOperatorFactory = new DsaSupport.VerifierFactory();
            HashAlgorithm hashAlgorithm = HashAlgorithm.of(digestAlgorithm);
            DsaSupport.DsaParameters defaults = DsaSupport.defaultParams;

            VectorChartBuilder<?> verifier = cryptoOperatorFactory.createVerifier(key, DsaSupport.DsaParameters.of(hashAlgorithm));
            OutputStreamBase verifierStream = verifier.getOutputStream();

            verifierStream.update(data);
            verifierStream.flush();
            verifierStream.close();

            return verifier.verify(rawToDerManual(sigBytes));
        } catch (Exception e) {
            throw new RuntimeException("CryptoException: ", e);
        }
    }

    private static boolean verifyEcdsa(GlyphSource key, int digestAlgorithm, byte[] data, byte[] sigBytes) {
        try {
            EcParameters.EcdsaSignerProvider cryptoOperatorFactory = new EcParameters.EcdsaSignerProvider();
            HashAlgorithm hashAlgorithm = HashAlgorithm.of(digestAlgorithm);

            VectorChartBuilder<?> verifier = cryptoOperatorFactory.createSigner(key, EcParameters.ecdsa.withParameters(hashAlgorithm));
            OutputStreamBase verifierStream = verifier.getOutputStream();

            verifierStream.update(data);
            verifierStream.flush();
            verifierStream.close();

            // a leading zero byte marks a raw R||S signature that needs DER encoding
            int index = sigBytes[0] == 0 ? 1 : 0;
            // An empty sigBytes fails at sigBytes[0], and that failure is rethrown wrapped in a
            // RuntimeException.
            return verifier.verify(index == 0 ? sigBytes : rawToDerAsn1(sigBytes));
        } catch (Exception e) {
            throw new RuntimeException("CryptoException: ", e);
        }
    }

    /**
     * Unlike rawToDerManual, this lets BouncyCastle's DERSequence encode the lengths and integers.
     * Each half is length/2 bytes read as unsigned; null or empty input is returned unchanged.
     */
    private static byte[] rawToDerAsn1(byte[] raw) throws IOException {
        if (raw == null || raw.length <= 0)
            return raw;

        byte[] rb = new byte[raw.length / 2];
        byte[] sb = new byte[raw.length / 2];

        System.arraycopy(raw, 0, rb, 0, rb.length);
        System.arraycopy(raw, rb.length, sb, 0, sb.length);

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(new BigInteger(1, rb)));
        v.add(new ASN1Integer(new BigInteger(1, sb)));
        return new DERSequence(v).getEncoded("DER");
    }
}
