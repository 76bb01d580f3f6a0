package app.layout;

/**
 * A value of a custom shape's enhanced geometry (a parameter of its ODF enhanced path or a term of
 * its formulas), evaluated in the shape's context (ContextHolder). getValue() is the value; the
 * kinds of value give it under their own names -- getMeasure() (a named measure of the shape,
 * MeasureShape) and getSpacing() (a constant, FixedSpacing) -- each of which passes on to the next
 * unless a kind overrides it; a value with none of its own is 0.
 */
abstract class ShapeBase2 {

    private final ContextHolder context;

    ShapeBase2(ContextHolder context) {
        this.context = context;
    }

    /** The context the value is evaluated in. */
    ContextHolder getContext() {
        return this.context;
    }

    /** The value. */
    float getValue() {
        return getMeasure();
    }

    float getMeasure() {
        return getSpacing();
    }

    float getSpacing() {
        return 0.0F;
    }
}
