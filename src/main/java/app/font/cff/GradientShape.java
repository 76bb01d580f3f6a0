package app.font.cff;

/**
 * One shape of a gradient fill record (a triangle or a rectangle): it reads its vertex indexes
 * from the record and, given the record's vertices, draws itself.
 */
public abstract class GradientShape {

	/**
	 * Draws the shape with the colours and positions of vertices, which its indexes point into.
	 */
	public abstract void applyVertices(ColorEntry[] vertices);
}
