/*
 * Plays metafile drawing calls as shapes added to a DrawGroup. Each call maps its logical points
 * through map (the device context's own mapping, then the base point, then the transform), reads
 * the pen, brush, font, colours and modes from the context's current state at that moment, and
 * adds a FilledShape, TextItem or PlacedShape to the group. Apart from the transform and base
 * point, the sink keeps no drawing state, so setTransform and begin must run before any drawing
 * call for points to land in the right place.
 */
package app.font.cff;

import app.core.Color2;
import app.layout.ColorFill;
import app.layout.ImageResource;
import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;
import app.layout.Transform;

/**
 * Draws the operations of a Windows metafile into a group: logical coordinates are mapped to the
 * viewport by the device context of the playback (window origin and extent, map mode), moved by
 * the base point the playback begins at, then by the transform that places the picture. Shapes
 * take the selected pen, brush and font and the colours and modes of the device context.
 */
public class MetafileSink implements CommandSink {
    /**
     * Shared with the interpreter that drives this sink: state() is read again on every call, so a
     * pen or brush selected between two calls affects only the later one.
     */
    private final ProcessingContext context;
    private final DrawGroup group;
    private final NameMapper fontNames;
    /**
     * Applied last by map; replaced by setTransform.
     */
    private Transform transform = new Transform();
    private Point base = new Point(0, 0);

    public MetafileSink(ProcessingContext context, DrawGroup group, NameMapper fontNames) {
        this.context = context;
        this.group = group;
        this.fontNames = fontNames;
    }

    /**
     * The transform from viewport units to the units of the group.
     */
    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    @Override
    public boolean shouldResetExtent() {
        return true;
    }

    @Override
    public void begin(Point base, Size size) {
        // An empty base point counts as the origin, so map adds no offset.
        this.base = base.isEmpty() ? new Point(0, 0) : base;
    }

    private SimpleRecord state() {
        return this.context.getCurrentState();
    }

    private Point map(Point logical) {
        // The device context's window-to-viewport mapping comes first, then the base offset, then
        // the group transform; for example, a state that maps (2, 3) to (20, 30) with base (10, 5)
        // gives (30, 35) before the transform.
        Point p = this.state().map(logical);
        Point[] one = new Point[] { new Point(p.getX() + this.base.getX(), p.getY() + this.base.getY()) };
        // transformPoints works on an array, so the single point is wrapped in a one-element array
        // and read back.
        this.transform.transformPoints(one);
        return one[0];
    }

    private Point[] map(Point[] logical) {
        Point[] mapped = new Point[logical.length];
        for (int i = 0; i < logical.length; i++) {
            mapped[i] = this.map(logical[i]);
        }
        return mapped;
    }

    /**
     * How many group units one logical unit is (averaged over both axes).
     */
    private float scale() {
        // Maps the unit vectors along x and y and measures their lengths, so rotation does not
        // change the result.
        Point o = this.map(new Point(0, 0));
        Point x = this.map(new Point(1, 0));
        Point y = this.map(new Point(0, 1));
        double sx = Math.hypot(x.getX() - o.getX(), x.getY() - o.getY());
        double sy = Math.hypot(y.getX() - o.getX(), y.getY() - o.getY());
        // Geometric mean of the two axis scales: if one x unit becomes 2 group units and one y
        // unit becomes 8, the scale is sqrt(16) = 4.
        return (float) Math.sqrt(sx * sy);
    }

    /**
     * The selected pen as a stroke: style 5 is the null pen; width 0 is one pixel wide.
     */
    private TextState stroke() {
        FontOperand pen = this.state().getPen();
        // Only the low four bits are the pen style; higher bits are dropped before the comparisons
        // below.
        int style = pen.getStyle() & 0xF;
        if (style == 5) {
            return null;
        }
        float width = pen.getWidth() * this.scale();
        // A zero-width pen falls back to the absolute first transform element; with a transform
        // scaled by 0.5 the hairline is 0.5 wide.
        float pixel = this.transform.getElements()[0];
        TextState stroke = new TextState(pen.getColor(), width > 0 ? width : Math.abs(pixel));
        // Styles 1 to 4 pass through as the same dash style code; 0 and styles above 5 keep the
        // stroke's default dash style.
        if (style >= 1 && style <= 4) {
            stroke.setDashStyle(style);
        }
        stroke.setCharSpacing(2);
        stroke.setWordSpacing(2);
        stroke.setRenderMode(2);
        return stroke;
    }

