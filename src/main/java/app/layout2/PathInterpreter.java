/*
 * Turns a stream of path commands into segments of the context's current figure. Each process call
 * handles one command kind, reads its points from the path data's packed offsets starting at the
 * cursor index, and writes back the index past the last point consumed. A packed point holds x as
 * the float bits of its low 32 bits and y via PackedPoint.getY. Each point has matching
 * OverflowFlags from pageAt. Points go through the context settings' mapPoint before they are
 * stored. The current anchor, the open LineSegment (box model) and the locked flag live in the
 * shared context and carry over from one command to the next.
 */
package app.layout2;

import app.core.ArcPath;
import app.core.Casts;
import app.core.FloatPacker;
import app.core.Lists;
import app.core.MathUtil;
import app.core.PackedColor;
import app.core.PackedPoint;
import app.core.QuadTable;
import app.core.LineSegment;

final class PathInterpreter {

	private LayoutContext4 context;

	PathInterpreter(LayoutContext4 context) {
		this.context = context;
	}

	private void closeFigure() {
		this.context.getFigure().setClosed(true);
	}

	/**
	 * Reads three points: origin, radii and angles. Angles are stored scaled by 65536, so an angle
	 * x of 5898240 gives a start angle of 360 - 90 = 270. The ArcPath receives the bounding-box
	 * corner (origin minus radii) and the full size (twice the radii): origin (100,50) with radii
	 * (20,10) gives corner (80,40) and size (40,20). Only the origin's flags are used for the
	 * whole transform.
	 */
	private QuadTable readArc(Cursor2 info) {
		long origin = this.context.getPathData().getOffsets()[info.getIndex()];
		OverflowFlags flags = this.context.getPathData().pageAt(info.getIndex());
		info.setIndex(info.getIndex() + 1);
		long radii = this.context.getPathData().getOffsets()[info.getIndex()];
		info.setIndex(info.getIndex() + 1);
		long angles = this.context.getPathData().getOffsets()[info.getIndex()];
		info.setIndex(info.getIndex() + 1);
		ArcPath arc = new ArcPath();
		arc.setStartAngle(360.0F - Float.intBitsToFloat((int) angles) / 65536.0F);
		arc.setSweep(-PackedPoint.getY(angles) / 65536.0F);
		arc.setRadius(FloatPacker.pack(Float.intBitsToFloat((int) radii) * 2.0F,
				PackedPoint.getY(radii) * 2.0F));
		float x = Float.intBitsToFloat((int) origin) - Float.intBitsToFloat((int) radii);
		float y =  PackedPoint.getY(origin) - PackedPoint.getY(radii);
		arc.setCenter(PackedPoint.pack(x, y));
		return this.toTransformedPath(arc, flags);
	}

	private long transformWithRootFlags(long pt) {
		OverflowFlags flags = OverflowFlags.fromLong(pt, this.context.getRoot().getFitWidth(),
				this.context.getRoot().getFitHeight());
		return this.transform(pt, flags);
	}

	private int addBeziers(PathSegmentType segment, int index) {
		// Each curve consumes three points, so a count of 2 uses six. The curve starts at the
		// current anchor, and the anchor moves to its end point before the next curve.
		for (int i = 0; i < segment.getCount(); i++) {
			OverflowFlags anchor1Overflow = this.context.getAnchorInfo();
			long anchor1 = this.context.getOffset();
			OverflowFlags control1Overflow = this.context.getPathData().pageAt(index);
			long control1 = this.context.getPathData().getOffsets()[index];
			index++;
			OverflowFlags control2Overflow = this.context.getPathData().pageAt(index);
			long control2 = this.context.getPathData().getOffsets()[index];
			index++;
			OverflowFlags anchor2Overflow = this.context.getPathData().pageAt(index);
			long anchor2 = this.context.getPathData().getOffsets()[index];
			this.context.setAnchor(anchor2, anchor2Overflow);
			index++;
			anchor1 = this.transform(anchor1, anchor1Overflow);
			control1 = this.transform(control1, control1Overflow);
			control2 = this.transform(control2, control2Overflow);
			anchor2 = this.transform(anchor2, anchor2Overflow);
			Lists.addAndGetIndex(this.context.getFigure().getSegments(), 
					new PackedColor(anchor1, control1, control2, anchor2));
		}
		// Dropping the open polyline makes the next line command start a new LineSegment after
		// these curves.
		this.context.setBoxModel(null);
		return index;
	}

