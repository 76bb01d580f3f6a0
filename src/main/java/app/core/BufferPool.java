package app.core;

/**
 * Keeps byte buffers for reuse: a reader hands its buffer back once it no longer needs it.
 */
public interface BufferPool {

    /** Takes buffer back; the caller must not use it afterwards. */
    void release(byte[] buffer);
}
