/*
 * Computes how long a line-end decoration is, and moves or trims polyline ends by a distance.
 * clipSegment walks a point list from one end and drops points that lie within a threshold
 * distance of the end point. It then stores the point where the path crosses that distance, found
 * by a line-circle intersection. extendEnd moves one end of a four-point line toward its
 * neighbouring point. Points are packed longs: X is float bits in the low 32 bits, and Y is read
 * through PackedPoint.getY.
 */
package app.core;

/**
 * Line end geometry: lengths of line ends and trimming or extending polylines at their ends.
 */
public final class CurveSmoother {

	/**
	 * Rows are picked by capIndex and columns by widthIndex, so for line end type 5 both must lie
	 * in 0..2.
	 */
	private static float[][] TABLE_50_AVG = { { 1.1f, 2.6f, 4.5f }, { 1.4f, 1.9f, 2.3f }, { 1.4f, 1.7f, 1.9f } };

	/**
	 * WIDTH_SCALES is indexed before the switch, so widthIndex must be valid for it for every
	 * type. Type 5 multiplies the nominal width by the table and type 6 by imageScale, while types
	 * 1 to 4 scale the width-scaled value. Example: type 5 with capIndex 0, widthIndex 2 and width
	 * 2 gives 2 * 4.5 = 9. Any other type throws IllegalStateException.
	 */
	static float lineEndLength(int lineEndType, float nominalWidth, int capIndex, int widthIndex, float imageScale) {
		float scaled = LineEndMetrics.WIDTH_SCALES[widthIndex] * nominalWidth;
		switch (lineEndType) {
		case 5:
			return nominalWidth * TABLE_50_AVG[capIndex][widthIndex];
		case 6:
			return nominalWidth * imageScale;
		case 2:
			return scaled * 1.8000001f;
		case 3:
		case 4:
			return scaled * 0.5f;
		case 1:
			return scaled * 2.9f;
		}
		throw new IllegalStateException("Invalid line end type.");
	}

	/**
	 * Inclusive test that t lies between start and end, in either order.
	 */
	private static boolean inRange(double t, double start, double end) {
		if (start < end)
			return t <= end && t >= start;
		return t <= start && t >= end;
	}

	/**
	 * Returns the point at the given distance from start toward end, using t = distance / length.
	 * A negative distance goes back past start, and a zero-length segment returns start. Example:
	 * start (0,0), end (3,4) and distance 10 give t = 2 and the point (6,8).
	 */
	private static long pointAtDistance(long start64, long end64, float distance) {
		float startX = Float.intBitsToFloat((int) start64);
		float startY = PackedPoint.getY(start64);
		float endX = Float.intBitsToFloat((int) end64);
		float endY = PackedPoint.getY(end64);
		double deltaX = endX - startX;
		double deltaY = endY - startY;
		double segmentLength = Math.sqrt(MathUtil.square(deltaX) + MathUtil.square(deltaY));
		double t = segmentLength == 0.0d ? 0.0d : distance / segmentLength;
		float resultX = (float) (startX + (deltaX * t));
		float resultY = (float) (startY + (deltaY * t));
		return PackedPoint.pack(resultX, resultY);
	}

	// intersection of the segment with the circle of the given radius around center64
	private static long pointOnCircle(long start64, long end64, float distance, long center64) {
		double centerX = Float.intBitsToFloat((int) center64);
		double centerY = PackedPoint.getY(center64);
		double startX = Float.intBitsToFloat((int) start64);
		double startY = PackedPoint.getY(start64);
		double endX = Float.intBitsToFloat((int) end64);
		double endY = PackedPoint.getY(end64);
		double deltaX = endX - startX;
		double deltaY = endY - startY;
		// When the segment is steeper than 45 degrees the axes are swapped, so the slope below
		// stays finite even for a vertical segment; the swap is undone at the end.
		boolean swapped = Math.abs(deltaX) < Math.abs(deltaY);
		if (swapped) {
			double swap;
			swap = centerX;
			centerX = centerY;
			centerY = swap;
			swap = startX;
			startX = startY;
			startY = swap;
			swap = endX;
			endX = endY;
			endY = swap;
			deltaX = endX - startX;
			deltaY = endY - startY;
		}
		// The line is written as y - centerY = a*x + cTerm and substituted into (x - centerX)^2 +
		// (y - centerY)^2 = distance^2, which gives a quadratic in x.
		double a = deltaY / deltaX;
		double b = a * startX;
		double cTerm = (startY - centerY) - b;
		double aCoeff = (a * a) + 1.0d;
		double bCoeff = 2.0d * ((a * cTerm) - centerX);
		double cCoeff = ((cTerm * cTerm) + (centerX * centerX)) - (distance * distance);
		// A negative discriminant yields NaN, which flows into the packed result; clipSegment
		// checks for it.
		double discriminant = Math.sqrt((bCoeff * bCoeff) - ((4.0d * aCoeff) * cCoeff));
		double t = ((-bCoeff) + discriminant) / (2.0d * aCoeff);
		// The first root is kept when it lies within the segment's x range; otherwise the other
		// root is used without a range test.
		if (!inRange(t, startX, endX)) {
			t = ((-bCoeff) - discriminant) / (2.0d * aCoeff);
		}
		double crossedY = ((a * t) - b) + startY;
		// Undo the axis swap.
		float outputX = swapped ? (float) crossedY : (float) t;
		float outputY = swapped ? (float) t : (float) crossedY;
		return PackedPoint.pack(outputX, outputY);
	}

