/*
 * Turns document visitor callbacks into writes on an AbstractSegmentRenderer. Page start and page
 * end open and finish a segment, and option blocks, rulesets, path elements, text shapes and
 * stream objects are written to the current segment. The constructor builds a ResourceCache over
 * the document's resource folder and a MatrixTrackingVisitor added through addVisitor; that
 * painter's current matrix is what visitStreamObject hands to ImageFilter. paintOn runs the
 * onBeforeDraw hook and then lets the document accept the root visitor.
 */
package app.core;

public abstract class BaseRenderingController extends CompositeVisitor
{
    private AbstractSegmentRenderer pageState;

    private ResourceSaver pdfDocument;

    private ResourceCache resourceCache;

    private MatrixTrackingVisitor painter;

    protected BaseRenderingController(ResourceSaver pdfDocument, AbstractSegmentRenderer pageState)
    {
        this.pdfDocument = pdfDocument;
        this.pageState = pageState;
        this.resourceCache = new ResourceCache(pdfDocument.getDocument().getResourceFolder(), null);
        this.painter = new MatrixTrackingVisitor();
        this.addVisitor(this.painter);
    }

    /** Ends the output: the renderer writes the collected pages and closes the document. */
    public final void suspend()
    {
        this.pageState.beginRun();
    }

    /** Starts the output: the renderer opens the document. */
    public final void resume()
    {
        this.pageState.endRun();
    }

    /**
     * Empty by default; subclasses override it to prepare state before each paintOn walk.
     */
    protected void onBeforeDraw() {}

    public final void paintOn(Document document)
    {
        // Subclass hook runs before the root visitor walks the document.
        onBeforeDraw();

        document.accept(this.getRoot());
    }

    protected final MatrixTrackingVisitor getPainter()
    {
        return this.painter;
    }

    protected final AbstractSegmentRenderer getPageState()
    {
        return this.pageState;
    }

    final ResourceSaver getDocument()
    {
        return this.pdfDocument;
    }

    final ResourceCache getResourceCache()
    {
        return this.resourceCache;
    }

    @Override
	public final void beginOptions(Options state)
    {
        // Paired with endOptions below, which writes text for the same Options node into the
        // current segment.
        this.pageState.getCurrent().writeBlock(state);
    }

    @Override
	public final void visitFontNameKey(FontNameKey colorSpace)
    {
        this.pageState.getCurrent().writeRuleset(colorSpace);
    }

    /**
     * Pairs with visitPageStart: every page started must be finished.
     */
    @Override
	public final void visitPageEnd(PageInfo2 node)
    {
        this.pageState.finishCurrent();
    }

    @Override
	public final void endOptions(Options state)
    {
        this.pageState.getCurrent().writeText(state);
    }

    @Override
	public final void visitPathElement(PathElement alphaOp)
    {
        this.pageState.getCurrent().writeImage(alphaOp);
    }

    @Override
	public final void visitPageStart(PageInfo2 node)
    {
        // Starts a new segment for the page; the getCurrent calls in the other callbacks write
        // into it until visitPageEnd finishes it.
        this.pageState.startSegment(node);
    }

    @Override
	public void visitStreamObject(PdfStreamObject node)
    {
        // The node is filtered first with the painter's current matrix. A null result means
        // nothing is written for this node.
        node = ImageFilter.applyFilter(node, this.getRoot(), new MetafilePlayer(null), this.painter.currentMatrix());
        if (node != null)
        {
            this.pageState.getCurrent().writeField(node);
        }
    }

    @Override
	public final void visitTextShape(TextShape colorOp)
    {
        // Locked text shapes are skipped and write nothing.
        if (!colorOp.isLocked())
        {
            this.pageState.getCurrent().writeContainer(colorOp);
        }
    }
}
