package app.layout;

import app.core.Color2;
import app.font.cff.FillStyle;
import java.util.List;

/**
 * The drawers of a sheet's drawing objects (BorderStyle2.paint): one per object kind -- the kinds
 * are the object types of the BIFF Obj record (MS-XLS ftCmo ot: 1 line, 2 rectangle, 3 oval, 6 text
 * box, 7 button, 8 picture, 9 polygon, 11 check box, 12 option button, 14 label, 16 spinner, 17
 * scroll bar, 18 list box, 19 group box, 20 drop-down list, 25 comment) -- and, for kind 30 (an
 * OfficeArt shape), one per preset shape type (MS-ODRAW MSOSPT: drawItemN draws type N). Each
 * drawer builds the outline in the object's position-and-size rectangle (getRawBounds), turns it by
 * the object's rotation about the rectangle's centre, fills it with the object's fill
 * (getTouchHandler) unless that is empty and outlines it with the object's line (getSizer) unless
 * that is empty; objects with a label draw it last. The preset outlines are those of the shape
 * definitions at their default adjust values, in the 21600 by 21600 space of the definitions.
 */
final class BoundsUtils {

    /** The coordinate space of the preset shape definitions. */
    private static final float U = 21600.0F;

    /** The face of buttons and other form controls (the system button face). */
    private static final Color2 CONTROL_FACE = Color2.fromArgb(0xFFF0F0F0);

    /** The dark edge of a raised control. */
    private static final Color2 CONTROL_SHADOW = Color2.fromArgb(0xFFA0A0A0);

    /** The default fill of a comment box (Excel's note yellow). */
    private static final Color2 NOTE_FILL = Color2.fromArgb(0xFFFFFFE1);

    /** The size of a check box or option button glyph, in pixels. */
    private static final float GLYPH_SIZE = 13.0F;

    private BoundsUtils() {
    }

    // ------------------------------------------------------------------ bounds

    /** rect grown on every side by grow. */
    private static Rect3 grow(Rect3 rect, float grow) {
        return new Rect3(rect.getX() - grow, rect.getY() - grow, rect.getWidth() + 2 * grow, rect.getHeight() + 2 * grow);
    }

    /**
     * The bounds of a line (kind 1, the straight connector): the raw rectangle turned by the
     * rotation about its centre, grown by half the stroke width on every side so that a
     * horizontal or vertical line keeps the thickness of its stroke.
     */
    static Rect3 shapeBounds(BorderStyle2 item) {
        return grow(ShapeFactory.rotateBounds(item.getRawBounds(), item.getRotation()), item.getSizer().getStrokeWidth() / 2.0F);
    }

    /**
     * The bounds of an unturned (or upside-down) elbow connector: the raw rectangle grown by half
     * the stroke width, the connector's lines running along its edges.
     */
    static Rect3 horizontalBounds(BorderStyle2 item) {
        return grow(item.getRawBounds(), item.getSizer().getStrokeWidth() / 2.0F);
    }

    /**
     * The bounds of an unturned (or upside-down) curved connector: the raw rectangle grown by half
     * the stroke width (its curves stay inside the rectangle).
     */
    static Rect3 verticalBounds(BorderStyle2 item) {
        return grow(item.getRawBounds(), item.getSizer().getStrokeWidth() / 2.0F);
    }

    /** The bounds of a turned connector: the turned raw rectangle grown by half the stroke width. */
    static Rect3 rotatedBounds(BorderStyle2 item) {
        return shapeBounds(item);
    }

    /**
     * The bounds of a wedge callout (item types 61 to 63): the box together with the tip of its
     * wedge at (1350, 25920) of the 21600 space, turned by the rotation; grown by half the stroke
     * width when withStroke is set (the cached bounds).
     */
    static Rect3 groupBounds(BorderStyle2 item, boolean withStroke) {
        Rect3 r = item.getRawBounds();
        Rect3 tip = new Rect3(px(r, 1350), py(r, 25920), 0.0F, 0.0F);
        Rect3 bounds = ShapeFactory.rotateBounds(Rect3.union(r, tip), item.getRotation());
        return withStroke ? grow(bounds, item.getSizer().getStrokeWidth() / 2.0F) : bounds;
    }

    /**
     * The bounds of a comment (kind 25): its box turned by the rotation; grown by half the stroke
     * width when withStroke is set (the cached bounds).
     */
    static Rect3 compositeBounds(BorderStyle2 item, boolean withStroke) {
        Rect3 bounds = ShapeFactory.rotateBounds(item.getRawBounds(), item.getRotation());
        return withStroke ? grow(bounds, item.getSizer().getStrokeWidth() / 2.0F) : bounds;
    }

    /**
     * The bounds of a line callout with a 90 degree leader (item type 180): the box together with
     * the leader's end at (-1800, 24300) of the 21600 space, turned by the rotation.
     */
    static Rect3 customBounds(BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Rect3 end = new Rect3(px(r, -1800), py(r, 24300), 0.0F, 0.0F);
        return ShapeFactory.rotateBounds(Rect3.union(r, end), item.getRotation());
    }

    // ------------------------------------------------------------------ painting

    /**
     * The brush of a group's background (kind 0 with a fill): the group's fill colour (white while
     * unset), made as opaque as the group's fill level when that is a fraction.
     */
    static ImageResource backgroundPaint(BorderStyle2 item) {
        TouchHandler fill = item.getTouchHandler();
        Color2 color = fill.isUnset() ? Color2.WHITE : fill.getColor();
        double level = item.model != null ? item.model.getFillLevel() : 1.0;
        if (level > 0.0 && level < 1.0) {
            color = Color2.argb((int) (color.getAlpha() * level), color.getRed(), color.getGreen(), color.getBlue());
        }
        return new ColorFill(color);
    }

    /** The pen of the object's line: its colour and stroke width. */
    static FillStyle linePen(BorderStyle2 item) {
        Sizer line = item.getSizer();
        return new FillStyle(line.getColor(), line.getStrokeWidth());
    }

    /**
     * Fills path with the object's fill (when filled is set and the fill is not empty) and outlines
     * it with the object's line (unless empty), turned by the object's rotation about the centre of
     * its raw bounds.
     */
    static void paintPath(Canvas2 canvas, BorderStyle2 item, Path2 path, boolean filled) {
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        canvas.setRenderMode(4, true);
        if (filled && !item.getTouchHandler().isEmpty()) {
            canvas.fillPath(new ColorFill(item.getTouchHandler().getColor()), path);
        }
        if (!item.getSizer().isEmpty()) {
            canvas.drawPath(linePen(item), path);
        }
        canvas.restoreState(state);
    }

    /** Turns the following drawing by the object's rotation about the centre of its raw bounds. */
    private static void rotate(Canvas2 canvas, BorderStyle2 item) {
        if (item.getRotation() == 0 || item.getRotation() == 360) {
            return;
        }
        Rect3 r = item.getRawBounds();
        Transform t = new Transform();
        t.rotateAt(item.getRotation(), new Point(r.getX() + r.getWidth() / 2.0F, r.getY() + r.getHeight() / 2.0F));
        canvas.applyTransform(t);
    }

    /**
     * Draws the object's label in box: in its font (getStrokeStyle) and text colour (getStyle; black
     * when empty), inset by its spacing, aligned by its horizontal (getBorder) and vertical
     * (getMargin) alignment codes (the text object codes: 1 left or top, 2 centre, 3 right or
     * bottom; other codes near).
     */
    static void drawLabel(Canvas2 canvas, BorderStyle2 item, Rect3 box) {
        String text = item.getLabel();
        DrawingFont font = item.getStrokeStyle();
        if (text == null || text.isEmpty() || font == null) {
            return;
        }
        Color2 color = item.getStyle() == null || item.getStyle().isEmpty() ? Color2.BLACK : item.getStyle();
        float inset = item.getSpacing();
        Rect3 inner = new Rect3(box.getX() + inset, box.getY() + inset, Math.max(0.0F, box.getWidth() - 2 * inset),
                Math.max(0.0F, box.getHeight() - 2 * inset));
        PaintState format = new PaintState();
        format.setAlignment(alignment(item.getBorder()));
        format.setLineAlignment(alignment(item.getMargin()));
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        canvas.drawStringInBox(text, font, new ColorFill(color), inner, format);
        canvas.restoreState(state);
    }

