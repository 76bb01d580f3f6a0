/*
 * Checks a signature, given as the integers r and s, against a hash.
 */
package app.core;

import java.math.BigInteger;

public interface SignatureVerifier
{
    boolean verify(byte[] hash, BigInteger r, BigInteger s);
}
