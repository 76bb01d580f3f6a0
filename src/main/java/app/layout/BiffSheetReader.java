/*
 * Reads one sheet's binary record stream into a new SheetModel that is added to the sheet's
 * models. parseStream reads a type code per record and hands each known code to a private reader;
 * that reader consumes the record's data and, for nested blocks, further records up to a closing
 * code. Unknown codes are skipped by their length. All readers share the reader, buffer, recordId
 * and sheet fields, which parseStream assigns first, so no helper can run before it. Field records
 * must precede the lists, layouts and items that refer to them by index. Items naming fields not
 * yet read are flagged and resolved when code 288 arrives.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;

/**
 * Holds its parsing state in fields, and parseStream reassigns reader, book, linkTable and sheet
 * on each call, so one instance handles one stream at a time.
 */
class BiffSheetReader {
    /**
     * Workbook of the sheet being parsed; readCell and readFormulaCell use it to turn 16-bit
     * format ids into number formats.
     */
    private Workbook2 linkTable;
    private ByteReader2 reader;
    /**
     * Type code of the record most recently read by any loop; the grouped cases in parseStream
     * pass it to BaseRecord, so it must still hold the current code when they run.
     */
    private int recordId;
    /**
     * Data of the last record read. Each helper reads offsets from it right after readRecordData,
     * and any nested read replaces it, so values must be taken before calling a nested reader.
     */
    private byte[] buffer;
    /**
     * Every skip branch stores the skipped record's length here.
     */
    private int lastOpcode;
    /**
     * Model built by the current parseStream call; every reader writes its results into it.
     */
    private SheetModel sheet;
    /**
     * Sheet given to parseStream; its index scopes the defined-name lookup and it owns the filters
     * built by readSeriesData.
     */
    private Sheet book;
    /**
     * Environment from the parse context; it supplies the cancellation check and the workbook
     * whose defined names are searched.
     */
    private Context2 env;

    /**
     * Keeps only the context's environment; reader, book, linkTable and sheet stay null until
     * parseStream assigns them.
     */
    BiffSheetReader(ParseContext2 context) {
        env = context.environment;
        WorkbookReader workbookReader = context.workbookReader;
        new ArrayList<>();
    }

    /**
     * Looks up the defined name "_FILTERDATABASE" scoped to the current sheet's index and, when
     * found, copies its range into the target before SheetRecordReader reads the auto-filter block
     * from the same reader. When no such name exists the target keeps whatever range it already
     * had.
     */
    private void applyFilterDatabase(ColorRef target) {
        DefinedNameRecord name = env.getWorkbook().getNames().find("_FILTERDATABASE", book.getIndex());
        if (name != null) {
            target.setRange(name.getRange());
        }
        SheetRecordReader.readAutoFilterBlock(target, reader);
    }

    /**
     * Reads a nested block into a format until closing code 1162: 1161 fills the format header,
     * 1165 starts a new item added to format.items, 1167 appends an integer to the latest item,
     * and other codes are skipped. Its layout sits 4 bytes later than readFormatBlockV2's at every
     * offset, and unlike that variant it never sets an item's axis or marks it unresolved.
     */
    private void readFormatBlock(CellFormat4 format) {
        AxisItem item = null;
        while (true) {
            int opcode = reader.readRecordType();
            recordId = opcode;
            if (opcode != 1161) {
                if (opcode != 1162) {
                    if (opcode != 1165) {
                        if (opcode != 1167) {
                            // Records this block does not handle are skipped by length, so the
                            // next readRecordType starts at the following record.
                            int length = lastOpcode = reader.readRecordLength();
                            reader.skip(length);
                            continue;
                        }
                        // Values belong to the most recent item; the values list is created on the
                        // first value, so an item with no value records keeps a null list.
                        if (item != null) {
                            buffer = reader.readRecordData();
                            if (item.values == null) {
                                item.values = new ArrayList<>();
                            }
                            ListUtil.add(item.values, ByteEncoder.readInt(buffer, 4));
                        }
                        continue;
                    }
                    // Each item record starts a new AxisItem, and later value records attach to it
                    // until the next item record.
                    buffer = reader.readRecordData();
                    item = new AxisItem();
                    format.items.setItem(item);
                    item.setIndex(ByteEncoder.readInt(buffer, 4));
                    // Bit 0 is stored inverted (bit0Clear is true when the bit is 0), while bits 1
                    // through 12 map directly to bit1 to bit12.
                    short itemFlags = ByteEncoder.readShort(buffer, 12);
                    item.bit0Clear = (itemFlags & 1) == 0;
                    item.bit1 = (itemFlags & 2) != 0;
                    item.bit2 = (itemFlags & 4) != 0;
                    item.bit3 = (itemFlags & 8) != 0;
                    item.bit4 = (itemFlags & 0x10) != 0;
                    item.bit5 = (itemFlags & 0x20) != 0;
                    item.bit6 = (itemFlags & 0x40) != 0;
                    item.bit7 = (itemFlags & 0x80) != 0;
                    item.bit8 = (itemFlags & 0x100) != 0;
                    item.bit9 = (itemFlags & 0x200) != 0;
                    item.bit10 = (itemFlags & 0x400) != 0;
                    item.bit11 = (itemFlags & 0x800) != 0;
                    item.bit12 = (itemFlags & 0x1000) != 0;
                    // Only the lowest bit of byte 14 is read; the rest of that byte is ignored.
                    item.setExtraFlag((buffer[14] & 0xff & 1) != 0);
                    continue;
                }
                // The closing record is not read as data; one byte is skipped and control returns
                // to the caller's loop.
                reader.skip(1);
                return;
            }
            byte[] data = reader.readRecordData();
            buffer = data;
            // The format id is the single signed byte at offset 4, not the whole integer there.
            format.id = data[4];
            int options = ByteEncoder.readInt(data, 8);
            // setLowFlags gets the raw low byte of the options word, and bits 8 to 15 are set one
            // by one from the same word.
            format.setLowFlags(buffer[8]);
            format.setBit8((options & 0x100) != 0);
            format.setBit9((options & 0x200) != 0);
            format.setBit10((options & 0x400) != 0);
            format.setBit11((options & 0x800) != 0);
            format.setBit12((options & 0x1000) != 0);
            format.setBit13((options & 0x2000) != 0);
            format.setBit14((options & 0x4000) != 0);
            format.setBit15((options & 0x8000) != 0);
            // The primary value is the low nibble of byte 10.
            format.setPrimaryValue((byte) (buffer[10] & 0xff & 0xf));
            byte[] current = buffer;
            // Builds one byte from the high nibble of byte 10 (low 4 bits) and the low nibble of
            // byte 11 (high 4 bits); for bytes 0x3A and 0x05 this gives 0x3 + 0x50 = 0x53.
            format.secondaryValue = (byte) (((current[10] & 0xff & 0xf0) >> 4) + ((current[11] & 0xff & 0xf) << 4));
            // The four extra bytes are read only when the format reports them and the record is
            // exactly 28 bytes long; each is the first byte of a 4-byte slot at 12, 16, 20 and 24.
            // Otherwise the extra fields keep their previous values.
            if (format.hasExtraValues()) {
                byte[] extra = buffer;
                if (extra.length == 28) {
                    format.extraFirst = extra[12];
                    format.extraSecond = extra[16];
                    format.extraThird = extra[20];
                    format.extraFourth = extra[24];
                }
            }
        }
    }

