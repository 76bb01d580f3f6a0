/*
 * Writes the PDF file trailer: the trailer dictionary that points at the catalog, the optional
 * info and encryption dictionaries and the file ID, followed by the startxref keyword and the
 * cross-reference offset.
 */
package app.core;

/*
 * PDF 트레일러를 기록하는 클래스입니다.
 * */
final class TrailerWriter
{
	// region Fields
	private DocumentInfo info;
	private PdfCatalog root;
	private PlaceholderPdfObject encrypt;
	private FileIdPair fileId;
	private IndexedRangeMap xrefTable;
	// endregion

	// region Public Constructors
	public TrailerWriter(DocumentInfo info, 
						 PdfCatalog root, 
						 PlaceholderPdfObject encrypt, 
						 FileIdPair id, 
						 IndexedRangeMap xrefTable) {
		this.info = info;
		this.root = root;
		this.encrypt = encrypt;
		this.fileId = id;
		this.xrefTable = xrefTable;
	}
	// endregion

	// region Public Methods
	public static void writeStartXref(PdfWriter writer, int xrefOffset)
	{
		writer.writeToken("startxref");
		writer.writeToken(IntFormat.intToString(xrefOffset));
	}
	public final void writeTrailer(PdfWriter writer, int xrefoffset)
	{
		writer.writeToken("trailer");
		writer.writeRaw("<<");
		writeTrailerDict(writer);
		writer.writeRaw(">>");
		writer.writeRaw("\r\n");
		// startxref must follow the dictionary. The offset is passed in by the caller, not
		// computed here.
		writeStartXref(writer, xrefoffset);
	}
	// endregion

	// region Public Methods
	public final void writeTrailerDict(PdfWriter writer)
	{
		// /Size is the number of segments in the cross-reference table.
		writer.writeNumberEntry("/Size", xrefTable.getSegments().size());
		// /Info and /Encrypt are written only when present, but /Root and /ID are always written,
		// so root and fileId must not be null.
		if (info != null)
		{
			writer.writeEntry("/Info", info.getReference());
		}
		writer.writeEntry("/Root", root.getReference());
		if (encrypt != null)
		{
			writer.writeEntry("/Encrypt", encrypt.getReference());
		}
		// Both halves of the ID are written as hex strings inside one array, in the form
		// [<first><second>].
		writer.writeEntry("/ID", StringUtils2.format("[<{0}><{1}>]",
												 StringUtils3.toHex(fileId.getFirst()),
												 StringUtils3.toHex(fileId.getSecond())));
	}
	// endregion
}
