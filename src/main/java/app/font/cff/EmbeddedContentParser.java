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

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the EMF+ records carried by one comment record of an enhanced metafile and draws them
 * onto a RenderTarget. It understands the header (resolution), GetDC (the GDI records that follow
 * are to be played), the objects (solid, hatch and linear gradient brushes, pens, paths, fonts,
 * bitmap and metafile images), the fills and outlines of rectangles, polygons, lines, ellipses,
 * pies, arcs, paths, Bezier curves and cardinal splines, images, strings and driver strings, the
 * world and page transforms, save and restore, containers, regions (filled, or as clips) and
 * rectangle and path clips. Other records (rendering hints) are passed over.
 *
 * <p>Objects stay defined between comment records, as the EMF+ object table does; the parser
 * keeps them in the playback context.
 */
public class EmbeddedContentParser {
    private final ProcessingContext context;
    private final BinaryRecordReader reader;
    private final RenderTarget surface;
    private final HashMap<Integer, Object> objects;
    private boolean render;
    private boolean content;

    public EmbeddedContentParser(ProcessingContext context, BinaryRecordReader reader, RenderTarget surface) {
        this.context = context;
        this.reader = reader;
        this.surface = surface;
        this.objects = context.getEmbeddedObjects();
    }

    /**
     * True when the block ended with GetDC: the GDI records after it are to be played.
     */
    public boolean shouldRender() {
        return this.render;
    }

    /**
     * True when the block drew something.
     */
    public boolean hasContent() {
        return this.content;
    }

    /**
     * Reads the comment's data size and the "EMF+" identifier, then each EMF+ record: type, flags,
     * size (header included), data size, data.
     */
    public void parse() {
        long dataSize = this.reader.readUInt();
        this.reader.readUInt();
        long end = this.reader.getStream().getPosition() - 4 + dataSize;
        end = Math.min(end, this.reader.getSize());
        while (this.reader.getStream().getPosition() + 12 <= end) {
            long start = this.reader.getStream().getPosition();
            int type = this.reader.readShort() & 0xFFFF;
            int flags = this.reader.readShort() & 0xFFFF;
            long size = this.reader.readUInt();
            long recordData = this.reader.readUInt();
            if (size < 12 || start + size > end) {
                break;
            }
            try {
                this.record(type, flags, (int) recordData);
            } catch (RuntimeException e) {
                // a malformed record is passed over; the next one starts at its given size
            }
            this.reader.getStream().setPosition(start + size);
        }
    }

    private void record(int type, int flags, int dataSize) {
        this.render = false;
        switch (type) {
        case 0x4001:
            this.reader.readInt();
            this.reader.readInt();
            this.surface.setDpi(this.reader.readInt(), this.reader.readInt());
            break;
        case 0x4004:
            this.render = true;
            break;
        case 0x4008:
            this.readObject(flags, dataSize);
            break;
        case 0x400A:
            this.fillRects(flags);
            break;
        case 0x400B:
            this.drawRects(flags);
            break;
        case 0x400C:
            this.fillPolygon(flags);
            break;
        case 0x400D:
            this.drawLines(flags);
            break;
        case 0x400E:
            this.fillEllipse(flags);
            break;
        case 0x400F:
            this.drawEllipse(flags);
            break;
        case 0x4010:
            this.fillPie(flags);
            break;
        case 0x4011:
            this.drawArc(flags, true);
            break;
        case 0x4012:
            this.drawArc(flags, false);
            break;
        case 0x4013:
            this.fillRegion(flags);
            break;
        case 0x4014:
            this.fillPath(flags);
            break;
        case 0x4015:
            this.drawPath(flags);
            break;
        case 0x4016:
            this.fillClosedCurve(flags);
            break;
        case 0x4017:
            this.drawClosedCurve(flags);
            break;
        case 0x4018:
            this.drawCurve(flags);
            break;
        case 0x4019:
            this.drawBeziers(flags);
            break;
        case 0x401A:
            this.drawImage(flags);
            break;
        case 0x401B:
            this.drawImagePoints(flags);
            break;
        case 0x401C:
            this.drawString(flags);
            break;
        case 0x4025:
            this.surface.save(this.reader.readUInt());
            break;
        case 0x4026:
        case 0x4029:
            this.surface.restore(this.reader.readUInt());
            break;
        case 0x4027:
            this.beginContainer(flags);
            break;
        case 0x4028:
            this.surface.beginContainer(this.reader.readUInt(), new Transform());
            break;
        case 0x402A:
            this.surface.setWorldTransform(this.reader.readMatrix());
            break;
        case 0x402B:
            this.surface.resetWorldTransform();
            break;
        case 0x402C:
            this.surface.multiplyWorldTransform(this.reader.readMatrix(), (flags & 0x2000) != 0);
            break;
        case 0x402D: {
            float dx = this.reader.readFloat();
            float dy = this.reader.readFloat();
            this.surface.multiplyWorldTransform(new Transform(1f, 0f, 0f, 1f, dx, dy), (flags & 0x2000) != 0);
            break;
        }
        case 0x402E: {
            float sx = this.reader.readFloat();
            float sy = this.reader.readFloat();
            this.surface.multiplyWorldTransform(new Transform(sx, 0f, 0f, sy, 0f, 0f), (flags & 0x2000) != 0);
            break;
        }
        case 0x402F: {
            double a = Math.toRadians(this.reader.readFloat());
            float c = (float) Math.cos(a);
            float s = (float) Math.sin(a);
            this.surface.multiplyWorldTransform(new Transform(c, s, -s, c, 0f, 0f), (flags & 0x2000) != 0);
            break;
        }
        case 0x4030:
            this.surface.setPageTransform(flags & 0xFF, this.reader.readFloat());
            break;
        case 0x4031:
            this.surface.resetClip();
            break;
        case 0x4032:
            this.setClipRect(flags);
            break;
        case 0x4033:
            this.setClipPath(flags);
            break;
        case 0x4034:
            this.setClipRegion(flags);
            break;
        case 0x4036:
            this.drawDriverString(flags);
            break;
        default:
            break;
        }
    }