    /**
     * Gives the axis and axis position to each item in the field's item block that
     * readFormatBlockV2 flagged as unresolved. Clearing the flag afterwards keeps a later pass
     * from repeating the lookup. A field without an item block is skipped.
     */
    private void resolveDeferredRefs(PivotField field) {
        CellFormat4 format = field.itemBlock;
        if (format == null) {
            return;
        }
        ItemList5 items = format.items;
        int count = items.getCount();
        for (int i = 0; i < count; i++) {
            AxisItem item = items.getItem(i);
            if (item.unresolved) {
                setFormulaKind(item);
                item.unresolved = false;
            }
        }
    }

    /**
     * Fills the last rule in the list from offsets 20, 24 and 28, then adds a new format to that
     * rule and reads the nested block into it with readFormatBlock. The list must already hold the
     * rule this record extends.
     */
    private void readXfEntry(ClassBuilderList rules) {
        buffer = reader.readRecordData();
        ClassBuilder rule = rules.get(rules.lastIndex());
        rule.area = Bytes.toRuleArea(ByteEncoder.readInt(buffer, 20));
        rule.kind = Bytes.toRuleKind(ByteEncoder.readInt(buffer, 24));
        rule.value = ByteEncoder.readInt(buffer, 28);
        CellFormat4 format = new CellFormat4();
        ListUtil.add(rule.formats, format);
        readFormatBlock(format);
    }

    /**
     * Finds the field by the low 16 bits of the item's index and copies that field's axis to the
     * item: 1 uses the row fields, 2 the column fields, 4 the page fields. Any other axis value,
     * including 8, returns with the item unchanged. The stored position is the field's index in
     * that axis list, cast to a byte, so positions above 127 wrap to negative values.
     */
    private void setFormulaKind(AxisItem item) {
        PivotField field = sheet.getFields().getField(item.getIndex() & 0xffff);
        int axis = field.axis;
        ElementSource axisFields;
        if (axis == 1) {
            item.setAxis((byte) 1);
            axisFields = sheet.getRowFields();
        } else if (axis == 2) {
            item.setAxis((byte) 2);
            axisFields = sheet.getColumnFields();
        } else if (axis == 4) {
            item.setAxis((byte) 4);
            axisFields = sheet.getPageFields();
        } else {
            return;
        }
        item.setAxisPosition((byte) axisFields.indexOf(field));
    }

    /**
     * Fills layout slots from 388 records until 298 or 389 ends the block. The first value goes to
     * slot layout[0] + 4, and later values continue from there across several 388 records. A value
     * whose slot falls outside the array is dropped but still counted. For example, with layout[0]
     * = 1 and width 6, an 8-byte 388 record writes slot 5, drops slot 6 and makes read 2, so a
     * following 389 stores 3 in layout[2].
     */
    private void readArrayRecord(int[] layout, int depth) {
        int base = layout[0];
        int read = 0;
        int position = 4;
        while (true) {
            int opcode = reader.readRecordType();
            recordId = opcode;
            if (opcode == 298) {
                break;
            }
            if (opcode == 388) {
                // Each 388 record holds a run of 4-byte integers, so its length divided by 4 gives
                // how many values it carries.
                int valueCount = (buffer = reader.readRecordData()).length / 4;
                int offset = 0;
                for (int i = 0; i < valueCount; i++) {
                    int slot = position + base;
                    if (slot >= 0 && slot < layout.length) {
                        layout[slot] = ByteEncoder.readInt(buffer, offset);
                    }
                    offset += 4;
                    position++;
                    read++;
                }
                continue;
            }
            if (opcode == 389) {
                // Only the 389 end code records the end position; a block closed by 298 leaves
                // layout[2] as it was.
                layout[2] = read + base;
                break;
            }
            int length = lastOpcode = reader.readRecordLength();
            reader.skip(length);
        }
        // One byte is skipped after either end code, the same as the other nested readers do after
        // their closing record.
        reader.skip(1);
    }

