package app.core;

/**
 * Abstract base class representing a PDF annotation dictionary.
 *
 * <p>This class handles the serialization of common annotation properties such as
 * the bounding rectangle ({@code /Rect}) and the optional contents ({@code /Contents}).
 * Subclasses are required to provide the annotation's subtype ({@code /Subtype}) 
 * and any additional property-specific entries by implementing {@link #writeProperties(PdfWriter)}.</p>
 */
abstract class PdfAnnotation extends PdfIndirectObject {

	@Override
	protected final void writeEntries(PdfWriter writer) {
		// The entries are written in this order inside one dictionary: Type, Subtype, Rect,
		// optional Contents, then the subclass entries.
		writer.write("<<");
		writer.writeName("/Type", "/Annot");
		writer.writeName("/Subtype", getSubtype());
		writer.writeRectangle("/Rect", rect);
		// Contents is written only when StringUtils3.isNotEmpty accepts it.
		if (StringUtils3.isNotEmpty(contents)) {
			writer.writeText("/Contents", contents);
		}

        // This must stay before the closing ">>" so the subclass entries land in the same
        // dictionary.
        writeProperties(writer);

		writer.write(">>");
	}

    /**
     * Writes annotation-specific properties to the given {@link PdfWriter}.
     *
     * @param writer the PDF writer
     */
    protected abstract void writeProperties(PdfWriter writer);

    abstract void writeAppearance(PageWriter cc, ChildList<PdfDestination> destinationList);

    abstract String getSubtype();

	protected PdfAnnotation(PdfDocument pdf, Rectangle rect, String contents) {
        super(pdf);
		this.rect = rect;
		this.contents = contents;
	}

    final void setIndex(int index) {
        this.index = index;
    }

	final int getIndex() {
		return index;
	}

    /**
     * The index stays -1 until setIndex is called.
     */
    private int index = -1;

	private String contents;

	private Rectangle rect = Rectangle.EMPTY;
}
