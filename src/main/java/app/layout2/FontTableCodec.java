/*
 * Reads and writes a font table and its embedded-font list. The start position and byte length of
 * each are kept in the FileInformationBlock's fontRange and embeddedFonts pairs. When writing, the
 * entries go to the main writer, while embedded font bytes go to a separate data writer, which the
 * main stream's records point into by offset. Reading seeks to the stored positions. For Word95
 * files (per isWord95), entries lack the 10- and 24-byte blocks and no embedded list is read.
 */
package app.layout2;

import app.core.CodePageTables2;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils3;
import java.util.Iterator;

final class FontTableCodec {
    /**
     * Written in place of a missing 24-byte or 10-byte field so that every entry keeps the same
     * layout.
     */
    private static byte[] emptyFontSig = new byte[24];
    private static byte[] emptyPanose = new byte[10];
    /**
     * Returns the bytes written, counting the int count prefix as well as the entries.
     */
    private static int writeFontEntries(FontTable2 fonts, PrimitiveWriter writer) {
        int begin = (int) writer.getStream().getPosition();
        writer.writeLittleEndianInt(fonts.getCount());
        Iterator<Profile> it = fonts.iterator();
        while (it.hasNext()) {
            writeFontEntry(it.next(), writer);
        }
        return (int) writer.getStream().getPosition() - begin;
    }

    /**
     * Writes a header of a short, a placeholder count, the int 64 and the short 26, then one
     * record per written source. The count is patched afterwards because it is known only once
     * skipped sources are excluded.
     */
    private static int writeEmbeddedFonts(FontTable2 fonts, PrimitiveWriter writer, PrimitiveWriter dataWriter) {
        int begin = (int) writer.getStream().getPosition();
        writer.writeLittleEndianShort((short) 0);
        long countPos = writer.getStream().getPosition();
        writer.writeLittleEndianShort((short) 0);
        writer.writeLittleEndianInt(64);
        writer.writeLittleEndianShort((short) 26);

        int count = 0;
        // z becomes the font index stored in each record. count rises only for records actually
        // written, so null sources or failed encodings leave no gaps in the fallback numbering.
        for (int z = 0; z < fonts.getCount(); z++) {
            Profile info = fonts.getFont(z);
            FontSource[] list = info.getAnyParts();
            if (list != null) {
                for (FontSource source : list) {
                    if (source == null) {
                        continue;
                    }
                    boolean written = writeEmbeddedFontRef(source, z, count, writer, dataWriter, info.getName());
                    if (written) {
                        count+=1;
                    }
                }
            }
        }

        // Patches the count and then returns to the end, so later writes continue after the list
        // instead of overwriting it.
        long endPos = writer.getStream().getPosition();
        writer.getStream().setPosition(countPos);
        writer.writeLittleEndianShort((short) count);
        writer.getStream().setPosition(endPos);
        return (int) writer.getStream().getPosition() - begin;
    }

    /**
     * Skips the same header that writeEmbeddedFonts writes and takes the count from it. Each
     * record holds an int offset into the data stream, a short font index, and a short whose low
     * two bits become the flags. After these comes a four-byte field.
     */
    private static void readEmbeddedFonts(FontTable2 fonts, DataReader reader, int size, DataReader dataReader, EventHandler listener) {
        if (size == 0) {
            return;
        }

        reader.readShort();
        int count = reader.readShort();
        reader.readInt();
        reader.readShort();
        for (int i = 0; i < count; i++) {
            int offset = reader.readInt();
            int index = reader.readShort();
            int code = reader.readShort();
            int flags = code & 3;
            // isTrueType is false only when the field is all ones. That is the -1
            // writeEmbeddedFontRef stores for sources that do not use fallback.
            boolean isTrueType = (reader.readUInt() & 0xffffffffL) != 0xffffffffL;
            if (offset < 0) {
                DiagnosticLog.logError(listener, 10, "Invalid embedded font data, ignored.");
                continue;
            }
            dataReader.getStream().setPosition(offset);
            int length = dataReader.readInt();
            if (length < 0) {
                DiagnosticLog.logError(listener, 10, "Invalid embedded font data, ignored.");
                continue;
            }
            dataReader.getStream().setPosition(offset);
            // An index out of range is logged. A negative index, or an empty table, skips the
            // record. A too-large index is clamped to the last font; with 3 fonts, index 7 goes to
            // font 2.
            if (index < 0 || index > fonts.getCount() - 1) {
                DiagnosticLog.logError(listener, 10, "Invalid embedded font index {0}.", index);
                if (index < 0 || fonts.getCount() == 0) {
                    continue;
                }
                index = fonts.getCount() - 1;
            }
            fonts.getFont(index).addSegment(dataReader.readBytes(length), 0, flags, isTrueType);
        }
    }