    /** The canvas alignment (0 near, 1 centre, 2 far) of a text object alignment code. */
    private static int alignment(int code) {
        switch (code) {
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    // ------------------------------------------------------------------ geometry helpers

    private static float px(Rect3 r, float u) {
        return r.getX() + r.getWidth() * u / U;
    }

    private static float py(Rect3 r, float u) {
        return r.getY() + r.getHeight() * u / U;
    }

    private static Point[] points(Rect3 r, float... xy) {
        Point[] pts = new Point[xy.length / 2];
        for (int i = 0; i < pts.length; i++) {
            pts[i] = new Point(px(r, xy[2 * i]), py(r, xy[2 * i + 1]));
        }
        return pts;
    }

    /** Adds a closed polygon through the vertices (pairs of x, y in the 21600 space of r). */
    private static void addPolygon(Path2 path, Rect3 r, float... xy) {
        path.addPolygon(points(r, xy));
    }

    /** Adds an open run of lines through the vertices. */
    private static void addLines(Path2 path, Rect3 r, float... xy) {
        path.startFigure();
        path.addLines(points(r, xy));
        path.startFigure();
    }

    private static void addEllipse(Path2 path, Rect3 r, float x, float y, float w, float h) {
        path.addEllipse(px(r, x), py(r, y), r.getWidth() * w / U, r.getHeight() * h / U);
    }

    /** Adds an arc of the ellipse in the box (x, y, w, h), continuing the open figure. */
    private static void addArc(Path2 path, Rect3 r, float x, float y, float w, float h, float start, float sweep) {
        path.addArc(px(r, x), py(r, y), r.getWidth() * w / U, r.getHeight() * h / U, start, sweep);
    }

    private static void addBezier(Path2 path, Rect3 r, float x1, float y1, float x2, float y2, float x3, float y3,
            float x4, float y4) {
        path.addBezier(px(r, x1), py(r, y1), px(r, x2), py(r, y2), px(r, x3), py(r, y3), px(r, x4), py(r, y4));
    }

    private static Path2 polygon(Rect3 r, float... xy) {
        Path2 path = new Path2();
        addPolygon(path, r, xy);
        return path;
    }

    /** Fills and outlines the closed polygon. */
    private static void drawPolygon(Canvas2 canvas, BorderStyle2 item, float... xy) {
        paintPath(canvas, item, polygon(item.getRawBounds(), xy), true);
    }

    /** A star of n points about the centre whose inner vertices lie at ratio of the outer radius. */
    private static Path2 star(Rect3 r, int n, float ratio) {
        float[] xy = new float[4 * n];
        for (int i = 0; i < 2 * n; i++) {
            double a = -Math.PI / 2 + i * Math.PI / n;
            float rad = i % 2 == 0 ? 10800.0F : 10800.0F * ratio;
            xy[2 * i] = (float) (10800.0 + rad * Math.cos(a));
            xy[2 * i + 1] = (float) (10800.0 + rad * Math.sin(a));
        }
        return polygon(r, xy);
    }

    /** A rectangle with rounded corners of radius (in the 21600 space of the shorter side). */
    private static Path2 roundRect(Rect3 r, float radius) {
        Path2 path = new Path2();
        float d = Math.min(r.getWidth(), r.getHeight()) * radius / U * 2.0F;
        if (d <= 0.0F) {
            path.addRectangle(r);
            return path;
        }
        path.startFigure();
        path.addArc(r.getX(), r.getY(), d, d, 180.0F, 90.0F);
        path.addArc(r.getRight() - d, r.getY(), d, d, 270.0F, 90.0F);
        path.addArc(r.getRight() - d, r.getBottom() - d, d, d, 0.0F, 90.0F);
        path.addArc(r.getX(), r.getBottom() - d, d, d, 90.0F, 90.0F);
        path.closeFigure();
        return path;
    }

    private static Path2 ellipse(Rect3 r) {
        Path2 path = new Path2();
        path.addEllipse(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        return path;
    }

    private static Path2 rect(Rect3 r) {
        Path2 path = new Path2();
        path.addRectangle(r);
        return path;
    }

    /** Draws an outline path (lines and arcs that are not filled). */
    private static void drawOpen(Canvas2 canvas, BorderStyle2 item, Path2 path) {
        paintPath(canvas, item, path, false);
    }

    /**
     * A callout: the box (outlined when bordered), an accent bar beside it when accented, and the
     * leader line through the points (pairs in the 21600 space, the box being 0..21600).
     */
    private static void drawCallout(Canvas2 canvas, BorderStyle2 item, boolean bordered, boolean accent, float... leader) {
        Rect3 r = item.getRawBounds();
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        Path2 box = rect(r);
        if (!item.getTouchHandler().isEmpty()) {
            canvas.fillPath(new ColorFill(item.getTouchHandler().getColor()), box);
        }
        if (!item.getSizer().isEmpty()) {
            FillStyle pen = linePen(item);
            if (bordered) {
                canvas.drawPath(pen, box);
            }
            Path2 lines = new Path2();
            if (accent) {
                addLines(lines, r, leader[0], 0, leader[0], U);
            }
            addLines(lines, r, leader);
            canvas.drawPath(pen, lines);
        }
        canvas.restoreState(state);
        drawLabel(canvas, item, r);
    }

    // ------------------------------------------------------------------ object kinds

    /** Line (kind 1, and the line and straight connector shapes): from the top left to the bottom right corner. */
    static void drawKind1(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.addLine(r.getX(), r.getY(), r.getRight(), r.getBottom());
        drawOpen(canvas, item, path);
    }

    /** Rectangle. */
    static void drawKind2(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, rect(item.getRawBounds()), true);
    }

    /** Oval. */
    static void drawKind3(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, ellipse(item.getRawBounds()), true);
    }

    /** Text box (also the text box shape 202): the box, then its text. */
    static void drawKind6(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, rect(item.getRawBounds()), true);
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Button: a raised face (light top and left edges, dark bottom and right ones) with its caption. */
    static void drawKind7(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        Color2 face = item.getTouchHandler().isEmpty() ? CONTROL_FACE : item.getTouchHandler().getColor();
        canvas.fillRect(new ColorFill(face), r.getX(), r.getY(), r.getWidth(), r.getHeight());
        FillStyle light = new FillStyle(Color2.WHITE, 1.0F);
        FillStyle dark = new FillStyle(CONTROL_SHADOW, 1.0F);
        canvas.drawLine(light, r.getX(), r.getY(), r.getRight(), r.getY());
        canvas.drawLine(light, r.getX(), r.getY(), r.getX(), r.getBottom());
        canvas.drawLine(dark, r.getX(), r.getBottom(), r.getRight(), r.getBottom());
        canvas.drawLine(dark, r.getRight(), r.getY(), r.getRight(), r.getBottom());
        canvas.restoreState(state);
        drawLabel(canvas, item, r);
    }

    /** Picture: its frame (the fill and line of the picture's box). */
    static void drawKind8(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, rect(item.getRawBounds()), true);
    }

    /**
     * Polygon (kind 9, and preset types that are drawn from their own vertices): the vertices of
     * the child list (its Point items, relative to the object's top left corner), closed and filled
     * when the last vertex meets the first, else an open line.
     */
    static void drawKind9(Canvas2 canvas, BorderStyle2 item) {
        ChildList list = item.getChildList();
        if (list == null) {
            return;
        }
        List items = list.getItems();
        Rect3 r = item.getRawBounds();
        int n = 0;
        Point[] pts = new Point[items.size()];
        for (Object o : items) {
            if (o instanceof Point) {
                Point p = (Point) o;
                pts[n++] = new Point(r.getX() + p.getX(), r.getY() + p.getY());
            }
        }
        if (n < 2) {
            return;
        }
        Point[] used = new Point[n];
        System.arraycopy(pts, 0, used, 0, n);
        boolean closed = used[0].getX() == used[n - 1].getX() && used[0].getY() == used[n - 1].getY();
        Path2 path = new Path2();
        if (closed) {
            path.addPolygon(used);
        } else {
            path.addLines(used);
        }
        paintPath(canvas, item, path, closed);
    }

    /** Check box: the box glyph at the left, vertically centred, and the caption beside it. */
    static void drawKind11(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        float size = Math.min(GLYPH_SIZE, Math.min(r.getWidth(), r.getHeight()));
        float gy = r.getY() + (r.getHeight() - size) / 2.0F;
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        canvas.fillRect(new ColorFill(Color2.WHITE), r.getX() + 2, gy, size, size);
        canvas.drawRect(new FillStyle(CONTROL_SHADOW, 1.0F), r.getX() + 2, gy, size, size);
        canvas.restoreState(state);
        drawLabel(canvas, item, new Rect3(r.getX() + size + 6, r.getY(), Math.max(0.0F, r.getWidth() - size - 6), r.getHeight()));
    }

