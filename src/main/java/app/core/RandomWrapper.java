/*
 * Pairs a delegate public key with a random generator; its own methods only return those two
 * constructor arguments.
 */
package app.core;

import java.security.SecureRandom;

public final class RandomWrapper implements PublicKey {

    private SecureRandom random;
    private PublicKey delegate;

    public RandomWrapper(PublicKey delegate, SecureRandom random) {
        this.random = random;
        this.delegate = delegate;
    }

    public final PublicKey getDelegate() {
        return delegate;
    }

    public final SecureRandom getRandom() {
        return random;
    }
}
