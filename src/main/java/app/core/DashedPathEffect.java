/*
 * Turns a path into dashed pieces following a dash pattern. splitRounded resets per-run state,
 * sets up a Sequencer context and lets the source path call back into checkColor, checkSegment and
 * verifyPath. Straight runs go through offsetPolyline and offsetPair into splitIntoDashes, which
 * cuts each pair into alternating dash and gap pieces and carries any unfinished pattern entry
 * into the next pair through remainderLength and nextDashIndex. Curve pieces are gathered in
 * pendingBatch and added as one element with the rescaled pattern. lastWasDash lets a dash that
 * crosses a pair boundary stay one polyline.
 */
package app.core;

import java.util.ArrayList;

public final class DashedPathEffect extends PathRounder {
    private float remainderLength;
    private int nextDashIndex;
    private StrokeStyle scaledPattern;
    private Path2 pendingBatch;
    private boolean lastWasDash;

    /**
     * Built once per run, because splitRounded clears it. Each dash entry becomes base entry times
     * base width divided by this copy's width, so the dashes keep the same absolute length at the
     * new width.
     */
    private StrokeStyle getScaledPattern() {
        if (scaledPattern == null) {
            scaledPattern = getPatternConfig().copy();
            scaledPattern.setActiveDashes(scalePattern(getBasePattern(), scaledPattern));
        }
        return scaledPattern;
    }

    private StrokeStyle getPatternConfig() {
        return getContext().getScratch().getState();
    }

    private StrokeStyle getBasePattern() {
        return getContext().getSource().getState();
    }

    /**
     * Does nothing while the batch is empty. Otherwise the batch becomes a single element and a
     * fresh batch is started, so no curve is ever added twice.
     */
    private void flushPendingBatch() {
        if (pendingBatch.getSegments().size() <= 0) {
            return;
        }
        var item = new PathElement(getScaledPattern());
        Lists.addAndGetIndex(item.getPath().getSegments(), pendingBatch);
        Lists.addAndGetIndex(getResult(), item);
        pendingBatch = new Path2();
    }

    /**
     * Adds one dash as its own element and marks the context ready. appendToPrevious later extends
     * the context payload, so a dash that continues into the next pair is not added a second time.
     */
    private void emitSegment(LineSegment from, LineSegment to) {
        var dashGeom = new Path2();
        Lists.addAndGetIndex(dashGeom.getSegments(), from);
        var item = new PathElement(getPatternConfig());
        Lists.addAndGetIndex(item.getPath().getSegments(), dashGeom);
        Lists.addAndGetIndex(getResult(), item);
        getContext().markReady(from, to);
    }

    /**
     * Does nothing unless the context payload is a LineSegment. Otherwise the endpoints are joined
     * first and then the new points are added to the end of the previous dash.
     */
    private void appendToPrevious(LineSegment segment) {
        var previous = Casts.cast(getContext().getPayload(), LineSegment.class);
        if (previous == null) {
            return;
        }
        CurveClipper.joinEndpoints(segment, previous);
        previous.getPoints().addAll(segment.getPoints());
    }

    /**
     * Only the first and last points are used, so the pair is measured as a straight line.
     * Example: entries [3,1] at width 2 give dash 6 and gap 2. A pair 10 long yields dash 6, gap
     * 2, then a dash cut to 2, leaving remainderLength 4 and nextDashIndex 0 for the next pair.
     */
    private void splitIntoDashes(LineSegment segment) {
        if (segment.getPoints().size() < 2) {
            return;
        }
        var endIndex = segment.getPoints().size() - 1;
        var startPos = segment.getPoints().get(0);
        var endPos = segment.getPoints().get(endIndex);
        var totalLength = FixedMath.distance(startPos, endPos);
        var cumulative = 0.0F;
        var firstDash = true;

        while (cumulative < totalLength && !MathUtil.almostEqual(totalLength, cumulative)) {
            var dashIndex = initialDashIndex(firstDash);
            while (dashIndex < getBasePattern().getActiveDashes().length) {
                if (MathUtil.almostEqual(totalLength, cumulative)) {
                    break;
                }
                var dashLen = dashLength(totalLength, dashIndex, firstDash);
                var spaceLeft = totalLength - cumulative;
                // The entry does not fit. Its unused length and index are kept so the next pair
                // can finish it.
                if (spaceLeft < dashLen) {
                    remainderLength = dashLen - spaceLeft;
                    nextDashIndex = dashIndex;
                } else {
                    // An entry that ends exactly at the pair's end moves the next pair on to the
                    // following entry, wrapping to 0 after the last one.
                    if (MathUtil.almostEqual(spaceLeft, dashLen)) {
                        nextDashIndex = dashIndex == getBasePattern().getActiveDashes().length - 1 ? 0 : dashIndex + 1;
                        remainderLength = 0.0F;
                    }
                    spaceLeft = dashLen;
                }
                var nextPos = FixedMath.interpolate(startPos, endPos, spaceLeft);
                maybeEmitDash(dashIndex, spaceLeft, startPos, nextPos, segment, firstDash);
                cumulative += spaceLeft;
                dashIndex++;
                startPos = nextPos;
                firstDash = false;
            }
        }
    }

