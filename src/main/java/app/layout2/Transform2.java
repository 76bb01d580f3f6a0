/*
 * Holds a matrix with X and Y scale factors and a rotation angle, all set only at construction.
 * The no-argument form uses a new matrix, scale 1 and angle 0.
 */
package app.layout2;

import app.core.FloatMatrix;

final class Transform2 {

	private FloatMatrix matrix;
	private float scaleX;
	private float scaleY;
	private float rotation;

	Transform2() {
		this(new FloatMatrix(), 1, 1, 0);
	}

	Transform2(FloatMatrix matrix, float scaleX, float scaleY, float angle) {
		this.matrix = matrix;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = angle;
	}

	final FloatMatrix getMatrix() {
		return matrix;
	}

	final float getScaleX() {
		return scaleX;
	}

	final float getScaleY() {
		return scaleY;
	}

	final float getRotation() {
		return rotation;
	}
}
