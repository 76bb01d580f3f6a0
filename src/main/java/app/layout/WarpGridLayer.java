/*
 * Draws a square-based warp shape. renderContent reads the shape's box, lets adjust attributes 327
 * to 330 replace the four default adjustment values, builds an AutoShape from the static path
 * tables in a 21600-unit space, and paints it with Painter2. The graphics state is saved before
 * the render mode changes and restored after finishRender. The adjustments field persists between
 * renders, so a render with no adjust attributes reuses the previous values.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.Iterator;

class WarpGridLayer extends BaseBorder {
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 widget;
    /** The base's target under this renderer's name. */
    private final Canvas2 graphics;

   /**
    * The first five points trace the square's corners clockwise and return to the start.
    */
   static final Point[] PATH_POINTS = new Point[]{
      new Point(0, 0),
      new Point(21600, 0),
      new Point(21600, 21600),
      new Point(0, 21600),
      new Point(0, 0),
      new Point(Integer.MIN_VALUE, -2147483647),
      new Point(-2147483646, -2147483645)
   };
   static final int[] PATH_TYPES = new int[]{4, 24576, 32768, 1, 43520, 32768};
   /**
    * The first four control points are the midpoints of the square's top, left, bottom and right
    * edges.
    */
   static final Point[] CONTROL_POINTS = new Point[]{
      new Point(10800, 0),
      new Point(0, 10800),
      new Point(10800, 21600),
      new Point(21600, 10800),
      new Point(Integer.MIN_VALUE, -2147483647)
   };
   /**
    * One formula per adjust id, from 327 to 334, each with code 8192 and zero operands.
    */
   static final GuideFormula[] PATH_SEGMENTS = new GuideFormula[]{
      new GuideFormula(8192, 327, 0, 0),
      new GuideFormula(8192, 328, 0, 0),
      new GuideFormula(8192, 329, 0, 0),
      new GuideFormula(8192, 330, 0, 0),
      new GuideFormula(8192, 331, 0, 0),
      new GuideFormula(8192, 332, 0, 0),
      new GuideFormula(8192, 333, 0, 0),
      new GuideFormula(8192, 334, 0, 0)
   };
   static final RangePair[] PATH_RANGES = new RangePair[]{new RangePair(0, 0, 21600, 21600)};
   /**
    * Used until the first render that has adjust attributes; such a render rebuilds the array from
    * the defaults below, so an id missing that time goes back to its default rather than keeping
    * an earlier value.
    */
   private int[] adjustments = new int[]{-8280, 24300, -1800, 4050};

   WarpGridLayer(Canvas2 canvas, float width, float height, BorderStyle2 style) {
      super(canvas, width, height, style);
      this.widget = this.shape;
      this.graphics = this.target;
   }

   @Override
   void renderContent() {
      int left = (int) this.widget.getPosX();
      int top = (int) this.widget.getPosY();
      int width = (int) this.widget.getWidth();
      int height = (int) this.widget.getHeight();
      Rect3 bounds = new Rect3(left, top, width, height);
      // Saving first lets the closing restoreState undo the render mode and anything else painting
      // changes.
      GraphicsState savedState = this.graphics.saveState();
      this.graphics.setRenderMode(4, true);
      ArrayList items = this.widget.adjustments.values;
      if (items.size() > 0) {
         Iterator iterator = items.iterator();
         int firstAdjustment = -8280;
         int secondAdjustment = 24300;
         int thirdAdjustment = -1800;
         int fourthAdjustment = 4050;

         // A later attribute with the same id overwrites an earlier one, and ids outside 327 to
         // 330 are ignored.
         while (iterator.hasNext()) {
            AdjustValue attribute = (AdjustValue) iterator.next();
            if (attribute.getId() == 327) {
               firstAdjustment = AngleMath.toInt(attribute.getValue());
            }

            if (attribute.getId() == 328) {
               secondAdjustment = AngleMath.toInt(attribute.getValue());
            }

            if (attribute.getId() == 329) {
               thirdAdjustment = AngleMath.toInt(attribute.getValue());
            }

            if (attribute.getId() == 330) {
               fourthAdjustment = AngleMath.toInt(attribute.getValue());
            }
         }

         this.adjustments = new int[]{firstAdjustment, secondAdjustment, thirdAdjustment, fourthAdjustment};
      }

      AutoShape outline = new AutoShape(
         PATH_POINTS, PATH_TYPES, PATH_SEGMENTS, this.adjustments, PATH_RANGES, 21600, 21600, Integer.MIN_VALUE, Integer.MIN_VALUE, CONTROL_POINTS
      );
      // An unset touch-handler color is replaced by transparent on the shape itself before it is
      // read for the painter.
      if (this.widget.getTouchHandler().isUnset()) {
         this.widget.getTouchHandler().setColor(Color2.TRANSPARENT);
      }

      // The painter gets kind 47, the integer box, the sizer's color and stroke width, the
      // touch-handler color and the outline.
      Painter2 painter = new Painter2(
         47,
         left,
         top,
         width,
         height,
         this.widget.getSizer().getColor(),
         this.widget.getSizer().getStrokeWidth(),
         this.widget.getTouchHandler().getColor(),
         outline
      );
      painter.setRotation(this.widget.getRotation());
      painter.paint(this.graphics, this.widget.adjustments, bounds);
      // finishRender runs before the state is restored, so it still sees the render mode set
      // above.
      super.finishRender();
      this.graphics.restoreState(savedState);
   }
}