	private int addQuadrantArcs(PathSegmentType segmentType, int index, boolean alternate) {
		boolean flag;
		int i = 0;
		// Each arc consumes one point and flips the alternate flag, so successive arcs take
		// opposite corners.
		while (i < segmentType.getCount()) {
			Cursor2 info = new Cursor2(index);
			this.addSegments(this.buildQuadrantArc(info, alternate));
			index = info.getIndex();
			flag = !alternate;
			alternate = flag;
			i++;
		}
		this.context.setLocked(false);
		return index;
	}

	/**
	 * Start is the current anchor; end is the next point, which also becomes the new anchor. Both
	 * are shifted by applyFitOffset, so they are transformed with all-false flags. With alternate
	 * and start (0,0), end (10,5): dx 10, dy 5, x -10, y 5, box corner (-10,0), size (20,10),
	 * start 270 and sweep 90.
	 */
	private QuadTable buildQuadrantArc(Cursor2 info, boolean alternate) {
		PageLayout pageLayout = this.context.getSettings();
		long start = pageLayout.applyFitOffset(this.context.getOffset(),
				this.context.getAnchorInfo());
		OverflowFlags startFlags = new OverflowFlags(false, false);
		this.context.setAnchor(this.context.getPathData().getOffsets()[info.getIndex()],
				this.context.getPathData().pageAt(info.getIndex()));
		long end = pageLayout.applyFitOffset(
				this.context.getOffset(),
				this.context.getAnchorInfo());
		OverflowFlags endFlags = new OverflowFlags(false, false);
		info.setIndex(info.getIndex() + 1);
		float dx = Math.abs(Float.intBitsToFloat((int) end) - Float.intBitsToFloat((int) start));
		float dy = Math.abs(PackedPoint.getY(end)  - PackedPoint.getY(start));
		float x;
		float y;
		long radius;
		float startAngle;
		float arcSweep;
		if (alternate) {
			x = Float.intBitsToFloat((int) start) - dx;
			y = PackedPoint.getY(end);
		} else {
			x = Float.intBitsToFloat((int) end) - dx;
			y = PackedPoint.getY(start);
		}

		long packedCenter = PackedPoint.pack(x, y - dy);
		radius = FloatPacker.pack(dx * 2.0F, dy * 2.0F);
		// the quadrant follows from the direction between the two points
		if (Float.intBitsToFloat((int) start) < Float.intBitsToFloat((int) end) &&
				PackedPoint.getY(start) < PackedPoint.getY(end)) {
			if (alternate) {
				startAngle = 270.0F;
				arcSweep = 90.0F;
			} else {
				startAngle = 180.0F;
				arcSweep = -90.0F;
			}
		} else if (Float.intBitsToFloat((int) start) < Float.intBitsToFloat((int) end) &&
				PackedPoint.getY(start) > PackedPoint.getY(end)) {
			if (alternate) {
				startAngle = 90.0F;
				arcSweep = -90.0F;
			} else {
				startAngle = 180.0F;
				arcSweep = 90.0F;
			}
		} else if (Float.intBitsToFloat((int) start) > Float.intBitsToFloat((int) end) &&
				PackedPoint.getY(start) > PackedPoint.getY(end)) {
			if (alternate) {
				startAngle = 90.0F;
				arcSweep = 90.0F;
			} else {
				startAngle = 0.0F;
				arcSweep = -90.0F;
			}
		} else if (Float.intBitsToFloat((int) start) > Float.intBitsToFloat((int) end) &&
				PackedPoint.getY(start) < PackedPoint.getY(end)) {
			if (alternate) {
				startAngle = 270.0F;
				arcSweep = -90.0F;
			} else {
				startAngle = 0.0F;
				arcSweep = 90.0F;
			}
		} else {
			// points share an axis: emit a straight segment instead of an arc
			QuadTable path = new QuadTable(1);
			long l0 = this.transform(start, startFlags);
			long l1 = this.transform(end, endFlags);
			path.setQuadDirect(l0, l0, l1, l1);
			return path;
		}

		ArcPath arc = new ArcPath();
		arc.setCenter(packedCenter);
		arc.setRadius(radius);
		arc.setStartAngle(startAngle);
		arc.setSweep(arcSweep);
		return this.toTransformedPath(arc, startFlags);
	}

