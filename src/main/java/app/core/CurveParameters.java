/*
 * Declares two accessors: a BigInteger value and its int bit length.
 */
package app.core;

import java.math.BigInteger;

public interface CurveParameters {
    BigInteger getValue();

    int getBitLength();
}
