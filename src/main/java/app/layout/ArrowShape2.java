/*
 * Draws a wave-edged outline whose top and bottom edges are each made of two cubic Bezier curves,
 * sized from the shape's content box and up to two adjust values. newAppearance passes the shape's
 * bounds to buildArrowPath. That method builds the path and also stores the text rectangle in
 * shapeBounds, which getAdjustedRect then returns. So getAdjustedRect reflects the last path
 * built. Before any path is built, it returns the rectangle made in the constructor: the layout's
 * size placed at the constructor's x and y.
 */
package app.layout;


class ArrowShape2 extends WidgetRenderer {
    /**
     * Text rectangle returned by getAdjustedRect; each buildArrowPath call replaces it.
     */
    private Rect3 shapeBounds;

    ArrowShape2(Canvas2 target, float x, float y, ShapeLayout shapeLayout) {
        super(target, x, y, shapeLayout);
        this.shapeBounds = new Rect3();
        this.shapeBounds = new Rect3(x, y, shapeLayout.getBounds().getWidth(), shapeLayout.getBounds().getHeight());
    }

    @Override
    Path2 newAppearance(Rect3 rect) {
        // The rect argument is not used; the geometry comes from the shape's bounds origin and its
        // content size.
        return buildArrowPath(this.shape.getBoundsX(), this.shape.getBoundsY(), this.shape.getContentWidth(), this.shape.getContentHeight());
    }

