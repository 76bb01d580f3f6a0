package app.layout;


class InsetRoundedRect extends WidgetRenderer {
   InsetRoundedRect(Canvas2 canvas, float first, float second, ShapeLayout item) {
      super(canvas, first, second, item);
   }

   /**
    * The arc-width rectangle is clamped, and both sides shrink by the amount the clamp moved x and
    * y, keeping the shape centred.
    */
   private Rect3 insetBounds(Rect3 bounds) {
      Rect3 clamped = inscribedRect(new Rect3(bounds.getX(), bounds.getY(), bounds.getWidth() * 0.3F, bounds.getHeight()));
      float dx = clamped.getX() - bounds.getX();
      float dy = clamped.getY() - bounds.getY();
      float x = clamped.getX();
      float y = clamped.getY();
      return new Rect3(x, y, bounds.getWidth() - dx * 2.0F, bounds.getHeight() - dy * 2.0F);
   }

   @Override
   void drawWidgetText(Rect3 bounds) {
      super.drawWidgetText(this.insetBounds(bounds));
   }

   @Override
   Path2 newAppearance(Rect3 bounds) {
      float x = bounds.getX();
      float y = bounds.getY();
      float width = bounds.getWidth();
      float height = bounds.getHeight();
      Path2 path = new Path2();
      float arcWidth = width * 0.3F;
      // Capsule outline: a right half-arc 0.3 wide, a bottom line between the arc centres at 0.15
      // and 0.85 width, a left half-arc, then the top line.
      path.addArc(x + 0.7F * width, y, arcWidth, height, 270.0F, 180.0F);
      float right = x + 0.85F * width;
      float bottom = y + height;
      float left = x + width * 0.15F;
      path.addLine(right, bottom, left, bottom);
      path.addArc(x, y, arcWidth, height, 90.0F, 180.0F);
      path.addLine(left, y, right, y);
      return path;
   }

   /**
    * The rectangle inscribed in the ellipse that fills rect: each side moves in by half the size
    * times (1 - 1/sqrt 2). For the 0.3-wide end arcs of the capsule this gives the text inset of
    * the MS-ODRAW terminator shape (about 1018 and 3163 of 21600).
    */
   private static Rect3 inscribedRect(Rect3 rect) {
      float k = (float) (1.0 - Math.sqrt(0.5));
      float dx = rect.getWidth() / 2.0F * k;
      float dy = rect.getHeight() / 2.0F * k;
      return new Rect3(rect.getX() + dx, rect.getY() + dy, rect.getWidth() - 2.0F * dx, rect.getHeight() - 2.0F * dy);
   }
}
