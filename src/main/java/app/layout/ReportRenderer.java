/*
 * Paints a panel from a TimelinePanel layout onto the target, working downward from the top of a
 * framed page. setupPage must run first because every later step right-aligns against pageBounds.
 * Each drawing step takes a y position and returns the y below what it drew, so paintWidget chains
 * them in order. First come a text line with a rule under it and a right-aligned label, then a
 * heading and a row of cells side by side. At the bottom are two arrow boxes and a slider outline.
 * The target's graphics state is saved before painting and restored after.
 */
package app.layout;

import app.core.Color2;

class ReportRenderer extends WidgetRenderer {
   /**
    * margin is the horizontal inset from both page edges; padding is the vertical gap added after
    * each piece of text.
    */
   private float margin = 6.0F;
   private float padding = 5.0F;
   /**
    * Set only by setupPage and read by the right-alignment of later steps.
    */
   private Rect3 pageBounds;

   ReportRenderer(Canvas2 canvas, float width, float height, ShapeLayout layout) {
      super(canvas, width, height, layout);
   }

   // heightArr and yArr carry values in and out: the last title height and the current y position
   private void drawRow(float[] heightArr, TimelineCell row, float x, float[] yArr) {
      // A row without a title still moves down by the previous title's height plus padding, so its
      // text lines up with titled rows. The first value is 20 from measureHeight, so y grows by 20
      // + 5.
      if (StringUtil.isEmpty(row.headerText)) {
         yArr[0] += heightArr[0] + this.padding;
      } else {
         TextRun titleRun = row.headerFormat.getTextRun();
         DrawingFont titleFont = new DrawingFont(titleRun.getFontName(), (float)titleRun.getFontSize(), titleRun.getFontStyle());
         Size titleSize = this.target.measureText(row.headerText, titleFont, Integer.MAX_VALUE, PaintState.genericDefault());
         this.target.drawString(row.headerText, titleFont, new ColorFill(titleRun.getColor()), x, yArr[0]);
         yArr[0] += titleSize.getHeight() + this.padding;
         heightArr[0] = titleSize.getHeight();
      }

      TextRun textRun = row.textFormat.getTextRun();
      DrawingFont textFont = new DrawingFont(textRun.getFontName(), (float)textRun.getFontSize(), textRun.getFontStyle());
      Size textSize = this.target.measureText(row.text, textFont, Integer.MAX_VALUE, PaintState.genericDefault());
      // The text box runs from x to the page's right edge less margin, at the measured text
      // height.
      this.target.drawStringInBox(row.text, textFont, new ColorFill(textRun.getColor()), new Rect3(x, yArr[0], this.pageBounds.getMaxX() - this.margin - x, textSize.getHeight()), PaintState.genericDefault());
      yArr[0] += textSize.getHeight() + this.padding;
   }

   /**
    * Draws each child cell as a column starting at the same y, offset right by the widths of
    * earlier cells. It returns the lowest bar bottom plus two paddings.
    */
   private float measureHeight(TextAttributes attrs, float x, float y) {
      int rowCount = attrs.children.size();
      float titleHeight = 20.0F;
      float bottom = y;

      for(int i = 0; i < rowCount; ++i) {
         TimelineCell row = (TimelineCell)attrs.children.get(i);
         float rowX = x + this.sumHeightBefore(attrs, i);
         float[] heightRef = new float[]{titleHeight};
         // y is reset for each cell so that cells sit side by side instead of stacking; only the
         // title height carries over to the next cell.
         float[] yRef = new float[]{y};
         this.drawRow(heightRef, row, rowX, yRef);
         titleHeight = heightRef[0];
         float barY = yRef[0];
         // The bar's width is the cell width less attrs.rightMargin, and it is placed just below
         // the cell's text.
         Rect3 bar = new Rect3(rowX, barY, row.width - attrs.rightMargin, row.height);
         Path2 barPath = new Path2();
         barPath.addRectangle(bar);
         if (row.fillFormat.hasGradient()) {
            // Both gradient colours are resolved against the shape's context; the stops at 0 and 1
            // run the gradient across the full bar.
            Color2[] colors = new Color2[]{row.fillFormat.startColor.resolveDefault(this.shape.context.getContext()), row.fillFormat.endColor.resolveDefault(this.shape.context.getContext())};
            LinearGradient2 gradient = new LinearGradient2(bar, colors[0], colors[1], 1);
            GradientStops stops = new GradientStops();
            stops.setColors(colors);
            stops.setPositions(new float[]{0.0F, 1.0F});
            gradient.setStops(stops);
            this.target.fillPath(gradient, barPath);
         } else {
            this.target.fillPath(new ColorFill(row.fillFormat.getFillColor()), barPath);
         }

         float barBottom = barY + row.height;
         // bottom keeps the deepest bar; with no children the result is y + 10.
         if (barBottom > bottom) {
            bottom = barBottom;
         }
      }

      return bottom + this.padding * 2.0F;
   }