	/**
	 * Moves only one end. With shiftStart the first point becomes the point at that distance from
	 * start64 toward end64; otherwise the fourth point does. The other end is written back
	 * unchanged.
	 */
	private static void applyEndpoint(float distance, PackedColor line, long start64, long end64, boolean shiftStart) {
		long startPoint = shiftStart ? pointAtDistance(start64, end64, distance) : line.getFirstRaw();
		line.setFirst(startPoint);
		long endPoint = shiftStart ? line.getFourthRaw() : pointAtDistance(start64, end64, distance);
		line.setFourth(endPoint);
	}

	/**
	 * With trimStart, removes the first index points so that the point at index becomes the first;
	 * otherwise removes every point after index. Example with five points and index 2: trimming
	 * the start leaves old points 2 to 4, and trimming the end leaves points 0 to 2.
	 */
	private static void removeSegments(LineSegment segment, boolean trimStart, int index) {

		if (trimStart) {
			for (int i = 0; i < index; i++) {
				segment.getPoints().removeAt(0);
			}
			return;
		}
		for (int i = segment.getPoints().size() - 1; i > index; i--) {
			segment.getPoints().removeAt(i);
		}
	}

	/**
	 * A zero or negative distance does nothing. The direction comes from the first and second
	 * points for the start, or from the fourth and third for the end.
	 */
	static void extendEnd(PackedColor line, float distance, boolean shiftStart) {
		if (distance <= 0.0f) {
			return;
		}
		long start64 = shiftStart ? line.getFirstRaw() : line.getFourthRaw();
		long end64 = shiftStart ? line.getSecond() : line.getThird();
		applyEndpoint(distance, line, start64, end64, shiftStart);
	}

	/**
	 * Returns false only when the walk runs out of points and every distance seen was near zero. A
	 * near-zero threshold, or a negative one with a type other than 6, returns true without
	 * changes.
	 */
	static boolean clipSegment(LineSegment segment, int lineEndType, float threshold, boolean shiftStart) {
		int step;
		int i = LineEndMetrics.endpointIndex(segment, shiftStart);
		long start64 = segment.getPoints().get(i);
		if (MathUtil.isNearZero(threshold)) {
			return true;
		}
		float bestRemaining = 0.0f;
		if (threshold < 0.0f && lineEndType != 6) {
			return true;
		}
		if (shiftStart) {
			step = 1;
		} else {
			step = -1;
		}
		int neighbor = i + step;
		long next64 = segment.getPoints().get(neighbor);
		// A negative threshold, reached only for type 6, places a point at that distance from the
		// end point, away from its neighbour, and stores it at index 0 or at size().
		if (threshold < 0.0f) {
			long extended = pointAtDistance(start64, next64, threshold);
			segment.getPoints().setPoint(!shiftStart ? segment.getPoints().size() : 0, extended);
			return true;
		}
		long previous64 = start64;
		float remaining;
		// walk along the points until one lies at least threshold away from the end point
		while (true) {
			// Example with the end point (0,0) at index 0, then points (1,0) and (3,0), and
			// threshold 2: distance 1 is too short, and distance 3 stops the walk with previous
			// (1,0) and next (3,0).
			remaining = FixedMath.distance(start64, next64);
			if (!(remaining < threshold)) {
				break;
			}
			if (remaining > bestRemaining) {
				bestRemaining = remaining;
			}
			neighbor += step;
			if (neighbor >= 0 && neighbor < segment.getPoints().size()) {
				long nextNext64 = segment.getPoints().get(neighbor);
				previous64 = next64;
				next64 = nextNext64;
			} else if (MathUtil.isNearZero(bestRemaining)) {
				return false;
			} else {
				neighbor -= step;
				threshold = bestRemaining * 0.5f;
			}
		}
		// In that example the two points before index 2 are removed. The circle of radius 2 around
		// (0,0) crosses (1,0)-(3,0) at (2,0), which is stored at the trimmed end.
		removeSegments(segment, shiftStart, neighbor);
		if (remaining > threshold) {
			long crossed = pointOnCircle(previous64, next64, threshold, start64);
			// A NaN coordinate means no crossing was found, so the list stays as trimmed.
			if (!Float.isNaN(Float.intBitsToFloat((int) crossed)) && !Float.isNaN(PackedPoint.getY(crossed))) {
				segment.getPoints().setPoint(!shiftStart ? segment.getPoints().size() : 0, crossed);
			}
		}
		return true;
	}
}
