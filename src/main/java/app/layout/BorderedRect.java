/*
 * Paints a widget as a rectangle with an optional fill and border, plus one vertical rule and one
 * horizontal rule an eighth of the way in from the left and top edges. Text is laid out only in
 * the part right of the vertical rule.
 */
package app.layout;

import app.layout.ImageResource;
import app.font.cff.FillStyle;

class BorderedRect extends WidgetRenderer {

    BorderedRect(Canvas2 canvas, float initialX, float initialY, ShapeLayout widget) {
        super(canvas, initialX, initialY, widget);
    }

    private Rect3 shrinkBounds(Rect3 bounds) {
        // Drops the left eighth, which lies left of the vertical rule drawn in paintWidget. For
        // example, x=10 and width=80 give x=20 and width=70.
        float initialX = bounds.x()+bounds.width()/8;
        float initialY = bounds.y();
        float width = bounds.width();
        float newWidth = width * 7 / 8;
        float height = bounds.height();
        return new Rect3(initialX, initialY, newWidth, height);
    }

    @Override
    void drawWidgetText(Rect3 bounds) {
        Rect3 shrunkBounds = shrinkBounds(bounds);
        super.drawWidgetText(shrunkBounds);
    }

    @Override
    void paintWidget() {
        float x = this.x;
        float y = this.y;
        float width = this.shape.getBounds().width();
        float height = this.shape.getBounds().height();
        Rect3 bounds = new Rect3(x, y, width, height);

        // register fill style
        Path2 highlightPath = new Path2();
        highlightPath.addRectangle(bounds);
        ImageResource bimg = PathFactory.createFill(this.shape.getFillInfo(), highlightPath);
        // The state is saved before the render mode changes so that restoreState at the end puts
        // the target back after the fill, border and content are drawn.
        GraphicsState gstate = this.target.saveState();
        this.target.setRenderMode(4, true);
        FillStyle highlight = PathFactory.createStroke(this.shape.getBorderInfo());
        // The fill and the border are each skipped when their info reports isDirty() as true.
        if (!this.shape.getFillInfo().isDirty()) {
            this.target.fillArea(bimg, bounds);
        }

        if (!this.shape.getBorderInfo().isDirty()) {
            this.target.drawRect(highlight, x, y, width, height);
            this.target.drawLine(highlight, x + width / 8, y, x + width / 8, y + height);
            this.target.drawLine(highlight, x, y + height/8, x + width, y + height/8);
        }

        super.renderContent();

        this.target.restoreState(gstate);
    }
}
