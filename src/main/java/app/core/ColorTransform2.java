package app.core;

/**
 * A 5x5 colour matrix in row-vector form: a colour is the row [r g b a 1] (components 0..1) and
 * the result is that row times the matrix. Row i holds the weights of input component i, column j
 * builds output component j; row 4 holds the offsets. A new matrix is the identity.
 */
public final class ColorTransform2 {
	private final float[][] matrix = new float[5][5];

	public ColorTransform2() {
		for (int i = 0; i < 5; i++) {
			matrix[i][i] = 1;
		}
	}

	public ColorTransform2(float[][] values) {
		for (int i = 0; i < 5; i++) {
			System.arraycopy(values[i], 0, matrix[i], 0, 5);
		}
	}

	/** The weight of input component row in output component column. */
	public final float get(int row, int column) {
		return matrix[row][column];
	}

	public final void setElement(int row, int column, float value) {
		matrix[row][column] = value;
	}

	public final boolean isIdentity() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				if (matrix[i][j] != (i == j ? 1 : 0)) {
					return false;
				}
			}
		}
		return true;
	}

	/** The matrix that applies first, then second. */
	public static ColorTransform2 multiply(ColorTransform2 first, ColorTransform2 second) {
		float[][] result = new float[5][5];
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				float sum = 0;
				for (int k = 0; k < 5; k++) {
					sum += first.matrix[i][k] * second.matrix[k][j];
				}
				result[i][j] = sum;
			}
		}
		return new ColorTransform2(result);
	}

	public static ColorTransform2 compose(ColorTransform2 first, ColorTransform2 second) {
		return multiply(first, second);
	}

	/** The colour run through the matrix; components are clamped to 0..255. */
	public static Color2 apply(Color2 color, ColorTransform2 transform) {
		float[] in = {color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, color.getAlpha() / 255f, 1};
		int[] out = new int[4];
		for (int j = 0; j < 4; j++) {
			float sum = 0;
			for (int i = 0; i < 5; i++) {
				sum += in[i] * transform.matrix[i][j];
			}
			out[j] = Math.max(0, Math.min(255, Math.round(sum * 255)));
		}
		return Color2.argb(out[3], out[0], out[1], out[2]);
	}

	public static Color2 applyTransform(Color2 color, ColorTransform2 transform) {
		return apply(color, transform);
	}

	public static Color2 transform(Color2 color, ColorTransform2 transform) {
		return apply(color, transform);
	}
}
