/*
 * Maps drawing objects to EMF+ object ids and writes an Object record (0x4008) the first time each
 * one is needed. Paths are looked up by identity in pathSlots. Brushes, pens, images, fonts and
 * the string format are looked up by a value key in slots, so equal paints share one id. allocate
 * hands out slots in turn and drops the evicted owner's entry from whichever map held it, so an
 * evicted object is defined again under a new id when next requested.
 */
package app.core;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * The EMF+ object table of a picture: paths, brushes, pens, images, fonts and the string format
 * are written as EmfPlusObject records into the 64 object slots, reused round-robin; an object
 * still in its slot is not written again.
 */
final class EmfPlusObjectTable {
    /**
     * Written as the first field of every object body built in this class.
     */
    private static final int VERSION = 0xDBC01002;
    private static final int SLOTS = 64;

    private final EmfPlusRecordWriter writer;
    private final ExportContext context;
    /**
     * Which key owns each slot, so allocate can remove the evicted key from the right map; a slot
     * holds null until it is first used.
     */
    private final Object[] owners = new Object[SLOTS];
    /**
     * Font ascent for each slot id, set only when a font is defined there and read back by
     * getAscent.
     */
    private final float[] ascents = new float[SLOTS];
    private final HashMap<Object, Integer> slots = new HashMap<Object, Integer>();
    /**
     * Keyed by identity, not equals, so two distinct PathSegments with the same segments get
     * separate slots.
     */
    private final IdentityHashMap<PathSegments, Integer> pathSlots = new IdentityHashMap<PathSegments, Integer>();
    /**
     * Next slot to hand out; after 63 it wraps back to 0.
     */
    private int next;
    /**
     * Marker key for the single string-format object; it lives in slots and is evicted like the
     * string keys.
     */
    private static final Object STRING_FORMAT = new Object();

    EmfPlusObjectTable(EmfPlusRecordWriter writer, ExportContext context) {
        this.writer = writer;
        this.context = context;
    }

    /**
     * With 64 slots, the 65th allocation returns id 0 again and unmaps its first owner, so a later
     * request for that object misses and redefines it.
     */
    private int allocate(Object key) {
        int id = next;
        next = (next + 1) % SLOTS;
        Object old = owners[id];
        if (old instanceof PathSegments) {
            pathSlots.remove(old);
        } else if (old != null) {
            slots.remove(old);
        }
        owners[id] = key;
        return id;
    }

    private void define(int id, int type, byte[] data) {
        // The flags word carries the slot id in its low byte and the object type from bit 8 up: id
        // 5 with type 2 gives 0x0205.
        writer.writeRecord(0x4008, (id & 0xFF) | (type << 8), data);
    }

    int indexOfPath(PathSegments path) {
        Integer known = pathSlots.get(path);
        if (known != null) {
            return known;
        }
        int id = allocate(path);
        pathSlots.put(path, id);
        // Type 3 is a path; the slot and map entry are claimed before the record is written.
        define(id, 3, pathData(path));
        return id;
    }

    /** A solid brush for a colour paint, a linear gradient for a two-colour gradient. */
    int indexOfFill(Template fill, Rectangle bounds) {
        Object key;
        byte[] data;
        // Any BoxElement is written as a linear gradient; every other paint goes through colorOf,
        // so a null fill gives a black solid brush.
        if (fill instanceof BoxElement) {
            BoxElement gradient = (BoxElement) fill;
            long[] ends = PointPacker.toPackedCoords(gradient);
            // The key covers both colours and both packed end points, so gradients that differ in
            // any of them get separate objects.
            key = "gradient:" + gradient.getStartColor().getArgb() + ":" + gradient.getEndColor().getArgb()
                    + ":" + ends[0] + ":" + ends[1];
            data = gradientBrush(gradient, ends);
        } else {
            Color2 color = colorOf(fill);
            key = "brush:" + color.getArgb();
            data = solidBrush(color);
        }
        Integer known = slots.get(key);
        if (known != null) {
            return known;
        }
        int id = allocate(key);
        slots.put(key, id);
        // Type 1 is a brush.
        define(id, 1, data);
        return id;
    }

