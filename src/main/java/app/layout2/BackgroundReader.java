package app.layout2;

/**
 * Reads w:background, the page background of a WordprocessingML document or glossary document.
 */
final class BackgroundReader {
    private BackgroundReader() {
    }

    /**
     * The w:color attribute sets the document's background color ("auto" clears it). The element's
     * content (a VML or DrawingML background fill) is skipped.
     */
    static void read(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        String color = reader.getAttribute("color", null);
        if (color != null) {
            builder.getStyles().setBackgroundColor(NameBuilder.parseColor(color).getArgb());
        }
        reader.skip();
    }
}
