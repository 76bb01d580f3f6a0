/*
 * Holds two matrices set at construction. The class has no setters.
 */
package app.core;

final class MatrixPair {
	private FloatMatrix first, second;

	public MatrixPair(FloatMatrix first, FloatMatrix second) {
		this.first = first;
		this.second = second;
	}

	public final FloatMatrix getSecond() {
		return second;
	}

	public final FloatMatrix getFirst() {
		return first;
	}

}
