/*
 * Routes byte data through exactly one cipher direction: an encryptor or a decryptor set by the
 * chosen constructor. Each block call opens a fresh cipher stream over an in-memory buffer, writes
 * the input and closes or flushes it. It then copies the produced bytes into the caller's array.
 * The stream variant wraps the output sink instead and copies the whole input through it.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Passes data through either an encryptor or a decryptor. */
public final class StreamCipher2 {
    private final int blockSize;
    private StreamEncoder encryptor;
    private SerializableFormat decryptor;

    /**
     * Rejects null, so one direction is always set. The decryptor stays null on this path.
     */
    StreamCipher2(StreamEncoder encryptor, int blockSize) {
        if (encryptor == null)
            throw new IllegalArgumentException(
                "decryptor cannot be null");

        this.encryptor = encryptor;
        this.blockSize = blockSize;
    }

    /**
     * Rejects null. The encryptor stays null on this path.
     */
    StreamCipher2(SerializableFormat decryptor, int blockSize) {
        if (decryptor == null)
            throw new IllegalArgumentException(
                "decryptor cannot be null");

        this.decryptor = decryptor;
        this.blockSize = blockSize;
    }


    /**
     * The encryptor is checked before the decryptor.
     */
    private OutputEncoder createCipherStream(OutputStream out) {
        if (out == null)
            throw new IllegalArgumentException("Stream cannot be null");

        if (encryptor != null)
            return encryptor.openEncoder(out);

        if (decryptor != null)
            return decryptor.createWriter(out);

        throw new IllegalStateException("Either Encryptor or Decryptor must exist");
    }


    public final int getBlockSize() {
        return blockSize;
    }


    /**
     * Delegates to the active direction's `mapIndex` to size the output for a given input length.
     */
    public final int getOutputLength(int inputLength) {
        if (encryptor != null)
            return encryptor.mapIndex(inputLength);
        if (decryptor != null)
            return decryptor.mapIndex(inputLength);

        throw new IllegalStateException("Either Encryptor or Decryptor must exist");
    }

    /**  Encrypts or decrypts a block of data using the cipher. */
    public final int process(byte[] input, byte[] output) {
        return processBytes(input, 0, input.length, output, 0);
    }

    /**
     * Returns the number of bytes produced. `output` must have room for them from `outOffset`,
     * otherwise `System.arraycopy` throws.
     */
    public final int processBytes(byte[] input, int offset, int length, byte[] output, int outOffset) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        OutputEncoder cryptOut = createCipherStream(byteOut);
        cryptOut.writeBlock(input, offset, length);
        try {
            // Closing finishes the cipher output. An IOException is only logged, and the bytes
            // produced so far are still copied.
            cryptOut.close();
        } catch (IOException e) {
            LogConfig.logSevereError(e);
        }
        byte[] bytes = byteOut.toByteArray();
        System.arraycopy(bytes, 0, output, outOffset, bytes.length);
        return bytes.length;
    }


    public final int processBlock(byte[] input, int length, byte[] output) {
        return processBytes(input, 0, length, output, 0);
    }

    /**   Encrypts or decrypts a unbounded stream of data using the cipher. */
    public final void processStream(ByteSink2 input, ByteSink2 output) {
        // Copies all bytes from `input` through a cipher stream that writes into `output`.
        StreamCopier.copy(input, createCipherStream(new StreamOutputAdapter(output)));
    }

    /** Encrypts or decrypts a block of data of this method's block size using
     * the cipher and flushes the output stream. */
    public final void processBlockFlush(byte[] input, int outputStart, byte[] output, int inputStart) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        OutputEncoder cryptOut = createCipherStream(byteOut);
        // Always reads exactly `blockSize` bytes of `input`, starting at the offset passed as
        // `outputStart`.
        cryptOut.writeBlock(input, outputStart, blockSize);
        try {
            // Flushes instead of closing, so only the bytes emitted by the flush reach `output`.
            cryptOut.flush();
        } catch (IOException e) {
            LogConfig.logSevereError(e);
        }
        byte[] bytes = byteOut.toByteArray();
        // Copies the result into `output` starting at the index passed as `inputStart`. No byte
        // count is returned.
        System.arraycopy(bytes, 0, output, inputStart, bytes.length);
    }
}
