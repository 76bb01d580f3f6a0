package app.font.cff;

import app.layout.Transform;

import app.layout.ImageResource;
import app.layout.Point;
import app.layout.Rect3;

/**
 * An area filled by the visitor: its outline is a closed path among its children, and the layers
 * inside are painted between the fill callbacks.
 */
public class FilledShape extends DrawGroup {
	private ImageResource fill;
	private TextState stroke;
	private int fillRule;

	public FilledShape() {
	}

	public FilledShape(Rect3 rect) {
		this.add(outline(new Point[] { new Point(rect.getX(), rect.getY()),
				new Point(rect.getX() + rect.getWidth(), rect.getY()),
				new Point(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight()),
				new Point(rect.getX(), rect.getY() + rect.getHeight()) }, true));
	}

	private static BezierPath outline(Point[] points, boolean closed) {
		BezierPath path = new BezierPath();
		path.add(new LineSegment2(points));
		path.setClosed(closed);
		return path;
	}

	public static FilledShape fromRect(Rect3 rect) {
		return new FilledShape(rect);
	}

	public static FilledShape fromPoints(Point[] points, boolean closed) {
		FilledShape shape = new FilledShape();
		shape.add(outline(points, closed));
		return shape;
	}

	public static FilledShape createTriangle(Point a, Point b, Point c) {
		return fromPoints(new Point[] { a, b, c }, true);
	}

	/**
	 * The brush the area is filled with, or null for no fill.
	 */
	public ImageResource getFill() {
		return this.fill;
	}

	public void setFill(ImageResource fill) {
		this.fill = fill;
	}

	/**
	 * The pen the outline is drawn with, or null for no outline.
	 */
	public TextState getStroke() {
		return this.stroke;
	}

	public void setStroke(TextState stroke) {
		this.stroke = stroke;
	}

	/**
	 * 0 alternate (even-odd), 1 winding (non-zero).
	 */
	public int getFillRule() {
		return this.fillRule;
	}

	public void setFillRule(int fillRule) {
		this.fillRule = fillRule;
	}

	/**
	 * Maps the shape by m after the transform it already has.
	 */
	public void applyTransform(Transform m) {
		Transform combined = new Transform();
		if (this.getTransform() != null) {
			float[] e = this.getTransform().getElements();
			combined = new Transform(e[0], e[1], e[2], e[3], e[4], e[5]);
		}
		combined.multiply(m, 1);
		this.setTransform(combined);
	}

	public void addPath(BezierPath path) {
		this.add(path);
	}

	/**
	 * Makes path the only outline of the shape.
	 */
	public void setPath(BezierPath path) {
		this.getChildren().clear();
		this.add(path);
	}

	@Override
	public void paint(TableCell visitor) {
		visitor.visitFill(this);
		if (this.getColor() != null) {
			visitor.visitShapeColor(this.getColor());
		}
		this.paintChildren(visitor);
		visitor.visitFillEnd(this);
	}
}
