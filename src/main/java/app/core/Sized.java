package app.core;

/**
 * Something with an encoded form; T is the kind of object the encoding stands for.
 */
interface Sized<T> {

    /** A copy of the encoded bytes. */
    byte[] getEncoded();
}
