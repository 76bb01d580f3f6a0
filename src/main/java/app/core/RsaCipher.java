/*
 * Raw modular exponentiation over byte arrays, where the key parts and the input are read as
 * unsigned big-endian numbers.
 */
package app.core;

import java.math.BigInteger;

public final class RsaCipher {
    BigInteger modulus;
    BigInteger exponent;
    
    public RsaCipher(byte[] modulus, byte[] exponent) {
        this.modulus = new BigInteger(1, modulus);
        this.exponent = new BigInteger(1, exponent);
    }

    public final BigInteger getModulus() {
        return modulus;
    }

    /**
     * Modulus 33, exponent 3 and data {4} give 64 mod 33 = 31, returned as {0x1F}. Null or empty
     * input gives an empty array.
     */
    public final byte[] modPow2(byte[] data) {
        if (data != null && data.length > 0) {
            BigInteger code = new BigInteger(1, data);
            code = code.modPow(exponent, modulus);
            return code.toByteArray();
        }
        return new byte[0];
    }
}
