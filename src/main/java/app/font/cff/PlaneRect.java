package app.font.cff;

/**
 * A rectangle of the plane: its top-left corner and its size. PlaneRects.Precise holds them as
 * doubles.
 */
public abstract class PlaneRect {

	public abstract double getX();

	public abstract double getY();

	public abstract double getWidth();

	public abstract double getHeight();
}
