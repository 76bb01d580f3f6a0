/*
 * Paints a shape as an auto-shape with fixed geometry on a 21600 by 21600 grid, where adjustment
 * values with ids 327 to 330 replace the four entries of the insets array. paintWidget saves the
 * canvas state, collects any inset overrides, builds the AutoShape from the static tables and the
 * current insets, and paints it through Painter2 with the shape's border, fill and rotation. It
 * then renders the content through the superclass and restores the saved state.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;

class LayoutView extends WidgetRenderer {
    /**
     * This is an instance field, so insets set during one paint carry over to later paints of the
     * same view; when the shape has no adjustments, the last stored values are used.
     */
    private int[] insets = {-1800, 24300, -1800, 4050};

    static final GuideFormula[] TAG_SPECS;
    static final int[] DEFAULT_FLAGS;
    static final Point[] DEFAULT_BOUNDS;
    static final RangePair[] VIEW_BOUNDS;
    static final Point[] HALF_POINTS;

    static {
        DEFAULT_FLAGS = new int[]{4, 24576, 32784, 1, 43520, 32768};
        DEFAULT_BOUNDS = new Point[]{new Point(0, 0), new Point(21600, 0), new Point(21600, 21600), new Point(0, 21600), new Point(0, 0), new Point(Integer.MIN_VALUE, -2147483647), new Point(-2147483646, -2147483645)};
        VIEW_BOUNDS = new RangePair[]{new RangePair(0, 0, 21600, 21600)};
        HALF_POINTS = new Point[]{new Point(10800, 0), new Point(0, 10800), new Point(10800, 21600), new Point(21600, 10800), new Point(Integer.MIN_VALUE, -2147483647)};
        // There is one formula for each id from 327 through 334, and each has the same leading
        // 8192 and zero trailing arguments.
        TAG_SPECS = new GuideFormula[]{
                new GuideFormula(8192, 327, 0, 0),
                new GuideFormula(8192, 328, 0, 0),
                new GuideFormula(8192, 329, 0, 0),
                new GuideFormula(8192, 330, 0, 0),
                new GuideFormula(8192, 331, 0, 0),
                new GuideFormula(8192, 332, 0, 0),
                new GuideFormula(8192, 333, 0, 0),
                new GuideFormula(8192, 334, 0, 0)
        };
    }

    @Override // app.layout.ShapeBase
    void paintWidget() {
        int x = (int) shape.getLeft();
        int y = (int) shape.getTop();
        int w = (int) shape.getWidth();
        int h = (int) shape.getHeight();

        Rect3 r = new Rect3(x, y, w, h);
        GraphicsState graphicsState = target.saveState();
        target.setRenderMode(4, true);

        // Attributes 327-330 override the default insets
        ArrayList<AdjustValue> attrs = shape.getAdjustments().getValues();
        // Once any adjustment is present, ids outside 327-330 leave their slot at its default
        // rather than at the stored value; e.g. with only id 328 present, the result is {-1800, t,
        // -1800, 4050}, where t is its converted value.
        if (attrs.size() > 0) {
            int ins_l = -1800;
            int ins_t = 24300;
            int ins_r = -1800;
            int ins_b = 4050;

            // If the same id appears more than once, the later entry wins.
            for (AdjustValue a : attrs) {
                if (a.getId() == 327) {
                    ins_l = AngleMath.toInt(a.getValue());
                }
                if (a.getId() == 328) {
                    ins_t = AngleMath.toInt(a.getValue());
                }
                if (a.getId() == 329) {
                    ins_r = AngleMath.toInt(a.getValue());
                }
                if (a.getId() == 330) {
                    ins_b = AngleMath.toInt(a.getValue());
                }
            }

            int[] new_insets = {ins_l, ins_t, ins_r, ins_b};
            insets = new_insets;
        }

        AutoShape autoShape = new AutoShape(DEFAULT_BOUNDS, DEFAULT_FLAGS, TAG_SPECS, insets, VIEW_BOUNDS, 21600, 21600, Integer.MIN_VALUE, Integer.MIN_VALUE, HALF_POINTS);
        // An automatic fill is replaced on the shape itself, so it stays transparent after
        // painting.
        if (shape.getFillInfo().getFormat().isAuto()) {
            shape.getFillInfo().setFormat(Color2.TRANSPARENT);
        }

        Painter2 converter = new Painter2(179, x, y, w, h, shape.getBorderInfo().getFormat(), shape.getBorderInfo().getLineWidth(), shape.getFillInfo().getFormat(), autoShape);
        converter.setRotation(shape.getRotation());
        converter.paint(target, shape, r);
        super.renderContent();
        // This undoes setRenderMode and any other changes made since saveState, so later drawing
        // is unaffected.
        target.restoreState(graphicsState);
    }

    LayoutView(Canvas2 drawTarget, float x, float y, ShapeLayout layoutItem) {
        super(drawTarget, x, y, layoutItem);
    }
}
