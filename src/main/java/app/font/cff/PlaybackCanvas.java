package app.font.cff;

import app.core.Color2;
import app.layout.ByteBuffer2;
import app.layout.ColorFill;
import app.layout.ConverterFactory;
import app.layout.DocumentConverter;
import app.layout.ImageResource;
import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;
import app.layout.Transform;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The device an enhanced metafile is played onto: each drawing operation adds shapes of the
 * drawing (filled shapes with their outlines, text runs, images) to a group, with the pen, brush,
 * font and colours of the device context. Outlines are mapped to device units as they are drawn,
 * text and images carry the logical to device transform. The group is a child of the options'
 * group and carries their device to page transform.
 *
 * <p>Between BeginPath and EndPath the outlines are recorded into a path instead, which the path
 * records then fill, stroke or clip with. Clipping nests groups: SaveDC starts a level, a clip
 * that intersects nests a group in the level, a clip that replaces starts a new group at the
 * level's base.
 */
public class PlaybackCanvas extends RenderOptions {
    /**
     * Set by the player when the next image is combined with what is under it (SRCAND, PATINVERT):
     * its white pixels then leave the drawing unchanged.
     */
    public boolean inverted;

    private final BaseContentProcessor processor;
    private final RenderOptions options;
    private final DrawGroup root;
    private final ArrayDeque<Level> levels = new ArrayDeque<Level>();
    private Level level;
    private ArrayList<BezierPath> path;
    private boolean recording;
    private BezierPath figure;
    private Point figureEnd;

    public PlaybackCanvas(BaseContentProcessor processor, RenderOptions options) {
        super(new DrawGroup());
        this.processor = processor;
        this.options = options;
        this.root = super.getCanvas();
        this.root.setTransform(PlaybackState.copyOf(options.getState().getTransform()));
        options.getCanvas().add(this.root);
        this.level = new Level(this.root);
    }

    private static final class Level {
        final DrawGroup base;
        DrawGroup target;

        Level(DrawGroup base) {
            this.base = base;
            this.target = base;
        }
    }

    /**
     * The group shapes are added to now: the innermost clip group of the current level.
     */
    @Override
    public DrawGroup getCanvas() {
        return this.level.target;
    }

    /**
     * The device state with the current logical to device transform, for shapes that are given in
     * logical units and carry the transform.
     */
    @Override
    public DeviceState getState() {
        this.refreshTransform();
        return super.getState();
    }

    /**
     * Takes the logical to device transform of the device context into the device state (after a
     * record changed the world transform).
     */
    public void refreshTransform() {
        super.getState().setTransform(PlaybackState.copyOf(this.processor.state().pointTransform()));
    }

    private Transform transform() {
        return this.processor.state().pointTransform();
    }

    private Point toDevice(Point p) {
        Point[] one = new Point[] { new Point(p.getX(), p.getY()) };
        this.transform().transformPoints(one);
        return one[0];
    }

