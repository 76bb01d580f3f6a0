/*
 * Turns a clip description given as an IdList into a set of rectangles by building an Android
 * region from it. RegionBuilder2 visits the IdList and produces a Region2: bounds become a
 * rectangular region, paths become a region made from a native path, and combined shapes apply a
 * region operation between two sub-results. convert then walks the native region's rectangles and
 * makes one figure for each. createPath is the bridge that turns figure lists into a native
 * RecordingPath.
 */
package app.core;

import android.graphics.Rect;
import android.graphics.RegionIterator;

public final class RegionConverter2 {
    private static Region2 buildRegion(IdList idList) {
        return new RegionBuilder2().idList(idList);
    }

    /**
     * Any exception while building or walking the region gives null, not a partial result.
     */
    public static PathSegments convert(IdList idList) {
        try {
            return toShape(buildRegion(idList));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The figures as a native path: lines and cubic curves in order, each closed figure closed.
     */
    static RecordingPath createPath(PathSegments segments) {
        RecordingPath path = new RecordingPath();
        // Each figure starts its own subpath. A figure with no points adds no move and is not
        // closed.
        for (Path2 figure : segments.getSegments()) {
            boolean started = false;
            for (TreeNode6 node : figure.getPoints()) {
                if (node instanceof PackedColor) {
                    PackedColor curve = (PackedColor) node;
                    // A curve's own start point is used only when it opens the figure; later
                    // curves continue from the current point.
                    if (!started) {
                        path.moveTo(xOf(curve.getFirstRaw()), PackedPoint.getY(curve.getFirstRaw()));
                        started = true;
                    }
                    path.cubicTo(xOf(curve.getSecond()), PackedPoint.getY(curve.getSecond()),
                            xOf(curve.getThird()), PackedPoint.getY(curve.getThird()),
                            xOf(curve.getFourthRaw()), PackedPoint.getY(curve.getFourthRaw()));
                } else if (node instanceof LineSegment) {
                    LongList points = ((LineSegment) node).getPoints();
                    // The first point of a figure becomes the move target, and each point after
                    // it, across every line segment of the figure, draws a line.
                    for (int i = 0; i < points.size(); i++) {
                        long point = points.get(i);
                        if (!started) {
                            path.moveTo(xOf(point), PackedPoint.getY(point));
                            started = true;
                        } else {
                            path.lineTo(xOf(point), PackedPoint.getY(point));
                        }
                    }
                }
            }
            if (started && figure.isClosed()) {
                path.close();
            }
        }
        return path;
    }

    /**
     * x is stored as raw float bits in the low 32 bits of a packed point.
     */
    private static float xOf(long point) {
        return Float.intBitsToFloat((int) point);
    }

    /**
     * Each rectangle of the region becomes one figure, converted from edges to position and size;
     * for example, left 10, top 20, right 30, bottom 50 gives (10, 20, 20, 30).
     */
    private static PathSegments toShape(Region2 region2) {
        PathSegments pathSegments = new PathSegments();
        RegionIterator regionIterator = new RegionIterator(region2.getNativeRegion());
        Rect rect = new Rect();
        while (regionIterator.next(rect)) {
            pathSegments.getSegments().add(Path2.fromRectangle(new Rectangle(
                    rect.left,
                    rect.top,
                    rect.width(),
                    rect.height()
            )));
        }
        return pathSegments;
    }

    /**
     * Visitor that leaves its result in the region field after each visit. Nested visits overwrite
     * that field, so each sub-result must be held in a local before the next visit starts.
     */
    private static final class RegionBuilder2 implements PathVisitor2 {
        private Region2 region;

        @Override
        public final void visitBounds(BoundsShape boundsShape) {
            // A bounds shape becomes a region covering exactly those bounds.
            this.region = new Region2(boundsShape.getBounds());
        }

        @Override
        public final void begin() {
            // Leaves a new, empty region as the result.
            this.region = new Region2();
            this.region.makeEmpty();
        }

        @Override
        public final void end() {
            // Leaves a new, infinite region as the result.
            this.region = new Region2();
            this.region.makeInfinite();
        }

        @Override
        public final void visitCombined(CombinedShape combinedShape) {
            // The second operand is built first and kept in other, because building the first
            // operand reuses and overwrites the region field.
            Region2 other = idList(combinedShape.getSecond());
            try {
                this.region = idList(combinedShape.getFirst());
                // Modes 1 to 5 map to intersect, union, xor, exclude and complement, each applied
                // to the first region with other. Any other mode leaves the first region
                // unchanged.
                switch (combinedShape.getMode()) {
                    case 1:
                        Region2 region = this.region;
                        region.intersect(other);
                        break;
                    case 2:
                        Region2 region2 = this.region;
                        region2.union(other);
                        break;
                    case 3:
                        Region2 region3 = this.region;
                        region3.xor(other);
                        break;
                    case 4:
                        Region2 region4 = this.region;
                        region4.exclude(other);
                        break;
                    case 5:
                        Region2 region5 = this.region;
                        region5.complement(other);
                        break;
                }
            } finally {
                // other is released in every case, once the combination is done or has failed.
                if (other != null) {
                    other.release();
                }
            }
        }

        @Override
        public final void visitBuilder(ForwardingBuilder forwardingBuilder) {
            // The builder's figures are turned into a native path, and the region is made from
            // that path.
            RecordingPath recordingPath = createPath(forwardingBuilder.getBuilder());
            try {
                this.region = new Region2(recordingPath);
                return;
            } catch (Throwable th) {
                throw th;
            }
        }

        /**
         * Runs the visitor over one node and returns whatever region the visit left in the field.
         */
        public final Region2 idList(IdList idList) {
            try {
                idList.accept(this);
                return this.region;
            } catch (Exception e) {
                Region2 region2 = this.region;
                if (region2 != null) {
                    region2.release();
                }
                return this.region;
            }
        }
    }
}
