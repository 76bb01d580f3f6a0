package app.font.cff;

/**
 * Visitor over the drawing layers. Each layer calls back the method for its kind; a visitor
 * overrides the ones it handles and the rest do nothing. visitLayer paints a visible child layer
 * back into this visitor.
 */
public abstract class TableCell {
	private final NameMapper context;
	private final boolean strictNames;

	protected TableCell(NameMapper context) {
		this(context, false);
	}

	/**
	 * With strictNames set, names are mapped without falling back to similar ones.
	 */
	protected TableCell(NameMapper context, boolean strictNames) {
		this.context = context;
		this.strictNames = strictNames;
	}

	public NameMapper getContext() {
		return this.context;
	}

	public boolean isStrictNames() {
		return this.strictNames;
	}

	public void visitLayer(Layer layer) {
		if (layer.isVisible()) {
			layer.paint(this);
		}
	}

	public void visitGroup(DrawGroup group) {
	}

	public void visitGroupEnd(DrawGroup group) {
	}

	public void visitFill(FilledShape fill) {
	}

	public void visitFillEnd(FilledShape fill) {
	}

	public void visitPath(BezierPath path) {
	}

	public void visitClose(BezierPath path) {
	}

	public void visitArc(ArcSegment segment) {
	}

	public void visitCurve(CurveSegment segment) {
	}

	public void visitLine(LineSegment segment) {
	}

	public void visitLine(LineSegment2 segment) {
	}

	public void visitPolyline(Polyline polyline) {
	}

	public void visitPointStart(PointSegment segment) {
	}

	public void visitPointEnd(PointSegment segment) {
	}

	/**
	 * A run of text.
	 */
	public void visitText(TextItem text) {
	}

	public void visitGlyph(PlacedShape shape) {
	}

	public void visitShapeColor(ShapeColor color) {
	}

	/**
	 * Called once the whole drawing has been visited.
	 */
	public void finish() {
	}
}
