/*
 * Paints a curly-brace shape inside a widget's bounding box: the fill follows a closed outline of
 * arcs and vertical runs, the border is stroked piece by piece, and the widget's text is then
 * drawn into a narrower box beside the brace. The constructor seeds that text box with the full
 * widget bounds; paintWidget recomputes it from the brace geometry whenever the border is drawn,
 * and renderContent reads it. Text placement therefore depends on painting having run first. All
 * drawing happens between saveState and restoreState on the target.
 */
package app.layout;

import app.font.cff.FillStyle;

class GroupBracket extends WidgetRenderer {

   /**
    * Box handed to drawWidgetText; holds the full widget bounds until a border pass in paintWidget
    * narrows it, and keeps the last narrowed value on later paints that skip the border.
    */
   private Rect3 shapeBounds = new Rect3();

   GroupBracket(Canvas2 canvas, float x, float y, ShapeLayout widget)
   {
      super(canvas, x, y, widget);
      shapeBounds = new Rect3(x, y, widget.getBounds().getWidth(), widget.getBounds()
            .getHeight());
   }

   @Override
   void paintWidget()
   {
      float x = originX;
      float y = originY;
      float width = this.shape.getBounds().getWidth();
      float height = this.shape.getBounds().getHeight();
      // The corner radius (default or from entry 0) scales with the shorter side, while the
      // middle-point height (entry 1) scales with the height only.
      float minimum = Math.min(width, height);
      GraphicsState state = this.target.saveState();
      this.target.setRenderMode(4, true);
      // The fill resource is built against the whole bounding rectangle, not the brace outline, so
      // the fill is laid out over the widget box.
      Rect3 bounds = new Rect3(originX, originY, width, height);
      Path2 path = new Path2();
      path.addRectangle(bounds);
      ImageResource resource = PathFactory.createFill(this.shape.getFillInfo(), path);
      FillStyle property = PathFactory.createStroke(this.shape.getBorderInfo());
      float innerRadius;
      float outerRadius;
      float halfAngleY;
      // Each entry is divided by 100000, so 100000 gives the full side: entry 0 sets the corner
      // radius from minimum, entry 1 the height of the middle point. A zero radius is raised to
      // 0.1 so the curl height is not forced to zero.
      if(this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0)
      {
         outerRadius = minimum * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0F;
         if(outerRadius == 0.0F)
         {
            outerRadius = 0.1F;
         }

         innerRadius = this.shape.getDataSource().entries.size() > 1
               ? height * AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000.0F
               : height * 3.0F / 6.0F;
         // When entry 0 is below 100000 and the radius exceeds the middle-point height, the two
         // are swapped; e.g. width 20, height 100, entries 60000 and 10000 give radius 12 and
         // point 10, so halfAngleY becomes 12 and the radius 10.
         if(!(AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) >= 100000.0F) && outerRadius > innerRadius)
         {
            halfAngleY = outerRadius;
            outerRadius = innerRadius;
         }
         else
         {
            halfAngleY = innerRadius;
         }
      }
      else
      {
         // Without entries the radius is a twelfth of the shorter side and the point sits at
         // mid-height; 20 by 120 gives radius about 1.67 and halfAngleY 60.
         outerRadius = minimum / 12.0F;
         innerRadius = height * 3.0F / 6.0F;
         halfAngleY = innerRadius;
      }

      // height of each curled end, limited by the corner radius
      float cornerSize = (height - halfAngleY) / 2.0F;
      // Example: height 120, halfAngleY 60 and radius 1.67 give (120 - 60) / 2 = 30, capped to
      // 1.67. Only the span below the point is measured, yet the result sizes every curl, top and
      // bottom.
      if(!(cornerSize < outerRadius))
      {
         cornerSize = outerRadius;
      }

