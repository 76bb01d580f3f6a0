/*
 * PDF writer that frames indirect objects for a page writer. configure records where the object
 * starts and writes its "N 0 obj" header; reset ends it with a line break and "endobj"; emit keeps
 * the encryption context of the current object. A caller must call configure before writing an
 * object's body and reset after it.
 */
package app.core;

public final class ContentObjectWriter extends PdfWriter implements PageWriter {

	private IndexedRangeMap stream;
	/** The encryption context of the object being written; null between objects. */
	private ContentEvent objectKey;

	public ContentObjectWriter(ByteSink2 outputStream, IndexedRangeMap stream) {
		super(outputStream);

		this.stream = stream;
	}

	@Override
	public final PdfWriter build() {
		return this;
	}

	@Override
	public final void configure(PdfIndirectObject streamObject) {
		// The offset must be taken before the header is written, so the range map points at the
		// start of "N 0 obj" for this object id.
		this.stream.setSingle(streamObject.getObjectId(), (int) getOutput().getPosition());
		writeFormatted("{0} 0 obj", IntFormat.intToString(streamObject.getObjectId()));
	}

	@Override
	public final void reset() {
		write("\r\n");
		writeLine("endobj");
	}

	@Override
	public final void emit(ContentEvent contentEvent) {
		this.objectKey = contentEvent;
	}

}
