package app.core;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Source of the per-signature secret k: a value in [1, n - 1] for the modulus given to init.
 */
interface KeyGenerator {

    void init(BigInteger modulus, SecureRandom random);

    BigInteger getValue();
}
