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
     * Multiplies the page graphics-state transform by the document layout transform, order flag 1,
     * and returns that same matrix object.
     */
    protected static FloatMatrix createContent(final Page page, final PdfDocument pdfDocument) {
        final FloatMatrix matrix = page.getGraphicsState().getTransform();
        matrix.multiply(pdfDocument.getPageSettings().getLayout().getTransform(), 1);
        return matrix;
    }
    
    public abstract ShadingPattern2 createResource();
    
    @Override
    public String getDescription() {
        return this.name;
    }
}
