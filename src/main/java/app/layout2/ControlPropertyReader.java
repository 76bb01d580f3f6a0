/*
 * Reads the optional properties of a form control's binary property block from a DataReader and
 * passes each one to a StyleDefaults listener under a numeric property id. A caller first sets the
 * flags bitmask, then calls the read methods in the order the block is laid out. Each optional
 * read checks its bit in flags and reads nothing when that bit is clear. Before a value is read,
 * the stream is padded to that value's alignment, counted from where the reader was created.
 * Strings are read in two steps: an int count word, then the bytes it describes. Some ids are
 * converted into colours, characters, page sizes or pairs before they reach the listener.
 */
package app.layout2;

import app.core.BitConverter;
import app.core.ByteReader;
import app.core.DataReader;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.TextEncoding;
import java.util.ArrayList;

final class ControlPropertyReader {
    /**
     * The index of a class-id string in this map picks the branch in readContent: 0 reads a
     * standard font, 1 reads password protection data.
     */
    private static final StringIndexMap2 textCodec = new StringIndexMap2("0be35203-8f91-11ce-9de3-00aa004bb851", "afc20920-da4e-11ce-b943-00aa006887b4");
    // The top bit selects the encoding, the low 28 bits hold the byte count.
    private static String readString(DataReader reader, int flags) {
        int cp = flags;
        boolean ansi = (0xffffffffL & (long) cp & 0x80000000L) != 0;
        int size = 0x0fffffff & cp;
        // For example, flags 0x80000005 reads 5 bytes and decodes them as ASCII, while 0x0000000A
        // reads 10 bytes and decodes them as UTF-16LE, giving 5 characters.
        byte[] data = reader.readBytes(size);
        TextEncoding enc = ansi ? TextEncoding.ascii() : TextEncoding.utf16Le();
        return enc.decodeBytes(data);
    }
    /**
     * The presence bits of the current block, which callers assign before the reads. While it is
     * 0, every flag-gated read returns 0 or null, or does nothing, and consumes no bytes.
     */
    int flags;
    private StyleDefaults listener;
    private DataReader stream;
    /**
     * Alignment is measured from this position, so the reader has to be built where the block's
     * padding counts from.
     */
    private int startPosition;

    ControlPropertyReader(DataReader stream, StyleDefaults listener) {
        this.startPosition = (int) stream.getStream().getPosition();
        this.stream = stream;
        this.listener = listener;
    }

    /**
     * Ids 31000, 31005 and 31050 become colours and 31065 becomes a char. Every other id gets the
     * int with its bits as read, because masking to 32 bits and casting back changes nothing.
     */
    private void dispatchInt(int id, int value) {
        switch (id) {
            case 31000:
            case 31005:
            case 31050:
                listener.setValue2(id, Color2.fromRaw((int) (0xffffffffL & (long) value)));
                return;
            case 31010:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31020:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31040:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31045:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31055:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31065:
                listener.setValue2(id, (char) (int) (0xffffffffL & (long) value));
                return;
            case 31080:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31085:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31125:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31135:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31160:
            case 31165:
            case 31170:
            case 31175:
            case 31180:
            case 31185:
            case 31195:
            case 31225:
            case 31265:
            case 31270:
            case 31285:
            case 31330:
            case 31700:
            case 31725:
            case 31730:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31190:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31205:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31215:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31230:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31235:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31275:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31290:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31335:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31340:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31625:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31710:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31720:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31735:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            case 31740:
                listener.setValue2(id, (int) (0xffffffffL & (long) value));
                return;
            default:
                listener.setValue2(id, value);
                return;
        }
    }

    private void dispatchString(int id, String value) {
        listener.setValue2(id, value);
    }

    /**
     * Only the listed ids are converted from their 8 bytes into a PageSize or an IntPair. Any
     * other id gets the raw array.
     */
    private void dispatchBytes(int id, byte[] value) {
        switch (id) {
            case 31025:
            case 31255:
                listener.setValue2(id, PageSize.fromBytes(value));
                return;
            case 31026:
                listener.setValue2(id, IntPair.fromBytes(value));
                return;
            case 31260:
                listener.setValue2(id, IntPair.fromBytes(value));
                return;
            default:
                listener.setValue2(id, value);
                return;
        }
    }

    final void alignTo(int alignment) {
        // For example, with startPosition 100, position 106 and alignment 4, off is 2, so 2 bytes
        // are skipped to reach 108. With alignment 1, off is always 0 and nothing is skipped.
        int off = ((int) stream.getStream().getPosition() - this.startPosition) % alignment;
        if (off != 0 && alignment != 1) {
            stream.readBytes(alignment - off);
        }
    }

    /**
     * An 8-byte value that starts on a 4-byte boundary, read only when its flag bit is set.
     */
    final void readBytesRecord(int flag, int id) {
        if ((0xffffffffL & (long) flags & (long) flag) == 0) {
            return;
        }
        alignTo(4);
        byte[] bytes = stream.readBytes(8);
        dispatchBytes(id, bytes);
    }