	private void addSegments(QuadTable primitive) {
		for (int i = 0; i < primitive.size(); i++) {
			Lists.addAndGetIndex(this.context.getFigure().getSegments(), new PackedColor(primitive, i));
		}
	}

	private int addLines(PathSegmentType segmentType, int index) {
		// Consecutive line commands extend the same polyline while the box model is still a
		// LineSegment. Curve and arc commands clear it, which forces a new one.
		LineSegment extent = Casts.tryCast(this.context.getBoxModel(), LineSegment.class);
		if (extent == null) {
			extent = new LineSegment();
			Lists.addAndGetIndex(this.context.getFigure().getSegments(), extent);
			this.context.setBoxModel(extent);
			// A fresh polyline starts at the current anchor only when the context reports
			// isHidden.
			if (this.context.isHidden()) {
				extent.getPoints().add(this.transform(this.context.getOffset(), this.context.getAnchorInfo()));
			}
		}
		int count = segmentType.getCount();
		for (int i = 0; i < count; i++) {
			this.context.setAnchor(this.context.getPathData().getOffsets()[index],
					this.context.getPathData().pageAt(index));
			extent.getPoints().add(this.transform(this.context.getOffset(), this.context.getAnchorInfo()));
			index++;
		}
		return index;
	}

	private int addArcs(PathSegmentType segmentType, int index, boolean connect) {
		// Three points make one arc, and a remainder is ignored: a count of 7 draws two arcs and
		// consumes six points.
		int count = segmentType.getCount() / 3;
		for (int i = 0; i < count; i++) {
			Cursor2 info = new Cursor2(index);
			QuadTable arcPrimitive = this.readArc(info);
			index = info.getIndex();
			// Only the first arc may be joined by a line from the current anchor; the later arcs
			// follow on directly.
			if (connect) {
				this.connectStart(arcPrimitive);
				connect = false;
			}
			this.addSegments(arcPrimitive);
		}
		this.context.setLocked(false);
		return index;
	}

	private int addBoxArcs(PathSegmentType segmentType, int index, boolean clockwise, boolean connect) {
		QuadTable arcPrimitive;
		// Four points make one box arc; any remainder of the count is skipped.
		int i = 0, count = segmentType.getCount() / 4;
		while (i < count) {
			Cursor2 info = new Cursor2(index);
			arcPrimitive = this.readBoxArc(info, clockwise);
			index = info.getIndex();
			if (connect) {
				this.connectStart(arcPrimitive);
				connect = false;
			}
			this.addSegments(arcPrimitive);
			i++;
		}
		this.context.setLocked(false);
		return index;
	}

	private long transform(long pt, OverflowFlags flags) {
		return this.context.getSettings().mapPoint(pt, flags, false);
	}

	/**
	 * All four entries of each quad are mapped with the same flags.
	 */
	private QuadTable toTransformedPath(ArcPath arc, OverflowFlags flags) {
		QuadTable path = arc.toPath();
		for (int i = 0; i < path.size(); i++) {
			path.setX(i, this.transform(path.getX(i), flags));
			path.setY(i, this.transform(path.getY(i), flags));
			path.setZ(i, this.transform(path.getZ(i), flags));
			path.setW(i, this.transform(path.getW(i), flags));
		}
		return path;
	}

