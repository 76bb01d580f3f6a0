/*
 * Rebuilds path elements with every coordinate passed through the subclass's mapCoordinate.
 * transformAll stores its arguments, measures each source size into scaledSizes, then lets the
 * options drive this visitor. For each PathElement a fresh segment builder is filled through the
 * check callbacks: checkPath opens a new Path2, and checkColor and checkSegment append mapped
 * nodes to it, so checkPath must come first for each path. Each rebuilt element keeps the source
 * state and clip and goes into the array transformAll returns.
 */
package app.layout2;

import app.core.ContentVisitor;
import app.core.ValueChecker;
import app.core.Path2;
import app.core.PathSegments;
import app.core.PathElement;
import app.core.Options;
import app.core.Rectangle;
import app.core.PackedColor;
import app.core.LineSegment;
import app.core.Lists;
import app.core.PathMeasures;
import java.util.ArrayList;

abstract class CoordinateMapperBase extends ContentVisitor implements ValueChecker
{
    /**
     * The Path2 most recently opened by checkPath; the node callbacks append to it.
     */
    private Path2 currentPoint;
    private PathSegments pathBuilder;
    private ArrayList<PathElement> resultList;

    protected Path2[] sourceSizes;
    protected float[] scaledSizes;
    protected boolean keepStructure;
    protected Rectangle transformMode = Rectangle.EMPTY;

    /**
     * Applied to each raw color component and segment point; the result replaces the value one for
     * one.
     */
    protected abstract long mapCoordinate(long value);

    final PathElement[] transformAll(Options options, Rectangle mode, Path2[] sizes, boolean keepStructure)
    {
        this.keepStructure = keepStructure;
        // A new list per call, so results from an earlier call are not carried over.
        this.resultList = new ArrayList<>();
        this.sourceSizes = sizes;
        this.transformMode = mode;
        this.computeScales();
        options.accept(this);
        return this.resultList.toArray(new PathElement[0]);
    }

    protected void computeScales()
    {
        // One measure per source size at the same index; an empty sizes array gives an empty one.
        this.scaledSizes = new float[this.sourceSizes.length];

        for (int index = 0; index < this.sourceSizes.length; index++)
        {
            this.scaledSizes[index] = PathMeasures.measure(this.sourceSizes[index]);
        }
    }

    @Override
    public final boolean checkPath(Path2 path)
    {
        this.currentPoint = new Path2();
        this.currentPoint.setClosed(path.isClosed());
        Lists.addAndGetIndex(this.pathBuilder.getSegments(), this.currentPoint);
        return true;
    }

    @Override
    public final boolean verifyPath(Path2 path)
    {
        return true;
    }

    @Override
    public final boolean checkColor(PackedColor source)
    {
        PackedColor mapped = new PackedColor(
                this.mapCoordinate(source.getFirstRaw()),
                this.mapCoordinate(source.getSecond()),
                this.mapCoordinate(source.getThird()),
                this.mapCoordinate(source.getFourthRaw()));
        Lists.addAndGetIndex(this.currentPoint.getNodes(), mapped);
        return true;
    }

    @Override
    public final boolean checkSegment(LineSegment source)
    {
        LineSegment mapped = new LineSegment();

        for (int index = 0; index < source.getPoints().size(); index++)
        {
            mapped.getPoints().add(this.mapCoordinate(source.getPoints().get(index)));
        }

        Lists.addAndGetIndex(this.currentPoint.getNodes(), mapped);
        return true;
    }

    @Override
    public void visitPathElement(PathElement element)
    {
        this.pathBuilder = new PathSegments();
        element.getPath().applyTo(this);
        PathElement mappedElement = new PathElement(this.pathBuilder);
        mappedElement.setState(element.getState());
        mappedElement.setClip(element.getClip());
        Lists.addAndGetIndex(this.resultList, mappedElement);
        // The mapped element is appended before the base call, so anything appended while the base
        // visitor runs lands after it.
        super.visitPathElement(element);
    }
}
