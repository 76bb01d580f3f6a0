/*
 * Writes three list-related tables into a binary stream and records each table's start and length
 * in the FileInformationBlock. writeTables must come first, because it sets the writer that every
 * other method uses. It writes the list-definition table, then the per-section table, then the
 * label strings, taking each start from the current stream position, so this order fixes the
 * layout.
 */
package app.layout2;

import app.core.Lists;
import app.core.PrimitiveWriter;
import java.util.ArrayList;

final class DocumentWriter2 {
    private PrimitiveWriter out;
    private ListCollection sections;
    private StyleBlockWriter fontTableWriter;
    private RecordWriter styleWriter;

    DocumentWriter2(WriterContext context, ListCollection sections) {
        this.sections = sections;
        fontTableWriter = new StyleBlockWriter(context);
        styleWriter = new RecordWriter(context);
    }

    /**
     * Returns nine one-based positions of the characters that ParagraphFormat.isValidListLevel
     * accepts, stopping after nine matches; unused slots stay 0, so matches at indexes 0 and 3
     * give 1, 4 and seven zeros.
     */
    private static byte[] symbolPositions(String text) {
        byte[] positions = new byte[9];
        int count = 0;
        for (int index = 0; index < text.length(); index++) {
            if (ParagraphFormat.isValidListLevel(text.charAt(index))) {
                positions[count] = (byte) (index + 1);
                if (++count >= 9) {
                    return positions;
                }
            }
        }
        return positions;
    }

    private void writeParagraphs(Element element) {
        // Each section's entries are preceded by a -1 int marker.
        out.writeInt(-1);
        for (ListFormat2 item : element.getItemSet()) {
            writeParagraph(item);
        }
    }

    /**
     * Fixed-size header: the rank, two zero ints, the item count as one byte (only its low 8 bits
     * survive), a zero byte and a zero short.
     */
    private void writeSectionHeader(Element section) {
        out.writeLittleEndianInt(section.getRank());
        out.writeLittleEndianInt(0);
        out.writeLittleEndianInt(0);
        out.writeByte((byte) section.getItemSet().getCount());
        out.writeByte((byte) 0);
        out.writeLittleEndianShort((short) 0);
    }

    /**
     * Sets property 480 to the list id, or to 0 when there is no list item, and sets 490 to 1 or 0
     * to match; writeListLevel calls this before building the frame from the same tab stops, so
     * the frame includes these values.
     */
    private static void writePageFlags(ParagraphFormat format) {
        PropertySet4 properties = format.getTabStops();
        int value;
        if (format.hasListItem()) {
            properties.setValue2(480, format.getListId());
            value = 1;
        } else {
            value = 0;
            properties.setValue2(480, 0);
        }
        properties.setValue2(490, value);
    }

    private void writeListLevel(ParagraphFormat format) {
        out.writeLittleEndianInt(format.getLineSpacing());
        out.writeByte((byte) format.getKind());

        // The outline level fills the low bits and each option ORs in one bit; outline level 1
        // with keep-together and page-break-before gives 1 | 4 | 32 = 37.
        int flags = (byte) format.getOutlineLevel() & 0xFF;
        if (format.isKeepTogether()) {
            flags |= 4;
        }
        if (format.isListLevelChanged()) {
            flags |= 8;
        }
        if (format.isSuppressHyphen()) {
            flags |= 16;
        }
        if (format.isPageBreakBefore()) {
            flags |= 32;
        }
        if (format.isWidowControl()) {
            flags |= 64;
        }
        if (format.dirty) {
            flags |= 128;
        }

        out.writeByte((byte) flags);
        byte[] positions = symbolPositions(format.getName());
        out.writeBytes(positions);
        out.writeByte((byte) format.getLeftIndent());
        out.writeLittleEndianInt(format.getFirstLine());
        out.writeLittleEndianInt(format.getRightIndent());
        writePageFlags(format);

        BinaryBlob2 frame = styleWriter.buildFrame(format.getTabStops(), null, false);
        // The frame and block lengths are each written as a single byte, while their data follows
        // the level short.
        out.writeByte((byte) frame.getBytes().length);

        ValueRecord block = fontTableWriter.buildRecord(format.getSpacing(), null, format.getSpacing().getFlagState());
        out.writeByte((byte) block.getData().length);

        // The level is stored as one more than the list level when it changed, so 0 means
        // unchanged.
        int level = format.isListLevelChanged() ? format.getListLevel() + 1 : 0;
        out.writeLittleEndianShort((short) level);
        out.writeBytes(block.getData());
        out.writeBytes(frame.getBytes());
        StringWriter.writeString(format.getName(), Integer.MAX_VALUE, out, true, false);
    }

