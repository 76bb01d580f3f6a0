/*
 * Maps a numeric compression tag to a new decoder object; an unknown tag throws IOException naming
 * the tag.
 */
package app.core;

import java.io.IOException;

public final class CompressionFactory {

    public static PredictorBase createDecoder(int tag, int bits)
        throws IOException {
        switch (tag) {
            case 1:
                // Tag 1 uses RangeValue only when bits is 2, and BitmapRowWriter for any other
                // value.
                if (bits == 2) {
                    return new RangeValue();
                } else {
                    return new BitmapRowWriter();
                }
            // Tags 2, 3 and 4 share one decoder type, as do tags 8 and 32946.
            case 2:
                return new ScanlineDecoder();
            case 3:
                return new ScanlineDecoder();
            case 4:
                return new ScanlineDecoder();
            case 5:
                return new LzwDecoder();
            case 6:
                return new ReadOnlyBlock();
            case 7:
                return new ArgumentHelper();
            case 8:
            case 32946:
                return new FlatePredictorDecoder();
            case 32773:
                return new ZlibBlockDecoder();
            default:
                throw new IOException("Unsupported compression type (tag number = " + tag + ")!");
        }
    }
}
