/*
 * Draws a banner-like shape from five closed paths: a central panel and four pieces around its
 * ends. The constructor sets the rotation from the flip flag. It also sizes the text rectangle to
 * the whole widget. paintWidget builds the paths through buildCornerPath, fills and strokes them,
 * then draws the text. Building path 0 replaces the text rectangle with the central panel, so
 * paths must be built before renderContent runs.
 */
package app.layout;

import app.font.cff.FillStyle;

class CornerBorderShape extends WidgetRenderer {
   private float cornerInset = 0.0F;
   /**
    * Both fields are recomputed from the data source on every buildCornerPath call.
    */
   private float cornerSize = 0.0F;
   /**
    * Text area for renderContent; it holds the whole widget until path 0 is built, then the
    * central panel.
    */
   private Rect3 shapeBounds = new Rect3();

   CornerBorderShape(Canvas2 target, float x, float y, ShapeLayout widget) {
      super(target, x, y, widget);
      this.shapeBounds = new Rect3(x, y, widget.getBounds().getWidth(), widget.getBounds().getHeight());
      // A shape that is not flipped is turned 180 degrees; a flipped one gets 0.
      this.shape.setRotation(!this.shape.isFlipped()?180:0);
   }

   @Override
   void paintWidget() {
      float x = this.shape.getBoundsX();
      float y = this.shape.getBoundsY();
      float width = this.shape.getContentWidth();
      float height = this.shape.getContentHeight();
      Rect3 r2D = new Rect3(x, y, width, height);
      Path2 clip = new Path2();
      clip.addRectangle(r2D);
      ImageResource fillBrush = PathFactory.createFill(this.shape.getFillInfo(), clip);
      ImageResource fillEndBrush = createSecondaryFill(this.shape.getFillInfo(), clip);
      FillStyle borderPen = PathFactory.createStroke(this.shape.getBorderInfo());
      // Path 0 is the central panel and paths 1 and 2 are the outer end pieces. Paths 3 and 4 are
      // the small pieces next to the panel.
      Path2 shadow_c1 = this.buildCornerPath(x, y, width, height, 0);
      Path2 crop_bl = this.buildCornerPath(x, y, width, height, 1);
      Path2 crop_br = this.buildCornerPath(x, y, width, height, 2);
      Path2 crop_tl = this.buildCornerPath(x, y, width, height, 3);
      Path2 crop_tr = this.buildCornerPath(x, y, width, height, 4);
      // Fills are painted only when the fill info is not dirty. The three large paths use the
      // primary brush, and paths 3 and 4 use the darker secondary brush.
      if(!this.shape.getFillInfo().isDirty()) {
         this.target.fillPath(fillBrush, shadow_c1);
         this.target.fillPath(fillBrush, crop_bl);
         this.target.fillPath(fillBrush, crop_br);
         this.target.fillPath(fillEndBrush, crop_tl);
         this.target.fillPath(fillEndBrush, crop_tr);
      }

      if(!this.shape.getBorderInfo().isDirty()) {
         this.target.drawPath(borderPen, shadow_c1);
         this.target.drawPath(borderPen, crop_bl);
         this.target.drawPath(borderPen, crop_br);
         this.target.drawPath(borderPen, crop_tl);
         this.target.drawPath(borderPen, crop_tr);
      }

      // Text is drawn last so it sits above the fills and strokes.
      this.renderContent();
   }

   @Override
   void renderContent() {
      super.drawWidgetText(this.shapeBounds);
   }

   /**
    * Any cornerID outside 0 to 3 builds piece 4.
    */
   public Path2 buildCornerPath(float x, float y, float width, float height, int cornerID) {
      Path2 corner = new Path2();
      EntryList6 adjustData = this.shape.getDataSource();
      float adjustVal1;
      // A default of 50000 means the inset is half of the half-width.
      float adjustVal2 = 50000.0F;
      // adjust values are given in 1/100000 of the shape size
      if(adjustData != null && this.shape.getDataSource().entries.size() > 0) {
         // Example: a content height of 120 with entry 16667 gives a cornerSize of 20.
         this.cornerSize = this.shape.getContentHeight() * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0F;
         adjustVal1 = this.shape.getContentWidth() / 2.0F;
         adjustVal2 = this.shape.getDataSource().entries.size() > 1 ? AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) : adjustVal2;
      } else {
         this.cornerSize = this.shape.getContentHeight() * 16667.0F / 100000.0F;
         adjustVal1 = this.shape.getContentWidth() / 2.0F;
      }

