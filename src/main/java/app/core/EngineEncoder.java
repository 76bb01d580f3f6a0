/*
 * Encrypts or decrypts the bytes written to it and passes the result on to a wrapped stream, using
 * either a byte-wise CipherTransform or a buffered BlockEngine. Each constructor sets exactly one
 * of the two, and every write and close checks which one is set. Block output can lag behind the
 * input until close, which finishes the engine, writes its last bytes, then flushes and closes the
 * wrapped stream.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that encrypts (or decrypts) what is written to it into another stream, with
 * either a byte-wise transform (a stream cipher) or a buffered block cipher. Closing it writes
 * the final block and closes the other stream.
 */
final class EngineEncoder extends OutputEncoder {
    private final OutputStream out;
    private final CipherTransform transform;
    private final BlockEngine engine;
    /**
     * Set by the first close, so that a second close writes no second final block.
     */
    private boolean closed;

    EngineEncoder(OutputStream out, CipherTransform transform) {
        this.out = out;
        this.transform = transform;
        this.engine = null;
    }

    EngineEncoder(OutputStream out, BlockEngine engine) {
        this.out = out;
        this.transform = null;
        this.engine = engine;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        // Returning early means neither cipher is ever called with zero bytes.
        if (length == 0) {
            return;
        }
        if (transform != null) {
            byte[] result = new byte[length];
            // The transform writes into a fresh array, and only the n bytes it reports are passed
            // on.
            int n = transform.processBlock(data, offset, length, result, 0);
            out.write(result, 0, n);
            return;
        }
        engine.updateBytes(data, offset, length);
        // The buffer is sized as the engine's getUpdateOutputSize(0) plus the new length;
        // processBytes may return 0, and then nothing is written.
        byte[] result = new byte[engine.getUpdateOutputSize(0) + length];
        int n = engine.processBytes(result, 0);
        if (n > 0) {
            out.write(result, 0, n);
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (engine != null) {
                // This runs only for a block engine, since a transform leaves nothing buffered to
                // finish.
                byte[] result = new byte[engine.getOutputSize(0)];
                int n = engine.finish(new byte[0], 0, 0, result);
                if (n > 0) {
                    out.write(result, 0, n);
                }
            }
            out.flush();
        } finally {
            // The wrapped stream is closed even when finishing or flushing throws.
            out.close();
        }
    }
}
