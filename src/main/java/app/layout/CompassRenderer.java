/*
 * Paints an auto shape onto the canvas from fixed path tables in a 21600 by 21600 space, then lays
 * out the shape's label. buildLayout reads the shape's position and size, takes four adjustment
 * offsets from the shape's adjustment values with ids 327 to 330, builds an AutoShape from the
 * static tables and those offsets, and paints it with the sizer's stroke and the touch handler's
 * color. Canvas state is saved before render mode 4 is set and restored after the label, so
 * neither reaches later drawing on the same canvas.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.Iterator;

class CompassRenderer extends BaseBorder {
    /** The base's target under this renderer's name. */
    private final Canvas2 canvas;

    /**
     * Four offsets handed to AutoShape in id order 327, 328, 329, 330; rebuilt only when the shape
     * has at least one adjustment, so with none it keeps the value from the constructor or from
     * the previous buildLayout.
     */
    private int[] offsets;
    static final Point[] SKY_OUTLINE = new Point[]{new Point(0, 0), new Point(21600, 0), new Point(21600, 21600), new Point(0, 21600), new Point(0, 0), new Point(-2147483648, -2147483647), new Point(-2147483646, -2147483645), new Point(-2147483646, 0), new Point(-2147483646, 21600)};
    static final int[] SKY_TYPES = new int[]{4, 24576, 32768, 1, 43520, 32768, 1, 43520, 32803};
    static final GuideFormula[] SKY_ATTRIBUTES = new GuideFormula[]{new GuideFormula(8192, 327, 0, 0), new GuideFormula(8192, 328, 0, 0), new GuideFormula(8192, 329, 0, 0), new GuideFormula(8192, 330, 0, 0), new GuideFormula(8192, 331, 0, 0), new GuideFormula(8192, 332, 0, 0), new GuideFormula(8192, 333, 0, 0), new GuideFormula(8192, 334, 0, 0)};
    static final RangePair[] SKY_BOUNDS = new RangePair[]{new RangePair(0, 0, 21600, 21600)};
    static final Point[] SUN_POINTS = new Point[]{new Point(10800, 0), new Point(0, 10800), new Point(10800, 21600), new Point(21600, 10800), new Point(-2147483648, -2147483647)};

    CompassRenderer(Canvas2 canvas, float width, float height, BorderStyle2 shape) {
        super(canvas, width, height, shape);
        this.canvas = this.target;
        this.offsets = new int[]{-8280, 24300, -1800, 4050};
    }

    @Override
    void buildLayout() {
        int posX = (int)this.shape.getPosX();
        int posY = (int)this.shape.getPosY();
        int width = (int)this.shape.getWidth();
        int height = (int)this.shape.getHeight();
        Rect3 bounds = new Rect3(posX, posY, width, height);
        GraphicsState savedState = this.canvas.saveState();
        this.canvas.setRenderMode(4, true);
        // Defaults for ids the shape does not supply; they are local, so a rebuild never inherits
        // an earlier call's values.
        int offset327 = -8280;
        int offset328 = 24300;
        int offset329 = -1800;
        int offset330 = 4050;
        ArrayList attributes = this.shape.adjustments.values;
        // Each matching id overwrites its offset, and a later value with the same id wins; for
        // example, adjustments holding only id 328 give {-8280, converted 328 value, -1800, 4050}.
        if (attributes.size() > 0) {
            Iterator iterator = attributes.iterator();

            while(iterator.hasNext()) {
                AdjustValue attribute = (AdjustValue)iterator.next();
                if (attribute.getId() == 327) {
                    offset327 = AngleMath.toInt(attribute.getValue());
                }

                if (attribute.getId() == 328) {
                    offset328 = AngleMath.toInt(attribute.getValue());
                }

                if (attribute.getId() == 329) {
                    offset329 = AngleMath.toInt(attribute.getValue());
                }

                if (attribute.getId() == 330) {
                    offset330 = AngleMath.toInt(attribute.getValue());
                }
            }

            this.offsets = new int[]{offset327, offset328, offset329, offset330};
        }

        AutoShape autoShape = new AutoShape(SKY_OUTLINE, SKY_TYPES, SKY_ATTRIBUTES, this.offsets, SKY_BOUNDS, 21600, 21600, Integer.MIN_VALUE, Integer.MIN_VALUE, SUN_POINTS);
        // An unset touch handler is given Color2.NONE before its color is read for the painter
        // below.
        if (this.shape.getTouchHandler().isUnset()) {
            this.shape.getTouchHandler().setColor(Color2.NONE);
        }

        // The painter gets the int-truncated bounds, so fractional positions and sizes are
        // dropped.
        Painter2 painter = new Painter2(50, posX, posY, width, height, this.shape.getSizer().getColor(), this.shape.getSizer().getStrokeWidth(), this.shape.getTouchHandler().getColor(), autoShape);
        painter.setRotation(this.shape.getRotation());
        painter.paint(this.canvas, this.shape.adjustments, bounds);
        // The base label layout runs after painting but before the state restore, so it draws
        // under the same render mode.
        super.layoutLabel();
        this.canvas.restoreState(savedState);
    }
}
