package app.core;

/**
 * A path leaf of a drawing tree: its outline ({@link PathSegments}), the pen that strokes it
 * (its state, a {@link StrokeStyle}), the paint that fills it (its clip, a {@link Template}) and
 * the transform from its coordinates to its group's, each of which may be null.
 */
public class PathElement extends Document implements KeyPairSource {

    private PathSegments path;

    private StrokeStyle state;

    private Template clip;

    private Transformable link;

    private FloatMatrix transform;

    /** A path with an empty outline. */
    public PathElement() {
        this(new PathSegments());
    }

    public PathElement(PathSegments path) {
        this.path = path;
    }

    /** A path with an empty outline stroked by state. */
    public PathElement(StrokeStyle state) {
        this(new PathSegments());
        this.state = state;
    }

    // ---- factories

    /** A closed outline around the rectangle. */
    public static PathElement fromRect(Rectangle rect) {
        return new PathElement(PathSegments.fromRect(rect));
    }

    /** Same as {@link #fromRect(Rectangle)}. */
    public static PathElement fromRectangle(Rectangle rect) {
        return fromRect(rect);
    }

    /** Same as {@link #fromRect(Rectangle)}. */
    public static PathElement of(Rectangle rect) {
        return fromRect(rect);
    }

    /** Same as {@link #fromRect(Rectangle)}. */
    public static PathElement create(Rectangle rect) {
        return fromRect(rect);
    }

    /** Same as {@link #fromRect(Rectangle)}. */
    public static PathElement rect(Rectangle rect) {
        return fromRect(rect);
    }

    /** Same as {@link #fromRect(Rectangle)}. */
    public static PathElement ofRect(Rectangle rect) {
        return fromRect(rect);
    }

    /** Same as {@link #fromRect(Rectangle)}. */
    public static PathElement forRectangle(Rectangle rect) {
        return fromRect(rect);
    }

    /** Same as {@link #fromRect(Rectangle)}. */
    public static PathElement fromBounds(Rectangle rect) {
        return fromRect(rect);
    }

    /** A closed outline around the rectangle, stroked by state. */
    public static PathElement rectOf(Rectangle rect, StrokeStyle state) {
        PathElement element = fromRect(rect);
        element.state = state;
        return element;
    }

    /**
     * An outline through the points: with curves a chain of cubic Beziers, otherwise a polyline;
     * closed joins the end to the start.
     */
    public static PathElement fromPoints(long[] points, boolean curves, boolean closed) {
        return new PathElement(PathSegments.fromLongs(points, curves, closed));
    }

    /** Same as {@link #fromPoints(long[], boolean, boolean)}. */
    public static PathElement create(long[] points, boolean curves, boolean closed) {
        return fromPoints(points, curves, closed);
    }

    /** Same as {@link #fromPoints(long[], boolean, boolean)}. */
    public static PathElement createPath(long[] points, boolean curves, boolean closed) {
        return fromPoints(points, curves, closed);
    }

    /** Same as {@link #fromPoints(long[], boolean, boolean)}. */
    public static PathElement polygon(long[] points, boolean curves, boolean closed) {
        return fromPoints(points, curves, closed);
    }

    /** Same as {@link #fromPoints(long[], boolean, boolean)}. */
    public static PathElement create(LongList points, boolean curves, boolean closed) {
        return new PathElement(PathSegments.fromPath(points, curves, closed));
    }

    /** A single line from start to end. */
    public static PathElement line(long start, long end) {
        return new PathElement(PathSegments.fromPoint(start, end));
    }

    /** A single line from start to end, stroked by state. */
    public static PathElement line(long start, long end, StrokeStyle state) {
        PathElement element = line(start, end);
        element.state = state;
        return element;
    }

    /** Same as {@link #line(long, long)}. */
    public static PathElement of(long start, long end) {
        return line(start, end);
    }

    /** Same as {@link #line(long, long)}. */
    public static PathElement createLine(long start, long end) {
        return line(start, end);
    }

    /** Same as {@link #line(long, long)}. */
    public static PathElement lineBetween(long start, long end) {
        return line(start, end);
    }

    // ---- node

    @Override
    public void accept(ContentVisitor visitor) {
        visitor.visitPathElement(this);
    }

    /** A deep copy: outline, pen, paint and transform are copied too. */
    public final PathElement copy() {
        PathElement copy = (PathElement) copyState();
        copy.path = path != null ? path.copy() : null;
        copy.state = state != null ? state.copy() : null;
        copy.clip = clip != null ? clip.copy() : null;
        copy.transform = transform != null ? transform.copy() : null;
        return copy;
    }

    /** Same as {@link #copy()}. */
    public final Object cloneShape() {
        return copy();
    }

    /** Maps the outline through the matrix. */
    public final void applyTransform(FloatMatrix matrix) {
        if (path != null) {
            path.drawTo(matrix);
        }
    }

    // ---- outline

    public final PathSegments getPath() {
        return path;
    }

    public final void setPath(PathSegments path) {
        this.path = path;
    }

    /** Same as {@link #getPath()}. */
    public final PathSegments getGeometry() {
        return path;
    }

    /**
     * The path the element is clipped to: none, its groups clip it. (Clipping it to its own
     * outline would cut a stroke in half and a straight line away.)
     */
    public final PathSegments getPublicKey() {
        return null;
    }

    // ---- pen

    public final StrokeStyle getState() {
        return state;
    }

    public final void setState(StrokeStyle state) {
        this.state = state;
    }

    /** Same as {@link #getState()}. */
    public final StrokeStyle getStroke() {
        return state;
    }

    /** Same as {@link #setState(StrokeStyle)}. */
    public final void setStroke(StrokeStyle stroke) {
        this.state = stroke;
    }

    // ---- paint

    public final Template getClip() {
        return clip;
    }

    public final void setClip(Template clip) {
        this.clip = clip;
    }

    /** The link (a NamedValue3) the element is the area of; null for none. */
    public final Transformable getLink() {
        return link;
    }

    public final void setLink(Transformable link) {
        this.link = link;
    }

    /** Same as {@link #getClip()}. */
    public final Template getFill() {
        return clip;
    }

    /** Same as {@link #setClip(Template)}. */
    public final void setFill(Template fill) {
        this.clip = fill;
    }

    /** Same as {@link #setClip(Template)}. */
    public final void setTemplate(Template template) {
        this.clip = template;
    }

    // ---- transform

    public final FloatMatrix getTransform() {
        return transform;
    }

    public final void setTransform(FloatMatrix transform) {
        this.transform = transform;
    }

    /** Same as {@link #getTransform()}. */
    public final FloatMatrix getCurrent() {
        return transform;
    }

    /** Same as {@link #setTransform(FloatMatrix)}. */
    public final void setCurrent(FloatMatrix transform) {
        this.transform = transform;
    }

    /** Same as {@link #getTransform()}. */
    public final FloatMatrix getMatrix() {
        return transform;
    }

    /** Same as {@link #setTransform(FloatMatrix)}. */
    public final void setMatrix(FloatMatrix transform) {
        this.transform = transform;
    }

    /**
     * True when drawing the element shows something: a fill that is not fully transparent, or a
     * stroke of some width whose paint is not fully transparent.
     */
    public final boolean isVisible() {
        Template fill = getClip();
        if (fill != null && !isClear(fill)) {
            return true;
        }
        StrokeStyle stroke = getState();
        return stroke != null && stroke.getWidth() > 0 && stroke.getBrush() != null && !isClear(stroke.getBrush());
    }

    private static boolean isClear(Template paint) {
        return paint instanceof ColorOperator && ((ColorOperator) paint).getColor().isTransparent();
    }
}
