package app.layout2;

import app.core.ArrayOps;
import app.core.ByteReader;
import app.core.ByteSink2;
import java.util.UUID;
import java.util.Objects;

final class FontObfuscator {
    static void xorWithKey(final byte[] fontData, final String s) {
        Objects.requireNonNull(fontData, "fontData");
        xorFontData(fontData, new ByteReader(s));
    }

    static String obfuscateFontHeader(final FontSource font, final ByteSink2 output) {
        final byte[] fontData = font.getFontData();
        Objects.requireNonNull(fontData, "fontData");
        final int min = Math.min(fontData.length, 32);
        final byte[] dst = new byte[min];
        System.arraycopy(fontData, 0, dst, 0, min);
        final ByteReader key = ByteReader.newGuid();
        xorFontData(dst, key);
        output.write(dst, 0, min);
        // Bytes after the header are written unchanged; data of 32 bytes or fewer writes zero
        // bytes here.
        output.write(fontData, min, font.getFontData().length - min);
        return key.format("B").toUpperCase();
    }

    // XORs the first bytes with the key bytes in reverse order, applied twice
    private static void xorFontData(final byte[] array, final ByteReader byteReader) {
        final byte[] header = ArrayOps.readHeader(byteReader);
        int n = 0;
        for (int i = 0; i < 2; ++i) {
            // n is not reset between passes, so the second pass moves on to the next bytes instead
            // of undoing the first: with a 4-byte key, bytes 0–3 and then 4–7 each get key[3] down
            // to key[0].
            for (int j = header.length - 1; j >= 0 && n < array.length; --j, ++n) {
                final byte[] array2 = array;
                final int n2 = n;
                array2[n2] ^= header[j];
            }
        }
    }
}
