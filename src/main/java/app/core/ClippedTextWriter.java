package app.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteOrder;

/**
 * CCITT fax-codes the bilevel image rows written to it onto the inner stream.
 */
final class ClippedTextWriter extends DelegatingByteStream {
    private int offset;
    private float scale;
    private int flags;

    ClippedTextWriter(ByteSink2 reader, int offset, float scale, int flags) {
        super(reader);
        this.offset = offset;
        this.scale = scale;
        this.flags = flags;
    }

    @Override
    public final void write(byte[] data, int offset, int count) {
        // The bytes are whole rows of a 1-bit image, flags pixels wide, coded as one piece: k 3
        // as Group 3 one-dimensional (T.4, /K 0), otherwise as Group 4 (T.6, /K -1). A new coder is
        // made for each call, so no coder state carries over between writes.
        int width = flags;
        int stride = (width + 7) / 8;
        int rows = stride == 0 ? 0 : count / stride;
        if (rows == 0) {
            return;
        }
        // The image data has 0 for black (DeviceGray), the coder codes 1 bits as black runs,
        // and the decode parameters leave /BlackIs1 false: the bits are inverted on the way in.
        byte[] rowData = new byte[rows * stride];
        for (int i = 0; i < rowData.length; i++) {
            rowData[i] = (byte) ~data[offset + i];
        }
        CcittFaxEncoder coder;
        if (this.offset == 3) {
            coder = new T4FaxCompressor();
            TiffDirectory options = new TiffDirectory();
            options.setT4OptionsFromArray(new long[] {0L});
            coder.onFrame(options);
        } else {
            coder = new T6FaxDecoder();
        }
        coder.setTarget(new TiffValueWriter(ByteOrder.BIG_ENDIAN, super.getInner()));
        try {
            coder.decode(rowData, 0, width, rows, new int[] {1}, stride);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
