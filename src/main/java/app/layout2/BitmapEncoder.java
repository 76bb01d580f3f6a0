/*
 * Compresses the buffer's bytes with GzipCodec, then writes six ints and the compressed bytes
 * through the renderer inherited from RenderContext6.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.GzipCodec;

/** Writes a "FONT" block header followed by the encoded buffer data. */
final class BitmapEncoder extends RenderContext6
{
    final void writeHeader(Buffer2 recovery)
    {
        final byte[] recoverData = GzipCodec.compress(recovery.toByteArray(), 1);
        getRenderer().writeInt(0x464F4E54);
        // This int is the uncompressed buffer length, narrowed to int, not the length of the
        // compressed array.
        getRenderer().writeInt((int) recovery.getLength());
        getRenderer().writeInt(1);
        getRenderer().writeInt(24);
        getRenderer().writeInt(0);
        getRenderer().writeInt(24);
        getRenderer().writeBytes(recoverData);
    }
}
