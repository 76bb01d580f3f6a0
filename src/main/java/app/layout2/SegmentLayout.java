/*
 * Spreads out overlapping data labels around a circle. The labels are keyed by normalized angle in
 * a SparseArray whose indices wrap, so every walk goes round the circle. findRuns groups
 * neighbours that overlap and share a quadrant. placeRuns lays each group out from its middle, and
 * extendBounds carries on past its ends while labels still overlap. Only fallback labels are
 * shifted, each beside the rectangle grown so far, and then marked placed.
 */
package app.layout2;

import app.core.Lists;
import app.core.MathUtil;
import app.core.Rectangle;
import app.core.SparseArray;
import java.util.ArrayList;

final class SegmentLayout
{
	/**
	 * A run of consecutive positions: start may exceed the map size since getPoint wraps it, and
	 * length counts labels.
	 */
	private static final class Segment
	{
		public int start;
		public int length;
		
		public Segment(int start, int length)
		{
			this.start = start;
			this.length = length;
		}
		
		public final boolean isEvenLength()
		{
			return length % 2 == 0;
		}
		
		/** A floor left midpoint. */
		public final int midpoint()
		{
			// Both branches give start + length / 2: start 2 gives 4 for length 5 and also for
			// length 4, where placeRuns pairs it with 3.
			return (isEvenLength() ? start : start) + (isEvenLength() ? (length / 2) : (int) Math.floor(length / 2.0));
		}
	}
	
	private SparseArray<DataLabel> segments;
	
	private SegmentLayout(ArrayList<DataLabel> segments)
	{
		this.segments = buildMap(segments);
	}
	
	static void layoutAll(ArrayList<DataLabel> labels)
	{
		if (labels == null || labels.size() == 0) return;
		SegmentLayout slc = new SegmentLayout(labels);
		slc.layoutRuns();
	}

	private void layoutRuns()
	{
		ArrayList<Segment> runs = collectRuns();
		if (runs == null) return;
		placeRuns(runs);
	}
	
	private ArrayList<Segment> collectRuns()
	{
		if (segments.size() == 0)
			return null;
		
		// The seed is the first label that does not overlap its predecessor, so runs start at a
		// cluster edge; 0 means no break.
		int seedIndex = findBreak();
		return findRuns(seedIndex);
	}
	
	private void placeRuns(ArrayList<Segment> runs)
	{
		for (Segment segment : runs)
		{
			int center = segment.midpoint();
			int left = (segment.isEvenLength() ? (center - 1) : center);
			Rectangle current = computeBounds(center, left, segment.isEvenLength());
			
			int position = center;
			// Each pass moves one label outward on each side: start 4, length 5 gives center 6 and
			// passes for 7/5 and 8/4; length 4 gives center 6, left 5 and one pass for 7/4.
			for (int pair = 1; pair <= (int) ((segment.length - 1) / 2); pair++)
			{
				Rectangle next = adjustLabel(++position, current, true);
				current = Rectangle.union(next, adjustLabel(--left, current, false));
			}
			// Goes on past each run end while neighbours still overlap, at most size - 1 steps.
			extendBounds(position, current, true);
			extendBounds(left, current, false);
		}
	}
	
	private void extendBounds(int seedIndex, Rectangle refRect, boolean asc)
	{
		int position = seedIndex;
		for (int neighbor = 1; neighbor < segments.size(); neighbor++)
		{
			if (!sameSegment(getPoint(position), getPoint((asc ? position + 1 : position - 1))))
				break;
			position = (asc ? ++position : --position);
			refRect = adjustLabel(position, refRect, asc);
 		}
	}
	
	/**
	Moves a fallback label beside the reference rectangle, on the side given by its quadrant.
	*/
	private Rectangle adjustLabel(int centerIndex, Rectangle referenceRect, boolean upwards)
	{
		DataLabel endPoint = getPoint(centerIndex);
		
		if (endPoint.isFallback())
		{
			int degree = quadrantOf(arcLength(centerIndex), upwards);
			// Gaps are a quarter of the 3-point label gap (as DataLabel.GAP) against a zero-size side and half otherwise. Only one
			// axis moves: quadrant 0 shifts left, 1 right, 2 above and 3 below.
			float leader = 3.0f / (MathUtil.isZero(referenceRect.getWidth()) ? 4 : 2);
			float defaultX = 3.0f / (!MathUtil.isZero(referenceRect.getHeight()) ? 2 : 4);
			
			float endX = 0.0f;
			float endY = 0.0f;
			switch (degree)
			{
				case 0: endX = referenceRect.getLeft() - endPoint.getBounds().getRight() - leader;
					break;
				
				case 1: endX = referenceRect.getRight() - endPoint.getBounds().getLeft() + leader;
					break;
				
				case 2: endY = referenceRect.getTop() - endPoint.getBounds().getBottom() - defaultX;
					break;
				
				case 3: endY = referenceRect.getBottom() - endPoint.getBounds().getTop() + defaultX;
					break;
			}
			
			endPoint.shift(endX, endY);
			endPoint.markPlaced();
		}
			// The union is returned whether or not the label moved, so fixed labels still widen
			// the reference.
			return Rectangle.union(referenceRect, endPoint.getBounds());
	}
	