    // ----- reading -----

    private Color2 readArgb() {
        return Color2.fromArgb(this.reader.readInt());
    }

    private Rect3 readRectF() {
        float x = this.reader.readFloat();
        float y = this.reader.readFloat();
        float w = this.reader.readFloat();
        float h = this.reader.readFloat();
        return new Rect3(x, y, w, h);
    }

    /**
     * A rectangle as four 16-bit integers (compressed) or four floats.
     */
    private Rect3 readRect(boolean compressed) {
        if (!compressed) {
            return this.readRectF();
        }
        float x = this.reader.readShort();
        float y = this.reader.readShort();
        float w = this.reader.readShort();
        float h = this.reader.readShort();
        return new Rect3(x, y, w, h);
    }

    /**
     * count points: relative (each a 7 or 15 bit offset from the one before), 16-bit integers
     * (compressed) or floats.
     */
    private Point[] readPoints(int count, int flags) {
        return readPoints(this.reader, count, flags);
    }

    private static Point[] readPoints(MapDataReader r, int count, int flags) {
        Point[] points = new Point[count];
        if ((flags & 0x0800) != 0) {
            float x = 0;
            float y = 0;
            for (int i = 0; i < count; i++) {
                x += readRelative(r);
                y += readRelative(r);
                points[i] = new Point(x, y);
            }
        } else if ((flags & 0x4000) != 0) {
            for (int i = 0; i < count; i++) {
                float x = r.readShort();
                float y = r.readShort();
                points[i] = new Point(x, y);
            }
        } else {
            for (int i = 0; i < count; i++) {
                float x = r.readFloat();
                float y = r.readFloat();
                points[i] = new Point(x, y);
            }
        }
        return points;
    }

    private static int readRelative(MapDataReader r) {
        int first = r.readByte() & 0xFF;
        if ((first & 0x80) == 0) {
            // 7 bits, sign in bit 6
            return (first & 0x40) != 0 ? first - 0x80 : first;
        }
        int value = ((first & 0x7F) << 8) | (r.readByte() & 0xFF);
        return (value & 0x4000) != 0 ? value - 0x8000 : value;
    }

    /**
     * A linear gradient brush: its line in world coordinates (mapped when it fills) and its colours.
     */
    private static final class LinearBrush extends ImageResource {
        Point start;
        Point end;
        Color2 startColor;
        Color2 endColor;
    }

    /**
     * The brush of a record: a colour when the S flag (bit 15) is set, else the brush object (a
     * linear gradient takes its line through the transform in force).
     */
    private ImageResource brush(int flags, long value) {
        if ((flags & 0x8000) != 0) {
            return new ColorFill(Color2.fromArgb((int) value));
        }
        Object o = this.objects.get((int) value);
        if (o instanceof LinearBrush) {
            LinearBrush b = (LinearBrush) o;
            Point[] line = this.surface.map(new Point[] { b.start, b.end });
            return new FontSubset(line[0], line[1], b.startColor, b.endColor, 1f);
        }
        return o instanceof ImageResource ? (ImageResource) o : null;
    }

    private Pen pen(int id) {
        Object o = this.objects.get(id);
        return o instanceof Pen ? (Pen) o : null;
    }

    // ----- objects -----

    /**
     * A pen: width (in world units of its unit) and its brush.
     */
    private static final class Pen {
        float width;
        int unit;
        ImageResource brush;
        int dashStyle;
        float[] dashes;
        int startCap;
        int endCap;
        int join;
    }

    /**
     * A path: its points and the type byte of each (low 3 bits: 0 start, 1 line, 3 Bezier; 0x80
     * closes the figure).
     */
    private static final class PathObject {
        Point[] points;
        byte[] types;
    }

    private static final class Font {
        float emSize;
        int unit;
        int style;
        String family;
    }

    /**
     * An object record: its id in the low byte of flags, its type in bits 8-14; bit 15 marks an
     * object continued in the next records, whose first 4 data bytes give the total size.
     */
    private void readObject(int flags, int dataSize) {
        int id = flags & 0xFF;
        int kind = (flags >> 8) & 0x7F;
        if ((flags & 0x8000) != 0) {
            long total = this.reader.readUInt();
            Object pending = this.objects.get(-1 - id);
            ByteArrayOutputStream buffer = pending instanceof ByteArrayOutputStream ? (ByteArrayOutputStream) pending : new ByteArrayOutputStream();
            byte[] part = this.reader.readBytes(dataSize - 4);
            buffer.write(part, 0, part.length);
            if (buffer.size() >= total) {
                this.objects.remove(-1 - id);
                this.readObjectData(id, kind, new BinaryRecordReader(new Operator(0, buffer.toByteArray())));
            } else {
                this.objects.put(-1 - id, buffer);
            }
            return;
        }
        this.readObjectData(id, kind, new BinaryRecordReader(new Operator(0, this.reader.readBytes(dataSize))));
    }

