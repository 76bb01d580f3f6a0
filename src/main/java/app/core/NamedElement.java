package app.core;

/**
 * Base for document elements that carry a description and can be written to a page and turned into
 * a resource.
 */
abstract class NamedElement implements Labeled
{
    protected PdfDocument document;
    private String name;
    
    protected NamedElement(final PdfDocument document, final String description) {
        this.document = document;
        this.name = description;
    }
    
    public abstract boolean accept(final Template p0);
    
    public abstract void write(final PageWriter p0);
    
    /**
     * A copy of the paint's transform (identity when it has none) multiplied by the viewer
     * transform of the document, when one is set, with order flag 1.
     */
    protected static FloatMatrix createContent(final Page page, final PdfDocument pdfDocument) {
        final FloatMatrix matrix = page.getMatrix() == null ? new FloatMatrix() : page.getMatrix().copy();
        final FloatMatrix viewer = pdfDocument.getSettings().getViewerSettings().getTransform();
        if (viewer != null)
            matrix.multiply(viewer, 1);
        return matrix;
    }
    
    public abstract ShadingPattern2 createResource();
    
    @Override
    public String getDescription() {
        return this.name;
    }
}