    /** Option button: the round glyph at the left, vertically centred, and the caption beside it. */
    static void drawKind12(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        float size = Math.min(GLYPH_SIZE, Math.min(r.getWidth(), r.getHeight()));
        float gy = r.getY() + (r.getHeight() - size) / 2.0F;
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        canvas.fillOval(new ColorFill(Color2.WHITE), r.getX() + 2, gy, size, size);
        canvas.drawOval(new FillStyle(CONTROL_SHADOW, 1.0F), r.getX() + 2, gy, size, size);
        canvas.restoreState(state);
        drawLabel(canvas, item, new Rect3(r.getX() + size + 6, r.getY(), Math.max(0.0F, r.getWidth() - size - 6), r.getHeight()));
    }

    /** Label: its text only. */
    static void drawKind14(Canvas2 canvas, BorderStyle2 item) {
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Draws a raised arrow button in box whose triangle points up (0), down (1), left (2) or right (3). */
    private static void drawArrowButton(Canvas2 canvas, Rect3 box, int direction) {
        canvas.fillRect(new ColorFill(CONTROL_FACE), box.getX(), box.getY(), box.getWidth(), box.getHeight());
        canvas.drawRect(new FillStyle(CONTROL_SHADOW, 1.0F), box.getX(), box.getY(), box.getWidth(), box.getHeight());
        float cx = box.getX() + box.getWidth() / 2.0F;
        float cy = box.getY() + box.getHeight() / 2.0F;
        float s = Math.min(box.getWidth(), box.getHeight()) / 4.0F;
        Point[] tri;
        switch (direction) {
            case 0:
                tri = new Point[] {new Point(cx - s, cy + s / 2), new Point(cx + s, cy + s / 2), new Point(cx, cy - s / 2)};
                break;
            case 1:
                tri = new Point[] {new Point(cx - s, cy - s / 2), new Point(cx + s, cy - s / 2), new Point(cx, cy + s / 2)};
                break;
            case 2:
                tri = new Point[] {new Point(cx + s / 2, cy - s), new Point(cx + s / 2, cy + s), new Point(cx - s / 2, cy)};
                break;
            default:
                tri = new Point[] {new Point(cx - s / 2, cy - s), new Point(cx - s / 2, cy + s), new Point(cx + s / 2, cy)};
                break;
        }
        canvas.fillPolygon(new ColorFill(Color2.BLACK), tri);
    }

    /** Spinner: two arrow buttons, up over down. */
    static void drawKind16(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        float half = r.getHeight() / 2.0F;
        drawArrowButton(canvas, new Rect3(r.getX(), r.getY(), r.getWidth(), half), 0);
        drawArrowButton(canvas, new Rect3(r.getX(), r.getY() + half, r.getWidth(), half), 1);
        canvas.restoreState(state);
    }

    /** Scroll bar: the track with an arrow button at each end, vertical when taller than wide. */
    static void drawKind17(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        canvas.fillRect(new ColorFill(CONTROL_FACE), r.getX(), r.getY(), r.getWidth(), r.getHeight());
        canvas.drawRect(new FillStyle(CONTROL_SHADOW, 1.0F), r.getX(), r.getY(), r.getWidth(), r.getHeight());
        if (r.getHeight() >= r.getWidth()) {
            float b = Math.min(r.getWidth(), r.getHeight() / 2.0F);
            drawArrowButton(canvas, new Rect3(r.getX(), r.getY(), r.getWidth(), b), 0);
            drawArrowButton(canvas, new Rect3(r.getX(), r.getBottom() - b, r.getWidth(), b), 1);
        } else {
            float b = Math.min(r.getHeight(), r.getWidth() / 2.0F);
            drawArrowButton(canvas, new Rect3(r.getX(), r.getY(), b, r.getHeight()), 2);
            drawArrowButton(canvas, new Rect3(r.getRight() - b, r.getY(), b, r.getHeight()), 3);
        }
        canvas.restoreState(state);
    }

    /** List box: a white box with a sunken frame. */
    static void drawKind18(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        Color2 face = item.getTouchHandler().isEmpty() ? Color2.WHITE : item.getTouchHandler().getColor();
        canvas.fillRect(new ColorFill(face), r.getX(), r.getY(), r.getWidth(), r.getHeight());
        canvas.drawRect(new FillStyle(CONTROL_SHADOW, 1.0F), r.getX(), r.getY(), r.getWidth(), r.getHeight());
        canvas.restoreState(state);
    }

    /**
     * Group box: a frame whose top edge runs through the middle of the caption line (the 12 units
     * its bounds reserve above the box for a caption) and the caption at its top left.
     */
    static void drawKind19(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        boolean caption = item.getLabel() != null && !item.getLabel().isEmpty();
        float top = caption ? r.getY() + 6.0F : r.getY();
        Path2 frame = new Path2();
        frame.addRectangle(new Rect3(r.getX(), top, r.getWidth(), r.getBottom() - top));
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        FillStyle pen = item.getSizer().isEmpty() ? new FillStyle(CONTROL_SHADOW, 1.0F) : linePen(item);
        canvas.drawPath(pen, frame);
        canvas.restoreState(state);
        if (caption) {
            drawLabel(canvas, item, new Rect3(r.getX() + 6.0F, r.getY() - 6.0F, Math.max(0.0F, r.getWidth() - 12.0F), 24.0F));
        }
    }

    /** Drop-down list: a white box with the drop-down button at its right end. */
    static void drawKind20(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        canvas.fillRect(new ColorFill(Color2.WHITE), r.getX(), r.getY(), r.getWidth(), r.getHeight());
        canvas.drawRect(new FillStyle(CONTROL_SHADOW, 1.0F), r.getX(), r.getY(), r.getWidth(), r.getHeight());
        // the button is as wide as a scroll bar (17 pixels), narrower in a small box
        float b = Math.min(17.0F, Math.min(r.getHeight(), r.getWidth() / 2.0F));
        drawArrowButton(canvas, new Rect3(r.getRight() - b, r.getY(), b, r.getHeight()), 1);
        canvas.restoreState(state);
    }

    /** Edit box: a white box with a frame, and its text. */
    static void drawKind24(Canvas2 canvas, BorderStyle2 item) {
        drawKind18(canvas, item);
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Comment: the note box (note yellow unless filled otherwise) with its outline and text. */
    static void drawKind25(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        Color2 face = item.getTouchHandler().isEmpty() ? NOTE_FILL : item.getTouchHandler().getColor();
        canvas.fillRect(new ColorFill(face), r.getX(), r.getY(), r.getWidth(), r.getHeight());
        FillStyle pen = item.getSizer().isEmpty() ? new FillStyle(Color2.BLACK, 1.0F) : linePen(item);
        canvas.drawRect(pen, r.getX(), r.getY(), r.getWidth(), r.getHeight());
        canvas.restoreState(state);
        drawLabel(canvas, item, r);
    }

    // ------------------------------------------------------------------ preset shapes (MSOSPT)

    /** Rectangle. */
    static void drawItem1(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, rect(item.getRawBounds()), true);
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Rounded rectangle: drawn by its renderer (RoundedRectShape), with the shape's adjust values. */
    static void drawItem2(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new RoundedRectShape(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Ellipse. */
    static void drawItem3(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, ellipse(item.getRawBounds()), true);
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Diamond. */
    static void drawItem4(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 10800, 0, 21600, 10800, 10800, 21600, 0, 10800);
    }

    /** Isosceles triangle. */
    static void drawItem5(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 10800, 0, 21600, 21600, 0, 21600);
    }

    /** Right triangle: drawn by its renderer (RightTriangleShape), with the shape's adjust values. */
    static void drawItem6(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new RightTriangleShape(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Parallelogram (5400). */
    static void drawItem7(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 5400, 0, 21600, 0, 16200, 21600, 0, 21600);
    }

    /** Trapezoid (5400), narrowing to the bottom. */
    static void drawItem8(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 0, 21600, 0, 16200, 21600, 5400, 21600);
    }

    /** Hexagon (5400). */
    static void drawItem9(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 5400, 0, 16200, 0, 21600, 10800, 16200, 21600, 5400, 21600, 0, 10800);
    }

    /** Octagon (6326). */
    static void drawItem10(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 6326, 0, 15274, 0, 21600, 6326, 21600, 15274, 15274, 21600, 6326, 21600, 0, 15274,
                0, 6326);
    }

