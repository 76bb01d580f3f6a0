/*
 * Renders a shape whose geometry comes from its shapeProvider: background fill, border stroke,
 * and, for text-only shapes, text scaled to fill the shape's bounds. drawBackground and drawIcon
 * both skip a provider that is a hidden ContextHolder. Both build the path through buildPath with
 * a mode that selects the provider's flags, store it as the shape's frame, and draw inside a saved
 * canvas state. renderContent routes text-only shapes to drawSelection, which measures the text
 * once and uses that size to scale both of its drawing passes.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.FillStyle;

class OverlayRenderer extends WidgetRenderer {
    OverlayRenderer(Canvas2 cv, float scale, float scale2, ShapeLayout layout) {
        super(cv, scale, scale2, layout);
    }

    /**
     * Draws the text up to twice with one paint state. First comes an optional offset copy in the
     * selection region's colour and opacity, then the main text with a fill built over the shape's
     * bounds.
     */
    private void drawSelection() {
        int length = this.shape.getMetadata().getLength();
        RenderTarget rendertarget = new RenderTarget(this.shape.getMetadata().getTarget());
        final ActiveTool tool = (ContextHolder) ObjectLookup.castOrNull(this.shape.shapeProvider, ContextHolder.class);
        TextPainter painter = new TextPainter();
        painter.setColors(this.shape.getFillInfo().getFormat(), this.shape.getBorderInfo().getFormat(), (int) this.shape.getBorderInfo().getLineWidth());
        PaintState paintState = new PaintState(PaintState.genericDefault());
        int flags;
        // Flags are adjusted from the layout modes, the wrap setting and compactness before
        // measuring, so the measurement and both draws use the same flags.
        if (this.shape.settings.getHorizontalMode() == 2 && this.shape.settings.getVerticalMode() == 2) {
            flags = paintState.getFlags() & ~0x2000 & ~4;
            paintState.setFlags(flags);
        } else if (this.shape.settings.getHorizontalMode() == 0 && this.shape.settings.getVerticalMode() == 0 && this.shape.clipsText()) {
            flags = paintState.getFlags() & ~0x4000;
            paintState.setFlags(flags);
        }
        if (!this.shape.wordWrap) {
            paintState.setFlags(paintState.getFlags() | 0x1000);
        }
        // Compact shapes with more than one character get alignment 0 on both axes; every compact
        // shape also drops flag 0x2000.
        if (this.shape.isCompact() && this.shape.getText().length() > 1) {
            paintState.setAlignment(0);
            paintState.setLineAlignment(0);
        }
        if (this.shape.isCompact()) {
            paintState.setFlags(paintState.getFlags() & ~0x2000);
        }
        float[] widthOut = {0.0f};
        float[] heightOut = {0.0f};

        // When measuring fails, nothing is drawn.
        if (painter.measure(this.target, rendertarget, 0, length, this.shape.getText(), new Point(0, 0), paintState, widthOut, heightOut)) {
            float textWidth = widthOut[0];
            float textHeight = heightOut[0];
            GraphicsState textState = this.target.saveState();
            // Stretches the measured text to the bounds. For example, 200 by 40 bounds over text
            // measured at 50 by 20 scale it by 4 and 2.
            float scaleX = this.shape.getBounds().getWidth() / textWidth;
            float scaleY = this.shape.getBounds().getHeight() / textHeight;
            this.target.scaleTransform(scaleX, scaleY, 1);
            // The tool's angle is in degrees and is converted to radians before the tool's own
            // transform is applied.
            if (tool != null && tool.transform != null) {
                this.target.rotateTransform((float) ((tool.angle * 3.141592653589793d) / 180.0d), 1);
                this.target.multiplyTransform(tool.transform, 1);
            }
            if (this.shape.getSelectionRegion().isVisible()) {
                // The inner saved state keeps the region offset from reaching the main text drawn
                // afterwards.
                GraphicsState graphicsState = this.target.saveState();
                SelectionRegion region = this.shape.getSelectionRegion();
                this.target.translateTransform((float) region.getOffsetX(), (float) region.getOffsetY(), 1);
                // Opacity in 0–1 becomes an 8-bit alpha; e.g. 0.5 gives 127 after truncation.
                painter.setBrush(new ColorFill(Color2.argb((int) (region.getOpacity() * 255.0d), region.getColor().getRed() & 255, region.getColor().getGreen() & 255, region.getColor().getBlue() & 255)), region.getColor(), (int) this.shape.getBorderInfo().getLineWidth());
                painter.draw(this.target, rendertarget, 0, length, this.shape.getText(), new Point(0, 0), paintState);
                this.target.restoreState(graphicsState);
            }
            Path2 path2D = new Path2();
            path2D.addRectangle(this.shape.getBounds());
            painter.setBrush(PathFactory.createFill(this.shape.getFillInfo(), path2D), this.shape.getBorderInfo().getFormat(), (int) this.shape.getBorderInfo().getLineWidth());
            painter.draw(this.target, rendertarget, 0, length, this.shape.getText(), new Point(0, 0), paintState);
            // Restoring the outer state removes the scale and tool transforms from the target.
            this.target.restoreState(textState);
        }
    }

    @Override
    void renderContent() {
        if (this.shape.settings.isTextOnly()) {
            drawSelection();
        } else {
            super.renderContent();
        }
    }

    @Override
    void drawBackground(Canvas2 cv, float scale, float scale2, float scale3, float scale4) {
        ActiveTool provider = this.shape.shapeProvider;
        if (provider instanceof ContextHolder) {
            if (((ContextHolder) provider).isHidden()) {
                return;
            }
        }
        Rect3 rect = new Rect3(scale, scale2, scale3, scale4);
        // inBackground is true only while the background path is built and drawn, and both exits
        // reset it.
        this.inBackground = true;
        final Path2 path2D = buildPath(rect, 2);
        if (path2D == null) {
            this.inBackground = false;
            return;
        }
        GraphicsState graphicsState = cv.saveState();
        cv.setRenderMode(4, true);
        // The gradient angle is read before drawing and written back afterwards when the renderer
        // is transformed and shiftForRotation holds, so a change made while filling does not
        // persist.
        float angle = this.shape.getFillInfo().getGradient().getPattern().getAngle();
        boolean shiftForRotation = shiftForRotation(this.shape);
        this.shape.setFrame(path2D);
        if (this.shape.settings.getBackground().getImage() == null) {
            cv.fillPath(PathFactory.createFill(this.shape.getFillInfo(), path2D), path2D);
        } else {
            drawWithAppearance(cv, scale, scale2, scale3, scale4);
        }
        if (this.transformed && shiftForRotation) {
            this.shape.getFillInfo().getGradient().getPattern().setAngle(angle);
        }
        cv.restoreState(graphicsState);
        this.inBackground = false;
    }

    @Override
    Path2 newAppearance(Rect3 rect) {
        return buildPath(rect, 0);
    }

    /**
     * Mode 1 sets the provider's first flag, mode 2 the second, and any other mode sets neither.
     */
    Path2 buildPath(Rect3 rect, int mode) {
        return this.shape.shapeProvider.createPath(rect, mode == 1, mode == 2);
    }

    @Override
    void drawIcon(Canvas2 cv, float scale, float scale2, float scale3, float scale4) {
        ActiveTool provider = this.shape.shapeProvider;
        if (provider instanceof ContextHolder) {
            if (((ContextHolder) provider).isHidden()) {
                return;
            }
        }
        // Builds the mode 1 path, which is stroked with the border's pen rather than filled.
        Path2 path = buildPath(new Rect3(scale, scale2, scale3, scale4), 1);
        this.shape.setFrame(path);
        GraphicsState graphicsState = cv.saveState();
        cv.setRenderMode(4, true);
        FillStyle pen = PathFactory.createStroke(this.shape.getBorderInfo());
        cv.setRenderMode(4, true);
        cv.drawPath(pen, path);
        cv.restoreState(graphicsState);
    }
}
