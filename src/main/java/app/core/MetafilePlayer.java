/*
 * Turns EMF or WMF picture bytes into vector drawing options. Both entry points check the header
 * and let the EMF+ renderer try an EMF first; otherwise play() or playWmf() walks the records in
 * order and hands each one to a handler. The handlers share mutable fields: the current State
 * (transform, mapping, fill rule, selected pen and brush, current point), a stack of saved States,
 * the object table, the Options being built, and an open path bracket with its current figure.
 * Each play resets these fields first, so one player runs one picture at a time, and the placing
 * matrix is set only after every record has been played.
 */
package app.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays an EMF picture back into vector content: paths (lines, polygons, Bezier curves,
 * rectangles, ellipses and recorded paths) filled with the selected brush and stroked with the
 * selected pen, in the picture's logical coordinates as its window, viewport and world transform
 * map them, placed on the image's rectangle on the page. WMF pictures are played the same way
 * (their logical units placed by the bounding box). Text, bitmaps and clipping are not played.
 */
public final class MetafilePlayer implements OptionsSource {
    /**
     * High bit of an object index: an index with it set names a stock object, whose low byte is
     * the stock number, rather than an entry of the object table.
     */
    private static final int STOCK = 0x80000000;

    private final RenderSettings settings;
    private final Metafile metafile;

    public MetafilePlayer(RenderSettings settings) {
        this(null, settings);
    }

    /** A player of one metafile, for {@link #renderWithBounds(long)}. */
    public MetafilePlayer(Metafile metafile, RenderSettings settings) {
        this.metafile = metafile;
        this.settings = settings;
    }

    /**
     * The metafile given at construction drawn into (0, 0) to the packed size (floats, width
     * low); null when it is not an EMF picture.
     */
    public Options renderWithBounds(long packedSize) {
        byte[] data = metafile == null ? null : StreamUtil.toByteArray(metafile.getStream());
        if (data == null || (!isEmf(data) && !isWmf(data))) {
            return null;
        }
        Rectangle destination = new Rectangle(0f, 0f, Float.intBitsToFloat((int) packedSize), FloatPacker.highFloat(packedSize));
        Options plus = isEmf(data) ? playEmfPlusOnly(data, destination) : null;
        if (plus != null) {
            return plus;
        }
        return isEmf(data) ? play(data, destination) : playWmf(data, destination);
    }

    @Override
    public Options resolveOptions(PdfStreamObject image, FloatMatrix transform) {
        byte[] data = image.getData();
        if (data == null || (!isEmf(data) && !isWmf(data))) {
            return null;
        }
        long position = image.getObjectNumber();
        long size = image.getGeneration();
        Rectangle destination = new Rectangle(Float.intBitsToFloat((int) position), PackedPoint.getY(position),
                Float.intBitsToFloat((int) size), FloatPacker.highFloat(size));
        Options plus = isEmf(data) ? playEmfPlusOnly(data, destination) : null;
        if (plus != null) {
            return plus;
        }
        return isEmf(data) ? play(data, destination) : playWmf(data, destination);
    }

    static boolean isEmf(byte[] data) {
        // Needs 88 bytes for the header, a first record of type 1, and the header's signature word
        // at byte 40.
        return data.length >= 88 && readInt(data, 0) == 1 && readInt(data, 40) == 0x464D4520;
    }

    /** A placeable WMF (key 0x9AC6CDD7) or a plain one (memory or disk type, 9-word header). */
    static boolean isWmf(byte[] data) {
        // A placeable header is 22 bytes, so shorter data cannot carry one; a plain header needs
        // 18 bytes, a type word of 1 or 2, and a header size of 9 words.
        if (data.length >= 22 && readInt(data, 0) == 0x9AC6CDD7) {
            return true;
        }
        return data.length >= 18 && (readShort(data, 0) == 1 || readShort(data, 0) == 2) && readShort(data, 2) == 9;
    }

    private static int readInt(byte[] d, int at) {
        // Little-endian 32-bit read; each byte is masked so sign extension cannot spill into the
        // higher bytes.
        return (d[at] & 0xFF) | (d[at + 1] & 0xFF) << 8 | (d[at + 2] & 0xFF) << 16 | (d[at + 3] & 0xFF) << 24;
    }

