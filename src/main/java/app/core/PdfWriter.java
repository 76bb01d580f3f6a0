package app.core;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * Writes PDF syntax into a stream: dictionary entries ("/Key value" on a line of their own),
 * names, numbers, strings and content-stream operators. Syntax is written as Latin-1 bytes.
 * <p>
 * The formatted writes take a pattern with {0}, {1}, ... standing for the arguments.
 */
public class PdfWriter {
    private static final String NEW_LINE = "\r\n";

    private final ByteSink2 output;

    public PdfWriter(ByteSink2 output) {
        this.output = output;
    }

    public final ByteSink2 getOutput() {
        return output;
    }

    // ---- number and colour text

    /**
     * A number as PDF writes it: plain digits, at most five decimals, no trailing zeros and no
     * exponent. NaN and infinities are written as 0.
     */
    public static String formatNumber(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }
        BigDecimal d = BigDecimal.valueOf(value).setScale(5, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
        if (d.signum() == 0) {
            return "0";
        }
        return d.toPlainString();
    }

    /** Same as {@link #formatNumber(double)}. */
    public static String formatFloat(float value) {
        return formatNumber(value);
    }

    /** The red, green and blue of a colour as three numbers from 0 to 1. */
    public static String formatColor(Color2 color) {
        return formatNumber(color.getRed() / 255.0) + " " + formatNumber(color.getGreen() / 255.0) + " "
                + formatNumber(color.getBlue() / 255.0);
    }

    /** Same as {@link #formatColor(Color2)}. */
    public static String colorToString(Color2 color) {
        return formatColor(color);
    }

    /** The colour as four CMYK numbers from 0 to 1, converted from its red, green and blue. */
    public static String toColorValue(Color2 color) {
        double r = color.getRed() / 255.0;
        double g = color.getGreen() / 255.0;
        double b = color.getBlue() / 255.0;
        double k = 1 - Math.max(r, Math.max(g, b));
        double c = k >= 1 ? 0 : (1 - r - k) / (1 - k);
        double m = k >= 1 ? 0 : (1 - g - k) / (1 - k);
        double y = k >= 1 ? 0 : (1 - b - k) / (1 - k);
        return formatNumber(c) + " " + formatNumber(m) + " " + formatNumber(y) + " " + formatNumber(k);
    }

    /** The pattern with each {n} replaced by the text of argument n. */
    private static String format(String pattern, Object... args) {
        StringBuilder sb = new StringBuilder(pattern.length() + 16);
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            int close = ch == '{' ? pattern.indexOf('}', i) : -1;
            if (close > i + 1) {
                try {
                    int index = Integer.parseInt(pattern.substring(i + 1, close));
                    sb.append(index < args.length ? String.valueOf(args[index]) : "");
                    i = close;
                    continue;
                } catch (NumberFormatException e) {
                    // Not a placeholder: the brace is written as it stands.
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    // ---- raw output

    /** Writes the text as Latin-1 bytes. */
    public final void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        output.write(bytes, 0, bytes.length);
    }

    /** Pushes everything written so far to the output stream. */
    public final void flush() {
        output.flush();
    }

    /** Same as {@link #write(String)}. */
    public final void writeRaw(String text) {
        write(text);
    }

    /** Same as {@link #write(String)}. */
    public final void append(String text) {
        write(text);
    }

    /** Writes the text and a line break. */
    public final void writeLine(String text) {
        write(text);
        write(NEW_LINE);
    }

    /** Opens a dictionary: "<<" and a line break. */
    public final void beginDictionary() {
        writeLine("<<");
    }

    /** Closes the innermost open dictionary: ">>" and a line break. */
    public final void endDictionary() {
        writeLine(">>");
    }

    public final void writeByte(byte value) {
        output.writeByte(value);
    }

    /** Same as {@link #writeByte(byte)}. */
    protected final void writeRawByte(byte value) {
        writeByte(value);
    }

    public final void writeBytes(byte[] bytes, int offset, int count) {
        output.write(bytes, offset, count);
    }

    /** Same as {@link #writeBytes(byte[], int, int)}. */
    public final void writeBytesRange(byte[] bytes, int offset, int count) {
        writeBytes(bytes, offset, count);
    }

    protected final void writeSpace() {
        write(" ");
    }

    /** Writes the token followed by a space. */
    public final void writeToken(String token) {
        write(token);
        writeSpace();
    }

    /** Same as {@link #writeToken(String)}. */
    public final void writeOperator(String operator) {
        writeToken(operator);
    }

    public final void writeShort(int value) {
        output.writeByte((byte) (value >> 8));
        output.writeByte((byte) value);
    }

    /** Two bytes, low byte first. */
    public final void writeShortLe(int value) {
        output.writeByte((byte) value);
        output.writeByte((byte) (value >> 8));
    }

    /** Four bytes, low byte first. */
    public final void writeIntLe(int value) {
        for (int i = 0; i < 4; i++) {
            output.writeByte((byte) (value >> (8 * i)));
        }
    }

    // ---- formatted output

    public final void writeFormatted(String pattern, Object... args) {
        write(format(pattern, args));
    }

    public final void writeFormattedOne(String pattern, Object arg) {
        write(format(pattern, arg));
    }

    /** Same as {@link #writeFormattedOne(String, Object)}. */
    public final void appendFormat(String pattern, Object arg) {
        writeFormattedOne(pattern, arg);
    }

    public final void writeFormattedPair(String pattern, Object first, Object second) {
        write(format(pattern, first, second));
    }

    public final void writeFormattedLine(String pattern, Object... args) {
        writeLine(format(pattern, args));
    }

    public final void writeLineFormat(String pattern, Object arg) {
        writeLine(format(pattern, arg));
    }

    /** An operator line: the pattern filled with one argument, then a line break. */
    public final void writeNameValue(String pattern, Object arg) {
        writeLine(format(pattern, arg));
    }

    /** Same as {@link #writeNameValue(String, Object)}. */
    public final void writeKeyValue(String pattern, Object arg) {
        writeLine(format(pattern, arg));
    }

    /** An operator line: the pattern filled with two arguments, then a line break. */
    public final void writeTriple(String pattern, Object first, Object second) {
        writeLine(format(pattern, first, second));
    }

    // ---- values

    public final void writeNumber(double value) {
        write(formatNumber(value));
    }

    /** The number followed by a space. */
    public final void appendNumber(float value) {
        writeToken(formatNumber(value));
    }

    /** The integer followed by a space. */
    public final void writeInt(int value) {
        writeToken(Integer.toString(value));
    }

    /** Same as {@link #writeToken(String)}. */
    public final void writeText(String text) {
        writeToken(text);
    }

    public final void writeFloat(float value) {
        writeNumber(value);
    }

    /** The numbers between brackets, separated by spaces. */
    public final void writeFloats(float[] values) {
        write("[");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                writeSpace();
            }
            writeNumber(values[i]);
        }
        write("]");
    }

