package app.core;

public abstract class PdfIndirectObject {
    private PdfDocument document;
    private int objectId;

    protected PdfIndirectObject(PdfDocument document) {
        super();
        this.document = document;
        // The id is taken at construction, so creation order fixes object numbers.
        this.objectId = document.nextObjectId();
    }

    public final String getReference() {
        // Generation is always 0, as in "12 0 R".
        return IntFormat.intToString(this.objectId) + " 0 R";
    }

    protected abstract void writeEntries(PdfWriter writer);

    public final void writeObject(PageWriter pageWriter) {
        // The object's encryption context is emitted before the entries and cleared with null afterwards;
        // afterWrite runs last.
        ContentEvent element = this.getStructElement();
        pageWriter.emit(element);
        pageWriter.configure(this);
        PdfWriter writer = pageWriter.build();
        this.writeEntries(writer);
        pageWriter.reset();
        pageWriter.emit(null);
        this.afterWrite(pageWriter);
    }

    protected void afterWrite(PageWriter pageWriter) {

    }

    protected final ContentEvent getStructElement() {
        // null when the document has no security handler (not encrypted).
        return (this.document.getSecurityHandler() == null) ? null : this.document.getSecurityHandler().lookupEntry(this.objectId);
    }

    final int getObjectId() {
        return this.objectId;
    }

    final PdfDocument getDocument() {
        return this.document;
    }
}
