/*
 * Holds key parameters together with domain parameters taken from an algorithm identifier. The
 * constructor checks the algorithm against a fixed set of three identifiers and, when parameters
 * are present, parses them as DSA parameters into p, q and g. An unsupported identifier stops
 * construction with IllegalArgumentException.
 */
package app.core;

import java.util.HashSet;
import java.util.Set;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public abstract class KeyInfoBase implements MarkerType {

    /**
     * Filled once when the class loads and only read afterwards; the capacity of 3 matches the
     * three entries added below.
     */
    private static final Set<ASN1ObjectIdentifier> SUPPORTED_ALGORITHMS =
            new HashSet<ASN1ObjectIdentifier>(3);
    static {
        SUPPORTED_ALGORITHMS.add(X9ObjectIdentifiers.id_dsa);
        SUPPORTED_ALGORITHMS.add(new ASN1ObjectIdentifier("1.3.14.3.2.27"));
        SUPPORTED_ALGORITHMS.add(X9ObjectIdentifiers.id_dsa_with_sha1);
    }

    private final boolean enabled;
    private KeyParameters keyParameters;
    private CurvePoint4 algorithmParameters;

    KeyInfoBase(final KeyParameters keyParams,
                final AlgorithmIdentifier spec) {
        this.enabled = KeyUtil.isEnabled();
        this.keyParameters = keyParams;
        this.algorithmParameters = createAlgorithmParameters(spec);
    }

    private static CurvePoint4 createAlgorithmParameters(final AlgorithmIdentifier algorithmIdentifier) {
        if (!SUPPORTED_ALGORITHMS.contains(algorithmIdentifier.getAlgorithm())) {
            throw new IllegalArgumentException(
                    "Unknown algorithm type: " + algorithmIdentifier.getAlgorithm());
        }

        // Absent parameters are accepted and leave getAlgorithmParameters returning null, so
        // callers must handle a missing p, q, g triple.
        if (AlgorithmUtil.isPresent(algorithmIdentifier.getParameters())) {
            DSAParameter oidTriple = DSAParameter.getInstance(algorithmIdentifier.getParameters());
            return new CurvePoint4(oidTriple.getP(), oidTriple.getQ(), oidTriple.getG());
        }

        return null;
    }

    /**
     * @return a key parameters.
     */
    @Override
    public KeyParameters getContext() {
        return keyParameters;
    }

    /**
     * @return the key's algorithm parameters.
     */
    public CurvePoint4 getAlgorithmParameters() {
        return algorithmParameters;
    }

}
