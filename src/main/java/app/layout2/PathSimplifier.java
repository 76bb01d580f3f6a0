package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.ColorOperator;
import app.core.FixedMath;
import app.core.IntList;
import app.core.Line2;
import app.core.LineSegment;
import app.core.Lists;
import app.core.PackedColor;
import app.core.Path2;
import app.core.PathElement;
import app.core.PathRounder;
import app.core.StrokeStyle;
import app.core.Template;
import app.core.ValueChecker;

/**
 * Builds simplified outlines of a path by removing redundant and corner points.
 */
final class PathSimplifier implements ValueChecker {
	
	/**
	 * A static method the simplifies a path.
	 * @param shape the path element that describes the path
	 * @return a {@link ContourSet} of outlines.
	 */
	static ContourSet simplify(PathElement shape) {
		// A new instance per call, because the fields hold per-call state.
		PathSimplifier simplifier = new PathSimplifier();
		ContourSet contours = simplifier.buildPath(shape);
		return contours;
	}

	private ContourSet buildPath(PathElement source) {
		result = new ContourSet();
		// The stroke check runs on the normalized copy, not on the source.
		PathElement norm = normalizeShape(source);
		if (!hasStroke(norm))
			return new ContourSet(new Polygon());
		norm.getPath().applyTo(this);
		// The source transform is applied to the collected outlines after visiting, not to the
		// path before.
		if (source.getTransform()!=null)
			result.transformAll(source.getTransform());
		result.strokeAll();
		return result;
	}
	
	/**
	 * A missing brush or a fully transparent solid colour counts as invisible; any other template
	 * counts as visible.
	 */
	private static boolean hasVisibleContent(Template brush) {
		if (brush==null)
			return false;
		ColorOperator solidBrush = Casts.as(brush, ColorOperator.class);
		if ((solidBrush!=null) && (solidBrush.getColor().getAlpha()==0))
			return false;
		return true;
	}

	private void removeRedundantPoints() {
		// Removes consecutive entries that "match" each other
		if (points.size()<2)
			return;
		IntList marks=new IntList();
		// Each point is compared with its predecessor; the last point is also compared with the
		// first below.
		for (int j = 1; j < points.size(); j++) {
			if (FixedMath.pointsEqual(points.getVertex(j-1).getX(), points.getVertex(j).getX())) {
				marks.add(j);
			}
		}
		for (int j = 0; j < marks.size(); j++) {
			// Subtracting j offsets the shift from earlier removals; e.g. marks [3,5] remove index
			// 3, then index 4.
			int index=marks.get(j)-j;
			points.removeVertex(index);
		}
		// Also compare the last point with the first
		if (points.size()>2) {
			if (FixedMath.pointsEqual(points.getVertex(0).getX(), points.getVertex(points.size()-1).getX())) {
				points.removeVertex(points.size()-1);
			}
		}
	}
	
	private IntList findCornerPoints() {
		IntList corners=new IntList();
		for(int i=0; i<cornerIndices.size(); ++i) {
			int j = cornerIndices.get(i);
			boolean rotation = FixedMath.isClockwise(points.toArray());
			// Each corner index is an end control, so j-1 (its start control) and j+1 (the next
			// point) always exist.
			if (isTurnBetween(points.getVertex(j-1).getX(), points.getVertex(j).getX(), points.getVertex(j+1).getX(), rotation)) {
				corners.add(j);
			}
		}
		return corners;
	}
	
	// Removes the corner points that turn the wrong way
	private void removeCorners() {
		IntList corners = findCornerPoints();
		for (int i = 0; i < corners.size(); ++i) {
			// Same shift as in removeRedundantPoints; indices ascend because visitCurve records
			// them in order.
			int index=corners.get(i)-i;
			this.points.removeVertex(index);
		}
	}
	
	private void simplifyPath() {
		// Corners go first because cornerIndices refer to positions before any point is removed.
		removeCorners();
		removeRedundantPoints();
	}
	
	@Override
	public final boolean checkColor(PackedColor curve) {
		// The end point of each curve is remembered as a corner
		// A curve is one cubic segment: its two control points, then its end point.
		this.points.addEncoded(curve.getSecond());
		this.points.addEncoded(curve.getThird());
		cornerIndices.add(this.points.size()-1);
		this.points.addEncoded(curve.getFourthRaw());
		return true;
	}

