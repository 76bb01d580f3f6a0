/*
 * Draws a frame shape made of five separately painted paths, each built by buildFramePath from the
 * shape's position, size and adjustment values. The constructor saves the canvas state and applies
 * a mirroring transform for zoom values 1, 3 and 4. draw builds all five paths and fills them when
 * getTouchHandler() is not empty, strokes them when getSizer() is not empty, and then calls
 * layoutDone. buildFramePath recomputes outerOffset and innerOffset on each call, so the two
 * fields hold the values from the latest path built.
 */
package app.layout;

import app.font.cff.FillStyle;

class ChartFrameShape extends BaseBorder {
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 item;

   /**
    * Horizontal inset taken from the adjustment with id 328, or from the second of two
    * adjustments, or from the 18753 default; always set by buildFramePath before it is read.
    */
   private float innerOffset = 0.0F;
   /**
    * Vertical band depth: the shape height times the first adjustment (or 5452) over 21600.
    */
   private float outerOffset = 0.0F;

   ChartFrameShape(Canvas2 target, float posx, float posy, BorderStyle2 item) {
       super(target, posx, posy, item);
       this.item = this.shape;
       // mirror the drawing according to the flip mode; other modes draw as is
       Transform transform;
       switch(this.item.zoom) {
       case 1:
           // Mode 1 negates y and shifts by the height so the drawing stays inside the bounds;
           // mode 3 negates both axes, and mode 4 negates only x.
           transform = new Transform(1.0F, 0.0F, 0.0F, -1.0F, 0.0F, this.item.getBounds().getHeight());
           break;
       case 3:
           transform = new Transform(-1.0F, 0.0F, 0.0F, -1.0F, this.item.getBounds().getWidth(), this.item.getBounds().getHeight());
           break;
       case 4:
           transform = new Transform(-1.0F, 0.0F, 0.0F, 1.0F, this.item.getBounds().getWidth(), 0.0F);
           break;
       // Returning here skips saveState, so only the three mirroring modes leave a saved state and
       // an applied transform.
       default:
           return;
       }

        this.target.saveState();
        this.target.applyTransform(transform);
   }

