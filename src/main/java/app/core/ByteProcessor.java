/*
 * Interface with two byte-array operations: update takes input and doFinal takes an output array.
 */
package app.core;

public interface ByteProcessor
{
    void update(final byte[] input);
    
    void doFinal(final byte[] output);
}
