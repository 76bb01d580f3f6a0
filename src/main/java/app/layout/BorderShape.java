/*
 * Paints a widget in layers: shadow, outline, gradient fill and border stroke, then its content,
 * and adds a link area when the widget has an address. The shadow rectangle grows by the outline
 * width, converted from points to pixels. The fill angle and the border's line and cap styles are
 * changed only around their own draw call and then put back on the widget.
 */
package app.layout;

import app.font.cff.FillStyle;

class BorderShape extends WidgetRenderer {
    BorderShape(Canvas2 display, float x, float y, ShapeLayout widget) {
        super(display, x, y, widget);

        // Render mode 4 is switched on at construction, and only for smooth charts whose font is
        // larger than 14.
        if (widget.chart.isSmooth()) {
            if (widget.getFont().getSize() > 14.0F) {
                display.setRenderMode(4, true);
            }
        }

    }

    private void drawShape(Canvas2 display, ShapeLayout wd) {
        Rect3 bounds = wd.getBounds();
        boolean drawBackground = !wd.getFillInfo().isDirty();
        boolean drawBorder = !wd.getBorderInfo().isDirty();

        // find the shadow offset
        float shadowOffsetX = 0.0F;
        float shadowOffsetY = 0.0F;
        float shadowWidth = 0.0F;
        float shadowHeight = 0.0F;
        ShapeFormat format = wd.context.getOutline();
        if (format != null && format.getWidth() > 0.0D) {
            // Points to pixels: at 96 dpi a 1.5 pt outline gives 2 px, so the shadow starts 1 px
            // up and left and is 2 px wider and taller.
            float px = (float)(UnitConverter2.getDpi() * format.getWidth() / 72.0D);
            shadowOffsetX = originX;
            shadowOffsetY = originY;
            shadowOffsetX -= px / 2.0F;
            shadowOffsetY -= px / 2.0F;
            shadowWidth = bounds.getWidth() + px;
            shadowHeight = bounds.getHeight() + px;
        } else {
            shadowOffsetX = originX;
            shadowOffsetY = originY;
            shadowWidth = bounds.getWidth();
            shadowHeight = bounds.getHeight();
        }


        drawShadow(display, shadowOffsetX, shadowOffsetY,shadowWidth,shadowHeight, drawBackground, drawBorder);
        drawOutline(display, originX, originY, bounds.getWidth(), bounds.getHeight());

        if (!wd.getFillInfo().isDirty()) {
            wd.setPath(newAppearance(bounds));
            LinearDirection paint = wd.getFillInfo().getGradient().getDirection();
            float oa = paint.getAngle();
            // Negates the angle when exactly one of reversed and flipped holds, unless
            // compensateFillAngle already handled it.
            if (!compensateFillAngle(wd)) {
                paint.setAngle(wd.isReversed() ^ wd.isFlipped() ? -oa : oa);
            }

            drawFill(display, originX, originY, bounds.getWidth(), bounds.getHeight());
            // The original angle is put back so the negation applies to this paint only.
            paint.setAngle(oa);
        }

        if (!wd.getBorderInfo().isDirty()) {
            // Line and cap style are forced to 0 for the stroke and restored once the border is
            // drawn.
            int oldLstyle = wd.getBorderInfo().getLineStyle();
            int oldCap = wd.getBorderInfo().getCapStyle();
            wd.getBorderInfo().setLineStyle(0);
            wd.getBorderInfo().setCapStyle(0);
            FillStyle border = PathFactory.createStroke(wd.getBorderInfo());
            // Borders up to 1 unit wide go on an integer rectangle, with each coordinate truncated
            // by the casts.
            if (wd.getBorderInfo().getLineWidth() <= 1.0F) {
                display.drawIntRect(border, new Rect2((int)wd.getBoundsX(), (int)wd.getBoundsY(), (int)wd.getContentWidth(), (int)wd.getContentHeight()));
            } else {
                display.drawRect(border, wd.getBoundsX(), wd.getBoundsY(), wd.getContentWidth(), wd.getContentHeight());
            }

            wd.getBorderInfo().setLineStyle(oldLstyle);
            wd.getBorderInfo().setCapStyle(oldCap);
        }

        LinkRef hyperlink = wd.link;
        // A link area is added only when the widget is vertical and the link has an address.
        if (hyperlink != null && hyperlink.getAddress() != null && wd.vertical) {
            display.addLink(wd.getBounds(), hyperlink.getAddress());
        }

    }

    @Override
    void paintWidget() {
        drawShape(this.target, this.shape);
        renderContent();
    }

    @Override
    Path2 newAppearance(Rect3 bounds) {
        Path2 path = new Path2();
        path.addRectangle(bounds);
        return path;
    }
}
