/*
 * Keeps the concrete PlaneRect kind: Precise stores a corner and a size as final doubles and
 * returns them unchanged from its four getters.
 */
package app.font.cff;

/**
 * The kinds of PlaneRect.
 */
public final class PlaneRects {

	/**
	 * Private, so code outside this class cannot create PlaneRects itself.
	 */
	private PlaneRects() {
	}

	/**
	 * A rectangle with double coordinates.
	 */
	public static class Precise extends PlaneRect {
		private final double x;
		private final double y;
		private final double width;
		private final double height;

		/**
		 * Values are stored as given, with no check: a negative width or height stays negative.
		 */
		public Precise(double x, double y, double width, double height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		@Override
		public double getX() {
			return this.x;
		}

		@Override
		public double getY() {
			return this.y;
		}

		@Override
		public double getWidth() {
			return this.width;
		}

		@Override
		public double getHeight() {
			return this.height;
		}
	}
}