    /**
     * Decodes three 32-bit words at offsets 0, 4 and 8 into sheet bits. Several of those bits
     * decide which variable-length strings follow from offset 32, and the strings are read in a
     * fixed order. It always returns true.
     */
    private boolean readSheetFlags() {
        byte[] data = reader.readRecordData();
        buffer = data;
        // firstByte is the low byte of the same header word decoded below.
        sheet.firstByte = data[0];
        int header = ByteEncoder.readInt(data, 0);
        int options = ByteEncoder.readInt(buffer, 4);
        int display = ByteEncoder.readInt(buffer, 8);
        int headerNibble = (header & 0xf00) >> 8;
        sheet.setHeaderBit8((headerNibble & 1) != 0);
        sheet.headerBit9 = (headerNibble & 2) != 0;
        sheet.setHeaderBit10Clear((headerNibble & 4) == 0);
        int headerHighNibble = (header & 0xf00000) >> 20;
        sheet.setHeaderBit20Clear((headerHighNibble & 1) == 0);
        sheet.setHeaderBit21((headerHighNibble & 2) != 0);
        sheet.headerBit22 = (headerHighNibble & 4) != 0;
        sheet.setHeaderBit23Clear((headerHighNibble & 8) == 0);
        // Masking with 0x7f000000 keeps bits 24 to 30, giving 0 to 127. Bit 31 is tested
        // separately through a long mask, so the sign bit does not turn the shifted result
        // negative.
        sheet.headerTopBits = (0x7f000000 & header) >> 24;
        sheet.setHeaderBit31Clear(((header & 0x80000000L) >> 31 & 1L) == 0L);
        int optionsLow = options & 0xf;
        sheet.setOptionsBit2((optionsLow & 4) != 0);
        sheet.setOptionsBit3((optionsLow & 8) != 0);
        int optionsNibble1 = (options & 0xf0) >> 4;
        sheet.setOptionsBit4((optionsNibble1 & 1) != 0);
        sheet.setOptionsBit5((optionsNibble1 & 2) != 0);
        sheet.setOptionsBit6((optionsNibble1 & 4) != 0);
        sheet.setOptionsBit7((optionsNibble1 & 8) != 0);
        int optionsNibble2 = (options & 0xf00) >> 8;
        sheet.setOptionsBit8((optionsNibble2 & 1) != 0);
        sheet.setOptionsBit9((optionsNibble2 & 2) != 0);
        sheet.setOptionsBit10((optionsNibble2 & 4) != 0);
        // Option bit 11 is passed as the integer 1 or 0, not as a boolean.
        sheet.setOptionsBit11((optionsNibble2 & 8) != 0 ? 1 : 0);
        int optionsNibble3 = (0xf000 & options) >> 12;
        sheet.setOptionsBit12((optionsNibble3 & 1) != 0);
        sheet.setOptionsBit13((optionsNibble3 & 2) != 0);
        sheet.setOptionsBit14((optionsNibble3 & 4) != 0);
        sheet.setOptionsBit15((optionsNibble3 & 8) != 0);
        int optionsNibble4 = (0xf0000 & options) >> 16;
        sheet.setOptionsBit17((optionsNibble4 & 2) != 0);
        sheet.setOptionsBit18((optionsNibble4 & 4) != 0);
        // Options bits 19 to 23 and 30, together with display bits 6, 7, 10 and 11, say which
        // strings are present after offset 32.
        boolean hasSecondTitle = (optionsNibble4 & 8) != 0;
        int optionsNibble5 = (options & 0xf00000) >> 20;
        // The discard flags mark strings that are present and must be read to move the cursor, but
        // whose text is not kept.
        boolean discardFirst = (optionsNibble5 & 1) != 0;
        boolean discardSecond = (optionsNibble5 & 2) != 0;
        boolean hasThirdText = (optionsNibble5 & 4) != 0;
        sheet.optionsBit22 = hasThirdText;
        boolean discardThird = (optionsNibble5 & 8) != 0;
        boolean hasFourthText = ((options & 0xf0000000L) >> 28 & 4L) != 0L;
        int displayLow = display & 0xf;
        sheet.displayBit0 = (displayLow & 1) != 0;
        sheet.displayBit1 = (displayLow & 2) != 0;
        sheet.displayBit2 = (displayLow & 4) != 0;
        sheet.displayBit3 = (displayLow & 8) != 0;
        int displayNibble1 = (display & 0xf0) >> 4;
        sheet.displayBit4Clear = (displayNibble1 & 1) == 0;
        // Display bits 6 and 7 are inverted: the first and second texts are present when these
        // bits are clear.
        boolean hasFirstText = (displayNibble1 & 4) == 0;
        boolean hasSecondText = (displayNibble1 & 8) == 0;
        int displayNibble2 = (display & 0xf00) >> 8;
        // Display bit 10 controls the sixth text and bit 11 the fifth, but the fifth is read
        // before the sixth.
        boolean hasSixthText = (displayNibble2 & 4) != 0;
        boolean hasFifthText = (displayNibble2 & 8) != 0;
        sheet.setDisplayBit9Clear((displayNibble2 & 2) == 0);
        sheet.setDisplayBit12(((display & 0x1000) >> 12 & 1) != 0);
        // Shifting the masked bit 14 right by 12 gives 4 when set and 0 when clear, so this tests
        // only bit 14.
        sheet.setDisplayBit14Clear((display & 0x4000) >> 12 == 0);
        sheet.setByte13(buffer[13]);
        sheet.firstEnabled = true;
        sheet.secondEnabled = true;
        // Both values come from the same byte 14.
        sheet.firstValue = buffer[14] & 0xff;
        sheet.secondValue = buffer[14] & 0xff;
        short colorCode = ByteEncoder.readShort(buffer, 20);
        sheet.setColorFormat(ColorFormat.formatShort(colorCode));
        sheet.extraValue = ByteEncoder.readInt(buffer, 28);
        // Variable-length strings follow from offset 32; each flag decides whether one is present.
        int[] cursor = {32};
        // Strings follow one another in this order: primary, secondary, discarded, first, second,
        // discarded, third, discarded, fourth, fifth and sixth. Each present string moves the
        // cursor past itself, so reordering these blocks or reading one whose flag is clear would
        // shift every later string.
        sheet.titles.primary = StringDecoder.readPrefixedString(buffer, cursor);
        int offset = cursor[0];
        if (hasSecondTitle) {
            int[] next = {offset};
            sheet.titles.secondary = StringDecoder.readPrefixedString(buffer, next);
            offset = next[0];
        }
        if (discardFirst) {
            int[] next = {offset};
            StringDecoder.readPrefixedString(buffer, next);
            offset = next[0];
        }
        if (hasFirstText) {
            int[] next = {offset};
            sheet.setFirstText(StringDecoder.readPrefixedString(buffer, next));
            offset = next[0];
        }
        if (hasSecondText) {
            int[] next = {offset};
            sheet.setSecondText(StringDecoder.readPrefixedString(buffer, next));
            offset = next[0];
        }
        if (discardSecond) {
            int[] next = {offset};
            StringDecoder.readPrefixedString(buffer, next);
            offset = next[0];
        }
        if (hasThirdText) {
            int[] next = {offset};
            sheet.setThirdText(StringDecoder.readPrefixedString(buffer, next));
            offset = next[0];
        }
        if (discardThird) {
            int[] next = {offset};
            StringDecoder.readPrefixedString(buffer, next);
            offset = next[0];
        }
        if (hasFourthText) {
            int[] next = {offset};
            sheet.setFourthText(StringDecoder.readPrefixedString(buffer, next));
            offset = next[0];
        }
        if (hasFifthText) {
            int[] next = {offset};
            sheet.setFifthText(StringDecoder.readPrefixedString(buffer, next));
            offset = next[0];
        }
        if (hasSixthText) {
            int[] next = {offset};
            sheet.setSixthText(StringDecoder.readPrefixedString(buffer, next));
            offset = next[0];
        }
        return true;
    }

    /**
     * Reads nine consecutive 32-bit integers from offsets 0 to 32 into the sheet's row and column
     * bounds, label and data origin, and page counts, so the record must hold at least 36 bytes.
     */
    private void readSheetDimensions() {
        byte[] data = buffer = reader.readRecordData();
        sheet.firstRow = ByteEncoder.readInt(data, 0);
        sheet.lastRow = ByteEncoder.readInt(buffer, 4);
        sheet.firstCol = ByteEncoder.readInt(buffer, 8);
        sheet.lastCol = ByteEncoder.readInt(buffer, 12);
        sheet.labelRow = ByteEncoder.readInt(buffer, 16);
        sheet.dataFirstRow = ByteEncoder.readInt(buffer, 20);
        sheet.dataFirstCol = ByteEncoder.readInt(buffer, 24);
        sheet.pageRows = ByteEncoder.readInt(buffer, 28);
        sheet.pageColumns = ByteEncoder.readInt(buffer, 32);
    }