	@Override
	public final boolean checkSegment(LineSegment segment) {
		this.points.addPoints(segment.getPoints());
		return true;
	}

	@Override
	public final boolean checkPath(Path2 figure) {
		// Per-figure state is reset here and consumed in endFigure.
		points = new Polygon();
		cornerIndices = new IntList();
		return true;
	}

	@Override
	public final boolean verifyPath(Path2 figure) {
		simplifyPath();
		result.mergeSegment(points);
		return true;
	}
	
	private static PathElement appendSubpath(float width, PathElement source, PathElement target) {
		// The outline offset outward by half the width, reversed before its figures join target.
		PathElement copy = PathReverser.reverse(PathRounder.offsetShape(source, width / 2));
		for (int i=0; i<copy.getPath().getFigureCount(); ++i) {
			// The last figure's points are inserted in order at the front of target's first
			// figure; the others become separate figures.
			if (i==copy.getPath().getFigureCount()-1) {
				// Inserts the points of the last figure of copy at the start
				// of the first figure of target
				Path2 lastSub = (Path2) copy.getPath().getFigures().get(i);
				Path2 copyFirst = (Path2) target.getPath().getFigures().get(0);
				for (int j=0; j<lastSub.getPoints().size(); ++j) {
					copyFirst.getPoints().add(j, lastSub.getPoints().get(j));
				}
			}
			else {
				Lists.addAndGetIndex(target.getPath().getFigures(), copy.getPath().getFigures().get(i));
			}
		}
		return target;
	}
	
	/**
	 * True when the point lies left of the line, walking from its start to its end (the cross
	 * product of the direction and the offset to the point is positive). Packed points keep x as
	 * float bits in the low 32 bits and y in the high 32 bits.
	 */
	private static boolean isOnLeft(Line2 line, long point) {
		long start = line.getStartPoint();
		long end = line.getEndPoint();
		float sx = Float.intBitsToFloat((int) start);
		float sy = Float.intBitsToFloat((int) (start >>> 32));
		float dx = Float.intBitsToFloat((int) end) - sx;
		float dy = Float.intBitsToFloat((int) (end >>> 32)) - sy;
		float px = Float.intBitsToFloat((int) point) - sx;
		float py = Float.intBitsToFloat((int) (point >>> 32)) - sy;
		return dx * py - dy * px > 0F;
	}

	private static boolean isTurnBetween(long p0, long pc, long p2, boolean meshOutside) {
		boolean isCurrentInside = !isOnLeft(new Line2(p0, p2), pc);
		// Compares the low 32 bits of the two packed points, read as floats.
		boolean rotation = (Float.intBitsToFloat((int) p0) - Float.intBitsToFloat((int) p2)) > 0F;
		if (meshOutside) {
			return (rotation ^ isCurrentInside);
		}
		else {
			// Equivalent to rotation == isCurrentInside, the negation of the outside case.
			return ((rotation && isCurrentInside) || (!rotation && !isCurrentInside));
		}
	}
	
	// Returns a copy of the shape with a thin pen, offset inwards by half
	// the pen width
	private static PathElement normalizeShape(PathElement source) {
		if (source.getState()==null)
			return source;
		PathElement copy = CopyHelper.copyWithOptions(source, false, false);
		copy.setState(new StrokeStyle(Color2.DEFAULT));
		copy.getState().setWidth(1F);
		boolean closedOrClipped = source.getClip()!=null || source.getPath().isClosed();
		// A zero width is drawn as 0.75.
		float penWidth = (source.getState().getWidth() == 0F ? 0.75F : source.getState().getWidth());
		// Closed or clipped shapes with zero width keep the copy without any offset.
		if (closedOrClipped && source.getState().getWidth() == 0F) {
			return copy;
		}
		else {
			PathElement inset = PathRounder.offsetShape(copy, -penWidth / 2);
			if (closedOrClipped)
				return inset;
			// This receives the raw width, so a zero-width open path gets its outer outline at
			// offset 0; e.g. width 4 gives inset 2 and outset 2.
			return appendSubpath(source.getState().getWidth(), copy, inset);
		}
	}
	
	private static boolean hasStroke(PathElement element) {
		return (element.getState()!=null && hasVisibleContent(element.getState().getBrush())) || hasVisibleContent(element.getClip());
	}
	
	private PathSimplifier() {
	}
	
	private Polygon points;
	
	private IntList cornerIndices; // Indices of the curve end points in points
	
	private ContourSet result;
}
