/*
 * Converts key-map entries between a packed binary record and KeyMapData. In the packed form, kind
 * 0 keeps its subtype in the low 3 bits of data and its argument in the high 16 bits. Text entries
 * go into a side list, and data holds the text's index in that list.
 */
package app.layout2;

import app.core.DataReader;
import app.core.IntKeyDictionary;
import app.core.PrimitiveWriter;
import java.util.ArrayList;

final class KeyMapEntry {
    int left;
    int right;
    int kind;
    int data;

    /**
     * Reads the fields in the order write emits them; the first two shorts are discarded, and
     * masking with 65535 makes left and right unsigned.
     */
    KeyMapEntry(DataReader reader) {
        reader.readUShort();
        reader.readUShort();
        this.left = reader.readInt16() & 65535;
        this.right = reader.readInt16() & 65535;
        this.kind = reader.readUShort();
        this.data = reader.readInt32();
    }

    KeyMapEntry(KeyMapData source, ArrayList<String> list) {
        this.left = source.keyCode;
        int rightValue = source.secondKeyCode;
        // A second key code of 0 is stored as 255; toLegacy maps 255 back to 0.
        this.right = rightValue == 0 ? 255 : rightValue;
        // The low 3 bits of data hold the entry type, the high 16 bits its argument.
        switch (source.type) {
            case 0:
                this.kind = 0;
                // -1 has all low 3 bits set, so toLegacy reads subtype 7 and returns type 0.
                this.data = -1;
                break;
            case 1:
                this.kind = 3;
                break;
            case 2:
                this.kind = 0;
                // Example: commandId 5 gives (5 << 16) | 3 = 327683, which toLegacy decodes as
                // type 2 with commandId 5.
                this.data = source.commandId << 16 | 3;
                break;
            case 3:
                this.kind = 0;
                // toLegacy masks lowValue with 8191, so only its low 13 bits round-trip.
                this.data = source.highValue << 16 | source.lowValue << 3 | 1;
                break;
            case 4:
                this.kind = 0;
                // The index is the list size before the add, so it points at the text added next.
                this.data = (list.size() << 16) | 2;
                list.add(source.text);
                break;
            case 5:
                this.kind = 1;
                this.data = source.value;
                break;
            default:
                throw new IllegalStateException("Unknown keymap type.");
        }
    }

    /**
     * The table must map each stored index to its text, as the list did when the entries were
     * built.
     */
    final KeyMapData toLegacy(IntKeyDictionary<String> table) {
        KeyMapData result = new KeyMapData();
        result.keyCode = this.left;
        int rightValue = this.right;
        result.secondKeyCode = rightValue == 255 ? 0 : rightValue;
        switch (this.kind) {
            case 0:
                int dataValue = this.data;
                // Subtypes 4 to 6 and kinds other than 0, 1 and 3 throw rather than produce an
                // entry.
                switch (dataValue & 7) {
                    case 1:
                        result.type = 3;
                        result.lowValue = dataValue >> 3 & 8191;
                        result.highValue = dataValue >> 16 & 65535;
                        break;
                    case 2:
                        result.type = 4;
                        result.text = table.get(dataValue >> 16 & 65535);
                        break;
                    case 3:
                        result.type = 2;
                        result.commandId = dataValue >> 16 & 65535;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    default:
                        throw new IllegalStateException("Unknown cmt value.");
                    case 7:
                        result.type = 0;
                        break;
                }
                break;
            case 1:
                result.type = 5;
                result.value = this.data;
                break;
            case 3:
                result.type = 1;
                break;
            default:
                throw new IllegalStateException("Unknown kt value.");
        }
        return result;
    }

    /**
     * Two zero shorts come first, to match the two skipped by the reading constructor; left, right
     * and kind are truncated to 16 bits.
     */
    final void write(PrimitiveWriter writer) {
        writer.writeLittleEndianShort((short) 0);
        writer.writeLittleEndianShort((short) 0);
        writer.writeLittleEndianShort((short) this.left);
        writer.writeLittleEndianShort((short) this.right);
        writer.writeLittleEndianShort((short) this.kind);
        writer.writeLittleEndianInt(this.data);
    }
}
