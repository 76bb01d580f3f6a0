/*
 * Draws a decoration made of five path pieces inside the shape's box, sized from one corner unit
 * and placed according to the shape's zoom value. paintDecorations asks buildIconPath for each
 * piece by index 0 to 4 using the shape's own position and size, and builds a paint for each piece
 * from the shape's touch handler. It fills the pieces when that handler is not empty, then
 * outlines them with a stroke style from the sizer when the sizer is not empty. Pieces 2 and 4 get
 * a shaded paint and the others a plain one, and the base class's completePaint ends every call.
 */
package app.layout;

import app.font.cff.FillStyle;

class ShapePainter extends BaseBorder {
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 border;
    /** The base's target under this renderer's name. */
    private final Canvas2 canvas;

    /**
     * The base constructor stores the style and canvas first; the two fields then alias the base's
     * shape and target, so they can only be assigned after super returns.
     */
    ShapePainter(Canvas2 target, float x, float y, BorderStyle2 style) {
        super(target, x, y, style);
        this.border = this.shape;
        this.canvas = this.target;
    }

    /**
     * Returns one piece of the decoration as a new path; an unmatched zoom leaves it empty, and
     * any index other than 0 to 3 builds the last piece. Every offset is a multiple of unit, from
     * a quarter to two units, so all pieces scale together with the shorter side.
     */
    private Path2 buildIconPath(float x, float y, float width, float height, int index) {
        Path2 path = new Path2();
        // Corner size, scaled from a 21600-unit reference to the shorter side
        float unit;
        // When an adjustment entry exists, its value goes through AngleMath.toFactor and scales
        // the shorter side. Only the first entry is read, and it must be a AdjustValue or the
        // cast throws.
        if (border.adjustments.values.size() > 0) {
            // Example: on a 200 by 100 shape, an adjustment converted to 5400 gives 5400 * 100 /
            // 21600 = 25.
            unit = AngleMath.toFloat(((AdjustValue) border.adjustments.values.get(0)).getValue()) * (border.getWidth() > border.getHeight() ? border.getHeight() : border.getWidth()) / 21600.0F;
        } else {
            // Without adjustments a 200 by 100 shape gives 100 * 2761 / 21600, about 12.78; equal
            // sides use the width, which is the same value, and a zero side makes unit 0 so every
            // piece collapses onto its anchor points.
            unit = (border.getWidth() > border.getHeight() ? border.getHeight() : border.getWidth()) * 2761.0F / 21600.0F;
        }

        // Zoom 1 anchors the pieces to the top and left edges, 2 reflects that layout top to
        // bottom, 3 reflects 2 left to right and 4 reflects 1 left to right; each reflection swaps
        // y for y + height or x for x + width in the offsets and changes the arc angles to match.
        switch (border.zoom) {
            case 1:
                // Piece 0 is the longest: it runs down the left side at x + unit, along the bottom
                // and back up the right side at x + width - unit, ending with a half-unit arc near
                // the top-left.
                if (index == 0) {
                    path.addArc(x + unit, y, unit, unit, 0.0F, -180.0F);
                    path.addLine(x + unit, y + unit / 2.0F, x + unit, y + height - unit / 2.0F);
                    path.addArc(x, y + height - unit, unit, unit, 0.0F, 90.0F);
                    path.closeFigure();
                    // With unit 12.78 and width 200, this bottom edge runs from x + 6.39 to x +
                    // 180.83.
                    path.addLine(x + unit / 2.0F, y + height, x + width - 1.5F * unit, y + height);
                    path.addArc(x + width - 2.0F * unit, y + height - unit, unit, unit, 90.0F, -90.0F);
                    path.addLine(x + width - unit, y + height - unit / 2.0F, x + width - unit, y + unit);
                    path.addArc(x + unit * 1.25F, y + unit / 2.0F, unit / 2.0F, unit / 2.0F, 90.0F, 180.0F);
                    path.addLine(x + 1.5F * unit, y + unit / 2.0F, x + 2.0F * unit, y + unit / 2.0F);
                } else if (index == 1) {
                    path.addArc(x + unit, y, unit, unit, -90.0F, 180.0F);
                    path.closeFigure();
                    path.addLine(x + 1.5F * unit, y + unit, x + width - unit / 2.0F, y + unit);
                    path.addArc(x + width - unit, y, unit, unit, 90.0F, -180.0F);
                    path.addLine(x + width - unit / 2.0F, y, x + 1.5F * unit, y);
                } else if (index == 2) {
                    path.addArc(x + unit, y, unit, unit, 0.0F, 90.0F);
                    path.addArc(x + unit * 1.25F, y + unit / 2.0F, unit / 2.0F, unit / 2.0F, 90.0F, 180.0F);
                    path.closeAllFigures();
                } else if (index == 3) {
                    path.addArc(x + 0.25F * unit, y + height - unit, unit / 2.0F, unit / 2.0F, -90.0F, 180.0F);
                    path.closeFigure();
                    path.addLine(x + unit / 2.0F, y + height - unit / 2.0F, x + unit, y + height - unit / 2.0F);
                    path.addLine(x + unit, y + height - unit / 2.0F, x + unit, y + height - unit);
                    path.addLine(x + unit, y + height - unit, x + unit / 2.0F, y + height - unit);
                } else {
                    path.addArc(x + 0.25F * unit, y + height - unit, unit / 2.0F, unit / 2.0F, 90.0F, -180.0F);
                    path.closeFigure();
                    path.addArc(x, y + height - unit, unit, unit, -90.0F, -270.0F);
                    path.addLine(x + unit, y + height - unit / 2.0F, x + unit / 2.0F, y + height - unit / 2.0F);
                }
                break;
            case 2:
                // Same five pieces with the vertical offsets reflected: piece 0 runs up from the
                // bottom, piece 1 spans the bottom strip and pieces 3 and 4 move to the top-left.
                if (index == 0) {
                    path.addArc(x + unit, y + height - unit, unit, unit, 0.0F, 180.0F);
                    path.addLine(x + unit, y + height - unit / 2.0F, x + unit, y + unit / 2.0F);
                    path.addArc(x, y, unit, unit, 0.0F, -90.0F);
                    path.closeFigure();
                    path.addLine(x + unit / 2.0F, y, x + width - 1.5F * unit, y);
                    path.addArc(x + width - 2.0F * unit, y, unit, unit, 270.0F, 90.0F);
                    path.addLine(x + width - unit, y + unit / 2.0F, x + width - unit, y + height - unit);
                    path.addArc(x + unit * 1.25F, y + height - unit, unit / 2.0F, unit / 2.0F, 270.0F, -180.0F);
                    path.addLine(x + 1.5F * unit, y + height - unit / 2.0F, x + 2.0F * unit, y + height - unit / 2.0F);
                } else if (index == 1) {
                    path.addArc(x + unit, y + height - unit, unit, unit, 270.0F, 180.0F);
                    path.closeFigure();
                    path.addLine(x + 1.5F * unit, y + height, x + width - unit / 2.0F, y + height);
                    path.addArc(x + width - unit, y + height - unit, unit, unit, 90.0F, -180.0F);
                    path.addLine(x + width - unit / 2.0F, y + height - unit, x + 1.5F * unit, y + height - unit);
                } else if (index == 2) {
                    path.addArc(x + unit, y + height - unit, unit, unit, 0.0F, -90.0F);
                    path.addArc(x + unit * 1.25F, y + height - unit, unit / 2.0F, unit / 2.0F, 270.0F, -180.0F);
                    path.closeAllFigures();
                } else if (index == 3) {
                    path.addArc(x + 0.25F * unit, y + unit / 2.0F, unit / 2.0F, unit / 2.0F, 270.0F, 180.0F);
                    path.closeFigure();
                    path.addLine(x + unit / 2.0F, y + unit, x + unit, y + unit);
                    path.addLine(x + unit, y + unit, x + unit, y + unit / 2.0F);
                    path.addLine(x + unit, y + unit / 2.0F, x + unit / 2.0F, y + unit / 2.0F);
                } else {
                    path.addArc(x + 0.25F * unit, y + unit / 2.0F, unit / 2.0F, unit / 2.0F, 270.0F, 180.0F);
                    path.closeFigure();
                    path.addArc(x, y, unit, unit, 90.0F, 270.0F);
                    path.addLine(x + unit, y + unit / 2.0F, x + unit / 2.0F, y + unit / 2.0F);
                }
                break;
            case 3:
                // Zoom 2 reflected left to right: piece 0 starts near the bottom-right and piece 1
                // becomes a one-unit strip along the bottom.
                if (index == 0) {
                    path.addArc(x + width - unit * 2.0F, y + height - unit, unit, unit, 180.0F, -180.0F);
                    path.addLine(x + width - unit, y + height - unit / 2.0F, x + width - unit, y + unit / 2.0F);
                    path.addArc(x + width - unit, y, unit, unit, 180.0F, 90.0F);
                    path.closeFigure();
                    path.addLine(x + width - unit / 2.0F, y, x + 1.5F * unit, y);
                    path.addArc(x + unit, y, unit, unit, 270.0F, -90.0F);
                    path.addLine(x + unit, y + unit / 2.0F, x + unit, y + height - unit);
                    path.addLine(x + unit, y + height - unit, x + width - 1.5F * unit, y + height - unit);
                    path.addArc(x + width - unit * 1.75F, y + height - unit, unit / 2.0F, unit / 2.0F, 270.0F, 180.0F);
                    path.addLine(x + width - 1.5F * unit, y + height - unit / 2.0F, x + width - unit * 2.0F, y + height - unit / 2.0F);
                } else if (index == 1) {
                    path.addLine(x + width - 1.5F * unit, y + height - unit, x + unit / 2.0F, y + height - unit);
                    path.addArc(x, y + height - unit, unit, unit, 270.0F, -180.0F);
                    path.addLine(x + unit / 2.0F, y + height, x + width - 1.5F * unit, y + height);
                    path.closeFigure();
                    path.addArc(x + width - 2.0F * unit, y + height - unit, unit, unit, 90.0F, 180.0F);
                } else if (index == 2) {
                    path.addArc(x + width - unit * 2.0F, y + height - unit, unit, unit, 270.0F, -90.0F);
                    path.addArc(x + width - unit * 1.75F, y + height - unit, unit / 2.0F, unit / 2.0F, 90.0F, -180.0F);
                    path.closeAllFigures();
                } else if (index == 3) {
                    path.addArc(x + width - 0.75F * unit, y + unit / 2.0F, unit / 2.0F, unit / 2.0F, 270.0F, -180.0F);
                    path.closeFigure();
                    path.addLine(x + width - unit / 2.0F, y + unit, x + width - unit, y + unit);
                    path.addLine(x + width - unit, y + unit, x + width - unit, y + unit / 2.0F);
                    path.addLine(x + width - unit, y + unit / 2.0F, x + width - unit / 2.0F, y + unit / 2.0F);
                } else {
                    path.addArc(x + width - 0.75F * unit, y + unit / 2.0F, unit / 2.0F, unit / 2.0F, 270.0F, -180.0F);
                    path.addArc(x + width - unit, y, unit, unit, 90.0F, -270.0F);
                    path.addLine(x + width - unit, y + unit / 2.0F, x + width - unit / 2.0F, y + unit / 2.0F);
                    path.closeFigure();
                }
                break;
            case 4:
                // Zoom 1 reflected left to right, with piece 1 along the top and pieces 3 and 4 at
                // the bottom-right corner.
                if (index == 0) {
                    path.addArc(x + width - unit * 2.0F, y, unit, unit, 180.0F, 180.0F);
                    path.addLine(x + width - unit, y + unit / 2.0F, x + width - unit, y + height - unit / 2.0F);
                    path.addArc(x + width - unit, y + height - unit, unit, unit, 180.0F, -90.0F);
                    path.closeFigure();
                    path.addLine(x + width - unit / 2.0F, y + height, x + 1.5F * unit, y + height);
                    path.addArc(x + unit, y + height - unit, unit, unit, 90.0F, 90.0F);
                    path.addLine(x + unit, y + height - unit / 2.0F, x + unit, y + unit);
                    path.addArc(x + width - unit * 1.75F, y + unit / 2.0F, unit / 2.0F, unit / 2.0F, 90.0F, -180.0F);
                    path.addLine(x + width - 1.5F * unit, y + unit / 2.0F, x + width - unit * 2.0F, y + unit / 2.0F);
                } else if (index == 1) {
                    path.addLine(x + width - 1.5F * unit, y, x + unit / 2.0F, y);
                    path.addArc(x, y, unit, unit, 270.0F, -180.0F);
                    path.addLine(x + unit / 2.0F, y + unit, x + width - 1.5F * unit, y + unit);
                    path.closeFigure();
                    path.addArc(x + width - 2.0F * unit, y, unit, unit, 90.0F, 180.0F);
                } else if (index == 2) {
                    path.addArc(x + width - unit * 2.0F, y, unit, unit, 180.0F, -90.0F);
                    path.addArc(x + width - unit * 1.75F, y + unit / 2.0F, unit / 2.0F, unit / 2.0F, 90.0F, -180.0F);
                    path.closeAllFigures();
                } else if (index == 3) {
                    path.addArc(x + width - 0.75F * unit, y + height - unit, unit / 2.0F, unit / 2.0F, 90.0F, 180.0F);
                    path.closeFigure();
                    path.addLine(x + width - unit / 2.0F, y + height - unit, x + width - unit, y + height - unit);
                    path.addLine(x + width - unit, y + height - unit / 2.0F, x + width - unit / 2.0F, y + height - unit / 2.0F);
                } else {
                    path.addArc(x + width - 0.75F * unit, y + height - unit, unit / 2.0F, unit / 2.0F, 90.0F, 180.0F);
                    path.addArc(x + width - unit, y + height - unit, unit, unit, 270.0F, 270.0F);
                    path.closeFigure();
                    path.addLine(x + width - unit, y + height - unit / 2.0F, x + width - unit / 2.0F, y + height - unit / 2.0F);
                }
                break;
            // Any other zoom adds nothing, so an empty path is returned.
            default:
                break;
        }

        return path;
    }