    /** Plus (5400). */
    static void drawItem11(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 5400, 0, 16200, 0, 16200, 5400, 21600, 5400, 21600, 16200, 16200, 16200, 16200, 21600,
                5400, 21600, 5400, 16200, 0, 16200, 0, 5400, 5400, 5400);
    }

    /** Five-pointed star. */
    static void drawItem12(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, star(item.getRawBounds(), 5, 0.382F), true);
    }

    /** Right arrow (16200, 5400). */
    static void drawItem13(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 5400, 16200, 5400, 16200, 0, 21600, 10800, 16200, 21600, 16200, 16200, 0, 16200);
    }

    /** Home plate (16200). */
    static void drawItem15(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 0, 16200, 0, 21600, 10800, 16200, 21600, 0, 21600);
    }

    /** Cube (5400): the outline with the edges of the front face. */
    static void drawItem16(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = polygon(r, 0, 5400, 5400, 0, 21600, 0, 21600, 16200, 16200, 21600, 0, 21600);
        addLines(path, r, 0, 5400, 16200, 5400, 21600, 0);
        addLines(path, r, 16200, 5400, 16200, 21600);
        paintPath(canvas, item, path, true);
    }

    /** Arc: the quarter of the ellipse from the top to the right. */
    static void drawItem19(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        addArc(path, r, -21600, 0, 43200, 43200, 270.0F, 90.0F);
        drawOpen(canvas, item, path);
    }

    /** Plaque (3600): a rectangle with quarter-circle notches at the corners. */
    static void drawItem21(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 21600 - 3600, -3600, 7200, 7200, 180.0F, -90.0F);
        addArc(path, r, 21600 - 3600, 21600 - 3600, 7200, 7200, 270.0F, -90.0F);
        addArc(path, r, -3600, 21600 - 3600, 7200, 7200, 0.0F, -90.0F);
        addArc(path, r, -3600, -3600, 7200, 7200, 90.0F, -90.0F);
        path.closeFigure();
        paintPath(canvas, item, path, true);
    }

    /** Can (5400): a cylinder with its top ellipse. */
    static void drawItem22(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 0, 0, 21600, 5400, 180.0F, -180.0F);
        addArc(path, r, 0, 16200, 21600, 5400, 0.0F, 180.0F);
        path.closeFigure();
        addEllipse(path, r, 0, 0, 21600, 5400);
        paintPath(canvas, item, path, true);
    }

    /** Donut (5400). */
    static void drawItem23(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = ellipse(r);
        addEllipse(path, r, 5400, 5400, 10800, 10800);
        paintPath(canvas, item, path, true);
    }

    /** Elbow connector with one bend (bentConnector2). */
    static void drawItem33(Canvas2 canvas, BorderStyle2 item) {
        Path2 path = new Path2();
        addLines(path, item.getRawBounds(), 0, 0, 21600, 0, 21600, 21600);
        drawOpen(canvas, item, path);
    }

    /** Elbow connector with two bends (bentConnector3). */
    static void drawItem34(Canvas2 canvas, BorderStyle2 item) {
        Path2 path = new Path2();
        addLines(path, item.getRawBounds(), 0, 0, 10800, 0, 10800, 21600, 21600, 21600);
        drawOpen(canvas, item, path);
    }

    /** Elbow connector with three bends (bentConnector4). */
    static void drawItem35(Canvas2 canvas, BorderStyle2 item) {
        Path2 path = new Path2();
        addLines(path, item.getRawBounds(), 0, 0, 10800, 0, 10800, 10800, 21600, 10800, 21600, 21600);
        drawOpen(canvas, item, path);
    }

    /** Elbow connector with four bends (bentConnector5). */
    static void drawItem36(Canvas2 canvas, BorderStyle2 item) {
        Path2 path = new Path2();
        addLines(path, item.getRawBounds(), 0, 0, 5400, 0, 5400, 10800, 16200, 10800, 16200, 21600, 21600, 21600);
        drawOpen(canvas, item, path);
    }

    /** Curved connector (curvedConnector2). */
    static void drawItem37(Canvas2 canvas, BorderStyle2 item) {
        Path2 path = new Path2();
        addBezier(path, item.getRawBounds(), 0, 0, 21600, 0, 21600, 0, 21600, 21600);
        drawOpen(canvas, item, path);
    }

    /** Curved connector (curvedConnector3). */
    static void drawItem38(Canvas2 canvas, BorderStyle2 item) {
        Path2 path = new Path2();
        Rect3 r = item.getRawBounds();
        addBezier(path, r, 0, 0, 5400, 0, 10800, 5400, 10800, 10800);
        addBezier(path, r, 10800, 10800, 10800, 16200, 16200, 21600, 21600, 21600);
        drawOpen(canvas, item, path);
    }

    /** Curved connector (curvedConnector4). */
    static void drawItem39(Canvas2 canvas, BorderStyle2 item) {
        Path2 path = new Path2();
        Rect3 r = item.getRawBounds();
        addBezier(path, r, 0, 0, 5400, 0, 10800, 2700, 10800, 5400);
        addBezier(path, r, 10800, 5400, 10800, 8100, 16200, 10800, 21600, 10800);
        addBezier(path, r, 21600, 10800, 21600, 16200, 21600, 16200, 21600, 21600);
        drawOpen(canvas, item, path);
    }

    /** Curved connector (curvedConnector5). */
    static void drawItem40(Canvas2 canvas, BorderStyle2 item) {
        Path2 path = new Path2();
        Rect3 r = item.getRawBounds();
        addBezier(path, r, 0, 0, 2700, 0, 5400, 2700, 5400, 5400);
        addBezier(path, r, 5400, 5400, 5400, 10800, 16200, 10800, 16200, 16200);
        addBezier(path, r, 16200, 16200, 16200, 18900, 18900, 21600, 21600, 21600);
        drawOpen(canvas, item, path);
    }

    /** Line callout 1 (no border). */
    static void drawItem41(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, false, false, -1800, 4050, -8280, 24300);
    }

    /** Line callout 2 (no border). */
    static void drawItem42(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, false, false, -1800, 4050, -3600, 4050, -10080, 24300);
    }

    /** Line callout 3 (no border). */
    static void drawItem43(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, false, false, -1800, 4050, -3600, 4050, -3600, 16200, -10080, 24300);
    }

    /** Line callout 1 with accent bar. */
    static void drawItem44(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, false, true, -1800, 4050, -8280, 24300);
    }

    /** Line callout 2 with accent bar. */
    static void drawItem45(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, false, true, -1800, 4050, -3600, 4050, -10080, 24300);
    }

    /** Line callout 3 with accent bar. */
    static void drawItem46(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, false, true, -1800, 4050, -3600, 4050, -3600, 16200, -10080, 24300);
    }

    /** Line callout 1 with border. */
    static void drawItem47(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, true, false, -1800, 4050, -8280, 24300);
    }

    /** Line callout 2 with border: drawn by its renderer (ChartPage), with the shape's adjust values. */
    static void drawItem48(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new ChartPage(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Line callout 3 with border. */
    static void drawItem49(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, true, false, -1800, 4050, -3600, 4050, -3600, 16200, -10080, 24300);
    }

    /** Line callout 1 with border and accent bar: drawn by its renderer (CompassRenderer), with the shape's adjust values. */
    static void drawItem50(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new CompassRenderer(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Line callout 2 with border and accent bar. */
    static void drawItem51(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, true, true, -1800, 4050, -3600, 4050, -10080, 24300);
    }

    /** Line callout 3 with border and accent bar. */
    static void drawItem52(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, true, true, -1800, 4050, -3600, 4050, -3600, 16200, -10080, 24300);
    }

    /** Ribbon (5400, 2700): the raised band between two notched tails that hang lower. */
    static void drawItem53(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 2700, 5400, 2700, 5400, 0, 16200, 0, 16200, 2700, 21600, 2700, 18900, 12150, 21600,
                21600, 16200, 21600, 16200, 18900, 5400, 18900, 5400, 21600, 0, 21600, 2700, 12150);
    }

    /** Ribbon turned up (5400, 18900): the band between two notched tails that stand higher. */
    static void drawItem54(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 18900, 5400, 18900, 5400, 21600, 16200, 21600, 16200, 18900, 21600, 18900, 18900,
                9450, 21600, 0, 16200, 0, 16200, 2700, 5400, 2700, 5400, 0, 0, 0, 2700, 9450);
    }

    /** Chevron: drawn by its renderer (DialLabelRenderer), with the shape's adjust values. */
    static void drawItem55(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new DialLabelRenderer(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Regular pentagon. */
    static void drawItem56(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 10800, 0, 21600, 8260, 17370, 21600, 4230, 21600, 0, 8260);
    }

    /** "No" symbol (2700): a ring crossed by a bar. */
    static void drawItem57(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = ellipse(r);
        addEllipse(path, r, 2700, 2700, 16200, 16200);
        addPolygon(path, r, 4700, 6600, 6600, 4700, 16900, 15000, 15000, 16900);
        paintPath(canvas, item, path, true);
    }

    /** Eight-pointed seal (2538). */
    static void drawItem58(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, star(item.getRawBounds(), 8, 0.765F), true);
    }

    /** Sixteen-pointed seal (2700). */
    static void drawItem59(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, star(item.getRawBounds(), 16, 0.75F), true);
    }

    /** Thirty-two-pointed seal (2700). */
    static void drawItem60(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, star(item.getRawBounds(), 32, 0.75F), true);
    }

    /** Rectangular callout: the box with a wedge to (1350, 25920). */
    static void drawItem61(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 0, 21600, 0, 21600, 21600, 8970, 21600, 1350, 25920, 3590, 21600, 0, 21600);
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Rounded rectangular callout: the rounded box with a wedge to (1350, 25920). */
    static void drawItem62(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 0, 0, 7200, 7200, 180.0F, 90.0F);
        addArc(path, r, 14400, 0, 7200, 7200, 270.0F, 90.0F);
        addArc(path, r, 14400, 14400, 7200, 7200, 0.0F, 90.0F);
        path.addLine(px(r, 8970), py(r, 21600), px(r, 1350), py(r, 25920));
        path.addLine(px(r, 1350), py(r, 25920), px(r, 3590), py(r, 21600));
        addArc(path, r, 0, 14400, 7200, 7200, 90.0F, 90.0F);
        path.closeFigure();
        paintPath(canvas, item, path, true);
        drawLabel(canvas, item, r);
    }

    /** Elliptical callout: the ellipse with a wedge to (1350, 25920). */
    static void drawItem63(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 0, 0, 21600, 21600, 125.0F, 310.0F);
        path.addLine(px(r, 6000), py(r, 20000), px(r, 1350), py(r, 25920));
        path.closeFigure();
        paintPath(canvas, item, path, true);
        drawLabel(canvas, item, r);
    }

    /** Wave: drawn by its renderer (ArcShape2), with the shape's adjust values. */
    static void drawItem64(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new ArcShape2(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Folded corner: drawn by its renderer (TimelineShapeDrawer), with the shape's adjust values. */
    static void drawItem65(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new TimelineShapeDrawer(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Left arrow (5400, 5400). */
    static void drawItem66(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 10800, 5400, 0, 5400, 5400, 21600, 5400, 21600, 16200, 5400, 16200, 5400, 21600);
    }

    /** Down arrow (16200, 5400). */
    static void drawItem67(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 5400, 0, 16200, 0, 16200, 16200, 21600, 16200, 10800, 21600, 0, 16200, 5400, 16200);
    }

    /** Up arrow (5400, 5400). */
    static void drawItem68(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 10800, 0, 21600, 5400, 16200, 5400, 16200, 21600, 5400, 21600, 5400, 5400, 0, 5400);
    }

    /** Left-right arrow (4320, 5400). */
    static void drawItem69(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 10800, 4320, 0, 4320, 5400, 17280, 5400, 17280, 0, 21600, 10800, 17280, 21600, 17280,
                16200, 4320, 16200, 4320, 21600);
    }

    /** Up-down arrow (5400, 4320). */
    static void drawItem70(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 10800, 0, 21600, 4320, 16200, 4320, 16200, 17280, 21600, 17280, 10800, 21600, 0, 17280,
                5400, 17280, 5400, 4320, 0, 4320);
    }

    /** Explosion 1: drawn by its renderer (PolygonShape), with the shape's adjust values. */
    static void drawItem71(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new PolygonShape(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Explosion 2. */
    static void drawItem72(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 11462, 4342, 14790, 0, 14525, 5777, 18007, 3172, 16380, 6532, 21600, 6645, 16985, 9402,
                18270, 11290, 16380, 12310, 18877, 15632, 14640, 14350, 14942, 17370, 12180, 15935, 11612, 18842, 9872,
                17370, 8700, 19712, 7527, 18125, 4917, 21600, 4805, 18240, 1285, 17825, 3330, 15370, 0, 12877, 3935,
                11592, 1172, 8270, 5372, 7817, 4502, 3625, 8550, 6382, 9722, 1887);
    }

    /** Lightning bolt. */
    static void drawItem73(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 8458, 0, 0, 3923, 7564, 8416, 4993, 9720, 12197, 13904, 9987, 14934, 21600, 21600, 14768,
                12911, 16558, 12016, 11030, 6840, 12831, 6120);
    }

    /** Heart: drawn by its renderer (ExtendedRecord), with the shape's adjust values. */
    static void drawItem74(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new ExtendedRecord(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Four-way arrow. */
    static void drawItem76(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 10800, 0, 15120, 4320, 12960, 4320, 12960, 8640, 17280, 8640, 17280, 6480, 21600, 10800,
                17280, 15120, 17280, 12960, 12960, 12960, 12960, 17280, 15120, 17280, 10800, 21600, 6480, 17280, 8640,
                17280, 8640, 12960, 4320, 12960, 4320, 15120, 0, 10800, 4320, 6480, 4320, 8640, 8640, 8640, 8640, 4320,
                6480, 4320);
    }

    /** Left arrow callout: the box on the right, the arrow to the left. */
    static void drawItem77(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 10800, 4320, 5400, 4320, 8100, 7200, 8100, 7200, 0, 21600, 0, 21600, 21600, 7200,
                21600, 7200, 13500, 4320, 13500, 4320, 16200);
        drawLabel(canvas, item, new Rect3(px(item.getRawBounds(), 7200), item.getRawBounds().getY(),
                item.getRawBounds().getWidth() * 2 / 3, item.getRawBounds().getHeight()));
    }

    /** Right arrow callout. */
    static void drawItem78(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 0, 14400, 0, 14400, 8100, 17280, 8100, 17280, 5400, 21600, 10800, 17280, 16200,
                17280, 13500, 14400, 13500, 14400, 21600, 0, 21600);
        drawLabel(canvas, item, new Rect3(item.getRawBounds().getX(), item.getRawBounds().getY(),
                item.getRawBounds().getWidth() * 2 / 3, item.getRawBounds().getHeight()));
    }

    /** Up arrow callout. */
    static void drawItem79(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 10800, 0, 16200, 4320, 13500, 4320, 13500, 7200, 21600, 7200, 21600, 21600, 0, 21600, 0,
                7200, 8100, 7200, 8100, 4320, 5400, 4320);
        drawLabel(canvas, item, new Rect3(item.getRawBounds().getX(), py(item.getRawBounds(), 7200),
                item.getRawBounds().getWidth(), item.getRawBounds().getHeight() * 2 / 3));
    }

    /** Down arrow callout. */
    static void drawItem80(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 0, 21600, 0, 21600, 14400, 13500, 14400, 13500, 17280, 16200, 17280, 10800, 21600,
                5400, 17280, 8100, 17280, 8100, 14400, 0, 14400);
        drawLabel(canvas, item, new Rect3(item.getRawBounds().getX(), item.getRawBounds().getY(),
                item.getRawBounds().getWidth(), item.getRawBounds().getHeight() * 2 / 3));
    }

    /** Left-right arrow callout. */
    static void drawItem81(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 10800, 2700, 5400, 2700, 8100, 5400, 8100, 5400, 0, 16200, 0, 16200, 8100, 18900,
                8100, 18900, 5400, 21600, 10800, 18900, 16200, 18900, 13500, 16200, 13500, 16200, 21600, 5400, 21600,
                5400, 13500, 2700, 13500, 2700, 16200);
        drawLabel(canvas, item, new Rect3(px(item.getRawBounds(), 5400), item.getRawBounds().getY(),
                item.getRawBounds().getWidth() / 2, item.getRawBounds().getHeight()));
    }

    /** Up-down arrow callout. */
    static void drawItem82(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 10800, 0, 16200, 2700, 13500, 2700, 13500, 5400, 21600, 5400, 21600, 16200, 13500, 16200,
                13500, 18900, 16200, 18900, 10800, 21600, 5400, 18900, 8100, 18900, 8100, 16200, 0, 16200, 0, 5400, 8100,
                5400, 8100, 2700, 5400, 2700);
        drawLabel(canvas, item, new Rect3(item.getRawBounds().getX(), py(item.getRawBounds(), 5400),
                item.getRawBounds().getWidth(), item.getRawBounds().getHeight() / 2));
    }

    /** Four-way arrow callout. */
    static void drawItem83(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 10800, 0, 14040, 2700, 12150, 2700, 12150, 5400, 16200, 5400, 16200, 9450, 18900, 9450,
                18900, 7560, 21600, 10800, 18900, 14040, 18900, 12150, 16200, 12150, 16200, 16200, 12150, 16200, 12150,
                18900, 14040, 18900, 10800, 21600, 7560, 18900, 9450, 18900, 9450, 16200, 5400, 16200, 5400, 12150, 2700,
                12150, 2700, 14040, 0, 10800, 2700, 7560, 2700, 9450, 5400, 9450, 5400, 5400, 9450, 5400, 9450, 2700,
                7560, 2700);
        drawLabel(canvas, item, new Rect3(px(item.getRawBounds(), 5400), py(item.getRawBounds(), 5400),
                item.getRawBounds().getWidth() / 2, item.getRawBounds().getHeight() / 2));
    }

    /** Bevel: drawn by its renderer (SelectionRenderer), with the shape's adjust values. */
    static void drawItem84(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new SelectionRenderer(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Left bracket (1800). */
    static void drawItem85(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 0, 0, 43200, 3600, 270.0F, -90.0F);
        addArc(path, r, 0, 18000, 43200, 3600, 180.0F, -90.0F);
        drawOpen(canvas, item, path);
    }

    /** Right bracket (1800). */
    static void drawItem86(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, -21600, 0, 43200, 3600, 270.0F, 90.0F);
        addArc(path, r, -21600, 18000, 43200, 3600, 0.0F, 90.0F);
        drawOpen(canvas, item, path);
    }

    /** Left brace (1800, 10800). */
    static void drawItem87(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 10800, 0, 21600, 3600, 270.0F, -90.0F);
        addArc(path, r, -10800, 7200, 21600, 3600, 0.0F, 90.0F);
        addArc(path, r, -10800, 10800, 21600, 3600, 270.0F, 90.0F);
        addArc(path, r, 10800, 18000, 21600, 3600, 180.0F, -90.0F);
        drawOpen(canvas, item, path);
    }

    /** Right brace (1800, 10800). */
    static void drawItem88(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, -10800, 0, 21600, 3600, 270.0F, 90.0F);
        addArc(path, r, 10800, 7200, 21600, 3600, 180.0F, -90.0F);
        addArc(path, r, 10800, 10800, 21600, 3600, 270.0F, -90.0F);
        addArc(path, r, -10800, 18000, 21600, 3600, 0.0F, 90.0F);
        drawOpen(canvas, item, path);
    }

    /** Left-up arrow. */
    static void drawItem89(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 17280, 0, 21600, 4320, 19440, 4320, 19440, 19440, 4320, 19440, 4320, 21600, 0, 17280,
                4320, 12960, 4320, 15120, 15120, 15120, 15120, 4320, 12960, 4320);
    }

    /** Bent-up arrow. */
    static void drawItem90(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 15120, 15120, 15120, 15120, 4320, 12960, 4320, 17280, 0, 21600, 4320, 19440, 4320,
                19440, 21600, 0, 21600);
    }

    /** Bent arrow: drawn by its renderer (WarpPathLayer), with the shape's adjust values. */
    static void drawItem91(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new WarpPathLayer(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Twenty-four-pointed seal (2700). */
    static void drawItem92(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, star(item.getRawBounds(), 24, 0.75F), true);
    }

    /** Striped right arrow (16200, 5400): two stripes before the arrow. */
    static void drawItem93(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = polygon(r, 3375, 5400, 16200, 5400, 16200, 0, 21600, 10800, 16200, 21600, 16200, 16200, 3375, 16200);
        addPolygon(path, r, 0, 5400, 675, 5400, 675, 16200, 0, 16200);
        addPolygon(path, r, 1350, 5400, 2700, 5400, 2700, 16200, 1350, 16200);
        paintPath(canvas, item, path, true);
    }

    /** Notched right arrow (16200, 5400). */
    static void drawItem94(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 5400, 16200, 5400, 16200, 0, 21600, 10800, 16200, 21600, 16200, 16200, 0, 16200, 2700,
                10800);
    }

    /** Block arc (180 degrees, 5400): the upper half of a ring. */
    static void drawItem95(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 0, 0, 21600, 21600, 180.0F, 180.0F);
        addArc(path, r, 5400, 5400, 10800, 10800, 0.0F, -180.0F);
        path.closeFigure();
        paintPath(canvas, item, path, true);
    }

    /** Smiley face: the face, the eyes and the smile. */
    static void drawItem96(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = ellipse(r);
        addEllipse(path, r, 6140, 6350, 2120, 2120);
        addEllipse(path, r, 13340, 6350, 2120, 2120);
        path.startFigure();
        addBezier(path, r, 4870, 15510, 8680, 18600, 12920, 18600, 16730, 15510);
        paintPath(canvas, item, path, true);
    }

    /** Vertical scroll (2700): the sheet with its rolls at the top and bottom. */
    static void drawItem97(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = polygon(r, 2700, 1350, 21600, 1350, 21600, 2700, 18900, 2700, 18900, 20250, 0, 20250, 0, 18900, 2700,
                18900);
        addEllipse(path, r, 18900, 0, 2700, 2700);
        addEllipse(path, r, 0, 18900, 2700, 2700);
        paintPath(canvas, item, path, true);
    }

    /** Horizontal scroll: drawn by its renderer (ShapePainter), with the shape's adjust values. */
    static void drawItem98(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new ShapePainter(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Circular arrow: three quarters of a ring ending in a head. */
    static void drawItem99(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 0, 2700, 21600, 18900, 180.0F, 270.0F);
        path.addLine(px(r, 10800), py(r, 21600), px(r, 13500), py(r, 24300));
        path.addLine(px(r, 13500), py(r, 24300), px(r, 13500), py(r, 13500));
        path.addLine(px(r, 13500), py(r, 13500), px(r, 10800), py(r, 16200));
        addArc(path, r, 5400, 8100, 10800, 8100, 90.0F, -270.0F);
        path.closeFigure();
        paintPath(canvas, item, path, true);
    }

    /** U-turn arrow: up, over and down to a head. */
    static void drawItem101(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        path.addLine(px(r, 0), py(r, 21600), px(r, 0), py(r, 8640));
        addArc(path, r, 0, 0, 17280, 17280, 180.0F, 180.0F);
        path.addLine(px(r, 17280), py(r, 8640), px(r, 17280), py(r, 12960));
        path.addLine(px(r, 17280), py(r, 12960), px(r, 21600), py(r, 12960));
        path.addLine(px(r, 21600), py(r, 12960), px(r, 15120), py(r, 21600));
        path.addLine(px(r, 15120), py(r, 21600), px(r, 8640), py(r, 12960));
        path.addLine(px(r, 8640), py(r, 12960), px(r, 12960), py(r, 12960));
        addArc(path, r, 4320, 4320, 8640, 8640, 0.0F, -180.0F);
        path.addLine(px(r, 4320), py(r, 8640), px(r, 4320), py(r, 21600));
        path.closeFigure();
        paintPath(canvas, item, path, true);
    }

    /** Curved arrow bending right (the head at the right, the body curving along the left). */
    static void drawItem102(Canvas2 canvas, BorderStyle2 item) {
        drawCurvedArrow(canvas, item, 0);
    }

    /** Curved arrow bending left: drawn by its renderer (BuildingPlacer), with the shape's adjust values. */
    static void drawItem103(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new BuildingPlacer(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Curved arrow bending up. */
    static void drawItem104(Canvas2 canvas, BorderStyle2 item) {
        drawCurvedArrow(canvas, item, 2);
    }

    /** Curved arrow bending down. */
    static void drawItem105(Canvas2 canvas, BorderStyle2 item) {
        drawCurvedArrow(canvas, item, 3);
    }

    /**
     * A curved arrow: a band curving from one side of the box to a head on the opposite side,
     * built for the right-pointing case and mirrored for the others (1 left, 2 up, 3 down).
     */
    private static void drawCurvedArrow(Canvas2 canvas, BorderStyle2 item, int direction) {
        float[] xy = {0, 21600, 0, 10800, 10000, 5400, 15120, 5400, 15120, 0, 21600, 8640, 15120, 17280, 15120, 12960,
            10000, 12960, 4320, 15120, 4320, 21600};
        for (int i = 0; i < xy.length; i += 2) {
            float x = xy[i];
            float y = xy[i + 1];
            switch (direction) {
                case 1:
                    xy[i] = U - x;
                    break;
                case 2:
                    xy[i] = U - y;
                    xy[i + 1] = U - x;
                    break;
                case 3:
                    xy[i] = U - y;
                    xy[i + 1] = x;
                    break;
                default:
                    break;
            }
        }
        drawPolygon(canvas, item, xy);
    }

    /**
     * Cloud callout: the cloud (an outline of eleven puffs, half circles bulging out from an
     * ellipse) and the bubbles trailing to (1350, 25920).
     */
    static void drawItem106(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        int puffs = 11;
        float cx = 10800.0F;
        float cy = 10800.0F;
        for (int i = 0; i < puffs; i++) {
            double a0 = -Math.PI / 2 + 2 * Math.PI * i / puffs;
            double a1 = -Math.PI / 2 + 2 * Math.PI * (i + 1) / puffs;
            // the ends of the puff on the ellipse, in pixels
            float x0 = px(r, (float) (cx + 8600 * Math.cos(a0)));
            float y0 = py(r, (float) (cy + 8600 * Math.sin(a0)));
            float x1 = px(r, (float) (cx + 8600 * Math.cos(a1)));
            float y1 = py(r, (float) (cy + 8600 * Math.sin(a1)));
            float mx = (x0 + x1) / 2.0F;
            float my = (y0 + y1) / 2.0F;
            float rad = (float) Math.hypot(x1 - x0, y1 - y0) / 2.0F;
            float start = (float) Math.toDegrees(Math.atan2(y0 - my, x0 - mx));
            // the half circle that bulges away from the centre of the cloud
            float out = (float) Math.toDegrees(Math.atan2(my - py(r, cy), mx - px(r, cx)));
            float sweep = angleBetween(start, out) > 0 ? 180.0F : -180.0F;
            path.addArc(mx - rad, my - rad, 2 * rad, 2 * rad, start, sweep);
        }
        path.closeFigure();
        addEllipse(path, r, 2700, 21060, 1620, 1620);
        addEllipse(path, r, 1620, 23220, 1080, 1080);
        addEllipse(path, r, 1080, 24840, 540, 540);
        paintPath(canvas, item, path, true);
        drawLabel(canvas, item, new Rect3(px(r, 3240), py(r, 5400), r.getWidth() * 0.7F, r.getHeight() * 0.5F));
    }

    /** The signed turn from angle a to angle b in degrees, in -180..180. */
    private static float angleBetween(float a, float b) {
        float d = (b - a) % 360.0F;
        if (d > 180.0F) {
            d -= 360.0F;
        } else if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }

    /** Curved ribbon pointing down. */
    static void drawItem107(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addBezier(path, r, 0, 0, 7200, 2700, 14400, 2700, 21600, 0);
        path.addLine(px(r, 21600), py(r, 0), px(r, 18900), py(r, 8100));
        path.addLine(px(r, 18900), py(r, 8100), px(r, 21600), py(r, 16200));
        addBezier(path, r, 21600, 16200, 14400, 18900, 7200, 18900, 0, 16200);
        path.addLine(px(r, 0), py(r, 16200), px(r, 2700), py(r, 8100));
        path.closeFigure();
        addPolygon(path, r, 5400, 5400, 16200, 5400, 16200, 21600, 5400, 21600);
        paintPath(canvas, item, path, true);
    }

    /** Curved ribbon pointing up. */
    static void drawItem108(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addBezier(path, r, 0, 21600, 7200, 18900, 14400, 18900, 21600, 21600);
        path.addLine(px(r, 21600), py(r, 21600), px(r, 18900), py(r, 13500));
        path.addLine(px(r, 18900), py(r, 13500), px(r, 21600), py(r, 5400));
        addBezier(path, r, 21600, 5400, 14400, 2700, 7200, 2700, 0, 5400);
        path.addLine(px(r, 0), py(r, 5400), px(r, 2700), py(r, 13500));
        path.closeFigure();
        addPolygon(path, r, 5400, 0, 16200, 0, 16200, 16200, 5400, 16200);
        paintPath(canvas, item, path, true);
    }

    /** Flowchart: process. */
    static void drawItem109(Canvas2 canvas, BorderStyle2 item) {
        drawItem1(canvas, item);
    }

    /** Flowchart: decision. */
    static void drawItem110(Canvas2 canvas, BorderStyle2 item) {
        drawItem4(canvas, item);
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Flowchart: data (input/output). */
    static void drawItem111(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 4321, 0, 21600, 0, 17280, 21600, 0, 21600);
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Flowchart: predefined process. */
    static void drawItem112(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = rect(r);
        addLines(path, r, 2540, 0, 2540, 21600);
        addLines(path, r, 19060, 0, 19060, 21600);
        paintPath(canvas, item, path, true);
        drawLabel(canvas, item, r);
    }

    /** Flowchart: internal storage: drawn by its renderer (CellBorderPainter), with the shape's adjust values. */
    static void drawItem113(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new CellBorderPainter(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Adds the outline of a flowchart document in the box (x, y, w, h of the 21600 space). */
    private static void addDocument(Path2 path, Rect3 r, float x, float y, float w, float h) {
        Rect3 box = new Rect3(px(r, x), py(r, y), r.getWidth() * w / U, r.getHeight() * h / U);
        path.startFigure();
        path.addLine(box.getX(), box.getY(), box.getRight(), box.getY());
        path.addLine(box.getRight(), box.getY(), box.getRight(), py(box, 17322));
        addBezier(path, box, 21600, 17322, 10800, 17322, 10800, 23922, 0, 20172);
        path.closeFigure();
    }

    /** Flowchart: document. */
    static void drawItem114(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        addDocument(path, r, 0, 0, 21600, 21600);
        paintPath(canvas, item, path, true);
        drawLabel(canvas, item, new Rect3(r.getX(), r.getY(), r.getWidth(), r.getHeight() * 0.8F));
    }

    /** Flowchart: multiple documents (three sheets, back to front). */
    static void drawItem115(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 back = new Path2();
        addDocument(back, r, 2700, 0, 18900, 18900);
        paintPath(canvas, item, back, true);
        Path2 middle = new Path2();
        addDocument(middle, r, 1350, 1350, 18900, 18900);
        paintPath(canvas, item, middle, true);
        Path2 front = new Path2();
        addDocument(front, r, 0, 2700, 18900, 18900);
        paintPath(canvas, item, front, true);
        drawLabel(canvas, item, new Rect3(r.getX(), py(r, 2700), r.getWidth() * 0.875F, r.getHeight() * 0.7F));
    }

    /** Flowchart: terminator (a box with round ends). */
    static void drawItem116(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 0, 0, 6880, 21600, 90.0F, 180.0F);
        addArc(path, r, 14720, 0, 6880, 21600, 270.0F, 180.0F);
        path.closeFigure();
        paintPath(canvas, item, path, true);
        drawLabel(canvas, item, r);
    }

    /** Flowchart: preparation. */
    static void drawItem117(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 4353, 0, 17214, 0, 21600, 10800, 17214, 21600, 4353, 21600, 0, 10800);
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Flowchart: manual input: drawn by its renderer (ShapeBox), with the shape's adjust values. */
    static void drawItem118(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new ShapeBox(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Flowchart: manual operation: drawn by its renderer (CornerShape), with the shape's adjust values. */
    static void drawItem119(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new CornerShape(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Flowchart: connector. */
    static void drawItem120(Canvas2 canvas, BorderStyle2 item) {
        drawItem3(canvas, item);
    }

    /** Flowchart: punched card. */
    static void drawItem121(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 4321, 0, 21600, 0, 21600, 21600, 0, 21600, 0, 4321);
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Flowchart: punched tape. */
    static void drawItem122(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addBezier(path, r, 0, 2230, 5400, -2230, 16200, 6690, 21600, 2230);
        path.addLine(px(r, 21600), py(r, 2230), px(r, 21600), py(r, 19370));
        addBezier(path, r, 21600, 19370, 16200, 23830, 5400, 14910, 0, 19370);
        path.closeFigure();
        paintPath(canvas, item, path, true);
        drawLabel(canvas, item, r);
    }

    /** Flowchart: summing junction (a circle with a diagonal cross). */
    static void drawItem123(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = ellipse(r);
        addLines(path, r, 3163, 3163, 18437, 18437);
        addLines(path, r, 18437, 3163, 3163, 18437);
        paintPath(canvas, item, path, true);
    }

    /** Flowchart: or (a circle with an upright cross). */
    static void drawItem124(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = ellipse(r);
        addLines(path, r, 10800, 0, 10800, 21600);
        addLines(path, r, 0, 10800, 21600, 10800);
        paintPath(canvas, item, path, true);
    }

    /** Flowchart: collate (two triangles meeting at the centre). */
    static void drawItem125(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 0, 21600, 0, 10800, 10800, 21600, 21600, 0, 21600, 10800, 10800);
    }

    /** Flowchart: sort (a diamond halved). */
    static void drawItem126(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = polygon(r, 10800, 0, 21600, 10800, 10800, 21600, 0, 10800);
        addLines(path, r, 0, 10800, 21600, 10800);
        paintPath(canvas, item, path, true);
    }

    /** Flowchart: extract. */
    static void drawItem127(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 10800, 0, 21600, 21600, 0, 21600);
    }

    /** Flowchart: merge. */
    static void drawItem128(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 0, 21600, 0, 10800, 21600);
    }

    /** Flowchart: stored data (online storage). */
    static void drawItem130(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 0, 0, 7200, 21600, 270.0F, -180.0F);
        path.addLine(px(r, 3600), py(r, 21600), px(r, 21600), py(r, 21600));
        addArc(path, r, 18000, 0, 7200, 21600, 90.0F, 180.0F);
        path.closeFigure();
        paintPath(canvas, item, path, true);
        drawLabel(canvas, item, r);
    }

    /** Flowchart: sequential access storage (magnetic tape). */
    static void drawItem131(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 0, 0, 21600, 21600, 90.0F, 315.0F);
        path.addLine(px(r, 18437), py(r, 18437), px(r, 21600), py(r, 18437));
        path.addLine(px(r, 21600), py(r, 18437), px(r, 21600), py(r, 21600));
        path.closeFigure();
        paintPath(canvas, item, path, true);
    }

    /** Flowchart: magnetic disk: drawn by its renderer (IconPage), with the shape's adjust values. */
    static void drawItem132(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new IconPage(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Flowchart: direct access storage (magnetic drum, a cylinder on its side). */
    static void drawItem133(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 14800, 0, 6800, 21600, 270.0F, 180.0F);
        addArc(path, r, 0, 0, 6800, 21600, 90.0F, 180.0F);
        path.closeFigure();
        addEllipse(path, r, 14800, 0, 6800, 21600);
        paintPath(canvas, item, path, true);
    }

    /** Flowchart: display. */
    static void drawItem134(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        path.addLine(px(r, 0), py(r, 10800), px(r, 3600), py(r, 0));
        path.addLine(px(r, 3600), py(r, 0), px(r, 17800), py(r, 0));
        addArc(path, r, 14000, 0, 7600, 21600, 270.0F, 180.0F);
        path.addLine(px(r, 17800), py(r, 21600), px(r, 3600), py(r, 21600));
        path.closeFigure();
        paintPath(canvas, item, path, true);
        drawLabel(canvas, item, r);
    }

    /** Flowchart: delay. */
    static void drawItem135(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        path.addLine(px(r, 0), py(r, 0), px(r, 10800), py(r, 0));
        addArc(path, r, 0, 0, 21600, 21600, 270.0F, 180.0F);
        path.addLine(px(r, 10800), py(r, 21600), px(r, 0), py(r, 21600));
        path.closeFigure();
        paintPath(canvas, item, path, true);
        drawLabel(canvas, item, r);
    }

    /**
     * Text effect shapes (WordArt, the plain text shape 136 and the text-path shapes): the label
     * in the box, in the shape's fill colour when it has one.
     */
    static void drawItem172(Canvas2 canvas, BorderStyle2 item) {
        String text = item.getLabel();
        DrawingFont font = item.getStrokeStyle();
        if (text == null || text.isEmpty() || font == null) {
            return;
        }
        Color2 color = item.getTouchHandler().isEmpty() ? Color2.BLACK : item.getTouchHandler().getColor();
        PaintState format = new PaintState();
        format.setAlignment(1);
        format.setLineAlignment(1);
        GraphicsState state = canvas.saveState();
        rotate(canvas, item);
        canvas.drawStringInBox(text, font, new ColorFill(color), item.getRawBounds(), format);
        canvas.restoreState(state);
    }

    /** Flowchart: alternate process (a rounded box). */
    static void drawItem176(Canvas2 canvas, BorderStyle2 item) {
        paintPath(canvas, item, roundRect(item.getRawBounds(), 2540.0F), true);
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Flowchart: off-page connector. */
    static void drawItem177(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 0, 0, 21600, 0, 21600, 17150, 10800, 21600, 0, 17150);
        drawLabel(canvas, item, item.getRawBounds());
    }

    /** Line callout with a 90 degree leader (no border). */
    static void drawItem178(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, false, false, -1800, 4050, -1800, 24300);
    }

    /** Line callout with a 90 degree leader and accent bar. */
    static void drawItem179(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, false, true, -1800, 4050, -1800, 24300);
    }

    /** Line callout with a 90 degree leader and border: drawn by its renderer (ChartLayout2), with the shape's adjust values. */
    static void drawItem180(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new ChartLayout2(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Line callout with a 90 degree leader, border and accent bar. */
    static void drawItem181(Canvas2 canvas, BorderStyle2 item) {
        drawCallout(canvas, item, true, true, -1800, 4050, -1800, 24300);
    }

    /** Left-right-up arrow. */
    static void drawItem182(Canvas2 canvas, BorderStyle2 item) {
        drawPolygon(canvas, item, 10800, 0, 15120, 4320, 12960, 4320, 12960, 12960, 17280, 12960, 17280, 10800, 21600,
                15120, 17280, 19440, 17280, 17280, 4320, 17280, 4320, 19440, 0, 15120, 4320, 10800, 4320, 12960, 8640,
                12960, 8640, 4320, 6480, 4320);
    }

    /** Sun (5400): the disc and eight rays. */
    static void drawItem183(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        addEllipse(path, r, 5400, 5400, 10800, 10800);
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            double side = Math.PI / 20;
            float tipX = (float) (10800 + 10800 * Math.cos(a));
            float tipY = (float) (10800 + 10800 * Math.sin(a));
            float b1x = (float) (10800 + 7000 * Math.cos(a - side));
            float b1y = (float) (10800 + 7000 * Math.sin(a - side));
            float b2x = (float) (10800 + 7000 * Math.cos(a + side));
            float b2y = (float) (10800 + 7000 * Math.sin(a + side));
            addPolygon(path, r, tipX, tipY, b1x, b1y, b2x, b2y);
        }
        paintPath(canvas, item, path, true);
    }

    /** Moon (10800): a crescent opening to the right. */
    static void drawItem184(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 0, 0, 43200, 21600, 270.0F, -180.0F);
        addArc(path, r, 10800, 0, 21600, 21600, 90.0F, 180.0F);
        path.closeFigure();
        paintPath(canvas, item, path, true);
    }

    /** Bracket pair (3600). */
    static void drawItem185(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 0, 0, 7200, 7200, 270.0F, -90.0F);
        addArc(path, r, 0, 14400, 7200, 7200, 180.0F, -90.0F);
        path.startFigure();
        addArc(path, r, 14400, 0, 7200, 7200, 270.0F, 90.0F);
        addArc(path, r, 14400, 14400, 7200, 7200, 0.0F, 90.0F);
        drawOpen(canvas, item, path);
        drawLabel(canvas, item, r);
    }

    /** Brace pair (1800). */
    static void drawItem186(Canvas2 canvas, BorderStyle2 item) {
        Rect3 r = item.getRawBounds();
        Path2 path = new Path2();
        path.startFigure();
        addArc(path, r, 1800, 0, 3600, 3600, 270.0F, -90.0F);
        addArc(path, r, -1800, 7200, 3600, 3600, 0.0F, 90.0F);
        addArc(path, r, -1800, 10800, 3600, 3600, 270.0F, 90.0F);
        addArc(path, r, 1800, 18000, 3600, 3600, 180.0F, -90.0F);
        path.startFigure();
        addArc(path, r, 16200, 0, 3600, 3600, 270.0F, 90.0F);
        addArc(path, r, 19800, 7200, 3600, 3600, 180.0F, -90.0F);
        addArc(path, r, 19800, 10800, 3600, 3600, 270.0F, -90.0F);
        addArc(path, r, 16200, 18000, 3600, 3600, 0.0F, 90.0F);
        drawOpen(canvas, item, path);
        drawLabel(canvas, item, r);
    }

    /** Four-pointed seal (8100): drawn by its renderer (ArcShape), with the shape's adjust values. */
    static void drawItem187(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new ArcShape(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Double wave: drawn by its renderer (DoubleWaveShape), with the shape's adjust values. */
    static void drawItem188(Canvas2 canvas, BorderStyle2 item) {
        GraphicsState state = canvas.saveState();
        try {
            new DoubleWaveShape(canvas, item.getPosX(), item.getPosY(), item).paintShape();
        } finally {
            canvas.restoreState(state);
        }
    }
}
