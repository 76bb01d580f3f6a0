package app.core;

abstract class GraphicsStateResource extends PdfIndirectObject implements Labeled {
	private String name;

	// Constructors: instance initialization, defaults
	protected GraphicsStateResource(PdfDocument doc, String name) {
		super(doc);
		this.name = name;
	}

	// Metadata: names, descriptions, types
	@Override
	public final String getDescription() {
		return name;
	}

	// Output operations: writing to streams
	@Override
	protected final void writeEntries(PdfWriter w) {
		w.writeRaw("<<");
		w.writeNameEntry("/Type", "/ExtGState");
		writeExtras(w);
		w.writeRaw(">>");
	}

	public abstract void apply(GraphicsState g);

	protected abstract void writeExtras(PdfWriter w);
}