   private float layoutHeader(TextAttributes attrs, float x, float y) {
      TextRun run = attrs.fillStyle.getTextRun();
      DrawingFont font = new DrawingFont(run.getFontName(), (float)run.getFontSize(), run.getFontStyle());
      Size size = this.target.measureText(attrs.borderName, font, Integer.MAX_VALUE, PaintState.genericDefault());
      this.target.drawString(attrs.borderName, font, new ColorFill(run.getColor()), x, y);
      // The next y is below the text plus twice the padding.
      return y + (size.getHeight() + this.padding * 2.0F);
   }

   private float layoutFooter(TextAttributes attrs, float x, float y) {
      TextRun run = attrs.borderStyle.getTextRun();
      DrawingFont font = new DrawingFont(run.getFontName(), (float)run.getFontSize(), run.getFontStyle());
      Size size = this.target.measureText(attrs.fontName, font, Integer.MAX_VALUE, PaintState.genericDefault());
      this.target.drawString(attrs.fontName, font, new ColorFill(run.getColor()), x, y);
      // The rule sits padding below the text and runs to the page's right edge less margin, in
      // border 1's colour at the shape's border width.
      y += size.getHeight() + this.padding;
      Color2 lineColor = attrs.shadow.getBorders().get(1).getColor();
      app.font.cff.FillStyle line = this.createSymbol(lineColor, this.shape.getBorderInfo().getLineWidth());
      this.target.drawLine(line, x, y, this.pageBounds.getMaxX() - this.margin, y);
      return y + this.padding;
   }

   private float sumHeightBefore(TextAttributes attrs, int index) {
      float total = 0.0F;

      for(int i = 0; i < index; ++i) {
         total += (float)((TimelineCell)attrs.children.get(i)).width;
      }

      return total;
   }

   private void setupPage(TextAttributes attrs) {
      // The page rectangle starts at the layout bounds origin, with attrs.lineWidth as its width
      // and attrs.leftMargin as its height.
      this.pageBounds = new Rect3(this.shape.getLayoutBounds().getX(), this.shape.getLayoutBounds().getY(), attrs.lineWidth, attrs.leftMargin);
      Path2 pagePath = new Path2();
      pagePath.addRectangle(this.pageBounds);
      app.font.cff.FillStyle outline = this.createSymbol(attrs.shadow.getBorders().get(1).getColor(), 2.0F);
      // The outline is drawn before the fill, both on the same path.
      this.target.drawPath(outline, pagePath);
      this.target.fillPath(new ColorFill(attrs.shadow.getFillColor()), pagePath);
   }

   private void drawPageNumber(TextAttributes attrs, float y) {
      TextRun run = attrs.strokeStyle.getTextRun();
      DrawingFont font = new DrawingFont(run.getFontName(), (float)run.getFontSize(), run.getFontStyle());
      Size size = this.target.measureText(attrs.fillName, font, Integer.MAX_VALUE, PaintState.genericDefault());
      // Right-aligned: with maxX 300, margin 6 and text width 40, the text starts at x 254.
      this.target.drawString(attrs.fillName, font, new ColorFill(run.getColor()), this.pageBounds.getMaxX() - this.margin - size.getWidth(), y);
   }