    /**
     * With fewer than two entries the whole pair is one piece. Otherwise the first piece of a pair
     * may use the carried-over remainder instead of the full entry times width.
     */
    private float dashLength(float total, int index, boolean first) {
        float result;
        if (getBasePattern().getActiveDashes().length >= 2) {
            if (MathUtil.isUnset(remainderLength) || !first) {
                result = getBasePattern().getActiveDashes()[index] * getBasePattern().getWidth();
            } else {
                result = remainderLength;
            }
        } else {
            result = total;
        }
        return result;
    }

    /**
     * Even indices are dashes and odd ones are gaps. A dash no longer than half the base width,
     * for example 1 or less at width 2, is dropped and counts as a gap.
     */
    private void maybeEmitDash(int index, float dashLen, long startPos, long nextPos, LineSegment segment, boolean firstDash) {
        if (index % 2 == 0 && dashLen > getBasePattern().getWidth() / 2.0F) {
            emitDashSegment(startPos, nextPos, segment, firstDash);
        } else {
            lastWasDash = false;
        }
    }

    /**
     * A new element is started unless this is the first piece of a pair, the context has started
     * and the previous piece was a dash. In that one case the dash continues the previous
     * polyline.
     */
    private void emitDashSegment(long startPos, long nextPos, LineSegment segment, boolean firstDash) {
        var dashPath = new LineSegment(startPos, nextPos);
        if (!getContext().isStarted() || !lastWasDash || !firstDash) {
            emitSegment(dashPath, segment);
        } else {
            appendToPrevious(dashPath);
        }
        lastWasDash = true;
    }

    private static float[] scalePattern(StrokeStyle a, StrokeStyle b) {
        var data = new float[a.getActiveDashes().length];
        for (var i = 0; i < data.length; i++) {
            data[i] = (a.getActiveDashes()[i] * a.getWidth()) / b.getWidth();
        }
        return data;
    }

    private int initialDashIndex(boolean firstDash) {
        if (firstDash && getContext().isStarted()) {
            return nextDashIndex;
        }
        return 0;
    }

    @Override
    final LineSegment offsetPair(LineSegment in, float dir) {
        var base = super.offsetPair(in, dir);
        splitIntoDashes(base);
        return base;
    }

    /**
     * Any exception gives back a list holding one empty PathElement instead of a partial result.
     */
    @Override
    final ArrayList<PathElement> splitRounded(PathElement source, Point2f origin) {
        try {
            setContext(new Sequencer(source, origin));
            scaledPattern = null;
            pendingBatch = new Path2();
            setResult(new ArrayList<>());
            remainderLength = 0.0F;
            nextDashIndex = 0;
            // Raises the scratch width to at least 1, so the width used as the divisor in
            // scalePattern is never below 1.
            if (getPatternConfig().getWidth() < 1.0F) {
                getPatternConfig().setWidth(1.0F);
            }
            source.getPath().applyTo(this);
            return getResult();
        } catch (Exception ex) {
            var err = new ArrayList<PathElement>();
            err.add(new PathElement());
            return err;
        }
    }

    /**
     * Curves still waiting in the batch are written out first. On a closed path, a dash still
     * running at the end is joined with the pending segment.
     */
    @Override
    public final boolean verifyPath(Path2 path) {
        flushPendingBatch();
        if (!path.isClosed()) {
            return true;
        }
        if (getContext().isReady() && getContext().isStarted() && lastWasDash) {
            appendToPrevious(getContext().getPending());
        }
        return true;
    }

    /**
     * Curves are only collected here and are written out by the next checkSegment or verifyPath.
     */
    @Override
    public final boolean checkColor(PackedColor node) {
        getContext().setPhase(getContext().getPhase() + 1);
        for (var seg : super.offsetCurves(node, getContext().getClock().getYCoord())) {
            Lists.addAndGetIndex(pendingBatch.getSegments(), seg);
        }
        return true;
    }

    @Override
    public final boolean checkSegment(LineSegment node) {
        getContext().setPhase(getContext().getPhase() + 1);
        offsetPolyline(node, getContext().getClock().getYCoord());
        flushPendingBatch();
        return true;
    }

    @Override
    final void updateContext(LineSegment p, LineSegment c) {
    }

    /**
     * Each pair of neighbouring points is processed. The last point wraps back to the first only
     * when the context is closed and its index is 1.
     */
    @Override
    final LineSegment offsetPolyline(LineSegment seg, float step) {
        for (var i = 0; i < seg.getPoints().size(); ++i) {
            var atEnd = i == seg.getPoints().size() - 1;
            var nextIdx = atEnd ? 0 : i + 1;
            if (!getContext().isClosed() || getContext().getIndex() != 1) {
                if (atEnd) {
                    break;
                }
                offsetPair(new LineSegment(seg.getPoints().get(i), seg.getPoints().get(nextIdx)), step);
                continue;
            }
            offsetPair(new LineSegment(seg.getPoints().get(i), seg.getPoints().get(nextIdx)), step);
        }
        return seg;
    }

    @Override
    final PathElement computeOffset(PathElement in, Point2f shift) {
        return new PathElement();
    }

    @Override
    public final void addRounded(ArrayList<PathElement> list, PathElement src) {
        var eff = new DashedPathEffect();
        eff.collectRounded(list, src);
    }
}
