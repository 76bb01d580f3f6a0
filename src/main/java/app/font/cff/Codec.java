/*
 * Replays a stream of numbered drawing records against a canvas and a drawing state, both supplied
 * by the base processor. processOperator is the single entry point: it dispatches each record type
 * to a private handler. Each handler pulls that record's fields from reader() in stream order and
 * then either updates state() (colours, modes, window and viewport mapping, transforms, selected
 * objects) or issues drawing calls on canvas(). A current point is shared between handlers, so
 * "to"-style records continue from where the last one ended. The flags field lets an embedded
 * block turn ordinary playback on or off.
 */
package app.font.cff;

import app.core.Color2;
import static app.layout.ConverterFactory.FORMAT_PNG;
import app.font.cff.RenderTarget;
import app.font.cff.EmbeddedContentParser;
import app.layout.BuilderResults;
import app.layout.ColorFill;
import app.layout.ConverterFactory;
import app.layout.DocumentConverter;
import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;
import app.layout.Transform;
import app.layout.ByteBuffer2;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays back drawing records read from a record stream, passing them on to the
 * canvas and to the current drawing state.
 */
public class Codec extends BaseContentProcessor {

    // bit 1: records are played back, bit 2: embedded record blocks are parsed
    private int flags;

    /**
     * Reused for every embedded block: it is reset before each parse, and its result and DPI are
     * read back afterwards.
     */
    private RenderTarget surface;

    /**
     * Creates a processor for the given context and options.
     */
    public Codec(ProcessingContext context, RenderOptions options) {
        super(context, options);
        // Gives 3 (playback plus embedded parsing) only when the settings both support and enable
        // embedded content; otherwise 1, which plays records back but skips embedded blocks.
        flags = context.settings().supportsEmbeddedContent() && context.settings().isEmbeddedContentEnabled() ? 3 : 1;
        surface = new RenderTarget();
        surface.setActive(true);
    }

    private void setViewportOrgEx() {
        // The origin changes the window-to-viewport mapping, so the state recalculates its derived
        // transform right after.
        setViewportOrigin(reader().readPoint());
        state().recalculate();
    }

    private void setWorldTransform() {
        Transform matrix = reader().readMatrix();

        // The canvas keeps its own copy of the transform, so it must be refreshed after the
        // state's world transform is replaced.
        state().setWorldTransform(matrix);

        canvas().refreshTransform();
    }

    private void setViewportExtEx() {
        Size s = reader().readSize();

        // The extent is stored both on the processor and in the state, and the mapping is
        // recalculated from the state's copy.
        setViewportExtent(s);
        state().setViewportSize(s);
        state().recalculate();
    }

    private void beginPath() {
        canvas().beginPath();
    }

    private void scaleViewportExtEx() {
        // Scales the initial viewport extent, not the current one, so repeated scale records do
        // not compound through this path.
        setViewportExtent(scaleRectangle(initialViewport().getExtent()));
        state().recalculate();
    }

    private void endPath() {
        canvas().endPath();
    }

    private void setTextAlign() {
        // Masking to 32 bits and casting back to int keeps the same bit pattern, so an alignment
        // value with the top bit set stays intact.
        state().setTextAlign((int) (reader().readUInt() & 0xffffffffL));
    }

    private void closeFigure() {
        canvas().closeFigure();
    }

    private void setTextColor() {
        state().setTextColor(reader().readColor());
    }

    private void fillPath() {
        canvas().fillPath();
    }

    private void setBkMode() {
        state().setBackgroundMode(reader().readInt());
    }

    private void strokePath() {
        canvas().strokePath();
    }

    private void setBkColor() {
        state().setBackgroundColor(reader().readColor());
    }

    private void strokeAndFillPath() {
        canvas().strokeAndFillPath();
    }

    private void setRop2() {
        state().setRop2(reader().readInt());
    }

    private void setIcmMode() {
        state().setIcmMode(reader().readInt());
    }

    private void extTextOutA() {
        // Parses the same record layout as the wide-text variant, so the handling is shared.
        extTextOutW();
    }

