package app.layout;

import app.font.cff.DrawGroup;
import java.util.ArrayList;

/**
 * The base of a conditional-format renderer for one cell (Node draws the icon of an icon set,
 * GradientRenderer the colour of a colour scale). It keeps the evaluation context the rule is read
 * in and the cell's number value; CellLayout asks it for the image and whether the value is still
 * drawn beside it.
 */
abstract class BaseRenderer2 {

    /** The cell's evaluation context (a copy made for this renderer by StyleMerger). */
    protected EvalContext context;

    /** The cell's number value the rule's thresholds are compared with. */
    protected double value;

    BaseRenderer2(EvalContext context, double value) {
        this.context = context;
        this.value = value;
    }

    /**
     * A context for evaluating one of the rule's value objects (its minimum, maximum, thresholds):
     * a copy of the cell's context, so the evaluation leaves it unchanged. release() ends it.
     */
    EvalContext createEvalContext() {
        return new EvalContext(this.context);
    }

    /** The conditional-format rule this renderer draws. */
    abstract ParentEntry getOwner();

    /**
     * The drawing for the cell rectangle: scales are the x/y scale factors, then the horizontal and
     * vertical alignment of the cell (null when nothing is drawn).
     */
    public abstract DrawGroup createShape(Rect3 rect, double[] scales, int horizontalAlignment, int verticalAlignment);

    /**
     * The rendered image for rect as [buffer, width, height] (an icon: PNG bytes and 16 x 16), or
     * null when the renderer draws no image.
     */
    public abstract ArrayList createPath(Rect3 rect);

    /** Whether the cell's value is still drawn beside what this renderer draws. */
    public abstract boolean showsValue();
}
