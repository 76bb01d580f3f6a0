/*
 * PDF indirect object that writes a file specification dictionary for one set of tagged bytes. Its
 * embedded file entry refers to a separate EmbeddedFileStream built from those bytes, and both /F
 * and /UF carry the bytes' label. The dictionary holds only a reference to that stream, and
 * afterWrite then writes the stream object itself once this object is done.
 */
package app.core;

final class TaggedBytesFileSpecification extends PdfIndirectObject {
    private String fileName;
    private EmbeddedFileStream fileSpec;

    public TaggedBytesFileSpecification(PdfDocument document, TaggedBytes taggedBytes) {
        super(document);
        this.fileName = taggedBytes.getLabel();
        this.fileSpec = new EmbeddedFileStream(document, taggedBytes);
    }

    @Override
    protected final void writeEntries(PdfWriter stream) {
        stream.write("<<");
        stream.writeEntry("/Type", "/Filespec");
        stream.writeKey("/EF");
        stream.write("<<");
        stream.writeEntry("/F", this.fileSpec.getReference());
        stream.write(">>");
        stream.writeString("/F", this.fileName);
        stream.writeString("/UF", this.fileName);
        stream.write(">>");
    }

    @Override
    protected final void afterWrite(PageWriter context) {
        // The stream is written here, after the dictionary, because the dictionary holds only a
        // reference to it.
        this.fileSpec.writeObject(context);
    }
}
