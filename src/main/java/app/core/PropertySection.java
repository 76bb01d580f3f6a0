/*
 * Reads and writes one section of an OLE property set, converting its binary layout into
 * PropertyEntry objects and back. The reading constructor reads the offset table once, then seeks
 * to each value. It resolves the code page first, because single-byte dictionary names depend on
 * it, then the dictionary, then every other property. Values are decoded by the 32-bit type tag
 * through readValue and readTyped, which recurse for variant vectors. encode builds each value as
 * its own padded byte array, then writes the header and offset table ahead of them, always
 * declaring code page 1200.
 */
package app.core;

import app.layout.Guid;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A section of an OLE property set: a format id and its properties. The stored form is the
 * section size, the property count, (id, offset) pairs with offsets from the section start, then
 * each value as a 32-bit type followed by the data, padded to 4 bytes. Property 0 is the
 * dictionary of user-defined property names and property 1 the code page of 8-bit strings; both
 * are read into the entries' names and string values, and are written again by
 * {@link #encode()}.
 */
public final class PropertySection {

    /** Format id of the SummaryInformation stream. */
    public static final Guid SUMMARY_INFORMATION = new Guid("F29F85E0-4FF9-1068-AB91-08002B27B3D9");

    /** Format id of the first section of the DocumentSummaryInformation stream. */
    public static final Guid DOCUMENT_SUMMARY_INFORMATION = new Guid("D5CDD502-2E9C-101B-9397-08002B2CF9AE");

    /** Format id of the user-defined section of the DocumentSummaryInformation stream. */
    public static final Guid USER_DEFINED_PROPERTIES = new Guid("D5CDD505-2E9C-101B-9397-08002B2CF9AE");

    /** The text of an empty string property. */
    public static final String EMPTY_TEXT = "";

    /**
     * Property type tags; a vector type is the element tag ORed with VT_VECTOR, and readTyped
     * matches those combined values directly.
     */
    private static final int VT_I2 = 2;
    private static final int VT_I4 = 3;
    private static final int VT_R8 = 5;
    private static final int VT_BOOL = 11;
    private static final int VT_VARIANT = 12;
    private static final int VT_UI4 = 19;
    private static final int VT_LPSTR = 30;
    private static final int VT_LPWSTR = 31;
    private static final int VT_FILETIME = 64;
    private static final int VT_BLOB = 65;
    private static final int VT_VECTOR = 0x1000;

    /** The code page strings are written in: UTF-16LE. */
    private static final int WRITE_CODE_PAGE = 1200;

    /** Ticks (100 ns since year 1) of 1601-01-01, where FILETIME counts from. */
    private static final long FILETIME_ZERO_TICKS = 504911232000000000L;

    private final Guid formatId;

    private final ItemList5 properties = new ItemList5();

    /**
     * An empty section. kind is kept for the writer that made the section; the stored form has no
     * place for it.
     */
    public PropertySection(Guid formatId, byte kind) {
        this.formatId = formatId;
    }

    /** Reads the section that starts at the reader's position. */
    public PropertySection(Guid formatId, DataReader reader) {
        this.formatId = formatId;
        // Table offsets count from this position, so each value is found by seeking to start plus
        // its offset.
        long start = reader.position();
        // The stored section size is skipped; the count and the offsets alone locate the values.
        reader.readInt();
        int count = reader.readInt();
        // A negative count yields empty arrays, so such a section reads as having no properties.
        int[] ids = new int[Math.max(count, 0)];
        int[] offsets = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = reader.readInt();
            offsets[i] = reader.readInt();
        }
        // 1252 stays in force when the section has no property 1 or that property is not numeric.
        int codePage = 1252;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 1) {
                reader.getStream().seek(start + offsets[i]);
                Object cp = readValue(reader, 1252);
                if (cp instanceof Number) {
                    // The mask undoes sign extension of a VT_I2 code page: 65001 is stored as the
                    // short -535, and -535 & 0xFFFF gives 65001 back.
                    codePage = ((Number) cp).intValue() & 0xFFFF;
                }
            }
        }
        // Read only after the code page, because single-byte names are decoded with its charset.
        Map<Integer, String> names = new HashMap<>();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 0) {
                reader.getStream().seek(start + offsets[i]);
                readDictionary(reader, codePage, names);
            }
        }
        for (int i = 0; i < ids.length; i++) {
            // The code page and the dictionary were consumed above and are not kept as entries;
            // encode writes them again.
            if (ids[i] == 0 || ids[i] == 1) {
                continue;
            }
            reader.getStream().seek(start + offsets[i]);
            Object value = readValue(reader, codePage);
            // A type readTyped does not know gives a null value, but the entry is still kept; the
            // name is null for ids the dictionary lacks.
            properties.add(new PropertyEntry(ids[i], names.get(ids[i]), value));
        }
    }

    public final Guid getFormatId() {
        return formatId;
    }

    /** The properties, in stored order; the dictionary and the code page are not among them. */
    public final ItemList5 getProperties() {
        return properties;
    }

    /**
     * Charset.forName throws a runtime exception for unknown or illegal names, and any such
     * failure falls back to windows-1252.
     */
    private static Charset charsetOf(int codePage) {
        switch (codePage) {
            case 1200:
                return StandardCharsets.UTF_16LE;
            case 65001:
                return StandardCharsets.UTF_8;
            default:
                try {
                    return Charset.forName("windows-" + codePage);
                } catch (RuntimeException e) {
                    return Charset.forName("windows-1252");
                }
        }
    }

    private static String trimNul(String text) {
        // Cuts at the first NUL, dropping the stored terminator and everything after it.
        int end = text.indexOf('\0');
        return end < 0 ? text : text.substring(0, end);
    }

    private static void readDictionary(DataReader reader, int codePage, Map<Integer, String> names) {
        int count = reader.readInt();
        for (int i = 0; i < count; i++) {
            int id = reader.readInt();
            int length = reader.readInt();
            String name;
            // Under code page 1200 the length counts 16-bit characters; an odd count ends 2 bytes
            // short of a 4-byte boundary, so 3 characters take 6 bytes plus 2 skipped.
            if (codePage == 1200) {
                name = new String(reader.readBytes(length * 2), StandardCharsets.UTF_16LE);
                if (length % 2 != 0) {
                    reader.skip(2);
                }
            } else {
                name = new String(reader.readBytes(length), charsetOf(codePage));
            }
            names.put(id, trimNul(name));
        }
    }

    private static String readString(DataReader reader, int type, int codePage) {
        int length = reader.readInt();
        String text;
        // VT_LPWSTR lengths count characters, while VT_LPSTR lengths count bytes padded to 4: a
        // 6-byte string is followed by 4 - 6 % 4 = 2 padding bytes.
        if (type == VT_LPWSTR) {
            text = new String(reader.readBytes(length * 2), StandardCharsets.UTF_16LE);
            if (length % 2 != 0) {
                reader.skip(2);
            }
        } else {
            text = new String(reader.readBytes(length), charsetOf(codePage));
            if (length % 4 != 0) {
                reader.skip(4 - length % 4);
            }
        }
        return trimNul(text);
    }

    private static Object readValue(DataReader reader, int codePage) {
        // Only the low 16 bits of the type word select the type.
        int type = reader.readInt() & 0xFFFF;
        return readTyped(reader, type, codePage);
    }

    private static Object readTyped(DataReader reader, int type, int codePage) {
        switch (type) {
            case VT_I2: {
                // A 2-byte value fills a 4-byte slot, so the second short is padding that is read
                // and dropped; VT_BOOL does the same.
                short v = reader.readShort();
                reader.readShort();
                return v;
            }
            case VT_I4:
            case VT_UI4:
                return reader.readInt();
            case VT_R8:
                return Double.longBitsToDouble(reader.readLong());
            case VT_BOOL: {
                boolean v = reader.readShort() != 0;
                reader.readShort();
                return v;
            }
            case VT_LPSTR:
            case VT_LPWSTR:
                return readString(reader, type, codePage);
            case VT_FILETIME: {
                long fileTime = reader.readLong();
                // Zero or negative values read as CalendarDate.EMPTY, and encode turns EMPTY back
                // into 0, so an empty date round-trips.
                if (fileTime <= 0) {
                    return CalendarDate.EMPTY;
                }
                return new CalendarDate(FILETIME_ZERO_TICKS + fileTime, 1);
            }
            case VT_BLOB: {
                int length = reader.readInt();
                byte[] bytes = reader.readBytes(length);
                if (length % 4 != 0) {
                    reader.skip(4 - length % 4);
                }
                return bytes;
            }
            case VT_VECTOR | VT_LPSTR:
            case VT_VECTOR | VT_LPWSTR: {
                int count = reader.readInt();
                String[] items = new String[count];
                for (int i = 0; i < count; i++) {
                    // Masking with 0xFFF strips VT_VECTOR, so readString sees the element type and
                    // applies the matching length rule.
                    items[i] = readString(reader, type & 0xFFF, codePage);
                }
                return items;
            }
            case VT_VECTOR | VT_VARIANT: {
                int count = reader.readInt();
                Object[] items = new Object[count];
                for (int i = 0; i < count; i++) {
                    // Each variant item carries its own type word, so readValue is used instead of
                    // readTyped.
                    items[i] = readValue(reader, codePage);
                }
                return items;
            }
            default:
                return null;
        }
    }

    /** The stored form of the section, with code page 1200 (UTF-16LE strings). */
    public final byte[] encode() {
        // Ids and encoded values are gathered in parallel lists first, so offsets can be computed
        // once every value's length is known.
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<byte[]> values = new ArrayList<>();
        // Keeps the dictionary in property order; a repeated id keeps its first position but takes
        // the last name.
        Map<Integer, String> names = new java.util.LinkedHashMap<>();
        for (int i = 0; i < properties.size(); i++) {
            PropertyEntry entry = properties.get(i);
            if (entry.getName() != null) {
                names.put(entry.getId(), entry.getName());
            }
        }
        // The dictionary is written only when some entry has a name, while the code page is always
        // written.
        if (!names.isEmpty()) {
            ids.add(0);
            values.add(encodeDictionary(names));
        }
        ids.add(1);
        // The short cast makes encodeValue choose VT_I2, and the reader's mask turns it back into
        // 1200.
        values.add(encodeValue((short) WRITE_CODE_PAGE));
        for (int i = 0; i < properties.size(); i++) {
            PropertyEntry entry = properties.get(i);
            byte[] data = encodeValue(entry.getValue());
            // Values of a type sections cannot hold, null included, are dropped along with their
            // id.
            if (data != null) {
                ids.add(entry.getId());
                values.add(data);
            }
        }
        // Eight bytes for size and count, plus eight for each (id, offset) pair: with the code
        // page and one Integer, the header is 24 bytes, each value is 8, the size is 40 and the
        // offsets are 24 and 32.
        int headerSize = 8 + ids.size() * 8;
        int size = headerSize;
        for (byte[] v : values) {
            size += v.length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        writeInt(out, size);
        writeInt(out, ids.size());
        // Each value is already a multiple of 4 bytes long, so offsets starting after the
        // 8-aligned header stay 4-aligned.
        int offset = headerSize;
        for (int i = 0; i < ids.size(); i++) {
            writeInt(out, ids.get(i));
            writeInt(out, offset);
            offset += values.get(i).length;
        }
        for (byte[] v : values) {
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }

    /**
     * Little-endian; ByteArrayOutputStream.write keeps only the low 8 bits of each shifted value.
     */
    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >>> 8);
        out.write(value >>> 16);
        out.write(value >>> 24);
    }

    private static void pad(ByteArrayOutputStream out) {
        // Aligns the buffer it is given; each value buffer starts empty, so alignment inside it
        // matches alignment within the section.
        while (out.size() % 4 != 0) {
            out.write(0);
        }
    }

    private static void writeWideString(ByteArrayOutputStream out, String text) {
        // The NUL counts in the byte length: "ab" gives 6 bytes, and after the type and length
        // words the buffer reaches 14 and is padded to 16.
        byte[] bytes = (text + "\0").getBytes(StandardCharsets.UTF_16LE);
        writeInt(out, bytes.length);
        out.write(bytes, 0, bytes.length);
        pad(out);
    }

    private static byte[] encodeDictionary(Map<Integer, String> names) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, names.size());
        for (Map.Entry<Integer, String> e : names.entrySet()) {
            writeInt(out, e.getKey());
            String text = e.getValue() + "\0";
            // The length is given in characters, NUL included, which matches the reader's rule for
            // code page 1200.
            writeInt(out, text.length());
            byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
            out.write(bytes, 0, bytes.length);
            pad(out);
        }
        return out.toByteArray();
    }

    /** The typed stored form of a value, or null for a value of a type sections cannot hold. */
    private static byte[] encodeValue(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (value instanceof Short) {
            writeInt(out, VT_I2);
            int v = (Short) value;
            out.write(v);
            out.write(v >>> 8);
            pad(out);
        } else if (value instanceof Integer) {
            writeInt(out, VT_I4);
            writeInt(out, (Integer) value);
        } else if (value instanceof Double || value instanceof Float) {
            writeInt(out, VT_R8);
            long bits = Double.doubleToLongBits(((Number) value).doubleValue());
            writeInt(out, (int) bits);
            writeInt(out, (int) (bits >>> 32));
        } else if (value instanceof Boolean) {
            writeInt(out, VT_BOOL);
            // True is written as 0xFFFF, which the reader's nonzero test on the first short reads
            // back as true.
            writeInt(out, (Boolean) value ? 0xFFFF : 0);
        } else if (value instanceof String) {
            // Code page 1200 makes 8-bit strings UTF-16LE, with the byte count in front.
            writeInt(out, VT_LPSTR);
            writeWideString(out, (String) value);
        } else if (value instanceof CalendarDate) {
            writeInt(out, VT_FILETIME);
            CalendarDate date = (CalendarDate) value;
            // The reverse of the reader: ticks since year 1 minus the ticks of 1601.
            long fileTime = CalendarDate.areEqual(date, CalendarDate.EMPTY) ? 0 : date.getTicks() - FILETIME_ZERO_TICKS;
            writeInt(out, (int) fileTime);
            writeInt(out, (int) (fileTime >>> 32));
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            writeInt(out, VT_BLOB);
            writeInt(out, bytes.length);
            out.write(bytes, 0, bytes.length);
            pad(out);
        } else if (value instanceof String[]) {
            String[] items = (String[]) value;
            writeInt(out, VT_VECTOR | VT_LPSTR);
            writeInt(out, items.length);
            for (String item : items) {
                writeWideString(out, item);
            }
        } else if (value instanceof Object[]) {
            // Reached only by arrays that are not String[], since a String[] is also an Object[]
            // and is taken by the branch above.
            Object[] items = (Object[]) value;
            writeInt(out, VT_VECTOR | VT_VARIANT);
            writeInt(out, items.length);
            for (Object item : items) {
                byte[] data = encodeValue(item);
                // One item that cannot be encoded drops the whole vector, and the caller then
                // drops the property.
                if (data == null) {
                    return null;
                }
                out.write(data, 0, data.length);
            }
        } else {
            return null;
        }
        return out.toByteArray();
    }
}