    private void extSelectClipRgn() {
        // A zero size means the record carries no rectangle data, and the region stays null.
        int regionDataSize = reader().readInt();

        FilledShape region;
        // Only mode 5 is handled; any other mode returns without touching the clip, after the two
        // leading ints have been read.
        if (reader().readInt() != 5)
            return;

        region = null;

        if (regionDataSize > 0) {
            // The header holds four unsigned values, and only the third one, the rectangle count,
            // is kept.
            reader().readUInt();
            reader().readUInt();
            long rectCount = reader().readUInt();
            reader().readUInt();

            // The bounding rectangle is read only so that the reader moves past it to the first
            // rectangle of the list.
            Rect3.fromBounds(reader().readInt(),
                    reader().readInt(),
                    reader().readInt(),
                    reader().readInt());

            // Only the first rectangle becomes the clip region. With a count of zero the region
            // stays null, and null is passed to the canvas.
            if ((rectCount & 0xffffffffL) > 0)
                region = FilledShape.fromRect(Rect3.fromBounds(reader().readInt(),
                        reader().readInt(),
                        reader().readInt(),
                        reader().readInt()));
        }

        canvas().setClipRegion(5, region);
    }

    private void showTextSegment() {
        // Reads one text run: origin, character count, an ignored int, options, clip rectangle,
        // another ignored int, then the characters.
        Point p = reader().readPoint();
        int length = reader().readInt();
        reader().readInt();
        int mode = reader().readInt();
        Rect3 clipRect = reader().readBounds();
        String word;

        // Option value 2 paints the clip rectangle with the state's background colour before the
        // text. Alpha is forced to 255, so it is always opaque.
        if (mode == 2) {
            ColorFill fill = new ColorFill(
                    Color2.argb(255,
                            state().backgroundColor().getRed() & 0xff,
                            state().backgroundColor().getGreen() & 0xff,
                            state().backgroundColor().getBlue() & 0xff));

            canvas().fillRectangle(clipRect, fill);
        }

        reader().readInt();
        // The string is read before the length test, so an empty run still consumes its fields and
        // leaves the reader on the next run.
        word = reader().readString(length);
        if (length == 0)
            return;

        canvas().drawString(p, word);
    }

    private void intersectClipRect() {
        Rect3 bounds = reader().readBounds();
        // Both corners start at the rectangle's location, and the second is then moved by width
        // and height. Example: bounds at (10,20) of size 30x40 give corners (10,20) and (40,60)
        // before transformation.
        Point[] pts = new Point[]{bounds.getLocation(),
                bounds.getLocation()};
        pts[1].setX(pts[1].getX() + bounds.getWidth());
        pts[1].setY(pts[1].getY() + bounds.getHeight());
        // Transforming both corners maps the logical rectangle into the space the canvas clips in.
        // The size is taken from the transformed corners, so scaling is carried through.
        state().pointTransform().transformPoints(pts);

        Rect3 r = new Rect3(
                pts[0],
                new Size(pts[1].getX() - pts[0].getX(),
                        pts[1].getY() - pts[0].getY()));

        canvas().intersectClip(r);
    }

    private void extTextOutW() {
        reader().readBounds();
        int graphicsMode = reader().readInt();
        float scaleX = reader().readFloat();
        float scaleY = reader().readFloat();
        // The state is saved so that the per-record scale factors below apply only to this text
        // and are undone by restoreState. This holds even when readExtendedText returns early for
        // an empty string.
        saveState();

        if (graphicsMode == 1) {
            // A zero scale would collapse the text, so it is treated as 1.0. The factors are
            // applied only when the graphics mode read is 1.
            state().setScaleX(scaleX == 0 ? 1.0F : scaleX);
            state().setScaleY(scaleY == 0 ? 1.0F : scaleY);
        }

        // 36 is the count of bytes in front of the text block that readExtendedText adds to when
        // it works out where the character data ends.
        readExtendedText(36);
        restoreState();
    }

    private void polyTextOutW() {
        showTextRuns();
    }

    private void showTextRuns() {
        reader().readBounds();
        // This first count is overwritten: the loop runs on the int read after the two scale
        // floats.
        int count = reader().readInt();
        reader().readFloat();
        reader().readFloat();

        count = reader().readInt();

        // Each iteration parses and draws one complete run, so the reader must end exactly after a
        // run for the next to parse.
        for (int x = 0; x < count; x++)
            showTextSegment();
    }

    private void drawRectangle() {
        Rect3 bounds = reader().readBounds();
        canvas().drawRectangle(bounds);
    }

    private void drawRoundRectangle() {
        Rect3 bounds = reader().readBounds();
        Size s = reader().readSize();
        canvas().drawRoundRectangle(bounds, s);
    }

