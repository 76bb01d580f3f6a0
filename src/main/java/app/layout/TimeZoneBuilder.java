/*
 * Paints one preset autoshape. Static tables of path points, segment types, guide formulas,
 * connection points and a range pair go into an AutoShape on a 21600 by 21600 grid. That grid is
 * driven by three adjustment values, taken from the shape when it has them and otherwise from the
 * defaults 13000, 19400 and 7200. paintWidget saves the canvas state, resolves the adjustments,
 * replaces an empty fill with transparent, paints through Painter2, renders the content and
 * restores the state.
 */
package app.layout;

import app.core.Color2;

import app.core.Color2;

class TimeZoneBuilder extends WidgetRenderer {
    TimeZoneBuilder(Canvas2 target, float x, float y, ShapeLayout item) {
        super(target, x, y, item);
    }

    /**
     * Static geometry shared by every instance and handed unchanged to each AutoShape that
     * paintWidget builds; the adjustments array alone holds 23 guide formulas.
     */
    static final Point[] PATH_POINTS = new Point[] {
            new Point(0, -21600),
            new Point(-2147483643, 21600),
            new Point(0, 0),
            new Point(-2147483639, 21600),
            new Point(-2147483640, 21600),
            new Point(-2147483642, -21600),
            new Point(-2147483634, 21600),
            new Point(-2147483640, 21600),
            new Point(-2147483642, 0),
            new Point(0, 0),
            new Point(0, -21600),
            new Point(-2147483643, 21600),
            new Point(-2147483633, -2147483636),
            new Point(-2147483637, -2147483646),
            new Point(-2147483631, -2147483646),
            new Point(-2147483629, 0),
            new Point(-2147483630, -2147483646),
            new Point(-2147483632, -2147483646),
            new Point(-2147483642, -21600),
            new Point(-2147483634, 21600),
            new Point(-2147483632, -2147483646),
            new Point(-2147483633, -2147483636)
    };
    static final int[] PATH_TYPES = new int[] {
            41732, 1, 42244, 1, 24576, 32770, 41732, 4, 42244, 24576, 32768
    };
    static final Point[] CONNECTIONS = new Point[] {
            new Point(-2147483629, 0),
            new Point(-2147483631, -2147483646),
            new Point(-2147483626, 0),
            new Point(-2147483633, 21600),
            new Point(-2147483630, -2147483646)
    };
    static final GuideFormula[] ADJUSTMENTS = new GuideFormula[] {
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
    static final RangePair[] RANGE_PAIRS = new RangePair[] {new RangePair(-2147483628, 2900, -2147483627, 18700)};
    /**
     * Adjustment values passed to the AutoShape; it starts at the three defaults and is replaced
     * whenever the shape carries adjustments, so later paints without adjustments reuse the last
     * resolved values.
     */
    private int[] defaultOffsets = new int[] {13000, 19400, 7200};

    @Override
    void paintWidget() {
        // The shape's bounds are truncated to ints, so a left edge of 10.7 becomes 10.
        int left = (int)this.shape.getLeft();
        int top = (int)this.shape.getTop();
        int width = (int)this.shape.getWidth();
        int height = (int)this.shape.getHeight();
        Rect3 bounds = new Rect3(left, top, width, height);
        GraphicsState state = this.target.saveState();
        this.target.setRenderMode(4, true);
        // With no adjustment values at all, the current defaultOffsets are used unchanged.
        if (this.shape.adjustments.values.size() > 0) {
            // first keeps 13000 unless id 327 supplies it, three values are given by position, or
            // an unrecognized pair of two values sets all three to 0.
            int first = 13000;
            int second;
            int third;
            // adjustment ids 327, 328 and 329 fill the first, second and third value
            switch(this.shape.adjustments.values.size()) {
                // A single value fills only the slot its id names, and any id other than 327 or
                // 328 goes to the third slot; one value of 15000 with id 328 gives 13000, 15000,
                // 7200.
                case 1:
                    if (((AdjustValue)this.shape.adjustments.values.get(0)).getId() == 327) {
                        first = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(0)).getValue());
                        second = 19400;
                        third = 7200;
                    } else if (((AdjustValue)this.shape.adjustments.values.get(0)).getId() == 328) {
                        second = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(0)).getValue());
                        third = 7200;
                    } else {
                        third = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(0)).getValue());
                        second = 19400;
                    }
                    break;
                // Two values must come in id order 327/328, 327/329 or 328/329; any other pair,
                // reversed order included, zeroes all three.
                case 2:
                    if (((AdjustValue)this.shape.adjustments.values.get(0)).getId() == 327 && ((AdjustValue)this.shape.adjustments.values.get(1)).getId() == 328) {
                        first = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(0)).getValue());
                        second = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(1)).getValue());
                        third = 7200;
                    } else if (((AdjustValue)this.shape.adjustments.values.get(0)).getId() == 327 && ((AdjustValue)this.shape.adjustments.values.get(1)).getId() == 329) {
                        first = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(0)).getValue());
                        third = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(1)).getValue());
                        second = 19400;
                    } else if (((AdjustValue)this.shape.adjustments.values.get(0)).getId() == 328 && ((AdjustValue)this.shape.adjustments.values.get(1)).getId() == 329) {
                        second = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(0)).getValue());
                        third = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(1)).getValue());
                    } else {
                        second = 0;
                        first = 0;
                        third = 0;
                    }
                    break;
                // Three values are taken by position, whatever their ids.
                case 3:
                    first = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(0)).getValue());
                    second = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(1)).getValue());
                    third = AngleMath.toInt(((AdjustValue)this.shape.adjustments.values.get(2)).getValue());
                    break;
                // Four or more values are ignored, and the second and third take their defaults.
                default:
                    second = 19400;
                    third = 7200;
                    break;
            }

            this.defaultOffsets = new int[]{first, second, third};
        }

        AutoShape autoShape = new AutoShape(PATH_POINTS, PATH_TYPES, ADJUSTMENTS, this.defaultOffsets, RANGE_PAIRS, 21600, 21600, Integer.MIN_VALUE, Integer.MIN_VALUE, CONNECTIONS);

        // An empty fill format is set to transparent on the shape itself, so the change stays
        // after painting.
        if (this.shape.getFillInfo().getFormat().isEmpty()) {
            this.shape.getFillInfo().setFormat(Color2.TRANSPARENT);
        }

        Painter2 painter;
        (painter = new Painter2(104, left, top, width, height, this.shape.getBorderInfo().getFormat(), this.shape.getBorderInfo().getLineWidth(), this.shape.getFillInfo().getFormat(), autoShape)).setEffect(this.shape.context.getEffects());
        painter.paint(this.target, this.shape, bounds);
        // Content is drawn over the painted outline, and the state saved before the render mode
        // was set is restored last.
        super.renderContent();
        this.target.restoreState(state);
    }
}
