/*
 * Draws a shape made of a filled top band one third of its height, two half-ellipse arcs and two
 * vertical sides. The fill is a paint from the touch handler and the stroke uses the sizer's
 * style. Bounds passed to adjustBounds are narrowed to a middle band before the base sees them.
 * drawShape works from the origin captured at construction and the item's raw size, and skips the
 * fill when the touch handler is empty and the outline when the sizer is empty.
 */
package app.layout;

class IconPage extends BaseBorder {
    /** The base's originX under this renderer's name. */
    private final float initialX;
    /** The base's originY under this renderer's name. */
    private final float initialY;
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 item;
    /** The base's target under this renderer's name. */
    private final Canvas2 canvas;

   IconPage(Canvas2 canvas, float x, float y, BorderStyle2 border) {
      super(canvas, x, y, border);
      this.initialX = this.originX;
      this.initialY = this.originY;
      this.item = this.shape;
      this.canvas = this.target;
   }

   /**
    * Keeps x and width and takes the band from 2/6 to 5/6 of the height; a rect at y 0 with height
    * 60 becomes y 20, height 30.
    */
   private Rect3 insetRect(Rect3 rect) {
      float x = rect.getX();
      float y = rect.getY() + rect.getHeight() * 2.0F / 6.0F;
      float width = rect.getWidth();
      float height = rect.getHeight() * 3.0F / 6.0F;
      return new Rect3(x, y, width, height);
   }

   @Override
   void adjustBounds(Rect3 rect) {
      super.adjustBounds(this.insetRect(rect));
   }

   /**
    * The arcs lie in boxes one third of the height tall at the top and bottom, and the sides run
    * between their midlines at one sixth and five sixths; with height 90 the sides go from y + 15
    * to y + 75 and the lower box starts at y + 60.
    */
   @Override
   void drawShape() {
      float x = this.initialX;
      float y = this.initialY;
      float width = this.item.getRawBounds().getWidth();
      float height = this.item.getRawBounds().getHeight();
      Rect3 bounds = new Rect3(x, y, width, height);
      GraphicsState savedState = this.canvas.saveState();
      this.canvas.setRenderMode(4, true);
      Path2 boundsPath = new Path2();
      boundsPath.addRectangle(bounds);
      ImageResource image = ShapeTransformer.createPaint(this.item.getTouchHandler(), boundsPath);
      app.font.cff.FillStyle fill = ShapeTransformer.toFillStyle(this.item.getSizer());
      if(!this.item.getTouchHandler().isEmpty()) {
         this.canvas.fillRect(image, x, y, width, height / 3.0F);
         Path2 outline = new Path2();
         // The outline follows the top arc, goes down the left side, follows the bottom arc with a
         // negative sweep and goes up the right side, then closes so fillPath receives a single
         // region.
         outline.addArc(x, y, width, height / 3.0F, 0.0F, 180.0F);
         float top = y + height / 6.0F;
         float bottom = y + height * 5.0F / 6.0F;
         outline.addLine(x, top, x, bottom);
         outline.addArc(x, y + height * 2.0F / 3.0F, width, height / 3.0F, 180.0F, -180.0F);
         float right = x + width;
         outline.addLine(right, bottom, right, top);
         outline.closeFigure();
         this.canvas.fillPath(image, outline);
      }

      // The stroke draws the same geometry piece by piece rather than stroking the outline path.
      if(!this.item.getSizer().isEmpty()) {
         this.canvas.drawRect(fill, x, y, width, height / 3.0F);
         this.canvas.drawArc(fill, x, y, width, height / 3.0F, 0.0F, 180.0F);
         float top = y + height / 6.0F;
         float bottom = y + height * 5.0F / 6.0F;
         this.canvas.drawLine(fill, x, top, x, bottom);
         this.canvas.drawArc(fill, x, y + height * 2.0F / 3.0F, width, height / 3.0F, 180.0F, -180.0F);
         float right = x + width;
         this.canvas.drawLine(fill, right, bottom, right, top);
      }

      super.finishDrawing();
      this.canvas.restoreState(savedState);
   }
}