    private void moveTo() {
        // Opening a new figure first keeps the move from joining the previous figure with a line.
        canvas().startFigure();
        setCurrentPoint(reader().readPoint());
    }

    /**
     * Maps glyph indices of the current font back to characters.
     */
    private String decodeGlyphIds(int[] gids) {
        // Each glyph index is mapped through the current font's encoding to a code, and GlyphTable
        // turns that code into a character. A font must already be selected.
        FontEncoding encoding = state().currentFont().getFontData().getEncoding();
        StringBuilder sb = new StringBuilder(gids.length);

        for (int aGid : gids) {
            int dec = encoding.getGlyph(aGid).getCode();
            sb.append(GlyphTable.getInstance().getCharacter(dec));
        }

        return BuilderResults.asString(sb);
    }

    private void readExtendedText(int length) {
        // Same field order as showTextSegment, except that an extra int between the options and
        // the characters is kept as the offset of the width data.
        Point origin = reader().readPoint();
        int strLen = reader().readInt();
        reader().readInt();
        int mode = reader().readInt();
        Rect3 clipRect = reader().readBounds();
        String word;

        if (mode == 2) {
            ColorFill fill = new ColorFill(
                    Color2.argb(255,
                            state().backgroundColor().getRed() & 0xff,
                            state().backgroundColor().getGreen() & 0xff,
                            state().backgroundColor().getBlue() & 0xff));
            canvas().fillRectangle(clipRect, fill);
        }

        // offset of the character data from the start of the record
        length += 8 + 4 + 4 + 4 + 16;
        // The value read here is compared with the running byte count to decide whether character
        // widths follow the text.
        int size = reader().readInt();
        // Example: starting from 36, the fixed fields bring length to 72, this adds 4 for 76, and
        // five characters add 10, giving 86 bytes before any widths.
        length += 4;

        // Option bit 0x10 means the text is stored as 16-bit glyph indices, which are decoded
        // through the font. Otherwise it is read as a string. Either way the text takes two bytes
        // per character.
        if ((mode & 0x10) != 0) {
            int[] glyphIds = reader().readShorts(strLen);
            word = decodeGlyphIds(glyphIds);
            length += strLen * 2;
        } else {
            word = reader().readString(strLen);
            length += strLen * 2;
        }

        if (strLen == 0)
            return;

        // Widths are read only when the width data starts at or after the end of the text and bits
        // 0x2080 are clear. Any bytes between the text and the widths are skipped first.
        if (size >= length
                && ((mode & 0x2080)) == 0)
            try {
                reader().readBytes(size - length);

                state().setCharWidths(new long[strLen]);

                for (int x = 0; x < strLen; x++)
                    state().getCharWidths()[x] = reader().readUInt();
            } catch (Exception ignore) {
                // If reading the widths fails, the widths are cleared to null, so the string is
                // still drawn without per-character widths.
                state().setCharWidths(null);
            }

        canvas().drawString(origin, word);
    }

    private Point[] prependCurrentPoint(Point[] points) {
        Point[] tpoints = new Point[points.length + 1];

        // The current point becomes the first vertex, so a "to"-style polyline or curve starts
        // where the last drawing ended.
        tpoints[0] = currentPoint();
        System.arraycopy(points, 0, tpoints, 1, points.length);
        return tpoints;
    }

    private void lineTo() {
        Point p = reader().readPoint();

        canvas().lineTo(p);
        // Updating the current point lets the next line, polyline or curve continue from this
        // endpoint.
        setCurrentPoint(p);
    }

    private void setPointColor() {
        Point p = reader().readPoint();
        Color2 c = reader().readColor();

        canvas().setPixel(p, c);
    }

    private void drawEllipse() {
        Rect3 r = reader().readBounds();
        // Negative sizes become positive while the location is kept. Example: width -20 becomes 20
        // from the same x.
        Rect3 r2 = new Rect3(r.getX(), r.getY(), Math.abs(r.getWidth()), Math.abs(r.getHeight()));

        canvas().drawEllipse(r2);
    }

    private void drawChord() {
        Rect3 bounds = reader().readBounds();
        Point start = reader().readPoint();
        Point end = reader().readPoint();

        canvas().drawChord(bounds, start, end);
    }

    private void drawPie() {
        Rect3 bounds = reader().readBounds();
        Point start = reader().readPoint();
        Point end = reader().readPoint();

        canvas().drawPie(bounds, start, end);
    }

