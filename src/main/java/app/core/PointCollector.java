/*
 * Gathers packed points from the FixedMath intersection helpers, each computed against a fixed
 * origin, over every segment of a PathSegments: collectPoints installs one collector on each
 * segment through MonotonicVisitor and returns the shared list.
 */
package app.core;

public final class PointCollector extends LongRangeFilter {
	private long x = 0;
	private long y = 0;
	private LongList toret;

	private PointCollector(long originx, long originy) {
		x = originx;
		y = originy;

		toret = new LongList(3);
	}

	public static LongList collectPoints(PathSegments mgm, long originx, long originy) {
		PointCollector pc = new PointCollector(originx, originy);

		for (int i = 0; i < mgm.segmentCount(); ++i) {
			MonotonicVisitor.install((Path2) mgm.getSegments().get(i), pc);
		}

		return pc.toret;
	}

	@Override
	public final boolean acceptsPair(long x1, long y1) {
		long tmp = FixedMath.intersectLine(x1, y1, x, y);

		// Zero-valued line results are skipped, while curve results are all kept; both callbacks
		// always return true.
		if (!PackedPoint.isZero(tmp)) {
			toret.add(tmp);
		}

		return true;
	}

	@Override
	public final boolean acceptsRange(long ptFrom, long ptCtrl, long ptTo, long angle) {
		LongList pts = FixedMath.intersectCurve(ptFrom, ptCtrl, ptTo, angle, x, y);

		for (int i = 0; i < pts.size(); ++i) {
			toret.add(pts.get(i));
		}

		return true;
	}
}