    /**
     * Nothing is written, and false returned, when encoding with the font name gives null or has
     * no data. The record's offset is taken from the data writer before the bytes are appended, so
     * it points at them.
     */
    private static boolean writeEmbeddedFontRef(FontSource source, int index, int count, PrimitiveWriter writer, PrimitiveWriter dataWriter, String baseName) {
        FontSource processed = source.applyEncoding(baseName);
        if (processed == null) {
            return false;
        }
        byte[] data = processed.getFontData();
        if (data == null) {
            return false;
        }
        writer.writeLittleEndianInt((int) dataWriter.getStream().getPosition());
        writer.writeLittleEndianShort((short) index);
        writer.writeLittleEndianShort((short) source.getLength());
        writer.writeInt((int) (source.isUseFallback() ? 0xffffffffL & count : -1L));
        dataWriter.writeBytes(data);
        return true;
    }

    /**
     * The first byte is the entry size minus itself. Zero returns null after consuming just that
     * one byte. Flag bits 0–1 hold the weight, bit 2 the enabled flag, and bits 4–6 the scale; for
     * example, 0x25 gives weight 1, enabled, and scale 2.
     */
    private static Profile readFontEntry(DataReader reader, EventHandler listener, FileInformationBlock fib) {
        Profile info = new Profile();

        int begin = (int) reader.getStream().getPosition();
        int length = reader.readByte() & 0xff;
        if (length == 0) {
            return null;
        }

        int flags = reader.readByte() & 0xff;
        info.setWeight(flags & 3);
        info.setEnabled((flags & 4) != 0);
        info.setScale((flags & 112) >> 4);
        info.setOrder(reader.readShort());
        info.setNumericValue(reader.readByte() & 0xff);
        // This byte is skipped on read. writeFontEntry puts the name length plus one there when a
        // classes part exists, else 0.
        reader.readByte();

        if (!FileInformationBlock.isWord95(fib.nFib)) {
            info.setBytes(new byte[10]);
            reader.read(info.getBytes(), 0, info.getBytes().length);
            info.setData(new byte[24]);
            reader.read(info.getData(), 0, info.getData().length);
        }

        int usedLength = (int) reader.getStream().getPosition() - begin;
        String full;
        if (length > (FileInformationBlock.isWord95(fib.nFib) ? 7 : 41)) {
            // The length byte excludes itself, hence the +1. Example for a non-Word95 entry: 40
            // bytes have been used, so a length of 60 leaves 61 − 40 = 21 for the name.
            int fontLength = length - usedLength + 1;
            // The code page comes from the entry's numeric value, defaulting to 1252, and is used
            // only for Word95 ANSI names.
            int code = CodePageTables2.codePageOrDefault(info.getNumericValue(), 1252);
            if (FileInformationBlock.isWord95(fib.nFib)) {
                full = CommentReader.readAnsiString(reader, fontLength, code);
            } else {
                full = CommentReader.readUnicodeString(reader, fontLength);
            }
        } else {
            int rest = length - usedLength + 1;
            if (rest > 0) {
                reader.readBytes(rest);
            }
            full = "";
        }

        // A NUL splits the string into the name and a classes part. An empty name is replaced by
        // the classes part, or else by the default face, and an error is logged.
        int sep = full.indexOf(0);
        String finalName;
        String classes;
        if (sep < 0) {
            if (!StringUtils3.isNotEmpty(full)) {
                DiagnosticLog.logError(listener, 10, "Invalid font name, replaced with '{0}'.", "Times New Roman");
                finalName = "Times New Roman";
            } else {
                finalName = full;
            }
            info.setName(finalName);
        } else {
            finalName = full.substring(0, sep + 0);
            classes = full.substring(sep + 1);
            if (!StringUtils3.isNotEmpty(finalName)) {
                DiagnosticLog.logError(listener, 10, "Invalid font name, replaced with '{0}'.", StringUtils3.isNotEmpty(classes) ? classes : "Times New Roman");
                finalName = StringUtils3.isNotEmpty(classes) ? classes : "Times New Roman";
            }
            info.setName(finalName);
            info.setClasses(classes);
        }
        return info;
    }