    private void createBrushIndirect() {
        // Each created object is registered through addObject, so later select and delete records
        // can refer to it by index.
        BrushObject brush = new BrushObject();
        brush.read(reader());
        addObject(brush);
    }

    private void createDibPatternBrush() {
        BrushObject brush = new BrushObject();
        brush.readPattern(reader());
        addObject(brush);
    }

    private void createMonoBrush() {
        // Uses the same reading path as pattern brushes.
        createDibPatternBrush();
    }

    private void createFontIndirect() {
        FontObject font = new FontObject();
        font.read(reader());
        addObject(font);
    }

    private void createPenIndirect() {
        PenObject pen = new PenObject();
        pen.read(reader());
        addObject(pen);
    }

    private void extCreatePen() {
        PenObject pen = new PenObject();
        pen.readExtended(reader());
        addObject(pen);
    }

    private void createPaletteObject() {
        PaletteObject palette = new PaletteObject();
        palette.read(reader());
        addObject(palette);
    }

    private void selectObject() {
        // The index is read as unsigned, so stock-object values with the high bit set are passed
        // through intact.
        state().selectObject(reader().readUInt());
    }

    private void deleteObject() {
        removeObject(reader().readUInt());
    }

    private void gradientFill() {
        reader().readBounds();
        // Vertices are read as a group before the shapes, and mode 2 chooses triangle shapes; any
        // other mode reads rectangle shapes.
        int vertexCount = reader().readInt();
        int shapeCount = reader().readInt();
        int mode = reader().readInt();

        List<ColorEntry> vertexList = new ArrayList<ColorEntry>();
        for (int i = 0; i < vertexCount; i++)
            vertexList.add(new ColorEntry(reader()));
        ColorEntry[] vertices = vertexList.toArray(new ColorEntry[0]);

        List<GradientShape> shapes = new ArrayList<GradientShape>();
        for (int i = 0; i < shapeCount; i++) {
            if (mode == 2)
                shapes.add(new TriangleFace(reader(), canvas()));
            else
                shapes.add(new RectangleGradient(reader(), canvas()));
        }

        // Vertices are attached only after every shape record has been read, so the reader has
        // consumed the whole record before any shape is filled.
        for (GradientShape shape : shapes)
            shape.applyVertices(vertices);
    }

    private void processEmbeddedContent() {
        reader().readUInt();
        // The first value is skipped and the second is the signature. Both are then stepped back
        // over, so the embedded parser starts at the first of them.
        int signature = (int) (reader().readUInt() & 0xffffffffL);
        // rewind so the embedded parser starts at the record data
        reader().getStream().seek(reader().getStream().getPosition() - 8L);

        if (signature == 726027589) {
            // A block with the matching signature is parsed only when the embedded bit is set;
            // otherwise it is ignored, while playback stays as it was.
            if ((flags & 2) != 2)
                return;

            surface.reset();
            EmbeddedContentParser parser = new EmbeddedContentParser(context(), (BinaryRecordReader) reader(), surface);
            parser.parse();
            // The parser decides whether ordinary records are played back after this block, by
            // setting or clearing bit 1. processOperator always lets this record type through, so
            // a later block can turn playback back on.
            flags = parser.shouldRender() ? flags | 1 : flags & ~1;

            if (parser.hasContent() || parser.shouldRender()) {
                EmbeddedDrawing drawing = new EmbeddedDrawing();
                drawing.setTransform(new Transform());
                // Scales from the target's DPI to 72 units per inch. Example: 144 DPI gives a
                // factor of 2.
                drawing.getTransform().scale(surface.getDpiX() / 72.0F, surface.getDpiY() / 72.0F);
                drawing.setContent(surface.getResult());
                canvas().addEmbeddedContent(drawing);
            }
        }
    }

    private Size scaleRectangle(Size size) {
        // Reads two numerator and denominator pairs: the second value is divided by the first for
        // height, and the fourth by the third for width.
        int first = reader().readInt();
        int second = reader().readInt();
        int third = reader().readInt();
        int fourth = reader().readInt();

        // A zero denominator would divide by zero, so the record is rejected with an exception.
        if (first == 0 || third == 0)
            throw ExceptionFactory.create(6, "Invalid scale values.");

        // Example: extent 100x200 with values 2,3,4,5 gives width 100*5/4 = 125 and height 200*3/2
        // = 300.
        return new Size(size.getWidth() * fourth / third, size.getHeight() * second / first);
    }