    int indexOfStroke(StrokeStyle stroke, Rectangle bounds) {
        Color2 color = colorOf(stroke.getBrush());
        float[] dashes = stroke.getActiveDashes();
        // A null dash array keys as "null" and an empty one as "[]", so the two get separate pens
        // even though both are written undashed.
        String key = "pen:" + color.getArgb() + ":" + stroke.getWidth() + ":" + stroke.getJoin() + ":" + stroke.getCap()
                + ":" + stroke.getMiterLimit() + ":" + java.util.Arrays.toString(dashes);
        Integer known = slots.get(key);
        if (known != null) {
            return known;
        }
        int id = allocate(key);
        slots.put(key, id);
        EmfFrameHeader.LittleEndianBuffer out = new EmfFrameHeader.LittleEndianBuffer();
        out.writeInt(VERSION);
        out.writeInt(0);
        boolean dashed = dashes != null && dashes.length > 0;
        // Each set flag announces one optional field written below, in the same order: start cap,
        // end cap, join, miter limit and, with 0x100, the dash array.
        int flags = 0x02 | 0x04 | 0x08 | 0x10 | (dashed ? 0x100 : 0);
        out.writeInt(flags);
        out.writeInt(0);
        out.writeFloat(stroke.getWidth());
        // Cap codes 1 and 2 are swapped and anything else becomes 0: getCap() 1 writes 2, 2 writes
        // 1, and 0 or 3 write 0. The same value serves as the start and end cap.
        int cap = stroke.getCap() == 1 ? 2 : stroke.getCap() == 2 ? 1 : 0;
        out.writeInt(cap);
        out.writeInt(cap);
        // The join code uses the same swap as the cap.
        out.writeInt(stroke.getJoin() == 1 ? 2 : stroke.getJoin() == 2 ? 1 : 0);
        // A miter limit of zero or below is written as 10.
        out.writeFloat(stroke.getMiterLimit() > 0 ? stroke.getMiterLimit() : 10f);
        if (dashed) {
            out.writeInt(dashes.length);
            for (float dash : dashes) {
                out.writeFloat(dash);
            }
        }
        // The pen's colour follows as an embedded solid brush body; type 2 marks the object as a
        // pen.
        byte[] brush = solidBrush(color);
        out.write(brush, 0, brush.length);
        define(id, 2, out.toByteArray());
        return id;
    }