    /**
     * Reads a nested block into a format until closing code 248: 247 fills the header, 251 starts
     * a new item, 382 appends an integer to the latest item, and other codes are skipped. Offsets
     * are 4 bytes earlier than readFormatBlock's. Here each item also gets its axis, or is
     * deferred when its field is not read yet. readXfEntryLegacy, readCell and readHyperlinkRecord
     * use this variant.
     */
    private void readFormatBlockV2(CellFormat4 format) {
        AxisItem item = null;
        while (true) {
            int opcode = reader.readRecordType();
            recordId = opcode;
            if (opcode != 247) {
                if (opcode != 248) {
                    if (opcode != 251) {
                        if (opcode != 382) {
                            int length = lastOpcode = reader.readRecordLength();
                            reader.skip(length);
                            continue;
                        }
                        if (item != null) {
                            buffer = reader.readRecordData();
                            if (item.values == null) {
                                item.values = new ArrayList<>();
                            }
                            ListUtil.add(item.values, ByteEncoder.readInt(buffer, 0));
                        }
                        continue;
                    }
                    buffer = reader.readRecordData();
                    item = new AxisItem();
                    format.items.setItem(item);
                    item.setIndex(ByteEncoder.readInt(buffer, 0));
                    // 0xFFFE (-2 as a short) refers to the values pseudo-field
                    if ((item.getIndex() & 0xffff) == 65534) {
                        item.setAxis((byte) 8);
                    } else if ((item.getIndex() & 0xffff) >= sheet.getFields().getCount()) {
                        // field not read yet; resolved later by refreshDeferredCells
                        item.unresolved = true;
                        sheet.hasUnresolvedItems = true;
                    } else {
                        setFormulaKind(item);
                    }
                    // The flags use the same bit layout as readFormatBlock, read from offset 8
                    // instead of 12.
                    short itemFlags = ByteEncoder.readShort(buffer, 8);
                    item.bit0Clear = (itemFlags & 1) == 0;
                    item.bit1 = (itemFlags & 2) != 0;
                    item.bit2 = (itemFlags & 4) != 0;
                    item.bit3 = (itemFlags & 8) != 0;
                    item.bit4 = (itemFlags & 0x10) != 0;
                    item.bit5 = (itemFlags & 0x20) != 0;
                    item.bit6 = (itemFlags & 0x40) != 0;
                    item.bit7 = (itemFlags & 0x80) != 0;
                    item.bit8 = (itemFlags & 0x100) != 0;
                    item.bit9 = (itemFlags & 0x200) != 0;
                    item.bit10 = (itemFlags & 0x400) != 0;
                    item.bit11 = (itemFlags & 0x800) != 0;
                    item.bit12 = (itemFlags & 0x1000) != 0;
                    item.setExtraFlag((buffer[10] & 0xff & 1) != 0);
                    continue;
                }
                reader.skip(1);
                return;
            }
            byte[] data = reader.readRecordData();
            buffer = data;
            // The format id is the signed byte at offset 0.
            format.id = data[0];
            int options = ByteEncoder.readInt(data, 4);
            format.setLowFlags(buffer[4]);
            format.setBit8((options & 0x100) != 0);
            format.setBit9((options & 0x200) != 0);
            format.setBit10((options & 0x400) != 0);
            format.setBit11((options & 0x800) != 0);
            format.setBit12((options & 0x1000) != 0);
            format.setBit13((options & 0x2000) != 0);
            format.setBit14((options & 0x4000) != 0);
            format.setBit15((options & 0x8000) != 0);
            format.setPrimaryValue((byte) (buffer[6] & 0xff & 0xf));
            byte[] current = buffer;
            format.secondaryValue = (byte) (((current[6] & 0xff & 0xf0) >> 4) + ((current[7] & 0xff & 0xf) << 4));
            // Here the extra bytes require a record of exactly 24 bytes, read from slots 8, 12, 16
            // and 20.
            if (format.hasExtraValues()) {
                byte[] extra = buffer;
                if (extra.length == 24) {
                    format.extraFirst = extra[8];
                    format.extraSecond = extra[12];
                    format.extraThird = extra[16];
                    format.extraFourth = extra[20];
                }
            }
        }
    }

    /**
     * Reads one choice record for a field. A subtotal code other than 0 or 1 sets subtotal flags,
     * and a new Choice is then added to the field's items with flags from the short at 1, an index
     * from the integer at 3 and a label from offset 7. Once any choice has flag bit 2, the field's
     * choiceFlagSet stays true for later choices.
     */
    private void readStyleRecord(PivotField field) {
        byte subtotalCode = (buffer = reader.readRecordData())[0];
        if (subtotalCode != 0 && subtotalCode != 1) {
            field.setSubtotals(Bytes.toSubtotalFlags(subtotalCode), true);
        }
        Choice choice = new Choice(field.getItems());
        field.getItems().add(choice);
        short choiceFlags = ByteEncoder.readShort(buffer, 1);
        choice.setBit0((choiceFlags & 1) != 0);
        choice.setBit1((choiceFlags & 2) != 0);
        if ((choiceFlags & 4) != 0) {
            choice.setBit2(true);
            field.choiceFlagSet = true;
        } else {
            choice.setBit2(false);
        }
        choice.setBit3((choiceFlags & 8) != 0);
        choice.bit5 = (choiceFlags & 0x20) != 0;
        choice.bit6 = (choiceFlags & 0x40) != 0;
        choice.bit8 = (choiceFlags & 0x100) != 0;
        choice.setIndex(ByteEncoder.readInt(buffer, 3));
        int[] cursor = {7};
        choice.label = StringDecoder.readPrefixedString(buffer, cursor);
        int end = cursor[0];
    }

    /**
     * Like readXfEntry, but the rule values are at offsets 0, 4 and 8 and the nested block is read
     * with readFormatBlockV2.
     */
    private void readXfEntryLegacy(ClassBuilderList rules) {
        buffer = reader.readRecordData();
        ClassBuilder rule = rules.get(rules.lastIndex());
        rule.area = Bytes.toRuleArea(ByteEncoder.readInt(buffer, 0));
        rule.kind = Bytes.toRuleKind(ByteEncoder.readInt(buffer, 4));
        rule.value = ByteEncoder.readInt(buffer, 8);
        CellFormat4 format = new CellFormat4();
        ListUtil.add(rule.formats, format);
        readFormatBlockV2(format);
    }