    private void drawPolyline(int mode) {
        reader().readBounds();
        Point[] points;

        // Mode bit 1 selects 16-bit coordinates, and bit 4 selects starting at the current point.
        if (hasShortPoints(mode))
            points = reader().readShortPoints();
        else
            points = reader().readPoints();

        if (points.length < 1)
            return;

        if (startsAtCurrentPoint(mode)) {
            Point[] all = prependCurrentPoint(points);
            canvas().drawPolyline(all);
            // The current point moves to the last vertex drawn, so the next "to" record continues
            // from there.
            setCurrentPoint(all[all.length - 1]);
        } else {
            canvas().drawPolyline(points);
        }
    }

    private void drawPolyBezier(int mode) {
        // The canvas receives the record's bounds before the points are read.
        canvas().setBezierBounds(reader().readBounds());
        Point[] points;

        if (hasShortPoints(mode))
            points = reader().readShortPoints();
        else
            points = reader().readPoints();

        if (points.length < 1)
            return;

        if (startsAtCurrentPoint(mode)) {
            Point[] all = prependCurrentPoint(points);
            canvas().drawBeziers(all);
            setCurrentPoint(all[all.length - 1]);
        } else {
            canvas().drawBeziers(points);
        }
    }

    private void drawPolyPolyline(int mode) {
        reader().readBounds();

        if (hasShortPoints(mode))
            canvas().drawPolylines(reader().readShortPointGroups());
        else
            canvas().drawPolylines(reader().readPointGroups());
    }

    private void drawPolygon(int mode) {
        reader().readBounds();

        if (hasShortPoints(mode))
            canvas().drawPolygon(reader().readShortPoints());
        else
            canvas().drawPolygon(reader().readPoints());
    }

    private void drawPolyPolygon(int mode) {
        reader().readBounds();

        if (hasShortPoints(mode))
            canvas().drawPolygons(reader().readShortPointGroups());
        else
            canvas().drawPolygons(reader().readPointGroups());
    }

    private void polyDraw(int mode) {
        reader().readBounds();
        // The count gives both how many points and how many one-byte type values follow, in that
        // order.
        int count = reader().readInt();
        Point[] points;

        if (hasShortPoints(mode))
            points = reader().readShortPointArray(count);
        else
            points = reader().readPointArray(count);

        int[] types = reader().readUnsignedBytes(count);
        int index = 0;

        do {
            // Both bits 2 and 4 set means a move: only the current point changes and nothing is
            // drawn.
            if ((types[index] & 6) == 6) {
                setCurrentPoint(points[index]);
            } else {
                if ((types[index] & 2) == 2) {
                    canvas().lineTo(points[index]);
                    setCurrentPoint(points[index]);

                    // Bit 1 on a line point closes the figure after the line. Otherwise continue
                    // jumps to the loop test, which still advances the index.
                    if ((types[index] & 1) != 1)
                        continue;
                } else {
                    if ((types[index] & 4) != 4)
                        throw new UnsupportedOperationException("PointsType = " + types[index]);

                    // A curve uses the current point plus three consecutive points. Two index
                    // steps here and the loop's own step consume all three.
                    Point[] curve = new Point[4];
                    curve[0] = currentPoint();
                    curve[1] = points[index];
                    index++;
                    curve[2] = points[index];
                    index++;
                    curve[3] = points[index];
                    canvas().drawBeziers(curve);
                    setCurrentPoint(points[index]);

                    // The close bit is checked on the last point of the curve, which is where the
                    // index now stands.
                    if ((types[index] & 1) != 1)
                        continue;
                }

                canvas().closeFigure();
            }
        } while (++index < count);
    }

