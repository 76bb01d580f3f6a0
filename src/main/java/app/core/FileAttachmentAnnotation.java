/*
 * Annotation that attaches a file from tagged bytes and carries an empty form appearance the size
 * of its bounds. The dictionary refers to the file specification and appearance by reference, and
 * both objects are written after the annotation itself.
 */
package app.core;

final class FileAttachmentAnnotation extends PdfAnnotation
{
    private TaggedBytesFileSpecification fileSpec;
    private FormXObject appearance;

    public FileAttachmentAnnotation(PdfDocument owner, Rectangle bounds, TaggedBytes fileSpec)
    {
        super(owner, bounds, fileSpec.getValue());
        this.fileSpec = new TaggedBytesFileSpecification(owner, fileSpec);
        this.appearance = new FormXObject(owner);
        this.appearance.setForm(new Buffer2());
        // The appearance box starts at the origin and keeps only the annotation's width and
        // height.
        this.appearance.setBbox(new Rectangle(0.0F, 0.0F, bounds.getWidth(), bounds.getHeight()));
    }

    @Override
    protected final void afterWrite(PageWriter context)
    {
        // These objects are written after the annotation so that the references emitted by
        // writeProperties resolve to them.
        this.appearance.writeObject(context);
        this.fileSpec.writeObject(context);
    }

    @Override
    final String getSubtype()
    {
        return "/FileAttachment";
    }

    @Override
    protected final void writeProperties(PdfWriter writer)
    {
        writer.writeEntry("/FS", this.fileSpec.getReference());
        writer.writeName("/AP");
        // /AP is written as an inline dictionary whose /N entry points to the appearance object.
        writer.write("<<");
        writer.writeEntry("/N", this.appearance.getReference());
        writer.write(">>");
    }

    @Override
    final void writeAppearance(PageWriter context, ChildList<PdfDestination> pages)
    {
        // The pages argument is not used; the annotation only writes itself.
        this.writeObject(context);
    }
}
