/*
 * Adds typed readers on top of StreamReader for the record layouts the interpreter parses. Points
 * and sizes store y or height before x or width. Rectangles are four signed shorts, passed on in
 * reverse order of reading. Counted lists carry a 16-bit count before their elements.
 */
package app.font.cff;

import app.core.Color2;
import app.layout.StringUtil;
import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;
import app.layout.ByteStream;

import java.nio.charset.Charset;

/**
 * Reads record primitives: points, arrays, strings, etc.
 */
public class StreamReader2 extends StreamReader {
    public StreamReader2(ByteStream in) {
        super(in);
    }

    public Point readPoint() {
        short y = super.readShort();
        short x = super.readShort();
        return new Point(x, y);
    }

    public String readString(int maxLen, Charset charset) {
        // Reads at most maxLen bytes and stops at the first zero byte, which is consumed but not
        // kept. For example, maxLen 6 over bytes a, b, 0 reads three bytes and returns "ab".
        byte[] bytes = new byte[maxLen];
        int len = 0;
        for (; len < maxLen; len++) {
            byte b = (byte) super.readByte();
            if (b == 0) break;
            bytes[len] = b;
        }
        String raw = new String(bytes, 0, len, charset);
        return StringUtil.trim(raw, '\0');
    }

    public int[] readIntArray(int count) {
        int[] result = new int[count];
        // Each value is a signed short, so 0xFFFF reads as -1.
        for (int i = 0; i < count; i++) result[i] = (int) super.readShort();
        return result;
    }

    public Size readRect() {
        short height = super.readShort();
        short width = super.readShort();
        return new Size(width, height);
    }

    public Point[] readPointArray(int count) {
        Point[] result = new Point[count];
        for (int i = 0; i < count; i++) {
            result[i] = new Point();
            result[i].setX((int) super.readShort());
            result[i].setY((int) super.readShort());
        }
        return result;
    }

    public Rect3 readMatrix() {
        int[] arr = readIntArray(4);
        // readMatrix passes the reversed values to fromBounds, whereas readMatrixDirect passes
        // them to the constructor; the two are not interchangeable.
        return Rect3.fromBounds(arr[3], arr[2], arr[1], arr[0]);
    }

    public Rect3 readMatrixDirect() {
        int[] arr = readIntArray(4);
        return new Rect3(arr[3], arr[2], arr[1], arr[0]);
    }

    public Color2 readColor() {
        int R = (int) super.readByte() & 0xFF;
        int G = (int) super.readByte() & 0xFF;
        int B = (int) super.readByte() & 0xFF;
        // The fourth byte is read and ignored, so every color takes four bytes in the stream.
        super.readByte();
        return Color2.rgb(R, G, B);
    }

    public Point[] readPointList() {
        return readPointArray((int) super.readWord() & 0xFFFF);
    }

    public Point[][] readPointLists() {
        // A 16-bit polygon count is followed by all the point counts, and only then by the point
        // lists, in the same order.
        int count = (int) super.readWord();
        Point[][] result = new Point[count][];
        int[] sizes = readIntArray(count & 0xFFFF);
        for (int i = 0; i < sizes.length; i++)
            result[i] = readPointArray(sizes[i]);
        return result;
    }
}