    private static short readShort(byte[] d, int at) {
        // Little-endian 16-bit read; the cast keeps it signed, so callers mask with 0xFFFF where a
        // count or index must be unsigned.
        return (short) ((d[at] & 0xFF) | (d[at + 1] & 0xFF) << 8);
    }

    private static float readFloat(byte[] d, int at) {
        return Float.intBitsToFloat(readInt(d, at));
    }

    /** The drawing state SaveDC keeps. */
    private static final class State implements Cloneable {
        /**
         * Defaults: map mode 1 (no window-to-viewport scaling in map()), identity world transform,
         * fill rule 0, stock pen 7 (black, one unit wide) and stock brush 0 (white).
         */
        int mapMode = 1;
        float windowOrgX, windowOrgY, windowExtX = 1, windowExtY = 1;
        float viewportOrgX, viewportOrgY, viewportExtX = 1, viewportExtY = 1;
        float m11 = 1, m12, m21, m22 = 1, dx, dy;
        int fillRule = 0;
        Object pen = Integer.valueOf(STOCK | 7);
        Object brush = Integer.valueOf(STOCK | 0);
        /**
         * Current point, packed as PackedPoint in device space, where later line and poly-to
         * records start.
         */
        long current;

        State copy() {
            try {
                // Shallow copy: pen and brush references are shared, which is enough because
                // handlers replace them and never change them; Pen fields are final.
                return (State) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A pen: colour, width in logical units, drawn or not. */
    private static final class Pen {
        final Color2 color;
        final float width;
        final boolean visible;

        Pen(Color2 color, float width, boolean visible) {
            this.color = color;
            this.width = width;
            this.visible = visible;
        }
    }

    /**
     * Per-playback state, reset at the start of play() and playWmf(). recording is non-null only
     * inside a path bracket, and figure holds the points of the bracket's open subpath.
     */
    private State state = new State();
    private final ArrayDeque<State> saved = new ArrayDeque<State>();
    /**
     * EMF object handle mapped to a Pen, a Color2 (solid brush) or Boolean.FALSE (a brush that
     * paints nothing).
     */
    private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();
    private Options result;
    private PathSegments recording;
    private LongList figure;
    /**
     * Whether the open figure's points after the first are Bezier control points rather than line
     * points.
     */
    private boolean figureCurves;

    /**
     * An EMF+ only picture (its drawing is all in EMF+ comment records, which play() skips) drawn
     * by the EMF+ player, placed like play() places an EMF; null for any other picture or when the
     * EMF+ player cannot draw it (play() then draws the EMF records, as before).
     */
    private Options playEmfPlusOnly(byte[] d, Rectangle destination) {
        try {
            Metafile picture = new Metafile(d);
            // Only a picture that Metafile reports as type 4 goes to the EMF+ renderer; any other
            // picture returns null here, and the EMF records are played instead.
            if (picture.getType() != 4) {
                return null;
            }
            RenderSettings options = settings != null ? settings : new RenderSettings(FontManager2.getInstance());
            MetafileRenderer3 renderer = MetafileRenderer3.create(picture, options, null, 0L);
            Options content = renderer.render();
            // A null result or a vector fallback from the renderer counts as failure, so the
            // caller plays the EMF records itself.
            if (content == null || renderer.isVectorFallback()) {
                return null;
            }
            // The header bounds are inclusive device rectangle edges, so one is added to each
            // span: left 0 and right 99 give a width of 100.
            Rectangle bounds = new Rectangle((float) readInt(d, 8), (float) readInt(d, 12),
                    (float) (readInt(d, 16) - readInt(d, 8) + 1), (float) (readInt(d, 20) - readInt(d, 12) + 1));
            Options placed = new Options();
            if (bounds.getWidth() > 0 && bounds.getHeight() > 0 && destination.getWidth() > 0 && destination.getHeight() > 0) {
                placed.setCurrent(FloatMatrix.fromRectToRect(bounds, destination));
            }
            placed.add(content);
            return placed;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Options play(byte[] d, Rectangle destination) {
        // The player's fields keep the previous picture's objects and stack, so they are cleared
        // before each run.
        state = new State();
        saved.clear();
        objects.clear();
        result = new Options();
        recording = null;
        figure = null;
        Rectangle bounds = new Rectangle((float) readInt(d, 8), (float) readInt(d, 12),
                (float) (readInt(d, 16) - readInt(d, 8) + 1), (float) (readInt(d, 20) - readInt(d, 12) + 1));
        int at = 0;
        while (at + 8 <= d.length) {
            int type = readInt(d, at);
            int size = readInt(d, at + 4);
            // A record shorter than its own 8-byte header, or one that runs past the data, ends
            // playback, which keeps the record walk inside the array.
            if (size < 8 || at + size > d.length) {
                break;
            }
            // Record type 14 ends playback; any bytes after it are ignored.
            if (type == 14) {
                break;
            }
            // Handlers get the offset just past the 8-byte type and size header, so their offsets
            // are counted from the record's payload.
            record(type, d, at + 8, size - 8);
            at += size;
        }
        // Mapping the picture bounds onto the destination happens after all records; a degenerate
        // size on either side leaves the content unplaced.
        if (bounds.getWidth() > 0 && bounds.getHeight() > 0 && destination.getWidth() > 0 && destination.getHeight() > 0) {
            result.setCurrent(FloatMatrix.fromRectToRect(bounds, destination));
        }
        return result;
    }

    /** WMF pictures are drawn in their logical units, placed by their bounding box. */
    private boolean logicalOnly;

    private Options playWmf(byte[] d, Rectangle destination) {
        state = new State();
        saved.clear();
        objects.clear();
        result = new Options();
        recording = null;
        figure = null;
        // map() returns WMF points unchanged while this is set; the finally block clears it so a
        // later EMF playback is mapped normally.
        logicalOnly = true;
        try {
            int at = 0;
            Rectangle bounds = null;
            if (readInt(d, 0) == 0x9AC6CDD7) {
                float left = readShort(d, 6), top = readShort(d, 8), right = readShort(d, 10), bottom = readShort(d, 12);
                // The placeable bounds are signed 16-bit words; min and abs allow edges given in
                // either order.
                bounds = new Rectangle(Math.min(left, right), Math.min(top, bottom), Math.abs(right - left), Math.abs(bottom - top));
                at = 22;
            }
            // The standard header's second word is its size in words, so with 9 words the first
            // record starts 18 bytes after the header start.
            int headerWords = readShort(d, at + 2);
            at += headerWords * 2;
            float orgX = 0, orgY = 0, extX = 0, extY = 0;
            ArrayList<Object> table = new ArrayList<Object>();
            while (at + 6 <= d.length) {
                // A WMF record begins with its size in 16-bit words (32 bits, read unsigned) and
                // then its function word; parameters start at byte 6.
                long words = readInt(d, at) & 0xFFFFFFFFL;
                int function = readShort(d, at + 4) & 0xFFFF;
                // Three words is the smallest record, since the size and function alone take that
                // much; a function of 0 ends the records.
                if (words < 3 || at + words * 2 > d.length || function == 0) {
                    break;
                }
                int p = at + 6;
                switch (function) {
                    // Window origin and extent records give y before x. They only feed the
                    // fallback bounds computed after the loop.
                    case 0x020B: orgY = readShort(d, p); orgX = readShort(d, p + 2); break;
                    case 0x020C: extY = readShort(d, p); extX = readShort(d, p + 2); break;
                    case 0x0106: state.fillRule = readShort(d, p) == 2 ? 1 : 0; break;
                    case 0x001E: saved.push(state.copy()); break;
                    case 0x0127: restore(readShort(d, p)); break;
                    case 0x02FA:
                        // Pen parameters: style word, width word, a skipped word, then the colour.
                        // A style whose low four bits are 5 makes the pen draw nothing.
                        addObject(table, new Pen(color(readInt(d, p + 6)), readShort(d, p + 2), (readShort(d, p) & 0xF) != 5));
                        break;
                    case 0x02FC:
                        // A brush style of 1 becomes Boolean.FALSE, which brushColor turns into no
                        // fill.
                        addObject(table, readShort(d, p) == 1 ? Boolean.FALSE : (Object) color(readInt(d, p + 2)));
                        break;
                    case 0x02FB: case 0x00F7: case 0x06FF: case 0x01F9: case 0x0142:
                        // Fonts, palettes, regions and pattern brushes are not played, but they
                        // take their slots.
                        addObject(table, new Object());
                        break;
                    case 0x012D: {
                        int index = readShort(d, p) & 0xFFFF;
                        // WMF selection goes by table slot; an empty, deleted or unplayed slot
                        // leaves the selection as it was.
                        Object object = index < table.size() ? table.get(index) : null;
                        if (object instanceof Pen) {
                            state.pen = object;
                        } else if (object instanceof Color2 || object == Boolean.FALSE) {
                            state.brush = object;
                        }
                        break;
                    }
                    case 0x01F0: {
                        int index = readShort(d, p) & 0xFFFF;
                        if (index < table.size()) {
                            // Deletion leaves the slot null instead of removing it, so later
                            // indexes keep their meaning and addObject can reuse the gap.
                            table.set(index, null);
                        }
                        break;
                    }
                    // Points here are y then x, so the second word is passed as x.
                    case 0x0214: state.current = map(readShort(d, p + 2), readShort(d, p)); break;
                    case 0x0213: lineTo(map(readShort(d, p + 2), readShort(d, p))); break;
                    case 0x0324: case 0x0325: {
                        int count = readShort(d, p);
                        long[] points = readPoints(d, p + 2, count, true);
                        if (points.length > 0) {
                            // Polygon (0x0324) is closed and filled; polyline is left open and
                            // only stroked.
                            paint(single(points, false, function == 0x0324), function == 0x0324, true);
                        }
                        break;
                    }
                    case 0x0538: {
                        int polys = readShort(d, p);
                        // Poly-polygon parameters: the polygon count, one point count per polygon,
                        // then all points as 4-byte short pairs.
                        int pointsAt = p + 2 + polys * 2;
                        PathSegments path = new PathSegments();
                        for (int i = 0; i < polys; i++) {
                            int count = readShort(d, p + 2 + i * 2);
                            long[] points = readPoints(d, pointsAt, count, true);
                            pointsAt += count * 4;
                            if (points.length > 0) {
                                path.getSegments().add(Path2.fromPoints(points, false, true));
                            }
                        }
                        paint(path, true, true);
                        break;
                    }
                    case 0x041B: case 0x0418: case 0x061C: {
                        // 0x061C carries two extra words before its rectangle, and they are
                        // skipped. All three records store bottom, right, top, left, and 0x061C is
                        // drawn as a plain rectangle.
                        int q = function == 0x061C ? p + 4 : p;
                        float bottom = readShort(d, q), right = readShort(d, q + 2), top = readShort(d, q + 4), left = readShort(d, q + 6);
                        // The edges are repacked as little-endian left, top, right, bottom so the
                        // EMF rectangle and ellipse handlers can read them at offset 0.
                        byte[] rect = new byte[16];
                        putInt(rect, 0, (int) left);
                        putInt(rect, 4, (int) top);
                        putInt(rect, 8, (int) right);
                        putInt(rect, 12, (int) bottom);
                        if (function == 0x0418) {
                            ellipse(rect, 0);
                        } else {
                            rectangle(rect, 0);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // words is unsigned and was checked against the data length, so the step stays
                // within the array.
                at += (int) (words * 2);
            }
            if (bounds == null && extX != 0 && extY != 0) {
                // Without a placeable header, the bounds come from the window origin and extent; a
                // negative extent flips the origin, so orgX 0 with extX -100 gives x -100 and
                // width 100.
                bounds = new Rectangle(Math.min(orgX, orgX + extX), Math.min(orgY, orgY + extY), Math.abs(extX), Math.abs(extY));
            }
            if (bounds != null && bounds.getWidth() > 0 && bounds.getHeight() > 0
                    && destination.getWidth() > 0 && destination.getHeight() > 0) {
                result.setCurrent(FloatMatrix.fromRectToRect(bounds, destination));
            }
            return result;
        } finally {
            logicalOnly = false;
        }
    }

    /** A WMF object takes the lowest free slot of the object table. */
    private static void addObject(ArrayList<Object> table, Object object) {
        // indexOf(null) finds the lowest deleted slot; a new object goes to the end only when no
        // slot is free.
        int free = table.indexOf(null);
        if (free >= 0) {
            table.set(free, object);
        } else {
            table.add(object);
        }
    }

    private static void putInt(byte[] d, int at, int v) {
        d[at] = (byte) v;
        d[at + 1] = (byte) (v >> 8);
        d[at + 2] = (byte) (v >> 16);
        d[at + 3] = (byte) (v >> 24);
    }

    /** The device point of a logical point. */
    private long map(float x, float y) {
        if (logicalOnly) {
            return PackedPoint.pack(x, y);
        }
        // The world transform is applied first, as row vector times matrix: x' = m11·x + m21·y +
        // dx.
        float wx = state.m11 * x + state.m21 * y + state.dx;
        float wy = state.m12 * x + state.m22 * y + state.dy;
        float sx = 1f;
        float sy = 1f;
        // Only map modes 7 and 8 scale by the viewport-to-window extent ratio; in other modes only
        // the origins shift. For example, window extent 1000, viewport extent 500 and zero origins
        // map x 200 to 100.
        if (state.mapMode == 7 || state.mapMode == 8) {
            sx = state.windowExtX == 0 ? 1f : state.viewportExtX / state.windowExtX;
            sy = state.windowExtY == 0 ? 1f : state.viewportExtY / state.windowExtY;
        }
        return PackedPoint.pack((wx - state.windowOrgX) * sx + state.viewportOrgX, (wy - state.windowOrgY) * sy + state.viewportOrgY);
    }

    private float scaleWidth(float width) {
        float sx = 1f;
        if ((state.mapMode == 7 || state.mapMode == 8) && state.windowExtX != 0) {
            sx = Math.abs(state.viewportExtX / state.windowExtX);
        }
        // The world transform's scale factor is the square root of its determinant's absolute
        // value: with m11 = m22 = 2 and no shear the factor is 2, so a 3-unit pen becomes 6.
        float world = (float) Math.sqrt(Math.abs(state.m11 * state.m22 - state.m12 * state.m21));
        return width * sx * world;
    }

    private void record(int type, byte[] d, int p, int length) {
        switch (type) {
            // Payload offsets: mapping records hold two 32-bit values, x then y, which are read as
            // integers and stored as floats.
            case 9: state.windowExtX = readInt(d, p); state.windowExtY = readInt(d, p + 4); break;
            case 10: state.windowOrgX = readInt(d, p); state.windowOrgY = readInt(d, p + 4); break;
            case 11: state.viewportExtX = readInt(d, p); state.viewportExtY = readInt(d, p + 4); break;
            case 12: state.viewportOrgX = readInt(d, p); state.viewportOrgY = readInt(d, p + 4); break;
            case 17: state.mapMode = readInt(d, p); break;
            case 19: state.fillRule = readInt(d, p) == 2 ? 1 : 0; break;
            case 33: saved.push(state.copy()); break;
            case 34: restore(readInt(d, p)); break;
            case 35: setTransform(d, p); break;
            case 36: modifyTransform(d, p); break;
            case 37: select(readInt(d, p)); break;
            case 38:
                // Pen payload: handle, style, width (x of a point), a skipped word, colour. The
                // extended pen at type 95 has the same fields further in, at offsets 20, 24 and
                // 32.
                objects.put(readInt(d, p), new Pen(color(readInt(d, p + 16)), readInt(d, p + 8), (readInt(d, p + 4) & 0xF) != 5));
                break;
            case 95:
                objects.put(readInt(d, p), new Pen(color(readInt(d, p + 32)), readInt(d, p + 24), (readInt(d, p + 20) & 0xF) != 5));
                break;
            case 39: {
                int style = readInt(d, p + 4);
                // A brush style of 1 stores Boolean.FALSE, so selecting that brush fills nothing.
                objects.put(readInt(d, p), style == 1 ? Boolean.FALSE : (Object) color(readInt(d, p + 8)));
                break;
            }
            case 40: objects.remove(readInt(d, p)); break;
            // A move sets the current point and, inside a path bracket, closes off the open figure
            // and starts a new one there.
            case 27: state.current = map(readInt(d, p), readInt(d, p + 4)); startFigure(state.current); break;
            case 54: {
                long to = map(readInt(d, p), readInt(d, p + 4));
                lineTo(to);
                break;
            }
            case 42: ellipse(d, p); break;
            case 43: rectangle(d, p); break;
            // Type 44 is drawn like type 43, as a plain rectangle.
            case 44: rectangle(d, p); break;
            case 2: case 3: case 4: case 5: case 6:
                poly(type, d, p, false);
                break;
            case 85: case 86: case 87: case 88: case 89:
                // Subtracting 83 maps the 16-bit-point records 85 to 89 onto the same kinds 2 to 6
                // as their 32-bit versions.
                poly(type - 83, d, p, true);
                break;
            case 7: case 8:
                polyPoly(type == 8, d, p, false);
                break;
            case 90: case 91:
                polyPoly(type == 91, d, p, true);
                break;
            // Opens a path bracket: later shapes go into recording instead of being painted. Type
            // 60 closes it off, ending the open figure unclosed, and types 62 to 64 paint it.
            case 59: recording = new PathSegments(); figure = null; break;
            case 60: endFigure(false); break;
            case 61: endFigure(true); break;
            case 62: paintRecording(true, false); break;
            case 63: paintRecording(true, true); break;
            case 64: paintRecording(false, true); break;
            default:
                break;
        }
    }

    private void restore(int relative) {
        // A negative argument pops that many saved states. A positive one is an absolute level:
        // with 3 saved states, level 2 pops 2 and leaves the second-saved state current.
        int count = relative < 0 ? -relative : saved.size() - relative + 1;
        State back = null;
        // Popping stops at an empty stack; if nothing was popped, the current state is kept.
        for (int i = 0; i < count && !saved.isEmpty(); i++) {
            back = saved.pop();
        }
        if (back != null) {
            state = back;
        }
    }

    private void setTransform(byte[] d, int p) {
        state.m11 = readFloat(d, p);
        state.m12 = readFloat(d, p + 4);
        state.m21 = readFloat(d, p + 8);
        state.m22 = readFloat(d, p + 12);
        state.dx = readFloat(d, p + 16);
        state.dy = readFloat(d, p + 20);
    }

    private void modifyTransform(byte[] d, int p) {
        int mode = readInt(d, p + 24);
        float a = readFloat(d, p), b = readFloat(d, p + 4), c = readFloat(d, p + 8), e = readFloat(d, p + 12);
        float f = readFloat(d, p + 16), g = readFloat(d, p + 20);
        State s = state;
        switch (mode) {
            case 1:
                s.m11 = 1; s.m12 = 0; s.m21 = 0; s.m22 = 1; s.dx = 0; s.dy = 0;
                break;
            case 2: {
                // The given transform applies first (left multiplication).
                float n11 = a * s.m11 + b * s.m21, n12 = a * s.m12 + b * s.m22;
                float n21 = c * s.m11 + e * s.m21, n22 = c * s.m12 + e * s.m22;
                float ndx = f * s.m11 + g * s.m21 + s.dx, ndy = f * s.m12 + g * s.m22 + s.dy;
                s.m11 = n11; s.m12 = n12; s.m21 = n21; s.m22 = n22; s.dx = ndx; s.dy = ndy;
                break;
            }
            // Mode 3 multiplies on the right: the current transform applies first, then the given
            // one.
            case 3: {
                float n11 = s.m11 * a + s.m12 * c, n12 = s.m11 * b + s.m12 * e;
                float n21 = s.m21 * a + s.m22 * c, n22 = s.m21 * b + s.m22 * e;
                float ndx = s.dx * a + s.dy * c + f, ndy = s.dx * b + s.dy * e + g;
                s.m11 = n11; s.m12 = n12; s.m21 = n21; s.m22 = n22; s.dx = ndx; s.dy = ndy;
                break;
            }
            case 4:
                setTransform(d, p);
                break;
            default:
                break;
        }
    }

    private void select(int index) {
        // Stock indexes are kept as the Integer itself. An unknown handle is ignored and the
        // previous selection stays.
        Object object = (index & STOCK) != 0 ? Integer.valueOf(index) : objects.get(index);
        if (object == null) {
            return;
        }
        if (object instanceof Pen || isStockPen(object)) {
            state.pen = object;
        } else if (!(object instanceof Integer) || (((Integer) object) & 0xFF) <= 5 || (((Integer) object) & 0xFF) == 18) {
            state.brush = object;
        }
    }

    private static boolean isStockPen(Object object) {
        if (!(object instanceof Integer)) {
            return false;
        }
        int stock = ((Integer) object) & 0xFF;
        return stock >= 6 && stock <= 8;
    }

    private static Color2 color(int colorRef) {
        // A colour reference holds red in its low byte, then green and blue.
        return new Color2(colorRef & 0xFF, (colorRef >> 8) & 0xFF, (colorRef >> 16) & 0xFF);
    }

    private Color2 brushColor() {
        Object brush = state.brush;
        if (brush instanceof Color2) {
            return (Color2) brush;
        }
        if (brush instanceof Integer) {
            // Stock brushes 0 to 4 run from white to black in equal grey steps; any other stock
            // brush, like Boolean.FALSE, gives null, meaning no fill.
            switch (((Integer) brush) & 0xFF) {
                case 0: return new Color2(255, 255, 255);
                case 1: return new Color2(192, 192, 192);
                case 2: return new Color2(128, 128, 128);
                case 3: return new Color2(64, 64, 64);
                case 4: return new Color2(0, 0, 0);
                default: return null;
            }
        }
        return null;
    }

    private StrokeStyle stroke() {
        Object pen = state.pen;
        if (pen instanceof Pen) {
            Pen p = (Pen) pen;
            if (!p.visible) {
                return null;
            }
            float width = scaleWidth(p.width);
            // A width that scales to zero or less is drawn one unit wide instead of disappearing.
            return new StrokeStyle(p.color, width <= 0 ? 1f : width);
        }
        if (pen instanceof Integer) {
            int stock = ((Integer) pen) & 0xFF;
            // Stock pen 6 is white and 7 is black, both one unit wide; stock 8 and anything else
            // draw no stroke.
            if (stock == 6) {
                return new StrokeStyle(new Color2(255, 255, 255), 1f);
            }
            if (stock == 7) {
                return new StrokeStyle(new Color2(0, 0, 0), 1f);
            }
        }
        return null;
    }

    /** Adds the path filled and/or stroked by the current objects (nothing when neither draws). */
    private void paint(PathSegments path, boolean fill, boolean strokeIt) {
        Color2 fillColor = fill ? brushColor() : null;
        StrokeStyle stroke = strokeIt ? stroke() : null;
        if (fillColor == null && stroke == null) {
            return;
        }
        // The path carries the state's fill rule, 0 or 1, as its flags; it is set here so shapes
        // recorded in a bracket get the rule in force when the bracket is painted.
        path.setFlags(state.fillRule);
        PathElement element = new PathElement(path);
        if (fillColor != null) {
            element.setFill(new ColorOperator(fillColor));
        }
        if (stroke != null) {
            element.setStroke(stroke);
        }
        result.add(element);
    }

    private static PathSegments single(long[] points, boolean curves, boolean closed) {
        PathSegments path = new PathSegments();
        path.getSegments().add(Path2.fromPoints(points, curves, closed));
        return path;
    }

    private void rectangle(byte[] d, int p) {
        float l = readInt(d, p), t = readInt(d, p + 4), r = readInt(d, p + 8), b = readInt(d, p + 12);
        // Five points, the last repeating the first, as a closed outline that is both filled and
        // stroked.
        long[] points = {map(l, t), map(r, t), map(r, b), map(l, b), map(l, t)};
        paintOrRecord(points, false, true, true);
    }

    private void ellipse(byte[] d, int p) {
        float l = readInt(d, p), t = readInt(d, p + 4), r = readInt(d, p + 8), b = readInt(d, p + 12);
        float cx = (l + r) / 2, cy = (t + b) / 2, rx = (r - l) / 2, ry = (b - t) / 2;
        // This is the usual control-point factor for drawing a quarter ellipse as one cubic Bezier
        // curve; the thirteen points are a start point and three points for each of the four
        // quarters.
        float k = 0.5522848f;
        long[] points = {
            map(cx + rx, cy), map(cx + rx, cy + ry * k), map(cx + rx * k, cy + ry), map(cx, cy + ry),
            map(cx - rx * k, cy + ry), map(cx - rx, cy + ry * k), map(cx - rx, cy),
            map(cx - rx, cy - ry * k), map(cx - rx * k, cy - ry), map(cx, cy - ry),
            map(cx + rx * k, cy - ry), map(cx + rx, cy - ry * k), map(cx + rx, cy)};
        paintOrRecord(points, true, true, true);
    }

    /** Inside a path bracket the figure is recorded, otherwise drawn at once. */
    private void paintOrRecord(long[] points, boolean curves, boolean closed, boolean fill) {
        if (recording != null) {
            // A bracketed shape becomes its own subpath, whatever its fill choice; the bracket's
            // paint record decides fill and stroke.
            recording.getSegments().add(Path2.fromPoints(points, curves, closed));
            return;
        }
        paint(single(points, curves, closed), fill, true);
    }

    private long[] readPoints(byte[] d, int at, int count, boolean shortPoints) {
        long[] points = new long[count];
        for (int i = 0; i < count; i++) {
            if (shortPoints) {
                // Short points take 4 bytes (two 16-bit values) and long points 8; both are mapped
                // to device space as they are read.
                points[i] = map(readShort(d, at + i * 4), readShort(d, at + i * 4 + 2));
            } else {
                points[i] = map(readInt(d, at + i * 8), readInt(d, at + i * 8 + 4));
            }
        }
        return points;
    }

    /** kind: 2 PolyBezier, 3 Polygon, 4 Polyline, 5 PolyBezierTo, 6 PolylineTo. */
    private void poly(int kind, byte[] d, int p, boolean shortPoints) {
        // The payload starts with a 16-byte bounds rectangle, so the point count sits at byte 16
        // and the points follow from byte 20.
        int count = readInt(d, p + 16);
        long[] points = readPoints(d, p + 20, count, shortPoints);
        if (points.length == 0) {
            return;
        }
        switch (kind) {
            case 2:
                paintOrRecord(points, true, false, false);
                break;
            case 3:
                paintOrRecord(points, false, true, true);
                break;
            case 4:
                paintOrRecord(points, false, false, false);
                break;
            case 5:
            case 6: {
                // The to-variants draw from the current point. Outside a bracket the current point
                // is prepended; inside one, the points continue the open figure.
                long[] withStart = new long[points.length + 1];
                withStart[0] = state.current;
                System.arraycopy(points, 0, withStart, 1, points.length);
                if (recording != null) {
                    for (long point : points) {
                        appendToFigure(point, kind == 5);
                    }
                } else {
                    paint(single(withStart, kind == 5, false), false, true);
                }
                // The current point moves to the last point read, so the next to-record or line
                // continues from there.
                state.current = points[points.length - 1];
                break;
            }
            default:
                break;
        }
    }

    private void polyPoly(boolean polygons, byte[] d, int p, boolean shortPoints) {
        int polys = readInt(d, p + 16);
        // Poly-poly payload: bounds (16 bytes), polygon count, total point count (skipped), one
        // count per polygon, then the points.
        int at = p + 24 + polys * 4;
        PathSegments path = new PathSegments();
        for (int i = 0; i < polys; i++) {
            int count = readInt(d, p + 24 + i * 4);
            long[] points = readPoints(d, at, count, shortPoints);
            at += count * (shortPoints ? 4 : 8);
            if (points.length > 0) {
                path.getSegments().add(Path2.fromPoints(points, false, polygons));
            }
        }
        if (recording != null) {
            // In a bracket each polygon or polyline becomes its own subpath, closed only for
            // polygons.
            recording.getSegments().addAll(path.getSegments());
        } else {
            paint(path, polygons, true);
        }
    }

    private void startFigure(long point) {
        if (recording != null) {
            // A move inside a bracket leaves the previous figure open; it is added only if it has
            // at least two points.
            endFigure(false);
            figure = new LongList();
            figure.add(point);
            figureCurves = false;
        }
    }

    private void lineTo(long to) {
        if (recording != null) {
            appendToFigure(to, false);
        } else {
            paint(single(new long[] {state.current, to}, false, false), false, true);
        }
        state.current = to;
    }

    private void appendToFigure(long point, boolean curve) {
        if (figure == null) {
            // A figure with no move record starts at the current point.
            figure = new LongList();
            figure.add(state.current);
        }
        // Lines and curves cannot share one subpath, so a change of kind ends the run and begins a
        // new subpath at its last point. For example, lines A, B followed by curve point C give a
        // line subpath A–B and a curve subpath starting at B.
        if (curve != figureCurves && figure.size() > 1) {
            long last = figure.get(figure.size() - 1);
            recording.getSegments().add(Path2.fromPoints(figure.toArray(), figureCurves, false));
            figure = new LongList();
            figure.add(last);
        }
        figureCurves = curve;
        figure.add(point);
    }

    private void endFigure(boolean close) {
        // A figure of a single point adds nothing and is dropped.
        if (recording != null && figure != null && figure.size() > 1) {
            recording.getSegments().add(Path2.fromPoints(figure.toArray(), figureCurves, close));
        }
        figure = null;
    }

    private void paintRecording(boolean fill, boolean strokeIt) {
        if (recording == null) {
            return;
        }
        // The open figure is added to the recording before painting, and recording is cleared so
        // later shapes are drawn directly again; a paint record outside a bracket does nothing.
        endFigure(false);
        PathSegments path = recording;
        recording = null;
        if (!path.getSegments().isEmpty()) {
            paint(path, fill, strokeIt);
        }
    }
}
