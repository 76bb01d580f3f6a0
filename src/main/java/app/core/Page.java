package app.core;

/**
 * A paint that is more than a flat colour (an image, a gradient or a pattern): it keeps the
 * transform from its own space to the space of the shape it fills, and a counter its writers use.
 */
public abstract class Page extends Template {

    private FloatMatrix matrix;

    private int counter;

    protected Page(int type) {
        super(type);
    }

    /** Lets the codec convert what the paint holds; {@link #applyVisitor(Codec)} does the work. */
    @Override
    public void apply(Codec codec) {
        applyVisitor(codec);
    }

    /** Converts the data the paint holds with the codec; nothing for a paint without such data. */
    public void applyVisitor(Codec codec) {
    }

    /** A copy with its own transform. */
    @Override
    public Template copy() {
        Page copy = (Page) super.copy();
        if (matrix != null) {
            copy.matrix = matrix.copy();
        }
        return copy;
    }

    /** The transform from the paint's space to the shape's, or null for none. */
    public final FloatMatrix getMatrix() {
        return matrix;
    }

    public final void setMatrix(FloatMatrix matrix) {
        this.matrix = matrix;
    }

    /** Same as {@link #setMatrix(FloatMatrix)}. */
    public final void setTransform(FloatMatrix matrix) {
        this.matrix = matrix;
    }

    public final int getCounter() {
        return counter;
    }

    public final void setCounter(int counter) {
        this.counter = counter;
    }
}
