package app.core;

/**
 * An interactive form field together with its widget annotation, one dictionary on a page. It
 * takes its name, place and colours from the drawing node it stands for (border = the node's
 * primary colour, background = its fallback colour) and writes the common entries (/Subtype
 * /Widget, /FT, /T, /Rect, /P, /F, /Ff, /MK); subclasses add theirs in {@link #writeContent} and
 * build their appearance streams with the helpers here.
 */
abstract class FormAnnotation extends PdfIndirectObject {
    /** Font size of the appearance text when the field does not set one. */
    private static final float DEFAULT_FONT_SIZE = 12f;

    /** Field type names by {@link #getFieldType()} code. */
    private static final String[] FIELD_TYPES = {"/Tx", "/Btn", "/Ch", "/Sig"};

    /** The page the widget is on. */
    protected final PdfPage page;
    private final BaseFont source;
    private Rectangle rect;
    private Color2 borderColor;
    private Color2 backgroundColor;

    /** The widget covers the node's handle rectangle mapped to page space by the current transform. */
    protected FormAnnotation(PdfPage page, BaseFont source) {
        super(page.getDocument());
        this.page = page;
        this.source = source;
        this.rect = page.getDocument().getGraphics().transformRect(source.getHandle());
        applyStyle(source);
    }

    /** Border and background from the node's primary and fallback colours. */
    protected final void applyStyle(BaseFont style) {
        this.borderColor = style.getPrimary();
        this.backgroundColor = style.getFallback();
    }

    final PdfPage getPage() {
        return page;
    }

    /** The unique field name (/T). */
    final String getName() {
        return source.getName();
    }

    /** The widget rectangle in page space (y up: top is the lower edge). */
    final Rectangle getBounds() {
        return rect;
    }

    final void setRect(Rectangle rect) {
        this.rect = rect;
    }

    /** The upper left corner of the widget in page space, packed (x low, y high). */
    final long getOrigin() {
        return PackedPoint.pack(rect.getLeft(), rect.getBottom());
    }

    /** The widget's own box (origin 0,0) less the one-point border. */
    final Rectangle getInnerRect() {
        return new Rectangle(1f, 1f, Math.max(0f, rect.getWidth() - 2f), Math.max(0f, rect.getHeight() - 2f));
    }

    final Color2 getBorderColor() {
        return borderColor;
    }

    final Color2 getBackgroundColor() {
        return backgroundColor;
    }

    final float getDefaultFontSize() {
        return DEFAULT_FONT_SIZE;
    }

    /** The field flags (/Ff); a disabled node gives a read-only field (bit 1). */
    protected int getFlags() {
        return source.isEnabled() ? 0 : 1;
    }

    /** 0 text, 1 button, 2 choice, 3 signature. */
    protected abstract int getFieldType();

    /** Writes the entries of the field kind into the open dictionary. */
    protected abstract void writeContent(PdfWriter writer);

    @Override
    protected final void writeEntries(PdfWriter writer) {
        writer.write("<<");
        writer.writeEntry("/Type", "/Annot");
        writer.writeEntry("/Subtype", "/Widget");
        writer.writeEntry("/FT", FIELD_TYPES[getFieldType()]);
        writer.writeStringEntry("/T", getName());
        if (source.getDescription() != null && !source.getDescription().isEmpty())
            writer.writeStringEntry("/TU", source.getDescription());
        writer.writeRectEntry("/Rect", rect);
        writer.writeEntry("/P", page.getReference());
        // Print flag.
        writer.writeIntEntry("/F", 4);
        int flags = getFlags();
        if (flags != 0)
            writer.writeIntEntry("/Ff", flags);
        writer.writeKey("/MK");
        writer.write("<<");
        writer.writeEntry("/BC", "[" + PdfWriter.formatColor(borderColor) + "]");
        writer.writeEntry("/BG", "[" + PdfWriter.formatColor(backgroundColor) + "]");
        writer.write(">>");
        writeContent(writer);
        writer.write(">>");
    }