	/**
	 * p1 and p2 are opposite corners of the ellipse box and are sorted so that left <= right and
	 * top <= bottom. p3 and p4 give the start and end rays measured from the box center.
	 */
	private QuadTable readBoxArc(Cursor2 info, boolean clockwise) {
		PageLayout pageLayout = this.context.getSettings();
		long p1 = pageLayout.applyFitOffset(this.context.getPathData().getOffsets()[info.getIndex()],
				this.context.getPathData().pageAt(info.getIndex()));
		info.setIndex(info.getIndex() + 1);
		long p2 = pageLayout.applyFitOffset(this.context.getPathData().getOffsets()[info.getIndex()],
				this.context.getPathData().pageAt(info.getIndex()));
		info.setIndex(info.getIndex() + 1);
		long p3 = pageLayout.applyFitOffset(this.context.getPathData().getOffsets()[info.getIndex()],
				this.context.getPathData().pageAt(info.getIndex()));
		info.setIndex(info.getIndex() + 1);
		long p4 = pageLayout.applyFitOffset(this.context.getPathData().getOffsets()[info.getIndex()],
				this.context.getPathData().pageAt(info.getIndex()));
		info.setIndex(info.getIndex() + 1);
		float left = Float.intBitsToFloat((int)p1);
		float top = PackedPoint.getY(p1);
		float right = Float.intBitsToFloat((int)p2);
		float bottom = PackedPoint.getY(p2);
		if (Float.intBitsToFloat((int)p1) > Float.intBitsToFloat((int)p2)) {
			left = Float.intBitsToFloat((int)p2);
			right = Float.intBitsToFloat((int)p1);
		}
		if (PackedPoint.getY(p1) > PackedPoint.getY(p2)) {
			top = PackedPoint.getY(p2);
			bottom = PackedPoint.getY(p1);
		}
		float width = right - left;
		float height = bottom - top;
		float centerX = (width * 0.5F) + left;
		float centerY = (height * 0.5F) + top;
		long offX = PackedPoint.pack(
				Float.intBitsToFloat((int)p3) - centerX,
				PackedPoint.getY(p3) - centerY);
		long offY = PackedPoint.pack(
				Float.intBitsToFloat((int)p4) - centerX,
				PackedPoint.getY(p4) - centerY);
		// acos yields 0..180 degrees; a negative y mirrors the angle to 360 - θ, which gives a
		// full 0..360 range. A ray point at the center makes the length zero and the angle NaN.
		double angleX = MathUtil.toDegrees(Math.acos(Float.intBitsToFloat((int)offX) / 
				Math.sqrt((double) Float.intBitsToFloat((int)offX) * Float.intBitsToFloat((int)offX) +
						(double) PackedPoint.getY(offX) * PackedPoint.getY(offX))));
		if (PackedPoint.getY(offX) < 0.0F) {
			angleX = 360.0 - angleX;
		}
		double angleY = MathUtil.toDegrees(Math.acos(Float.intBitsToFloat((int)offY) /
				Math.sqrt((double) Float.intBitsToFloat((int)offY) * Float.intBitsToFloat((int)offY) +
						(double) PackedPoint.getY(offY) * PackedPoint.getY(offY))));
		if (PackedPoint.getY(offY) < 0.0F) {
			angleY = 360.0 - angleY;
		}
		double arc = 0.0;
		// Clockwise sweeps are positive and counterclockwise sweeps are negative or zero. With
		// start 90 and end 0, clockwise gives 270 and counterclockwise gives -90. Equal angles
		// give 360 and -360, a full turn.
		if (clockwise) {
			if (!(angleY > angleX)) {
				arc = angleY + (360.0 - angleX);
			} else {
				arc = angleY - angleX;
			}
		} else {
			if (angleY >= angleX) {
				angleY -= 360.0;
			}
			arc = angleY - angleX;
		}
		ArcPath arcPrimitive = new ArcPath();
		arcPrimitive.setStartAngle(angleX);
		arcPrimitive.setSweep(arc);
		arcPrimitive.setRadius(FloatPacker.pack(width, height));
		arcPrimitive.setCenter(PackedPoint.pack(left, top));
		return this.toTransformedPath(arcPrimitive, new OverflowFlags(false, false));
	}

