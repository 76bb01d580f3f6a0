/*
 * Holds a BigIntegerTriple and gives the random source a bit size one below the bit length of the
 * triple's second value.
 */
package app.core;

import java.security.SecureRandom;

public final class EcKeyGenParams extends RandomSource {
    private BigIntegerTriple parameters;

    public EcKeyGenParams(SecureRandom random, BigIntegerTriple parameters) {
        // For a second value 256 bits long, the superclass receives 255.
        super(random, parameters.getSecond().bitLength() - 1);

        this.parameters = parameters;
    }

    public final BigIntegerTriple getParameters() {
        return this.parameters;
    }
}
