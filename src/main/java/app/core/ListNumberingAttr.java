package app.core;

/**
 * Encapsulates a Structure element with a List Numbering Attribute.
 */
final class ListNumberingAttr extends ObjectRef {
    private int style;

    /**
     * Constructs a Structure element with the "/L" tag.
     *
     * @param document The document that the object belongs to.
     * @param style    The list numbering style; 0 writes no attribute.
     */
    public ListNumberingAttr(PdfDocument document, int style) {
        super(document, "/L", "");
        this.style = style;
    }

    @Override
    protected final void writeAttributes(PdfWriter writer) {
        // A style of 0 writes no /A dictionary at all.
        if (this.style != 0) {
            writer.write("/A ");
            writer.write("<<");
            writer.writeEntry("/O", "/List");
            writer.writeEntry("/ListNumbering", styleName(this.style));
            writer.write(">>");
        }
    }

    /**
     * Styles 1 to 7 map to the PDF ListNumbering names. Any other value writes /None.
     */
    private static String styleName(int style) {
        switch (style) {
            case 1:
                return "/Decimal";
            case 2:
                return "/UpperRoman";
            case 3:
                return "/LowerRoman";
            case 4:
                return "/UpperAlpha";
            case 5:
                return "/LowerAlpha";
            case 6:
                return "/Unordered";
            case 7:
                return "/Ordered";
            default:
                return "/None";
        }
    }
}
