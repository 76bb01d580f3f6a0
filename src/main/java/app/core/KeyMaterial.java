/*
 * Exposes raw key bytes, a length and a parameters object.
 */
package app.core;

public interface KeyMaterial<T> {
    byte[] getKeyBytes();

    OutputStreamBase getParameters();

    int getLength();
}
