package app.layout;

/**
 * Base of the small kind-tagged shape settings (ShapeLevel is kind 3): each reports its kind and
 * takes over the values of another setting of the same kind.
 */
public abstract class ShapeBase5 {
    /** The kind of setting (3 = a level/index pair, ShapeLevel). */
    public abstract int getKind();

    /** Takes over the values of source, which is of the same kind. */
    abstract void copyFrom(ShapeBase5 source);
}
