/*
 * Holds a linear gradient between two points and two colours as an image resource. The constructor
 * and copy() store copies of both points and colours, and createGradient() turns them into a
 * platform shader; prepare and dispose do nothing.
 */
package app.font.cff;

import app.layout.ImageResource;
import app.layout.Point;
import app.core.Color2;
import android.graphics.Shader;

class FontSubset extends ImageResource {
	private Point startPoint;

	private Point endPoint;

	private Color2 startColor;

	private Color2 endColor;

	private float alpha;

	public FontSubset(Point point1, Point point2, Color2 color1, Color2 color2, float alpha1) {
		// Copies are taken so later changes to the caller's points and colours leave this gradient
		// unchanged.
		this.startPoint = point1.copy();
		this.endPoint = point2.copy();
		this.startColor = color1.copy();
		this.endColor = color2.copy();
		// the alpha argument is ignored
		this.alpha = 1.0f;
	}

	public Object copy() {
		return new FontSubset(this.startPoint.copy(), this.endPoint.copy(), this.startColor.copy(), this.endColor.copy(),
				this.alpha);
	}

	public void prepare() {
	}

	public Shader createGradient() {
		// Coordinates are converted to pixels at a fixed 96 dpi; the gradient runs from the start
		// point in the start colour to the end point in the end colour.
		LinearGradient paint = new LinearGradient(
				(float) UnitConverter.pointsToPixelsAtDpi(this.startPoint.getX(), 96.0D),
				(float) UnitConverter.pointsToPixelsAtDpi(this.startPoint.getY(), 96.0D),
				this.startColor.toPaintColor(),
				(float) UnitConverter.pointsToPixelsAtDpi(this.endPoint.getX(), 96.0D),
				(float) UnitConverter.pointsToPixelsAtDpi(this.endPoint.getY(), 96.0D),
				this.endColor.toPaintColor());

		return paint;
	}

	@Override
	public void dispose() {
	}

	/**
	 * Getters return the stored objects themselves, so changing one changes this gradient.
	 */
	public Color2 getEndColor() {
		return this.endColor;
	}

	public Color2 getStartColor() {
		return this.startColor;
	}

	public Point getEndPoint() {
		return this.endPoint;
	}

	public Point getStartPoint() {
		return this.startPoint;
	}
}
