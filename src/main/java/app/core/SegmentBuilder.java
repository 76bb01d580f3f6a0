/*
 * Splits one path element into separately drawable elements. split may emit a fill-only copy
 * first. buildSegments then gathers line-end parts from LineEndRenderer, followed by parts from
 * the subclass's collectParts. When shouldSplit allows merging, each part's first polygon is
 * grouped by overlap or contact, merged through PolygonMerger and rebuilt as closed paths in one
 * element; otherwise the list is only reordered. isChanged exposes the last merge decision.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;

public abstract class SegmentBuilder {
    private PointOptions options;
    private PathElement input;
    /**
     * Merge decision from the last buildSegments; false before any call and read by isChanged.
     */
    private boolean mergeFlag;
    private boolean hasBound;

    /**
     * hasBound is fixed here: an alpha of exactly 0 or 255, a missing state or brush, or a null
     * result from Casts.cast all leave it false.
     */
    protected SegmentBuilder(final PathElement input, final PointOptions options) {
        this.input = input;
        this.options = options;

        ColorOperator cp = null;
        if (this.input.getState() != null && this.input.getState().getBrush() != null) {
            cp = Casts.cast(this.input.getState().getBrush(), ColorOperator.class);
        }
        // set when the brush is partly transparent
        if (cp != null) {
            hasBound = cp.getColor().getAlpha() < 255 && cp.getColor().getAlpha() > 0;
        } else {
            hasBound = false;
        }
    }

    /**
     * Returns null when the element has neither state nor clip. Otherwise the list starts with the
     * parts LineEndRenderer adds and continues with those from collectParts, with offset marking
     * the boundary.
     */
    private ArrayList<PathElement> buildSegments(PathElement input) {
        if (input.getState() == null && input.getClip() == null) {
            return null;
        }

        final boolean hasArrow =
                options.hasLineEnd() &&
                        LineEndRenderer.isRenderable(options.getLineEnd());
        final boolean hasDashes =
                options.isMergeAlways() ||
                        options.isMergeStrokes();

        final ArrayList<PathElement> reOutputTarget = new ArrayList<PathElement>();
        // Line ends or merging work on a smoothed copy from applyLimit rather than on the given
        // element.
        if (hasArrow || hasDashes) {
            input = applyLimit(input);
        }
        LineEndRenderer.create(reOutputTarget, input, options.getLineEnd());
        final int offset = reOutputTarget.size();
        // mergeFlag is only assigned here, so when this test fails it keeps its earlier value.
        // Merging is weighed whenever mergeAlways is set, or when line-end parts exist and either
        // strokes merge or the brush is partly transparent.
        if (options.isMergeAlways() || (offset != 0 &&
                (options.isMergeStrokes() || hasBound))) {
            mergeFlag = shouldSplit(input);
        }
        collectParts(reOutputTarget, input);
        if (offset != 0) {
            if (mergeFlag) {
                // Merging collapses the whole list into the single element built by joinAll.
                final PathElement segment = joinAll(reOutputTarget, offset);
                reOutputTarget.clear();
                reOutputTarget.ensureCapacity(1);
                Lists.addAndGetIndex(reOutputTarget, segment);
            } else {
                // used counts the collectParts entries; e.g. line ends A, B and parts c, d, e
                // reverse to e d c B A, and reversing the first three gives c d e B A before the
                // last range call.
                final int used = reOutputTarget.size() - offset;
                Collections.reverse(reOutputTarget);
                Lists.reverseRange(reOutputTarget, 0, used);
                Lists.reverseRange(reOutputTarget, used, offset);
            }
        }
        return reOutputTarget;
    }

    /**
     * Takes the first element of a part's first path segment; that segment must be a Path2 whose
     * first element is a LineSegment, or the casts throw ClassCastException.
     */
    private static LineSegment pointAt(final ArrayList<PathElement> starts,
                                       final int index) {
        return (LineSegment) ((Path2) starts.get(index)
                .getPath()
                .getSegments()
                .get(0)).getElements().get(0);
    }

    /**
     * The first endPos parts are line ends and the rest come from collectParts. Each collected
     * part is grouped with the line-end polygons it overlaps or touches. bad records claimed
     * line-end indices so each joins at most one group, and unclaimed line ends are appended
     * unmerged at the end.
     */
    private ArrayList<LineSegment> selectPoints(
            final ArrayList<PathElement> parts,
            final int endPos) {
        final ArrayList<LineSegment> reOutputTarget = new ArrayList<LineSegment>();
        final IntList bad = new IntList();
        for (int i = endPos; i < parts.size(); ++i) {
            final LineSegment segment = pointAt(parts, i);

            final ArrayList<LineSegment> segments = new ArrayList<LineSegment>();
            // When needsSplit is false, only line end 0 is tested and the part's own polygon goes
            // first in its group; otherwise every line end is tested.
            boolean shouldIncludeSpaces = needsSplit(parts, endPos, segment);
            for (int p = 0; p < endPos; ++p) {
                final LineSegment segment2 = pointAt(parts, p);
                if ((overlaps(segment, segment2) || touches(segment, segment2))
                        && !bad.contains(p)) {
                    Lists.addAndGetIndex(segments, segment2);
                    bad.add(p);
                }
                if (!shouldIncludeSpaces) {
                    segments.add(0, segment);
                    break;
                }
            }
            appendMerged(segments, reOutputTarget);
        }

        for (int i = 0; i < endPos; ++i) {
            if (!bad.contains(i)) {
                Lists.addAndGetIndex(reOutputTarget, pointAt(parts, i));
            }
        }
        return reOutputTarget;
    }

    /**
     * With the default mergeInto, collector is emptied first, so afterwards it holds only what
     * mergeAll returns here, or nothing when that is null.
     */
    private void appendMerged(final ArrayList<LineSegment> segments,
                              final ArrayList<LineSegment> collector) {
        mergeInto(segments, collector);

        final ArrayList<LineSegment> output = PolygonMerger.mergeAll(segments);
        if (output != null) {
            Lists.addAllFrom(collector, output);
        }
    }

    /**
     * True when both polygons have vertices and other contains the first vertex of segment; only
     * that one vertex is checked.
     */
    private static boolean touches(final LineSegment segment,
                                   final LineSegment other) {
        return segment.getVertices().size() != 0 &&
                other.getVertices().size() != 0 &&
                other.containsPoint(segment.getVertices().get(0));
    }

    /**
     * Consumes the list. Each pass removes the first polygon and at most one later polygon that
     * overlaps it, merges that pair, and turns every resulting polygon into its own closed Path2.
     * The loop ends because every pass removes at least the root.
     */
    private static PathElement joinPaths(final ArrayList<LineSegment> segments) {
        final PathSegments output = new PathSegments();
        while (segments.size() > 0) {
            final LineSegment root = segments.get(0);
            LineSegment over = null;
            for (int i = 1; i < segments.size(); ++i) {
                if (overlaps(root, segments.get(i))) {
                    over = segments.get(i);
                    break;
                }
            }
            ArrayList<LineSegment> finalInternal;
            if (over != null) {
                final ArrayList<LineSegment> mergeSegments
                        = new ArrayList<LineSegment>(2);
                Lists.addAndGetIndex(mergeSegments, root);
                Lists.addAndGetIndex(mergeSegments, over);
                finalInternal = PolygonMerger.mergeAll(mergeSegments);
                segments.remove(over);
            } else {
                finalInternal = new ArrayList<LineSegment>(1);
                finalInternal.add(root);
            }

            segments.remove(root);

            // mergeAll may return null, in which case the pair adds nothing to the output.
            if (finalInternal != null) {
                for (int i = 0; i < finalInternal.size(); ++i) {
                    final Path2 path = new Path2();
                    path.setClosed(true);
                    Lists.addAndGetIndex(path.getElements(), finalInternal.get(i));
                    Lists.addAndGetIndex(output.getSegments(), path);
                }
            }
        }
        return new PathElement(output);
    }

    /**
     * Prepares every part's path before grouping, then paints the result with the brush of the
     * field input's state, which must therefore be non-null.
     */
    private PathElement joinAll(final ArrayList<PathElement> segments,
                                final int mUsed) {
        for (PathElement segment : segments) {
            PathPrep.prepare(segment.getPath());
        }
        final PathElement clean = joinPaths(selectPoints(segments, mUsed));
        clean.setClip(input.getState().getBrush());
        return clean;
    }

    /**
     * Builds the closed edge ring of segment, joining the last vertex to the first, and tests each
     * edge of other's ring against all of them. Polygons with fewer than two vertices never
     * overlap, and the cost is the product of the vertex counts. The long[1] passed in receives a
     * value that is discarded.
     */
    private static boolean overlaps(final LineSegment segment,
                                    final LineSegment other) {
        if (segment.getVertices().size() < 2 ||
                other.getVertices().size() < 2) {
            return false;
        }
        final Line2[] segmentSegments = new Line2[segment.getVertices()
                .size()];
        for (int i = 0; i < segment.getVertices().size(); ++i) {
            final long x = segment.getVertices().get(i);
            final long y =
                    i == (segment.getVertices().size() - 1) ?
                            segment.getVertices().get(0) :
                            segment.getVertices().get(i + 1);
            segmentSegments[i] = new Line2(x, y);
        }
        for (int p = 0; p < other.getVertices().size(); ++p) {
            final long x = other.getVertices().get(p);
            final long y =
                    p == (other.getVertices().size() - 1) ?
                            other.getVertices().get(0) :
                            other.getVertices().get(p + 1);
            final Line2 segment2 = new Line2(x, y);
            for (int i = 0; i < segment.getVertices().size(); ++i) {
                final Line2 segment1 = segmentSegments[i];
                if (Line2.intersectSegments(
                        segment1,
                        segment2,
                        new long[1], true)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when some line end among the first offset parts touches segment without overlapping it.
     */
    private static boolean needsSplit(final ArrayList<PathElement> segments,
                                      final int offset,
                                      final LineSegment segment) {
        for (int i = 0; i < offset; ++i) {
            final LineSegment segment2 = pointAt(segments, i);
            if (!overlaps(segment, segment2) &&
                    touches(segment, segment2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Allows merging only for a stroked element: one with a state of nonzero width and no clip.
     * Any closed subpath vetoes it unless mergeAlways is set and the field input has no clip; e.g.
     * an open path of width 2 with no clip returns true.
     */
    protected boolean shouldSplit(final PathElement segment) {
        final StrokeStyle style = segment.getState();
        if (style != null &&
                segment.getState().getWidth() != 0 &&
                segment.getClip() == null) {
            for (Path2 path : segment.getPath().getSegments()) {
                if (path.isClosed() &&
                        !(options.isMergeAlways() &&
                                input.getClip() == null)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Hook for subclasses; the default returns a copy smoothed to the options' tolerance.
     */
    protected PathElement applyLimit(final PathElement result) {
        return
                PathSmoother.smoothCopy(
                        result,
                        options.getTolerance());
    }

    /** True when the stroke's paint is partly transparent, so overlapping parts must not be drawn twice. */
    protected final boolean hasBound() {
        return hasBound;
    }

    protected final boolean isChanged() {
        return mergeFlag;
    }

    /**
     * Implementations must only append after the line-end parts already present, because
     * buildSegments splits the list at the size recorded before this call.
     */
    protected abstract void collectParts(
            final ArrayList<PathElement> reOutputTarget,
            final PathElement segment);

    /**
     * Overridable step run before each merge; the default clears collector after Lists.addAllFrom,
     * so collector starts empty when the merged polygons are appended.
     */
    protected void mergeInto(final ArrayList<LineSegment> segments,
                             final ArrayList<LineSegment> collector) {
        Lists.addAllFrom(segments, collector);
        collector.clear();
    }

    protected final PointOptions getOptions() {
        return options;
    }

    /** Same as {@link #split()}. */
    public final ArrayList<PathElement> getElements() {
        return split();
    }

    /**
     * isFill means strokes are not merged: neither option is set, or only mergeStrokes is set and
     * the state has solid dashes. E.g. mergeStrokes with solid dashes gives true, while
     * mergeAlways always gives false.
     */
    public final ArrayList<PathElement> split() {

        final boolean isFill = (!options.isMergeAlways() && (!options.isMergeStrokes() ||
                (input.getState() != null &&
                        FixedMath.isSolid(input.getState().getDashes()))));

        // With neither state nor clip, the input itself, not a copy, is returned alone.
        if (input.getState() == null &&
                input.getClip() == null) {
            final ArrayList<PathElement> emptyCollector = new ArrayList<PathElement>(1);
            Lists.addAndGetIndex(emptyCollector, input);
            return emptyCollector;
        }

        final PathElement pathWithoutFill =
                (PathElement) input.copy();
        // In fill mode the stroke copy loses its clip, which goes to the separate fill element
        // built below.
        if (isFill) {
            pathWithoutFill.setClip(null);
        }

        PathElement fillRect = null;
        // A fill-only copy is made unless the clip is a ColorOperator whose color matches
        // Color2.TRANSPARENT.
        if (isFill &&
                input.getClip() != null &&
                (!(input.getClip() instanceof ColorOperator) ||
                        !Color2.sameColor(
                                ((ColorOperator) input
                                        .getClip()).getColor(),
                                Color2.TRANSPARENT))) {
            fillRect =
                    (PathElement) input.copy();
            fillRect.setState(null);
            fillRect.setClip(input.getClip());
        }
        // Null when the copy has neither state nor clip, e.g. a clip-only input in fill mode.
        final ArrayList<PathElement> segs = buildSegments(pathWithoutFill);
        if (fillRect != null) {
            ArrayList<PathElement> redoing = null;
            if (segs == null) {
                redoing = new ArrayList<PathElement>(1);
            } else {
                redoing = segs;
            }
            // The fill is inserted at index 0, so it comes before every stroke part.
            redoing.add(0, fillRect);
            return redoing;
        }
        // Can be null: a clip-only input in fill mode with a transparent clip yields neither a
        // fill nor segments.
        return segs;
    }
}
