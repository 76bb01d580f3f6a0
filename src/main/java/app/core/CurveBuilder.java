/*
 * Turns each path into stroke outlines. apply makes a builder holding the stroke width, and
 * path.applyTo calls it back: checkPath first, then checkColor or checkSegment for each node, then
 * verifyPath. Shared fields carry state between these calls, so checkPath must come first. For
 * every point, offset points are found at half the width on each side by intersecting the shifted
 * neighbouring segments. A closed path gives two closed outlines, while an open path gives one,
 * made from the left side followed by the reversed right side. Points are packed longs: x is the
 * float in the low 32 bits, and y comes from PackedPoint.getY.
 */
package app.core;

import java.util.ArrayList;

public final class CurveBuilder implements ValueChecker {

	/**
	 * The path being stroked. nextPoint and previousPoint search it for a node's neighbours.
	 */
	private Path2 curveSet;
	private Path2 leftCurves;
	private Path2 rightCurves;
	/**
	 * Stores the stroke width. controlPoints offsets by half of it on each side.
	 */
	private float tolerance;
	private PathSegments result;

	private CurveBuilder(float tolerance){
		super();
		this.tolerance = tolerance;
		this.result = new PathSegments();
	}

	// Returns the intersection point of two lines, or the end of the first segment if they are parallel or the point lies too far off
	public static long intersect(long l1, long l2, long l3, long l4){
		// Each line is put in the form a*x + b*y = c. The low 32 bits of each packed long are read
		// as x.
		float a1 = PackedPoint.getY(l2) - PackedPoint.getY(l1);
		float b1 = Float.intBitsToFloat((int)l1) - Float.intBitsToFloat((int)l2);
		float c1 = Float.intBitsToFloat((int)l1) * a1 + PackedPoint.getY(l1) * b1;
		float a2 = PackedPoint.getY(l4) - PackedPoint.getY(l3);
		float b2 = Float.intBitsToFloat((int)l3) - Float.intBitsToFloat((int)l4);
		float c2 = Float.intBitsToFloat((int)l3) * a2 + PackedPoint.getY(l3) * b2;
		// determinant of the line AB and CD
		float det = a1 * b2 - a2 * b1;

		// if lines are the same or parallel, return the base end (L2)
		if(MathUtil.isNearZero(det)){
			return l2;
		}

		// Cramer's rule gives the intersection point.
		float ix = ((b2 * c1 - b1 * c2) / det);
		float iy = ((a1 * c2 - a2 * c1) / det);

		float minx = MathUtil.min4(Float.intBitsToFloat((int)l1), Float.intBitsToFloat((int)l2), Float.intBitsToFloat((int)l3), Float.intBitsToFloat((int)l4)) - 1;
		float maxx = MathUtil.max4(Float.intBitsToFloat((int)l1), Float.intBitsToFloat((int)l2), Float.intBitsToFloat((int)l3), Float.intBitsToFloat((int)l4)) + 1;
		float miny = MathUtil.min4(PackedPoint.getY(l1), PackedPoint.getY(l2), PackedPoint.getY(l3), PackedPoint.getY(l4)) - 1;
		float maxy = MathUtil.max4(PackedPoint.getY(l1), PackedPoint.getY(l2), PackedPoint.getY(l3), PackedPoint.getY(l4)) + 1;

		// The accepted area is the bounding box of the four points padded by 1, then widened by
		// half its size on each side. For x from 0 to 10 that gives -1 to 11, then diffx 6, so ix
		// must lie within -7 to 17. Beyond that the base end l2 is used instead.
		float diffx = (maxx - minx) / 2;
		float diffy = (maxy - miny) / 2;
		if(ix < minx - diffx ||
			ix > maxx + diffx ||
			iy < miny - diffy ||
			iy > maxy + diffy){
			return l2;
		}
		return PackedPoint.pack(ix, iy);
	}

	// Returns the packed point of the next point after `p` in the curve
	private long nextPoint(TreeNode6 p){
		// indexOf searches the list, so each lookup is linear in the path length.
		int ni = curveSet.points().indexOf(p) + 1;
		ArrayList<TreeNode6> np = null;
		// After the last node, a closed path wraps to index 0, while an open path returns p's own
		// getLength() value.
		if(ni < curveSet.points().size()){
			np = curveSet.points();
		}
		else if(curveSet.isClosed()){
			np = curveSet.points();
			ni = 0;
		}
		else{
			return p.getLength();
		}
		return np.get(ni).getPosition();
	}

	// Returns the packed point of the previous point before `p` in the curve
	private long previousPoint(TreeNode6 p){
		// Before the first node, a closed path wraps to the last node, while an open path returns
		// p's own getPosition(). Unlike nextPoint, the neighbour contributes its getLength()
		// value.
		int ni = curveSet.points().indexOf(p) - 1;
		ArrayList<TreeNode6> np = null;
		if(ni >= 0){
			np = curveSet.points();
		}
		else if(curveSet.isClosed()){
			np = curveSet.points();
			ni = curveSet.points().size() - 1;
		}
		else{
			return p.getPosition();
		}
		return np.get(ni).getLength();
	}

