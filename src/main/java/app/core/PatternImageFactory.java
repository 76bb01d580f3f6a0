/*
 * Turns an 8 by 8 bit pattern into paint: a uniform pattern becomes a solid colour, a mixed one a
 * rendered bitmap.
 */
package app.core;

final class PatternImageFactory {

    private static boolean allBytesEqual(byte[] data, byte val) {
        for (int i = 0; i < data.length; ++i) {
            if (data[i] != val) {
                return false;
            }
        }
        return true;
    }

    // Renders an 8x8 bit pattern; set bits take the foreground colour.
    private static byte[] renderPattern(byte[] p, Color2 b, Color2 f) {
        BitmapImage image = new BitmapImage(8, 8);
        byte[] src;
        try {
            for (int y = 0; y < 8; ++y) {
                for (int x = 0; x < 8; ++x) {
                    // Bit 7 of each row byte is the leftmost pixel: row 0x81 puts x 0 and 7 in the
                    // foreground. Mixed data needs at least 8 bytes, one per row.
                    image.setPixelColor(x, y, (p[y] & 255 & 128 >> x) > 0 ? f : b);
                }
            }
            Buffer2 stream = new Buffer2();
            image.saveAs(stream, 6);
            src = StreamUtil.toByteArray(stream);
        } finally {
            // The bitmap is closed even when rendering or saving throws.
            image.close();
        }
        return src;
    }

    public static Template create(byte[] data, Color2 bkg, Color2 fg) {
        // Null, empty or all-0xFF data gives the foreground colour; all-zero data gives the
        // background.
        if (data == null || allBytesEqual(data, (byte) -1)) {
            return new ColorOperator(fg);
        } else if (allBytesEqual(data, (byte) 0)) {
            return new ColorOperator(bkg);
        }
        return new PathShape(renderPattern(data, bkg, fg), 0);
    }
}
