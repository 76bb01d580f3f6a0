/*
 * Performs raw RSA operations on single blocks. init stores the key and the mode, and it must run
 * first because every other method reads the key. convertInput turns a byte slice into a number
 * below the modulus. processBlock raises that number to the key's exponent, taking the CRT path
 * when the key carries those parameters. convertOutput turns the result back into bytes sized for
 * the mode.
 */
package app.core;

import java.math.BigInteger;

final class RsaEngine
{
    /**
     * getP serves as the modulus for the block sizes and the range check, and getQ as the exponent
     * on the non-CRT path.
     */
    private DhParams key;
    private boolean  encrypting;
    
    public final BigInteger processBlock(final BigInteger bigInteger) {
        if (this.key instanceof ParameterSet) {
            // Chinese remainder theorem path for keys carrying the CRT parameters
            final var parameterSet = (ParameterSet)this.key;
            final BigInteger primeP = parameterSet.getParamE();
            final BigInteger primeQ = parameterSet.getParamF();
            final BigInteger exponentP = parameterSet.getParamG();
            final BigInteger exponentQ = parameterSet.getParamH();
            final BigInteger crtCoefficient = parameterSet.getParamI();
            return bigInteger.remainder(primeP).modPow(exponentP, primeP).subtract(bigInteger.remainder(primeQ).modPow(exponentQ, primeQ)).multiply(crtCoefficient).mod(primeP).multiply(primeQ).add(bigInteger.remainder(primeQ).modPow(exponentQ, primeQ));
        }
        return bigInteger.modPow(this.key.getQ(), this.key.getP());
    }
    
    public final byte[] convertOutput(final BigInteger bigInteger) {
        final byte[] byteArray = bigInteger.toByteArray();
        byte[] array;
        if (this.encrypting) {
            // toByteArray adds a leading zero sign byte when the top bit is set. For a 1024-bit
            // modulus the input block size here is 128, so a 129-byte result loses that byte and a
            // 100-byte result is left-padded with zeros to 128.
            if (byteArray[0] == 0 && byteArray.length > this.getInputBlockSize()) {
                array = new byte[byteArray.length - 1];
                System.arraycopy(byteArray, 1, array, 0, array.length);
            }
            else if (byteArray.length < this.getInputBlockSize()) {
                array = new byte[this.getInputBlockSize()];
                System.arraycopy(byteArray, 0, array, array.length - byteArray.length, byteArray.length);
            }
            else {
                array = byteArray;
            }
            return array;
        }
        else if (byteArray[0] == 0) {
            array = new byte[byteArray.length - 1];
            System.arraycopy(byteArray, 1, array, 0, array.length);
        }
        else {
            array = new byte[byteArray.length];
            System.arraycopy(byteArray, 0, array, 0, array.length);
        }
        // Zeroes the intermediate array so the result bytes are not left behind in it.
        ArrayClear.fill(byteArray, (byte)0);
        return array;
    }
    
    public final int getInputBlockSize() {
        // Rounds the modulus bit length up to whole bytes: 1024 bits and 1023 bits both give 128,
        // so with encrypting set the input block is 128 bytes and the output block 127, and the
        // other way round otherwise.
        final int n = (this.key.getP().bitLength() + 7) / 8;
        if (this.encrypting) {
            return n;
        }
        return n - 1;
    }
    
    public final int getOutputBlockSize() {
        final int n = (this.key.getP().bitLength() + 7) / 8;
        if (this.encrypting) {
            return n - 1;
        }
        return n;
    }
    
    public final void init(final boolean encrypting, final PublicKey publicKey) {
        PublicKey key = publicKey;
        // Wrapped keys are unwrapped to their delegate before use.
        if (publicKey instanceof RandomWrapper) {
            key = ((RandomWrapper)publicKey).getDelegate();
        }
        // A key that is not a DhParams after unwrapping makes this cast throw ClassCastException.
        this.key = (DhParams)key;
        this.encrypting = encrypting;
    }
    
    public final BigInteger convertInput(final byte[] input, final int offset, final int length) {
        // With a 1024-bit modulus the limit is 128 bytes in both modes: encrypting allows 127 + 1,
        // and decrypting rejects 129 here and exactly 128 + 1 in the next check.
        if (length > this.getOutputBlockSize() + 1) {
            throw new RenderException3("input too large for RSA cipher.");
        }
        if (length == this.getOutputBlockSize() + 1 && !this.encrypting) {
            throw new RenderException3("input too large for RSA cipher.");
        }
        byte[] block;
        if (offset != 0 || length != input.length) {
            block = new byte[length];
            System.arraycopy(input, offset, block, 0, length);
        }
        else {
            block = input;
        }
        final BigInteger bigInteger = new BigInteger(1, block);
        // The bytes are read as an unsigned number, and a value at or above the modulus is
        // rejected even when the length passed the checks above.
        if (bigInteger.compareTo(this.key.getP()) >= 0) {
            throw new RenderException3("input too large for RSA cipher.");
        }
        return bigInteger;
    }
}
