/*
 * Paints one preset autoshape into the widget's bounds. An AutoShape is built from fixed static
 * path, guide and rectangle tables plus six adjust values, which the shape's own adjustments with
 * ids 327 to 332 can override. An empty fill is made transparent, Painter2 draws the shape, the
 * widget content is rendered on top, and the saved graphics state is restored.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;

import java.util.ArrayList;
import app.core.Color2;
import app.font.cff.FillStyle;

class ShapeBuilder2 extends WidgetRenderer
{
    /**
     * Tables shared by all instances and filled once in the static initializer; they are passed
     * unchanged to every AutoShape built here.
     */
    static final Point[] PATH_SHAPES;
    static final int[] PATH_TYPES;
    static final Point[] GUIDE_POINTS;
    static final GuideFormula[] ADJUST_DEFAULTS;
    static final RangePair[] SHAPE_RECTS;
    /**
     * The six adjust values passed to AutoShape. The whole array is replaced whenever the shape
     * has adjustments, so the values persist into later paints.
     */
    private int[] adjustValues;
    
    static {
        PATH_SHAPES = new Point[] { new Point(0, 0), new Point(21600, 0), new Point(21600, 21600), new Point(0, 21600), new Point(0, 0), new Point(Integer.MIN_VALUE, -2147483647), new Point(-2147483646, -2147483645), new Point(-2147483644, -2147483643) };
        PATH_TYPES = new int[] { 4, 24576, 32784, 2, 43520, 32768 };
        GUIDE_POINTS = new Point[] { new Point(10800, 0), new Point(0, 10800), new Point(10800, 21600), new Point(21600, 10800), new Point(Integer.MIN_VALUE, -2147483647) };
        ADJUST_DEFAULTS = new GuideFormula[] { new GuideFormula(8192, 327, 0, 0), new GuideFormula(8192, 328, 0, 0), new GuideFormula(8192, 329, 0, 0), new GuideFormula(8192, 330, 0, 0), new GuideFormula(8192, 331, 0, 0), new GuideFormula(8192, 332, 0, 0), new GuideFormula(8192, 333, 0, 0), new GuideFormula(8192, 334, 0, 0) };
        SHAPE_RECTS = new RangePair[] { new RangePair(0, 0, 21600, 21600) };
    }
    
    ShapeBuilder2(final Canvas2 canvas, final float offsetX, final float offsetY, final ShapeLayout item) {
        super(canvas, offsetX, offsetY, item);
        this.adjustValues = new int[] { -10080, 24300, -3600, 4050, -1800, 4050 };
    }
    
    @Override
    void paintWidget() {
        // Bounds are truncated to whole units before building the rectangle and the painter.
        final int x = (int)this.shape.getLeft();
        final int y = (int)this.shape.getTop();
        final int width = (int)this.shape.getWidth();
        final int height = (int)this.shape.getHeight();
        final Rect3 bounds = new Rect3(x, y, width, height);
        // The state is saved before the render mode changes, so the restoreState call at the end
        // undoes the mode change as well.
        final GraphicsState state = this.target.saveState();
        this.target.setRenderMode(4, true);
        final ArrayList adjustments = this.shape.getAdjustments().getValues();
        // Each pass starts from the defaults, not from the previous values. Ids 327 to 332 fill
        // slots one to six, other ids are ignored, and a repeated id keeps its last value. For
        // example, a single adjustment with id 329 gives the defaults with only the third slot
        // replaced by its converted value.
        if (adjustments.size() > 0) {
            int adjust1 = -10080;
            int adjust2 = 24300;
            int adjust3 = -3600;
            int adjust4 = 4050;
            int adjust5 = -1800;
            int adjust6 = 4050;
            for (final Object entry : adjustments) {
                final AdjustValue next = (AdjustValue)entry;
                if (next.getId() == 327) {
                    adjust1 = AngleMath.toInt(next.getValue());
                }
                if (next.getId() == 328) {
                    adjust2 = AngleMath.toInt(next.getValue());
                }
                if (next.getId() == 329) {
                    adjust3 = AngleMath.toInt(next.getValue());
                }
                if (next.getId() == 330) {
                    adjust4 = AngleMath.toInt(next.getValue());
                }
                if (next.getId() == 331) {
                    adjust5 = AngleMath.toInt(next.getValue());
                }
                if (next.getId() == 332) {
                    adjust6 = AngleMath.toInt(next.getValue());
                }
            }
            this.adjustValues = new int[] { adjust1, adjust2, adjust3, adjust4, adjust5, adjust6 };
        }
        final AutoShape shape = new AutoShape(ShapeBuilder2.PATH_SHAPES, ShapeBuilder2.PATH_TYPES, ShapeBuilder2.ADJUST_DEFAULTS, this.adjustValues, ShapeBuilder2.SHAPE_RECTS, 21600, 21600, Integer.MIN_VALUE, Integer.MIN_VALUE, ShapeBuilder2.GUIDE_POINTS);
        // An empty fill format is replaced in place on the shape's fill info, so the transparent
        // fill remains after this paint.
        if (this.shape.getFillInfo().getFormat().isEmpty()) {
            this.shape.getFillInfo().setFormat(Color2.TRANSPARENT);
        }
        final Painter2 painter = new Painter2(42, x, y, width, height, this.shape.getBorderInfo().getFormat(), this.shape.getBorderInfo().getLineWidth(), this.shape.getFillInfo().getFormat(), shape);
        painter.setTransform(this.target.getTransform());
        painter.paint(this.target, this.shape, bounds);
        // Content is rendered after the shape and before the state is restored, so it draws over
        // the shape under the same render mode.
        super.renderContent();
        this.target.restoreState(state);
    }
}