    /**
     * The selected brush as a fill: 0 solid, 1 hollow (none), 2 hatched (over the background colour
     * in opaque mode), 3 and 5 pattern bitmaps.
     */
    private ImageResource fill() {
        PathOperand brush = this.state().getBrush();
        switch (brush.getStyle()) {
        case 1:
            return null;
        case 2:
            // The hatch background shows only in opaque background mode (2); in any other mode the
            // gaps are transparent.
            return new RowLevels(brush.getHatch(), brush.getColor(),
                    this.state().getBackgroundMode() == 2 ? this.state().getBackgroundColor() : Color2.TRANSPARENT);
        case 3:
        case 5:
            if (brush.getPattern() == null) {
                return null;
            }
            // Pattern bytes that fail to load give no fill rather than stopping the playback.
            try {
                return new ImageHolder(app.layout.ConverterFactory.load(new app.layout.ByteBuffer2(brush.getPattern())));
            } catch (RuntimeException e) {
                return null;
            }
        // Style 0 and any style not listed above fill with the brush colour.
        default:
            return new ColorFill(brush.getColor());
        }
    }

    private int fillRule() {
        // Polygon fill mode 2 selects fill rule 1; every other mode selects rule 0.
        return this.state().getPolyFillMode() == 2 ? 1 : 0;
    }

    private static BezierPath lines(Point[] points, boolean closed) {
        BezierPath p = new BezierPath();
        p.add(new LineSegment2(points));
        p.setClosed(closed);
        return p;
    }

    private void paint(BezierPath[] outlines, ImageResource fill, TextState stroke) {
        // A hollow brush with a null pen adds nothing to the group.
        if (fill == null && stroke == null) {
            return;
        }
        FilledShape shape = new FilledShape();
        for (BezierPath o : outlines) {
            shape.addPath(o);
        }
        shape.setFill(fill);
        shape.setStroke(stroke);
        shape.setFillRule(this.fillRule());
        this.group.add(shape);
    }

    private static Point[] corners(Rect3 r) {
        // Corners run top-left, top-right, bottom-right, bottom-left, so indexes 0 and 2 are
        // always opposite corners.
        return new Point[] { new Point(r.getX(), r.getY()), new Point(r.getX() + r.getWidth(), r.getY()),
                new Point(r.getX() + r.getWidth(), r.getY() + r.getHeight()), new Point(r.getX(), r.getY() + r.getHeight()) };
    }

    /**
     * An arc of the ellipse in frame (logical units) as curves in group units.
     */
    private void arc(BezierPath p, Rect3 frame, float start, float sweep) {
        ArcSegment arc = new ArcSegment();
        arc.setStart(new Point(frame.getX(), frame.getY()));
        arc.setExtent(new Size(frame.getWidth(), frame.getHeight()));
        arc.setStartAngle(start);
        arc.setSweepAngle(sweep);
        // The curves are split in logical units and every control point is mapped afterwards, so
        // unequal x and y scales still give the right shape.
        for (CubicCurve c : arc.splitIntoBeziers()) {
            p.add(new CurveSegment(this.map(c.getStart()), this.map(c.getControl1()), this.map(c.getControl2()),
                    this.map(c.getEnd())));
        }
    }

    private static float angleOf(Rect3 frame, Point point) {
        float cx = frame.getX() + frame.getWidth() / 2f;
        float cy = frame.getY() + frame.getHeight() / 2f;
        // Angle of point around the frame's centre: a point to the right gives 0 and a point below
        // it (larger y) gives 90.
        return (float) Math.toDegrees(Math.atan2(point.getY() - cy, point.getX() - cx));
    }

