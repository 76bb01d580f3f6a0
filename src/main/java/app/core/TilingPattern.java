package app.core;

/**
 * A path gradient paint: colours run from a centre point, with its own colour, out to the
 * outline of a path, with the surround colours; the stops (the bones of the shape) and the two
 * float arrays (domain and coordinates) shape the blend as for other gradients.
 */
public class TilingPattern extends SkinnedShape {

    /** The kind of paint of a path gradient. */
    private static final int PATH_GRADIENT = 5;

    private PathSegments path;

    private long center;

    private ColorOperator fallback;

    private Color2[] colors;

    private int tileMode;

    private Rectangle bounds;

    /** A path gradient over path with its centre at center (a packed point). */
    public TilingPattern(PathSegments path, long center) {
        super(PATH_GRADIENT);
        this.path = path;
        this.center = center;
    }

    /** A copy with its own outline and colour array. */
    @Override
    public Template copy() {
        TilingPattern copy = (TilingPattern) super.copy();
        if (path != null) {
            copy.path = path.copy();
        }
        if (colors != null) {
            copy.colors = colors.clone();
        }
        return copy;
    }

    /** The outline the colours run out to. */
    public final PathSegments getPath() {
        return path;
    }

    /** Same as {@link #getPath()}. */
    /** Sets the outline the gradient follows (the counterpart of getPath). */
    public final void setPath(PathSegments path) {
        this.path = path;
    }

    public final PathSegments getShape() {
        return path;
    }

    /** Same as {@link #getPath()}. */
    public final PathSegments getContent() {
        return path;
    }

    /** The centre point, packed. */
    public final long getCenter() {
        return center;
    }

    public final void setCenter(long center) {
        this.center = center;
    }

    /** Same as {@link #getCenter()}. */
    public final long getOrigin() {
        return center;
    }

    /** Same as {@link #setCenter(long)}. */
    public final void setOrigin(long origin) {
        this.center = origin;
    }

    /** The paint of the centre point, or null for the default. */
    public final ColorOperator getFallback() {
        return fallback;
    }

    public final void setFallback(ColorOperator fallback) {
        this.fallback = fallback;
    }

    /** The colours at the outline, or null. */
    public final Color2[] getColors() {
        return colors;
    }

    public final void setColors(Color2[] colors) {
        this.colors = colors;
    }

    /** How the paint repeats outside the outline. */
    public final int getTileMode() {
        return tileMode;
    }

    public final void setTileMode(int tileMode) {
        this.tileMode = tileMode;
    }

    /** The area the paint was laid out for, or null. */
    public final Rectangle getBounds() {
        return bounds;
    }

    public final void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }
}
