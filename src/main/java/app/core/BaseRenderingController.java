package app.core;

public abstract class BaseRenderingController extends CompositeVisitor
{
    private AbstractSegmentRenderer pageState;

    private ResourceSaver pdfDocument;

    private ResourceCache resourceCache;

    private MatrixTrackingVisitor painter;

    /**
     * The resource cache is built from the document's resources at construction, and the painter
     * is added as a child visitor here.
     */
    protected BaseRenderingController(ResourceSaver pdfDocument, AbstractSegmentRenderer pageState)
    {
        this.pdfDocument = pdfDocument;
        this.pageState = pageState;
        this.resourceCache = new ResourceCache(pdfDocument.getDocument().getResources(), null);
        this.painter = new MatrixTrackingVisitor();
        this.addVisitor(this.painter);
    }

    public final void suspend()
    {
        this.pageState.suspend();
    }

    public final void resume()
    {
        this.pageState.resume();
    }

    protected void onBeforeDraw() {}

    public final void paintOn(Document document)
    {
        // Subclass hook runs before the root is attached to the document.
        onBeforeDraw();

        document.addChild(this.getRoot());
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

    /**
     * Options enter and leave go to whichever target is current; they must stay balanced.
     */
    @Override
	public final void enterOptions(Options state)
    {
        this.pageState.getCurrent().enterOptions(state);
    }

    @Override
	public final void visitFontNameKey(FontNameKey colorSpace)
    {
        this.pageState.getCurrent().addFontNameKey(colorSpace);
    }

    /**
     * Pairs with enterShapeDraw: every beginShape must be followed by one endShape.
     */
    @Override
	public final void leaveShapeDraw(ShapeDraw node)
    {
        this.pageState.endShape();
    }

    @Override
	public final void leaveOptions(Options state)
    {
        this.pageState.getCurrent().leaveOptions(state);
    }

    @Override
	public final void visitRenderItem(RenderItem alphaOp)
    {
        this.pageState.getCurrent().addRenderItem(alphaOp);
    }

    @Override
	public final void enterShapeDraw(ShapeDraw node)
    {
        this.pageState.beginShape(node);
    }

    @Override
	public void visitFontFace(FontFaceParser node)
    {
        // The filter sees the painter's current matrix; a null result means the font face is
        // dropped.
        node = ImageFilter.applyFilter(node, this.getRoot(), this.resourceCache, this.painter.currentMatrix());
        if (node != null)
        {
            this.pageState.getCurrent().addFontFace(node);
        }
    }

    @Override
	public final void visitSymbolTable(SymbolTable colorOp)
    {
        // Locked symbol tables are never added.
        if (!colorOp.isLocked())
        {
            this.pageState.getCurrent().addSymbolTable(colorOp);
        }
    }
}
