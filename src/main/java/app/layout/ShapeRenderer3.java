/*
 * Draws a text or glyph path as a filled shape with repeated outline passes, using a solid colour
 * or an image paint set up by one of the two init methods. computeBounds reports the size the
 * shape needs, widened by the left side bearing from UnitConverter, and drawFill paints it in
 * several passes. One init method must run before drawing, since drawFill reads the fields they
 * set and count drives the outline passes.
 */
package app.layout;

import app.core.Color2;

import app.layout.core.util.graphics.shapes.FillPath;
import app.font.cff.FillStyle;

class ShapeRenderer3 implements ShapeHandler {
    protected Color2 startColor;
    protected Color2 endColor;
    protected int count;
    protected ImageResource font;
    /**
     * Chooses between a solid fill with startColor and the image paint held in font.
     */
    protected boolean useFixedPaint;
    private float startX;
    private float startY;
    private float scale;
    private float tilt;
    private float boundsWidth;
    private float boundsHeight;

    @Override
    public boolean computeBounds(Canvas2 canvas, RenderTarget owner, int gl, int gid, String contents, Point upm, PaintState paintState, float[] bounds, float[] advance) {
        FillPath fillPath = new FillPath();
        fillPath.setup(contents, owner, gl, gid, upm, paintState);
        bounds[0] = upm.getWidth();
        advance[0] = upm.getHeight();
        if (!UnitConverter.fitBounds(canvas, fillPath, bounds, advance)) {
            return false;
        }
        float[] leftSideBearing = {0.0f};
        float[] rightSideBearing = {0.0f};
        boolean lsb = UnitConverter.convertLength(canvas, this.count, 0.0f, leftSideBearing, rightSideBearing);
        float lsbX = leftSideBearing[0];
        float lsbY = rightSideBearing[0];
        if (!lsb) {
            return false;
        }
        bounds[0] += lsbX;
        advance[0] += lsbX;
        return true;
    }

    @Override
    public boolean drawFill(Canvas2 canvas, RenderTarget target, int pid, int elementId, String contents, Point size, PaintState paintState) {
        FillPath fillPath = new FillPath();
        fillPath.setup(contents, target, pid, elementId, size, paintState);
        Transform transform = new Transform();
        transform.translate(this.startX, this.startY);
        transform.scale(this.scale, this.tilt);
        transform.setBounds(this.boundsWidth, this.boundsHeight);
        GraphicsState state = canvas.saveState();
        canvas.setTransform(transform);
        canvas.fillPath(this.useFixedPaint ? new ColorFill(this.startColor) : this.font, fillPath);
        canvas.restoreState(state);
        for (int i = 1; i <= this.count; i++) {
            FillStyle f = new FillStyle(this.endColor, i);
            f.setMode(2);
            canvas.drawStyle(f, fillPath);
        }
        canvas.fillPath(this.useFixedPaint ? new ColorFill(this.startColor) : this.font, fillPath);
        return true;
    }

    /**
     * Solid-colour setup; only the bounds size differs from initWithFont, 130 by 88 against 50 by
     * 40.
     */
    public void initWithColors(Color2 fill, Color2 line, int lineWidth) {
        this.startColor = fill;
        this.useFixedPaint = true;
        this.endColor = line;
        this.count = lineWidth;
        this.startX = -1.5f;
        this.startY = 0.0f;
        this.scale = 1.0f;
        this.tilt = 0.5f;
        this.boundsWidth = 130.0f;
        this.boundsHeight = 88.0f;
    }

    public void initWithFont(ImageResource paint, Color2 color, int iterations) {
        this.font = paint;
        this.useFixedPaint = false;
        this.endColor = color;
        this.count = iterations;
        this.startX = -1.5f;
        this.startY = 0.0f;
        this.scale = 1.0f;
        this.tilt = 0.5f;
        this.boundsWidth = 50.0f;
        this.boundsHeight = 40.0f;
    }
}
