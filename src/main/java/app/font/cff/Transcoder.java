package app.font.cff;

import app.layout.ByteStream;

/**
 * Writes a picture converted for storage (a GIF turned into PNG) to its destination: the converted
 * bytes as they are, or -- when the conversion gave nothing -- the source picture unchanged, so the
 * record never ends up without an image.
 */
public class Transcoder {

    private final byte[] source;

    private final ByteStream output;

    public Transcoder(byte[] source, ByteStream output) {
        this.source = source;
        this.output = output;
    }

    /** Copies converted from its position to its end into the output (the source when it is empty). */
    public void transcode(ByteStream converted) {
        byte[] chunk = new byte[8192];
        long written = 0;
        int n;
        while ((n = converted.read(chunk, 0, chunk.length)) > 0) {
            this.output.write(chunk, 0, n);
            written += n;
        }
        if (written == 0 && this.source != null) {
            this.output.write(this.source, 0, this.source.length);
        }
    }
}
