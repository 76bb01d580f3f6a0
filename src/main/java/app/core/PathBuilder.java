/*
 * Collects outline points, tracking the running position and the smallest x and y kept. addPoint
 * takes absolute coordinates or deltas and records both forms; shiftPoints then moves every point
 * so the minimum lands on the given origin.
 */
package app.core;

import java.util.ArrayList;

final class PathBuilder {
	
	private ArrayList<GlyphBounds> points;
	private int minX, minY;
	private int currentX, currentY;

	public PathBuilder() {
		minX = minY = Integer.MAX_VALUE;
		points = new ArrayList<GlyphBounds>();
	}

	private GlyphBounds lastPoint() {
		return getPoint(points.size() - 1);
	}

	public final int getPointCount() {
		return points.size();
	}

	public final GlyphBounds getPoint(int index) {
		return (index < 0 || index >= points.size()) ? null : points.get(index);
	}

	public final void addPoint(int relX, int relY, boolean onCurve, boolean endContour, boolean absolute) {
		
		int dx,dy;
		
		if (absolute) {
			dx = relX - currentX;
			dy = relY - currentY;
			currentX = relX;
			currentY = relY;
		} else {
			currentX += (dx = relX);
			currentY += (dy = relY);	
		}

		GlyphBounds cf = new GlyphBounds(dx, dy, currentX, currentY, onCurve, endContour);

		// A point is dropped when both it and the previous point report isBold; the minimums skip
		// it, but the current position still advances.
		final int bold_atom = lastPoint() != null && lastPoint().isBold() && cf.isBold() ? 1 : 0;

		if (bold_atom == 1) return;

		minX = Math.min(currentX, minX);
		minY = Math.min(currentY, minY);
		points.add(cf);

	}

	public final void shiftPoints(int vsb0, int vsb1) {

		final int curX = minX;

		// For example, minX 5 and vsb0 0 shift every x by -5.
		int ofX = vsb0 - curX;
		int ofY = vsb1 - minY;

		if (ofX == 0 && ofY == 0) return;

		for (GlyphBounds outline_point : points)
			outline_point.shift(ofX, ofY);

	}

}
