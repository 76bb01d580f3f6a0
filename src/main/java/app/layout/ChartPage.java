/*
 * Draws a shape on a 21600 by 21600 coordinate grid built from fixed path points, segment types,
 * guide formulas and a clip rectangle, with six adjustment values taken from the item's
 * adjustments when there are any. drawShape saves the canvas state and builds an AutoShape from
 * the static tables and the current sideOffsets. It hands the shape to a Painter2 with the item's
 * stroke colour, stroke width and touch-handler colour. The canvas state is restored only after
 * the base's finishDrawing has run.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.Iterator;

class ChartPage extends BaseBorder {
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 item;
    /** The base's target under this renderer's name. */
    private final Canvas2 canvas;

   /**
    * The first five points trace the grid's square and return to its start.
    */
   static final Point[] pathPoints = new Point[]{new Point(0, 0), new Point(21600, 0), new Point(21600, 21600), new Point(0, 21600), new Point(0, 0), new Point(Integer.MIN_VALUE, -2147483647), new Point(-2147483646, -2147483645), new Point(-2147483644, -2147483643)};
   static final int[] pathTypes = new int[]{4, 24576, 32768, 2, 43520, 32768};
   static final Point[] arcPoints = new Point[]{new Point(10800, 0), new Point(0, 10800), new Point(10800, 21600), new Point(21600, 10800), new Point(Integer.MIN_VALUE, -2147483647)};
   /**
    * Guide formulas keyed by the ids 327 to 334; drawShape reads adjustment ids 327 to 332.
    */
   static final GuideFormula[] strokeStyles = new GuideFormula[]{new GuideFormula(8192, 327, 0, 0), new GuideFormula(8192, 328, 0, 0), new GuideFormula(8192, 329, 0, 0), new GuideFormula(8192, 330, 0, 0), new GuideFormula(8192, 331, 0, 0), new GuideFormula(8192, 332, 0, 0), new GuideFormula(8192, 333, 0, 0), new GuideFormula(8192, 334, 0, 0)};
   static final RangePair[] clipRects = new RangePair[]{new RangePair(0, 0, 21600, 21600)};
   /**
    * Six adjustment values for ids 327 to 332 in that order, starting at the same defaults
    * drawShape begins from; each draw with adjustments replaces the array, so the last values stay
    * on this instance.
    */
   private int[] sideOffsets = new int[]{-10080, 24300, -3600, 4050, -1800, 4050};

   ChartPage(Canvas2 canvas, float x, float y, BorderStyle2 border) {
      super(canvas, x, y, border);
      this.item = this.shape;
      this.canvas = this.target;
   }

   @Override
   void drawShape() {
      int x = (int)this.item.getPosX();
      int y = (int)this.item.getPosY();
      int width = (int)this.item.getWidth();
      int height = (int)this.item.getHeight();
      Rect3 bounds = new Rect3(x, y, width, height);
      GraphicsState savedState = this.canvas.saveState();
      this.canvas.setRenderMode(4, true);
      ArrayList attributes = this.item.adjustments.values;
      // With no adjustments, the array left by the previous draw, or the defaults, is used again.
      if (attributes.size() > 0) {
         Iterator iterator = attributes.iterator();
         int adjust4 = 4050;
         int adjust6 = 4050;
         int adjust1 = -10080;
         int adjust2 = 24300;
         int adjust3 = -3600;
         int adjust5 = -1800;

         // Each id sets one slot; a repeated id keeps its last value and other ids are ignored.
         while (iterator.hasNext()) {
            AdjustValue attribute = (AdjustValue)iterator.next();
            if (attribute.getId() == 327) {
               adjust1 = AngleMath.toInt(attribute.getValue());
            }

            if (attribute.getId() == 328) {
               adjust2 = AngleMath.toInt(attribute.getValue());
            }

            if (attribute.getId() == 329) {
               adjust3 = AngleMath.toInt(attribute.getValue());
            }

            if (attribute.getId() == 330) {
               adjust4 = AngleMath.toInt(attribute.getValue());
            }

            if (attribute.getId() == 331) {
               adjust5 = AngleMath.toInt(attribute.getValue());
            }

            if (attribute.getId() == 332) {
               adjust6 = AngleMath.toInt(attribute.getValue());
            }
         }

         this.sideOffsets = new int[]{adjust1, adjust2, adjust3, adjust4, adjust5, adjust6};
      }

      AutoShape shape = new AutoShape(pathPoints, pathTypes, strokeStyles, this.sideOffsets, clipRects, 21600, 21600, Integer.MIN_VALUE, Integer.MIN_VALUE, arcPoints);
      // An unset touch handler is given a transparent colour, which changes the item itself and
      // not just this draw.
      if (this.item.getTouchHandler().isUnset()) {
         this.item.getTouchHandler().setColor(Color2.TRANSPARENT);
      }

      // The item's position and size, cut to int, frame the shape, and the sizer supplies the
      // stroke colour and width.
      Painter2 visitor = new Painter2(48, x, y, width, height, this.item.getSizer().getColor(), this.item.getSizer().getStrokeWidth(), this.item.getTouchHandler().getColor(), shape);
      visitor.setRotation(this.item.getRotation());
      visitor.paint(this.canvas, this.item.adjustments, bounds);
      super.finishDrawing();
      this.canvas.restoreState(savedState);
   }
}
