/*
 * Paints a shape's outline inside the column that starts at originX: four elliptical quarter arcs
 * joined by two vertical segments, with a pointed middle at a height taken from the adjustments.
 * paintWidget reads the shape's size and adjustment values and scales them to arc sizes. It fills
 * a closed path when the fill info is not dirty, and strokes the same outline with separate arc
 * and line calls when the border info is not dirty. The zoom field chooses between two mirrored
 * layouts. Graphics state is saved first and restored last, after the shape's content has been
 * rendered, so the render mode change does not reach later painters.
 */
package app.layout;

import app.core.Color2;
import app.font.cff.FillStyle;
import app.core.Color2;
import app.font.cff.FillStyle;

class BorderPainter extends WidgetRenderer
{
    /**
     * The four arguments go straight to the WidgetRenderer constructor; this class adds no state
     * of its own.
     */
    BorderPainter(Canvas2 dc, float x, float y, ShapeLayout sp)
    {
        super(dc, x, y, sp);
    }


    @Override
    void paintWidget()
    {

        // Despite their names these hold the drawing origin x and y, not a size; every coordinate
        // below is offset from them.
        float shapeWidth = originX;
        float shapeHeight = originY;
        // Each arc's bounding box is this full width wide, so the vertical spine between the arcs
        // sits at half of it.
        float width = this.shape.getWidth();
        float height = this.shape.getHeight();

        // Saved before the render mode change so the restore at the end undoes it after the
        // content has also been drawn.
        GraphicsState so = this.target.saveState();
        this.target.setRenderMode(4, true);

        Rect3 rect = new Rect3(shapeWidth, shapeHeight,
            width, height);

        // The fill colour comes from the fill format and the pen from the border info; both are
        // built even when a dirty flag later skips their use.
        ImageResource trBorder = new ColorFill(this.shape.getFillInfo().getFormat());
        FillStyle flFill = PathFactory.createStroke(this.shape.getBorderInfo());

        // adjust values are given in 1/21600 of the height
        float arcHeight = height / 10.0f;
        // arcHeight is the vertical radius of each quarter arc, whose box is twice that tall, and
        // arcWidth is the vertical offset of the middle point; by default a 200-unit-high shape
        // gets 20 and 100.
        float arcWidth = 3f * height / 6.0f; // default is 10800
        // With two adjustment values the first sets arcHeight and the second arcWidth; values 2160
        // and 10800 on height 200 give 20 and 100.
        if (this.shape.adjustments.values.size() == 2)
        {
            arcHeight = AngleMath.toFloat(((AdjustValue)this.shape.adjustments.values.get(0)).getValue()) * height /
                21600.0f;
            arcWidth = AngleMath.toFloat(((AdjustValue)this.shape.adjustments.values.get(1)).getValue()) * height /
                21600.0f;
        }
        else if (this.shape.adjustments.values.size() == 1)
        {
            // With a single value its id decides which one it sets: 327 sets arcHeight, 328 sets
            // arcWidth, and the other keeps its default; any other id leaves both at their
            // defaults.
            arcWidth = 3f * height / 6.0f;
            if (((AdjustValue)this.shape.adjustments.values.get(0)).getId() == 327)
            {
                arcHeight = AngleMath.toFloat(((AdjustValue)this.shape.adjustments.values.get(0)).getValue()) * height /
                    21600.0f;
            }
            else
            {
                arcHeight = height / 10.0f;
            }
            if (((AdjustValue)this.shape.adjustments.values.get(0)).getId() == 328)
            {
                arcWidth = AngleMath.toFloat(((AdjustValue)this.shape.adjustments.values.get(0)).getValue()) * height /
                    21600.0f;
            }
            else
            {
                arcWidth = 3f * height / 6.0f;
            }
        } 

        // Negative adjustments are turned positive so the arc boxes never get a negative height.
        arcHeight = Math.abs(arcHeight);
        arcWidth = Math.abs(arcWidth);

        // Zoom 1 or 2 puts the top and bottom ends at the origin x and the middle point at x +
        // width; any zoom outside 1 to 4 draws no outline, though content is still rendered.
        if (this.shape.zoom == 1 || this.shape.zoom == 2)
        {
            // Here drawing also needs a positive width and arc radius; the 3 and 4 branch has no
            // such check.
            if (!this.shape.getFillInfo().isDirty() && width > 0 && arcHeight > 0)
            {
                // Segments are added from top to bottom so the path is one continuous contour
                // before closeFigure joins its last point back to the first.
                Path2 path = new Path2();

                float halfBorder = width / 2.0f;

                // Top arc: box centred on the origin x, running from the top point at 270 degrees
                // round to the spine at x + width/2.
                path.addArc(shapeWidth - halfBorder,
                    shapeHeight, width, arcHeight * 2, 270.0f, 90.0f);
                path.addLine(shapeWidth + halfBorder,
                    shapeHeight + arcHeight,
                    shapeWidth + halfBorder,
                    shapeHeight + arcWidth - arcHeight);

                // The two middle arcs have boxes right of the spine and meet at y + arcWidth,
                // which forms the point at x + width.
                path.addArc(shapeWidth + halfBorder,
                    shapeHeight + arcWidth - arcHeight * 2,
                    width, arcHeight*2, 180.0f, -90.0f);

                path.addArc(shapeWidth + halfBorder,
                    shapeHeight + arcWidth,
                    width, arcHeight*2, 270.0f, -90.0f);

                path.addLine(shapeWidth + halfBorder,
                        shapeHeight + arcWidth + arcHeight,
                        shapeWidth + halfBorder,
                        shapeHeight + height - arcHeight);

                // The bottom arc mirrors the top one and ends at the bottom point of its box.
                path.addArc(shapeWidth - halfBorder,
                       shapeHeight + height - arcHeight * 2,
                       width, arcHeight * 2, 0.0f, 90.0f);
                path.closeFigure();
                this.target.fillPath(trBorder, path);
            }
            // The stroke repeats the fill geometry with separate arc and line calls, so it draws
            // the open outline without the straight closing edge the filled path gets.
            if (!this.shape.getBorderInfo().isDirty() && width > 0 && arcHeight > 0)
            {
                // These copies keep the stroke arguments equal to the fill path above;
                // halfRoundWidth equals halfBorder.
                float width1 = width;
                float height1 = height;
                float halfRoundWidth = width1 / 2.0f;
                this.target.drawArc(flFill, shapeWidth - halfRoundWidth, shapeHeight, width1, arcHeight * 2.0f, 270.0f, 90.0f);
                this.target.drawArc(flFill, shapeWidth + halfRoundWidth, shapeHeight + arcWidth - arcHeight * 2.0f, width1, arcHeight * 2.0f, 180.0f, -90.0f);
                this.target.drawArc(flFill, shapeWidth + halfRoundWidth, shapeHeight + arcWidth, width1, arcHeight * 2.0f, 270.0f, -90.0f);
                this.target.drawArc(flFill, shapeWidth - halfRoundWidth, shapeHeight + height1 - arcHeight * 2.0f, width1, arcHeight * 2.0f, 0.0f, 90.0f);
                this.target.drawLine(flFill, shapeWidth + halfRoundWidth, shapeHeight + arcHeight, shapeWidth + halfRoundWidth, shapeHeight + arcWidth - arcHeight);
                this.target.drawLine(flFill, shapeWidth + halfRoundWidth, shapeHeight + arcWidth + arcHeight, shapeWidth + halfRoundWidth, shapeHeight + height1 - arcHeight);
            }
        }
        else if (this.shape.zoom == 3 || this.shape.zoom == 4)
        {
            // Mirrored layout: the ends sit at x + width and the middle point at the origin x,
            // with the spine still at x + width/2.
            if (!this.shape.getFillInfo().isDirty())
            {
                Path2 path = new Path2();
                float halfBorder = width / 2.0f;

                path.addArc(shapeWidth + halfBorder,
                   shapeHeight, width, arcHeight * 2, 270.0f, -90.0f);
                path.addLine(shapeWidth + halfBorder,
                        shapeHeight + arcHeight,
                        shapeWidth + halfBorder,
                        shapeHeight + arcWidth - arcHeight);

                path.addArc(shapeWidth - halfBorder,
                               shapeHeight + arcWidth - arcHeight * 2,
                               width, arcHeight*2, 0.0f, 90.0f);

                path.addArc(shapeWidth - halfBorder,
                               shapeHeight + arcWidth,
                               width, arcHeight*2, 270.0f, 90.0f);

                path.addLine(shapeWidth + halfBorder,
                        shapeHeight + arcWidth + arcHeight,
                        shapeWidth + halfBorder,
                        shapeHeight + height - arcHeight);

                path.addArc(shapeWidth + halfBorder,
                               shapeHeight + height - arcHeight * 2,
                               width, arcHeight * 2, 180.0f, -90.0f);
                path.closeFigure();
                this.target.fillPath(trBorder, path);
            }

            if (!this.shape.getBorderInfo().isDirty())
            {
                float width1 = width;
                float height1 = height;
                float halfRoundWidth = width1 / 2.0f;

                this.target.drawArc(flFill, shapeWidth + halfRoundWidth, shapeHeight, width1, arcHeight * 2.0f, 270.0f, -90.0f);
                this.target.drawArc(flFill, shapeWidth - halfRoundWidth, shapeHeight + arcWidth - arcHeight * 2.0f, width1, arcHeight * 2.0f, 0.0f, 90.0f);
                this.target.drawArc(flFill, shapeWidth - halfRoundWidth, shapeHeight + arcWidth, width1, arcHeight * 2.0f, 270.0f, 90.0f);
                this.target.drawArc(flFill, shapeWidth + halfRoundWidth, shapeHeight + height1 - arcHeight * 2.0f, width1, arcHeight * 2.0f, 180.0f, -90.0f);
                this.target.drawLine(flFill, shapeWidth + halfRoundWidth, shapeHeight + arcHeight, shapeWidth + halfRoundWidth, shapeHeight + arcWidth - arcHeight);
                this.target.drawLine(flFill, shapeWidth + halfRoundWidth, shapeHeight + arcWidth + arcHeight, shapeWidth + halfRoundWidth, shapeHeight + height1 - arcHeight);
            }
        }

        // Content is drawn while the changed render mode is still in effect; only then is the
        // saved state put back.
        super.renderContent();

        this.target.restoreState(so);
    }
}