   private void drawBorders(TextAttributes attrs, float x, float y) {
      // Two squares with sides of topMargin sit at the left and right edges of the row at y.
      Rect3 leftBox = new Rect3(x, y, attrs.topMargin, attrs.topMargin);
      Rect3 rightBox = new Rect3(this.pageBounds.getMaxX() - this.margin - attrs.topMargin, y, attrs.topMargin, attrs.topMargin);
      Path2 boxes = new Path2();
      boxes.addRectangle(leftBox);
      boxes.addRectangle(rightBox);
      app.font.cff.FillStyle outline = this.createSymbol(Color2.getDefaultLine(), 1.0F);
      this.target.drawPath(outline, boxes);
      // a left-pointing and a right-pointing triangle inside the two boxes
      Point leftTip = new Point(x + attrs.spacing, y + attrs.topMargin / 2.0F);
      // Each triangle's tip is spacing in from its box edge and its base is 5 further inward, 4
      // above and below the box's vertical centre, so each triangle is 5 wide and 8 tall.
      Point leftUpper = new Point(x + attrs.spacing + 5.0F, y - 4.0F + attrs.topMargin / 2.0F);
      Point leftLower = new Point(x + attrs.spacing + 5.0F, y + 4.0F + attrs.topMargin / 2.0F);
      Point rightTip = new Point(this.pageBounds.getMaxX() - this.margin - attrs.spacing, y + attrs.topMargin / 2.0F);
      Point rightUpper = new Point(this.pageBounds.getMaxX() - this.margin - attrs.spacing - 5.0F, y - 4.0F + attrs.topMargin / 2.0F);
      Point rightLower = new Point(this.pageBounds.getMaxX() - this.margin - attrs.spacing - 5.0F, y + 4.0F + attrs.topMargin / 2.0F);
      Path2 arrows = new Path2();
      arrows.addPolygon(new Point[]{leftTip, leftUpper, leftLower});
      arrows.addPolygon(new Point[]{rightTip, rightUpper, rightLower});
      this.target.fillPath(new ColorFill(Color2.BLACK), arrows);
      // The slider starts 2 right of the left box, is paddingTop by paddingBottom in size and uses
      // the same 1-wide outline.
      Rect3 slider = new Rect3(x + attrs.topMargin + 2.0F, y, attrs.paddingTop, attrs.paddingBottom);
      Path2 sliderPath = new Path2();
      sliderPath.addRectangle(slider);
      this.target.drawPath(outline, sliderPath);
   }

   @Override
   void paintWidget() {
      // Only a TimelinePanel context supplies a layout; any other context paints nothing.
      TextAttributes attrs = this.shape.context instanceof TimelinePanel ? ((TimelinePanel) this.shape.context).getColumn().createLayout() : null;
      if (attrs != null) {
         GraphicsState savedState = this.target.saveState();
         this.target.setRenderMode(4, true);
         this.setupPage(attrs);
         float x = this.pageBounds.getX() + this.margin;
         float top = this.pageBounds.getY() + this.padding;
         // The y values chain in order: each step starts where the previous one ended, and the
         // label shares the y of the heading below it.
         float footerBottom = this.layoutFooter(attrs, x, top);
         this.drawPageNumber(attrs, footerBottom);
         float headerBottom = this.layoutHeader(attrs, x, footerBottom);
         float rowsBottom = this.measureHeight(attrs, x, headerBottom);
         this.drawBorders(attrs, x, rowsBottom);
         // Restores the state saved above, undoing the render mode and any changes made while
         // drawing.
         this.target.restoreState(savedState);
      }
   }

   app.font.cff.FillStyle createSymbol(Color2 color, float width) {
      app.font.cff.FillStyle style = new app.font.cff.FillStyle(color, width);
      // Each call also sets render mode 4 on the target as a side effect, not just builds the
      // style.
      this.target.setRenderMode(4, true);
      return style;
   }
}
