package app.layout2;

import app.core.BitmapImage;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.FloatPacker;
import app.core.FontSource;
import app.core.ImageFormats;
import app.core.PageBox;
import app.core.StreamUtil;

/**
 * Turns an EPS picture into PNG bytes while a document loads (LoadOptions.convertsVectorImages).
 * PostScript itself is not interpreted: the picture is drawn from the preview a DOS EPS binary
 * file carries (a TIFF or, failing that, a WMF preview). Without a preview, or when the preview
 * cannot be decoded, the shared no-image PNG stands in for it.
 */
final class PngConverter {
    /** The DOS EPS binary file signature C5 D0 D3 C6, read as a little-endian int. */
    private static final int DOS_EPS_SIGNATURE = 0xC6D3D0C5;

    /** The size of the DOS EPS binary header: the signature, three offset/length pairs, checksum. */
    private static final int DOS_EPS_HEADER_SIZE = 30;

    private PngConverter() {
    }

    /**
     * Converts the EPS picture of the stream to PNG.
     *
     * @param source the EPS data; read from its start, left open
     * @param resolution the picture's horizontal and vertical resolution (FloatPacker), stored in
     *            the PNG; 0 keeps the resolution of the preview
     * @param fonts the fonts a WMF preview draws its text with; null uses the default fonts
     * @return the PNG bytes, never null
     */
    static byte[] convert(ByteSink2 source, long resolution, FontSource fonts) {
        byte[] preview = extractPreview(StreamUtil.readAll(source));
        if (preview == null) {
            return ImageFormats.getNoImageBytes();
        }

        try {
            BitmapImage image = new BitmapImage(new Buffer2(preview), fonts);
            try {
                float dpiX = Float.intBitsToFloat((int) resolution);
                float dpiY = FloatPacker.highFloat(resolution);
                if (dpiX > 0F && dpiY > 0F) {
                    image.setImageInfo(PageBox.ofSize(image.getWidth(), image.getHeight(), dpiX, dpiY));
                }

                Buffer2 output = new Buffer2();
                try {
                    image.saveAs(output, 6);
                    return StreamUtil.toByteArray(output);
                } finally {
                    output.close();
                }
            } finally {
                image.release();
            }
        } catch (RuntimeException e) {
            // A damaged or unsupported preview is shown as the missing-image picture.
            return ImageFormats.getNoImageBytes();
        }
    }

    /**
     * The preview of a DOS EPS binary file: the TIFF section when there is one, else the WMF
     * section; null for plain PostScript or a header whose sections lie outside the data.
     */
    private static byte[] extractPreview(byte[] data) {
        if (data == null || data.length < DOS_EPS_HEADER_SIZE || readInt(data, 0) != DOS_EPS_SIGNATURE) {
            return null;
        }

        byte[] tiff = readSection(data, readInt(data, 20), readInt(data, 24));
        if (tiff != null) {
            return tiff;
        }

        return readSection(data, readInt(data, 12), readInt(data, 16));
    }

    private static byte[] readSection(byte[] data, int offset, int length) {
        // Offsets and lengths are unsigned in the header; negative values cannot lie inside.
        if (offset < DOS_EPS_HEADER_SIZE || length <= 0 || (long) offset + length > data.length) {
            return null;
        }

        byte[] section = new byte[length];
        System.arraycopy(data, offset, section, 0, length);
        return section;
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF)
                | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }
}
