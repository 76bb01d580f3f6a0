/*
 * Flattens a chart part's custom geometry into two arrays: one of segment types and one of points.
 * The constructor builds the geometry with ShapeBuilder6 and visits it with this object as the
 * visitor. The path callbacks append segment records and coordinate values to two lists.
 * Afterwards the constructor copies the records into segmentArray and pairs consecutive
 * coordinates into Point2 values. checkPath arms a pending move, so the next emitted point becomes
 * a move rather than a line. Each visited path element ends with a type 4 record. The arrays are
 * fixed once the constructor returns.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.Casts;
import app.core.ContentVisitor;
import app.core.LineSegment;
import app.core.MathUtil;
import app.core.Lists;
import app.core.PackedColor;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import app.core.ValueChecker;

final class PathBuilder2 extends ContentVisitor implements ValueChecker {

    private ChartPart owner;
    private ScaledCanvas renderer;
    /**
     * Filled only during the constructor's visit; afterwards only the array copies are read.
     */
    private ArrayList<PathSegmentType> segments;
    private ArrayList<Coordinate> coords;
    /**
     * Set by checkPath and cleared as soon as the first point of that path is emitted as a move.
     */
    private boolean hasPendingMove;
    private PathSegmentType[] segmentArray;
    private Point2[] pairArray;

    PathBuilder2(ChartPart element, ScaledCanvas renderer) {
        this.segments = new ArrayList<>();
        this.coords = new ArrayList<>();
        owner = element;
        this.renderer = renderer;
        // Must run before the copies below, or both arrays would come out empty.
        registerListener();
        segmentArray = new PathSegmentType[segments.size()];
        for (int index = 0; index < segments.size(); index++) {
            segmentArray[index] = segments.get(index);
        }
        // coordinates are stored as consecutive x/y values
        pairArray = new Point2[coords.size()/2];
        // Point n is built from coordinates 2n and 2n+1. For example, six coordinates give three
        // points, and the second point uses coordinates 2 and 3.
        for (int pair = 0; pair < (coords.size()/2); pair++) {
            pairArray[pair] = new Point2(coords.get(2*pair),
                    coords.get(2*pair+1));
        }
    }

    /**
     * A single type 1 record covers all three points, so it contributes six coordinates.
     */
    private void addCubicTo(long[] pts) {
        Lists.addAndGetIndex(segments, new PathSegmentType((int)1,
                (int)1));
        for (int index = 0; index < 3; index++) {
            addCoordinates(pts[index]);
        }
    }

    private void addCoordinates(long pt) {
        // x is the float held in the low 32 bits of the packed point and y is read with
        // PackedPoint.getY. Both are rounded.
        Lists.addAndGetIndex(coords, new Coordinate(MathUtil.round(Float.intBitsToFloat((int)pt))));
        Lists.addAndGetIndex(coords, new Coordinate(MathUtil.round(PackedPoint.getY(pt))));
    }

    private void registerListener() {
        DmlShape props = (DmlShape)Casts.tryCast(owner.getCanvasSnapshot(),
                DmlShape.class);
        // When the snapshot is not a DmlShape, nothing is collected and both arrays end up with
        // zero length.
        if (props == null) {
            return;
        } else {
            CustomGeometry settings = props.getFillFormat();
            app.core.Options fill = ShapeBuilder6.build(settings, renderer);
            fill.accept(this);
        }
    }

    private void addLineTo(long pt) {
        Lists.addAndGetIndex(segments, new PathSegmentType((int)0,
                (int)1));
        addCoordinates(pt);
    }

    private void addMoveTo(long pt) {
        Lists.addAndGetIndex(segments, new PathSegmentType((int)2,
                (int)0));
        addCoordinates(pt);
    }

    final Point2[] getPairArray() {
        return pairArray;
    }

    final PathSegmentType[] getSegmentArray() {
        return segmentArray;
    }

    @Override
    public final void visitPathElement(PathElement pathShape) {
        pathShape.getPath().applyTo(this);
        // The marker record is added after the element's path has emitted all its segments, and it
        // carries no coordinates.
        Lists.addAndGetIndex(segments, new PathSegmentType((int)4,
                (int)0));
    }

    @Override
    public final boolean verifyPath(Path2 path) {
        // A closed path adds a type 3 record with no coordinates. The method returns true either
        // way.
        if (path.isClosed()) {
            Lists.addAndGetIndex(segments, new PathSegmentType((int)3,
                    (int)1));
        }
        return true;
    }

    @Override
    public final boolean checkColor(PackedColor cubicCurveTo) {
        // The curve's start point opens the path as a move when a move is pending, and otherwise
        // joins it with a line. The three remaining points then follow as one cubic record.
        if (hasPendingMove) {
            addMoveTo(cubicCurveTo.getFirstRaw());
            hasPendingMove = false;
        } else {
            addLineTo(cubicCurveTo.getFirstRaw());
        }
        addCubicTo(new long[] {
                cubicCurveTo.getSecond(),
                cubicCurveTo.getThird(),
                cubicCurveTo.getFourthRaw()
        });
        return true;
    }

    @Override
    public final boolean checkPath(Path2 rectangle) {
        // Only arms the pending move; no record or coordinate is added here.
        hasPendingMove = true;
        return true;
    }

    @Override
    public final boolean checkSegment(LineSegment lineTo) {
        if (lineTo.getPoints().getCount() > 0) {
            for (int index = 0; index < lineTo.getPoints().getCount(); index++) {
                if (hasPendingMove) {
                    // The pending flag can only be set on the first pass, so point 0 becomes the
                    // move. The remaining points become lines. With no pending move, every point,
                    // point 0 included, becomes a line.
                    addMoveTo(lineTo.getPoints().getPoint((int)0));
                    hasPendingMove = false;
                } else {
                    addLineTo(lineTo.getPoints().getPoint(index));
                }
            }
        }
        return true;
    }

}
