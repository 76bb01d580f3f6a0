package app.core;

public final class DrawCommand extends PointSequence<ToggleList>
{
	private int stride;
	private int kind;

	private Vector3 transform;
	private StrokeStyle pen;
	private Template brush;

	/**
	 * Uses a transform of (0, 0, 1) and kind 1. The count constructor uses kind 2.
	 */
	public DrawCommand(int c, StrokeStyle pen1, Template brush)
	{
		this(new Vector3(0.0, 0.0, 1.0), 1, c, pen1, brush);
	}

	public DrawCommand(Vector3 d, int k, int c, StrokeStyle pen1, Template brush)
	{
		stride = c;
		transform = d;
		kind = k;
		pen = pen1;
		this.brush = brush;
	}

	public DrawCommand(Vector3 d, int c, StrokeStyle pen1, Template brush, int count)
	{
		this(d, 2, c, pen1, brush);
		setCount(count);
	}

	@Override
	public final void accept(ShapeVisitor v)
	{
		// beginChildren runs before the children are visited and addGlyph after them.
		v.beginChildren(this);
		super.accept(v);
		v.addGlyph(this);
	}
	
	public final int getStride() { return stride; }
	public final int getKind() { return kind; }
	public final Vector3 getTransform() { return transform; }
	public final void setBrush(Template fillProps) { brush = fillProps; }

	/**
	 * The Vector3 is changed in place and normalized, so any holder of the same instance sees the
	 * change.
	 */
	public final void applyTransform(AffineTransform t)
	{
		transform.transform(t);
		transform.normalize();
	}

	/** Makes points the only point list of this command. */
	public final void setPoints(ToggleList points)
	{
		getItems().clear();
		add(points);
	}

	/** The contour list as given: a ToggleList is taken as it is, any other sequence is copied into one. */
	private static ToggleList asContour(PointSequence<Point3> points)
	{
		if (points instanceof ToggleList) {
			return (ToggleList) points;
		}
		ToggleList contour = new ToggleList();
		for (int i = 0; i < points.getCount(); i++) {
			contour.add(points.get(i));
		}
		return contour;
	}

	/** Same as {@link #add(Object)}: appends a contour. */
	public final void addContour(ToggleList contour) { add(contour); }
	/** Appends a point list as a contour. */
	public final void addPath(PointSequence<Point3> points) { add(asContour(points)); }
	/** Same as {@link #addPath(PointSequence)}. */
	public final void addSequence(PointSequence<Point3> points) { add(asContour(points)); }
	/** Same as {@link #setPoints(ToggleList)}: makes the point list the only contour. */
	public final void setOutline(ToggleList points) { setPoints(points); }
	/** Makes the point list the only contour. */
	public final void setSubpaths(PointSequence<Point3> points) { setPoints(asContour(points)); }
	/** The contour at index (same as get). */
	public final ToggleList getContour(int index) { return get(index); }
	/** Same as {@link #getContour(int)}. */
	public final ToggleList getPath(int index) { return get(index); }
	/** Same as {@link #getContour(int)}. */
	public final ToggleList getPolygon(int index) { return get(index); }
	/** Same as {@link #getContour(int)}. */
	public final ToggleList getSequence(int index) { return get(index); }
	/** Same as {@link #getContour(int)}. */
	public final ToggleList getSubpath(int index) { return get(index); }
	/** The number of contours (same as getCount). */
	public final int getContourCount() { return getCount(); }
	/** Same as {@link #getContourCount()}. */
	public final int getPolygonCount() { return getCount(); }
	/** The live contour list (same as getItems). */
	public final java.util.ArrayList<ToggleList> getContours() { return getItems(); }
	/** Same as {@link #getContours()}. */
	public final java.util.ArrayList<ToggleList> getSegments() { return getItems(); }
	/** Same as {@link #getTransform()}: the command's direction vector. */
	public final Vector3 getVector() { return getTransform(); }

	public final Template getBrush() { return brush; }
	public final StrokeStyle getPen() { return pen; }
}
