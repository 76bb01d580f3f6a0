package app.core;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public interface NameResolver {
    /**
     * Maps an AlgorithmIdentifier to a name; implementations define the naming scheme.
     */
    String resolveName(AlgorithmIdentifier spec);
}