    /**
     * Does work only after readFormatBlockV2 has deferred an item. It clears the sheet flag first,
     * then resolves the item blocks of every field read so far. parseStream calls it on code 288,
     * so items deferred after that point stay unresolved unless another 288 follows.
     */
    private void refreshDeferredCells() {
        if (!sheet.hasUnresolvedItems) {
            return;
        }
        sheet.hasUnresolvedItems = false;
        ElementSource fields = sheet.getFields();
        int count = fields.getCount();
        for (int i = 0; i < count; i++) {
            resolveDeferredRefs(fields.getField(i));
        }
    }

    /**
     * Only the lowest bit of byte 4 is read.
     */
    private void readHiddenFlag(PivotField field) {
        buffer = reader.readRecordData();
        field.setHiddenFlag((buffer[4] & 0xff & 1) != 0);
    }

    /**
     * Reads one field record and its nested records. The new field takes the next index, gets the
     * column info at that same index when there is one, and receives default options before the
     * record data is decoded. It is added to the sheet's fields before its nested item block is
     * read, so an item there that names this same field resolves at once instead of being
     * deferred.
     */
    private void readCell() {
        PivotField field = new PivotField(sheet.getFields());
        int index = field.index = (field.owner = sheet).getFields().getCount();
        ColumnInfoSet columnInfoSet = sheet.columnInfoSet;
        if (columnInfoSet != null) {
            ArrayList columns = columnInfoSet.columns;
            if (columns != null && index < columns.size()) {
                // The list is indexed by the field count, which still equals index because the
                // field is not added until below.
                field.columnInfo = (ColumnInfo) sheet.columnInfoSet.columns.get(sheet.getFields().getCount());
            }
        }
        field.setOption(6, true);
        field.setStatusBit4(true);
        field.setOption(8, true);
        field.setOption(5, true);
        sheet.getFields().addField(field);
        byte[] data = reader.readRecordData();
        buffer = data;
        // The lowest set bit of the low nibble decides the axis: 0x06 gives 2, and 0x00 leaves the
        // axis unchanged.
        int axisBits = data[0] & 0xff & 0xf;
        // The marked flag reuses bit 3, the same bit that gives axis 8.
        field.setMarked((data[0] & 0xff & 8) != 0);
        if ((axisBits & 1) != 0) {
            field.axis = 1;
        } else if ((axisBits & 2) != 0) {
            field.axis = 2;
        } else if ((axisBits & 4) != 0) {
            field.axis = 4;
        } else if ((axisBits & 8) != 0) {
            field.axis = 8;
        }
        int formatValue = ByteEncoder.readInt(buffer, 4);
        NumberFormatRef formatRef = field.formatRef;
        // Only the low 16 bits of the integer at offset 4 form the format id, which the workbook
        // table turns into a number format.
        short formatId = formatRef.formatId = (short) formatValue;
        formatRef.format = linkTable.getNumberFormat(formatId);
        // When bit 0 of the short at offset 1 is clear, subtotals are set to 0, unless the field
        // is flagged and on axis 8.
        if ((ByteEncoder.readShort(buffer, 1) & 1) == 0 && (!field.isFlagged() || field.axis != 8)) {
            field.setSubtotals(0, true);
        }
        // Status byte 3 supplies bits 4 and 7 here, while bits 5 and 6 below say whether the name
        // and the secondary name are present.
        int status = buffer[3] & 0xff;
        field.setStatusBit4((status & 0x10) != 0);
        field.statusBit7 = (status & 0x80) != 0;
        short options = ByteEncoder.readShort(buffer, 8);
        field.setOption(0, (options & 1) != 0);
        field.setOption(1, (options & 2) != 0);
        field.setOption(2, (options & 4) != 0);
        field.setOption(3, (options & 8) != 0);
        field.setOption(4, (options & 0x10) != 0);
        field.setOption(5, (options & 0x20) != 0);
        field.setOption(6, (options & 0x40) != 0);
        field.setOption(7, (options & 0x80) != 0);
        field.setOption(8, (options & 0x100) != 0);
        field.setOption(11, (options & 0x800) != 0);
        field.setOption(12, (options & 0x1000) != 0);
        field.setOption(13, (options & 0x2000) != 0);
        field.setOption(14, (options & 0x4000) != 0);
        field.setOption(15, (options & 0x8000) != 0);
        short extended = ByteEncoder.readShort(buffer, 10);
        field.setExtendedBit2Clear((extended & 4) == 0);
        field.setExtendedBit3((extended & 8) != 0);
        field.extendedBit4 = (extended & 0x10) != 0;
        // Names start at offset 20; the secondary name follows the name when both are present, or
        // starts at 20 alone.
        int offset = 20;
        boolean hasSecondaryName = (status & 0x40) != 0;
        if ((status & 0x20) != 0) {
            int[] cursor = {20};
            field.setName(StringDecoder.readPrefixedString(buffer, cursor));
            offset = cursor[0];
        }
        if (hasSecondaryName) {
            int[] cursor = {offset};
            field.secondaryName = StringDecoder.readPrefixedString(buffer, cursor);
            int end = cursor[0];
        }
        // Nested records until 286: 282 adds a choice, 459 reads an item block, 1061 sets the
        // hidden flag, and other codes are skipped.
        while (true) {
            int opcode = reader.readRecordType();
            recordId = opcode;
            if (opcode != 282) {
                if (opcode != 286) {
                    if (opcode != 459) {
                        if (opcode != 1061) {
                            int length = lastOpcode = reader.readRecordLength();
                            reader.skip(length);
                            continue;
                        }
                        readHiddenFlag(field);
                        continue;
                    }
                    // The 459 record's own data is consumed before its nested block begins;
                    // readFormatBlockV2 then replaces buffer.
                    buffer = reader.readRecordData();
                    readFormatBlockV2(field.itemBlock = new CellFormat4());
                    // When the block's first item refers to 0xFFFE, its first value, if any,
                    // becomes the field's base value.
                    if (field.itemBlock.items.getCount() > 0) {
                        AxisItem first = field.itemBlock.items.getItem(0);
                        if ((first.getIndex() & 0xffff) == 65534) {
                            first.setAxis((byte) 8);
                            if (first.values != null && first.values.size() > 0) {
                                field.setBaseValue((Integer) first.values.get(0));
                            }
                        }
                    }
                    continue;
                }
                reader.skip(1);
                return;
            }
            readStyleRecord(field);
        }
    }

    /**
     * Reads a count at offset 0 followed by that many 4-byte field indexes, and adds each field to
     * the row fields in order. An index of -2 creates a new values field on axis 1, replacing any
     * earlier one. Other indexes must name fields already read by readCell. For example, count 2
     * with indexes 1 and -2 gives field 1 and then the values field.
     */
    private void readRefListOne() {
        int count = ByteEncoder.readInt(buffer = reader.readRecordData(), 0);
        ElementSource rowFields = sheet.getRowFields();
        int offset = 4;
        for (int i = 0; i < count; i++) {
            int index = ByteEncoder.readInt(buffer, offset);
            if (index == -2) {
                sheet.valuesField = new PivotField(sheet, sheet.getDataItems());
                PivotField values = sheet.valuesField;
                values.index = -2;
                values.axis = 1;
                rowFields.addField(sheet.getValuesField());
            } else {
                PivotField field = sheet.getFields().getField(index);
                field.index = index;
                rowFields.addField(field);
            }
            offset += 4;
        }
    }

