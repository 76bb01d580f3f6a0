/*
 * Reads the typed fields of binary records from the underlying StreamReader, in the order the
 * record stores them. Each method consumes its bytes at once, so calls must follow the record
 * layout exactly. Counts come either from an argument or from a leading 32-bit int. A negative
 * count raises IllegalArgumentException before any element is read, while a count of zero gives an
 * empty array. Points come as pairs of 32-bit ints or pairs of 16-bit values; colors come as four
 * bytes with the last discarded.
 */
package app.font.cff;

import app.core.Color2;
import app.layout.StringUtil;
import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;
import app.layout.Transform;
import app.layout.ByteStream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MapDataReader extends StreamReader {
    public MapDataReader(ByteStream datas) {
        super(datas);
    }

    /**
     * Zero passes, and the callers then return empty arrays.
     */
    private static void checkCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Negative element count: " + count);
        }
    }

    private static int[] toIntArray(List<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    public Point[] readPoints() {
        int size = super.readInt();
        return readPointArray(size);
    }

    public Point[] readShortPoints() {
        int size = super.readInt();
        return readShortPointArray(size);
    }

    /**
     * Layout: the group count, one int that is read and discarded, the size of each group, then
     * every group's points back to back. Two groups of sizes 3 and 1 read 2 + 1 + 2 ints, then 4
     * points of two ints each.
     */
    public Point[][] readPointGroups() {
        int groupCount = super.readInt();
        super.readInt();
        int[] sizes = readInts32(groupCount);
        Point[][] groups = new Point[sizes.length][];
        for (int i = 0; i < sizes.length; i++) {
            groups[i] = readPointArray(sizes[i]);
        }
        return groups;
    }

    /**
     * Same layout as readPointGroups, but each coordinate is read with readShort.
     */
    public Point[][] readShortPointGroups() {
        int groupCount = super.readInt();
        super.readInt();
        int[] sizes = readInts32(groupCount);
        Point[][] groups = new Point[sizes.length][];
        for (int i = 0; i < sizes.length; i++) {
            groups[i] = readShortPointArray(sizes[i]);
        }
        return groups;
    }

    /**
     * Six floats in the order a, b, c, d, tx, ty.
     */
    public Transform readMatrix() {
        float a = readFloat();
        float b = readFloat();
        float c = readFloat();
        float d = readFloat();
        float tx = readFloat();
        float ty = readFloat();
        return new Transform(a, b, c, d, tx, ty);
    }

    public int[] readInts32(int count) {
        checkCount(count);
        List<Integer> ints = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            ints.add(super.readInt());
        }
        return toIntArray(ints);
    }

    public int[] readShorts(int count) {
        checkCount(count);
        List<Integer> ints = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            ints.add((int) super.readShort());
        }
        return toIntArray(ints);
    }

    public float[] readFloats(int count) {
        checkCount(count);
        List<Float> values = new ArrayList<Float>();
        for (int i = 0; i < count; i++) {
            values.add(super.readFloat());
        }
        float[] floats = new float[values.size()];
        for (int i = 0; i < floats.length; i++) {
            floats[i] = values.get(i);
        }
        return floats;
    }

    /**
     * Length counts UTF-16 code units, so 2 * length bytes are read. Trailing NUL characters are
     * trimmed: a length of 8 holding "abc" and five NULs gives "abc".
     */
    public String readString(int length) {
        byte[] data = super.readBytes(2 * length);
        return StringUtil.trimEnd(new String(data, 0, 2 * length, StandardCharsets.UTF_16LE), (char)0);
    }

    /**
     * Each point is two 32-bit ints, x first.
     */
    public Point[] readPointArray(int count) {
        checkCount(count);
        List<Point> points = new ArrayList<Point>();
        for (int i = 0; i < count; i++) {
            Point p = new Point();
            p.setX(super.readInt());
            p.setY(super.readInt());
            points.add(p);
        }
        return points.toArray(new Point[points.size()]);
    }

    /**
     * Each coordinate comes from readShort, with its sign kept as read.
     */
    public Point[] readShortPointArray(int count) {
        checkCount(count);
        List<Point> points = new ArrayList<Point>();
        for (int i = 0; i < count; i++) {
            Point p = new Point();
            p.setX(super.readShort());
            p.setY(super.readShort());
            points.add(p);
        }
        return points.toArray(new Point[points.size()]);
    }

    public int[] readUnsignedBytes(int count) {
        checkCount(count);
        List<Integer> values = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            // Masking keeps each byte in 0..255, so a stored -1 becomes 255.
            values.add(super.readByte() & 0xFF);
        }
        return toIntArray(values);
    }

    public int[] readCountedInts() {
        int count = super.readInt();
        return readInts32(count);
    }

    public Point readPoint() {
        int sx = super.readInt();
        int sy = super.readInt();
        return new Point(sx, sy);
    }

    public Size readSize() {
        int width = super.readInt();
        int height = super.readInt();
        return new Size(width, height);
    }

    /**
     * The four ints are passed to Rect3.fromBounds in the order read.
     */
    public Rect3 readBounds() {
        int[] ints = readInts32(4);
        return Rect3.fromBounds(ints[0], ints[1], ints[2], ints[3]);
    }

    public Color2 readColor() {
        byte[] colorBytes = new byte[4];
        colorBytes[0] = super.readByte();
        colorBytes[1] = super.readByte();
        colorBytes[2] = super.readByte();
        colorBytes[3] = super.readByte();
        // The first three bytes become red, green and blue; the fourth is read only to advance the
        // stream. Alpha is always 255.
        return Color2.argb(255, colorBytes[0] & 0xFF, colorBytes[1] & 0xFF, colorBytes[2] & 0xFF);
    }
}
