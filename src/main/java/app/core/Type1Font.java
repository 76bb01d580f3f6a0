/*
 * Writes a PDF Type1 font dictionary and maps common font family names to the standard PDF font
 * names. The static map lets callers test a FontProgram's family and look up its standard name.
 * The constructor picks the encoding from the font name, and writeEntries emits the dictionary
 * with that encoding's own entries inside it.
 */
package app.core;

import java.util.HashMap;

public final class Type1Font extends PdfFont {
    private static HashMap<String, String> STANDARD_FONT_NAMES;

    static {
        // HashMap keys match exactly and case-sensitively, so a family spelled "arial" or "Arial
        // Bold Oblique" is not found.
        STANDARD_FONT_NAMES = new HashMap<>();
        MapUtil.add(STANDARD_FONT_NAMES, "Arial", "Helvetica");
        MapUtil.add(STANDARD_FONT_NAMES, "Arial Italic", "Helvetica-Oblique");
        MapUtil.add(STANDARD_FONT_NAMES, "Arial Bold", "Helvetica-Bold");
        MapUtil.add(STANDARD_FONT_NAMES, "Arial Bold Italic", "Helvetica-BoldOblique");
        MapUtil.add(STANDARD_FONT_NAMES, "Courier New", "Courier");
        MapUtil.add(STANDARD_FONT_NAMES, "Courier New Italic", "Courier-Oblique");
        MapUtil.add(STANDARD_FONT_NAMES, "Courier New Bold", "Courier-Bold");
        MapUtil.add(STANDARD_FONT_NAMES, "Courier New Bold Italic", "Courier-BoldOblique");
        MapUtil.add(STANDARD_FONT_NAMES, "Times New Roman", "Times-Roman");
        MapUtil.add(STANDARD_FONT_NAMES, "Times New Roman Italic", "Times-Italic");
        MapUtil.add(STANDARD_FONT_NAMES, "Times New Roman Bold", "Times-Bold");
        MapUtil.add(STANDARD_FONT_NAMES, "Times New Roman Bold Italic", "Times-BoldItalic");
        MapUtil.add(STANDARD_FONT_NAMES, "Symbol", "Symbol");
    }

    static String mapToStandardName(FontProgram font) {
        return MapUtils.mapGetOrNull(STANDARD_FONT_NAMES, font.getFamily());
    }

    static boolean isStandardFont(FontProgram font) {
        return STANDARD_FONT_NAMES.containsKey(font.getFamily());
    }

    private String fontName;

    public Type1Font(
        PdfDocument document,
        boolean render,
        boolean shared,
        AbstractPatternPrinter measure,
        String fontName) {
        super(
                document,
                render,
                shared,
                "Symbol".equals(fontName)
                        ? new SymbolEncodingWriter()
                        : new WinAnsiEncoding(),
                measure);

        this.fontName = fontName;
    }

    @Override
    protected final void writeEntries(PdfWriter writer) {
        writer.writeRaw("<<");
        writer.writeEntry("/Type", "/Font");
        writer.writeEntry("/Subtype", "/Type1");
        // The name is written as given after a slash, with no lookup in STANDARD_FONT_NAMES.
        writer.writeEntry("/BaseFont", StringUtils2.format("/{0}", fontName));
        // The encoding writes its entries here, inside the dictionary and before the closing >>.
        getEncoding().finish(writer);
        writer.writeRaw(">>");
    }
}
