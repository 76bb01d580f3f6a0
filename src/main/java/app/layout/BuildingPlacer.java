/*
 * Draws a preset auto shape. Up to three adjustment values, with ids 327, 328 and 329, go into a
 * sizes array. That array and fixed static tables are handed to an AutoShape on a 21600 by 21600
 * grid. The shape is painted through a Painter2 using the sizer's color and stroke width, the
 * touch handler's color and the shape's rotation. The canvas state is saved before render mode 4
 * is switched on and restored after finishRender, so the mode change does not carry over into
 * later drawing.
 */
package app.layout;

import app.core.Color2;


class BuildingPlacer extends BaseBorder {
    /** The base's target under this renderer's name. */
    private final Canvas2 graphics;

    /**
     * This table and the four below are static and shared by every instance. They pass unchanged
     * into each AutoShape built here, so changing an element affects all shapes of this kind.
     */
    static final Point[] offsetTable = {new Point(0, -2147483626),
            new Point(-2147483646, -2147483631),
            new Point(0, -2147483629),
            new Point(-2147483646, -2147483630),
            new Point(21600, -2147483633)};

    static final RangePair[] bonusTable = {new RangePair(2900, -2147483628, 18700, -2147483627)};

    static final GuideFormula[] tileRules = {
            new GuideFormula(8192, 327, 0, 0),
            new GuideFormula(8192, 328, 0, 0),
            new GuideFormula(8192, 329, 0, 0),
            new GuideFormula(32768, 21600, 0, 328),
            new GuideFormula(8192, 329, 0, 0),
            new GuideFormula(24576, 327, 1027, 0),
            new GuideFormula(57344, 328, 328, 1031),
            new GuideFormula(8192, 327, 21600, 0),
            new GuideFormula(24576, 1033, 1030, 0),
            new GuideFormula(8193, 1029, 1, 2),
            new GuideFormula(40975, 1028, 21600, 1033),
            new GuideFormula(24576, 1034, 1033, 0),
            new GuideFormula(24591, 1030, 1029, 21600),
            new GuideFormula(32768, 21600, 0, 1036),
            new GuideFormula(24576, 1029, 1030, 0),
            new GuideFormula(8193, 1038, 1, 2),
            new GuideFormula(24576, 1035, 1030, 0),
            new GuideFormula(40960, 1035, 0, 1027),
            new GuideFormula(24576, 1040, 1027, 0),
            new GuideFormula(24576, 1039, 1033, 0),
            new GuideFormula(8193, 327, 2, 7),
            new GuideFormula(40960, 328, 0, 1044),
            new GuideFormula(8193, 1030, 1, 2)
    };

    static final int[] codeList = new int[]{
            42244, 1,
            41732, 1,
            24576, 32770,
            42244, 4,
            41732, 24576,
            32768
    };

    static final Point[] edgeTable = {new Point(-21600, 0),
            new Point(21600, -2147483643),
            new Point(0, 0),
            new Point(21600, -2147483639),
            new Point(21600, -2147483640),
            new Point(-21600, -2147483642),
            new Point(21600, -2147483634),
            new Point(21600, -2147483640),
            new Point(0, -2147483642),
            new Point(0, 0),
            new Point(-21600, 0),
            new Point(21600, -2147483643),
            new Point(-2147483636, -2147483633),
            new Point(-2147483646, -2147483637),
            new Point(-2147483646, -2147483631),
            new Point(0, -2147483629),
            new Point(-2147483646, -2147483630),
            new Point(-2147483646, -2147483632),
            new Point(-21600, -2147483642),
            new Point(21600, -2147483634),
            new Point(-2147483646, -2147483632),
            new Point(-2147483636, -2147483633)
    };
    /**
     * Defaults for ids 327, 328 and 329. setupScenario replaces the array, and with no adjustments
     * the array from the previous call is reused.
     */
    private int[] sizes = new int[]{13000, 19400, 7200};

    BuildingPlacer(Canvas2 target, float x, float y, BorderStyle2 style) {
        super(target, x, y, style);
        this.graphics = this.target;
    }

    @Override
    void setupScenario() {
        // Position and size are truncated to whole units for the bounds rectangle.
        int x = (int) shape.getPosX();
        int y = (int) shape.getPosY();
        int width = (int) shape.getWidth();
        int height = (int) shape.getHeight();
        Rect3 bounds = new Rect3(x, y, width, height);
        // The state is saved before the mode change so that restoreState at the end undoes it.
        GraphicsState savedState = graphics.saveState();
        graphics.setRenderMode(4, true);
        if (shape.adjustments.values.size() > 0) {
            // adjustments 327, 328 and 329 replace the matching default size
            switch (shape.adjustments.values.size()) {
                // A single adjustment fills the slot named by its id: 327 goes to the first slot
                // and 328 to the second. Any other id goes to the third. A lone id 329 with value
                // v gives {13000, 19400, v}.
                case 1:
                    if (((AdjustValue) shape.adjustments.values.get(0)).getId() == 327) {
                        sizes = new int[]{AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(0)).getValue()), 19400, 7200};
                    } else if (((AdjustValue) shape.adjustments.values.get(0)).getId() == 328) {
                        sizes = new int[]{13000, AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(0)).getValue()), 7200};
                    } else {
                        sizes = new int[]{13000, 19400, AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(0)).getValue())};
                    }
                    break;
                case 2:
                    // Only the ordered pairs (327, 328), (327, 329) and (328, 329) keep one
                    // default. Any other pair, including a pair in reversed order, sets all three
                    // sizes to 0.
                    if (((AdjustValue) shape.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) shape.adjustments.values.get(1)).getId() == 328) {
                        sizes = new int[]{AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(0)).getValue()), AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(1)).getValue()), 7200};
                    } else if (((AdjustValue) shape.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) shape.adjustments.values.get(1)).getId() == 329) {
                        sizes = new int[]{AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(0)).getValue()), 19400, AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(1)).getValue())};
                    } else if (((AdjustValue) shape.adjustments.values.get(0)).getId() == 328 && ((AdjustValue) shape.adjustments.values.get(1)).getId() == 329) {
                        sizes = new int[]{13000, AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(0)).getValue()), AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(1)).getValue())};
                    } else {
                        sizes = new int[]{0, 0, 0};
                    }
                    break;
                case 3:
                    // With three adjustments the values are taken by list position, and their ids
                    // are not checked.
                    sizes = new int[]{AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(0)).getValue())
                            , AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(1)).getValue())
                            , AngleMath.toInt(((AdjustValue) shape.adjustments.values.get(2)).getValue())};
                    break;
                default:
                    // More than three adjustments fall back to the defaults.
                    sizes = new int[]{13000, 19400, 7200};
                    break;
            }
        }

        AutoShape autoShape = new AutoShape(edgeTable, codeList, tileRules, sizes, bonusTable, 21600, 21600, Integer.MIN_VALUE, Integer.MIN_VALUE, offsetTable);

        // An unset touch handler is given a transparent color on the shape itself. The change
        // outlives this call.
        if (shape.getTouchHandler().isUnset()) {
            shape.getTouchHandler().setColor(Color2.TRANSPARENT);
        }
        Painter2 painter = new Painter2(103, x, y, width, height, shape.getSizer().getColor(), shape.getSizer().getStrokeWidth(), shape.getTouchHandler().getColor(), autoShape);
        painter.setRotation(shape.getRotation());
        painter.paint(this.graphics, this.shape.adjustments, bounds);
        // Runs before the state is restored, so finishRender still draws under render mode 4.
        super.finishRender();
        graphics.restoreState(savedState);
    }
}
