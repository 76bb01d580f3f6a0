package app.core;

/** The base class of CMap builders. */
abstract class CMapBuilder {

    /**
     * Creates a CMap builder.
     * 
     * @param vertical  true to write CMap type 2; otherwise type 1.
     */
    protected CMapBuilder(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Encodes a code point in a CMap.
     * 
     * @param codePoint  the code point to be encoded. 
     */
    public static String encodeCodePoint(int codePoint) {
        // One 4-wide group per UTF-16 unit. Code points above 0xFFFF become a surrogate pair and
        // so give two groups.
        String s = CodePoints.toChars(codePoint);
        Object[] args = new Object[] {
            IntFormat.formatIntPad4(s.charAt(0)), 
            s.length() > 1 ? IntFormat.formatIntPad4(s.charAt(1)) : ""
        };
        return StringUtils2.format("{0}{1}", args);
    }

    /**
     * Encodes an array of code points in a CMap.
     * 
     * @param codePoints  the array of code points to be encoded. 
     */
    public static String encodeCodePoints(int[] codePoints) {
        // A single code point skips the builder.
        if (codePoints.length == 1)
            return encodeCodePoint(codePoints[0]);

        StringBuilder sb = new StringBuilder();
        for (int codePoint : codePoints)
            StringBuilders.appendIfNotNull(sb, encodeCodePoint(codePoint));
        return sb.toString();
    }

    protected abstract void writeMappings(PdfWriter writer);

    /**
     * Writes the CMap to an output stream of PDF writer.
     * 
     * @param writer  the PDF writer. 
     * @param name  the CMap name.
     */
    final void writeCMap(PdfWriter writer, String name) {
        writer.writeLine("/CIDInit /ProcSet findresource begin");
        writer.writeLine("11 dict begin");
        writer.writeLine("begincmap");
        writer.writeLine("/CIDSystemInfo");
        writer.writeLine("<< /Registry (Adobe)");
        writer.writeLine("/Ordering (UCS)");
        writer.writeLine("/Supplement 0");
        writer.writeLine(">> def");
        writer.writeLineFormat("/CMapName /{0} def", name);
        // Type 2 is written for vertical, type 1 otherwise.
        writer.writeLineFormat("/CMapType {0} def", vertical ? "2" : "1");
        writer.writeLine("1 begincodespacerange");
        // The only codespace range is 0000 to FFFF, so every source code is two bytes.
        writer.writeLine("<0000><FFFF>");
        writer.writeLine("endcodespacerange");
        // Subclass mappings must sit between the codespace range and endcmap.
        writeMappings(writer);
        writer.writeLine("endcmap");
        writer.writeLine("CMapName currentdict /CMap defineresource pop");
        writer.writeLine("end");
        writer.writeLine("end");
    }

    private boolean vertical;

}