    // Top and bottom edges are each made of two cubic curves; the text bounds are stored in shapeBounds.
    public Path2 buildArrowPath(float x, float y, float width, float height) {
        Path2 path2 = new Path2();
        float amplitude;
        float rawShift;
        // Adjust values are read as parts of 100000. The first scales the height into the wave
        // amplitude, and the optional second scales the width into the horizontal shift. With no
        // data source or no entries, the amplitude defaults to 6520/100000 of the height and the
        // shift to zero.
        if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
            amplitude = AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) * height / 100000.0F;
            rawShift = this.shape.getDataSource().entries.size() > 1 ? AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) * width : width * 0.0F;
        } else {
            amplitude = height * 6520.0F / 100000.0F;
            rawShift = width * 0.0F;
        }
        // Example: width 200 and a second entry of 10000 give rawShift 2,000,000 and shift 20, so
        // waveWidth is 200 - 2*20 = 160. Each edge then spans 160, and one edge starts 40 further
        // right than the other. A negative shift only picks which edge is offset, since only its
        // absolute value sets the distances.
        float shift = rawShift / 100000.0F;
        float waveWidth = width - Math.abs(shift) * 2.0F;
        Rect3 bounds;
        // There are four cases. When reversed and flipped agree, the top edge runs left to right
        // and the bottom right to left; otherwise the directions swap. A non-negative shift
        // offsets the bottom edge in the first pair and the top edge in the second, and a negative
        // shift offsets the other edge. The text rectangle always starts where the top edge
        // starts.
        if (this.shape.isReversed() == this.shape.isFlipped()) {
            if (shift >= 0.0F) {
                // The edge's end points sit one amplitude inside the box. Each curve's two control
                // points lie 3 amplitudes above and 3 below that line (y - 2a and y + 4a), which
                // bends the curve into one wave. E.g. y 0 and a 6.52 put the ends at 6.52 and the
                // controls at -13.04 and 26.08.
                float topY = y + amplitude;
                float quarter = waveWidth / 4.0F;
                float doubleAmplitude = amplitude * 2.0F;
                // scaledWidth equals waveWidth, so scaledQuarter equals quarter and both control
                // points of a curve share one x.
                float scaledWidth = 1.0F * waveWidth;
                float scaledQuarter = scaledWidth / 4.0F;
                float quadAmplitude = amplitude * 4.0F;
                float half = waveWidth / 2.0F;
                float topControl1 = y - doubleAmplitude;
                float topControl2 = y + quadAmplitude;
                path2.addBezier(x, topY, x + quarter, topControl1, x + scaledQuarter, topControl2, x + half, topY);
                float middleX = x + scaledWidth / 2.0F;
                path2.addBezier(middleX, topY, middleX + quarter, topControl1, middleX + scaledQuarter, topControl2, x + waveWidth, topY);
                // The bottom edge mirrors the top: its ends sit one amplitude above the box
                // bottom, its controls at bottom + 2a and bottom - 4a. It runs right to left, from
                // the box's right side to shiftedX.
                float bottom = y + height;
                float bottomY = bottom - amplitude;
                float shiftedX = Math.abs(shift) * 2.0F + x;
                float threeQuarters = 3.0F * waveWidth / 4.0F;
                float bottomControl1 = bottom + doubleAmplitude;
                float bottomControl2 = bottom - quadAmplitude;
                path2.addBezier(x + width, bottomY, shiftedX + threeQuarters, bottomControl1, shiftedX + threeQuarters, bottomControl2, shiftedX + half, bottomY);
                path2.addBezier(shiftedX + half, bottomY, shiftedX + scaledQuarter, bottomControl1, shiftedX + scaledQuarter, bottomControl2, shiftedX, bottomY);
                path2.closeFigure();
                // The text rectangle is waveWidth wide, starts 2 amplitudes below the top and is 4
                // amplitudes shorter than the box, so it clears both wave edges. E.g. height 100
                // and a 6.52 give y + 13.04 and height 73.92.
                bounds = new Rect3(x, y + doubleAmplitude, waveWidth, height - quadAmplitude);
            } else {
                float shiftedX = Math.abs(shift) * 2.0F + x;
                float topY = y + amplitude;
                float quarter = waveWidth / 4.0F;
                float doubleAmplitude = amplitude * 2.0F;
                float scaledWidth = 1.0F * waveWidth;
                float scaledQuarter = scaledWidth / 4.0F;
                float quadAmplitude = amplitude * 4.0F;
                float half = waveWidth / 2.0F;
                float topControl1 = y - doubleAmplitude;
                float topControl2 = y + quadAmplitude;
                // Here the top edge is the shifted one, running from shiftedX to the box's right
                // side; the bottom edge runs from x + waveWidth back to x.
                path2.addBezier(shiftedX, topY, shiftedX + quarter, topControl1, shiftedX + scaledQuarter, topControl2, shiftedX + half, topY);
                float scaledHalf = scaledWidth / 2.0F;
                path2.addBezier(shiftedX + scaledHalf, topY, shiftedX + scaledHalf + quarter, topControl1, shiftedX + scaledHalf + scaledQuarter, topControl2, x + width, topY);
                float bottom = y + height;
                float bottomY = bottom - amplitude;
                float threeQuartersX = x + 3.0F * waveWidth / 4.0F;
                float halfX = x + half;
                float bottomControl1 = bottom + doubleAmplitude;
                float bottomControl2 = bottom - quadAmplitude;
                path2.addBezier(x + waveWidth, bottomY, threeQuartersX, bottomControl1, threeQuartersX, bottomControl2, halfX, bottomY);
                float quarterX = x + scaledQuarter;
                path2.addBezier(halfX, bottomY, quarterX, bottomControl1, quarterX, bottomControl2, x, bottomY);
                path2.closeFigure();
                bounds = new Rect3(shiftedX, y + doubleAmplitude, waveWidth, height - quadAmplitude);
            }
        } else if (shift >= 0.0F) {
            float shiftedX = Math.abs(shift) * 2.0F + x;
            float topY = y + amplitude;
            float threeQuarters = 3.0F * waveWidth / 4.0F;
            float doubleAmplitude = amplitude * 2.0F;
            float quadAmplitude = amplitude * 4.0F;
            float half = waveWidth / 2.0F;
            float topControl1 = y - doubleAmplitude;
            float topControl2 = y + quadAmplitude;
            // Mirrored order: the top edge runs right to left from the box's right side back to
            // shiftedX, and the bottom edge runs left to right from x.
            path2.addBezier(x + width, topY, shiftedX + threeQuarters, topControl1, shiftedX + threeQuarters, topControl2, shiftedX + half, topY);
            float quarter = waveWidth / 4.0F;
            path2.addBezier(shiftedX + 1.0F * waveWidth / 2.0F, topY, shiftedX + quarter, topControl1, shiftedX + quarter, topControl2, shiftedX, topY);
            float bottom = y + height;
            float bottomY = bottom - amplitude;
            float quarterX = x + quarter;
            float halfX = x + half;
            float bottomControl1 = bottom + doubleAmplitude;
            float bottomControl2 = bottom - quadAmplitude;
            path2.addBezier(x, bottomY, quarterX, bottomControl1, quarterX, bottomControl2, halfX, bottomY);
            float threeQuartersX = x + threeQuarters;
            path2.addBezier(halfX, bottomY, threeQuartersX, bottomControl1, threeQuartersX, bottomControl2, x + waveWidth, bottomY);
            path2.closeFigure();
            bounds = new Rect3(shiftedX, y + doubleAmplitude, waveWidth, height - quadAmplitude);
        } else {
            float topY = y + amplitude;
            float threeQuarters = 3.0F * waveWidth / 4.0F;
            float threeQuartersX = x + threeQuarters;
            float doubleAmplitude = amplitude * 2.0F;
            float quadAmplitude = amplitude * 4.0F;
            float half = waveWidth / 2.0F;
            float halfX = x + half;
            float topControl1 = y - doubleAmplitude;
            float topControl2 = y + quadAmplitude;
            // The top edge runs right to left from x + waveWidth to x; the bottom edge is the
            // shifted one, running left to right from shiftedX to the box's right side.
            path2.addBezier(x + waveWidth, topY, threeQuartersX, topControl1, threeQuartersX, topControl2, halfX, topY);
            float quarter = waveWidth / 4.0F;
            float quarterX = x + quarter;
            path2.addBezier(halfX, topY, quarterX, topControl1, quarterX, topControl2, x, topY);
            float shiftedX = x + Math.abs(shift) * 2.0F;
            float bottom = y + height;
            float bottomY = bottom - amplitude;
            float bottomControl1 = bottom + doubleAmplitude;
            float bottomControl2 = bottom - quadAmplitude;
            path2.addBezier(shiftedX, bottomY, shiftedX + quarter, bottomControl1, shiftedX + quarter, bottomControl2, shiftedX + half, bottomY);
            path2.addBezier(shiftedX + half, bottomY, shiftedX + threeQuarters, bottomControl1, shiftedX + threeQuarters, bottomControl2, x + width, bottomY);
            path2.closeFigure();
            bounds = new Rect3(x, y + doubleAmplitude, waveWidth, height - quadAmplitude);
        }
        // Kept for getAdjustedRect, so text placement follows the latest path.
        this.shapeBounds = bounds;
        return path2;
    }

    @Override
    Rect3 getAdjustedRect(Rect3 rect) {
        // Does not recompute anything; it relies on buildArrowPath having run for the current
        // geometry.
        return this.shapeBounds;
    }
}