    private void readObjectData(int id, int kind, MapDataReader data) {
        switch (kind) {
        case 1:
            this.objects.put(id, this.readBrush(data));
            break;
        case 2:
            this.objects.put(id, this.readPen(data));
            break;
        case 3:
            this.objects.put(id, this.readPath(data));
            break;
        case 4:
            data.readInt();
            data.readInt();
            this.objects.put(id, this.readRegionNode(data));
            break;
        case 5:
            this.objects.put(id, this.readImage(data));
            break;
        case 6:
            this.objects.put(id, this.readFont(data));
            break;
        case 7:
            // string format: version, flags, language, then the horizontal and vertical alignment
            // (0 near, 1 centre, 2 far)
            data.readInt();
            data.readInt();
            data.readInt();
            this.objects.put(id, new int[] { data.readInt(), data.readInt() });
            break;
        default:
            this.objects.remove(id);
            break;
        }
    }

    /**
     * A brush: version, type (0 solid, 1 hatch, 2 texture, 3 path gradient, 4 linear gradient),
     * then its data. A path gradient fills with the mean of its centre and edge colours.
     */
    private ImageResource readBrush(MapDataReader data) {
        data.readInt();
        int type = data.readInt();
        switch (type) {
        case 0:
            return new ColorFill(Color2.fromArgb(data.readInt()));
        case 1: {
            int style = data.readInt();
            Color2 fore = Color2.fromArgb(data.readInt());
            Color2 back = Color2.fromArgb(data.readInt());
            return new RowLevels(style, fore, back);
        }
        case 2: {
            // texture: flags, wrap mode, an optional transform, then the image
            int brushFlags = data.readInt();
            data.readInt();
            if ((brushFlags & 0x02) != 0) {
                data.readMatrix();
            }
            byte[] image = this.readImage(data);
            if (image == null) {
                return null;
            }
            try {
                return new ImageHolder(app.layout.ConverterFactory.load(new ByteBuffer2(image)));
            } catch (RuntimeException e) {
                return null;
            }
        }
        case 3: {
            // path gradient: filled with the mean of its centre colour and its first surrounding colour
            data.readInt();
            data.readInt();
            Color2 centre = Color2.fromArgb(data.readInt());
            data.readFloat();
            data.readFloat();
            int count = data.readInt();
            Color2 edge = count > 0 ? Color2.fromArgb(data.readInt()) : centre;
            return new ColorFill(Color2.argb((centre.getAlpha() + edge.getAlpha()) / 2, (centre.getRed() + edge.getRed()) / 2,
                    (centre.getGreen() + edge.getGreen()) / 2, (centre.getBlue() + edge.getBlue()) / 2));
        }
        case 4: {
            int brushFlags = data.readInt();
            data.readInt();
            float x = data.readFloat();
            float y = data.readFloat();
            float w = data.readFloat();
            data.readFloat();
            Color2 start = Color2.fromArgb(data.readInt());
            Color2 end = Color2.fromArgb(data.readInt());
            data.readInt();
            data.readInt();
            LinearBrush brush = new LinearBrush();
            brush.start = new Point(x, y);
            brush.end = new Point(x + w, y);
            if ((brushFlags & 0x02) != 0) {
                // the brush transform turns the gradient line (the rectangle's width) into place
                Point[] line = new Point[] { brush.start, brush.end };
                data.readMatrix().transformPoints(line);
            }
            brush.startColor = start;
            brush.endColor = end;
            return brush;
        }
        default:
            return null;
        }
    }

    /**
     * A pen: version, type, the flags of the optional data, unit, width, the optional data the
     * flags announce (transform, caps, join, miter, line style, dash data ...), then its brush.
     */
    private Pen readPen(MapDataReader data) {
        Pen pen = new Pen();
        data.readInt();
        data.readInt();
        int flags = data.readInt();
        pen.unit = data.readInt();
        pen.width = data.readFloat();
        if ((flags & 0x01) != 0) {
            data.readMatrix();
        }
        if ((flags & 0x02) != 0) {
            pen.startCap = data.readInt();
        }
        if ((flags & 0x04) != 0) {
            pen.endCap = data.readInt();
        }
        if ((flags & 0x08) != 0) {
            pen.join = data.readInt();
        }
        if ((flags & 0x10) != 0) {
            data.readFloat();
        }
        if ((flags & 0x20) != 0) {
            pen.dashStyle = data.readInt();
        }
        if ((flags & 0x40) != 0) {
            data.readInt();
        }
        if ((flags & 0x80) != 0) {
            data.readFloat();
        }
        if ((flags & 0x100) != 0) {
            int n = data.readInt();
            pen.dashes = data.readFloats(n);
            pen.dashStyle = 5;
        }
        if ((flags & 0x200) != 0) {
            data.readInt();
        }
        if ((flags & 0x400) != 0) {
            int n = data.readInt();
            data.readFloats(n);
        }
        if ((flags & 0x800) != 0) {
            data.readBytes(data.readInt());
        }
        if ((flags & 0x1000) != 0) {
            data.readBytes(data.readInt());
        }
        pen.brush = this.readBrush(data);
        return pen;
    }

