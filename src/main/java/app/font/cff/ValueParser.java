package app.font.cff;

/**
 * Turns the bitmaps stored in metafile records into BMP files, and reads and writes the
 * little-endian integers of their headers.
 */
public class ValueParser {

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16)
                | ((data[offset + 3] & 0xFF) << 24);
    }

    public static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >>> 8);
        data[offset + 2] = (byte) (value >>> 16);
        data[offset + 3] = (byte) (value >>> 24);
    }

    private static void writeShort(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >>> 8);
    }

    /**
     * Puts a BMP file header before a packed device-independent bitmap (its info header, colour
     * table and pixels). Data too short for an info header is returned as it is.
     */
    public static byte[] decode(byte[] dib) {
        if (dib.length < 16) {
            return dib;
        }
        int headerSize = readInt(dib, 0);
        int bitCount;
        int colorsUsed = 0;
        int masks = 0;
        int entrySize = 4;
        if (headerSize == 12) {
            bitCount = (dib[10] & 0xFF) | ((dib[11] & 0xFF) << 8);
            entrySize = 3;
        } else {
            bitCount = (dib[14] & 0xFF) | ((dib[15] & 0xFF) << 8);
            if (dib.length >= 36) {
                colorsUsed = readInt(dib, 32);
            }
            if (headerSize == 40 && dib.length >= 20 && readInt(dib, 16) == 3) {
                masks = 12;
            }
        }
        int colors = colorsUsed != 0 ? colorsUsed : (bitCount <= 8 ? 1 << bitCount : 0);
        byte[] file = new byte[14 + dib.length];
        file[0] = 'B';
        file[1] = 'M';
        writeInt(file, 2, file.length);
        writeInt(file, 10, 14 + headerSize + masks + colors * entrySize);
        System.arraycopy(dib, 0, file, 14, dib.length);
        return file;
    }

    /**
     * Builds a BMP file from a device bitmap: rows of widthBytes bytes from the top down. A 1-bit
     * bitmap gets a black and white colour table.
     */
    public static byte[] fromDeviceBitmap(int width, int height, int widthBytes, int bitsPerPixel, byte[] bits) {
        int colors = bitsPerPixel <= 8 ? 1 << bitsPerPixel : 0;
        int rowBytes = (width * bitsPerPixel + 31) / 32 * 4;
        int headerSize = 40;
        byte[] dib = new byte[headerSize + colors * 4 + rowBytes * height];
        writeInt(dib, 0, headerSize);
        writeInt(dib, 4, width);
        writeInt(dib, 8, height);
        writeShort(dib, 12, 1);
        writeShort(dib, 14, bitsPerPixel);
        writeInt(dib, 20, rowBytes * height);
        if (colors == 2) {
            // index 0 black, index 1 white
            dib[headerSize + 4] = (byte) 0xFF;
            dib[headerSize + 5] = (byte) 0xFF;
            dib[headerSize + 6] = (byte) 0xFF;
        } else {
            // a grey ramp for the other palette sizes
            for (int i = 0; i < colors; i++) {
                byte level = (byte) (i * 255 / Math.max(colors - 1, 1));
                dib[headerSize + 4 * i] = level;
                dib[headerSize + 4 * i + 1] = level;
                dib[headerSize + 4 * i + 2] = level;
            }
        }
        int pixels = headerSize + colors * 4;
        int copy = Math.min(widthBytes, rowBytes);
        for (int row = 0; row < height; row++) {
            int from = row * widthBytes;
            if (from + copy > bits.length) {
                break;
            }
            // BMP rows run from the bottom up.
            System.arraycopy(bits, from, dib, pixels + (height - 1 - row) * rowBytes, copy);
        }
        return decode(dib);
    }
}
