/*
 * Converts lengths according to the canvas unit type and fits a path's extent into viewport sizes
 * by converting the difference through the same routine. Results are written into the first slot
 * of caller-supplied arrays.
 */
package app.layout;


class UnitConverter {

	public static boolean convertLength(Canvas2 context, float x,float y, float[] x0, float[] y0) {
		int type = context.getUnitType();
		float unitWidth = context.getUnitWidth(), unitHeight = context.getUnitHeight();
		// Type 0 and unknown types return false and leave the outputs untouched; types 1 and 2
		// copy the values unchanged.
		if (type == 0)
			return false;
		if (type == 1 || type == 2) {
			x0[0] = x;
			y0[0] = y;
			return true;
		}
		// scale factors 1/72, 1/300 and 1/25.4
		if (type == 3) {
			// With unitWidth 2 and x 36 this gives 2 * 36 / 72 = 1.
			x0[0] = unitWidth * 0.013888889F * x;
			y0[0] = unitHeight * 0.013888889F * y;
			return true;
		}
		if (type == 4) {
			x0[0] = unitWidth * x;
			y0[0] = unitHeight * y;
			return true;
		}
		if (type == 5) {
			x0[0] = unitWidth * 0.0033333334F * x;
			y0[0] = unitHeight * 0.0033333334F * y;
			return true;
		}
		if (type == 6) {
			x0[0] = unitWidth * 0.03937008F * x;
			y0[0] = unitHeight * 0.03937008F * y;
			return true;
		}
		return false;
	}

	public static boolean fitBounds(Canvas2 context, Path2 path, float[] viewportWidth, float[] viewportHeight) {
		float maxX, maxY, minX, minY;
		int pointCount = path.getPointCount();
		if (pointCount <= 0)
			return false;
		Point[] points = path.getPoints();
		maxX = points[0].getX();
		maxY = points[0].getY();
		minX = points[0].getX();
		minY = points[0].getY();
		for (int i = 1, count = points.length; i < count; i++) {
			if (points[i].getX() < minX)
				minX = points[i].getX();
			if (points[i].getY() < minY)
				minY = points[i].getY();
			if (points[i].getX() > maxX)
				maxX = points[i].getX();
			if (points[i].getY() > maxY)
				maxY = points[i].getY();
		}
		// Negative minimums shift the extent so it is measured from zero: x from -10 to 30 gives
		// maxX 40.
		float originx = 0, originy = 0;
		if (minY < 0)
			originy = -minY;
		if (minX < 0)
			originx = -minX;
		maxX += originx;
		maxY += originy;
		return convertLength(context, maxX - viewportWidth[0], maxY	- viewportHeight[0], viewportWidth, viewportHeight);
	}

}
