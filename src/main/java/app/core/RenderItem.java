/*
 * A drawable path element that carries its own stroke settings, a clip template, a PathSegments
 * value and a transform, each optional. Static factories build it from rectangles, lines, a point
 * or point lists. copy and copyWithPath deep-copy the optional parts, and isInvisible decides from
 * the stroke and the clip template whether anything shows. getPublicKey and
 * setTransform(PathSegments) share getMatrix's field, and getCurrent and setCurrent share
 * getTransform's.
 */
package app.core;

public class RenderItem
    extends Document
    implements Holder, Transformable2, KeyPairSource {

    /**
     * Stroke settings; null counts as no visible stroke in isInvisible.
     */
    private StrokeStyle state;
    private Path2 path;
    private PathSegments matrix;
    /**
     * Stored apart from the path; applyTransform changes the path and leaves this field alone.
     */
    private FloatMatrix transform;
    /**
     * Paint checked by isInvisible after the stroke.
     */
    private Template clip;

    public RenderItem() {
        this(new Path2(), null);
    }

    public RenderItem(Path2 p) {
        this(p, null);
    }

    private RenderItem(Path2 p, StrokeStyle s) {
        path = p;
        state = s;
    }

    public RenderItem(StrokeStyle s) {
        this(new Path2(), s);
    }

    public static RenderItem fromRectangle(Rectangle t) {
        return new RenderItem(Path2.fromRectangle(t));
    }

    public static RenderItem line(long p1, long p2) {
        return new RenderItem(Path2.line(p1, p2));
    }

    public static RenderItem line(long p1, long p2, StrokeStyle s) {
        return new RenderItem(Path2.line(p1, p2), s);
    }

    /**
     * Builds a 2 by 2 square centred on the point: (10, 5) gives the rectangle from (9, 4) to (11,
     * 6).
     */
    public static RenderItem point(long pt, StrokeStyle s) {
        // the low 32 bits of the packed point hold the float bits of x
        RenderItem item = fromRectangle(new Rectangle(Float.intBitsToFloat((int) pt) - 1.0F, PackedPoint.getY(pt) - 1.0F, 2.0F, 2.0F));
        item.state = s;
        return item;
    }

    public static RenderItem fromPoints(LongList pts, boolean even, boolean freeze) {
        return new RenderItem(Path2.fromPoints(pts, even, freeze));
    }

    public static RenderItem fromRectangle(Rectangle t, StrokeStyle s) {
        return new RenderItem(Path2.fromRectangle(t), s);
    }

    public static RenderItem fromPoints(long[] pts, boolean even, boolean freeze) {
        return new RenderItem(Path2.fromPoints(pts, even, freeze));
    }

    /** The clip path, or null. */
    public final PathSegments getMatrix() {
        return matrix;
    }

    public final void setMatrix(PathSegments m) {
        matrix = m;
    }

    /** Same as {@link #getMatrix()}. */
    @Override
    public final PathSegments getPublicKey() {
        return matrix;
    }

    /** Same as {@link #setMatrix(PathSegments)}. */
    @Override
    public final void setTransform(PathSegments m) {
        matrix = m;
    }

    public final Document copyElement() {
        return copy();
    }

    @Override
    public final void accept(ContentVisitor visitor) {
        visitor.visitRenderItem(this);
    }

    /**
     * True only when the stroke shows nothing (no state, zero width, no brush or a transparent
     * solid brush) and the clip template is absent or a transparent solid colour; a width-1 stroke
     * with an opaque brush gives false.
     */
    public final boolean isInvisible() {
        boolean light = state == null || MathUtil.isZero(state.getWidth());
        if (!light) {
            light = state.getBrush() == null || isClear(state.getBrush());
        }
        if (light) {
            light = clip == null || isClear(clip);
        }
        return light;
    }

    /** True for a solid paint whose colour is fully transparent. */
    private static boolean isClear(Template paint) {
        return paint instanceof ColorOperator && ((ColorOperator) paint).getColor().isTransparent();
    }

    /**
     * The new path is used as given, while state, clip, matrix and transform are copied when
     * present, so the result shares none of them with this item.
     */
    public final RenderItem copyWithPath(Path2 newPath) {
        RenderItem item = new RenderItem(newPath);
        if (state != null) {
            item.state = state.copy();
        }
        if (clip != null) {
            item.clip = clip.copy();
        }
        if (matrix != null) {
            item.matrix = matrix.copy();
        }
        if (transform != null) {
            item.transform = transform.copy();
        }
        return item;
    }

    /**
     * The given style is stored without copying.
     */
    public final void setState(StrokeStyle s) {
        state = s;
    }

    /**
     * Transforms the path in place; the stored transform is not updated.
     */
    public final void applyTransform(FloatMatrix u) {
        path.transform(u);
    }

    public final void setClip(Template c) {
        clip = c;
    }

    /**
     * Unlike copyWithPath, this also copies the path.
     */
    public final RenderItem copy() {
        return copyWithPath(path.copy());
    }

    public final Path2 getPath() {
        return path;
    }

    public final Template getClip() {
        return clip;
    }

    public final StrokeStyle getState() {
        return state;
    }

    public final FloatMatrix getTransform() {
        return transform;
    }

    public final void setTransform(FloatMatrix u) {
        transform = u;
    }

    /** The transform (see {@link #getTransform()}); null when there is none. */
    @Override
    public final FloatMatrix getCurrent() {
        return transform;
    }

    @Override
    public final void setCurrent(FloatMatrix value) {
        transform = value;
    }
}
