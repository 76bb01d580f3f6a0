/*
 * Writes text as hex-encoded single-byte codes from a fixed static table, with section markers
 * written around them.
 */
package app.core;

public final class SymbolEncodingWriter extends ContentHandler {

    private static IntIntHashMap map = new IntIntHashMap();

    private static byte encode(int codePoint) {
        int c = map.get(codePoint);
        // Code points missing from the table become byte 63.
        return IntIntHashMap.isMissing(c) ? 63 : (byte) c;
    }


    @Override
    public final void beginSection(PdfWriter s) {
        s.write(">");
    }

    @Override
    public final void endSection(PdfWriter s) {
        s.write("<");
    }

    @Override
    public final void finish(PdfWriter s) {
    }

    @Override
    public final void writeCommand(int i, int codePoint, PdfWriter s) {
        s.write(new String(StringUtils3.toHexChars(encode(codePoint))));
    }

    static {
        for (int i = 32; i <= 126; ++i) {
            map.add(i, i);
            // Each code is also reachable at 0xF000 plus the code: 0xF041 maps to 65.
            map.add('\uf000' + i, i);
        }
        for (int i = 161; i <= 254; ++i) {
            if (i != 240) {
                map.add(i, i);
                map.add('\uf000' + i, i);
            }
        }
        // One extra code point, 8226, maps to 183.
        map.add(8226, 183);
    }
}
