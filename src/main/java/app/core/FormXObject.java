/*
 * Writes a form as a PDF stream object: the bytes of the `form` buffer follow the header, and the
 * dictionary marks the stream as a form XObject with a bounding box and, when `matrix` is
 * non-null, a matrix. `setForm` must be called before writing, and the bounding box stays
 * `Rectangle.EMPTY` until `setBbox` replaces it.
 */
package app.core;

class FormXObject extends PdfStreamObject2 {
    private Buffer2 form;
    private FloatMatrix matrix;
    private Rectangle bbox = Rectangle.EMPTY;

    public FormXObject(PdfDocument document) {
        super(document);
    }

    @Override
    protected final void writeHeaderExtras() {
        // Only the first `getLength()` bytes of the backing array are written, and that length is
        // narrowed to int.
        writeBytes(form.getBuffer(), (int) form.getLength());
    }

    final void setForm(Buffer2 form) {
        this.form = form;
    }

    final void setBbox(Rectangle box) {
        bbox = box;
    }

    final Rectangle getBbox() {
        return this.bbox;
    }

    final Buffer2 getForm() {
        return this.form;
    }

    /** The form's content as text, one character per byte. */
    final String getContent() {
        return new String(form.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    @Override
    void writeDictionaryEntries(PdfWriter writer) {
        writer.writeName("/Type", "/XObject");
        writer.writeName("/Subtype", "/Form");
        writer.writeInt("/FormType", 1);
        // The box is written even while it is still `Rectangle.EMPTY`.
        writer.writeRectangle("/BBox", bbox);
        if (matrix != null) {
            writer.writeMatrix("/Matrix", matrix);
        }
    }
}
