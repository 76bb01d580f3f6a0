package app.core;

/**
 * A {@link Page} holding two float arrays and an array of {@link GradientStop}s, which are copied deeply.
 * <p>
 * An instance of this class is mutable.
 *
 */
public abstract class SkinnedShape extends Page {

    private float[] weights;
    private float[] normals;
    private GradientStop[] bones;
    private int spreadMethod;

    /**
     * Creates a new shape of the given type.
     *
     * @param type the type.
     */
    protected SkinnedShape(int type) {
        super(type);
    }

    /**
     * Duplicates this shape, including copies of its arrays and stops.
     */
    @Override
    public Template copy() {

        SkinnedShape mesh;

        // The arrays are cloned and the stops copied below, so the copy shares none of them with
        // this shape.
        mesh = (SkinnedShape) super.copy();
        if (weights != null) {

            mesh.weights = weights.clone();
        }

        if (normals != null) {

            mesh.normals = normals.clone();
        }

        if (bones != null) {

            mesh.bones = new GradientStop[bones.length];
            for (int i = 0; i < bones.length; ++i) {

                // Each stop is copied with its own copy(); a null element throws
                // NullPointerException.
                mesh.bones[i] = bones[i].copy();
            }
        }

        return mesh;
    }

    /**
     * Converts the value of each stop with the given codec.
     */
    @Override
    public void apply(Codec codec) {

        // No stops means nothing to convert.
        if (bones == null) {
            return;
        }

        for (int i = 0; i < bones.length; ++i) {

            bones[i].setColor(codec.convert(bones[i].getColor()));
        }
    }

    public final float[] getWeights() {

        return weights;
    }

    public final float[] getNormals() {

        return normals;
    }

    public final GradientStop[] getBones() {

        return bones;
    }

    /** How the gradient continues beyond its ends: pad, reflect or repeat, as the writers number them. */
    public final int getSpreadMethod() {

        return spreadMethod;
    }

    public final void setSpreadMethod(final int spreadMethod) {

        this.spreadMethod = spreadMethod;
    }

    /** Same as {@link #getSpreadMethod()}. */
    public final int getSpreadMode() {

        return spreadMethod;
    }

    /** Same as {@link #getWeights()}: the domain of the gradient. */
    public final float[] getDomain() {

        return getWeights();
    }

    /** Same as {@link #setWeights(float[])}. */
    public final void setDomain(final float[] domain) {

        setWeights(domain);
    }

    /** Same as {@link #getWeights()}: the blend positions of a linear gradient (0 to 1 along it). */
    public final float[] getPositions() {

        return getWeights();
    }

    /** Same as {@link #getNormals()}: the blend factors of a linear gradient, one per position. */
    public final float[] getOffsets() {

        return getNormals();
    }

    /** Same as {@link #getNormals()}: the coordinates of the gradient. */
    public final float[] getCoords() {

        return getNormals();
    }

    /** Same as {@link #setNormals(float[])}. */
    public final void setCoords(final float[] coords) {

        setNormals(coords);
    }

    /** Same as {@link #getMatrix()}: the transform of the gradient, or null. */
    public final FloatMatrix getTransform() {

        return getMatrix();
    }

    /** Same as {@link #getBones()}: the gradient stops. */
    public final GradientStop[] getStops() {

        return getBones();
    }

    /** Same as {@link #setBones(GradientStop[])}. */
    public final void setStops(final GradientStop[] stops) {

        setBones(stops);
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through this shape.
     * The same applies to the other setters.
     */
    public final void setWeights(final float[]contents) {

        this.weights = contents;
    }

    public final void setNormals(final float[]contents) {

        this.normals = contents;
    }

    public final void setBones(final GradientStop[]contents) {

        this.bones = contents;
    }
}