    private PathObject readPath(MapDataReader data) {
        PathObject path = new PathObject();
        data.readInt();
        int count = data.readInt();
        int flags = data.readInt();
        path.points = readPoints(data, count, flags);
        path.types = data.readBytes(count);
        return path;
    }

    /**
     * A node of a region: a combination (1 and, 2 or, 3 xor, 4 exclude, 5 complement) of two
     * nodes, a rectangle, a path, the empty or the infinite region.
     */
    private static final class RegionNode {
        int type;
        RegionNode left;
        RegionNode right;
        Rect3 rect;
        PathObject path;
    }

    private RegionNode readRegionNode(MapDataReader data) {
        RegionNode node = new RegionNode();
        node.type = data.readInt();
        switch (node.type) {
        case 0x10000000:
            node.rect = new Rect3(data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat());
            break;
        case 0x10000001:
            data.readInt();
            node.path = this.readPath(data);
            break;
        case 0x10000002:
        case 0x10000003:
            break;
        default:
            node.left = this.readRegionNode(data);
            node.right = this.readRegionNode(data);
            break;
        }
        return node;
    }

    /**
     * The outlines (in points of the drawing) that cover a region: a rectangle or a path, an
     * union gathers both sides, an intersection or an exclusion keeps its first side (the area it
     * cannot grow beyond), a complement its second; the empty region has none, the infinite one is
     * null.
     */
    private java.util.List<BezierPath> regionOutlines(RegionNode node) {
        java.util.ArrayList<BezierPath> outlines = new java.util.ArrayList<BezierPath>();
        switch (node.type) {
        case 0x10000000:
            outlines.add(this.outline(corners(node.rect), true));
            return outlines;
        case 0x10000001:
            for (BezierPath f : this.figures(node.path)) {
                f.setClosed(true);
                outlines.add(f);
            }
            return outlines;
        case 0x10000002:
            return outlines;
        case 0x10000003:
            return null;
        case 2:
        case 3: {
            java.util.List<BezierPath> a = this.regionOutlines(node.left);
            java.util.List<BezierPath> b = this.regionOutlines(node.right);
            if (a == null || b == null) {
                return null;
            }
            outlines.addAll(a);
            outlines.addAll(b);
            return outlines;
        }
        case 5:
            return this.regionOutlines(node.right);
        default:
            return this.regionOutlines(node.left);
        }
    }

    /**
     * FillRegion: the brush, then the region of the flags' object id.
     */
    private void fillRegion(int flags) {
        ImageResource fill = this.brush(flags, this.reader.readUInt());
        Object region = this.objects.get(flags & 0xFF);
        if (!(region instanceof RegionNode)) {
            return;
        }
        java.util.List<BezierPath> outlines = this.regionOutlines((RegionNode) region);
        if (outlines != null && !outlines.isEmpty()) {
            this.paint(outlines.toArray(new BezierPath[0]), fill, null, 1);
        }
    }

    /**
     * SetClipRegion: the region of the flags' object id becomes the clip (combine mode in bits 8-11:
     * 1 intersects, others replace); the infinite region removes the clip.
     */
    private void setClipRegion(int flags) {
        Object region = this.objects.get(flags & 0xFF);
        if (!(region instanceof RegionNode)) {
            return;
        }
        java.util.List<BezierPath> outlines = this.regionOutlines((RegionNode) region);
        boolean intersect = ((flags >> 8) & 0xF) == 1;
        if (outlines == null) {
            if (!intersect) {
                this.surface.resetClip();
            }
            return;
        }
        FilledShape clip = new FilledShape();
        for (BezierPath o : outlines) {
            clip.addPath(o);
        }
        clip.setFillRule(1);
        this.surface.clip(clip, intersect);
    }

    private Font readFont(MapDataReader data) {
        Font font = new Font();
        data.readInt();
        font.emSize = data.readFloat();
        font.unit = data.readInt();
        font.style = data.readInt();
        data.readInt();
        int length = data.readInt();
        font.family = new String(data.readBytes(2 * length), StandardCharsets.UTF_16LE);
        return font;
    }

