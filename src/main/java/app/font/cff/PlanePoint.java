package app.font.cff;

/**
 * A point of the plane; Precise holds its coordinates as doubles.
 */
public abstract class PlanePoint {

	public abstract double getX();

	public abstract double getY();

	public static class Precise extends PlanePoint {
		private final double x;
		private final double y;

		public Precise(double x, double y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public double getX() {
			return this.x;
		}

		@Override
		public double getY() {
			return this.y;
		}
	}
}