    /**
     * Always writes the non-Word95 layout. The leading size byte is written as 0 and patched at
     * the end with the entry size minus one, matching what readFontEntry expects.
     */
    private static void writeFontEntry(Profile info, PrimitiveWriter writer) {
        int begin = (int) writer.getStream().getPosition();
        writer.writeByte((byte) 0);
        writer.writeByte((byte) (info.getWeight() | 0 | (info.isEnabled() ? 4 : 0) | info.getScale() << 4));
        writer.writeLittleEndianShort((short) info.getOrder());
        writer.writeByte((byte) info.getNumericValue());
        writer.writeByte((byte) (StringUtils3.isNotEmpty(info.getClasses()) ? info.getName().length() + 1 : 0));
        writer.writeBytes(info.getBytes() != null ? info.getBytes() : emptyPanose);
        writer.writeBytes(info.getData() != null ? info.getData() : emptyFontSig);
        StringWriter.writeString(info.getName(), writer);
        if (StringUtils3.isNotEmpty(info.getClasses())) {
            StringWriter.writeString(info.getClasses(), writer);
        }
        int end = (int) writer.getStream().getPosition();
        writer.getStream().seek(begin, 0);
        writer.writeByte((byte) ((end - begin) - 1));
        writer.getStream().seek(end, 0);
    }

    /**
     * The count prefix is skipped rather than used; it is a short for Word95 and an int otherwise.
     * Entries are read until the bytes consumed since begin, prefix included, reach length. Null
     * entries are dropped.
     */
    private static void readFontEntries(FontTable2 fonts, DataReader reader, int length, EventHandler listener, FileInformationBlock fib) {
        if (length == 0) {
            return;
        }

        int begin = (int) reader.getStream().getPosition();
        if (FileInformationBlock.isWord95(fib.nFib)) {
            reader.readShort();
        } else {
            reader.readInt();
        }

        int i11 = 0;
        while (i11 < length) {
            Profile info = readFontEntry(reader, listener, fib);
            if (info != null) {
                fonts.addFont(info);
            }
            i11 = (int) reader.getStream().getPosition() - begin;
        }
    }

    /**
     * A negative start position logs an error and reads nothing. For Word95 files, reading stops
     * after the entries. Embedded font bytes are read from dataReader at the offsets in the
     * records.
     */
    static void readFontTable(FontTable2 fonts, FileInformationBlock fib, DataReader reader, DataReader dataReader, EventHandler listener) {
        if (fib.wordSpecialInfo.fontRange.first < 0) {
            DiagnosticLog.logError(listener, 10, "Invalid font table reference, ignored.");
            return;
        }
        reader.getStream().setPosition(fib.wordSpecialInfo.fontRange.first);
        readFontEntries(fonts, reader, fib.wordSpecialInfo.fontRange.second, listener, fib);
        if (FileInformationBlock.isWord95(fib.nFib)) {
            return;
        }
        reader.getStream().setPosition(fib.wordSpecialInfo.embeddedFonts.first);
        readEmbeddedFonts(fonts, reader, fib.wordSpecialInfo.embeddedFonts.second, dataReader, listener);
    }

    /**
     * Each range start is taken from the writer position before that section is written, and each
     * length is the section's returned byte count. The caller must persist fib afterwards for
     * readFontTable to find the sections.
     */
    static void writeFontTable(FontTable2 fonts, FileInformationBlock fib, PrimitiveWriter writer, PrimitiveWriter dataWriter) {
        fib.wordSpecialInfo.fontRange.first = (int) writer.getStream().getPosition();
        fib.wordSpecialInfo.fontRange.second = writeFontEntries(fonts, writer);
        fib.wordSpecialInfo.embeddedFonts.first = (int) writer.getStream().getPosition();
        fib.wordSpecialInfo.embeddedFonts.second = writeEmbeddedFonts(fonts, writer, dataWriter);
    }
}
