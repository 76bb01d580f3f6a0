package app.core;

import java.math.BigInteger;

/**
 * Small BigInteger constants shared by the EC code.
 */
public interface BigIntConstants {
    BigInteger ZERO = BigInteger.valueOf(0);
    BigInteger ONE = BigInteger.valueOf(1);
    BigInteger TWO = BigInteger.valueOf(2);
}
