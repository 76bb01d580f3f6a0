package app.core;

/**
 * Renders visual records to PDF output.
 * <p>
 * This class visits record content: each page record starts a page of the
 * {@link RenderContext}, and the page's groups, paths, images and text go to that page's
 * {@link PageRenderer}; annotations, links and artifacts go to the page itself.
 * </p>
 *
 * @see RenderContext
 *
 */
public final class DocumentWriter2 extends ContentVisitor implements CalendarProvider {
    /**
     * The output context: the PDF document, its pages and the page being drawn.
     */
    private RenderContext context;

    private DocumentWriter2(RenderContext renderContext) {
        context = renderContext;
    }

    public DocumentWriter2(ByteSink2 template, DocumentSettings docSettings) {
        this(new RenderContext(template, docSettings));
    }

    public final void flushContext() {
        context.flush();
    }

    public final void writeRecord(final DrawCommand2 b) {
        // Records nested deeper than 28 levels are rendered from a copy.
        DrawCommand2 finalRecord = b;
        // Depth is measured over the whole tree before visiting. At 28 or less, b itself is
        // visited; otherwise only the copy is.
        int depth = NestingDepthCounter.maxDepthOf(b);
        if (depth > 28)
            finalRecord = ShapeCopier.copyAndFinalize(b);
        finalRecord.accept(this);
    }

    public final RenderContext getContext() {
        return context;
    }

    /** The content writer of the page being drawn. */
    private PageRenderer content() {
        return context.getPage().getContentWriter();
    }

    /**
     * A page starts a new PDF page of the record's size; its content goes to that page's
     * content writer until the page ends.
     */
    @Override
    public final void visitPageStart(final PageInfo2 page) {
        context.beginPage(page.getWidth(), page.getHeight());
    }

    @Override
    public final void visitPageEnd(final PageInfo2 page) {
        content().flushPending();
        context.endPage();
    }

    @Override
    public final void beginOptions(final Options options) {
        content().beginOptions(options);
    }

    @Override
    public final void endOptions(final Options options) {
        content().endOptions(options);
    }

    @Override
    public final void visitPathElement(final PathElement p) {
        content().visitPathElement(p);
    }

    @Override
    public final void visitStreamObject(final PdfStreamObject stream) {
        content().visitStreamObject(stream);
    }

    @Override
    public final void visitTextShape(final TextShape text) {
        content().visitTextShape(text);
    }

    @Override
    public final void visitTaggedValue(final TaggedValue value) {
        context.getPage().addAnnotation(value);
    }

    @Override
    public final void visitFontNameKey(final FontNameKey key) {
        context.getPage().addLinkAnnotation(key);
    }

    @Override
    public final void visitBefore(final Segment segment) {
        context.getPage().beginArtifact(segment);
    }

    @Override
    public final void visitAfter(final Segment segment) {
        context.getPage().endArtifact(segment);
    }
}
