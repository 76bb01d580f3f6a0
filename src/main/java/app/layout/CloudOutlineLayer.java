/*
 * Draws a cloud-shaped annotation. newAppearance builds the outline as one 28-point polygon scaled
 * into the given bounds, and renderContent places the shape's text in a box inside the cloud. Both
 * work on the shape and target that the WidgetRenderer constructor sets up. The text box is shrunk
 * or moved by the border, the background offset and the attachment offsets, in that order, before
 * drawing.
 */
package app.layout;


class CloudOutlineLayer extends WidgetRenderer {
   CloudOutlineLayer(Canvas2 canvas, float width, float height, ShapeLayout bounds) {
      super(canvas, width, height, bounds);
   }

   @Override
   void renderContent() {
      // The text box starts 28% across and 36% down the layout bounds and spans 37% by 40% of
      // them; bounds (0, 0, 100, 50) give the box (28, 18, 37, 20).
      Rect3 textBounds = new Rect3(
         this.shape.getLayoutBounds().getX() + this.shape.getLayoutBounds().getWidth() * 0.28F,
         this.shape.getLayoutBounds().getY() + this.shape.getLayoutBounds().getHeight() * 0.36F,
         this.shape.getLayoutBounds().getWidth() * 0.37F,
         this.shape.getLayoutBounds().getHeight() * 0.4F
      );
      // With clean border info, inset is called with minus half the line width on both axes, e.g.
      // -2 each way for a 4-unit line.
      if (!this.shape.getBorderInfo().isDirty()) {
         textBounds.inset(-(this.shape.getBorderInfo().getLineWidth() / 2.0F), -(this.shape.getBorderInfo().getLineWidth() / 2.0F));
      }

      // The background offset comes off the left edge for corner radius 7 or 9, which moves the
      // box right, and off the width for 0 or 8; any other radius leaves the box as it is.
      float inset = PathFactory.getOffset(this.shape.getBackgroundStyle());
      if (this.shape.getCornerRadius() != 7 && this.shape.getCornerRadius() != 9) {
         if (this.shape.getCornerRadius() == 0 || this.shape.getCornerRadius() == 8) {
            textBounds.setWidth(textBounds.getWidth() - inset);
         }
      } else {
         textBounds.setX(textBounds.getX() + inset);
      }

      // The attachment offsets are added after the corner adjustment, so they shift the whole
      // adjusted box.
      textBounds.setX(textBounds.getX() + (float) this.shape.getAttachment().getOffsetX());
      textBounds.setY(textBounds.getY() + (float) this.shape.getAttachment().getOffsetY());
      // Text that is exactly one newline draws nothing.
      if (!this.shape.getText().equals("\n")) {
         PathFactory.drawText(
            this.target,
            this.shape,
            textBounds,
            this.shape.getText(),
            this.shape.getEdgeStyle(),
            this.shape.getBackgroundStyle(),
            this.shape.getFont(),
            this.shape.getCornerRadius(),
            this.shape.getStrokeWidth(),
            this.shape.getOpacity()
         );
      }
   }

   @Override
   Path2 newAppearance(Rect3 bounds) {
      // Each point is a fraction of width and height added to the bounds' origin; 0.0 and 1.0 both
      // occur on each axis, so the cloud touches every edge of the box. For bounds (10, 20, 200,
      // 100) the first point is (21.14, 58.32).
      float x = bounds.getX();
      float y = bounds.getY();
      float width = bounds.getWidth();
      float height = bounds.getHeight();
      Point[] points = new Point[]{
         new Point(0.0557F * width + x, 0.3832F * height + y),
         new Point(0.2516F * width + x, 0.3641F * height + y),
         new Point(0.2103F * width + x, 0.1712F * height + y),
         new Point(0.3979F * width + x, 0.2962F * height + y),
         new Point(0.4516F * width + x, 0.0898F * height + y),
         new Point(0.532F * width + x, 0.2038F * height + y),
         new Point(0.6866F * width + x, 0.0F * height + y),
         new Point(0.6742F * width + x, 0.269F * height + y),
         new Point(0.8351F * width + x, 0.1495F * height + y),
         new Point(0.7588F * width + x, 0.3044F * height + y),
         new Point(1.0F * width + x, 0.3098F * height + y),
         new Point(0.7876F * width + x, 0.4375F * height + y),
         new Point(0.8474F * width + x, 0.5245F * height + y),
         new Point(0.7588F * width + x, 0.5734F * height + y),
         new Point(0.8742F * width + x, 0.7228F * height + y),
         new Point(0.6784F * width + x, 0.6658F * height + y),
         new Point(0.6928F * width + x, 0.8043F * height + y),
         new Point(0.5649F * width + x, 0.7391F * height + y),
         new Point(0.5402F * width + x, 0.875F * height + y),
         new Point(0.4598F * width + x, 0.8043F * height + y),
         new Point(0.4062F * width + x, 0.913F * height + y),
         new Point(0.3505F * width + x, 0.8397F * height + y),
         new Point(0.2287F * width + x, 1.0F * height + y),
         new Point(0.2247F * width + x, 0.8451F * height + y),
         new Point(0.0619F * width + x, 0.8261F * height + y),
         new Point(0.1567F * width + x, 0.712F * height + y),
         new Point(0.0F * width + x, 0.5978F * height + y),
         new Point(0.1835F * width + x, 0.538F * height + y)
      };
      // The points form a single polygon in the listed order.
      Path2 path = new Path2();
      path.addPolygon(points);
      return path;
   }
}
