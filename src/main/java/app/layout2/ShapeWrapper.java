package app.layout2;

import app.core.Casts;
import app.core.FloatPacker;
import app.core.Rectangle;
import java.util.Objects;

final class ShapeWrapper implements Cloneable {

	private ShapeBase shape;

	/**
	 * The low 32 bits hold one float's bits and the high 32 bits another's. getDisplayOffset
	 * passes them as the rectangle's third and fourth arguments.
	 */
	private long packedOffset = 0; // two floats packed into a long

	private float lineWidth;

	private float rotation;
	private boolean flipY, flipX;
	private double scale;

	private Polygon textBody;

	private Rectangle startPoint = Rectangle.EMPTY;

	/**
	 * Both points start as the same EMPTY rectangle until a setter replaces one.
	 */
	private Rectangle endPoint = startPoint;

	private boolean isRootShape() {
		return this.shape.getShapeType() == 0;
	}

	ShapeWrapper(ShapeBase shape) {

		Objects.requireNonNull(shape, "shape");

		this.shape = shape;

		ChartPart impl = Casts.cast(shape,
				ChartPart.class);
		// The scale stays 0 for shapes that are not ChartPart.
		if (impl != null) {
			scale = impl.getBorderWidth();
		}
		// Only type 1 takes its line width from the height value.
		if (this.shape.getShapeType() == 1) {// line width

			this.lineWidth = (float) this.shape.getHeight();

			if (impl != null && impl.hasFill()) {

				// For type 1 with fill enabled, a scale below 1 is raised to 1.
				if (impl.getBorderWidth() < 1.0f) {

					scale = 1.0f;
				}

			}
		}
	}

	ShapeWrapper(ShapeBase shape, float lineWidth) {
		// This chains through the long constructor with offset 0. A non-positive lineWidth keeps
		// whatever the type-1 branch set, or 0.
		this(shape, 0L);
		if (lineWidth > 0) {
			this.lineWidth = lineWidth;
		}
	}

	public final void setStartPoint(Rectangle rect) {
		startPoint = rect;
	}

	public final void setEndPoint(Rectangle rect) {
		endPoint = rect;
	}

	ShapeWrapper(ShapeBase shape2, long offset) {
		this(shape2);
		packedOffset = offset;
	}

	public final Rectangle getStartPoint() {
		return startPoint;
	}

	public final Rectangle getEndPoint() {

		return endPoint;
	}

	final ShapeBase getShape() {

		return shape;
	}

	final Polygon getTextBody() {
		return this.textBody;

	}

	final void setFlipY(boolean flipY) {

		this.flipY = flipY;
	}

	final void setFlipX(boolean flipX) {

		this.flipX = flipX;
	}

	final void setTextBody(Polygon txbx) {
		this.textBody = txbx;
	}

	final void setPackedOffset(long coords) {
		this.packedOffset = coords;
	}

	final boolean isLineLike() {

		// The result is true exactly for a line or connector shape (geometry kinds 4 and 5);
		// whether the shape is the root does not change it.
		if (this.isRootShape() && (this.shape.isLineShape()
				|| this.shape.isConnectorShape())) {
			return true;
		}

		return !this.isRootShape() && (this.shape.isLineShape()
				|| this.shape.isConnectorShape());
	}

	final void setRotation(float rotation) {
		this.rotation = rotation;
	}

	final float getRotation() {
		return rotation;
	}

	final double getScale() {
		return scale;
	}

	final boolean isFlipY() {

		return flipY;
	}

	final boolean isFlipX() {

		return this.flipX;
	}

	final long getDisplayOffset() {

		Rectangle rect = this.shape
				.toRootRect(new Rectangle(0, 0,
						Float.intBitsToFloat(((int) packedOffset)),
						FloatPacker.highFloat(packedOffset)));

		// The wrapped rectangle's x and y are packed into one long in the same way as
		// packedOffset.
		return FloatPacker.pack(rect.getX(), rect.getY());
	}

	final long getPackedOffset() {

		return packedOffset;
	}

	final float getLineWidth() {

		return this.lineWidth;
	}


	// ---- render state CellWriter2 keeps on the wrapper ----

	/** The size the shape is drawn at (width in the low, height in the high float); 0 until set. */
	private long size;
	/** Whether the shape (or the only child of a group) is a line, drawn with lineWidth. */
	private boolean lineShape;
	/** The text insets of a line shape, handed up to its group. */
	private app.core.Insets inset;

	/** Same as {@link #getShape()}: the shape rendered. */
	final ShapeBase getNode() {
		return this.shape;
	}

	final long getSize() {
		return this.size;
	}

	final void setSize(long size) {
		this.size = size;
	}

	/** The size the shape is drawn at, the same as {@link #getSize()} once the renderer set it. */
	final long getActualSize() {
		return this.size;
	}

	/**
	 * The width a relative-size shape (a horizontal rule, o:hrpct) takes its percentage of: the
	 * width of the shape's own frame.
	 */
	final float getWidth() {
		return (float) this.shape.getWidth();
	}

	final boolean isLineShape() {
		return this.lineShape;
	}

	final void setLineShape(boolean value) {
		this.lineShape = value;
	}

	final void setLineWidth(float value) {
		this.lineWidth = value;
	}

	/** The width of an outline without a width of its own: 0.75 pt. */
	final double getDefaultLineWidth() {
		return 0.75D;
	}

	final app.core.Insets getInset() {
		return this.inset;
	}

	final void setInset(app.core.Insets value) {
		this.inset = value;
	}

	/** Whether text wraps tightly around or through the shape (wrap types 4 and 5), so it needs a wrap polygon. */
	final boolean needsWrap() {
		int wrap = this.shape.getWrapType();
		return wrap == 4 || wrap == 5;
	}

	/** The wrap polygon the renderer cached for the shape (the text body of the cached entry). */
	final Polygon getWrapPolygon() {
		return this.textBody;
	}
}
