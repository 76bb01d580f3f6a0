package app.core;

/**
 * Keeps byte buffers for reuse: a reader hands its buffer back once it no longer needs it.
 */
public interface BufferPool {

    /** Takes buffer back; the caller must not use it afterwards. */
    void release(byte[] buffer);

    /** The size of the character buffers a reading source asks for. */
    int bufferSize();

    /** A character buffer of at least minSize characters, reused when one was given back. */
    char[] allocate(int minSize);

    /** Takes a character buffer back; the caller must not use it afterwards. */
    void release(char[] buffer);

    /** The URL relative system ids are resolved against, or null. */
    java.net.URL getBaseUrl();
}