    /**
     * Counterclockwise from start to end; equal angles make a full turn.
     */
    private static float sweepOf(float start, float end) {
        float sweep = end - start;
        // The result always lies in [-360, 0): start 30, end 90 gives 60, then -300; start 90, end
        // 30 gives -60; equal angles give -360.
        while (sweep >= 0f) {
            sweep -= 360f;
        }
        while (sweep < -360f) {
            sweep += 360f;
        }
        return sweep;
    }

    @Override
    public void drawBitmap(Rect3 destination, Rect3 source, byte[] bitmap) {
        Point[] d = this.map(corners(destination));
        // Taking the smaller of the two opposite mapped corners keeps the position and size
        // correct when the transform flips an axis.
        float x = Math.min(d[0].getX(), d[2].getX());
        float y = Math.min(d[0].getY(), d[2].getY());
        this.group.add(new PlacedShape(new Point(x, y),
                new Size(Math.abs(d[2].getX() - d[0].getX()), Math.abs(d[2].getY() - d[0].getY())),
                PlaybackCanvas.crop(bitmap, source)));
    }

    @Override
    public void fillPattern(Rect3 bounds) {
        this.paint(new BezierPath[] { lines(this.map(corners(bounds)), true) }, this.fill(), null);
    }

    /**
     * Text at position in the selected font and the text colour, placed by the text alignment
     * (left, right or centre; top, bottom or base line) and turned by the font's escapement.
     */
    @Override
    public void drawText(Point position, String text) {
        ArrayOperand font = this.state().getFont();
        String face = font.getFaceName();
        if (this.fontNames != null) {
            face = this.fontNames.mapNameWithDefault(face, 0, face);
        }
        // The font height is taken as absolute, because it may be negative; a zero size becomes 12
        // below.
        float size = Math.abs(font.getHeight()) * this.scale();
        TextFont textFont = TextFont.create(face, size > 0 ? size : 12f, font.isItalic() ? 8 : 0);
        Point p = this.map(position);
        float width = TextFont.measureTextKerned(text, textFont).getWidth();
        int align = this.state().getTextAlign();
        float x = p.getX();
        float y = p.getY();
        // With a measured width of 40, alignment bits 6 move the text left by 20 and bits 2 move
        // it left by 40; otherwise x stays at the reference point.
        if ((align & 6) == 6) {
            x -= width / 2f;
        } else if ((align & 6) == 2) {
            x -= width;
        }
        // Bits 24 move the text up by the ascent so its base line sits on the point; bit 8 alone
        // moves it up by the full height; otherwise the point is the top.
        if ((align & 24) == 24) {
            y -= textFont.getAscent();
        } else if ((align & 24) == 8) {
            y -= textFont.getAscent() + textFont.getDescent();
        }
        TextItem item = new TextItem(textFont, this.state().getTextColor(), new Point(x, y), text, font.isItalic(),
                font.getWeight() >= 600);
        // The text is turned about the mapped reference point, not about the aligned corner, by
        // minus one tenth of the escapement in degrees.
        if (font.getEscapement() != 0) {
            Transform turn = new Transform();
            turn.rotateAt(-font.getEscapement() / 10f, p);
            item.applyTransform(turn);
        }
        this.group.add(item);
    }

    @Override
    public void drawColor(Point position, Color2 color) {
        Point p = this.map(position);
        // One pixel becomes a square one logical unit wide, at least 0.01, so it never collapses
        // to nothing.
        float s = Math.max(this.scale(), 0.01f);
        this.paint(new BezierPath[] { lines(new Point[] { p, new Point(p.getX() + s, p.getY()),
                new Point(p.getX() + s, p.getY() + s), new Point(p.getX(), p.getY() + s) }, true) }, new ColorFill(color), null);
    }

    /**
     * A line from the current position to point.
     */
    @Override
    public void lineTo(Point point) {
        // The current position comes from the context; this sink never moves it.
        this.paint(new BezierPath[] { lines(new Point[] { this.map(this.context.getCurrentPosition()), this.map(point) }, false) },
                null, this.stroke());
    }