	/**
	Finds the bounds of the middle label, or places both middle labels for an even case.
	*/
	private Rectangle computeBounds(int centerIndex, int oppositeIndex, boolean evenCase)
	{
		if (!evenCase)
			return getPoint(centerIndex).getBounds();
		
		DataLabel center = getPoint(centerIndex);
		DataLabel counter = getPoint(oppositeIndex);
	
		if (center.isFallback() && counter.isFallback())
		{
			// Labels of one run overlap, so this centre lies inside both; as a zero-size rectangle
			// it gives the smaller gap on both axes.
			Rectangle initial = Rectangle.intersection(center.getBounds(), counter.getBounds());
			float x = initial.getLeft() + (initial.getWidth() / 2);
			float y = initial.getTop() + (initial.getHeight() / 2);
			initial = new Rectangle(x, y, 0.0f, 0.0f);
			adjustLabel(centerIndex, initial, true);
			adjustLabel(oppositeIndex, initial, false);
		}
		else if (center.isFallback())
			adjustLabel(centerIndex, counter.getBounds(), true);
		else if (counter.isFallback())
			adjustLabel(oppositeIndex, center.getBounds(), false);
		
		return Rectangle.union(center.getBounds(), counter.getBounds());
	}

	private int findBreak()
	{
		for (int position = 1; position < segments.size(); position++)
		{
			if (!sameSegment(getPoint(position - 1), getPoint(position)))
				return position;
		}
		return 0;
	}
	
	private ArrayList<Segment> findRuns(int seedIndex)
	{
		ArrayList<Segment> runs = new ArrayList<>();
		
		int position;
		int runLength = 0;
		// With no break found, the start moves to the first label whose quadrant differs from
		// label 0's, or stays 0.
		int current = seedIndex = (seedIndex == 0 ? findRunStart() : seedIndex);
		
		int inside = 1;
		int count = quadrantOf(arcLength(current), true);
		int condition;
		DataLabel transitionPoint;
		DataLabel refPoint = getPoint(seedIndex);
		while (inside < segments.size())
		{
			position = wrapIndex(seedIndex + inside);
			condition = quadrantOf(arcLength(position), true);
			transitionPoint = getPoint(position);
			
			// runLength counts joins to the previous label, so a run of n labels is stored with
			// length n.
			if (sameSegment(refPoint, transitionPoint) && condition == count)
				++runLength;
			else
			{
				if (runLength > 0)
					Lists.addAndGetIndex(runs, new Segment(current, ++runLength));
				current = position;
				runLength = 0;
			}
			
			++inside;
			count = condition;
			refPoint = transitionPoint;
		}
		
		if (runLength > 0)
			Lists.addAndGetIndex(runs, new Segment(current, runLength + 1));
		
		return (runs.size() > 0 ? runs : null);
	}
	
	private int findRunStart()
	{
		int quadrant = quadrantOf(arcLength(0), true);
		for (int position = 0; position < segments.size(); position++)
		{
			if (quadrantOf(arcLength(position), true) != quadrant)
				return position;
		}
		return 0;
	}
	
	private static int quadrantOf(double angle, boolean polarOrdinate)
	{
		// By angle, polar / non-polar: [315, 45) gives 3 / 2, [45, 135) 0 / 1, [135, 225) 2 / 3,
		// the rest 1 / 0.
		if (MathUtil.isGreaterOrEqual(angle, 315) || (angle < 45))
			return (polarOrdinate ? 3 : 2);
		if (MathUtil.isGreaterOrEqual(angle, 45) && (angle < 135))
			return (polarOrdinate ? 0 : 1);
		if (MathUtil.isGreaterOrEqual(angle, 135) && (angle < 225))
			return (polarOrdinate ? 2 : 3);
		if (polarOrdinate)
			return 1;
		
		return 0;
	}
	
	
	/** Modulo index into the map, wrapping negatives around the upper bound. */
	private int wrapIndex(int position)
	{
		// With 5 entries, 7 gives 2, -1 gives 4, and -6 gives -1 and then 4.
		int index = Math.abs(position) >= segments.size() ? position % segments.size() : position;
		return index < 0 ? index + segments.size() : index;
	}
	
	private static SparseArray<DataLabel> buildMap(ArrayList<DataLabel> labels)
	{
		SparseArray<DataLabel> nodes = new SparseArray<>();
		for (DataLabel label : labels)
			nodes.put((int) ((MathUtil.normalizeAngle(label.getAngle())) * 60000), label);
		return nodes;
	}
	
	private DataLabel getPoint(int index)
	{
		return segments.valueAt(wrapIndex(index));
	}
	
	private static boolean sameSegment(DataLabel labelA, DataLabel labelB)
	{
		return !Rectangle.intersection(labelA.getBounds(), labelB.getBounds()).isEmpty();
	}
	
	private double arcLength(int index)
	{
		return MathUtil.normalizeAngle((segments.keyAt(wrapIndex(index))) / 60000.0);
	}
}