    /**
     * Same as readRefListOne, but for the column fields, with the values field placed on axis 2.
     */
    private void readRefListTwo() {
        int count = ByteEncoder.readInt(buffer = reader.readRecordData(), 0);
        ElementSource columnFields = sheet.getColumnFields();
        int offset = 4;
        for (int i = 0; i < count; i++) {
            int index = ByteEncoder.readInt(buffer, offset);
            if (index == -2) {
                sheet.valuesField = new PivotField(sheet, sheet.getDataItems());
                PivotField values = sheet.valuesField;
                values.index = -2;
                values.axis = 2;
                columnFields.addField(sheet.getValuesField());
            } else {
                PivotField field = sheet.getFields().getField(index);
                field.index = index;
                columnFields.addField(field);
            }
            offset += 4;
        }
    }

    /**
     * Makes a field a page field. The field index is at offset 0, and the field receives a new
     * LabelNamer and ChoiceState. Unless the integer at 4 equals 1048830, it selects an item whose
     * value is copied, and its low 16 bits become the stored choice index. Then come a value at 8,
     * text flags in byte 12 and up to two strings from offset 13.
     */
    private void readCellFormat() {
        int index = ByteEncoder.readInt(buffer = reader.readRecordData(), 0);
        PivotField field = sheet.getFields().getField(index);
        sheet.getPageFields().addField(field);
        field.dataInfo = new LabelNamer();
        field.cellInfo = new ChoiceState(field);
        field.index = index;
        int choiceIndex = ByteEncoder.readInt(buffer, 4);
        if (choiceIndex != 1048830) {
            ChoiceState info = field.cellInfo;
            info.choiceIndex = (short) choiceIndex;
            info.choiceValue = field.items.get(choiceIndex).getValue();
        }
        field.cellInfo.value = ByteEncoder.readInt(buffer, 8);
        byte[] data = buffer;
        byte textFlags = data[12];
        int offset = 13;
        int flags = textFlags & 0xff;
        if ((flags & 1) == 1) {
            int[] cursor = {13};
            field.cellInfo.firstText = StringDecoder.readPrefixedString(data, cursor);
            offset = cursor[0];
        }
        if ((flags & 2) != 0) {
            int[] cursor = {offset};
            field.cellInfo.secondText = StringDecoder.readPrefixedString(buffer, cursor);
            int end = cursor[0];
        }
    }

    /**
     * Adds a data item to the end of the sheet's data items, with its position equal to the count
     * before the add and its source field taken from the index at offset 0. It then fills a
     * LabelNamer from offsets 4 to 24. When a values field exists, it also gets a choice pointing
     * to this data item. The values field comes from a -2 entry in the row or column lists, so
     * those lists must be read first for the choice to appear.
     */
    private void readFormulaCell() {
        buffer = reader.readRecordData();
        ElementSource dataItems = sheet.getDataItems();
        PivotField field = new PivotField();
        field.container = dataItems;
        field.setPosition(dataItems.getCount());
        dataItems.addField(field);
        int sourceIndex = ByteEncoder.readInt(buffer, 0);
        field.sourceField = sheet.getFields().getField(sourceIndex);
        field.setMarked(true);
        LabelNamer info = new LabelNamer();
        field.dataInfo = info;
        info.field = field;
        byte[] data = buffer;
        // Kinds 0 to 10 are copied as they are; any other byte leaves info.kind at its initial
        // value.
        switch (data[4]) {
            case 0:
                info.kind = 0;
                break;
            case 1:
                info.kind = 1;
                break;
            case 2:
                info.kind = 2;
                break;
            case 3:
                info.kind = 3;
                break;
            case 4:
                info.kind = 4;
                break;
            case 5:
                info.kind = 5;
                break;
            case 6:
                info.kind = 6;
                break;
            case 7:
                info.kind = 7;
                break;
            case 8:
                info.kind = 8;
                break;
            case 9:
                info.kind = 9;
                break;
            case 10:
                info.kind = 10;
                break;
            default:
                break;
        }
        info.staff = data[8] & 0xff;
        info.measure = ByteEncoder.readInt(data, 12);
        // The integer is widened as unsigned; 4294967293 is stored as 0 and any other value is
        // kept, for example 5 stays 5.
        long raw = ByteEncoder.readInt(buffer, 16) & 0xffffffffL;
        info.tick = (int) (raw == 4294967293L ? 0L : raw);
        // Only the low 16 bits of the integer at offset 20 are kept as the format id.
        short formatId = info.slot = (short) ByteEncoder.readInt(buffer, 20);
        info.prefix = linkTable.getNumberFormat(formatId);
        // The base name at offset 25 is present only when byte 24 is exactly 1.
        if (buffer[24] == 1) {
            int[] cursor = {25};
            info.baseName = StringDecoder.readPrefixedString(buffer, cursor);
            int end = cursor[0];
        }
        if (sheet.getValuesField() != null) {
            ChoiceList choices = sheet.valuesField.items;
            Choice choice = new Choice(choices);
            choices.add(choice);
            // The choice index is the new data item's position, that is the count after the add
            // minus one.
            choice.setIndex(sheet.getDataItems().getCount() - 1);
            choice.field = field;
        }
    }

