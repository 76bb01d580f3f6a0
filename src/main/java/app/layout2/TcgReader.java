package app.layout2;

import app.core.DataReader;
import app.core.IntKeyDictionary;
import java.util.ArrayList;

/**
 * Reads the customization block of a Word 2003 XML document's editdata.mso, the block
 * DocumentWriter writes for WordMlWriter: a 0xFF marker, then tagged sections up to the end
 * marker 64 - 4 keymap entries, 2 command records, 1 macro name records, 16 the string table and
 * 17 the names list. Keymaps become the document's pending items and command records its
 * annotations; the macro names (getNames) are the VBA project's entry points.
 */
final class TcgReader {
    private final ArrayList<String> names = new ArrayList<>();

    /** The macro names read, in file order, as the string table spells them. */
    final ArrayList<String> getNames() {
        return this.names;
    }

    /**
     * Reads count bytes from the reader's position. A block that does not start with 0xFF is
     * skipped; a section other than the known ones (the packed blob) ends the reading, so what was
     * read before it is kept.
     */
    final void parseBlock(DataReader reader, int count, Document document) {
        long end = reader.position() + count;
        if (count <= 0 || reader.readByte() != (byte) -1) {
            return;
        }
        ArrayList<KeyMapEntry> keymaps = new ArrayList<>();
        ArrayList<RecordHeader2> commands = new ArrayList<>();
        ArrayList<PageHeader> macros = new ArrayList<>();
        StringBlockTable strings = new StringBlockTable();
        IntKeyDictionary<String> nameTable = new IntKeyDictionary<>();
        boolean known = true;
        while (known && reader.position() < end) {
            switch (reader.readUnsignedByte()) {
                case 4:
                    for (int i = reader.readInt(); i > 0; i--) {
                        keymaps.add(new KeyMapEntry(reader));
                    }
                    break;
                case 2:
                    for (int i = reader.readInt(); i > 0; i--) {
                        commands.add(new RecordHeader2(reader));
                    }
                    break;
                case 1:
                    for (int i = reader.readInt(); i > 0; i--) {
                        macros.add(new PageHeader(reader));
                    }
                    break;
                case 16:
                    strings.readStrings(reader, (int) reader.position());
                    break;
                case 17:
                    for (int i = reader.readUShort(); i > 0; i--) {
                        int index = reader.readUShort();
                        nameTable.set(index, readName(reader));
                    }
                    break;
                default:
                    // 64 ends the block.
                    known = false;
                    break;
            }
        }

        ArrayList<KeyMapData> items = new ArrayList<>();
        for (KeyMapEntry entry : keymaps) {
            items.add(entry.toLegacy(nameTable));
        }
        if (items.size() > 0) {
            document.setPendingItems(items);
        }
        // A compressed record carries no data of its own; the others keep their type in the flags
        // and their data in the string table.
        ArrayList<RawData> records = new ArrayList<>();
        for (RecordHeader2 header : commands) {
            records.add(header.compressed ? new RawData() : new RawData(header.flags, strings.getBlock(header.type)));
        }
        if (records.size() > 0) {
            document.setAnnotations(records);
        }
        for (PageHeader macro : macros) {
            this.names.add(strings.getString(macro.endIndex));
        }
    }

    /** A name as StringWriter writes it: a 16-bit length, UTF-16 characters and a zero word. */
    private static String readName(DataReader reader) {
        int length = reader.readUShort();
        StringBuilder name = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            name.append((char) reader.readUShort());
        }
        reader.readUShort();
        return name.toString();
    }
}
