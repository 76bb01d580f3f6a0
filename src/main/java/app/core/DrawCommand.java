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

	public final Template getBrush() { return brush; }
	public final StrokeStyle getPen() { return pen; }
}
