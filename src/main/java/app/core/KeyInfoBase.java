package app.core;

import java.util.HashSet;
import java.util.Set;

public abstract class KeyInfoBase implements MarkerType {

    /**
     * Only these algorithms are accepted. Any other throws IllegalArgumentException while the
     * object is being constructed.
     */
    private static final Set<ObjectIdentifier> SUPPORTED_ALGORITHMS =
            new HashSet<ObjectIdentifier>(3);
    static {
        SUPPORTED_ALGORITHMS.add(HashAlgorithmOids.primaryKeyAlgorithm);
        SUPPORTED_ALGORITHMS.add(HashAlgorithmOids.secondaryKeyAlgorithm);
        SUPPORTED_ALGORITHMS.add(SignatureOids.keySignatureAlgorithm);
    }

    private final boolean enabled;
    private KeyParameters keyParameters;
    private CurvePoint4 algorithmParameters;

    KeyInfoBase(final KeyParameters keyParams,
                final AlgorithmSpec spec) {
        // Read once at construction into a final field, so later changes in KeyUtil are not seen.
        this.enabled = KeyUtil.isEnabled();
        this.keyParameters = keyParams;
        this.algorithmParameters = createAlgorithmParameters(spec);
    }

    private static CurvePoint4 createAlgorithmParameters(final AlgorithmSpec algorithmIdentifier) {
        if (!SUPPORTED_ALGORITHMS.contains(algorithmIdentifier.getAlgorithm())) {
            throw new IllegalArgumentException(
                    "Unknown algorithm type: " + algorithmIdentifier.getAlgorithm());
        }

        // Parameters are optional. When they are absent, the key keeps null algorithm parameters,
        // and getAlgorithmParameters returns null.
        if (AlgorithmUtil.isPresent(algorithmIdentifier.getParameters())) {
            IntegerTriple oidTriple = IntegerTriple.getInstance(algorithmIdentifier.getParameters());
            return new CurvePoint4(oidTriple.getFirst(), oidTriple.getSecond(), oidTriple.getThird());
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