      // In cases 1 and 2 the vertical runs lie at x + width / 2 with the end arcs' ellipses to
      // their right and the middle arcs' to their left, and the text box sits at the right edge; 3
      // and 4 mirror this. Other values draw no brace but still render text.
      switch(this.shape.orientation)
      {
      case 1:
      case 2:
         if(!this.shape.getFillInfo().isDirty())
         {
            Path2 path2 = new Path2();
            // Outline order: top curl, upper run, two arcs meeting at halfAngleY, lower run,
            // bottom curl; half the line width is kept off the top and bottom so the stroke stays
            // inside the box.
            path2.addArc(x + width / 2.0F, y + this.shape.getBorderInfo().getLineWidth() / 2.0F, width, cornerSize * 2.0F, 270.0F, -90.0F);
            path2.addLine(x + width / 2.0F, y + cornerSize, x + width / 2.0F, y + halfAngleY - cornerSize);
            path2.addArc(x - width / 2.0F, y + halfAngleY - cornerSize * 2.0F, width, cornerSize * 2.0F, 0.0F, 90.0F);
            path2.addArc(x - width / 2.0F, y + halfAngleY, width, cornerSize * 2.0F, 270.0F, 90.0F);
            path2.addLine(x + width / 2.0F, y + halfAngleY + cornerSize, x + width / 2.0F, y + height - cornerSize - this.shape.getBorderInfo().getLineWidth() / 2.0F);
            path2.addArc(x + width / 2.0F, y + height - cornerSize * 2.0F - this.shape.getBorderInfo().getLineWidth() / 2.0F, width, cornerSize * 2.0F, 180.0F, -90.0F);
            path2.closeFigure();
            this.target.fillPath(resource, path2);
         }

         if(!this.shape.getBorderInfo().isDirty())
         {
            this.target.drawArc(property, x + width / 2.0F, y + this.shape.getBorderInfo().getLineWidth() / 2.0F, width, cornerSize * 2.0F, 270.0F, -90.0F);
            this.target.drawArc(property, x - width / 2.0F, y + halfAngleY - cornerSize * 2.0F, width, cornerSize * 2.0F, 0.0F, 90.0F);
            this.target.drawArc(property, x - width / 2.0F, y + halfAngleY, width, cornerSize * 2.0F, 270.0F, 90.0F);
            this.target.drawArc(property, x + width / 2.0F, y + height - cornerSize * 2.0F - this.shape.getBorderInfo().getLineWidth() / 2.0F, width, cornerSize * 2.0F, 180.0F, -90.0F);
            this.target.drawLine(property, x + width / 2.0F, y + cornerSize, x + width / 2.0F, y + halfAngleY - cornerSize);
            this.target.drawLine(property, x + width / 2.0F, y + halfAngleY + cornerSize, x + width / 2.0F, y + height - cornerSize - this.shape.getBorderInfo().getLineWidth() / 2.0F);
            // Reduces to width times sqrt(7) / 8, about 0.33 of the width, for any positive
            // cornerSize; width 20 gives about 6.6.
            float insetWidth = (float)(Math.sqrt(cornerSize * cornerSize - cornerSize * 3.0F / 4.0F * (cornerSize * 3.0F / 4.0F)) * (width / 2.0F) / cornerSize);
            // Text box is inset cornerSize / 4 from the top, loses cornerSize / 2 of height, and
            // is only recomputed when the border is drawn.
            shapeBounds = new Rect3(x + width - insetWidth, y + this.shape.getBorderInfo().getLineWidth() / 2.0F + cornerSize / 4.0F, insetWidth, height - cornerSize / 2.0F);
         }
         break;
      case 3:
      case 4:
         if(!this.shape.getFillInfo().isDirty())
         {
            Path2 path2 = new Path2();
            path2.addArc(x - width / 2.0F, y + this.shape.getBorderInfo().getLineWidth() / 2.0F, width, cornerSize * 2.0F, 270.0F, 90.0F);
            path2.addLine(x + width / 2.0F, y + cornerSize, x + width / 2.0F, y + halfAngleY - cornerSize - this.shape.getBorderInfo().getLineWidth() / 2.0F);
            path2.addArc(x + width / 2.0F, y + halfAngleY - cornerSize * 2.0F - this.shape.getBorderInfo().getLineWidth() / 2.0F, width, cornerSize * 2.0F, 180.0F, -90.0F);
            path2.addArc(x + width / 2.0F, y + halfAngleY - this.shape.getBorderInfo().getLineWidth() / 2.0F, width, cornerSize * 2.0F, 270.0F, -90.0F);
            path2.addLine(x + width / 2.0F, y + halfAngleY + cornerSize - this.shape.getBorderInfo().getLineWidth() / 2.0F, x + width / 2.0F, y + height - cornerSize - this.shape.getBorderInfo().getLineWidth() / 2.0F);
            path2.addArc(x - width / 2.0F, y + height - cornerSize * 2.0F - this.shape.getBorderInfo().getLineWidth(), width, cornerSize * 2.0F, 0.0F, 90.0F);
            path2.closeFigure();
            this.target.fillPath(resource, path2);
         }

         if(!this.shape.getBorderInfo().isDirty())
         {
            this.target.drawArc(property, x - width / 2.0F, y + this.shape.getBorderInfo().getLineWidth() / 2.0F, width, cornerSize * 2.0F, 270.0F, 90.0F);
            this.target.drawLine(property, x + width / 2.0F, y + cornerSize + this.shape.getBorderInfo().getLineWidth() / 2.0F, x + width / 2.0F, y + halfAngleY - cornerSize - this.shape.getBorderInfo().getLineWidth() / 2.0F);
            this.target.drawArc(property, x + width / 2.0F, y + halfAngleY - cornerSize * 2.0F - this.shape.getBorderInfo().getLineWidth() / 2.0F, width, cornerSize * 2.0F, 180.0F, -90.0F);
            this.target.drawArc(property, x + width / 2.0F, y + halfAngleY - this.shape.getBorderInfo().getLineWidth() / 2.0F, width, cornerSize * 2.0F, 270.0F, -90.0F);
            this.target.drawLine(property, x + width / 2.0F, y + halfAngleY + cornerSize - this.shape.getBorderInfo().getLineWidth() / 2.0F, x + width / 2.0F, y + height - cornerSize - this.shape.getBorderInfo().getLineWidth() / 2.0F);
            this.target.drawArc(property, x - width / 2.0F, y + height - cornerSize * 2.0F - this.shape.getBorderInfo().getLineWidth(), width, cornerSize * 2.0F, 0.0F, 90.0F);
            float insetWidth = (float)(Math.sqrt(cornerSize * cornerSize - cornerSize * 3.0F / 4.0F * (cornerSize * 3.0F / 4.0F)) * (width / 2.0F) / cornerSize);
            // Same box as the other case, but starting at x instead of the right edge.
            shapeBounds = new Rect3(x, y + this.shape.getBorderInfo().getLineWidth() / 2.0F + cornerSize / 4.0F, insetWidth, height - cornerSize / 2.0F);
         }
      }

      // Text is drawn before restoreState, so it is rendered under the render mode set at the
      // start.
      renderContent();
      this.target.restoreState(state);
   }

   @Override
   void renderContent()
   {
      // Uses the box last computed by paintWidget, or the full bounds from the constructor if no
      // border pass has run.
      super.drawWidgetText(shapeBounds);
   }
}