   /**
    * draw passes top as the x position, left as the y position, height as the shape width and
    * width as the shape height, and the geometry uses them that way. Part 0 builds the middle
    * band, parts 1 and 2 the end pieces on the low and high x sides, and parts 3 and 4 the pieces
    * next to them.
    */
   Path2 buildFramePath(float top, float left, float height, float width, int part) {
       Path2 path = new Path2();
       float angle;
       float width1;
       // Two adjustments set both offsets. A single adjustment sets only the offset matching its
       // id (327 vertical, 328 horizontal) and leaves the other at its default. With no
       // adjustments both defaults are used.
       if (this.item.adjustments.values.size() == 2) {
           this.outerOffset = this.item.getHeight() * AngleMath.toFloat(((AdjustValue) this.item.adjustments.values.get(0)).getValue()) / 21600.0F;
           angle = this.item.getWidth() / 3.0F;
           width1 = angle * AngleMath.toFloat(21600.0F - ((AdjustValue) this.item.adjustments.values.get(1)).getValue());
       } else {
           if (this.item.adjustments.values.size() == 1) {
               if (((AdjustValue) this.item.adjustments.values.get(0)).getId() == 327) {
                   this.outerOffset = this.item.getHeight() * AngleMath.toFloat(((AdjustValue) this.item.adjustments.values.get(0)).getValue()) / 21600.0F;
               } else {
                   this.outerOffset = this.item.getHeight() * 5452.0F / 21600.0F;
               }

               if (((AdjustValue) this.item.adjustments.values.get(0)).getId() == 328) {
                   angle = this.item.getWidth() / 3.0F;
                   width1 = angle * AngleMath.toFloat(21600.0F - ((AdjustValue) this.item.adjustments.values.get(0)).getValue());
               } else {
                   width1 = this.item.getWidth() / 3.0F * 18753.0F;
               }
           } else {
               this.outerOffset = this.item.getHeight() * 5452.0F / 21600.0F;
               width1 = this.item.getWidth() / 3.0F * 18753.0F;
           }
       }

       // With defaults and an item width of 216: width1 = 72 * 18753 = 1350216, so innerOffset =
       // 62.51. With a height argument of 216, inset = 108 - 62.51 = 45.49.
       this.innerOffset = width1 / 21600.0F;
       angle = this.innerOffset;
       float inset = height / 2.0F - angle;
       // bandHeight works out equal to outerOffset: with an item height of 216 and the default,
       // outerOffset = 216 * 5452 / 21600 = 54.52 and bandTop = 161.48.
       float bandTop = width - this.outerOffset;
       float bandHeight = width - bandTop;
       // The closed figure runs along y = left + bandTop, with rounded ends of width height *
       // 0.0555. The segments after closeFigure form a second, open run that goes up the high x
       // edge, across the top and back down the low x edge.
       if (part == 0) {
           float leftX = top + inset;
           float bandY = left + bandTop;
           float arcWidth = height * 0.0555F;
           float arcHeight = bandHeight / 2.0F;
           path.addArc(leftX, bandY, arcWidth, arcHeight, 180.0F, 90.0F);
           float step = height * 0.0277F;
           float lineStart = leftX + step;
           float rightEdge = top + height;
           path.addLine(lineStart, bandY, rightEdge - step - inset, bandY);
           float rightArcX = rightEdge - arcWidth - inset;
           path.addArc(rightArcX, bandY, arcWidth, arcHeight, -90.0F, 90.0F);
           path.closeFigure();
           float rightX = rightEdge - inset;
           float lowerY = left + width - 3.0F * bandHeight / 4.0F;
           float upperY = left + bandHeight / 4.0F;
           path.addLine(rightX, lowerY, rightX, upperY);
           path.addArc(rightArcX, left, arcWidth, arcHeight, 0.0F, -90.0F);
           path.addLine(rightX - step, left, lineStart, left);
           path.addArc(leftX, left, arcWidth, arcHeight, 270.0F, -90.0F);
           path.addLine(leftX, upperY, leftX, lowerY);
       } else if (part == 1) {
           float bandBottom = left + bandHeight;
           float leftX = top + inset;
           path.addLine(top, bandBottom, leftX, bandBottom);
           float bottom = left + width;
           path.addLine(leftX, bandBottom, leftX, bottom - 3.0F * bandHeight / 4.0F);
           float bandY = left + bandTop;
           float arcHeight = bandHeight / 2.0F;
           float arcWidth = height * 0.0555F;
           path.addArc(leftX, bandY, arcWidth, arcHeight, 180.0F, -90.0F);
           float midY = bottom - arcHeight;
           path.addLine(height * 0.0277F + leftX, midY, 0.1F * height + leftX, midY);
           path.addArc(leftX + height * 0.0722F, bandY + arcHeight, arcWidth, arcHeight, 270.0F, 180.0F);
           float tipX = 0.125F * height + top;
           float tipY = bandTop / 2.0F + bandBottom;
           path.addLine(top, bottom, tipX, tipY);
           path.addLine(tipX, tipY, top, bandBottom);
           path.closeFigure();
       } else if (part == 2) {
           float right = top + height;
           float bandBottom = left + bandHeight;
           float rightX = right - inset;
           path.addLine(right, bandBottom, rightX, bandBottom);
           float bottom = left + width;
           path.addLine(rightX, bandBottom, rightX, bottom - 3.0F * bandHeight / 4.0F);
           float arcWidth = height * 0.0555F;
           float bandY = left + bandTop;
           float arcHeight = bandHeight / 2.0F;
           path.addArc(right - arcWidth - inset, bandY, arcWidth, arcHeight, 0.0F, 90.0F);
           path.addArc(rightX - height * 0.1277F, bandY + arcHeight, arcWidth, arcHeight, 270.0F, -180.0F);
           float tipX = top + 0.875F * height;
           float tipY = bandTop / 2.0F + bandBottom;
           path.addLine(right, bottom, tipX, tipY);
           path.addLine(tipX, tipY, right, bandBottom);
           path.closeFigure();
       } else if (part == 3) {
           float leftX = top + inset;
           float bandY = bandTop + left;
           float arcHeight = bandHeight / 2.0F;
           float arcWidth = height * 0.0555F;
           path.addArc(leftX, bandY, arcWidth, arcHeight, 270.0F, -180.0F);
           path.addArc(leftX + height * 0.0722F, bandY + arcHeight, arcWidth, arcHeight, 270.0F, 90.0F);
           path.closeFigure();
           float foldX = height * 0.1277F + leftX;
           path.addLine(foldX, left + width - bandHeight / 4.0F, foldX, bandY);
           path.addLine(foldX, bandY, leftX + height * 0.0277F, bandY);
       } else {
           float right = top + height;
           float arcWidth = height * 0.0555F;
           float bandY = bandTop + left;
           float arcHeight = bandHeight / 2.0F;
           path.addArc(right - arcWidth - inset, bandY, arcWidth, arcHeight, 270.0F, 180.0F);
           float rightX = right - inset;
           float foldX = rightX - height * 0.1277F;
           path.addArc(foldX, bandY + arcHeight, arcWidth, arcHeight, 270.0F, -90.0F);
           path.closeFigure();
           path.addLine(foldX, left + width - bandHeight / 4.0F, foldX, bandY);
           path.addLine(foldX, bandY, rightX - height * 0.0277F, bandY);
       }

       return path;
   }