    /**
     * Rectangle: filled and outlined.
     */
    @Override
    public void fillRect(Rect3 rect) {
        this.paint(new BezierPath[] { lines(this.map(corners(rect)), true) }, this.fill(), this.stroke());
    }

    @Override
    public void drawPolyline(Point[] points) {
        // Fewer than two points draw nothing, and the same holds for polygons.
        if (points.length >= 2) {
            this.paint(new BezierPath[] { lines(this.map(points), false) }, null, this.stroke());
        }
    }

    @Override
    public void drawPolygon(Point[] points) {
        if (points.length >= 2) {
            this.paint(new BezierPath[] { lines(this.map(points), true) }, this.fill(), this.stroke());
        }
    }

    @Override
    public void drawPolyPolygon(Point[][] polygons) {
        // All polygons go into one shape, so the fill rule decides whether their overlaps become
        // holes.
        BezierPath[] outlines = new BezierPath[polygons.length];
        for (int i = 0; i < polygons.length; i++) {
            outlines[i] = lines(this.map(polygons[i]), true);
        }
        this.paint(outlines, this.fill(), this.stroke());
    }

    @Override
    public void drawArc(Rect3 frame, Point start, Point end) {
        float a = angleOf(frame, start);
        BezierPath p = new BezierPath();
        this.arc(p, frame, a, sweepOf(a, angleOf(frame, end)));
        this.paint(new BezierPath[] { p }, null, this.stroke());
    }

    @Override
    public void drawEllipse(Rect3 frame) {
        BezierPath p = new BezierPath();
        this.arc(p, frame, 0f, 360f);
        p.setClosed(true);
        this.paint(new BezierPath[] { p }, this.fill(), this.stroke());
    }

    @Override
    public void drawPie(Rect3 frame, Point start, Point end) {
        float a = angleOf(frame, start);
        BezierPath p = new BezierPath();
        // The path starts at the mapped centre and the arc is appended; closing it draws the
        // second radius back to the centre.
        p.add(new LineSegment2(new Point[] { this.map(new Point(frame.getX() + frame.getWidth() / 2f,
                frame.getY() + frame.getHeight() / 2f)) }));
        this.arc(p, frame, a, sweepOf(a, angleOf(frame, end)));
        p.setClosed(true);
        this.paint(new BezierPath[] { p }, this.fill(), this.stroke());
    }

    @Override
    public void drawChord(Rect3 frame, Point start, Point end) {
        float a = angleOf(frame, start);
        BezierPath p = new BezierPath();
        this.arc(p, frame, a, sweepOf(a, angleOf(frame, end)));
        // Closing joins the arc's two ends with a straight line.
        p.setClosed(true);
        this.paint(new BezierPath[] { p }, this.fill(), this.stroke());
    }

    @Override
    public void drawRoundRect(Rect3 frame, Size corner) {
        // The corner size is the full size of the corner ellipse, limited to the frame; a zero
        // corner draws a plain rectangle.
        float w = Math.min(Math.abs(corner.getWidth()), Math.abs(frame.getWidth()));
        float h = Math.min(Math.abs(corner.getHeight()), Math.abs(frame.getHeight()));
        if (w <= 0 || h <= 0) {
            this.fillRect(frame);
            return;
        }
        float l = frame.getX();
        float t = frame.getY();
        float r = frame.getX() + frame.getWidth();
        float b = frame.getY() + frame.getHeight();
        BezierPath p = new BezierPath();
        // Quarter arcs run clockwise on screen from the top-right corner through bottom-right and
        // bottom-left to top-left, each of 90 degrees, so the closed path goes once around the
        // frame.
        this.arc(p, new Rect3(r - w, t, w, h), 270f, 90f);
        this.arc(p, new Rect3(r - w, b - h, w, h), 0f, 90f);
        this.arc(p, new Rect3(l, b - h, w, h), 90f, 90f);
        this.arc(p, new Rect3(l, t, w, h), 180f, 90f);
        p.setClosed(true);
        this.paint(new BezierPath[] { p }, this.fill(), this.stroke());
    }
}
