package app.core;

/**
 * Renders visual records to PDF output.
 * <p>
 * This class visits record content and forwards each element to a
 * {@link RenderContext}, which manages the graphics state and the painter.
 * It also tracks the largest row count seen.
 * </p>
 *
 * @see RenderContext
 *
 */
public final class DocumentWriter2 extends ContentVisitor implements CalendarProvider {
    /**
     * The drawing context managing graphics state for the current render operation.
     */
    private RenderContext context;

    /**
     * Highest text line count seen across records. It only ever grows and is updated in
     * recordMaxRows.
     */
    private int maxRowCount = 0;

    private DocumentWriter2(RenderContext renderContext) {
        // The layout is installed on the render context before the field is assigned. It reads
        // options and settings from the context's document, so both must exist when the context is
        // built.
        renderContext.setPageLayout(new PageLayout(renderContext.getDocument().getOptions().getPageFormat(),
                true, renderContext.getDocument().getSettings().isLegacyLimits() ? 32767 : 1e6f, this));
        context = renderContext;
    }

    public DocumentWriter2(ByteSink2 template, DocumentSettings docSettings) {
        this(new RenderContext(template, docSettings));
    }

    @Override
    public final void setFont(final FontRun f) {
        context.getState().setFont(f);
    }

    @Override
    public final boolean isVisible(final VisualNode node) {
        return context.getState().isVisible(node);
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

    /**
     * Images, paths, shapes and transforms go to the painter with the current state. Text,
     * numbers, glyphs, labels and links go to the state's text writer.
     */
    @Override
    public final void writeImage(final ImageElement r) {
        context.getPainter().paintImage(r, context.getState());
    }

    @Override
    public final void visitPathElement(final PathElement p) {
        context.getPainter().paintPath(p, context.getState());
    }

    @Override
    public final void writeNumber(final NumberElement n) {
        context.getState().getTextWriter().writeNumber(n);
    }

    @Override
    public final void writeFilter(final FilterElement n) {
        context.getState().applyFilter(n);
    }

    @Override
    public final void recordMaxRows(final DrawCommand2 r) {
        // The text writer's line count is taken before context.endRecord() runs, and maxRowCount
        // keeps the largest value seen.
        int currentLines = context.getState().getTextWriter().getLineCount();
        if (currentLines > maxRowCount) {
            maxRowCount = currentLines;
        }
        context.endRecord();
    }

    @Override
    public final void writeStyle(StyleElement s) {
        context.getState().applyStyle(s);
    }

    @Override
    public final void writeNumberValue(NumberElement n) {
        context.getState().getTextWriter().writeNumberValue(n);
    }

    @Override
    public final void writeText(TextElement n) {
        context.getState().getTextWriter().writeText(n);
    }

    @Override
    public final void writeShape(ShapeElement p) {
        context.getPainter().paintShape(p, context.getState());
    }

    @Override
    public final void writeTransform(TransformElement t) {
        context.getPainter().paintTransform(t, context.getState());
    }

    @Override
    public final void writeStyleUpdate(StyleElement a) {
        context.getState().updateStyle(a);
    }

    @Override
    public final void writeGlyph(GlyphElement g) {
        context.getState().getTextWriter().writeGlyph(g);
    }

    @Override
    public final void writeClip(ClipElement c) {
        context.getState().applyClip(c);
    }

    @Override
    public final void writeRecordName(DrawCommand2 BR) {
        context.setCurrentName(BR.getName());
    }

    @Override
    public final void writeFontSize(FontRun s) {
        context.getState().setFontSize(s);
    }

    @Override
    public final void writeLabel(LabelElement a) {
        context.getState().getTextWriter().writeLabel(a);
    }

    @Override
    public final void writeLink(final LinkElement l) {
        // A skipped link writes nothing to the text writer.
        if (l.isSkipped()) {
            return;
        }
        context.getState().getTextWriter().writeLink(l);
    }

    @Override
    public final ErrorListener getFontResolver() {
        // Without document options, this falls back to NoOpLogger.INSTANCE.
        return context.getDocument().getOptions() == null ? NoOpLogger.INSTANCE
                : context.getDocument().getOptions().getFontResolver();
    }
}