    /**
     * Reads row layouts until closing code 300. Each 297 record makes an int array: [0] depth, [1]
     * kind, [2] end position from readArrayRecord, [3] flag bits, then one slot per row field. The
     * width comes from the current row field count, so the row field list must be read before this
     * record.
     */
    private void readRowRecords() {
        sheet.rowLayoutRead = true;
        int count = ByteEncoder.readInt(buffer = reader.readRecordData(), 0);
        ArrayList layouts = sheet.rowLayouts = new ArrayList<>(count);
        int width = sheet.getRowFields().getCount() + 4;
        while (true) {
            int opcode = reader.readRecordType();
            recordId = opcode;
            if (opcode != 297) {
                if (opcode != 300) {
                    int length = lastOpcode = reader.readRecordLength();
                    reader.skip(length);
                    continue;
                }
                reader.skip(1);
                return;
            }
            int[] layout = new int[width];
            for (int i = 4; i < width; i++) {
                // Field slots start at 32767; they are then zeroed for any kind other than 1, so
                // the marker survives only in kind 1 layouts.
                layout[i] = 32767;
            }
            ListUtil.add(layouts, layout);
            // The 0x1000 bit is set first and survives the next step, which ORs in the record's
            // integer at offset 8 shifted left by one; for example, 3 with values on rows gives
            // 0x1006.
            if (sheet.getValuesField() != null && sheet.getValuesField().axis == 1) {
                layout[3] |= 0x1000;
            }
            short depth = ByteEncoder.readShort(buffer = reader.readRecordData(), 0);
            short kind = ByteEncoder.readShort(buffer, 2);
            layout[3] = ByteEncoder.readInt(buffer, 8) << 1 | layout[3];
            layout[1] = kind;
            // Kind 13 adds 0xA00, plus bit 0 when there is more than one level and values are on
            // rows. Kind 14 replaces every bit with 8192, dropping the earlier bits. Kind 1 adds
            // 0x200.
            if (kind == 13) {
                layout[3] |= 0xa00;
                if (sheet.getFields().getLevelCount() > 1 && sheet.getValuesField() != null && sheet.getValuesField().axis == 1) {
                    layout[3] |= 1;
                }
            } else if (kind == 14) {
                layout[3] = 8192;
            } else if (kind == 1) {
                layout[3] |= 0x200;
            }
            if (kind != 1) {
                for (int i = 4; i < width; i++) {
                    layout[i] = 0;
                }
            }
            layout[0] = depth;
            // The first depth field slots repeat the previous layout's, so readArrayRecord then
            // only needs to fill slots from depth + 4 on.
            if (depth > 0) {
                // copy the leading entries from the previous layout
                ArrayList previousLayouts = sheet.rowLayouts;
                // The new layout is already in the list, so size - 2 picks the one before it. For
                // the first layout, size - 1 is 0 and names the layout itself, which makes the
                // copy a no-op; for example, size 3 picks index 1.
                int previousIndex = previousLayouts.size();
                if (previousIndex > 1) {
                    previousIndex -= 2;
                } else {
                    previousIndex--;
                }
                int[] previous = (int[]) previousLayouts.get(previousIndex);
                // The copy stops at depth or at the end of either array, whichever comes first.
                for (int i = 0; i < depth && i + 4 < width && i + 4 < previous.length; i++) {
                    int slot = i + 4;
                    layout[slot] = previous[slot];
                }
            }
            readArrayRecord(layout, depth);
        }
    }

    /**
     * Same as readRowRecords, but builds column layouts from the column fields and closes on 302.
     * Kind 13 sets bit 0 whenever there is more than one level, without checking where the values
     * field is.
     */
    private void readRowRecordsAlt() {
        int count = ByteEncoder.readInt(buffer = reader.readRecordData(), 0);
        ArrayList layouts = sheet.columnLayouts = new ArrayList<>(count);
        int width = sheet.getColumnFields().getCount() + 4;
        while (true) {
            int opcode = reader.readRecordType();
            recordId = opcode;
            if (opcode != 297) {
                if (opcode != 302) {
                    int length = lastOpcode = reader.readRecordLength();
                    reader.skip(length);
                    continue;
                }
                reader.skip(1);
                return;
            }
            int[] layout = new int[width];
            for (int i = 4; i < width; i++) {
                layout[i] = 32767;
            }
            ListUtil.add(layouts, layout);
            if (sheet.getValuesField() != null && sheet.getValuesField().axis == 2) {
                layout[3] |= 0x1000;
            }
            short depth = ByteEncoder.readShort(buffer = reader.readRecordData(), 0);
            short kind = ByteEncoder.readShort(buffer, 2);
            layout[3] = ByteEncoder.readInt(buffer, 8) << 1 | layout[3];
            layout[1] = kind;
            if (kind == 13) {
                layout[3] |= 0xa00;
                if (sheet.getFields().getLevelCount() > 1) {
                    layout[3] |= 1;
                }
            } else if (kind == 14) {
                layout[3] = 8192;
            } else if (kind == 1) {
                layout[3] |= 0x200;
            }
            if (kind != 1) {
                for (int i = 4; i < width; i++) {
                    layout[i] = 0;
                }
            }
            layout[0] = depth;
            if (depth > 0) {
                // copy the leading entries from the previous layout
                ArrayList previousLayouts = sheet.columnLayouts;
                int previousIndex = previousLayouts.size();
                if (previousIndex > 1) {
                    previousIndex -= 2;
                } else {
                    previousIndex--;
                }
                int[] previous = (int[]) previousLayouts.get(previousIndex);
                for (int i = 0; i < depth && i + 4 < width && i + 4 < previous.length; i++) {
                    int slot = i + 4;
                    layout[slot] = previous[slot];
                }
            }
            readArrayRecord(layout, depth);
        }
    }

    /**
     * Reads page flag bits 1 to 5 from byte 0 and a string from offset 2. The string goes to the
     * same third-text setter used by readSheetFlags, so whichever record comes later sets the
     * value.
     */
    private void readPageFlags() {
        byte flags = (buffer = reader.readRecordData())[0];
        int bits = flags & 0xff;
        sheet.setPageFlagBit1((bits & 2) != 0);
        sheet.setPageFlagBit2((bits & 4) != 0);
        sheet.setPageFlagBit3((bits & 8) != 0);
        sheet.setPageFlagBit4((bits & 0x10) != 0);
        sheet.setPageFlagBit5((bits & 0x20) != 0);
        int[] cursor = {2};
        sheet.setThirdText(StringDecoder.readPrefixedString(buffer, cursor));
        int end = cursor[0];
    }

