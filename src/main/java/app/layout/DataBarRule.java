package app.layout;

import app.core.Color2;
import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;
import java.util.ArrayList;

/**
 * Draws the data bar of a conditional-format rule for one cell: a bar in the rule's colour whose
 * length goes from the shortest length (at or below the lower point) to the longest length (at or
 * above the upper point) as percents of the cell width, growing from the left edge, or from the
 * right edge for a right-to-left bar.
 */
class DataBarRule extends BaseRenderer2 {

    /** The data bar settings of the rule. */
    private final LineEntry bar;

    DataBarRule(EvalContext context, double value, LineEntry bar) {
        super(context, value);
        this.bar = bar;
    }

    @Override
    ParentEntry getOwner() {
        return this.bar.condition;
    }

    /**
     * The value of a point of the bar; a missing point stands for the lowest value (lower) or the
     * highest value (upper) of the rule's cells. NaN when the point gives no number.
     */
    private double pointValue(ObjectItem point, boolean upper) {
        if (point == null) {
            point = new ObjectItem(this.bar.condition);
            point.setType(upper ? 1 : 2);
        }
        EvalContext ctx = createEvalContext();
        Operand result = point.evaluate(ctx);
        ctx.release();
        return result != null && result.isNumber() ? ((NumberValue2) result).doubleValue() : Double.NaN;
    }

    /**
     * The bar for rect, or null when the bounds give no number or the bar has no length. Equal
     * bounds give the longest bar for a value at or above them and the shortest below.
     */
    @Override
    public DrawGroup createShape(Rect3 rect, double[] scales, int horizontalAlignment, int verticalAlignment) {
        try {
            double min = pointValue(this.bar.getMinPoint(), false);
            double max = pointValue(this.bar.getMaxPoint(), true);
            if (Double.isNaN(min) || Double.isNaN(max)) {
                return null;
            }
            double ratio;
            if (max == min) {
                ratio = this.value >= max ? 1.0 : 0.0;
            } else {
                ratio = Math.max(0.0, Math.min(1.0, (this.value - min) / (max - min)));
            }
            double percent = this.bar.getMinLength() + (this.bar.getMaxLength() - this.bar.getMinLength()) * ratio;
            float width = (float) (rect.getWidth() * percent / 100.0);
            if (width <= 0f) {
                return null;
            }
            float x = this.bar.getDirection() == 2 ? rect.getRight() - width : rect.getLeft();
            // Without a colour of its own the bar takes the application's default bar blue.
            Color2 color = new Color2(0xFF638EC6);
            if (this.bar.getColor() != null) {
                Workbook2 workbook = this.context.workbook;
                color = this.bar.getColor().resolveDefault(workbook == null ? null : workbook.getContext());
            }
            DrawGroup group = new DrawGroup();
            FilledShape shape = new FilledShape(new Rect3(x, rect.getTop(), width, rect.getHeight()));
            shape.setFill(new ColorFill(color));
            group.add(shape);
            return group;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public ArrayList createPath(Rect3 rect) {
        return null;
    }

    @Override
    public boolean showsValue() {
        return this.bar.isShowValue();
    }
}