    @Override
    protected void processOperator(Operator op) {
        // With playback off, every record type except the embedded-content type is skipped, so
        // only an embedded block can change the flag back.
        if ((flags & 1) != 1) {
            if (op.getType() != 70)
                return;
        }

        switch (op.getType()) {
            // Types 2 to 8 use full-size coordinates. Types 5 and 6 pass mode 4, so they start at
            // the current point.
            case 2:
                drawPolyBezier(0);
                break;
            case 3:
                drawPolygon(0);
                break;
            case 4:
                drawPolyline(0);
                break;
            case 5:
                drawPolyBezier(4);
                break;
            case 6:
                drawPolyline(4);
                break;
            case 7:
                drawPolyPolyline(0);
                break;
            case 8:
                drawPolyPolygon(0);
                break;
            case 9:
                setWindowExtEx();
                break;
            case 10:
                setWindowOrgEx();
                break;
            case 11:
                setViewportExtEx();
                break;
            case 12:
                setViewportOrgEx();
                break;
            // Reads and discards the brush origin, so the state is left unchanged.
            case 13:
                skipBrushOrigin();
                break;
            case 15:
                setPointColor();
                break;
            case 17:
                setMapMode();
                break;
            case 18:
                setBkMode();
                break;
            case 19:
                setPolyFillMode();
                break;
            case 20:
                setRop2();
                break;
            case 21:
                setStretchBltMode();
                break;
            case 22:
                setTextAlign();
                break;
            case 24:
                setTextColor();
                break;
            case 25:
                setBkColor();
                break;
            case 27:
                moveTo();
                break;
            case 30:
                intersectClipRect();
                break;
            case 31:
                scaleViewportExtEx();
                break;
            case 32:
                scaleWindowExtEx();
                break;
            case 33:
                saveDc();
                break;
            case 34:
                restoreDc();
                break;
            case 35:
                setWorldTransform();
                break;
            case 36:
                modifyWorldTransform();
                break;
            case 37:
                selectObject();
                break;
            case 38:
                createPenIndirect();
                break;
            case 39:
                createBrushIndirect();
                break;
            case 40:
                deleteObject();
                break;
            case 42:
                drawEllipse();
                break;
            case 43:
                drawRectangle();
                break;
            case 44:
                drawRoundRectangle();
                break;
            case 45:
                drawArc(0);
                break;
            case 46:
                drawChord();
                break;
            case 47:
                drawPie();
                break;
            case 49:
                createPaletteObject();
                break;
            case 54:
                lineTo();
                break;
            case 55:
                drawArc(4);
                break;
            case 56:
                polyDraw(0);
                break;
            // Arc direction and miter limit are read and dropped without affecting drawing.
            case 57:
                skipArcDirection();
                break;
            case 58:
                skipMiterLimit();
                break;
            case 59:
                beginPath();
                break;
            case 60:
                endPath();
                break;
            case 61:
                closeFigure();
                break;
            case 62:
                fillPath();
                break;
            case 63:
                strokeAndFillPath();
                break;
            case 64:
                strokePath();
                break;
            case 67:
                selectClipPath();
                break;
            case 70:
                processEmbeddedContent();
                break;
            case 75:
                extSelectClipRgn();
                break;
            case 76:
                bitBlt();
                break;
            case 77:
                stretchBlt();
                break;
            case 81:
                stretchDiBits();
                break;
            case 82:
                createFontIndirect();
                break;
            case 83:
                extTextOutA();
                break;
            case 84:
                extTextOutW();
                break;
            // Types 85 to 92 are the 16-bit-coordinate counterparts of types 2 to 8 and 56. Types
            // 88 and 89 combine 16-bit coordinates with starting at the current point.
            case 85:
                drawPolyBezier(1);
                break;
            case 86:
                drawPolygon(1);
                break;
            case 87:
                drawPolyline(1);
                break;
            case 88:
                drawPolyBezier(5);
                break;
            case 89:
                drawPolyline(5);
                break;
            case 90:
                drawPolyPolyline(1);
                break;
            case 91:
                drawPolyPolygon(1);
                break;
            case 92:
                polyDraw(1);
                break;
            case 93:
                createMonoBrush();
                break;
            case 94:
                createDibPatternBrush();
                break;
            case 95:
                extCreatePen();
                break;
            case 96:
                showTextRuns();
                break;
            case 97:
                polyTextOutW();
                break;
            case 98:
                setIcmMode();
                break;
            case 114:
                alphaBlend();
                break;
            case 118:
                gradientFill();
                break;
            // Unlisted record types are ignored here.
            default:
                break;
        }
    }

    private void selectClipPath() {
        int mode = reader().readInt();

        canvas().selectClipPath(mode);
    }

    private void drawArc(int mode) {
        Rect3 r = reader().readBounds();
        Point start = reader().readPoint();
        Point end = reader().readPoint();

        canvas().drawArc(r, start, end);

        // Only the "to" variant (mode 4) moves the current point to the arc's end point.
        if ((mode & 4) == 4)
            setCurrentPoint(end);
    }

    private void saveDc() {
        // The canvas is saved before the state, and restoreDc undoes them in reverse order, so the
        // two stacks stay nested.
        canvas().save();
        saveState();
    }

    private static boolean hasShortPoints(int value) {
        return (value & 1) == 1;
    }