    /**
     * Adds a filter owned by the current sheet. Six integers are read from offsets 0 to 20, a flag
     * byte from 28, and optional name, description and comment strings from offset 30 (bits 0, 2
     * and 3). Nested 161 records read auto-filter blocks into the criteria. On closing code 602,
     * each criterion of type 5 writes its result to the filterValue of the field at fieldIndex, so
     * the last one wins and that field must exist.
     */
    private void readSeriesData() {
        buffer = reader.readRecordData();
        RuleEntry filter = new RuleEntry(book);
        sheet.filters.append(filter);
        int i = 0;
        filter.fieldIndex = ByteEncoder.readInt(buffer, 0);
        filter.order = ByteEncoder.readInt(buffer, 4);
        filter.kind = Bytes.toFilterKind(ByteEncoder.readInt(buffer, 8));
        filter.param = ByteEncoder.readInt(buffer, 12);
        filter.start = ByteEncoder.readInt(buffer, 16);
        filter.end = ByteEncoder.readInt(buffer, 20);
        byte[] data = buffer;
        int flags = data[28] & 0xff;
        boolean hasDescription = (flags & 4) != 0;
        boolean hasComment = (flags & 8) != 0;
        int offset = 30;
        if ((flags & 1) != 0) {
            int[] cursor = {30};
            filter.name = StringDecoder.readPrefixedString(data, cursor);
            offset = cursor[0];
        }
        if (hasDescription) {
            int[] cursor = {offset};
            filter.description = StringDecoder.readPrefixedString(buffer, cursor);
            offset = cursor[0];
        }
        if (hasComment) {
            int[] cursor = {offset};
            filter.comment = StringDecoder.readPrefixedString(buffer, cursor);
            int end = cursor[0];
        }
        while (true) {
            int opcode = reader.readRecordType();
            recordId = opcode;
            if (opcode != 161) {
                if (opcode != 602) {
                    int length = lastOpcode = reader.readRecordLength();
                    reader.skip(length);
                    continue;
                }
                // i was set to 0 at the start and is used only here, so the scan covers every
                // criterion column.
                for (; i < filter.criteria.columns.getCount(); i++) {
                    FormulaCell condition = filter.criteria.columns.get(i);
                    if (condition.getType() == 5) {
                        sheet.getFields().getField(filter.fieldIndex).filterValue = ((StyleState2) condition.getValue()).getResult();
                    }
                }
                reader.skip(1);
                return;
            }
            applyFilterDatabase(filter.criteria);
        }
    }

    /**
     * Reads byte 4 bit 4 (inverted) and bit 2, then two strings placed back to back from offset 9,
     * read through one shared cursor.
     */
    private void readBorderStyle() {
        byte[] data = reader.readRecordData();
        buffer = data;
        sheet.borderBit4Clear = (data[4] & 0xff & 0x10) == 0;
        sheet.setBorderBit2((data[4] & 0xff & 4) != 0);
        int[] cursor = {9};
        sheet.setFirstStyleName(StringDecoder.readPrefixedString(buffer, cursor));
        sheet.setSecondStyleName(StringDecoder.readPrefixedString(buffer, cursor));
        int end = cursor[0];
    }

    /**
     * Adds an entry to the sheet's row table, with the action byte at 0 and an integer at offset
     * 2, then reads the nested format block into that entry's format.
     */
    private void readHyperlinkRecord() {
        buffer = reader.readRecordData();
        OpNode link = new OpNode(sheet.rowTable);
        sheet.rowTable.append(link);
        byte[] data = buffer;
        link.action = data[0];
        link.value = ByteEncoder.readInt(data, 2);
        readFormatBlockV2(link.format);
    }

    /**
     * Parses one sheet stream until code 315. Cancellation is checked only once, on entry, and a
     * cancelled call leaves every field unchanged. The new model is added to the book's models
     * before any record is read, so it stays registered even when parsing stops partway.
     */
    void parseStream(Sheet state, ByteReader2 source) {
        if (env.cancellation.isCancelled()) {
            return;
        }
        reader = source;
        Sheet currentSheet = state;
        book = currentSheet;
        linkTable = currentSheet.getWorkbook();
        (sheet = new SheetModel(currentSheet.getModels())).rowLayoutRead = false;
        book.getModels().addModel(sheet);
        while (true) {
            int opcode = reader.readRecordType();
            recordId = opcode;
            BaseRecord record;
            ArrayList records;
            // Handler cases continue the loop by themselves; only the grouped raw-record cases
            // break out, to append their record below.
            switch (opcode) {
                case 280:
                    readSheetFlags();
                    continue;
                case 285:
                    readCell();
                    continue;
                case 289:
                    readCellFormat();
                    continue;
                case 293:
                    readFormulaCell();
                    continue;
                case 299:
                    readRowRecords();
                    continue;
                case 301:
                    readRowRecordsAlt();
                    continue;
                case 303:
                    readHyperlinkRecord();
                    continue;
                case 309:
                    readRefListOne();
                    continue;
                case 311:
                    readRefListTwo();
                    continue;
                case 314:
                    readSheetDimensions();
                    continue;
                case 315:
                    reader.skip(1);
                    return;
                case 513:
                    readPageFlags();
                    continue;
                case 558:
                    readXfEntryLegacy(sheet.getFormatRules());
                    continue;
                case 601:
                    readSeriesData();
                    continue;
                case 1062:
                    readBorderStyle();
                    continue;
                case 1147:
                    readXfEntry(sheet.getFormatRules());
                    continue;
                case 316:
                case 317:
                case 318:
                case 319:
                case 328:
                case 329:
                case 330:
                // These codes are kept unparsed: each becomes a BaseRecord holding its type code
                // and raw data, added to a list for its group that is created on first use, so a
                // group with no records keeps a null list.
                case 331: {
                    if (sheet.records316 == null) {
                        sheet.records316 = new ArrayList<>();
                    }
                    byte[] data = buffer = reader.readRecordData();
                    record = new BaseRecord(recordId);
                    record.data = data;
                    records = sheet.records316;
                    break;
                }
                case 320:
                case 321: {
                    if (sheet.records320 == null) {
                        sheet.records320 = new ArrayList<>();
                    }
                    byte[] data = buffer = reader.readRecordData();
                    record = new BaseRecord(recordId);
                    record.data = data;
                    records = sheet.records320;
                    break;
                }
                case 322:
                case 323: {
                    if (sheet.records322 == null) {
                        sheet.records322 = new ArrayList<>();
                    }
                    byte[] data = buffer = reader.readRecordData();
                    record = new BaseRecord(recordId);
                    record.data = data;
                    records = sheet.records322;
                    break;
                }
                case 37:
                case 38:
                case 3072: {
                    if (sheet.records37 == null) {
                        sheet.records37 = new ArrayList<>();
                    }
                    byte[] data = buffer = reader.readRecordData();
                    record = new BaseRecord(recordId);
                    record.data = data;
                    records = sheet.records37;
                    break;
                }
                case 2072:
                case 2073:
                case 2134: {
                    if (sheet.records2072 == null) {
                        sheet.records2072 = new ArrayList<>();
                    }
                    byte[] data = buffer = reader.readRecordData();
                    record = new BaseRecord(recordId);
                    record.data = data;
                    records = sheet.records2072;
                    break;
                }
                case 5000:
                case 5001: {
                    if (sheet.records5000 == null) {
                        sheet.records5000 = new ArrayList<>();
                    }
                    byte[] data = buffer = reader.readRecordData();
                    record = new BaseRecord(recordId);
                    record.data = data;
                    records = sheet.records5000;
                    break;
                }
                case 288:
                    refreshDeferredCells();
                    // the record body is skipped like any unknown record
                default:
                    int length = lastOpcode = reader.readRecordLength();
                    reader.skip(length);
                    continue;
            }
            // Only the grouped cases reach this point, with record and records both set by the
            // case that broke out.
            ListUtil.add(records, record);
        }
    }
}
