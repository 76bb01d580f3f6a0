package app.core;

/**
 * Visits a tree of drawing nodes. Each node's accept calls the method for its type; a group
 * ({@link Options}) brackets its children with {@link #beginOptions(Options)} and
 * {@link #endOptions(Options)}, a {@link Segment} with {@link #visitBefore(Segment)} and
 * {@link #visitAfter(Segment)}. Every method does nothing here; visitors override the ones for
 * the nodes they handle.
 */
public abstract class ContentVisitor {

    protected ContentVisitor() {
    }

    /** Whether a group's child is visited; the base rule visits every node. */
    public boolean shouldVisit(Document node) {
        return true;
    }

    /** Called with each group right before {@link #beginOptions(Options)}; does nothing here. */
    public void setInput(Options options) {
    }

    public void beginOptions(Options options) {
    }

    public void endOptions(Options options) {
    }

    public void visitPageStart(PageInfo2 page) {
    }

    public void visitPageEnd(PageInfo2 page) {
    }

    public void visitBefore(Segment segment) {
    }

    public void visitAfter(Segment segment) {
    }

    public void visitPathElement(PathElement path) {
    }

    public void visitTextShape(TextShape text) {
    }

    public void visitStreamObject(PdfStreamObject stream) {
    }

    public void visitRenderItem(RenderItem item) {
    }

    public void visitStyledText(StyledText text) {
    }

    public void visitStyledTextRun(StyledTextRun run) {
    }

    public void visitSymbolText(SymbolText text) {
    }

    public void visitTaggedValue(TaggedValue value) {
    }

    public void visitAnimatedShape(AnimatedShape shape) {
    }

    public void visitFontNameKey(FontNameKey key) {
    }
}