    /**
     * The first argument is the flag bit and the second is the byte length of the list. Entries
     * are read until the stream passes that length: each one is a count word, then its string,
     * then padding to 4 bytes.
     */
    final ArrayList<String> readStringList(int count, int defIndex) {
        ArrayList<String> result = new ArrayList<String>();
        long end = stream.getStream().getPosition() + (0xffffffffL & (long) defIndex);
        while (end > stream.getStream().getPosition()) {
            int offset = readIntValue(count, 4);
            String value = readOptionalString(count, offset);
            alignTo(4);
            result.add(value);
        }
        return result;
    }

    /**
     * Reads alignment bytes, which must be at most 4, into the low end of a zeroed 4-byte buffer.
     * For example, alignment 2 copies 2 bytes and leaves the other two as 0. Returns 0 without
     * reading when the flag bit is clear.
     */
    final int readIntValue(int flag, int alignment) {
        if ((0xffffffffL & (long) flags & (long) flag) == 0) {
            return 0;
        }
        alignTo(alignment);
        byte[] bytes = new byte[4];
        System.arraycopy(stream.readBytes(alignment), 0, bytes, 0, alignment);
        return BitConverter.toInt32(bytes, 0);
    }

    final void readContent() {
        byte[] buffer = stream.readBytes(16);
        String guidStr = new ByteReader(buffer).toString();
        // The 16 bytes are turned into text with ByteReader.toString so they can be looked up in
        // textCodec.
        int mapped = textCodec.indexOf(guidStr);
        switch (mapped) {
            case 0: {
                readStdFont(stream, listener);
                return;
            }
            case 1: {
                PasswordProtection.readProtection(stream, listener);
                return;
            }
        }
        // Reached only when the class id matches neither string in textCodec.
        throw new IllegalStateException(StringUtils2.format("Invalid GuidAndFont GUID: {0}", guidStr));
    }

    /**
     * Reads an OLE standard font (StdFont, the first GuidAndFont class id) into the font keys the
     * MS Forms text properties use: 31600 name, 31605 effects (bold 1, italic 2, underline 4,
     * strikeout 8), 31610 height in twips, 31615 charset, 31630 weight. The record is a version
     * byte, the charset (2 bytes), the style flags (1 byte: italic 2, underline 4, strikeout 8),
     * the weight (2 bytes), the height in ten-thousandths of a point (4 bytes) and the face name
     * (a length byte and that many ANSI bytes).
     */
    private static void readStdFont(DataReader reader, StyleDefaults defaults) {
        // The version byte is read only to move past it, and its value is not checked.
        reader.readUnsignedByte();
        int charset = reader.readUShort();
        int style = reader.readUnsignedByte();
        int weight = reader.readUShort();
        long height = reader.readUnsignedInt();
        int nameLength = reader.readUnsignedByte();
        String name = new String(reader.readBytes(nameLength), java.nio.charset.StandardCharsets.ISO_8859_1);

        // The bold bit comes from the weight, while italic, underline and strikeout are kept from
        // the style byte. For example, weight 700 with style 6 gives 1|6 = 7.
        int effects = (weight >= 700 ? 1 : 0) | (style & (2 | 4 | 8));
        defaults.setValue2(31600, name);
        defaults.setValue2(31605, effects);
        // Ten-thousandths of a point times 20 divided by 10000 gives twips. For example, 120000
        // (12 pt) becomes 240.
        defaults.setValue2(31610, (int) (height * 20 / 10000));
        defaults.setValue2(31615, charset);
        defaults.setValue2(31630, weight);
    }

    /**
     * The layout is a 16-byte class id, a 4-byte int that is skipped, a length, and that many
     * bytes, which the listener receives unconverted. None of these reads is gated by flags.
     */
    final void readGuidRecord(int id) {
        byte[] buffer = stream.readBytes(16);
        ByteReader.areEqual(new ByteReader(buffer), FormControl.embeddedClsid);
        stream.readInt();
        int len = stream.readUInt();
        byte[] data = stream.readBytes((int) (0xffffffffL & (long) len));
        listener.setValue2(id, data);
    }

    /**
     * Skips a present value of size bytes, first aligning to its own size as readIntValue does.
     */
    final void skipBytes(int flag, int size) {
        if ((0xffffffffL & (long) flags & (long) flag) == 0) {
            return;
        }
        alignTo(size);
        stream.getStream().seek(size, 1);
    }

    /**
     * The offset argument is the count word read earlier for this string. It holds the encoding
     * bit and the byte length that readString uses.
     */
    final void dispatchOptionalString(int id, int offset, int dispatchId) {
        String value = readOptionalString(id, offset);
        if (value != null) {
            dispatchString(dispatchId, value);
        }
    }

    /**
     * The flag is tested here as well as in readIntValue, so a value that is absent is never
     * dispatched as 0.
     */
    final void dispatchIntValue(int id, int alignment, int dispatchId) {
        if ((0xffffffffL & (long) flags & (long) id) == 0) {
            return;
        }
        dispatchInt(dispatchId, readIntValue(id, alignment));
    }

    /**
     * Returns null and reads nothing when the flag bit is clear. Otherwise it aligns to 4 and
     * decodes the bytes that the count word describes.
     */
    private String readOptionalString(int flag, int discCount) {
        int cp = flag;
        long testValue = 0xffffffffL & (long) cp;
        long mask = 0xffffffffL & (long) flags;
        if ((testValue & mask) == 0) {
            return null;
        }
        alignTo(4);
        return readString(stream, discCount);
    }
}