	// Computes the endpoints of a line segment shifted perpendicularly by the given distance
	public static long[] offsetPair(long ln1, long ln2, float strokeWidth){
		// Both points move by the same perpendicular offset. For ln1 (0,0) and ln2 (10,0) the
		// angle is π, so they shift by (0, w), and a negative width shifts them the other way.
		double angle = Math.atan2(PackedPoint.getY(ln1) - PackedPoint.getY(ln2), Float.intBitsToFloat((int)ln1) - Float.intBitsToFloat((int)ln2));
		float xoffset = strokeWidth * (float)Math.sin(angle);
		float yoffset = -strokeWidth * (float)Math.cos(angle);
		return new long[]{PackedPoint.pack(Float.intBitsToFloat((int)ln1) + xoffset, PackedPoint.getY(ln1) + yoffset),
		PackedPoint.pack(Float.intBitsToFloat((int)ln2) + xoffset, PackedPoint.getY(ln2) + yoffset)};
	}

	public static PathSegments apply(PathSegments path, StrokeStyle stroke){
		// A null stroke returns the input path itself, not a copy.
		if(stroke == null)
			return path;
		CurveBuilder creator = new CurveBuilder(stroke.getWidth());
		path.applyTo(creator);
		return creator.result;
	}

	// Computes left and right offset point arrays for each point in the point list
	private void fillControls(LongList pts, long previous, long next, ArrayAccessor<long[]> left, ArrayAccessor<long[]> right){
		left.set(new long[pts.size()]);
		right.set(new long[pts.size()]);
		int i = 0;
		while(i < pts.size()){
			long point = pts.get(i);
			// The last point uses the neighbour passed in as its successor, and each point becomes
			// the predecessor of the next, so corners are also computed across node boundaries.
			long succ = (i < pts.size() - 1) ? pts.get(i + 1) : next;
			long[] ctrls = controlPoints(previous, point, succ, tolerance);
			left.get()[i] = ctrls[0];
			// On open paths the right offsets are stored back to front, so with 4 points, index 0
			// goes to slot 3. This lets the right side run backwards once it is appended after the
			// left side.
			int j = this.curveSet.isClosed() ? i : right.get().length - i - 1;
			right.get()[j] = ctrls[1];
			i++;
			previous = point;
		}
	}

	// Adds the left/right offset nodes to the corresponding curve sides
	private void storeControls(TreeNode6 left, TreeNode6 right){
		Lists.addAndGetIndex(this.leftCurves.points(), left);
		if(this.curveSet.isClosed()){
			Lists.addAndGetIndex(this.rightCurves.points(), right);
		}
		else{
			// Prepending keeps the right side's nodes in reverse order, matching the reversed
			// points inside each node.
			this.rightCurves.points().add(0, right);
		}
	}

	// Computes left and right offset points for a corner between three points
	private static long[] controlPoints(long prev, long p, long next, float tolerance){
		float d = tolerance / 2;
		long[] leftIncoming = offsetPair(prev, p, d);
		long[] leftOutgoing = offsetPair(p, next, d);
		long[] rightIncoming = offsetPair(prev, p, -d);
		long[] rightOutgoing = offsetPair(p, next, -d);
		long l, r;
		// A zero-length segment has no direction. If prev equals p, the outgoing offset start is
		// used; if p equals next, the incoming offset end is used.
		if(PackedPoint.equal(prev, p)){
			l = leftOutgoing[0];
			r = rightOutgoing[0];
		}
		else if(PackedPoint.equal(p, next)){
			l = leftIncoming[1];
			r = rightIncoming[1];
		}
		else{
			l = intersect(leftIncoming[0], leftIncoming[1], leftOutgoing[0], leftOutgoing[1]);
			r = intersect(rightIncoming[0], rightIncoming[1], rightOutgoing[0], rightOutgoing[1]);
		}
		return new long[]{l,r};
	}

	@Override
	public final boolean checkPath(Path2 c){
		this.curveSet = c;
		this.leftCurves = new Path2();
		this.rightCurves = new Path2();
		return true;
	}

	@Override
	public final boolean verifyPath(Path2 c){
		if(c.isClosed()){
			this.leftCurves.setClosed(true);
			this.rightCurves.setClosed(true);
			Lists.addAndGetIndex(this.result.getSegments(), this.leftCurves);
			Lists.addAndGetIndex(this.result.getSegments(), this.rightCurves);
		}
		else{
			// An open path's two sides are joined into a single closed outline.
			this.leftCurves.appendAll(this.rightCurves);
			this.leftCurves.setClosed(true);
			Lists.addAndGetIndex(this.result.getSegments(), this.leftCurves);
		}
		return true;
	}

	@Override
	public final boolean checkColor(PackedColor b){
		long p = previousPoint(b);
		long n = nextPoint(b);
		LongList ll = new LongList();
		// The node's four packed values are offset as one point list, and the results are wrapped
		// in new PackedColor nodes.
		ll.add(b.getFirstRaw());
		ll.add(b.getSecond());
		ll.add(b.getThird());
		ll.add(b.getFourthRaw());
		ArrayAccessor<long[]> left=new ArrayAccessor<>(null);
		ArrayAccessor<long[]> right=new ArrayAccessor<>(null);
		this.fillControls(ll, p, n, left, right);
		TreeNode6 nodeLeft = new PackedColor(left.get());
		TreeNode6 nodeRight =new PackedColor(right.get());
		this.storeControls(nodeLeft, nodeRight);
		return true;
	}

	@Override
	public final boolean checkSegment(LineSegment s){
		long p = previousPoint(s);
		long n = nextPoint(s);
		ArrayAccessor<long[]> left=new ArrayAccessor<>(null);
		ArrayAccessor<long[]> right=new ArrayAccessor<>(null);
		this.fillControls(s.getPoints(), p, n, left, right);
		LineSegment nodeLeft=new LineSegment(left.get(), false);
		LineSegment nodeRight=new LineSegment(right.get(), false);
		this.storeControls(nodeLeft, nodeRight);
		return true;
	}

}