    private void restoreDc() {
        restoreState();
        canvas().restore();
    }

    private void skipMiterLimit() {
        reader().readFloat();
    }

    private void setMapMode() {
        state().setMapMode(reader().readInt());
        state().recalculate();
    }

    private static boolean startsAtCurrentPoint(int value) {
        return (value & 4) == 4;
    }

    private void skipArcDirection() {
        reader().readInt();
    }

    private void stretchDiBits() {
        // The record starts 8 bytes before the current position. Bitmap offsets in the record are
        // relative to that start.
        long start = reader().getStream().getPosition() - 8;
        reader().readBounds();

        int destX = reader().readInt();
        int destY = reader().readInt();
        int srcX = reader().readInt();
        int srcY = reader().readInt();
        int srcWidth = reader().readInt();
        int srcHeight = reader().readInt();

        int offset = reader().readInt();
        int length = reader().readInt();
        int offsetBits = reader().readInt();
        int lengthBits = reader().readInt();

        reader().readInt();
        long rasterOp = reader().readInt();

        int destWidth = reader().readInt();
        int destHeight = reader().readInt();

        Rect3 destArea = new Rect3(destX, destY, destWidth, destHeight);

        // A record without bitmap bits draws an empty image over the target area and reads no
        // pixel data.
        if (lengthBits == 0) {
            canvas().drawEmptyImage(destArea);
            return;
        }

        // These two raster-operation values set the canvas's inverted flag before the image is
        // drawn.
        if (rasterOp == 8913094L
                || rasterOp == 5898313L)
            canvas().inverted = true;

        byte[] image = ImageFactory.extractBitmap(reader(), start + offset, length, start
                + offsetBits, lengthBits);

        Rect3 sourceArea = new Rect3(srcX, srcY, srcWidth, srcHeight);

        canvas().drawImage(sourceArea, destArea, image);
    }

    private void setPolyFillMode() {
        state().setPolyFillMode((int) (reader().readUInt() & 0xffffffffL));
    }

    private void stretchBlt() {
        long start = reader().getStream().getPosition() - 8;
        reader().readBounds();

        int destX = reader().readInt();
        int destY = reader().readInt();
        int destWidth = reader().readInt();
        int destHeight = reader().readInt();
        // The raster operation is kept as an unsigned 32-bit value so the comparisons below match
        // exactly.
        long rasterOp = reader().readUInt() & 0xffffffffL;
        int srcX = reader().readInt();
        int srcY = reader().readInt();
        Transform matrix = reader().readMatrix();
        Color2 background = reader().readColor();
        reader().readUInt();

        long bmiOffset = reader().readUInt();
        long bmiSize = reader().readUInt();
        long bitsOffset = reader().readUInt();
        long bitsSize = reader().readUInt();

        Rect3 destArea = new Rect3(destX, destY, destWidth, destHeight);
        long bitsLength = bitsSize & 0xffffffffL;

        // With no bitmap bits, an empty image is drawn only for these two raster operations. Any
        // other operation draws nothing.
        if (bitsLength == 0L) {
            if (rasterOp == 13369376L
                    || rasterOp == 15728673L) {
                canvas().drawEmptyImage(destArea);
            }
            return;
        }

        // The source size follows the offset fields and is read only when bitmap data is present.
        int srcWidth = reader().readInt();
        int srcHeight = reader().readInt();

        byte[] image = ImageFactory.extractBitmap(reader(), start
                + (bmiOffset & 0xffffffffL), bmiSize & 0xffffffffL, start
                + (bitsOffset & 0xffffffffL), bitsLength);

        Rect3 sourceArea = new Rect3(srcX, srcY, srcWidth,
                srcHeight);

        canvas().drawTransformedImage(sourceArea, destArea, matrix, background, rasterOp, image);
    }

    private void setStretchBltMode() {
        state().setStretchMode(reader().readInt());
    }

    private void skipBrushOrigin() {
        reader().readPoint();
    }

    private void modifyWorldTransform() {
        Transform transform = reader().readMatrix();

        int mode = reader().readInt();

        // How the matrix combines with the current world transform depends on the mode read; the
        // canvas is refreshed afterwards to match.
        state().modifyWorldTransform(transform, mode);
        canvas().refreshTransform();
    }

    private void setWindowExtEx() {
        Size r = reader().readSize();

        state().setWindowSize(r);
        state().recalculate();
    }

