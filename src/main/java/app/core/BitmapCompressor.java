package app.core;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap to an output stream as a lossless PNG image.
 */
final class BitmapCompressor {
    private OutputStream output;

    /** Sets the stream the image is written to. */
    final void setOutput(OutputStream output) {
        this.output = output;
    }

    /**
     * Writes the bitmap as PNG.
     *
     * @throws IllegalStateException when no output is set
     * @throws IOException when the bitmap cannot be encoded or written
     */
    final void encode(Bitmap bitmap) throws IOException {
        if (this.output == null) {
            throw new IllegalStateException("output == null!");
        }
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, this.output)) {
            throw new IOException("The bitmap could not be encoded as PNG.");
        }
    }

    /** Flushes what was written to the output. */
    final void finish() throws IOException {
        if (this.output != null) {
            this.output.flush();
        }
    }
}