    /** The image as a compressed bitmap object, with its size in pixels. */
    IndexedPair registerImage(byte[] data) {
        PageBox size = ImageFormats.readImageInfo(data);
        // A reported size of zero or less is clamped to 1 pixel in each direction.
        IntRect pixels = new IntRect(0, 0, Math.max(size.getWidth(), 1), Math.max(size.getHeight(), 1));
        // Identical bytes, even in different arrays, produce the same key and so share one slot.
        String key = "image:" + java.util.Arrays.hashCode(data) + ":" + data.length;
        Integer known = slots.get(key);
        if (known != null) {
            // A cached hit still returns the pixel size computed from this call's data.
            return new IndexedPair(known, pixels);
        }
        int id = allocate(key);
        slots.put(key, id);
        EmfFrameHeader.LittleEndianBuffer out = new EmfFrameHeader.LittleEndianBuffer();
        out.writeInt(VERSION);
        out.writeInt(1);
        out.writeInt(pixels.getWidth());
        out.writeInt(pixels.getHeight());
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1);
        out.write(data, 0, data.length);
        out.pad();
        // Type 5 is an image; the image bytes are embedded unchanged before the padding.
        define(id, 5, out.toByteArray());
        return new IndexedPair(id, pixels);
    }

    /** A font object of the family, size (points) and style flags (1 bold, 2 italic). */
    int indexOfFont(FontLayout font, int flags) {
        String family = font.getFont().getFamily();
        // Only bits 1 and 2 are kept, so any other flag bits change neither the key nor the
        // written style.
        int style = flags & 3;
        String key = "font:" + family + ":" + font.getSize() + ":" + style;
        Integer known = slots.get(key);
        if (known != null) {
            return known;
        }
        int id = allocate(key);
        slots.put(key, id);
        // Stored by slot, so getAscent can answer for this id later.
        ascents[id] = font.getAscent();
        EmfFrameHeader.LittleEndianBuffer out = new EmfFrameHeader.LittleEndianBuffer();
        out.writeInt(VERSION);
        out.writeFloat(font.getSize());
        out.writeInt(3);
        out.writeInt(style);
        out.writeInt(0);
        // The family length is written as its char count.
        out.writeInt(family.length());
        out.writeChars(family);
        out.pad();
        // Type 6 is a font.
        define(id, 6, out.toByteArray());
        return id;
    }

    /** The distance from the top of the font object's text to its baseline, in points. */
    float getAscent(int fontId) {
        // Masking with 63 keeps any int within 0..63: id 65 reads slot 1.
        return ascents[fontId & (SLOTS - 1)];
    }

    /** The string format of text runs: no wrapping, no clipping, no margins. */
    int getTextOptions() {
        // Defined once for as long as it keeps its slot, and defined again after an eviction.
        Integer known = slots.get(STRING_FORMAT);
        if (known != null) {
            return known;
        }
        int id = allocate(STRING_FORMAT);
        slots.put(STRING_FORMAT, id);
        EmfFrameHeader.LittleEndianBuffer out = new EmfFrameHeader.LittleEndianBuffer();
        out.writeInt(VERSION);
        out.writeInt(0x1000 | 0x4000);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeFloat(0f);
        out.writeInt(0);
        out.writeFloat(0f);
        out.writeFloat(0f);
        out.writeFloat(1f);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        // Type 7 is a string format.
        define(id, 7, out.toByteArray());
        return id;
    }

    private Color2 colorOf(Template paint) {
        // ColorOperator paints give their own colour and null gives black; any other paint becomes
        // mid grey after a warning through the context.
        if (paint instanceof ColorOperator) {
            return ((ColorOperator) paint).getColor();
        }
        if (paint == null) {
            return Color2.BLACK;
        }
        context.warn("Rendering of pattern and image fills is not supported upon exporting to EMF.");
        return new Color2(128, 128, 128);
    }

    /**
     * A brush body of type 0 holding the ARGB colour; pen records embed it as well.
     */
    private static byte[] solidBrush(Color2 color) {
        EmfFrameHeader.LittleEndianBuffer out = new EmfFrameHeader.LittleEndianBuffer();
        out.writeInt(VERSION);
        out.writeInt(0);
        out.writeInt(color.getArgb());
        return out.toByteArray();
    }

    /** A linear gradient from the start to the end point, given as a transform of the unit square. */
    private static byte[] gradientBrush(BoxElement gradient, long[] ends) {
        // x is stored as the float bits in the low 32 bits of the packed point, and y comes from
        // PackedPoint. As an example, a start at (10,20) and an end at (40,20) give dx 30 and dy
        // 0.
        float sx = Float.intBitsToFloat((int) ends[0]);
        float sy = PackedPoint.getY(ends[0]);
        float dx = Float.intBitsToFloat((int) ends[1]) - sx;
        float dy = PackedPoint.getY(ends[1]) - sy;
        EmfFrameHeader.LittleEndianBuffer out = new EmfFrameHeader.LittleEndianBuffer();
        out.writeInt(VERSION);
        // Brush type 4 is a linear gradient.
        out.writeInt(4);
        out.writeInt(0x02);
        out.writeInt(0);
        out.writeFloat(0f);
        out.writeFloat(0f);
        out.writeFloat(1f);
        out.writeFloat(1f);
        out.writeInt(gradient.getStartColor().getArgb());
        out.writeInt(gradient.getEndColor().getArgb());
        out.writeInt(0);
        out.writeInt(0);
        // The matrix (dx, dy, -dy, dx, sx, sy) maps the unit square's x axis onto the start-to-end
        // vector: in the example, point (1,0) lands at (30+10, 0+20) = (40,20).
        out.writeFloat(dx);
        out.writeFloat(dy);
        out.writeFloat(-dy);
        out.writeFloat(dx);
        out.writeFloat(sx);
        out.writeFloat(sy);
        return out.toByteArray();
    }

    /** An EmfPlusPath: float points, then a type byte each (0 start, 1 line, 3 Bezier, 0x80 close). */
    private static byte[] pathData(PathSegments path) {
        final LongList points = new LongList();
        final java.io.ByteArrayOutputStream types = new java.io.ByteArrayOutputStream();
        path.applyTo(new ValueChecker() {
            // True at the start of each figure, so the next added point gets type 0 whatever type
            // its caller passes.
            private boolean start;

            private void add(long point, int type) {
                points.add(point);
                types.write(start ? 0 : type);
                start = false;
            }

            @Override
            public boolean checkPath(Path2 figure) {
                start = true;
                return true;
            }

            @Override
            public boolean verifyPath(Path2 figure) {
                // Closing ORs 0x80 into the last type byte so far; the stream cannot be edited in
                // place, so the bytes are copied out, changed and written back. An empty stream is
                // left unchanged.
                if (figure.isClosed() && types.size() > 0) {
                    byte[] t = types.toByteArray();
                    t[t.length - 1] |= (byte) 0x80;
                    types.reset();
                    types.write(t, 0, t.length);
                }
                return true;
            }

            @Override
            public boolean checkColor(PackedColor curve) {
                // The curve's first point is added only to open a figure; otherwise the figure's
                // last point stands in for it, leaving three Bezier points per curve.
                if (start) {
                    add(curve.getFirstRaw(), 0);
                }
                add(curve.getSecond(), 3);
                add(curve.getThird(), 3);
                add(curve.getFourthRaw(), 3);
                return true;
            }

            @Override
            public boolean checkSegment(LineSegment line) {
                LongList linePoints = line.getPoints();
                for (int i = 0; i < linePoints.size(); i++) {
                    // Likewise, a line's first point is skipped inside a figure, while at a
                    // figure's start it becomes the type-0 point.
                    if (i == 0 && !start) {
                        continue;
                    }
                    add(linePoints.get(i), 1);
                }
                return true;
            }
        });
        EmfFrameHeader.LittleEndianBuffer out = new EmfFrameHeader.LittleEndianBuffer();
        out.writeInt(VERSION);
        // The point count and a zero flags word come first, then every x,y float pair, then one
        // type byte per point.
        out.writeInt(points.size());
        out.writeInt(0);
        for (int i = 0; i < points.size(); i++) {
            out.writeFloat(Float.intBitsToFloat((int) points.get(i)));
            out.writeFloat(PackedPoint.getY(points.get(i)));
        }
        byte[] t = types.toByteArray();
        out.write(t, 0, t.length);
        out.pad();
        return out.toByteArray();
    }
}
