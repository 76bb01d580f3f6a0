package app.layout;

import app.font.cff.FillStyle;

/**
 * Shape whose content area starts one eighth of its width to the right and whose
 * border is drawn with guide lines at one eighth of its width and height.
 */
class CellBorderPainter extends BaseBorder {
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 border;
    /** The base's target under this renderer's name. */
    private final Canvas2 canvas;

    /**
     * @param t the canvas to draw on
     * @param x the x coordinate of the top-left corner
     * @param y the y coordinate of the top-left corner
     * @param ds the border style
     */
    CellBorderPainter(Canvas2 t, float x, float y, BorderStyle2 ds) 
    {
        super(t, x, y, ds);
        this.border = this.shape;
        this.canvas = this.target;
    }

    /**
     * The content starts one eighth in and keeps seven eighths of the width: width 80 gives x+10
     * and width 70.
     */
    private Rect3 narrowRect(Rect3 r) 
    {
        return new Rect3(r.x() + r.width() / 8, r.y(), r.width() * 7 / 8, r.height());
    }
    
    @Override
    void adjustRect(Rect3 r)
    {
        super.adjustRect(narrowRect(r));
    }

    @Override
    void draw() 
    {
        float left = x;
        float top = y;
        float width = border.getRawBounds().width();
        float height = border.getRawBounds().height();

        Rect3 rect = new Rect3(left, top, width, height);
        
        Path2 motifPath = new Path2();
        motifPath.addRectangle(rect);
        ImageResource scaledImage = ShapeTransformer.createPaint(border.getTouchHandler(), motifPath);

        // The render hint is set between save and restore, so it ends with this draw.
        GraphicsState is = canvas.saveState();
        canvas.setRenderMode(4, true);
        FillStyle cf = ShapeTransformer.toFillStyle(border.getSizer());
        // Order matters: image, then fill and guide lines over it, then the base drawing on top.
        if (!border.getTouchHandler().isEmpty()) {
            canvas.fillArea(scaledImage, rect);
        }
        if (!border.getSizer().isEmpty()) {
            canvas.drawRect(cf, left, top, width, height);
            // This guide line sits at the same one-eighth offset that narrowRect uses for the
            // content.
            float guideX = left + width / 8.0F;
            canvas.drawLine(cf, guideX, top, guideX, top + height);
            float guideY = top + height / 8.0F;
            canvas.drawLine(cf, left, guideY, left + width, guideY);
        }
        super.drawBase();
        canvas.restoreState(is);
    }
}