      // Example: for width 200 and adjustVal2 50000, the inset is 100 * 0.5 = 50, so
      // blankCornerWidth is 100 - 50 = 50.
      this.cornerInset = adjustVal1 * adjustVal2 / 100000.0F;
      float blankCornerWidth = width / 2.0F - this.cornerInset;
      float blankCornerHeight = height - this.cornerSize;
      // This equals cornerSize (height - (height - cornerSize)), the depth of the band above the
      // panel.
      float blankCornerYCoord = height - blankCornerHeight;
      if(cornerID == 0) {
         // The panel spans from blankCornerWidth to width - blankCornerWidth. Its top is at
         // blankCornerYCoord and its bottom at height, and its four corners are rounded by arcs
         // 0.0555 * width wide.
         corner.addArc(x + blankCornerWidth, y + blankCornerYCoord / 2.0F, width * 0.0555F, blankCornerYCoord / 2.0F, 180.0F, -90.0F);
         corner.addLine(x + blankCornerWidth + width * 0.0277F, y + blankCornerYCoord, x + width - width * 0.0277F - blankCornerWidth, y + blankCornerYCoord);
         corner.addArc(x + width * 0.9445F - blankCornerWidth, y + blankCornerYCoord / 2.0F, width * 0.0555F, blankCornerYCoord / 2.0F, 90.0F, -90.0F);
         corner.addLine(x + width - blankCornerWidth, y + 3.0F * blankCornerYCoord / 4.0F, x + width - blankCornerWidth, y + height - blankCornerYCoord / 4.0F);
         corner.addArc(x + width - width * 0.0555F - blankCornerWidth, y + height - blankCornerYCoord / 2.0F, width * 0.0555F, blankCornerYCoord / 2.0F, 0.0F, 90.0F);
         corner.addLine(x + width - blankCornerWidth - width * 0.0277F, y + height, x + blankCornerWidth + width * 0.0277F, y + height);
         corner.addArc(x + blankCornerWidth, y + height - blankCornerYCoord / 2.0F, width * 0.0555F, blankCornerYCoord / 2.0F, 90.0F, 90.0F);
         corner.closeFigure();
         // Example: width 200, height 120 and cornerSize 20 give the rectangle (x+50, y+20, 100,
         // 100).
         this.shapeBounds = new Rect3(x + blankCornerWidth, y + blankCornerYCoord, width - blankCornerWidth * 2.0F, blankCornerHeight);
      } else {
         if(cornerID == 1) {
            // Left piece: it runs from the left edge across the bottom band to the panel edge,
            // curls along the top band, and returns diagonally to (x + 0.125 * width, y +
            // blankCornerHeight / 2).
            corner.addLine(x, y + height - blankCornerYCoord, x + blankCornerWidth, y + height - blankCornerYCoord);
            corner.addLine(x + blankCornerWidth, y + height - blankCornerYCoord, x + blankCornerWidth, y + 3.0F * blankCornerYCoord / 4.0F);
            corner.addArc(x + blankCornerWidth, y + blankCornerYCoord / 2.0F, width * 0.0555F, blankCornerYCoord / 2.0F, 180.0F, 90.0F);
            corner.addLine(x + blankCornerWidth + width * 0.0277F, y + blankCornerYCoord / 2.0F, x + blankCornerWidth + width * 0.1F, y + blankCornerYCoord / 2.0F);
            corner.addArc(x + blankCornerWidth + width * 0.07225F, y, width * 0.0555F, blankCornerYCoord / 2.0F, 90.0F, -180.0F);
            corner.addLine(x + blankCornerWidth + width * 0.1F, y, x, y);
            corner.addLine(x, y, x + 0.125F * width, y + blankCornerHeight / 2.0F);
         } else if(cornerID == 2) {
            // Right piece: it mirrors piece 1, and its diagonal ends at 0.875 * width.
            corner.addLine(x + width, y + height - blankCornerYCoord, x + width - blankCornerWidth, y + height - blankCornerYCoord);
            corner.addLine(x + width - blankCornerWidth, y + height - blankCornerYCoord, x + width - blankCornerWidth, y + 3.0F * blankCornerYCoord / 4.0F);
            corner.addArc(x + width * 0.9445F - blankCornerWidth, y + blankCornerYCoord / 2.0F, width * 0.0555F, blankCornerYCoord / 2.0F, 0.0F, -90.0F);
            corner.addLine(x + width * 0.97225F - blankCornerWidth, y + blankCornerYCoord / 2.0F, x + width * 0.89995F - blankCornerWidth, y + blankCornerYCoord / 2.0F);
            corner.addArc(x + width * 0.8722F - blankCornerWidth, y, width * 0.0555F, blankCornerYCoord / 2.0F, 90.0F, 180.0F);
            corner.addLine(x + width * 0.89995F - blankCornerWidth, y, x + width, y);
            corner.addLine(x + width, y, x + 0.875F * width, y + blankCornerHeight / 2.0F);

         } else if(cornerID == 3) {
            // Small piece at the top inner left of the panel, bounded by the two arcs and a
            // vertical line at 0.12775 * width past the panel edge.
            corner.addArc(x + blankCornerWidth, y + blankCornerYCoord / 2.0F, width * 0.0555F, blankCornerYCoord / 2.0F, 90.0F, 180.0F);
            corner.addLine(x + blankCornerWidth + width * 0.0277F, y + blankCornerYCoord / 2.0F, x + blankCornerWidth + width * 0.1F, y + blankCornerYCoord / 2.0F);
            corner.addArc(x + blankCornerWidth + width * 0.07225F, y, width * 0.0555F, blankCornerYCoord / 2.0F, 90.0F, -90.0F);
            corner.addLine(x + blankCornerWidth + width * 0.12775F, y + blankCornerYCoord / 4.0F, x + blankCornerWidth + width * 0.12775F, y + blankCornerYCoord);
         } else {
            corner.addArc(x + width * 0.9445F - blankCornerWidth, y + blankCornerYCoord / 2.0F, width * 0.0555F, blankCornerYCoord / 2.0F, 90.0F, -180.0F);
            corner.addLine(x + width * 0.97225F - blankCornerWidth, y + blankCornerYCoord / 2.0F, x + width * 0.89995F - blankCornerWidth, y + blankCornerYCoord / 2.0F);
            corner.addArc(x + width * 0.8722F - blankCornerWidth, y, width * 0.0555F, blankCornerYCoord / 2.0F, 90.0F, 90.0F);
            corner.addLine(x + width * 0.8722F - blankCornerWidth, y + blankCornerYCoord / 4.0F, x + width * 0.8722F - blankCornerWidth, y + blankCornerYCoord);
         }

         // Pieces 1 to 4 are closed here; piece 0 closes itself in its own branch.
         corner.closeFigure();
      }

      return corner;
   }

   /**
    * The brush of the shaded parts of the shape (the curled ends): the fill's colour darkened to 80%
    * (the "darkenLess" path fill of the ECMA-376 presets); a picture or gradient fill keeps its own
    * brush.
    */
   private static ImageResource createSecondaryFill(RenderOptions2 fill, Path2 clip) {
      // A fill with layout info gets the same brush as the primary fill.
      if (fill.hasLayoutInfo()) {
         return PathFactory.createFill(fill, clip);
      }
      app.core.Color2 color = fill.getFormat();
      // A missing or empty colour also falls back to the primary brush.
      if (color == null || color.isEmpty()) {
         return PathFactory.createFill(fill, clip);
      }
      // Each channel is multiplied by 0.8 and truncated, and alpha is kept; for example, red 200
      // becomes 160.
      return new ColorFill(app.core.Color2.argb(color.getAlpha(), (int) (color.getRed() * 0.8f), (int) (color.getGreen() * 0.8f),
            (int) (color.getBlue() * 0.8f)));
   }
}