    /**
     * Draws an image record; when the alpha flag is set, the trailing pixel data
     * (BGRA, bottom-up) is copied into a new image.
     */
    private void alphaBlend() {
        // As in the other image records, offsets are relative to a record start 8 bytes before the
        // current position.
        long start = reader().getStream().getPosition() - 8;

        reader().readBounds();

        int destX = reader().readInt();
        int destY = reader().readInt();
        int destWidth = reader().readInt();
        int destHeight = reader().readInt();
        reader().readByte();
        reader().readByte();
        reader().readByte();
        // Only the fourth of the four blend bytes is used: the alpha-format flag.
        int alphaFormat = reader().readByte() & 0xff;
        int srcX = reader().readInt();
        int srcY = reader().readInt();

        reader().readMatrix();
        reader().readColor();
        reader().readUInt();

        long bmiOffset = reader().readUInt();
        long bmiSize = reader().readUInt();
        long bitsOffset = reader().readUInt();
        long bitsSize = reader().readUInt();

        Rect3 destArea = new Rect3(destX, destY, destWidth, destHeight);
        long bitsLength = bitsSize & 0xffffffffL;

        // Without bitmap bits an empty image is drawn for every blend, unlike stretchBlt.
        if (bitsLength == 0L) {
            canvas().drawEmptyImage(destArea);
            return;
        }

        int srcWidth = reader().readInt();
        int srcHeight = reader().readInt();

        byte[] image = ImageFactory.extractBitmap(reader(), start
                + (bmiOffset & 0xffffffffL), bmiSize & 0xffffffffL, start
                + (0xffffffffL & bitsOffset), bitsLength);

        if (alphaFormat == 1) {

            // The last bitsLength bytes of the extracted image are copied out as raw pixel data.
            // This assumes the pixels sit at the end of the image bytes.
            byte[] newImage = new byte[(int) bitsLength];
            int k = 0;
            for (int j = image.length - newImage.length;
                 j < image.length;
                 j++) {
                newImage[k++] = image[j];
            }

            // The extracted image is decoded only to learn its width and height for the new image.
            DocumentConverter source = (DocumentConverter) ConverterFactory.load(new ByteBuffer2(image));

            try {
                DocumentConverter resized = new DocumentConverter(source.getWidth(), source.getHeight());

                try {
                    int width = resized.getWidth();
                    int height = resized.getHeight();

                    int cnt = 0;

                    // Rows are filled bottom to bottom-up, four bytes per pixel in B, G, R, A
                    // order. Example: for a 2x2 image the first 8 bytes fill the bottom row, j =
                    // 1.
                    for (int j = height - 1; j >= 0; j--)
                        for (int i = 0; i < width; i++) {
                            int b = newImage[cnt++] & 0xff;
                            int g = newImage[cnt++] & 0xff;
                            int r = newImage[cnt++] & 0xff;
                            int a = newImage[cnt++] & 0xff;

                            resized.setPixel(i, j, Color2.argb(a, r, g, b));
                        }

                    ByteBuffer2 buf = new ByteBuffer2();

                    // Re-encoding as PNG keeps the per-pixel alpha in the bytes passed to
                    // drawImage.
                    resized.save(buf, FORMAT_PNG);

                    image = buf.toByteArray();
                } finally {
                    // The new image and the decoded source are both disposed in finally blocks,
                    // even when pixel copying or encoding throws.
                    resized.dispose();
                }
            } finally {

                if (source != null)
                    source.dispose();
            }
        }

        Rect3 sourceArea = new Rect3(srcX, srcY, srcWidth,
                srcHeight);

        canvas().drawImage(sourceArea, destArea, image);
    }

    private void scaleWindowExtEx() {
        // Unlike scaleViewportExtEx, this scales the current viewport extent and applies the
        // resulting ratio to the state's scaling transform instead of storing a new extent.
        Size scaledExtent = scaleRectangle(state().viewport().getExtent());

        Transform t = state().scalingTransform();

        t.scale(scaledExtent.getWidth() / state().viewport().getExtent().getWidth(),
                scaledExtent.getHeight() / state().viewport().getExtent().getHeight());
    }

    private void bitBlt() {
        // The record is handled by the same reading and drawing path as stretchBlt.
        stretchBlt();
    }

    private void setWindowOrgEx() {
        // Changing the window origin alters the mapping, so it is recalculated at once.
        state().setWindowOrigin(reader().readPoint());
        state().recalculate();
    }

}
