/*
 * Draws a path-based warp shape with two adjust handles. renderContent reads the shape's box,
 * turns its adjust attributes into two handle values, builds an AutoShape from the static
 * 21600-unit tables plus those values and PATH_WEIGHTS, and paints it with Painter2 under a saved
 * graphics state that is restored at the end. The handle values live in a field, so a render with
 * no adjust attributes reuses those from the last render that had some.
 */
package app.layout;

import app.core.Color2;


class WarpPathLayer extends BaseBorder {
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 widget;
    /** The base's target under this renderer's name. */
    private final Canvas2 graphics;

   static final Point[] PATH_POINTS = new Point[]{
      new Point(0, 21600),
      new Point(0, 12160),
      new Point(12427, -2147483647),
      new Point(Integer.MIN_VALUE, -2147483647),
      new Point(Integer.MIN_VALUE, 0),
      new Point(21600, 6079),
      new Point(Integer.MIN_VALUE, 12158),
      new Point(Integer.MIN_VALUE, -2147483646),
      new Point(12427, -2147483646),
      new Point(-2147483644, 12160),
      new Point(-2147483644, 21600)
   };
   static final int[] PATH_TYPES = new int[]{1, 43009, 6, 42753, 1, 24576, 32768};
   static final Point[] CONTROL_POINTS = new Point[]{
      new Point(Integer.MIN_VALUE, 0),
      new Point(Integer.MIN_VALUE, 12158),
      new Point(-2147483645, 21600),
      new Point(21600, 6079)
   };
   /**
    * The first two formulas read adjust ids 327 and 328 with code 8192; the others combine
    * constants such as 12158, 6079 and 21600, which also occur as point coordinates, with further
    * operands.
    */
   static final GuideFormula[] PATH_SEGMENTS = new GuideFormula[]{
      new GuideFormula(8192, 327, 0, 0),
      new GuideFormula(8192, 328, 0, 0),
      new GuideFormula(32768, 12158, 0, 328),
      new GuideFormula(32768, 6079, 0, 328),
      new GuideFormula(8193, 1027, 2, 1),
      new GuideFormula(32768, 21600, 0, 1030),
      new GuideFormula(24576, 1032, 1031, 6079),
      new GuideFormula(32768, 6079, 0, 328),
      new GuideFormula(32768, 21600, 0, 327)
   };
   static final RangePair[] PATH_RANGES = new RangePair[]{new RangePair(12427, -2147483647, -2147483643, -2147483646)};
   /**
    * Passed to AutoShape only, as its last argument.
    */
   static final int[] PATH_WEIGHTS = new int[]{2, 4, 4, 1};
   /**
    * Used until the first render that carries adjust attributes replaces it.
    */
   private int[] handleValues = new int[]{15100, 2900};

   WarpPathLayer(Canvas2 canvas, float width, float height, BorderStyle2 style) {
      super(canvas, width, height, style);
      this.widget = this.shape;
      this.graphics = this.target;
   }

   @Override
   void renderContent() {
      int left = (int) widget.getPosX();
      int top = (int) widget.getPosY();
      int width = (int) widget.getWidth();
      int height = (int) widget.getHeight();
      Rect3 bounds = new Rect3(left, top, width, height);
      GraphicsState savedState = graphics.saveState();
      graphics.setRenderMode(4, true);
      if (widget.adjustments.values.size() > 0) {
         int count = widget.adjustments.values.size();
         // Attributes 327 and 328 override the two handle positions; any other combination zeroes both.
         int firstHandle = 15100;
         int secondHandle = 2100;
         // One attribute: 327 sets the first handle and puts the second back to 2100, while 328
         // sets the second and puts the first back to 15100. Two attributes match only in list
         // order, and (328, 329) takes the second handle from the 328 value. Three or more
         // attributes reach neither branch and keep 15100 and 2100.
         if (count != 1) {
            if (count == 2) {
               if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 328) {
                  firstHandle = AngleMath.toInt(((AdjustValue) widget.adjustments.values.get(0)).getValue());
                  secondHandle = AngleMath.toInt(((AdjustValue) widget.adjustments.values.get(1)).getValue());
               } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 327 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 329) {
                  firstHandle = AngleMath.toInt(((AdjustValue) widget.adjustments.values.get(0)).getValue());
                  secondHandle = 2100;
               } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 328 && ((AdjustValue) widget.adjustments.values.get(1)).getId() == 329) {
                  firstHandle = 15100;
                  secondHandle = AngleMath.toInt(((AdjustValue) widget.adjustments.values.get(0)).getValue());
               } else {
                  firstHandle = 0;
                  secondHandle = 0;
               }
            }
         } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 327) {
            firstHandle = AngleMath.toInt(((AdjustValue) widget.adjustments.values.get(0)).getValue());
            secondHandle = 2100;
         } else if (((AdjustValue) widget.adjustments.values.get(0)).getId() == 328) {
            firstHandle = 15100;
            secondHandle = AngleMath.toInt(((AdjustValue) widget.adjustments.values.get(0)).getValue());
         } else {
            firstHandle = 0;
            secondHandle = 0;
         }

         // The new pair replaces the stored handles even when both came out as the defaults or as
         // zero.
         this.handleValues = new int[]{firstHandle, secondHandle};
      }

      AutoShape outline = new AutoShape(
         PATH_POINTS, PATH_TYPES, PATH_SEGMENTS, this.handleValues, PATH_RANGES, 21600, 21600, Integer.MIN_VALUE, Integer.MIN_VALUE, CONTROL_POINTS, PATH_WEIGHTS
      );
      // An unset touch-handler color is set to transparent on the shape itself before it is read
      // for the painter.
      if (widget.getTouchHandler().isUnset()) {
         widget.getTouchHandler().setColor(Color2.TRANSPARENT);
      }

      // The painter gets kind 91, the integer box, the sizer's color and stroke width, the
      // touch-handler color and the outline.
      Painter2 painter = new Painter2(
         91,
         left,
         top,
         width,
         height,
         widget.getSizer().getColor(),
         widget.getSizer().getStrokeWidth(),
         widget.getTouchHandler().getColor(),
         outline
      );
      painter.setRotation(widget.getRotation());
      painter.paint(graphics, widget.adjustments, bounds);
      // finishRender runs while the render mode set above is still in force, and restoreState then
      // undoes it.
      super.finishRender();
      graphics.restoreState(savedState);
   }
}
