package app.layout;

import app.font.cff.FillStyle;

/**
 * The drawing surface the chart, shape and table renderers paint on: lines and outlines with a
 * pen (FillStyle), areas with a brush (ImageResource), text with a font and a fill. Coordinates
 * are in the surface's units (see getUnitType) after the current transform. saveState hands out
 * a GraphicsState that restoreState takes back to undo the transform, clip and mode changes made
 * in between. The output backend (a page image or a vector page) implements it.
 */
abstract class Canvas2 {

    /** The resolution of the surface in dots per inch. */
    public abstract float getDpi();

    /** 0 when coordinates are pixels; otherwise the surface has its own unit of getUnitWidth by getUnitHeight pixels. */
    public abstract int getUnitType();

    public abstract float getUnitWidth();

    public abstract float getUnitHeight();

    public abstract GraphicsState saveState();

    public abstract void restoreState(GraphicsState state);

    /** Drops the transform and the clip. */
    public abstract void reset();

    /** The smoothing mode of lines and areas (4 anti-aliased). */
    public abstract int getRenderMode();

    /** Sets the smoothing mode; keep asks to keep it for the drawing that follows a restore. */
    public abstract void setRenderMode(int mode, boolean keep);

    /** The text rendering hint (4 anti-aliased). */
    public abstract int getTextRenderingHint();

    public abstract void setTextRenderingHint(int hint, boolean keep);

    public abstract void translate(float dx, float dy);

    /** Rotates the following drawing by degrees clockwise about the current origin. */
    public abstract void rotate(int degrees);

    public abstract void setTransform(Transform transform);

    public abstract Transform getTransform();

    /**
     * The transform operations with an order: 0 puts the new operation before the current
     * transform, 1 after it.
     */
    public abstract void translateTransform(float dx, float dy, int order);

    public abstract void scaleTransform(float sx, float sy, int order);

    /** Rotates by angle radians. */
    public abstract void rotateTransform(float angle, int order);

    public abstract void multiplyTransform(Transform transform, int order);

    public abstract void applyTransform(Transform transform);

    public abstract void clipRect(Rect2 rect);

    /** Starts a layer that is composed onto the surface when the state is restored. */
    public abstract void beginLayer();

    public abstract void drawLine(FillStyle pen, float x1, float y1, float x2, float y2);

    public abstract void drawLine(FillStyle pen, Point from, Point to);

    public abstract void drawRect(FillStyle pen, float x, float y, float width, float height);

    public abstract void fillRect(ImageResource brush, float x, float y, float width, float height);

    /** The image the canvas has drawn so far (an offscreen canvas's picture, for filters such as a shadow blur). */
    public abstract DocumentConverter getImage();

    /** Draws the image's part src onto dest; unit is the GDI+ unit of the rectangles (2 pixel). */
    public abstract void drawImage(ConverterFactory image, Rect3 dest, Rect3 src, int unit);

    /** Brings the surface up to date with the changes made so far (before a measured box is re-centred). */
    public abstract void update();

    public abstract void drawOval(FillStyle pen, float x, float y, float width, float height);

    public abstract void fillOval(ImageResource brush, float x, float y, float width, float height);

    /** Draws the arc of the ellipse in the box, from startAngle over sweepAngle degrees. */
    public abstract void drawArc(FillStyle pen, float x, float y, float width, float height, float startAngle, float sweepAngle);

    public abstract void drawPath(FillStyle pen, Path2 path);

    public abstract void fillPath(ImageResource brush, Path2 path);

    /** Fills path with a paint style. */
    public abstract void fillPath(FillStyle style, Path2 path);

    public abstract void drawPolygon(FillStyle pen, Point[] points);

    public abstract void fillPolygon(ImageResource brush, Point[] points);

    public abstract void strokeArea(FillStyle pen, Rect3 area);

    public abstract void fillArea(ImageResource brush, Rect3 area);

    public abstract void drawIntRect(FillStyle pen, Rect2 rect);

    public abstract void fillBounds(ImageResource brush, Rect2 rect);

    /** Draws a data point marker filling rect with the pen's color. */
    public abstract void drawMarker(FillStyle pen, Rect3 rect);

    /** The size text takes in font on this surface. */
    public abstract Size measureString(String text, DrawingFont font);

    /**
     * The size of text laid out in lines no wider than maxWidth: a line is broken at the last
     * space before it would get wider (a word wider than maxWidth keeps a line of its own); the
     * width is that of the widest line, the height one line's height times the number of lines.
     * The layout options in paint do not change the measure.
     */
    public Size measureText(String text, DrawingFont font, int maxWidth, PaintState paint) {
        Size whole = this.measureString(text, font);
        if (whole.getWidth() <= maxWidth || text.indexOf(' ') < 0) {
            return whole;
        }
        String[] words = text.split(" ");
        float widest = 0f;
        int lines = 0;
        String line = null;
        for (String word : words) {
            String candidate = line == null ? word : line + " " + word;
            if (line != null && this.measureString(candidate, font).getWidth() > maxWidth) {
                widest = Math.max(widest, this.measureString(line, font).getWidth());
                lines++;
                line = word;
            } else {
                line = candidate;
            }
        }
        if (line != null) {
            widest = Math.max(widest, this.measureString(line, font).getWidth());
            lines++;
        }
        return new Size(widest, whole.getHeight() * lines);
    }

    /** Draws text with its baseline origin at x, y. */
    public abstract void drawString(String text, DrawingFont font, ColorFill fill, float x, float y, PaintState paint);

    /** Draws text with its baseline origin at x, y in the default text format. */
    public void drawString(String text, DrawingFont font, ColorFill fill, float x, float y) {
        drawString(text, font, fill, x, y, PaintState.genericDefault());
    }

    /** Draws text laid out in box by the alignment and wrapping of paint. */
    public abstract void drawStringInBox(String text, DrawingFont font, ColorFill fill, Rect3 box, PaintState paint);

    /**
     * The distance between the baselines of two lines of text in font, in this canvas's pixels:
     * the font size (points converted at the canvas resolution; other units taken as pixels)
     * times the face's line spacing (ascent, descent and line gap) per em.
     */
    public float lineHeight(DrawingFont font) {
        float size = font.getUnit() == DrawingFont.UNIT_POINT ? font.getSize() * this.getDpi() / 72f : font.getSize();
        FontFamily family = font.getFamily();
        int unitsPerEm = family.getUnitsPerEm(font.getStyle());
        if (unitsPerEm <= 0) {
            return size;
        }
        return size * family.getLineSpacing(font.getStyle()) / unitsPerEm;
    }

    /**
     * The render settings the surface draws with (an off-screen canvas made for this one, such as
     * the soft-shadow blur canvas, is created with the same settings).
     */
    public abstract RenderSettings getSettings();

    /**
     * The link areas drawn on the surface, in drawing order: each an area (in the surface's
     * coordinates) and the address it points to, for an output backend that writes link
     * annotations (a vector page); a raster surface keeps them without drawing anything.
     */
    private final java.util.ArrayList<Object[]> links = new java.util.ArrayList<Object[]>();

    /** Marks area as a link to address (a shape with a hyperlink). */
    void addLink(Rect3 area, String address) {
        this.links.add(new Object[] {new Rect3(area.getX(), area.getY(), area.getWidth(), area.getHeight()), address});
    }

    /** The links added so far: { Rect3 area, String address } pairs. */
    java.util.List<Object[]> getLinks() {
        return this.links;
    }
}