	private void connectStart(QuadTable primitive) {
		// Applies only to an empty figure. It inserts a two-point line from the root-fitted anchor
		// to the arc's first point, unless the two coincide.
		if (this.context.getFigure().getSegmentCount() == 0) {
			long control1 = primitive.getX(0);
			long anchor = this.transformWithRootFlags(this.context.getOffset());
			if (Float.intBitsToFloat((int) control1) != 
					Float.intBitsToFloat((int) anchor)
					|| PackedPoint.getY(control1)  !=
					PackedPoint.getY(anchor)) {
				LineSegment rect = new LineSegment();
				rect.getPoints().add(anchor);
				rect.getPoints().add(control1);
				Lists.addAndGetIndex(this.context.getFigure().getSegments(), rect);
			}
		}
	}

	final void process(PathSegmentType segment, Cursor2 info) {
		// Kinds -1, 160, 169, 172–180 and 182 consume no points. Kinds 3, 4, 170 and 171 change
		// state only. Kind 181 skips one point before setting the clip. Any kind not listed throws
		// IllegalArgumentException.
		switch (segment.getKind()) {
			case -1: {
				return;
			}
			case 0: {
				info.setIndex(this.addLines(segment, info.getIndex()));
				return;
			}
			case 1: {
				info.setIndex(this.addBeziers(segment, info.getIndex()));
				return;
			}
			case 2: {
				// Starts a new subpath: earlier state is cleared, the single point becomes the
				// anchor, and the context is locked until an arc command unlocks it.
				this.context.clearState();
				this.context.setAnchor(this.context.getPathData().getOffsets()[info.getIndex()],
						this.context.getPathData().pageAt(info.getIndex()));
				this.context.setLocked(true);
				info.setIndex(info.getIndex() + 1);
				return;
			}
			case 3: {
				this.closeFigure();
				return;
			}
			case 4: {
				this.context.reset();
				return;
			}
			case 160: {
				return;
			}
			case 161: {
				this.context.setBoxModel(null);
				// The odd kinds from 161 to 167 keep the current subpath and may connect from the
				// anchor. The even kinds 162, 164 and 166 clear the state first and never connect.
				info.setIndex(this.addArcs(segment, info.getIndex(), this.context.isHidden()));
				return;
			}
			case 162: {
				this.context.clearState();
				info.setIndex(this.addArcs(segment, info.getIndex(), false));
				return;
			}
			case 163: {
				this.context.setBoxModel(null);
				// Kinds 163 and 164 sweep counterclockwise; kinds 165 and 166 sweep clockwise.
				info.setIndex(this.addBoxArcs(segment, info.getIndex(), false, this.context.isHidden()));
				return;
			}

			case 164: {
				this.context.clearState();
				info.setIndex(this.addBoxArcs(segment, info.getIndex(), false, false));
				return;
			}

			case 165: {
				this.context.setBoxModel(null);
				info.setIndex(this.addBoxArcs(segment, info.getIndex(), true, this.context.isHidden()));
				return;
			}

			case 166: {
				this.context.clearState();
				info.setIndex(this.addBoxArcs(segment, info.getIndex(), true, false));
				return;
			}

			case 167: {
				this.context.setBoxModel(null);
				// Kind 167 starts with the alternate corner and kind 168 with the other one. Each
				// arc then flips the choice.
				info.setIndex(this.addQuadrantArcs(segment, info.getIndex(), true));
				return;
			}
			case 168: {
				this.context.setBoxModel(null);
				info.setIndex(this.addQuadrantArcs(segment, info.getIndex(), false));
				return;
			}

			case 169: {
				return;
			}

			case 170: {
				this.context.getFrame().setClip(null);
				return;
			}
			case 171: {
				this.context.getFrame().setState(null);
				return;
			}

			case 181: {
				info.setIndex(info.getIndex() + 1);
				this.context.getFrame().setClip(this.context.getLayoutResult());
				return;
			}
			case 172:
			case 173:
			case 174:
			case 175:
			case 176:
			case 177:
			case 178:
			case 179:
			case 180:
			case 182: {
				return;
			}
		}
		throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: pathInfo");
	}
}
