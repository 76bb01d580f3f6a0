/*
 * Cloneable codec state that exposes its parameters, block size and byte form, and can be reset.
 */
package app.core;

public interface StatefulCodec<T> extends Cloneable {
    OutputStreamBase getAlgorithmParams();

    byte[] toByteArray();

    int getBlockSize();

    void reset();
}