   /**
    * The first createPaint call over the bounding rectangle has its result dropped. The five paths
    * get their own paints, with parts 3 and 4 using createShadedPaint with 0.8 and 0.0. All fills
    * happen before any outline, so no later fill covers a drawn outline.
    */
   @Override
   void draw() {
       float top = this.item.getPosX();
       float left = this.item.getPosY();
       float height = this.item.getWidth();
       float width = this.item.getHeight();
       Rect3 rect = new Rect3(top, left, height, width);
       Path2 glyph = new Path2();
       glyph.addRectangle(rect);
       ShapeTransformer.createPaint(this.item.getTouchHandler(), glyph);
       FillStyle fill = ShapeTransformer.toFillStyle(this.item.getSizer());
       Path2 path1 = this.buildFramePath(top, left, height, width, 0);
       ImageResource img1 = ShapeTransformer.createPaint(this.item.getTouchHandler(), path1);
       Path2 path2 = this.buildFramePath(top, left, height, width, 1);
       ImageResource img2 = ShapeTransformer.createPaint(this.item.getTouchHandler(), path2);
       Path2 path3 = this.buildFramePath(top, left, height, width, 2);
       ImageResource img3 = ShapeTransformer.createPaint(this.item.getTouchHandler(), path3);
       Path2 path4 = this.buildFramePath(top, left, height, width, 3);
       ImageResource img4 = ShapeTransformer.createShadedPaint(this.item.getTouchHandler(), path4, 0.8F, 0.0F);
       Path2 path5 = this.buildFramePath(top, left, height, width, 4);
       ImageResource img5 = ShapeTransformer.createShadedPaint(this.item.getTouchHandler(), path5, 0.8F, 0.0F);
       if (!this.item.getTouchHandler().isEmpty()) {
           this.target.fillPath(img1, path1);
           this.target.fillPath(img2, path2);
           this.target.fillPath(img3, path3);
           this.target.fillPath(img4, path4);
           this.target.fillPath(img5, path5);
       }

       if (!this.item.getSizer().isEmpty()) {
           this.target.drawPath(fill, path1);
           this.target.drawPath(fill, path2);
           this.target.drawPath(fill, path3);
           this.target.drawPath(fill, path4);
           this.target.drawPath(fill, path5);
       }

        // layoutDone runs whether or not anything was filled or stroked.
        super.layoutDone();
   }
}