    @Override
    void paintDecorations() {
        // Position and size come from the shape, not from the x and y passed to the constructor.
        float x = border.getPosX();
        float y = border.getPosY();
        float w = border.getWidth();
        float h = border.getHeight();
        FillStyle fill = ShapeTransformer.toFillStyle(border.getSizer());
        // All five paths and paints are built before the empty checks, so each exists even when
        // nothing is drawn.
        Path2 iconPath = this.buildIconPath(x, y, w, h, 0);
        ImageResource iconPaint = ShapeTransformer.createPaint(border.getTouchHandler(), iconPath);
        Path2 iconPath2 = this.buildIconPath(x, y, w, h, 1);
        ImageResource iconPaint2 = ShapeTransformer.createPaint(border.getTouchHandler(), iconPath2);
        Path2 iconPath3 = this.buildIconPath(x, y, w, h, 2);
        // Pieces 2 and 4 use createShadedPaint with 0.8 and 0.0; the other three use the plain
        // paint.
        ImageResource iconPaint3 = ShapeTransformer.createShadedPaint(border.getTouchHandler(), iconPath3, 0.8F, 0.0F);
        Path2 iconPath4 = this.buildIconPath(x, y, w, h, 3);
        ImageResource iconPaint4 = ShapeTransformer.createPaint(border.getTouchHandler(), iconPath4);
        Path2 iconPath5 = this.buildIconPath(x, y, w, h, 4);
        ImageResource iconPaint5 = ShapeTransformer.createShadedPaint(border.getTouchHandler(), iconPath5, 0.8F, 0.0F);
        // Fill order is 0, 1, 3, 2, 4, so each shaded piece is filled after every plain one.
        if (!border.getTouchHandler().isEmpty()) {
            canvas.fillPath(iconPaint, iconPath);
            canvas.fillPath(iconPaint2, iconPath2);
            canvas.fillPath(iconPaint4, iconPath4);
            canvas.fillPath(iconPaint3, iconPath3);
            canvas.fillPath(iconPaint5, iconPath5);
        }

        // Outlines follow the fills in index order with the one stroke style from the sizer, so
        // they draw on top of the filled areas.
        if (!border.getSizer().isEmpty()) {
            canvas.drawPath(fill, iconPath);
            canvas.drawPath(fill, iconPath2);
            canvas.drawPath(fill, iconPath3);
            canvas.drawPath(fill, iconPath4);
            canvas.drawPath(fill, iconPath5);
        }

        // completePaint runs whether or not either group was drawn.
        super.completePaint();
    }
}