    private Point[] toDevice(Point[] points) {
        Point[] copy = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            copy[i] = new Point(points[i].getX(), points[i].getY());
        }
        this.transform().transformPoints(copy);
        return copy;
    }

    /**
     * How many logical units one device pixel is (the scale of the transform, averaged over both
     * axes).
     */
    private float pixelSize() {
        float[] e = this.transform().getElements();
        double det = Math.abs(e[0] * e[3] - e[1] * e[2]);
        return det == 0 ? 1f : (float) (1.0 / Math.sqrt(det));
    }

    private float deviceScale() {
        return 1f / this.pixelSize();
    }

    /**
     * The stroke of the selected pen in device units, or null for the null pen.
     */
    private TextState stroke() {
        int rop2 = this.processor.state().getRop2();
        if (rop2 == 11) {
            // R2_NOP: the pen leaves the drawing as it is
            return null;
        }
        TextState s = this.processor.state().pen().toStroke(this.pixelSize());
        if (s != null) {
            s.setSize(s.getSize() * this.deviceScale());
            if (rop2 == 1 || rop2 == 16) {
                // R2_BLACK, R2_WHITE: the pen draws in black or white whatever its colour
                TextState mixed = new TextState(rop2 == 1 ? Color2.BLACK : Color2.WHITE, s.getSize());
                mixed.setDashStyle(s.getDashStyle());
                mixed.setDashArray(s.getDashArray());
                mixed.setCharSpacing(s.getCharSpacing());
                mixed.setWordSpacing(s.getWordSpacing());
                mixed.setRenderMode(s.getRenderMode());
                s = mixed;
            }
        }
        return s;
    }

    /**
     * The fill of the selected brush, hatches over the background colour in opaque mode, or null for
     * the hollow brush.
     */
    private ImageResource fill() {
        PlaybackState state = this.processor.state();
        Color2 background = state.getBackgroundMode() == 2 ? state.backgroundColor() : Color2.TRANSPARENT;
        return state.brush().toFill(background);
    }

    // ----- outlines -----

    private BezierPath lines(Point[] devicePoints, boolean closed) {
        BezierPath p = new BezierPath();
        p.add(new LineSegment2(devicePoints));
        p.setClosed(closed);
        return p;
    }

    /**
     * The outline of an arc of the ellipse in frame (logical units), from GDI+ angle start over
     * sweep degrees, as curves in device units.
     */
    private void addArc(BezierPath p, Rect3 frame, float start, float sweep) {
        ArcSegment arc = new ArcSegment();
        arc.setStart(new Point(frame.getX(), frame.getY()));
        arc.setExtent(new Size(frame.getWidth(), frame.getHeight()));
        arc.setStartAngle(start);
        arc.setSweepAngle(sweep);
        for (CubicCurve c : arc.splitIntoBeziers()) {
            Point[] q = this.toDevice(new Point[] { c.getStart(), c.getControl1(), c.getControl2(), c.getEnd() });
            p.add(new CurveSegment(q[0], q[1], q[2], q[3]));
        }
    }

    /**
     * The GDI+ angle (degrees, clockwise on a y-down surface) of the radial from the centre of frame
     * through point.
     */
    private static float angleOf(Rect3 frame, Point point) {
        float cx = frame.getX() + frame.getWidth() / 2f;
        float cy = frame.getY() + frame.getHeight() / 2f;
        return (float) Math.toDegrees(Math.atan2(point.getY() - cy, point.getX() - cx));
    }

    /**
     * The sweep of a GDI arc from start to end: counterclockwise on the screen, so the GDI+ angle
     * decreases; equal angles make a full turn.
     */
    private static float sweepOf(float start, float end) {
        float sweep = end - start;
        while (sweep >= 0f) {
            sweep -= 360f;
        }
        while (sweep < -360f) {
            sweep += 360f;
        }
        return sweep;
    }

    /**
     * Adds outlines to the path being recorded, or draws them: filled with the brush when fill is
     * set, outlined with the pen when stroke is set.
     */
    private void emit(BezierPath[] outlines, boolean fill, boolean stroke) {
        if (this.recording) {
            for (BezierPath o : outlines) {
                this.path.add(o);
            }
            this.figure = null;
            return;
        }
        this.paint(outlines, fill ? this.fill() : null, stroke ? this.stroke() : null);
    }

    private void paint(BezierPath[] outlines, ImageResource fill, TextState stroke) {
        if (fill == null && stroke == null) {
            return;
        }
        FilledShape shape = new FilledShape();
        for (BezierPath o : outlines) {
            shape.addPath(o);
        }
        shape.setFill(fill);
        shape.setStroke(stroke);
        shape.setFillRule(this.processor.state().getFillRule());
        this.level.target.add(shape);
    }

    // ----- drawing records -----

    /**
     * LineTo: a line from the current position; in a path it continues the current figure.
     */
    public void lineTo(Point point) {
        Point from = this.toDevice(this.processor.currentPoint());
        Point to = this.toDevice(point);
        if (this.recording) {
            if (this.figure == null || this.figureEnd == null || !this.figureEnd.equals(from)) {
                this.figure = new BezierPath();
                this.path.add(this.figure);
                this.figure.addLine(from, to);
            } else {
                // the figure already ends at from
                this.figure.add(new LineSegment2(new Point[] { to }));
            }
            this.figureEnd = to;
            return;
        }
        this.paint(new BezierPath[] { this.lines(new Point[] { from, to }, false) }, null, this.stroke());
    }

    /**
     * MoveToEx: in a path the next line starts a new figure.
     */
    public void startFigure() {
        this.figure = null;
        this.figureEnd = null;
    }

    /**
     * Polyline and PolylineTo: open lines through the points, outlined.
     */
    public void drawPolyline(Point[] points) {
        if (points.length < 2) {
            return;
        }
        Point[] device = this.toDevice(points);
        if (this.recording && this.figure != null && this.figureEnd != null && this.figureEnd.equals(device[0])) {
            this.figure.add(new LineSegment2(device));
            this.figureEnd = device[device.length - 1];
            return;
        }
        BezierPath p = this.lines(device, false);
        if (this.recording) {
            this.path.add(p);
            this.figure = p;
            this.figureEnd = device[device.length - 1];
            return;
        }
        this.paint(new BezierPath[] { p }, null, this.stroke());
    }

    public void drawPolylines(Point[][] groups) {
        for (Point[] group : groups) {
            this.drawPolyline(group);
        }
    }

    /**
     * Polygon: a closed outline, filled and outlined.
     */
    public void drawPolygon(Point[] points) {
        if (points.length < 2) {
            return;
        }
        this.emit(new BezierPath[] { this.lines(this.toDevice(points), true) }, true, true);
    }

    /**
     * PolyPolygon: closed outlines filled together (the fill mode decides the holes).
     */
    public void drawPolygons(Point[][] groups) {
        ArrayList<BezierPath> outlines = new ArrayList<BezierPath>();
        for (Point[] group : groups) {
            if (group.length >= 2) {
                outlines.add(this.lines(this.toDevice(group), true));
            }
        }
        if (!outlines.isEmpty()) {
            this.emit(outlines.toArray(new BezierPath[0]), true, true);
        }
    }

    /**
     * The bounds a PolyBezier record gives (device units). They only summarise the curve, which is
     * drawn from its points, so nothing is kept.
     */
    public void setBezierBounds(Rect3 bounds) {
        // the curve is drawn from its own points
    }

    /**
     * PolyBezier and PolyBezierTo: a start point followed by three points per curve, outlined.
     */
    public void drawBeziers(Point[] points) {
        if (points.length < 4) {
            return;
        }
        Point[] d = this.toDevice(points);
        BezierPath p;
        if (this.recording && this.figure != null && this.figureEnd != null && this.figureEnd.equals(d[0])) {
            p = this.figure;
        } else {
            p = new BezierPath();
            if (this.recording) {
                this.path.add(p);
            }
        }
        int i = 1;
        for (; i + 2 < d.length; i += 3) {
            p.addCurve(new CurveSegment(d[i - 1], d[i], d[i + 1], d[i + 2]));
        }
        if (this.recording) {
            this.figure = p;
            this.figureEnd = d[i - 1];
            return;
        }
        this.paint(new BezierPath[] { p }, null, this.stroke());
    }

    /**
     * Rectangle: filled and outlined.
     */
    public void drawRectangle(Rect3 rect) {
        Point[] corners = new Point[] { new Point(rect.getX(), rect.getY()),
                new Point(rect.getX() + rect.getWidth(), rect.getY()),
                new Point(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight()),
                new Point(rect.getX(), rect.getY() + rect.getHeight()) };
        this.emit(new BezierPath[] { this.lines(this.toDevice(corners), true) }, true, true);
    }

    /**
     * RoundRect: a rectangle whose corners are quarters of an ellipse of size corner.
     */
    public void drawRoundRectangle(Rect3 rect, Size corner) {
        float w = Math.min(Math.abs(corner.getWidth()), Math.abs(rect.getWidth()));
        float h = Math.min(Math.abs(corner.getHeight()), Math.abs(rect.getHeight()));
        if (w <= 0 || h <= 0) {
            this.drawRectangle(rect);
            return;
        }
        float l = rect.getX();
        float t = rect.getY();
        float r = rect.getX() + rect.getWidth();
        float b = rect.getY() + rect.getHeight();
        BezierPath p = new BezierPath();
        this.addArc(p, new Rect3(r - w, t, w, h), 270f, 90f);
        this.addArc(p, new Rect3(r - w, b - h, w, h), 0f, 90f);
        this.addArc(p, new Rect3(l, b - h, w, h), 90f, 90f);
        this.addArc(p, new Rect3(l, t, w, h), 180f, 90f);
        p.setClosed(true);
        this.emit(new BezierPath[] { p }, true, true);
    }

    /**
     * Ellipse: the ellipse inside rect, filled and outlined.
     */
    public void drawEllipse(Rect3 rect) {
        BezierPath p = new BezierPath();
        this.addArc(p, rect, 0f, 360f);
        p.setClosed(true);
        this.emit(new BezierPath[] { p }, true, true);
    }

    /**
     * Arc and ArcTo: the part of the ellipse in frame between the radials through start and end,
     * counterclockwise, outlined.
     */
    public void drawArc(Rect3 frame, Point start, Point end) {
        float a = angleOf(frame, start);
        BezierPath p = new BezierPath();
        this.addArc(p, frame, a, sweepOf(a, angleOf(frame, end)));
        this.emit(new BezierPath[] { p }, false, true);
    }

    /**
     * Chord: the arc closed by the line between its ends, filled and outlined.
     */
    public void drawChord(Rect3 frame, Point start, Point end) {
        float a = angleOf(frame, start);
        BezierPath p = new BezierPath();
        this.addArc(p, frame, a, sweepOf(a, angleOf(frame, end)));
        p.setClosed(true);
        this.emit(new BezierPath[] { p }, true, true);
    }

    /**
     * Pie: the arc closed by the lines to the centre of the ellipse, filled and outlined.
     */
    public void drawPie(Rect3 frame, Point start, Point end) {
        float a = angleOf(frame, start);
        Point centre = this.toDevice(new Point(frame.getX() + frame.getWidth() / 2f, frame.getY() + frame.getHeight() / 2f));
        BezierPath p = new BezierPath();
        p.add(new LineSegment2(new Point[] { centre }));
        this.addArc(p, frame, a, sweepOf(a, angleOf(frame, end)));
        p.setClosed(true);
        this.emit(new BezierPath[] { p }, true, true);
    }

    /**
     * SetPixelV: one device pixel at point in color.
     */
    public void setPixel(Point point, Color2 color) {
        Point d = this.toDevice(point);
        this.paint(new BezierPath[] { this.lines(new Point[] { d, new Point(d.getX() + 1, d.getY()),
                new Point(d.getX() + 1, d.getY() + 1), new Point(d.getX(), d.getY() + 1) }, true) }, new ColorFill(color), null);
    }

    /**
     * Fills rect (logical units) with fill, without an outline (the opaque background of text).
     */
    public void fillRectangle(Rect3 rect, ColorFill fill) {
        Point[] corners = new Point[] { new Point(rect.getX(), rect.getY()),
                new Point(rect.getX() + rect.getWidth(), rect.getY()),
                new Point(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight()),
                new Point(rect.getX(), rect.getY() + rect.getHeight()) };
        this.paint(new BezierPath[] { this.lines(this.toDevice(corners), true) }, fill, null);
    }

    // ----- paths -----

    /**
     * BeginPath: starts recording a new path.
     */
    public void beginPath() {
        this.path = new ArrayList<BezierPath>();
        this.recording = true;
        this.figure = null;
        this.figureEnd = null;
    }

    /**
     * EndPath: stops recording; the path waits for a fill, stroke or clip record.
     */
    public void endPath() {
        this.recording = false;
    }

    /**
     * CloseFigure: closes the figure being recorded.
     */
    public void closeFigure() {
        if (this.figure != null) {
            this.figure.setClosed(true);
        }
        this.figure = null;
        this.figureEnd = null;
    }

    private BezierPath[] takePath() {
        if (this.path == null) {
            return new BezierPath[0];
        }
        BezierPath[] outlines = this.path.toArray(new BezierPath[0]);
        this.path = null;
        this.recording = false;
        this.figure = null;
        return outlines;
    }

    /**
     * FillPath: fills the path with the brush (open figures closed) and discards it.
     */
    public void fillPath() {
        BezierPath[] outlines = this.takePath();
        for (BezierPath o : outlines) {
            o.setClosed(true);
        }
        if (outlines.length > 0) {
            this.paint(outlines, this.fill(), null);
        }
    }

    /**
     * StrokeAndFillPath: fills the path, outlines it with the pen and discards it.
     */
    public void strokeAndFillPath() {
        BezierPath[] outlines = this.takePath();
        for (BezierPath o : outlines) {
            o.setClosed(true);
        }
        if (outlines.length > 0) {
            this.paint(outlines, this.fill(), this.stroke());
        }
    }

    /**
     * StrokePath: outlines the path with the pen and discards it.
     */
    public void strokePath() {
        BezierPath[] outlines = this.takePath();
        if (outlines.length > 0) {
            this.paint(outlines, null, this.stroke());
        }
    }

    /**
     * SelectClipPath: the path becomes the clip (mode 1 intersects it with the clip, the other modes
     * replace the clip) and is discarded.
     */
    public void selectClipPath(int mode) {
        BezierPath[] outlines = this.takePath();
        if (outlines.length == 0) {
            return;
        }
        FilledShape clip = new FilledShape();
        for (BezierPath o : outlines) {
            o.setClosed(true);
            clip.addPath(o);
        }
        clip.setFillRule(this.processor.state().getFillRule());
        this.clip(clip, mode == 1);
    }

    // ----- clipping and levels -----

    private void clip(FilledShape shape, boolean intersect) {
        DrawGroup group = new DrawGroup();
        group.setClip(shape);
        if (intersect) {
            this.level.target.add(group);
        } else {
            this.level.base.add(group);
        }
        this.level.target = group;
    }

    /**
     * ExtSelectClipRgn: region (device units) becomes the clip with mode 5 (copy), or is
     * intersected with it (mode 1); a null region with mode 5 removes the clip.
     */
    public void setClipRegion(int mode, FilledShape region) {
        if (region == null) {
            if (mode == 5) {
                this.level.target = this.level.base;
            }
            return;
        }
        this.clip(region, mode == 1);
    }

    /**
     * IntersectClipRect: the clip becomes its intersection with rect (device units).
     */
    public void intersectClip(Rect3 rect) {
        this.clip(FilledShape.fromRect(rect), true);
    }

    /**
     * SaveDC: starts a level; clips set from now on end with it.
     */
    public void save() {
        this.levels.push(this.level);
        this.level = new Level(this.level.target);
    }

    /**
     * RestoreDC: goes back to the clip of the last level.
     */
    public void restore() {
        if (!this.levels.isEmpty()) {
            this.level = this.levels.pop();
        }
    }

    // ----- text -----

    /**
     * ExtTextOut: text at point (logical units) in the selected font and the text colour, placed by
     * the text alignment (horizontal left, right or centre; vertical top, bottom or base line), at
     * the current position when the alignment says so (which then moves past the text), rotated by
     * the font's escapement and scaled by the text scales of the device context. The character
     * widths of the record, when given, space the characters.
     */
    public void drawString(Point point, String text) {
        PlaybackState state = this.processor.state();
        FontObject font = state.currentFont();
        Grid metrics = font.getFontData();
        float size;
        if (font.getHeight() < 0) {
            size = -font.getHeight();
        } else if (font.getHeight() > 0) {
            int cell = metrics.getAscent() + Math.abs(metrics.getDescent());
            size = cell > 0 ? font.getHeight() * (float) metrics.getUnitsPerEm() / cell : font.getHeight();
        } else {
            size = 12f;
        }
        String face = font.getFaceName();
        if (this.options.getFontNames() != null) {
            face = this.options.getFontNames().mapNameWithDefault(face, 0, face);
        }
        TextFont textFont = TextFont.create(face, size, font.isItalic() ? 8 : 0);
        int align = state.getTextAlign();
        Point origin = (align & 1) != 0 ? this.processor.currentPoint() : point;

        float width;
        long[] widths = state.getCharWidths();
        if (widths != null && widths.length == text.length()) {
            long sum = 0;
            for (long w : widths) {
                sum += w;
            }
            width = sum;
        } else {
            width = TextFont.measureTextKerned(text, textFont).getWidth();
        }

        float x = origin.getX();
        float y = origin.getY();
        if ((align & 6) == 6) {
            x -= width / 2f;
        } else if ((align & 6) == 2) {
            x -= width;
        }
        if ((align & 24) == 24) {
            y -= textFont.getAscent();
        } else if ((align & 24) == 8) {
            y -= textFont.getAscent() + textFont.getDescent();
        }

        Transform t = new Transform();
        if (font.getEscapement() != 0) {
            // the escapement turns the base line counterclockwise about the reference point
            t.rotateAt(-font.getEscapement() / 10f, origin);
        }
        if (state.getScaleX() != 1f || state.getScaleY() != 1f) {
            t.multiply(new Transform(state.getScaleX(), 0f, 0f, state.getScaleY(), 0f, 0f), 1);
        }
        t.multiply(this.transform(), 1);

        if (widths != null && widths.length == text.length() && text.length() > 1) {
            float cx = x;
            for (int i = 0; i < text.length(); i++) {
                this.addText(textFont, font, new Point(cx, y), text.substring(i, i + 1), t);
                cx += widths[i];
            }
        } else {
            this.addText(textFont, font, new Point(x, y), text, t);
        }
        if ((align & 1) != 0) {
            this.processor.setCurrentPoint(new Point(origin.getX() + width, origin.getY()));
        }
        state.setCharWidths(null);
    }

    private void addText(TextFont textFont, FontObject font, Point position, String text, Transform t) {
        TextItem item = new TextItem(textFont, this.processor.state().textColor(), position, text, font.isItalic(), font.isBold());
        item.applyTransform(t);
        this.level.target.add(item);
    }

    // ----- images -----

    /**
     * StretchDIBits, AlphaBlend: the source rectangle of a bitmap (a BMP file) drawn into
     * destination (logical units).
     */
    public void drawImage(Rect3 source, Rect3 destination, byte[] image) {
        byte[] data = crop(image, source);
        if (this.inverted) {
            data = this.whiteToTransparent(data);
            this.inverted = false;
        }
        DrawGroup group = new DrawGroup();
        group.setTransform(PlaybackState.copyOf(this.transform()));
        group.add(new PlacedShape(new Point(destination.getX(), destination.getY()),
                new Size(destination.getWidth(), destination.getHeight()), data));
        this.level.target.add(group);
    }

    /**
     * StretchBlt, BitBlt: like drawImage; the source transform and background colour of the
     * record describe the source device, whose pixels the bitmap already holds, and the raster
     * operation was settled by the player.
     */
    public void drawTransformedImage(Rect3 source, Rect3 destination, Transform sourceTransform, Color2 background,
            long rasterOperation, byte[] image) {
        this.drawImage(source, destination, image);
    }

    /**
     * A blit without a source bitmap: destination is filled with the brush.
     */
    public void drawEmptyImage(Rect3 destination) {
        ImageResource fill = this.fill();
        if (fill == null) {
            return;
        }
        Point[] corners = new Point[] { new Point(destination.getX(), destination.getY()),
                new Point(destination.getX() + destination.getWidth(), destination.getY()),
                new Point(destination.getX() + destination.getWidth(), destination.getY() + destination.getHeight()),
                new Point(destination.getX(), destination.getY() + destination.getHeight()) };
        this.paint(new BezierPath[] { this.lines(this.toDevice(corners), true) }, fill, null);
    }

    /**
     * The part source of the bitmap as a PNG file, or the bitmap itself when source covers it (or
     * it cannot be read).
     */
    static byte[] crop(byte[] image, Rect3 source) {
        try {
            DocumentConverter bitmap = new DocumentConverter(new ByteBuffer2(image));
            try {
                int x = Math.max(0, Math.round(Math.min(source.getX(), source.getX() + source.getWidth())));
                int y = Math.max(0, Math.round(Math.min(source.getY(), source.getY() + source.getHeight())));
                int w = Math.min(bitmap.getWidth() - x, Math.round(Math.abs(source.getWidth())));
                int h = Math.min(bitmap.getHeight() - y, Math.round(Math.abs(source.getHeight())));
                if (w <= 0 || h <= 0 || (x == 0 && y == 0 && w == bitmap.getWidth() && h == bitmap.getHeight())) {
                    return image;
                }
                DocumentConverter part = new DocumentConverter(w, h);
                try {
                    for (int j = 0; j < h; j++) {
                        for (int i = 0; i < w; i++) {
                            part.setPixel(i, j, bitmap.getPixel(x + i, y + j));
                        }
                    }
                    ByteBuffer2 out = new ByteBuffer2();
                    part.save(out, ConverterFactory.FORMAT_PNG);
                    return out.toByteArray();
                } finally {
                    part.dispose();
                }
            } finally {
                bitmap.dispose();
            }
        } catch (RuntimeException e) {
            return image;
        }
    }

    /**
     * The bitmap as a PNG file whose white pixels are transparent, or the bitmap itself when it
     * cannot be read.
     */
    private byte[] whiteToTransparent(byte[] image) {
        try {
            DocumentConverter bitmap = new DocumentConverter(new ByteBuffer2(image));
            try {
                DocumentConverter masked = new DocumentConverter(bitmap.getWidth(), bitmap.getHeight());
                try {
                    for (int j = 0; j < bitmap.getHeight(); j++) {
                        for (int i = 0; i < bitmap.getWidth(); i++) {
                            Color2 c = bitmap.getPixel(i, j);
                            boolean white = c.getRed() == 255 && c.getGreen() == 255 && c.getBlue() == 255;
                            masked.setPixel(i, j, white ? Color2.TRANSPARENT : c);
                        }
                    }
                    ByteBuffer2 out = new ByteBuffer2();
                    masked.save(out, ConverterFactory.FORMAT_PNG);
                    return out.toByteArray();
                } finally {
                    masked.dispose();
                }
            } finally {
                bitmap.dispose();
            }
        } catch (RuntimeException e) {
            return image;
        }
    }

    // ----- embedded drawing -----

    /**
     * Adds the drawing of an EMF+ block (in device units) to the current group.
     */
    public void addEmbeddedContent(EmbeddedDrawing drawing) {
        this.level.target.add(drawing);
    }

    /**
     * Ends playback: a path left unfinished is dropped.
     */
    public void finish() {
        this.path = null;
        this.recording = false;
        this.figure = null;
    }
}
