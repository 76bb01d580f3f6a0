package app.core;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * Plays the EMF+ records (MS-EMFPLUS) of a metafile into drawing nodes. It is asked once per EMF
 * comment record ({@link #processPage()}, with the scan standing on the record); an EMF+ comment
 * holds EMF+ records, which it reads one by one: objects go to the object table (through
 * {@link StreamRecordProcessor}), drawing records are turned into nodes by {@link RecordBuilder}
 * and put on the canvas under the current world and page transform, and the state records
 * (transforms, Save/Restore, containers, clip, GetDC) change what follows. After an EmfPlusGetDC
 * the EMF records up to the next EMF+ comment are to be drawn by the EMF player
 * ({@link #getState()}.hasPendingResources()).
 */
final class EmfPlusPlayer implements RecordSource, PlaybackContext, UnitConverter {

    /** The "EMF+" identifier an EMF+ comment starts with. */
    private static final int EMF_PLUS = 0x2B464D45;

    /** What the processor asks about the player between records. */
    static final class State {
        private boolean pending;
        private boolean enabled;

        /** Whether EMF records drawn after an EmfPlusGetDC are waiting to be put on the canvas. */
        final boolean hasPendingResources() {
            return pending;
        }

        /** Whether playback stops at the first record it cannot draw. */
        final void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        final boolean isEnabled() {
            return enabled;
        }
    }

    /** The drawing the records produce. */
    static final class Canvas {
        private final Options content = new Options();

        /** Adds drawn nodes (e.g. what the EMF player drew for a GetDC passage) in drawing order. */
        final void append(Document node) {
            if (node != null) {
                content.add(node);
            }
        }

        final Options getContent() {
            return content;
        }
    }

    /** A saved graphics state (Save or BeginContainer). */
    private static final class Saved {
        final FloatMatrix world;
        final PathSegments clip;

        Saved(FloatMatrix world, PathSegments clip) {
            this.world = world;
            this.clip = clip;
        }
    }

    private final DrawState2 drawState;
    private final Section scan;
    private final State state = new State();
    private final Canvas canvas = new Canvas();
    private final ObjectTable2 objects = new ObjectTable2(this);
    private final RecordBuilder builder = new RecordBuilder(this);
    private final StreamRecordProcessor objectRecords = new StreamRecordProcessor(this);
    private final HashMap<Integer, Saved> saved = new HashMap<Integer, Saved>();
    private final ArrayDeque<String> warned = new ArrayDeque<String>();
    private final HashMap<FontProgram, SparseArray<Integer>> reverseMaps = new HashMap<FontProgram, SparseArray<Integer>>();

    private DataReader3 input;
    private EmfPlusRecordHeader header;
    private FloatMatrix world = new FloatMatrix();
    private int pageUnit = 2;
    private float pageScale = 1f;
    private float dpiX = 96f;
    private float dpiY = 96f;
    /** The clip in device space, or null for none. */
    private PathSegments clip;
    private boolean failed;
    private boolean ended;

    EmfPlusPlayer(DrawState2 drawState, Section scan) {
        this.drawState = drawState;
        this.scan = scan;
    }

    /** Same object: the player is its own page. */
    final EmfPlusPlayer getPage() {
        return this;
    }

    final Canvas getCanvas() {
        return canvas;
    }

    final State getState() {
        return state;
    }

    /**
     * Plays the EMF+ records of the comment record the scan stands on (other comments are left
     * alone). Returns whether a record could not be drawn so far (with stopping enabled, the
     * records after it are not played).
     */
    final boolean processPage() {
        DataReader3 reader = scan.getReader();
        ByteSink2 stream = reader.stream();
        int dataSize = reader.readInt();
        if (dataSize < 4 || reader.readInt() != EMF_PLUS) {
            return failed;
        }
        // an EMF+ comment ends the GetDC passage before it
        state.pending = false;
        if (ended) {
            return failed;
        }
        long end = stream.position() - 4 + dataSize;
        while (stream.position() + 12 <= end && !ended) {
            long recordStart = stream.position();
            EmfPlusRecordHeader record = EmfPlusRecordHeader.read(reader);
            long next = recordStart + Math.max(12, record.size());
            int dataLength = Math.max(0, Math.min(record.totalLength(), (int) (end - stream.position())));
            this.header = record;
            this.input = new DataReader3(new Buffer2(reader.readBytes(dataLength)));
            try {
                play(record);
            } catch (RuntimeException e) {
                unsupported("EMF+ record 0x" + Integer.toHexString(record.type()) + " cannot be read: " + e.getMessage());
            }
            stream.setPosition(Math.min(next, end));
            if (failed && state.isEnabled()) {
                break;
            }
        }
        return failed;
    }

    private void unsupported(String message) {
        failed = true;
        warn(message);
    }

    // ---- records

    private void play(EmfPlusRecordHeader record) {
        BitFlags flags = record.flags();
        int id = flags.bits(8, 15);
        boolean solid = flags.bit(0);
        boolean compressed = flags.bit(1);
        boolean relative = flags.bit(4);
        switch (record.type()) {
            case 0x4001: // Header: version, flags, logical dpi
                input.readInt();
                input.readInt();
                dpiX = input.readInt();
                dpiY = input.readInt();
                break;
            case 0x4002: // EndOfFile
                ended = true;
                break;
            case 0x4003: // Comment
                break;
            case 0x4004: // GetDC
                state.pending = true;
                break;
            case 0x4008: // Object
                objectRecords.update();
                break;
            case 0x400A: { // FillRects
                BrushSource brush = brush(solid, input.readInt());
                draw(builder.createRegion(readRects(input.readInt(), compressed), Integer.MAX_VALUE, brush));
                break;
            }
            case 0x400B: // DrawRects
                draw(builder.createRegion(readRects(input.readInt(), compressed), id, null));
                break;
            case 0x400C: { // FillPolygon
                BrushSource brush = brush(solid, input.readInt());
                draw(builder.createPolyline(readPoints(input.readInt(), compressed, relative), true, Integer.MAX_VALUE, brush));
                break;
            }
            case 0x400D: // DrawLines
                draw(builder.createPolyline(readPoints(input.readInt(), compressed, relative), flags.bit(2), id, null));
                break;
            case 0x400E: { // FillEllipse
                BrushSource brush = brush(solid, input.readInt());
                draw(builder.createPolygon(readRect(compressed), Integer.MAX_VALUE, brush));
                break;
            }
            case 0x400F: // DrawEllipse
                draw(builder.createPolygon(readRect(compressed), id, null));
                break;
            case 0x4010: { // FillPie
                BrushSource brush = brush(solid, input.readInt());
                float start = input.readFloat();
                float sweep = input.readFloat();
                draw(builder.createEllipse(readRect(compressed), start, sweep, Integer.MAX_VALUE, brush));
                break;
            }
            case 0x4011: { // DrawPie
                float start = input.readFloat();
                float sweep = input.readFloat();
                draw(builder.createEllipse(readRect(compressed), start, sweep, id, null));
                break;
            }
            case 0x4012: { // DrawArc
                float start = input.readFloat();
                float sweep = input.readFloat();
                draw(builder.createRectangle(readRect(compressed), start, sweep, id));
                break;
            }
            case 0x4013: // FillRegion
                draw(builder.createBrushRecord(id, brush(solid, input.readInt())));
                break;
            case 0x4014: // FillPath
                draw(builder.createPenRecord(id, Integer.MAX_VALUE, brush(solid, input.readInt())));
                break;
            case 0x4015: // DrawPath
                draw(builder.createPenRecord(id, input.readInt(), null));
                break;
            case 0x4016: { // FillClosedCurve
                BrushSource brush = brush(solid, input.readInt());
                float tension = input.readFloat();
                draw(builder.createCurve(readPoints(input.readInt(), compressed, relative), tension, Integer.MAX_VALUE, brush));
                break;
            }
            case 0x4017: { // DrawClosedCurve
                float tension = input.readFloat();
                draw(builder.createCurve(readPoints(input.readInt(), compressed, relative), tension, id, null));
                break;
            }
            case 0x4018: { // DrawCurve: tension, offset, segments, points
                float tension = input.readFloat();
                int offset = input.readInt();
                int segments = input.readInt();
                long[] points = readPoints(input.readInt(), compressed, false);
                draw(builder.createPieShape(points, offset, segments, tension, id));
                break;
            }
            case 0x4019: // DrawBeziers
                draw(builder.createPath(readPoints(input.readInt(), compressed, relative), id));
                break;
            case 0x401A: { // DrawImage
                LazyValue2 image = objects.getLazyValue(id);
                input.readInt(); // image attributes
                int srcUnit = input.readInt();
                Rectangle src = input.readRectFloat();
                Rectangle dest = readRect(compressed);
                if (image != null) {
                    draw(builder.createImageRecord(image, src, srcUnit, dest));
                }
                break;
            }
            case 0x401B: { // DrawImagePoints
                LazyValue2 image = objects.getLazyValue(id);
                input.readInt(); // image attributes
                int srcUnit = input.readInt();
                Rectangle src = input.readRectFloat();
                long[] points = readPoints(input.readInt(), compressed, relative);
                if (image != null && points.length >= 3) {
                    draw(builder.createImageWithMatrix(image, src, srcUnit, points));
                }
                break;
            }
            case 0x401C: { // DrawString
                BrushSource brush = brush(solid, input.readInt());
                int format = input.readInt();
                int length = input.readInt();
                Rectangle layout = input.readRectFloat();
                String text = input.readUtf16String(length);
                draw(builder.createDrawString(text, layout, format, brush, id));
                break;
            }
            case 0x4036: { // DrawDriverString
                BrushSource brush = brush(solid, input.readInt());
                int options = input.readInt();
                int matrixPresent = input.readInt();
                int count = input.readInt();
                StringBuilder glyphs = new StringBuilder(count);
                for (int i = 0; i < count; i++) {
                    glyphs.append((char) (input.readShort() & 0xFFFF));
                }
                long[] positions = readPoints(count, false, false);
                FloatMatrix transform = matrixPresent != 0 ? input.readMatrix() : new FloatMatrix();
                SchemeHeader font = objects.getFont(id);
                if (font != null) {
                    FontLayout layout = font.createLayout(this);
                    String text = glyphs.toString();
                    if ((options & 1) == 0) {
                        // glyph indices: back to the characters the font maps to them
                        text = charactersOf(layout.getFace(), text);
                    }
                    if (text != null) {
                        draw(RecordBuilder.createGlyphRun(text, layout, positions, brush, options | 1, transform));
                    }
                }
                break;
            }
            case 0x4009: { // Clear: the whole surface (the picture's bounds, device space) in the colour
                final Template color = new ColorOperator(new Color2(input.readInt()));
                PathElement surface = new PathElement(PathSegments.fromRect(drawState.getOwner().getBounds()));
                surface.setClip(color);
                Options group = new Options();
                group.setCurrent(new FloatMatrix());
                group.add(surface);
                canvas.append(group);
                break;
            }
            case 0x401D: case 0x401E: case 0x401F: case 0x4020: case 0x4021: case 0x4022: case 0x4023:
            case 0x4024: case 0x4039:
                // rendering origin, antialiasing, text hints, interpolation, pixel offset,
                // compositing: no effect on vector output
                break;
            case 0x4025: // Save
                saved.put(input.readInt(), new Saved(world.copy(), clip));
                break;
            case 0x4026: { // Restore
                Saved s = saved.get(input.readInt());
                if (s != null) {
                    world = s.world.copy();
                    clip = s.clip;
                }
                break;
            }
            case 0x4027: { // BeginContainer: dest rect, src rect, stack index
                Rectangle dest = input.readRectFloat();
                Rectangle src = input.readRectFloat();
                saved.put(input.readInt(), new Saved(world.copy(), clip));
                Rectangle srcWorld = convert(src, id);
                FloatMatrix map = FloatMatrix.fromRectToRect(srcWorld, dest);
                world.concat(map, 0);
                break;
            }
            case 0x4028: // BeginContainerNoParams
                saved.put(input.readInt(), new Saved(world.copy(), clip));
                break;
            case 0x4029: { // EndContainer
                Saved s = saved.get(input.readInt());
                if (s != null) {
                    world = s.world.copy();
                    clip = s.clip;
                }
                break;
            }
            case 0x402A: // SetWorldTransform
                world = input.readMatrix();
                break;
            case 0x402B: // ResetWorldTransform
                world = new FloatMatrix();
                break;
            case 0x402C: // MultiplyWorldTransform
                world.concat(input.readMatrix(), order(flags));
                break;
            case 0x402D: { // TranslateWorldTransform
                float dx = input.readFloat();
                float dy = input.readFloat();
                world.translate(dx, dy, order(flags));
                break;
            }
            case 0x402E: { // ScaleWorldTransform
                float sx = input.readFloat();
                float sy = input.readFloat();
                world.scale(sx, sy, order(flags));
                break;
            }
            case 0x402F: // RotateWorldTransform
                world.rotate(input.readFloat(), order(flags));
                break;
            case 0x4030: // SetPageTransform
                pageUnit = id;
                pageScale = input.readFloat();
                break;
            case 0x4031: // ResetClip
                clip = null;
                break;
            case 0x4032: // SetClipRect
                setClip(PathSegments.fromRect(input.readRectFloat()), flags.bits(4, 7));
                break;
            case 0x4033: { // SetClipPath
                PathSegments path = objects.getPath(id);
                if (path != null) {
                    setClip(path.copy(), flags.bits(4, 7));
                }
                break;
            }
            case 0x4034: { // SetClipRegion
                IdList region = objects.getRegion(id);
                if (region != null) {
                    setClip(region.getExtentShape(), flags.bits(4, 7));
                }
                break;
            }
            case 0x4035: // OffsetClip
                if (clip != null) {
                    float dx = input.readFloat();
                    float dy = input.readFloat();
                    FloatMatrix offset = world.copy();
                    offset.concat(pageMatrix(), 1);
                    FloatMatrix move = new FloatMatrix();
                    move.translate(dx, dy, 0);
                    move.concat(offset, 1);
                    FloatMatrix back = offset.invert();
                    PathSegments moved = clip.copy();
                    moved.drawTo(back);
                    moved.drawTo(move);
                    clip = moved;
                }
                break;
            default:
                unsupported("EMF+ record type 0x" + Integer.toHexString(record.type()) + " is not supported.");
                break;
        }
    }

    /** Flag A (0x2000) of a transform record: append the change after the current transform. */
    private static int order(BitFlags flags) {
        return flags.bit(2) ? 1 : 0;
    }

    /**
     * Sets the clip from a world-space outline. Combine mode 0 replaces the clip; 1 intersects,
     * 2 unites, 3 xors, 4 excludes the outline from the clip and 5 keeps the outline less the
     * clip (polygon outlines, combined at 1/100 pixel). Without a clip (everything drawn) an
     * intersection is the outline, a union stays everything, a complement is nothing; xor and
     * exclude would be everything less the outline, which no outline describes: the clip stays
     * everything, with a warning. Curved outlines are drawn as a replace, with a warning.
     */
    private void setClip(PathSegments outline, int combineMode) {
        FloatMatrix device = world.copy();
        device.concat(pageMatrix(), 1);
        outline.drawTo(device);
        if (clip == null && combineMode >= 2 && combineMode <= 5) {
            if (combineMode == 5) {
                clip = new PathSegments();
            } else if (combineMode != 2) {
                warnOnce("EMF+ clip combine mode " + combineMode + " without a clip keeps everything drawn.");
            }
            return;
        }
        if (combineMode >= 1 && combineMode <= 5 && clip != null) {
            // the polygons of both outlines combined (1/100 pixel)
            try {
                ConstantNode node = new ConstantNode(100f);
                switch (combineMode) {
                    case 1:
                        clip = node.combine(clip, outline);
                        break;
                    case 2:
                        clip = node.combine(clip, outline, 1);
                        break;
                    case 3:
                        clip = node.combine(clip, outline, 3);
                        break;
                    case 4:
                        clip = node.combine(clip, outline, 2);
                        break;
                    default:
                        clip = node.combine(outline, clip, 2);
                        break;
                }
                return;
            } catch (RuntimeException e) {
                // curved outlines are not polygons: drawn as a replace below
            }
        }
        if (combineMode != 0 && clip != null) {
            warnOnce("EMF+ clip combine mode " + combineMode + " is drawn as a replace.");
        }
        clip = outline;
    }

    /** The page transform: page units (times the page scale) to device pixels. */
    private FloatMatrix pageMatrix() {
        float sx = unitToPixels(pageUnit, dpiX) * pageScale;
        float sy = unitToPixels(pageUnit, dpiY) * pageScale;
        return new FloatMatrix(sx, 0f, 0f, sy, 0f, 0f);
    }

    /** Pixels per unit: 0 world and 1 display and 2 pixel count as pixels. */
    private static float unitToPixels(int unit, float dpi) {
        switch (unit) {
            case 3:
                return dpi / 72f;
            case 4:
                return dpi;
            case 5:
                return dpi / 300f;
            case 6:
                return dpi / 25.4f;
            default:
                return 1f;
        }
    }

    /** Puts a drawn node on the canvas under the current transform and clip. */
    private void draw(Document node) {
        if (node == null) {
            return;
        }
        Options group = new Options();
        FloatMatrix device = world.copy();
        device.concat(pageMatrix(), 1);
        group.setCurrent(device);
        group.add(node);
        if (clip != null) {
            Options clipped = new Options();
            clipped.setTransform(clip.copy());
            clipped.add(group);
            canvas.append(clipped);
        } else {
            canvas.append(group);
        }
    }

    private BrushSource brush(boolean solid, int value) {
        if (solid) {
            final Template color = new ColorOperator(new Color2(value));
            return () -> color;
        }
        final Template template = objects.getTemplate(value);
        return () -> template;
    }

    private Rectangle readRect(boolean compressed) {
        if (compressed) {
            int x = input.readShort();
            int y = input.readShort();
            int w = input.readShort();
            int h = input.readShort();
            return new Rectangle(x, y, w, h);
        }
        return input.readRectFloat();
    }

    private Rectangle[] readRects(int count, boolean compressed) {
        Rectangle[] rects = new Rectangle[count];
        for (int i = 0; i < count; i++) {
            rects[i] = readRect(compressed);
        }
        return rects;
    }

    /** Points as packed floats: float pairs, 16-bit pairs (compressed) or relative 7/15-bit deltas. */
    private long[] readPoints(int count, boolean compressed, boolean relative) {
        long[] points = new long[count];
        float x = 0f;
        float y = 0f;
        for (int i = 0; i < count; i++) {
            if (relative) {
                x += readRelative();
                y += readRelative();
            } else if (compressed) {
                x = input.readShort();
                y = input.readShort();
            } else {
                x = input.readFloat();
                y = input.readFloat();
            }
            points[i] = PackedPoint.pack(x, y);
        }
        return points;
    }

    /** An EmfPlusInteger7 (one byte, top bit clear) or EmfPlusInteger15 (two bytes, top bit set). */
    private int readRelative() {
        int b = input.readByte() & 0xFF;
        if ((b & 0x80) == 0) {
            int v = b & 0x7F;
            return v > 0x3F ? v - 0x80 : v;
        }
        int v = ((b & 0x7F) << 8) | (input.readByte() & 0xFF);
        return v > 0x3FFF ? v - 0x8000 : v;
    }

    /**
     * The characters of the glyph indices, through the font's character map read backwards (the
     * lowest character mapped to each glyph); null, with a warning, when a glyph has none.
     */
    private String charactersOf(FontProgram font, String glyphIds) {
        SparseArray<Integer> reverse = reverseMaps.get(font);
        if (reverse == null) {
            reverse = new SparseArray<Integer>();
            for (int cp = 0x20; cp <= 0xFFFF; cp++) {
                if (cp >= 0xD800 && cp <= 0xDFFF) {
                    continue;
                }
                LayoutSlot slot = font.getGlyphs().findGlyph(cp);
                if (slot != null && !reverse.containsKey(slot.getStart())) {
                    reverse.put(slot.getStart(), cp);
                }
            }
            reverseMaps.put(font, reverse);
        }
        StringBuilder text = new StringBuilder(glyphIds.length());
        for (int i = 0; i < glyphIds.length(); i++) {
            Integer cp = reverse.get(glyphIds.charAt(i));
            if (cp == null) {
                unsupported("EmfPlusDrawDriverString glyph " + (int) glyphIds.charAt(i) + " has no character in the font.");
                return null;
            }
            text.append((char) cp.intValue());
        }
        return text.toString();
    }

    private void warnOnce(String message) {
        if (!warned.contains(message)) {
            warned.add(message);
            warn(message);
        }
    }

    // ---- RecordSource

    @Override
    public final EmfPlusRecordHeader header() {
        return header;
    }

    @Override
    public final DataReader3 input() {
        return input;
    }

    @Override
    public final ObjectTable2 getTarget() {
        return objects;
    }

    @Override
    public final PlaybackContext getContext() {
        return this;
    }

    // ---- PlaybackContext

    @Override
    public final ObjectTable2 getObjects() {
        return objects;
    }

    @Override
    public final UnitConverter getUnitConverter() {
        return this;
    }

    @Override
    public final RenderSettings getSettings() {
        RenderSettings settings = new RenderSettings(drawState.getSettings());
        settings.setEnabled(drawState.isEnabled());
        return settings;
    }

    @Override
    public final void warn(String message) {
        drawState.getStyle().report(2, 3, message);
    }

    @Override
    public final void warnFormat(String message, String argument) {
        drawState.getStyle().report(2, 3, message, argument);
    }

    // ---- UnitConverter

    /** The rectangle in the unit converted to world units (through the page transform's unit). */
    @Override
    public final Rectangle convert(Rectangle rect, int unit) {
        if (unit == 0) {
            return rect;
        }
        float sx = unitToPixels(unit, dpiX) / (unitToPixels(pageUnit, dpiX) * pageScale);
        float sy = unitToPixels(unit, dpiY) / (unitToPixels(pageUnit, dpiY) * pageScale);
        return new Rectangle(rect.getX() * sx, rect.getY() * sy, rect.getWidth() * sx, rect.getHeight() * sy);
    }
}