    private void writeListEntries(StyleNode3 node) {
        ItemList10 items = node.getEffectiveChildren();
        for (int index = 0; index < items.getCount(); index++) {
            writeListLevel(items.get(index));
        }
    }

    private void writeListHeader(StyleNode3 node) {
        out.writeLittleEndianInt(node.getPosition());
        out.writeLittleEndianInt(node.getExtent());

        ItemList10 items = node.getEffectiveChildren();
        for (int index = 0; index < 9; index++) {
            // Nine style codes are always written; slots beyond the node's child count get 12287
            // before conversion.
            int value = index < node.getChildren().getCount()
                    ? items.getClamped(index).getStyleIndexValue()
                    : 12287;
            out.writeLittleEndianShort((short) StyleIds.toCode(value));
        }

        int flags;
        // Depths 0, 1 and 2 map to flags 1, 0 and 16; any other depth aborts with
        // IllegalStateException, and a merged node adds 2.
        switch (node.getDepth()) {
            case 0:
                flags = 1;
                break;
            case 1:
                flags = 0;
                break;
            case 2:
                flags = 16;
                break;
            default:
                throw new IllegalStateException("Unknown list type.");
        }

        if (node.isMerged()) {
            flags |= 2;
        }

        out.writeShort((short) flags);
    }

    private void writeParagraph(ListFormat2 item) {
        out.writeLittleEndianInt(item.startValue);

        // The numbering level shares the flag byte with 16 for bold and 32 for an override; when
        // there is an override, a full level record follows inline.
        int flags = item.getListLevel().getNumberingLevel();
        if (item.hasBold) {
            flags |= 16;
        }
        if (item.hasNumberingOverride) {
            flags |= 32;
        }

        out.writeByte((byte) flags);
        out.writeLittleEndianShort((short) item.startOffset);
        out.writeByte((byte) item.levelIndex);

        if (item.hasNumberingOverride) {
            writeListLevel(item.getListLevel());
        }
    }

    private int writeStringTable() {
        ArrayList<String> strings = new ArrayList<>();
        for (int index = 0; index < sections.getFormatCount(); index++) {
            Lists.addAndGetIndex(strings, sections.getFormatAt(index).getLabel());
        }

        // Labels are collected in format order, and the value returned by
        // StringCollector3.countStrings is recorded as the table length.
        return StringCollector3.countStrings(out, strings);
    }

    private int writeSectionTable() {
        int start = (int) out.getStream().getPosition();
        out.writeLittleEndianInt(sections.getCount());
        int index = 0;

        while (index < sections.getCount()) {
            writeSectionHeader(sections.getList(index));
            index++;
        }

        index = 0;

        while (index < sections.getCount()) {
            writeParagraphs(sections.getList(index));
            index++;
        }

        // The returned length covers both the headers and the paragraph entries.
        return (int) out.getStream().getPosition() - start;
    }

    private int writeListTable() {
        int index = 0;
        // With no formats, nothing is written and the recorded length is 0.
        if (sections.getFormatCount() == 0) {
            return 0;
        }

        int start = (int) out.getStream().getPosition();
        out.writeLittleEndianShort((short) sections.getFormatCount());

        while (index < sections.getFormatCount()) {
            writeListHeader(sections.getFormatAt(index));
            index++;
        }

        // The length is measured after the count and headers, so the level entries written next
        // are not included in it.
        int length = (int) out.getStream().getPosition() - start;
        index = 0;

        while (index < sections.getFormatCount()) {
            writeListEntries(sections.getFormatAt(index));
            index++;
        }

        return length;
    }

    final void writeTables(FileInformationBlock header, PrimitiveWriter target) {
        out = target;
        header.wordSpecialInfo.listDefinitions.first = (int) target.getStream().getPosition();
        header.wordSpecialInfo.listDefinitions.second = writeListTable();
        header.wordSpecialInfo.listOverrides.first = (int) out.getStream().getPosition();
        header.wordSpecialInfo.listOverrides.second = writeSectionTable();
        header.wordSpecialInfo.listNames.first = (int) out.getStream().getPosition();
        header.wordSpecialInfo.listNames.second = writeStringTable();
    }
}