    /** Sets the stroking (RG) or filling (rg) colour. */
    static void writeColor(PdfWriter writer, Color2 color, boolean stroke) {
        writer.write(PdfWriter.formatColor(color));
        writer.write(stroke ? " RG " : " rg ");
    }

    /** Fills the box with the background colour and strokes it with the border colour. */
    static void writeBorder(PdfWriter writer, Rectangle bounds, Color2 borderColor, Color2 backgroundColor) {
        writeColor(writer, backgroundColor, false);
        writeRect(writer, bounds);
        writer.write("f ");
        writeColor(writer, borderColor, true);
        writer.write("1 w ");
        writeRect(writer, insetHalf(bounds));
        writer.write("S ");
    }

    /** Strokes the box with the border colour, filling it with the background first when asked. */
    final void writeBorder(PdfWriter writer, Rectangle bounds, boolean filled) {
        if (filled) {
            writeColor(writer, backgroundColor, false);
            writeRect(writer, bounds);
            writer.write("f ");
        }
        writeColor(writer, borderColor, true);
        writer.write("1 w ");
        writeRect(writer, insetHalf(bounds));
        writer.write("S ");
    }

    private static Rectangle insetHalf(Rectangle bounds) {
        return new Rectangle(bounds.getLeft() + 0.5f, bounds.getTop() + 0.5f,
                Math.max(0f, bounds.getWidth() - 1f), Math.max(0f, bounds.getHeight() - 1f));
    }

    private static void writeRect(PdfWriter writer, Rectangle bounds) {
        writer.writeNumber(bounds.getLeft());
        writer.write(" ");
        writer.writeNumber(bounds.getTop());
        writer.write(" ");
        writer.writeNumber(bounds.getWidth());
        writer.write(" ");
        writer.writeNumber(bounds.getHeight());
        writer.write(" re ");
    }

    /** Starts an appearance: background over the box, clip to it, then the text colour. */
    final void writeAppearanceHeader(PdfWriter writer, Rectangle bbox, Color2 textColor, float fontSize) {
        writeColor(writer, backgroundColor, false);
        writeRect(writer, bbox);
        writer.write("f q ");
        writeRect(writer, bbox);
        writer.write("W n ");
        writeColor(writer, textColor, false);
    }

    /** Opens a text object with the font, added to the page's resources, at the font's size. */
    final PdfFont writeFont(PdfWriter writer, FontLayout font) {
        PdfFont pdfFont = page.getResources().addFont(font);
        writer.write("BT ");
        writer.write(pdfFont.getDescription());
        writer.write(" ");
        writer.writeNumber(font.getSize());
        writer.write(" Tf ");
        return pdfFont;
    }

    /** Moves the text start to the baseline at the given height, two points in from the left. */
    final void writeBaseline(PdfWriter writer, float baseline) {
        writer.write("2 ");
        writer.writeNumber(baseline);
        writer.write(" Td ");
    }

    /** The text rise. */
    final void writeTextOffset(PdfWriter writer, int rise) {
        writer.writeInt(rise);
        writer.write(" Ts ");
    }

    /** Shows the text and closes the text object and the graphics state of the header. */
    final void writeSelectedText(PdfWriter writer, String text, PdfFont font) {
        font.markUsedGlyphs(text);
        writer.writeString(text);
        writer.write(" Tj ET Q ");
    }

    /** The default appearance string (/DA): the font from the form's default resources, size and black. */
    final String buildFontResource(FontLayout font, Rectangle box) {
        PdfFont pdfFont = getDocument().getCatalog().getAcroForm().getDefaultResource(font);
        // A font taller than the box is shrunk to fit it.
        float size = Math.min(font.getSize(), Math.max(1f, box.getHeight()));
        return "(" + pdfFont.getDescription() + " " + PdfWriter.formatNumber(size) + " Tf 0 g)";
    }
}