    /**
     * An image as file bytes: a compressed bitmap as it is stored (PNG, JPEG ...), a bitmap of
     * pixels (32 bits ARGB, PARGB or RGB, 24 bits RGB) as a PNG file, a metafile as its file.
     * Null for other pixel formats.
     */
    private byte[] readImage(MapDataReader data) {
        data.readInt();
        int type = data.readInt();
        if (type == 2) {
            data.readInt();
            int size = data.readInt();
            return data.readBytes(size);
        }
        int width = data.readInt();
        int height = data.readInt();
        int stride = data.readInt();
        int format = data.readInt();
        int storage = data.readInt();
        if (storage == 1) {
            ByteArrayOutputStream rest = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = data.getStream().read(chunk, 0, chunk.length)) > 0) {
                rest.write(chunk, 0, n);
            }
            return rest.toByteArray();
        }
        int bytesPerPixel = format == 0x21808 ? 3 : (format == 0x26200A || format == 0x22009 || format == 0xE200B) ? 4 : 0;
        if (bytesPerPixel == 0 || width <= 0 || height <= 0) {
            return null;
        }
        byte[] pixels = data.readBytes(stride * height);
        DocumentConverter image = new DocumentConverter(width, height);
        try {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int p = y * stride + x * bytesPerPixel;
                    int b = pixels[p] & 0xFF;
                    int g = pixels[p + 1] & 0xFF;
                    int r = pixels[p + 2] & 0xFF;
                    int a = bytesPerPixel == 4 && format != 0x22009 ? pixels[p + 3] & 0xFF : 255;
                    if (format == 0xE200B && a > 0 && a < 255) {
                        r = Math.min(255, r * 255 / a);
                        g = Math.min(255, g * 255 / a);
                        b = Math.min(255, b * 255 / a);
                    }
                    image.setPixel(x, y, Color2.argb(a, r, g, b));
                }
            }
            ByteBuffer2 out = new ByteBuffer2();
            image.save(out, ConverterFactory.FORMAT_PNG);
            return out.toByteArray();
        } finally {
            image.dispose();
        }
    }

    // ----- drawing -----

    private BezierPath outline(Point[] world, boolean closed) {
        BezierPath p = new BezierPath();
        p.add(new LineSegment2(this.surface.map(world)));
        p.setClosed(closed);
        return p;
    }

    private void arc(BezierPath p, Rect3 frame, float start, float sweep) {
        ArcSegment arc = new ArcSegment();
        arc.setStart(new Point(frame.getX(), frame.getY()));
        arc.setExtent(new Size(frame.getWidth(), frame.getHeight()));
        arc.setStartAngle(start);
        arc.setSweepAngle(sweep);
        for (CubicCurve c : arc.splitIntoBeziers()) {
            Point[] q = this.surface.map(new Point[] { c.getStart(), c.getControl1(), c.getControl2(), c.getEnd() });
            p.add(new CurveSegment(q[0], q[1], q[2], q[3]));
        }
    }

    private static Point[] corners(Rect3 r) {
        return new Point[] { new Point(r.getX(), r.getY()), new Point(r.getX() + r.getWidth(), r.getY()),
                new Point(r.getX() + r.getWidth(), r.getY() + r.getHeight()), new Point(r.getX(), r.getY() + r.getHeight()) };
    }

    /**
     * The pen as a stroke of the drawing: its colour (of a solid brush, else black), its width in
     * points, dashes, caps and join.
     */
    private TextState stroke(Pen pen) {
        if (pen == null) {
            return null;
        }
        Color2 color = pen.brush instanceof ColorFill ? ((ColorFill) pen.brush).getColor() : Color2.BLACK;
        float width = this.surface.sizeToWorld(pen.width, pen.unit) * this.surface.scale();
        // a width of 0 draws one device pixel wide
        TextState stroke = new TextState(color, width > 0 ? width : 72f / this.surface.getDpiX());
        if (pen.dashStyle >= 1 && pen.dashStyle <= 4) {
            stroke.setDashStyle(pen.dashStyle);
        } else if (pen.dashStyle == 5 && pen.dashes != null) {
            stroke.setDashStyle(5);
            stroke.setDashArray(pen.dashes);
        }
        stroke.setCharSpacing(pen.startCap & 0xFF);
        stroke.setWordSpacing(pen.endCap & 0xFF);
        stroke.setRenderMode(pen.join);
        return stroke;
    }

    private void paint(BezierPath[] outlines, ImageResource fill, TextState stroke, int fillRule) {
        if (fill == null && stroke == null) {
            return;
        }
        FilledShape shape = new FilledShape();
        for (BezierPath o : outlines) {
            shape.addPath(o);
        }
        shape.setFill(fill);
        shape.setStroke(stroke);
        shape.setFillRule(fillRule);
        this.surface.add(shape);
        this.content = true;
    }

    private void fillRects(int flags) {
        ImageResource fill = this.brush(flags, this.reader.readUInt());
        int count = this.reader.readInt();
        ArrayList<BezierPath> outlines = new ArrayList<BezierPath>();
        for (int i = 0; i < count; i++) {
            outlines.add(this.outline(corners(this.readRect((flags & 0x4000) != 0)), true));
        }
        this.paint(outlines.toArray(new BezierPath[0]), fill, null, 1);
    }

    private void drawRects(int flags) {
        int count = this.reader.readInt();
        ArrayList<BezierPath> outlines = new ArrayList<BezierPath>();
        for (int i = 0; i < count; i++) {
            outlines.add(this.outline(corners(this.readRect((flags & 0x4000) != 0)), true));
        }
        this.paint(outlines.toArray(new BezierPath[0]), null, this.stroke(this.pen(flags & 0xFF)), 1);
    }

    /**
     * FillPolygon: the fill mode is alternate unless bit 13 says winding.
     */
    private void fillPolygon(int flags) {
        ImageResource fill = this.brush(flags, this.reader.readUInt());
        int count = this.reader.readInt();
        Point[] points = this.readPoints(count, flags);
        this.paint(new BezierPath[] { this.outline(points, true) }, fill, null, 0);
    }

    /**
     * DrawLines: closed when bit 13 is set.
     */
    private void drawLines(int flags) {
        int count = this.reader.readInt();
        Point[] points = this.readPoints(count, flags);
        this.paint(new BezierPath[] { this.outline(points, (flags & 0x2000) != 0) }, null, this.stroke(this.pen(flags & 0xFF)), 1);
    }

    private void fillEllipse(int flags) {
        ImageResource fill = this.brush(flags, this.reader.readUInt());
        BezierPath p = new BezierPath();
        this.arc(p, this.readRect((flags & 0x4000) != 0), 0f, 360f);
        p.setClosed(true);
        this.paint(new BezierPath[] { p }, fill, null, 1);
    }

    private void drawEllipse(int flags) {
        BezierPath p = new BezierPath();
        this.arc(p, this.readRect((flags & 0x4000) != 0), 0f, 360f);
        p.setClosed(true);
        this.paint(new BezierPath[] { p }, null, this.stroke(this.pen(flags & 0xFF)), 1);
    }

    private void fillPie(int flags) {
        ImageResource fill = this.brush(flags, this.reader.readUInt());
        float start = this.reader.readFloat();
        float sweep = this.reader.readFloat();
        Rect3 frame = this.readRect((flags & 0x4000) != 0);
        this.paint(new BezierPath[] { this.pie(frame, start, sweep) }, fill, null, 1);
    }

    private BezierPath pie(Rect3 frame, float start, float sweep) {
        BezierPath p = new BezierPath();
        p.add(new LineSegment2(this.surface.map(new Point[] {
                new Point(frame.getX() + frame.getWidth() / 2f, frame.getY() + frame.getHeight() / 2f) })));
        this.arc(p, frame, start, sweep);
        p.setClosed(true);
        return p;
    }

    /**
     * DrawPie (pie set) and DrawArc.
     */
    private void drawArc(int flags, boolean pie) {
        float start = this.reader.readFloat();
        float sweep = this.reader.readFloat();
        Rect3 frame = this.readRect((flags & 0x4000) != 0);
        BezierPath p;
        if (pie) {
            p = this.pie(frame, start, sweep);
        } else {
            p = new BezierPath();
            this.arc(p, frame, start, sweep);
        }
        this.paint(new BezierPath[] { p }, null, this.stroke(this.pen(flags & 0xFF)), 1);
    }

    /**
     * The figures of a path object in points.
     */
    private BezierPath[] figures(PathObject path) {
        ArrayList<BezierPath> figures = new ArrayList<BezierPath>();
        Point[] mapped = this.surface.map(path.points);
        BezierPath figure = null;
        int i = 0;
        while (i < mapped.length) {
            int type = path.types[i] & 0x07;
            if (type == 0 || figure == null) {
                figure = new BezierPath();
                figures.add(figure);
                figure.add(new LineSegment2(new Point[] { mapped[i] }));
                i++;
            } else if (type == 3 && i + 2 < mapped.length) {
                figure.add(new CurveSegment(mapped[i - 1], mapped[i], mapped[i + 1], mapped[i + 2]));
                i += 3;
            } else {
                figure.add(new LineSegment2(new Point[] { mapped[i] }));
                i++;
            }
            if ((path.types[i - 1] & 0x80) != 0 && figure != null) {
                figure.setClosed(true);
                figure = null;
            }
        }
        return figures.toArray(new BezierPath[0]);
    }

    private void fillPath(int flags) {
        ImageResource fill = this.brush(flags, this.reader.readUInt());
        Object path = this.objects.get(flags & 0xFF);
        if (path instanceof PathObject) {
            BezierPath[] figures = this.figures((PathObject) path);
            for (BezierPath f : figures) {
                f.setClosed(true);
            }
            this.paint(figures, fill, null, 0);
        }
    }

    private void drawPath(int flags) {
        Pen pen = this.pen(this.reader.readInt());
        Object path = this.objects.get(flags & 0xFF);
        if (path instanceof PathObject) {
            this.paint(this.figures((PathObject) path), null, this.stroke(pen), 0);
        }
    }

    private void drawBeziers(int flags) {
        int count = this.reader.readInt();
        Point[] points = this.surface.map(this.readPoints(count, flags));
        if (points.length < 4) {
            return;
        }
        BezierPath p = new BezierPath();
        for (int i = 1; i + 2 < points.length; i += 3) {
            p.addCurve(new CurveSegment(points[i - 1], points[i], points[i + 1], points[i + 2]));
        }
        this.paint(new BezierPath[] { p }, null, this.stroke(this.pen(flags & 0xFF)), 1);
    }

    /**
     * The cardinal spline through points (in points of the drawing) as Bezier curves, GDI+'s way:
     * between p[i] and p[i+1] the controls are p[i] + (p[i+1] - p[i-1]) * tension / 3 and p[i+1] -
     * (p[i+2] - p[i]) * tension / 3, the ends repeated for an open curve and wrapped for a closed
     * one; segments first to first + count - 1.
     */
    private static BezierPath spline(Point[] p, float tension, boolean closed, int first, int count) {
        BezierPath path = new BezierPath();
        int n = p.length;
        float k = tension / 3f;
        for (int i = first; i < first + count; i++) {
            Point p0 = p[closed ? (i - 1 + n) % n : Math.max(i - 1, 0)];
            Point p1 = p[i % n];
            Point p2 = p[closed ? (i + 1) % n : Math.min(i + 1, n - 1)];
            Point p3 = p[closed ? (i + 2) % n : Math.min(i + 2, n - 1)];
            Point c1 = new Point(p1.getX() + (p2.getX() - p0.getX()) * k, p1.getY() + (p2.getY() - p0.getY()) * k);
            Point c2 = new Point(p2.getX() - (p3.getX() - p1.getX()) * k, p2.getY() - (p3.getY() - p1.getY()) * k);
            path.addCurve(new CurveSegment(p1, c1, c2, p2));
        }
        path.setClosed(closed);
        return path;
    }

    /**
     * FillClosedCurve: the brush, the tension, then the points of a closed cardinal spline (fill
     * mode winding when bit 13 is set).
     */
    private void fillClosedCurve(int flags) {
        ImageResource fill = this.brush(flags, this.reader.readUInt());
        float tension = this.reader.readFloat();
        int count = this.reader.readInt();
        Point[] points = this.surface.map(this.readPoints(count, flags));
        if (points.length >= 2) {
            this.paint(new BezierPath[] { spline(points, tension, true, 0, points.length) }, fill, null,
                    (flags & 0x2000) != 0 ? 1 : 0);
        }
    }

    /**
     * DrawClosedCurve: the tension and the points of a closed cardinal spline, outlined with the pen
     * of the flags.
     */
    private void drawClosedCurve(int flags) {
        float tension = this.reader.readFloat();
        int count = this.reader.readInt();
        Point[] points = this.surface.map(this.readPoints(count, flags));
        if (points.length >= 2) {
            this.paint(new BezierPath[] { spline(points, tension, true, 0, points.length) }, null,
                    this.stroke(this.pen(flags & 0xFF)), 1);
        }
    }

    /**
     * DrawCurve: the tension, the first segment and the segment count, then the points of an open
     * cardinal spline, outlined with the pen of the flags.
     */
    private void drawCurve(int flags) {
        float tension = this.reader.readFloat();
        int offset = this.reader.readInt();
        int segments = this.reader.readInt();
        int count = this.reader.readInt();
        Point[] points = this.surface.map(this.readPoints(count, flags));
        if (points.length >= 2 && offset >= 0 && offset + segments <= points.length - 1) {
            this.paint(new BezierPath[] { spline(points, tension, false, offset, segments) }, null,
                    this.stroke(this.pen(flags & 0xFF)), 1);
        }
    }

    /**
     * An image placed in world rectangle destination: a group with the world to points transform
     * holding the image.
     */
    private void placeImage(byte[] image, Rect3 destination, Transform extra) {
        if (image == null) {
            return;
        }
        DrawGroup group = new DrawGroup();
        Transform t = extra != null ? PlaybackState.copyOf(extra) : new Transform();
        t.multiply(this.surface.toOutput(), 1);
        group.setTransform(t);
        group.add(new PlacedShape(new Point(destination.getX(), destination.getY()),
                new Size(destination.getWidth(), destination.getHeight()), image));
        this.surface.add(group);
        this.content = true;
    }

    /**
     * DrawImage: the part of the image in the source rectangle (pixels) drawn into the destination.
     */
    private void drawImage(int flags) {
        Object image = this.objects.get(flags & 0xFF);
        this.reader.readInt();
        int sourceUnit = this.reader.readInt();
        Rect3 source = this.readRectF();
        Rect3 destination = this.readRect((flags & 0x4000) != 0);
        if (image instanceof byte[]) {
            byte[] data = sourceUnit == 2 ? PlaybackCanvas.crop((byte[]) image, source) : (byte[]) image;
            this.placeImage(data, destination, null);
        }
    }

    /**
     * DrawImagePoints: the image fills the parallelogram of three points (upper left, upper right,
     * lower left).
     */
    private void drawImagePoints(int flags) {
        Object image = this.objects.get(flags & 0xFF);
        this.reader.readInt();
        int sourceUnit = this.reader.readInt();
        Rect3 source = this.readRectF();
        if (image instanceof byte[] && sourceUnit == 2) {
            image = PlaybackCanvas.crop((byte[]) image, source);
        }
        int count = this.reader.readInt();
        Point[] p = this.readPoints(count, flags);
        if (!(image instanceof byte[]) || p.length < 3) {
            return;
        }
        // unit square -> parallelogram
        Transform t = new Transform(p[1].getX() - p[0].getX(), p[1].getY() - p[0].getY(), p[2].getX() - p[0].getX(),
                p[2].getY() - p[0].getY(), p[0].getX(), p[0].getY());
        this.placeImage((byte[]) image, new Rect3(0, 0, 1, 1), t);
    }

    private TextFont textFont(Font font) {
        float size = font.unit == 0 ? font.emSize : this.surface.sizeToWorld(font.emSize, font.unit);
        return TextFont.create(font.family, size, (font.style & 2) != 0 ? 8 : 0);
    }

    /**
     * DrawString: the text from the top left of its layout rectangle.
     */
    private void drawString(int flags) {
        Object f = this.objects.get(flags & 0xFF);
        ImageResource brush = this.brush(flags, this.reader.readUInt());
        Object format = this.objects.get(this.reader.readInt());
        int length = this.reader.readInt();
        Rect3 layout = this.readRectF();
        String text = new String(this.reader.readBytes(2 * length), StandardCharsets.UTF_16LE);
        if (!(f instanceof Font) || text.length() == 0) {
            return;
        }
        float x = layout.getX();
        float y = layout.getY();
        if (format instanceof int[]) {
            // align within the layout rectangle, or about its corner when it has no size
            int[] align = (int[]) format;
            TextFont tf = this.textFont((Font) f);
            float width = TextFont.measureTextKerned(text, tf).getWidth();
            float height = tf.getAscent() + tf.getDescent();
            if (align[0] == 1) {
                x += (layout.getWidth() - width) / 2f;
            } else if (align[0] == 2) {
                x += layout.getWidth() - width;
            }
            if (align[1] == 1) {
                y += (layout.getHeight() - height) / 2f;
            } else if (align[1] == 2) {
                y += layout.getHeight() - height;
            }
        }
        this.text((Font) f, brush, new Point(x, y), text, null);
    }

    private void text(Font font, ImageResource brush, Point topLeft, String text, Transform extra) {
        Color2 color = brush instanceof ColorFill ? ((ColorFill) brush).getColor() : Color2.BLACK;
        TextItem item = new TextItem(this.textFont(font), color, topLeft, text, (font.style & 2) != 0, (font.style & 1) != 0);
        if (extra != null) {
            item.applyTransform(extra);
        }
        item.applyTransform(this.surface.toOutput());
        this.surface.add(item);
        this.content = true;
    }

    /**
     * DrawDriverString: glyphs at base line positions. With option bit 0 the glyphs are characters,
     * otherwise glyph indexes of the font, turned back into characters. With option bit 2 only the
     * first position counts and the glyphs follow at their advances.
     */
    private void drawDriverString(int flags) {
        Object f = this.objects.get(flags & 0xFF);
        ImageResource brush = this.brush(flags, this.reader.readUInt());
        int options = this.reader.readInt();
        int matrixPresent = this.reader.readInt();
        int count = this.reader.readInt();
        int[] glyphs = new int[count];
        for (int i = 0; i < count; i++) {
            glyphs[i] = this.reader.readShort() & 0xFFFF;
        }
        Point[] positions = new Point[count];
        for (int i = 0; i < count; i++) {
            float x = this.reader.readFloat();
            float y = this.reader.readFloat();
            positions[i] = new Point(x, y);
        }
        Transform extra = matrixPresent != 0 ? this.reader.readMatrix() : null;
        if (!(f instanceof Font) || count == 0) {
            return;
        }
        Font font = (Font) f;
        StringBuilder text = new StringBuilder();
        FontEncoding encoding = (options & 1) != 0 ? null
                : FontRegistry.getInstance().loadGrid(font.family, font.style & 3, false).getEncoding();
        for (int g : glyphs) {
            text.appendCodePoint(encoding == null ? g : encoding.getGlyph(g).getCode());
        }
        TextFont tf = this.textFont(font);
        if ((options & 4) != 0) {
            this.text(font, brush, new Point(positions[0].getX(), positions[0].getY() - tf.getAscent()), text.toString(), extra);
            return;
        }
        for (int i = 0; i < count; i++) {
            this.text(font, brush, new Point(positions[i].getX(), positions[i].getY() - tf.getAscent()),
                    text.substring(text.offsetByCodePoints(0, i), text.offsetByCodePoints(0, i + 1)), extra);
        }
    }

    /**
     * BeginContainer: the source rectangle maps onto the destination rectangle (both in the unit
     * of the flags' low byte).
     */
    private void beginContainer(int flags) {
        Rect3 destination = this.readRectF();
        Rect3 source = this.readRectF();
        long id = this.reader.readUInt();
        float sx = source.getWidth() == 0 ? 1f : destination.getWidth() / source.getWidth();
        float sy = source.getHeight() == 0 ? 1f : destination.getHeight() / source.getHeight();
        Transform t = new Transform(sx, 0f, 0f, sy, destination.getX() - source.getX() * sx, destination.getY() - source.getY() * sy);
        this.surface.beginContainer(id, t);
    }

    /**
     * SetClipRect: combine mode in bits 8-11 (0 replace, 1 intersect; others replace).
     */
    private void setClipRect(int flags) {
        Rect3 rect = this.readRectF();
        FilledShape clip = new FilledShape();
        clip.addPath(this.outline(corners(rect), true));
        this.surface.clip(clip, ((flags >> 8) & 0xF) == 1);
    }

    private void setClipPath(int flags) {
        Object path = this.objects.get(flags & 0xFF);
        if (!(path instanceof PathObject)) {
            return;
        }
        FilledShape clip = new FilledShape();
        for (BezierPath f : this.figures((PathObject) path)) {
            f.setClosed(true);
            clip.addPath(f);
        }
        this.surface.clip(clip, ((flags >> 8) & 0xF) == 1);
    }
}
