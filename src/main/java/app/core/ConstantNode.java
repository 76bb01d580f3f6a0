/*
 * Runs outline geometry through a PolygonClipper. Each path of a PathSegments is flattened into
 * one polygon of integer LongPoints, with coordinates multiplied by scale and rounded. The
 * clipper's result polygons are turned back into closed paths, with coordinates divided by scale.
 * transform runs a single outline on its own, and the combine overloads clip two outlines against
 * each other.
 */
package app.core;

import java.util.Iterator;

public final class ConstantNode implements NodeTransform {
    /**
     * Factor between the stored float coordinates and the integer grid the clipper works on; a
     * value of 1.0 skips the multiply and the divide.
     */
    private float scale;

    public ConstantNode(float scale) {
        this.scale = scale;
    }

    /**
     * Makes two passes over each path: the first adds up the point counts of all its segments to
     * size the collection, the second fills it, so every segment of one path ends up in the same
     * polygon.
     */
    private DefaultSequence pathToPoints(PathSegments pathSegments) {
        DefaultSequence defaultSequence = new DefaultSequence();

        Iterator it = pathSegments.getPaths().iterator();
        while (it.hasNext()) {
            Path2 path2 = (Path2) it.next();
            int i = 0;
            Iterator it2 = path2.getSegments().iterator();
            while (it2.hasNext()) {
                i += ((LineSegment) it2.next()).getPoints().size();
            }
            VfCollection vfCollection = new VfCollection(i);
            Iterator it3 = path2.getSegments().iterator();
            while (it3.hasNext()) {
                LineSegment lineSegment = (LineSegment) it3.next();
                i = 0;
                while (i < lineSegment.getPoints().size()) {
                    vfCollection.add(decodePoint(lineSegment.getPoints().get(i)));
                    i++;
                }
            }
            defaultSequence.add(vfCollection);
        }
        return defaultSequence;
    }

    private DefaultSequence shapeToPoints(PathElement pathElement) {
        return pathToPoints(pathElement.getPath());
    }

    private PathElement pointsToShape(DefaultSequence defaultSequence) {
        return new PathElement(pointsToPath(defaultSequence));
    }

    /**
     * Every output polygon becomes its own closed path holding a single LineSegment, so the
     * segment layout of the input is not kept.
     */
    private PathSegments pointsToPath(DefaultSequence defaultSequence) {
        PathSegments pathSegments = new PathSegments();
        Iterator<VfCollection> it = defaultSequence.iterator();
        while (it.hasNext()) {
            ObjectList vfCollection = (VfCollection) it.next();
            Path2 path2 = new Path2();
            path2.setClosed(true);
            LineSegment lineSegment = new LineSegment();
            Lists.addAndGetIndex(path2.getSegments(), lineSegment);
            for (int i = 0; i < vfCollection.getCount(); i++) {
                lineSegment.getPoints().add(encodePoint((LongPoint) vfCollection.get(i)));
            }
            Lists.addAndGetIndex(pathSegments.getPaths(), path2);
        }
        return pathSegments;
    }

    /**
     * Inverse of decodePoint: divides by scale before packing, e.g. with scale 100 the point (150,
     * -20) packs as 1.5 and -0.2.
     */
    private long encodePoint(LongPoint longPoint) {
        if (this.scale == 1.0f) {
            return PackedPoint.pack(longPoint.x, longPoint.y);
        }
        return PackedPoint.pack(longPoint.x / this.scale, longPoint.y / this.scale);
    }

    /**
     * Reads x as the float whose bits are the low 32 bits of the packed value and y through
     * PackedPoint.getY, then scales and rounds each; e.g. with scale 100, an x of 1.5f becomes
     * 150.
     */
    private LongPoint decodePoint(long j) {
        if (this.scale == 1.0f) {
            return new LongPoint(MathUtil.round(Float.intBitsToFloat((int) j)), MathUtil.round(PackedPoint.getY(j)));
        }
        return new LongPoint(MathUtil.round(Float.intBitsToFloat((int) j) * this.scale), MathUtil.round(PackedPoint.getY(j) * this.scale));
    }

    /**
     * Registers the first outline with role 1 and the second with role 0, the reverse of the
     * three-argument overload, and then runs operation 0.
     */
    public final PathSegments combine(PathSegments pathSegments, PathSegments pathSegments2) {
        PolygonClipper polygonClipper = new PolygonClipper();
        polygonClipper.addPaths(pathToPoints(pathSegments), 1);
        polygonClipper.addPaths(pathToPoints(pathSegments2), 0);
        DefaultSequence defaultSequence = new DefaultSequence();
        polygonClipper.execute(0, defaultSequence, 2);
        return pointsToPath(defaultSequence);
    }

    /**
     * Combines two outlines polygon by polygon (at this node's scale): operation 0 keeps what both
     * cover, 1 what either covers, 2 what the first covers and the second does not, 3 what
     * exactly one of them covers.
     */
    public final PathSegments combine(PathSegments first, PathSegments second, int operation) {
        PolygonClipper polygonClipper = new PolygonClipper();
        polygonClipper.addPaths(pathToPoints(first), 0);
        polygonClipper.addPaths(pathToPoints(second), 1);
        DefaultSequence defaultSequence = new DefaultSequence();
        polygonClipper.execute(operation, defaultSequence, 2);
        return pointsToPath(defaultSequence);
    }

    @Override
    public final PathElement transform(PathElement pathElement) {
        PolygonClipper polygonClipper = new PolygonClipper();
        polygonClipper.addPaths(shapeToPoints(pathElement), 0);
        DefaultSequence defaultSequence = new DefaultSequence();
        polygonClipper.execute(1, defaultSequence, 2);
        PathElement pointsToShape = pointsToShape(defaultSequence);
        if (pathElement.getClip() != null) {
            pointsToShape.setClip(pathElement.getClip().copy());
        }
        if (pathElement.getState() != null) {
            pointsToShape.setState(pathElement.getState().copy());
        }
        return pointsToShape;
    }
}
