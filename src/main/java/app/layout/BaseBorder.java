package app.layout;

/**
 * The base of the renderers that draw one preset shape of a sheet's drawing layer (BorderStyle2,
 * kind 30) on a canvas: WidgetRenderer's twin over a BorderStyle2. A renderer is made for the shape
 * at its position (x, y: its top left corner, kept as originX and originY) and drawn with paint().
 *
 * The drawing runs through hooks a renderer overrides:
 * - the whole drawing: render(), which by default calls draw(), then drawShape(), paint(),
 *   layout(), buildLayout(), setupScenario(), paintDecorations() and renderContent() in turn,
 *   each calling the next unless a renderer overrides it; the last one fills and outlines the
 *   outline path (turned by the shape's rotation) and then draws the label;
 * - the outline path in a rectangle at the shape's position and size: createPath(Rect3), which
 *   by default calls buildShape, createShape, buildPath and buildOutline in turn, the last one
 *   giving the rectangle itself;
 * - the label: layoutLabel() (also reached as finishRender, drawBase, layoutDone, finish,
 *   finishDrawing, applyLayout, completePaint and drawContent, the names the renderers end their
 *   own drawing with) draws it in the text rectangle through adjustBounds(Rect3), adjustRect(Rect3)
 *   and setBounds(Rect3) in turn, each of which a renderer may override to move the rectangle
 *   before passing it on.
 */
class BaseBorder {

    /** The canvas the shape is drawn on. */
    protected Canvas2 target;

    /** The shape drawn. */
    protected BorderStyle2 shape;

    /** The shape's top left corner. */
    protected float x;

    protected float y;

    /** Where the drawing started (the shape's top left corner as given). */
    protected float originX;

    protected float originY;

    BaseBorder(Canvas2 target, float x, float y, BorderStyle2 shape) {
        this.target = target;
        this.shape = shape;
        this.x = x;
        this.y = y;
        this.originX = x;
        this.originY = y;
    }

    /** Draws the shape: its whole drawing (render) between a saved and restored canvas state. */
    final void paintShape() {
        GraphicsState state = this.target.saveState();
        try {
            render();
        } finally {
            this.target.restoreState(state);
        }
    }

    /** The rectangle of the shape at its position and size. */
    Rect3 getShapeBounds() {
        return new Rect3(this.x, this.y, this.shape.getWidth(), this.shape.getHeight());
    }

    // ------------------------------------------------------------------ whole drawing

    void render() {
        draw();
    }

    void draw() {
        drawShape();
    }

    void drawShape() {
        paint();
    }

    void paint() {
        layout();
    }

    void layout() {
        buildLayout();
    }

    void buildLayout() {
        setupScenario();
    }

    void setupScenario() {
        paintDecorations();
    }

    void paintDecorations() {
        renderContent();
    }

    /**
     * The default drawing: the outline path (createPath) filled with the shape's fill and
     * outlined with its line, turned by its rotation; then the label.
     */
    void renderContent() {
        Path2 path = createPath(getShapeBounds());
        BoundsUtils.paintPath(this.target, this.shape, path, true);
        layoutLabel();
    }

    // ------------------------------------------------------------------ outline path

    Path2 createPath(Rect3 bounds) {
        return buildShape(bounds);
    }

    Path2 buildShape(Rect3 bounds) {
        return createShape(bounds);
    }

    Path2 createShape(Rect3 bounds) {
        return buildPath(bounds);
    }

    Path2 buildPath(Rect3 bounds) {
        return buildOutline(bounds);
    }

    /** The last outline hook: the rectangle itself. */
    Path2 buildOutline(Rect3 bounds) {
        Path2 path = new Path2();
        path.addRectangle(bounds);
        return path;
    }

    // ------------------------------------------------------------------ label

    /** Draws the label in the text rectangle (the shape's rectangle, moved by the text-rectangle hooks). */
    void layoutLabel() {
        adjustBounds(getShapeBounds());
    }

    void finishRender() {
        layoutLabel();
    }

    void drawBase() {
        layoutLabel();
    }

    void layoutDone() {
        layoutLabel();
    }

    void finish() {
        layoutLabel();
    }

    void finishDrawing() {
        layoutLabel();
    }

    void applyLayout() {
        layoutLabel();
    }

    void completePaint() {
        layoutLabel();
    }

    void drawContent() {
        layoutLabel();
    }

    void adjustBounds(Rect3 rect) {
        adjustRect(rect);
    }

    void adjustRect(Rect3 rect) {
        setBounds(rect);
    }

    /** The last text-rectangle hook: draws the label in rect. */
    void setBounds(Rect3 rect) {
        BoundsUtils.drawLabel(this.target, this.shape, rect);
    }
}
