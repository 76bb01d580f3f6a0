/*
 * PDF stream object for an embedded file. The raw bytes and the subtype come from the tagged
 * input; writeHeaderExtras writes the bytes unchanged, and the dictionary declares /Type
 * /EmbeddedFile, the /Subtype name and a /Params dictionary whose /Size is the byte count.
 */
package app.core;

final class EmbeddedFileStream extends PdfStreamObject2 {

	private byte[] data;
	private String subtype;

	public EmbeddedFileStream(PdfDocument context, TaggedBytes fileStream) {
		super(context);

		this.data = fileStream.getBytes();
		this.subtype = fileStream.getValue();
	}

	@Override
	protected final void writeHeaderExtras() {
		writeBytes(this.data, this.data.length);
	}

	@Override
	final void writeDictionaryEntries(PdfWriter stream) {
		stream.writeEntry("/Type", "/EmbeddedFile");
		stream.writeNameEntry("/Subtype", this.subtype);
		stream.writeToken("/Params");
		stream.write("<<");
		stream.writeIntEntry("/Size", this.data.length);
		stream.write(">>");
	}

}