    /** A literal string: the text between parentheses, with ( ) and \ escaped. */
    public final void writeString(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 2).append('(');
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '(' || ch == ')' || ch == '\\') {
                sb.append('\\');
            }
            sb.append(ch);
        }
        write(sb.append(')').toString());
    }

    /**
     * A text string: a literal string when every character is Latin-1, otherwise UTF-16BE with a
     * byte-order mark, in hex.
     */
    public final void writeTextString(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0xFF) {
                StringBuilder sb = new StringBuilder("<FEFF");
                for (int j = 0; j < text.length(); j++) {
                    sb.append(String.format("%04X", (int) text.charAt(j)));
                }
                write(sb.append('>').toString());
                return;
            }
        }
        writeString(text);
    }

    public final void writeBoolean(boolean value) {
        write(value ? "true" : "false");
    }

    // ---- dictionary entries: the key, a space, the value and a line break

    /** Writes the key followed by a space. */
    public final void writeKey(String key) {
        writeToken(key);
    }

    /** Same as {@link #writeKey(String)}. */
    public final void putKey(String key) {
        writeKey(key);
    }

    /** Writes a name with a space after it. */
    public final void writeName(String name) {
        writeToken(name);
    }

    /** An entry whose value is written as it stands: a name, a reference, an array... */
    public final void writeEntry(String key, String value) {
        writeKey(key);
        writeLine(value);
    }

    /** Same as {@link #writeEntry(String, String)}. */
    public final void writeEntryRaw(String key, String value) {
        writeEntry(key, value);
    }

    /** Same as {@link #writeEntry(String, String)}. */
    public final void writeValue(String key, String value) {
        writeEntry(key, value);
    }

    /** Same as {@link #writeEntry(String, String)}. */
    public final void writePair(String key, String value) {
        writeEntry(key, value);
    }

    /** Same as {@link #writeIntEntry(String, int)}. */
    public final void writeEntry(String key, int value) {
        writeIntEntry(key, value);
    }

    /** Same as {@link #writeRectEntry(String, Rectangle)}. */
    public final void writeEntry(String key, Rectangle rect) {
        writeRectEntry(key, rect);
    }

    /** Same as {@link #writeMatrixEntry(String, FloatMatrix)}. */
    public final void writeEntry(String key, FloatMatrix matrix) {
        writeMatrixEntry(key, matrix);
    }

    /** Same as {@link #writeEntry(String, String)}. */
    public final void writeName(String key, String value) {
        writeEntry(key, value);
    }

    /** Same as {@link #writeEntry(String, String)}. */
    public final void writeNameEntry(String key, String value) {
        writeEntry(key, value);
    }

    /** Same as {@link #writeEntry(String, String)}. */
    public final void putEntry(String key, String value) {
        writeEntry(key, value);
    }

    /** Same as {@link #writeEntry(String, String)}. */
    public final void putString(String key, String value) {
        writeEntry(key, value);
    }

    public final void writeIntEntry(String key, int value) {
        writeEntry(key, Integer.toString(value));
    }

    /** Same as {@link #writeIntEntry(String, int)}. */
    public final void writeInt(String key, int value) {
        writeIntEntry(key, value);
    }

    /** Same as {@link #writeIntEntry(String, int)}. */
    public final void putInt(String key, int value) {
        writeIntEntry(key, value);
    }

    /** Same as {@link #writeIntEntry(String, int)}. */
    public final void putValue(String key, int value) {
        writeIntEntry(key, value);
    }

    public final void writeNumberEntry(String key, double value) {
        writeEntry(key, formatNumber(value));
    }

    /** Same as {@link #writeNumberEntry(String, double)}. */
    public final void writeFloatEntry(String key, float value) {
        writeNumberEntry(key, value);
    }

    /** Same as {@link #writeNumberEntry(String, double)}. */
    public final void putNumber(String key, double value) {
        writeNumberEntry(key, value);
    }

    public final void writeBooleanEntry(String key, boolean value) {
        writeEntry(key, value ? "true" : "false");
    }

    /** Same as {@link #writeBooleanEntry(String, boolean)}. */
    public final void writeBoolean(String key, boolean value) {
        writeBooleanEntry(key, value);
    }

    /** An entry whose value is a literal string. */
    public final void writeStringEntry(String key, String value) {
        writeKey(key);
        writeString(value);
        write(NEW_LINE);
    }

    /**
     * An entry whose value is a PDF date string, D:YYYYMMDDHHmmSS with the date's local fields;
     * a null or unset date writes nothing.
     */
    public final void writeDateEntry(String key, CalendarDate date) {
        if (date == null || date.getTicks() == CalendarDate.MIN_VALUE.getTicks())
            return;
        writeStringEntry(key, String.format("D:%04d%02d%02d%02d%02d%02d", date.getYear(), date.getMonth(),
                date.getDay(), date.getHour(), date.getMinute(), date.getSecond()));
    }

    /** Same as {@link #writeStringEntry(String, String)}. */
    public final void writeString(String key, String value) {
        writeStringEntry(key, value);
    }

    /** An entry whose value is a text string; see {@link #writeTextString(String)}. */
    public final void writeTextEntry(String key, String value) {
        writeKey(key);
        writeTextString(value);
        write(NEW_LINE);
    }

    /** Same as {@link #writeTextEntry(String, String)}. */
    public final void writeText(String key, String value) {
        writeTextEntry(key, value);
    }

    /** Same as {@link #writeTextEntry(String, String)}. */
    public final void putText(String key, String value) {
        writeTextEntry(key, value);
    }

    public final void writeFloatsEntry(String key, float[] values) {
        writeKey(key);
        writeFloats(values);
        write(NEW_LINE);
    }

    /** Same as {@link #writeFloatsEntry(String, float[])}. */
    public final void writeFloatArrayEntry(String key, float[] values) {
        writeFloatsEntry(key, values);
    }

    public final void putArray(String key, int[] values) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(values[i]);
        }
        writeEntry(key, sb.append(']').toString());
    }

    /** Same as {@link #writeRectEntry(String, Rectangle)}. */
    public final void putArray(String key, Rectangle rect) {
        writeRectEntry(key, rect);
    }

    public final void writeBooleanArrayEntry(String key, boolean[] values) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(values[i] ? "true" : "false");
        }
        writeEntry(key, sb.append(']').toString());
    }

    /** A rectangle entry: [left top right bottom]. */
    public final void writeRectEntry(String key, Rectangle rect) {
        writeFloatsEntry(key, new float[] { rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom() });
    }

    /** Same as {@link #writeRectEntry(String, Rectangle)}. */
    public final void writeRect(String key, Rectangle rect) {
        writeRectEntry(key, rect);
    }

    /** Same as {@link #writeRectEntry(String, Rectangle)}. */
    public final void writeRectangle(String key, Rectangle rect) {
        writeRectEntry(key, rect);
    }

    /** Same as {@link #writeRectEntry(String, Rectangle)}. */
    public final void putRectangle(String key, Rectangle rect) {
        writeRectEntry(key, rect);
    }

    /** A matrix entry: [a b c d e f]. */
    public final void writeMatrixEntry(String key, FloatMatrix matrix) {
        writeFloatsEntry(key, matrix.getElements());
    }

    /** Same as {@link #writeMatrixEntry(String, FloatMatrix)}. */
    public final void writeMatrix(String key, FloatMatrix matrix) {
        writeMatrixEntry(key, matrix);
    }

    /** Same as {@link #writeMatrixEntry(String, FloatMatrix)}. */
    public final void putMatrix(String key, FloatMatrix matrix) {
        writeMatrixEntry(key, matrix);
    }

    /** The cm operator that concatenates matrix to the current transformation. */
    public final void writeMatrix(FloatMatrix matrix) {
        float[] m = matrix.getElements();
        StringBuilder sb = new StringBuilder();
        for (float v : m) {
            sb.append(formatNumber(v)).append(' ');
        }
        writeLine(sb.append("cm").toString());
    }
}
