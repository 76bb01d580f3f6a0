/*
 * Immutable holder for two BigInteger values, exposed as the public final fields first and second.
 */
package app.core;

import java.math.BigInteger;

final class BigIntegerPair {

    public final BigInteger first;
    public final BigInteger second;

    public BigIntegerPair(final BigInteger addFinger, final BigInteger doubleFinger) {
        this.first = addFinger;
        this.second = doubleFinger;
    }

}
