/*
 * Subsets a font program to the code points a text uses and writes it as a PostScript composite
 * font. filterCodePoints registers each code point with the shared font resources and keeps only
 * those the resources accept. write then emits the font, a CMap and a composefont call that ties
 * the two together under one name.
 */
package app.core;

final class CidFontWriter2 {

    private StringBuilder buffer = new StringBuilder();
    private FontResources fontResources;
    private CMapWriter cmapWriter;

    CidFontWriter2(FontProgram face) {
        fontResources = face.createPathBuilder(false, true, false);
        cmapWriter = new CMapWriter(fontResources);
        // Code point 32 is registered before any text is filtered.
        fontResources.add(32);
    }

    final String getName() {
        return fontResources.getFont().getFullName();
    }

    final void write(ByteSink2 output) {
        this.fontResources.writeTo(output);
        PdfWriter out = new PostScriptWriter(output);
        cmapWriter.writeCMap(out, StringUtils2.format("AWCMap{0}", getName()));
        out.writeFormatted("/AW{0} /AWCMap{0} [/{0}] composefont pop", getName());
    }

    final String filterCodePoints(String text) {
        buffer.setLength(0);
        CodePointIterator cpi = new CodePointIterator(text);
        cpi.iterator();

        while (cpi.hasNext()) {
            int cp = cpi.next().intValue();
            // A negative result from add drops the code point from the returned string; the buffer
            // is reused across calls.
            if (this.fontResources.add(cp) >= 0) {
                StringAppender.append(buffer, CodePointMath.toChars(cp));
            }
        }

        return buffer.toString();
    }
}
