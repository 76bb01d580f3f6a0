package app.core;

/**
 * A page content writer driven by the content walk (such as {@link PostScriptWriter2}): the walk's
 * callbacks are handed on as the writer's group, page, path, image and text steps. Helper visitors
 * added with addVisitor (a {@link MatrixTrackingVisitor}, for one) see each node first when the
 * walk goes through {@link #getContext()}.
 */
public abstract class ElementVisitor extends CompositeVisitor {
    protected ElementVisitor() {
    }

    /** Opens a group (its transform and clip apply until the matching endGroup). */
    public abstract void beginGroup(Options bounds);

    public abstract void endGroup(Options bounds);

    public abstract void beginPage(PageInfo2 page);

    public abstract void endPage(PageInfo2 page);

    public abstract void visitPath(PathElement elem);

    public abstract void visitImage(PdfStreamObject img);

    public abstract void visitText(TextShape text);

    /** The visitor to walk pages with: the helpers, then this writer. */
    public final ContentVisitor getContext() {
        return getVisitor();
    }

    @Override
    public final void beginOptions(Options options) {
        beginGroup(options);
    }

    @Override
    public final void endOptions(Options options) {
        endGroup(options);
    }

    @Override
    public final void visitPageStart(PageInfo2 page) {
        beginPage(page);
    }

    @Override
    public final void visitPageEnd(PageInfo2 page) {
        endPage(page);
    }

    @Override
    public final void visitPathElement(PathElement path) {
        visitPath(path);
    }

    @Override
    public final void visitStreamObject(PdfStreamObject stream) {
        visitImage(stream);
    }

    @Override
    public final void visitTextShape(TextShape text) {
        visitText(text);
    }
}
